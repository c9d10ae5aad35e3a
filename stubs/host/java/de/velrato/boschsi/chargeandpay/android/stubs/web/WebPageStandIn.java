/*
 * Fetches pages for a WebView by hand: open loads the URL the app last gave its WebView, and
 * submit posts the page's first form. Each load then reports onPageFinished and answers the app's
 * pending scripts from the fetched HTML, which is parsed with regular expressions.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.web;

import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the WebView's page engine (host side, tests only; Robolectric's WebView loads
 * nothing): loads the URL the app gave its WebView (through the app's shouldInterceptRequest first,
 * as the engine does), submits the page's form with a chosen button, reports onPageFinished to the
 * app's WebViewClient and answers the app's `document.getElementById("x").value` scripts from the
 * loaded page.
 */
public final class WebPageStandIn {
    private static final Pattern BY_ID = Pattern.compile("getElementById\\(\"([^\"]+)\"\\)\\.value");
    private final WebView view;
    private String url;
    private String html;
    private ValueCallback<String> answered;

    private WebPageStandIn(WebView view) {
        this.view = view;
    }

    /** Loads the page the app last asked its WebView to load. */
    public static WebPageStandIn open(WebView view) throws IOException {
        WebPageStandIn page = new WebPageStandIn(view);
        page.load(shadowOf(view).getLastLoadedUrl(), null);
        return page;
    }

    public String html() {
        return html;
    }

    /** Submits the page's (first) form with its hidden fields and the button of the given value. */
    public void submit(String buttonValue) throws IOException {
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]+)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(html);
        if (!form.find()) throw new IllegalStateException("no form on " + url);
        StringBuilder body = new StringBuilder();
        Matcher field = Pattern.compile("<(input|button)[^>]*name=\"([^\"]+)\"[^>]*value=\"([^\"]*)\"").matcher(form.group(2));
        while (field.find()) {
            if (field.group(1).equals("button") && !field.group(3).equals(buttonValue)) continue;
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.group(2), "UTF-8"))
                .append('=').append(URLEncoder.encode(field.group(3), "UTF-8"));
        }
        load(form.group(1), body.toString());
    }

    private void load(String target, String post) throws IOException {
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceResponse intercepted = post == null ? client.shouldInterceptRequest(view, target) : null;
        InputStream in;
        if (intercepted != null) {
            in = intercepted.getData();
        } else {
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            if (post != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post.getBytes(StandardCharsets.UTF_8));
                }
            }
            in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; in != null && (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        url = target;
        html = buffer.toString("UTF-8");
        client.onPageFinished(view, url);
        answerScripts();
    }

    private void answerScripts() {
        ShadowWebView shadow = shadowOf(view);
        while (shadow.getLastEvaluatedJavascriptCallback() != null && shadow.getLastEvaluatedJavascriptCallback() != answered) {
            answered = shadow.getLastEvaluatedJavascriptCallback();
            Matcher id = BY_ID.matcher(shadow.getLastEvaluatedJavascript());
            String value = null;
            if (id.find()) {
                Matcher tag = Pattern.compile("<[^>]*id=\"" + Pattern.quote(id.group(1)) + "\"[^>]*>").matcher(html);
                Matcher v = tag.find() ? Pattern.compile("value=\"([^\"]*)\"").matcher(tag.group()) : null;
                value = v != null && v.find() ? "\"" + v.group(1) + "\"" : null;
            }
            // Only scripts of the form getElementById("x").value are answered from the page; any
            // other script, or an id or value missing from the page, gets "null", whereas a real
            // WebView engine runs the script itself.
            answered.onReceiveValue(value == null ? "null" : value);
        }
    }
}
