/*
 * Adapts the inherited account layout into a login screen. It sets a blank toolbar, records in
 * user preferences whether a company registration button is visible, and binds the username and
 * password inputs before setting up validation. Logging in sends the credentials through a
 * credential-carrying API service. A successful answer with a body stores the credentials; only a
 * non-empty account type also stores the type and consent country and language, then opens
 * navigation. Any other outcome re-enables the form.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.view.model.Balance;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.UserAccountType;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LoginFragment2 extends BaseAccountFragment {

    /**
     * Optional in the layout; bindToolbar null-checks it, and its visibility decides the stored
     * company-car flag.
     */
    protected Button companyRegisterButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        // The host activity must implement BaseAccountFragment.Dismissible, or this cast throws
        // ClassCastException.
        dismissible = (BaseAccountFragment.Dismissible) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always asks the dismissible to dismiss.
        dismissible.dismiss();
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        // Applied after super.bindToolbar so it replaces any style set earlier.
        setToolbarStyle(ToolbarStyle.BLANK);
        companyRegisterButton = view.findViewById( R.id.login_register_button_company );
        applyButtonFonts( companyRegisterButton );
        // Example: a layout with a visible company button saves true and relabels the register
        // button for private users. A missing or hidden company button, or a missing register
        // button, saves false.
        if(companyRegisterButton != null && registerButton != null && companyRegisterButton.getVisibility() == View.VISIBLE) {
            userPreferences.saveCompanyCarEnabled( true );
            registerButton.setText( activity.getText(R.string.register_button_text_private_user));
        } else {
            userPreferences.saveCompanyCarEnabled( false );
        }
        if( toolbarTitleLayout != null ) {
            // The cast requires the title layout's params to be Toolbar.LayoutParams, otherwise it
            // throws ClassCastException; zeroing the margins removes any inset set in the layout.
            ViewGroup.MarginLayoutParams lp = (Toolbar.LayoutParams) toolbarTitleLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            toolbarTitleLayout.setLayoutParams( lp );
        }
        usernameLayout = view.findViewById( R.id.login_username_input );
        passwordLayout = view.findViewById( R.id.login_password_input );
        // Both fields are assigned only when both layouts exist; otherwise they keep their earlier
        // values.
        if(usernameLayout   != null && passwordLayout != null ) {
            usernameField   = usernameLayout.getEditText();
            passwordField   = passwordLayout.getEditText();
        }
        if(registerButton != null) registerButton.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.NORMAL);
        if(companyRegisterButton != null) companyRegisterButton.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.NORMAL);
        // Runs last because the validators need the fields found above.
        setupValidators();
    }

    @Override
    protected void loginWithCredentials( final String username, String password ) {
        // A fresh UserPreferences captured by the callback; the saves below go through it, not the
        // inherited userPreferences field.
        UserPreferences prefs = new UserPreferences( activity );
        ServiceFactory.createCredentialApiService( activity, username, password ).login().enqueue( new ErrorHandlingCallback<UserAccountType>(activity) {

            @Override
            public void onResponse(Call<UserAccountType> call, Response<UserAccountType> response) {
                super.onResponse(call, response);
                if (response.isSuccessful() && response.body() != null)
                {
                    // Runs before saveCredentials, so it is called while the previously stored
                    // credentials are still in place.
                    checkUsernameChanged(username, prefs);
                    prefs.saveCredentials( username, password );
                    final UserAccountType accountType = response.body();
                    // A null or empty account type skips navigation and falls through to re-enable
                    // the form, though the credentials were already saved above.
                    if (!TextUtils.isEmpty(accountType.getAccountType()))
                    {
                        prefs.saveAccountType( accountType.getAccountType() );
                        if( accountType.getOptInConsent() != null ) {
                            prefs.saveAccountCountry( accountType.getOptInConsent().getCountryCode() );
                            prefs.saveAccountLanguage(  accountType.getOptInConsent().getLanguageCode() );
                        }
                        openNavigation();
                        return;
                    }
                }
                setFormEnabled(true);
            }

            @Override
            public void onFailure(Call<UserAccountType> call, Throwable t) {
                super.onFailure(call, t);
                setFormEnabled( true );
                // Encryption is reset only on this failure path, not when the server answers with
                // a non-successful response.
                prefs.resetEncryption();
                // Uses the child fragment manager, unlike the forgot-password screens, which use
                // getFragmentManager.
                ErrorDialog.newInstance( activity, getErrorMessage()).show( getChildFragmentManager(), "dialog", isActivityResumed() );
                showForm();
            }
        });
    }

    @Override
    protected void bindCompanyRegisterClick() {
        // The superclass binding runs first; the company button then posts a Balance event on the
        // default EventBus. companyRegisterButton is used without a null check here, so the layout
        // must contain it.
        super.bindCompanyRegisterClick();
        companyRegisterButton.setOnClickListener(v -> EventBus.getDefault().post(new Balance()));
    }

}
