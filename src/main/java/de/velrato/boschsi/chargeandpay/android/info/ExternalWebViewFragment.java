/*
 * Loads a URL given in the arguments into a WebView and evaluates the 3-D Secure result pages.
 * Requests to the configured card-issuer redirect endpoint are intercepted and fetched with
 * OkHttp, adding basic-auth credentials from the stored preferences and the md value, and the body
 * is handed back to the WebView. When a page finishes on the redirect endpoint or the
 * cardIssuerResponse endpoint, JavaScript reads the page's result_code field and, on failure, its
 * message field, and a result dialog is built from them. If the activity is not resumed, the
 * dialog text and finish flag are kept in fields and the dialog is shown in onResume. The
 * no-internet dialog calls back into onConfirm to reload the page or onCancel to go back.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.network.UrlProvider;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a web page in a WebView and evaluates the card issuer 3-D Secure result pages.
 */
public class ExternalWebViewFragment extends ToolbarFragment implements ConfirmDialog.ConfirmDialogCallback {

	private static final Logger logger = LoggerFactory.getLogger(ExternalWebViewFragment.class);

	private String title;
	private String url;
	/**
	 * Sent as the "md" header on the intercepted redirect request.
	 */
	private String threeDsMd;

	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * finishOnDismiss and pendingMessage hold a result dialog that could not be shown while
	 * paused. An empty pendingMessage means nothing is waiting.
	 */
	private boolean finishOnDismiss;

	private ConfirmDialog resultDialog;
	private String pendingMessage = "";

	/**
	 * Builds a script that returns the value of the element with this id. evaluateJavascript
	 * delivers it JSON-encoded, for example "\"200\"", or as null when there is no value, which is
	 * why callers strip quotes and compare with "null".
	 */
	private String buildFieldScript(String elementId) {
		return "(function(){return document.getElementById(\"" + elementId + "\").value})();";
	}

	private Response fetchRedirectResponse(String url) {
		OkHttpClient client = new OkHttpClient();
		UserPreferences preferences = new UserPreferences(activity);
		// The URL is trimmed. The request carries basic auth from the stored username and
		// password, the md header and a User-Agent built from the build flavour and the Android
		// release.
		Request redirectRequest = new Request.Builder().url(url.trim()).addHeader("Authorization", Credentials.basic(preferences.getUsername(), preferences.getPassword())).header("md", threeDsMd)
				.header("User-Agent", "chargePay" + activity.getString(R.string.build_flavour) + "2.5.0/Android " + Build.VERSION.RELEASE).build();
		Response redirectResponse = null;
		try {
			// execute is synchronous. The interception callbacks call it on the WebView's request
			// thread, not the UI thread.
			redirectResponse = client.newCall(redirectRequest).execute();
		} catch (IOException exception) {
			// On an IOException the method returns null, which interceptRedirect treats as "do not
			// intercept".
			exception.printStackTrace();
		}
		return redirectResponse;
	}

