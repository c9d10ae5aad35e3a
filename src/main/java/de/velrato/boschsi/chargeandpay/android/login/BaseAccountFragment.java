/*
 * Login form screen. On every resume it fills the username and password fields from stored
 * credentials and logs in automatically; otherwise the login button runs the same path.
 * attemptLogin checks connectivity and the two field validators, and either posts a message event
 * and re-enables the form, or calls loginWithCredentials. On success, loginWithCredentials stores
 * the credentials and replaces StartActivity with NavigationActivity. setFormEnabled swaps the
 * login button for the progress bar while a request runs. The forgot-password, register and hidden
 * service buttons only post EventBus events for other code to handle.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.App;
import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.UserAccountType;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.view.model.ChargingSession;
import de.velrato.boschsi.chargeandpay.android.view.model.Location2;
import de.velrato.boschsi.chargeandpay.android.view.model.Order;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message.PairMessage;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.AnyOf;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.IdentifierRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password6Rule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password8Rule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Response;
import retrofit2.Call;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BaseAccountFragment extends ToolbarFragment {

    /**
     * Number of taps the hidden service button must exceed. With 5, the sixth tap and every tap
     * after it post the event, until onPause resets the count.
     */
    private static int secretTapThreshold = 5;

    /**
     * Taps on the hidden service button since the fragment was last paused.
     */
    private int secretTapCount;
    protected EditText usernameField;
    protected TextInputLayout usernameLayout;
    protected EditText passwordField;
    protected TextInputLayout passwordLayout;
    protected Toggleable<?> usernameValidator;
    protected Toggleable<?> passwordValidator;
    protected Button loginButton;
    protected TextView forgotPasswordView;
    protected Button registerButton;
    protected ValidationManager validationManager;
    private Button secretServiceButton;
    /**
     * Intent action read from the arguments in onCreate and passed on to NavigationActivity in
     * openNavigation, so it reaches the next screen.
     */
    private String startAction;
    private UserPreferences preferences;
    protected ProgressBar progressBar;
    /**
     * Closes the host's loading dialog when the fragment pauses and before navigating away;
     * StartActivity implements this interface.
     */
    protected Dismissible dismissible;
    private View rootView;

    public static LoginFragment2 newInstance(String action) {
        Bundle args = new Bundle();
        // Stored under the same argument key that onCreate reads back into startAction.
        args.putString("bundle_start_intent_action", action);
        LoginFragment2 fragment = new LoginFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deletes all saved searched places on an io thread and ignores the count on the main thread.
     * It runs only from checkUsernameChanged, when a different user logs in.
     */
    private void clearSearchedPlaces() {
        Observable.fromCallable(() -> App.getDatabase()
                          .searchedPlaceDao()
                          .deleteAll())
             .subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(integer -> {
             });
    }

    /**
     * Makes the form visible again after a failed login request.
     */
    public void showForm() {
        rootView.setVisibility(View.VISIBLE);
    }

    protected void attemptLogin() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // The login button is hidden behind the progress bar before any check; each path below
        // that does not send a request re-enables the form.
        setFormEnabled(false);

        // Checks run in order and later ones win: a validation message replaces the offline
        // message, so offline is reported only when both fields are valid.
        String message = "";
        if (!NetworkUtils.isOnline(activity)) {
            message = getString(R.string.dialog_no_internet);
        }

        boolean usernameValid = usernameValidator.isValid();
        boolean passwordValid = passwordValidator.isValid();
        // If both fields are invalid there is one combined message. Otherwise the invalid field's
        // label is filled into the shared template.
        if (!usernameValid && !passwordValid) {
            message = getString(R.string.ios_empty_login_message);
        } else if (!usernameValid) {
            message = String.format(getString(R.string.ios_empty_textField), getString(R.string.login_username));
        } else if (!passwordValid) {
            message = String.format(getString(R.string.ios_empty_textField), getString(R.string.login_password));
        }
        // An empty message means the device is online and both fields are valid; only then does a
        // request go out.
        if (!TextUtils.isEmpty(message)) {
            // The message is posted as an event, not shown here, so a subscriber elsewhere
            // displays it.
            EventBus.getDefault()
             .post(new NameHolder(message));
            setFormEnabled(true);
        } else {
            loginWithCredentials(username, password);
        }
    }

    protected void setFormEnabled(boolean enabled)
    {
        // Does nothing before onCreateView has found these views.
        if (loginButton == null || registerButton == null || forgotPasswordView == null) {
            return;
        }
        // Enabled shows the login button and hides the progress bar; disabled does the reverse, so
        // only one of them is visible.
        if (enabled) {
            progressBar.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        }
        registerButton.setEnabled(enabled);
        forgotPasswordView.setEnabled(enabled);
    }

    /**
     * Hook for subclasses; the login button calls it, and by default it just runs attemptLogin.
     */
    protected void onLoginClick() {
        attemptLogin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Listeners are bound here, after onCreateView has found the buttons they attach to.
        bindClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            startAction = bundle.getString("bundle_start_intent_action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loginButton = rootView.findViewById(R.id.login_do_login_button);
        forgotPasswordView = rootView.findViewById(R.id.login_forgot_password);
        secretServiceButton = rootView.findViewById(R.id.login_secret_service_button);
        registerButton = rootView.findViewById(R.id.login_register_button);
        progressBar = rootView.findViewById(R.id.login_progress);
        applyButtonFonts(loginButton, secretServiceButton, registerButton);
        bindToolbar(rootView);
        // preferences stays null until the view is created; onResume checks for that.
        preferences = new UserPreferences(activity);
        // Removes the navigation icon from the toolbar on the login screen.
        toolbar.setNavigationIcon(null);
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen resets the hidden-button count, so the taps must all come within one
        // visit.
        secretTapCount = 0;
        dismissible.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // tint the toolbar for a custom service and hide its container for the default service
        ServiceEntry currentService = preferences != null ? preferences.getCurrentService() : null;
        // A missing current service counts as the default one.
        boolean defaultService = currentService == null || currentService.isDefault();
        toolbar.setBackgroundColor(defaultService ? getToolbarBackgroundColor() : getIconColor());
        ((ViewGroup)toolbar.getParent()).setVisibility(defaultService ? View.INVISIBLE : View.VISIBLE);
        // Stored credentials trigger an automatic login on every resume, through the same
        // validation and network path as a button press.
        if (preferences != null && preferences.hasCredentials())
        {
            usernameField.setText(preferences.getUsername());
            passwordField.setText(preferences.getPassword());
            attemptLogin();
        }
    }

    /**
     * Sends the login request with the given credentials. Each callback method calls its base
     * implementation first, then chooses between navigating and re-enabling the form.
     */
    protected void loginWithCredentials(final String username, final String password) {
        // A separate preferences instance is created here and captured by the callback.
        final UserPreferences prefs = new UserPreferences(activity);
        ServiceFactory.createCredentialApiService(activity, username, password)
                        .login()
                        .enqueue(new ErrorHandlingCallback<UserAccountType>(activity) {
            @Override
            public void onResponse(Call<UserAccountType> call, Response<UserAccountType> response)
            {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    // Must run before saveCredentials, since it compares the new username with the
                    // one still stored.
                    checkUsernameChanged(username, prefs);
                    prefs.saveCredentials(username, password);
                    // The response can arrive after the fragment has left the screen, so
                    // navigation only happens while it is still added and has an activity.
                    if (BaseAccountFragment.this.activity != null && isAdded()) {
                        openNavigation();
                    }
                } else {
                    // A rejected login only re-enables the form and leaves the stored credentials
                    // unchanged.
                    setFormEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<UserAccountType> call, Throwable t) {
                // On a transport failure the form comes back, the encryption state in preferences
                // is reset, and an error dialog shows the callback's message.
                super.onFailure(call, t);
                setFormEnabled(true);
                prefs.resetEncryption();
                ErrorDialog.newInstance(BaseAccountFragment.this.activity, getErrorMessage())
                           .show(getChildFragmentManager(), "dialog", isActivityResumed());
                showForm();
            }
        });
    }

    /**
     * Resets encryption and clears searched places only when credentials are stored, both
     * usernames are non-empty, and they differ. A first login, or a repeat login by the same user,
     * changes nothing.
     */
    protected void checkUsernameChanged(String username, UserPreferences prefs)
    {
        if (prefs.hasCredentials() && !TextUtils.isEmpty(prefs.getUsername()) && !TextUtils.isEmpty(username)) {
            if (!prefs.getUsername().equals(username)) {
                prefs.resetEncryption();
                clearSearchedPlaces();
            }
        }
    }

    /**
     * Only a StartActivity host that is not finishing or destroyed is replaced. It is finished
     * after NavigationActivity starts, so back does not return to login. With any other host, this
     * only dismisses the dialog.
     */
    protected void openNavigation()
    {
        dismissible.dismiss();
        if (activity instanceof StartActivity && (!activity.isFinishing() && !activity.isDestroyed())) {
            Intent intent = new Intent(activity, NavigationActivity.class);
            intent.putExtra("bundle_start_intent_action", startAction);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Both validators share one manager whose enabler is the login button, so the button reflects
     * both fields. evaluate runs once at the end to set the initial state. The username and
     * password fields and layouts must be set before this runs.
     */
    protected void setupValidators() {
        validationManager = new ValidationManager(new ValidationManager.ViewEnabler(loginButton));
        usernameValidator = new SingleEditTextValidator(validationManager,
                                                          usernameField,
                                                          new IdentifierRule(),
                                                          new PairMessage(getString(R.string.validation_username_helper),
                                                                    getString(R.string.validation_username_error)),
                                                          usernameLayout);

        // Selecting all on focus lets a filled-in password be replaced by typing.
        passwordField.setSelectAllOnFocus(true);
        passwordValidator = new SingleEditTextValidator(validationManager,
                                                          passwordField,
                                                          new AnyOf(new Password6Rule(), new Password8Rule()),
                                                          new PairMessage(getString(R.string.validation_passwordlegacy_helper),
                                                                    getString(R.string.validation_password_error)),
                                                          passwordLayout);
        validationManager.register(usernameValidator);
        validationManager.register(passwordValidator);
        validationManager.evaluate();
    }

    protected void bindClickListeners()
    {
        loginButton.setOnClickListener(v -> {
            // The keyboard is hidden before the login starts.
            hideKeyboard();
            onLoginClick();
        });
        forgotPasswordView.setOnClickListener(v -> EventBus.getDefault()
                                                  .post(new Location2()));
        registerButton.setOnClickListener(v -> EventBus.getDefault()
                                                 .post(new Order()));
        secretServiceButton.setOnClickListener(v -> {
            // Counts taps and posts the event on every tap past the threshold; only onPause resets
            // the count.
            secretTapCount++;
            if (secretTapCount > secretTapThreshold) {
                EventBus.getDefault()
                 .post(new ChargingSession());
            }
        });
        bindCompanyRegisterClick();
    }

    /**
     * Empty hook that bindClickListeners calls last; subclasses can override it to bind extra
     * buttons.
     */
    protected void bindCompanyRegisterClick() {
    }

    /**
     * Implemented by the host activity so the fragment can close its loading dialog.
     */
    public interface Dismissible
    {

        public void dismiss();
    }
}
