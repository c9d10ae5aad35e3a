/*
 * Runs the forgot-password screen: it inflates the layout, binds the toolbar and send button, and
 * on a tap sends the trimmed username as a ResetPassword request through the API service. The
 * outcome is reported by posting EventBus events around the call, then a message dialog on success
 * or an error dialog on failure. Confirming the success dialog navigates back. This class never
 * looks up the username views or calls setupForm itself. Its factory returns
 * ForgotPasswordProgressFragment, whose bindToolbar override does both.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.IdentifierRule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ResetPassword;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordFragment extends ToolbarFragment implements MessageDialog.DialogListener {

    /**
     * This class never assigns these; setupForm and the send click read them, so a subclass must
     * set them before either runs.
     */
    protected TextInputLayout usernameLayout;
    protected EditText usernameField;
    protected Button sendButton;

    /**
     * Built in setupForm around a ViewEnabler for sendButton, with validatedField as its single
     * registered validator.
     */
    protected ValidationManager formController;
    protected Toggleable<CharSequence> validatedField;

    /**
     * Returns the progress subclass rather than this class, so callers get the variant that finds
     * the username field, wires validation and shows a loader.
     */
    public static ForgotPasswordProgressFragment newInstance() {

        return new ForgotPasswordProgressFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the host activity in the inherited field that the network callbacks and dialogs
        // use later.
        activity = getActivity();
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // sendButton must be found before bindToolbar, because a subclass's bindToolbar may call
        // setupForm, which wraps sendButton in the ViewEnabler.
        sendButton = view.findViewById(R.id.forgotpassword_send);
        bindToolbar(view);
        setTitleResource(R.string.android_forgotpassword_title);
        bindSendClick();
        applyButtonFonts(sendButton);
        return view;
    }

    /////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(String tag) {
        // Called when the success dialog, which gets this fragment as its listener, is confirmed;
        // it leaves the screen through the activity's back handling.
        getActivity().onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////
    // HELPER
    //////////////////////////////////////////////////////////////////////

    protected void setupForm() {
        // Registers one validator for the username field; evaluate runs once right away so the
        // button state reflects the field's current text before the user types.
        formController = new ValidationManager(new ValidationManager.ViewEnabler(sendButton));
        validatedField = new SingleEditTextValidator(formController, usernameField, new IdentifierRule(), new Message.PairMessage(getString(R.string.validation_username_helper), getString(R.string.validation_username_error)),  usernameLayout );
        formController.register(validatedField);
        formController.evaluate();
    }

    protected void requestPasswordReset(String username) {
        // event posted before the request starts; Invoice is posted once it has finished
        EventBus.getDefault().post(new MutableTextHolder());

        ServiceFactory.createApiService(getActivity()).resetPassword(new ResetPassword(username)).enqueue(new ErrorHandlingCallback<Void>(activity) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                // After the superclass call, a null or non-successful response ends here without
                // posting Invoice or showing a dialog.
                if (response == null || !response.isSuccessful()) return;
                EventBus.getDefault().post(new Invoice());
                MessageDialog.newInstance(
                        activity,
                        ForgotPasswordFragment.this,
                        getString(R.string.forgotpassword_feedback_success)
                ).show(getFragmentManager(), "dialog", isActivityResumed());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);

                // Posting Invoice on failure too keeps it paired with the MutableTextHolder event
                // posted before the request.
                EventBus.getDefault().post(new Invoice());
                ErrorDialog.newInstance(
                        activity,
                        getErrorMessage()
                ).show(getFragmentManager(), "dialog", isActivityResumed());

            }
        });
    }

    private void bindSendClick() {

        sendButton.setOnClickListener(v -> {

            // Surrounding whitespace is trimmed, so "  user1 " is sent as "user1".
            requestPasswordReset(usernameField.getText().toString().trim());

        });

    }

}