	// the 3-D Secure redirect is loaded here so that it carries the user's credentials and the md header
	private WebResourceResponse interceptRedirect(String url) {
		// Only an exact, case-insensitive match of base URL plus the redirect path is intercepted.
		// Every other request returns null and loads normally.
		if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(UrlProvider.getConfiguredBaseUrl(activity) + "authenticated/v5/customer/cardIssuer3dSRedirect")) {
			Response redirectResponse = fetchRedirectResponse(url);
			if (redirectResponse != null && redirectResponse.body() != null) {
				// The body is always served as UTF-8 HTML, whatever the HTTP status or content
				// type of the fetched response.
				return new WebResourceResponse("text/html", "utf-8", redirectResponse.body().byteStream());
			}
		}
		return null;
	}

	private boolean isSuccessCode(int statusCode) {
		// Accepts 2xx only: 200 and 299 pass, 302 and 400 fail.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * Builds a PlainScreenFragment with the URL, title and md under the same keys that onCreate
	 * reads.
	 */
	public static PlainScreenFragment newInstance(String url, String title, String threeDsMd) {
		PlainScreenFragment fragment = new PlainScreenFragment();
		Bundle bundle = new Bundle();
		bundle.putString("web_url_link", url);
		bundle.putString("web_url_title", title);
		bundle.putString("adyen_3ds_md", threeDsMd);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void checkResultCode(WebView view, String url) {
		view.evaluateJavascript(buildFieldScript("result_code"), htmlResultCode -> {
			logger.debug("html_result_code: " + htmlResultCode);
			String dialogMessage = "";
			boolean finish;
			// A code counts as present only if it is non-empty after removing quotes and is not
			// "null". For example, "\"200\"" becomes 200, which passes, and the success dialog
			// closes two screens.
			if (!TextUtils.isEmpty(htmlResultCode) && !TextUtils.isEmpty(htmlResultCode.replace("\"", "")) && !htmlResultCode.replace("\"", "").equalsIgnoreCase("null")) {
				// A non-2xx code is not reported here. checkErrorMessage reads the page's message
				// field and shows that instead.
				if (!isSuccessCode(AppHelper.parseIntSafe(htmlResultCode.replace("\"", "")))) {
					checkErrorMessage(view, url);
					return;
				}
				dialogMessage = activity.getString(R.string.credit_card_added_success);
				finish = true;
			} else {
				// A missing code on the redirect page shows nothing. Only the cardIssuerResponse
				// page reports it, as an unknown error that closes one screen.
				if (!url.equalsIgnoreCase(UrlProvider.getConfiguredBaseUrl(activity) + "public/v4/adyen3dSecure/cardIssuerResponse")) {
					return;
				}
				dialogMessage = activity.getString(R.string.unknown_error);
				finish = false;
			}
			showResultDialog(dialogMessage, finish);
		});
	}

	private void checkErrorMessage(WebView view, String url) {
		view.evaluateJavascript(buildFieldScript("message"), htmlMessage -> {
			String dialogMessage = "";
			logger.debug("html_message: " + htmlMessage);
			// The page's own message is shown with its quotes removed. Without one, the fallback
			// text depends on whether this is the cardIssuerResponse page.
			if (!TextUtils.isEmpty(htmlMessage) && !TextUtils.isEmpty(htmlMessage.replace("\"", "")) && !htmlMessage.replace("\"", "").equalsIgnoreCase("null")) {
				dialogMessage = htmlMessage.replace("\"", "");
			} else {
				if (url.equalsIgnoreCase(UrlProvider.getConfiguredBaseUrl(activity) + "public/v4/adyen3dSecure/cardIssuerResponse")) {
					dialogMessage = activity.getString(R.string.credit_card_operation_failed);
				} else {
					dialogMessage = activity.getString(R.string.dialog_fallback_desc);
				}
			}
			showResultDialog(dialogMessage, false);
		});
	}

	private class ExternalWebViewClient extends WebViewClient {
		/**
		 * Returning true after loadUrl keeps every navigation inside this WebView rather than
		 * handing it to another app.
		 */
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// load new pages in the same WebView
			view.loadUrl(url);
			return true;
		}

		/**
		 * The progress bar is hidden on every finished page. The result check runs only on the two
		 * 3-D Secure endpoints.
		 */
		@Override public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(url) && (url.equalsIgnoreCase(UrlProvider.getConfiguredBaseUrl(activity) + "public/v4/adyen3dSecure/cardIssuerResponse") || url
					.equalsIgnoreCase(
							UrlProvider.getConfiguredBaseUrl(activity) + "authenticated/v5/customer/cardIssuer3dSRedirect"))) {
				checkResultCode(view, url);
			}
		}

		@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only an offline state triggers the dialog and a blank page, which replaces the error
			// page. Other load errors only reach the base class.
			if (!NetworkUtils.isOnline(activity)) {
				showResultDialog(activity.getString(R.string.dialog_no_internet), false);
				view.loadUrl("about:blank");
			}
			super.onReceivedError(view, request, error);
		}

		/**
		 * Two overloads exist: the request-based one for Lollipop and later, and the string-based
		 * one for older releases. Both use the same interception.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return interceptRedirect(request.getUrl().toString());
		}

		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return interceptRedirect(url);
		}
	}

	/**
	 * Called at view creation and again from onConfirm when the user taps refresh in the
	 * no-internet dialog.
	 */
	private void loadContent() {
		setTitle(title);
		loadWebPage(url);
	}

	public void loadWebPage(String url) {
		// An empty URL also leads to the no-internet dialog, because both conditions share this
		// branch.
		if (NetworkUtils.isOnline(activity) && !TextUtils.isEmpty(url)) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override public void onProgressChanged(WebView view, int progress) {
					// The bar reappears when a new load starts below 100 while it is hidden, and
					// it is hidden again at 100.
					if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					}
				}
			});
			webView.setWebViewClient(new ExternalWebViewClient());
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setJavaScriptEnabled(true);
			final float scale = getResources().getDisplayMetrics().density;
			// The density is truncated to an int, for example 2.75 becomes 2, before being used as
			// the initial scale.
			webView.setInitialScale((int) (scale));
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);

			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(true);

			// ADJUST_RESIZE shrinks the window when the keyboard opens, so page form fields stay
			// reachable.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					// Requesting focus on touch down or up lets page input fields get the
					// keyboard. Returning false leaves the touch to the WebView.
					if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN)) {
						if (!v.hasFocus()) {
							v.requestFocus();
						}
					}
					return false;
				}
			});
			webView.loadUrl(url);
		} else {
			showNoInternetDialog();
		}
	}

	/**
	 * Back button of the no-internet dialog, which uses this fragment as its callback.
	 */
	@Override public void onCancel() {
		activity.onBackPressed();
	}

	@Override public void onConfirm(String text) {
		loadContent();
	}

	private void showNoInternetDialog() {
		ConfirmDialog dialog = ConfirmDialog.newInstance(this, getString(R.string.menu_information), getString(R.string.dialog_no_internet), getString(R.string.android_map_menu_item_refresh),
				getString(R.string.ios_back));
		// Not cancelable, so the user must choose refresh or back.
		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), "dialog", true);
	}

	/**
	 * The parameter shadows the field of the same name. When the activity is not resumed, the
	 * field copy is what onResume shows later.
	 */
	private void showResultDialog(String pendingMessage, boolean finish) {
		if (isActivityResumed()) {
			resultDialog = createResultDialog(pendingMessage, finish);
			resultDialog.show(getFragmentManager(), "dialog", isActivityResumed());
			resultDialog.setCancelable(false);
		} else {
			this.pendingMessage = pendingMessage;
			this.finishOnDismiss = finish;
		}
	}

	/**
	 * Confirming a finish dialog presses back twice, leaving this screen and the one before it.
	 * Otherwise it presses back once; cancel does nothing.
	 */
	private ConfirmDialog createResultDialog(String dialogMessage, boolean finish) {
		return MessageDialog.newInstance(activity, new MessageDialog.DialogListener() {
			@Override public void onConfirm(String text) {
				if (finish) {
					activity.onBackPressed();
					activity.onBackPressed();
				} else {
					activity.onBackPressed();
				}
			}

			@Override public void onCancel() {

			}
		}, dialogMessage);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarStyle(ToolbarStyle.BACK);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("web_url_title")) {
				// Because the key was checked first, the defaults apply only to a stored null.
				// Missing keys leave the fields null.
				title = args.getString("web_url_title", getString(R.string.menu_information));
			}
			if (args.containsKey("web_url_link")) {
				url = args.getString("web_url_link", "");
			}
			if (args.containsKey("adyen_3ds_md")) {
				threeDsMd = args.getString("adyen_3ds_md", "");
			}
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_external_webview, container, false);
		// The views must be found before bindToolbar, because bindToolbar starts loading the page.
		webView = view.findViewById(R.id.webviewExternal);
		progressBar = view.findViewById(R.id.progressbar);
		bindToolbar(view);
		return view;
	}

	@Override protected void bindToolbar(View view) {
		super.bindToolbar(view);
		loadContent();
	}

	@Override public void onResume() {
		super.onResume();
		// A deferred result is shown only when no result dialog is currently added and visible.
		if (resultDialog == null || !resultDialog.isAdded() || !resultDialog.isVisible()) {
			if (!TextUtils.isEmpty(pendingMessage)) {
				resultDialog = createResultDialog(pendingMessage, finishOnDismiss);
				resultDialog.show(getFragmentManager(), "dialog", isActivityResumed());
				resultDialog.setCancelable(false);
			}
		}
	}
}
