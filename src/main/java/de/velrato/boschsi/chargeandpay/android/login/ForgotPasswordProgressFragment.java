/*
 * Completes the forgot-password form and replaces the event posting with a loader dialog that
 * stays up while the request runs. Its bindToolbar is reached from the inherited onCreateView. It
 * creates the loader, switches the navigation icon to a close icon, finds the username input and
 * wires validation. requestPasswordReset shows the loader and sends the request, then hides it
 * before showing the success or error dialog.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.view.View;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ResetPassword;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordProgressFragment extends ForgotPasswordFragment implements MessageDialog.DialogListener {

    /**
     * Created in bindToolbar and null before that, in which case showProgress does nothing.
     */
    protected BoschLoaderDialog progressDialog;

    @Override
    protected void bindToolbar(View view) {
        // Uses activity, which onCreate set before onCreateView reaches this method.
        progressDialog = new BoschLoaderDialog( activity );
        super.bindToolbar(view);
        // Replaces whatever icon super.bindToolbar set, so it must stay after that call.
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
        // The id may name either a TextInputLayout or a plain field. For a layout, its inner
        // EditText becomes usernameField; otherwise the found view itself is used and
        // usernameLayout stays null.
        usernameLayout = view.findViewById( R.id.forgotpassword_username_or_mail ) instanceof TextInputLayout ? view.findViewById( R.id.forgotpassword_username_or_mail ) : null;
        usernameField = usernameLayout != null ? usernameLayout.getEditText() : view.findViewById( R.id.forgotpassword_username_or_mail );
        // Runs last because it needs usernameField and usernameLayout, plus the sendButton that
        // onCreateView assigned before calling bindToolbar.
        setupForm();
    }

    @Override
    protected void requestPasswordReset(String username) {
        // showProgress does not read its message argument, so an empty string is passed.
        showProgress( true, "" );
        ServiceFactory.createApiService(getActivity()).resetPassword(new ResetPassword(username)).enqueue(new ErrorHandlingCallback<Void>(activity) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response == null || !response.isSuccessful()) return;
                showProgress(false, "");
                MessageDialog.newInstance(
                        activity,
                        ForgotPasswordProgressFragment.this,
                        getString( R.string.forgotpassword_feedback_success )
                ).show( getFragmentManager(), "dialog", isActivityResumed());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
                showProgress(false, "");
                ErrorDialog.newInstance(
                        activity,
                        getErrorMessage()
                ).show(getFragmentManager(), "dialog", isActivityResumed());
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////
    //  CALLBACKS
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(String tag) {
        getActivity().onBackPressed();
    }

    /////////////////////////////////////////////////////////////////////////
    // PUBLIC HELPER
    /////////////////////////////////////////////////////////////////////////

    // shows the loader if it is not visible yet, otherwise closes it
    public void showProgress( final boolean show, String message ) {
        // Worked cases: show=true with the loader hidden shows it; show=false closes it; show=true
        // while it is already showing falls to the else branch and also closes it.
        if(show && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if(progressDialog != null){
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

}
