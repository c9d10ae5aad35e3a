/*
 * Change-password screen with a close icon in the toolbar. Its old, new and repeated password
 * inputs may each be either a TextInputLayout or the input view itself.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.view.View;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordFragment extends AbstractChangePasswordFragment {

    @Override
    protected void bindToolbar(final View view) {
        super.bindToolbar(view);
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
    }

    /**
     * For each id, a TextInputLayout is kept as the layout and its inner EditText becomes the
     * field. Any other view is used directly as the field, with a null layout. A layout without an
     * EditText leaves the field null.
     */
    @Override
    protected void bindFields(View view) {
        oldPasswordLayout = view.findViewById(R.id.changepassword_old_password) instanceof TextInputLayout ? view.findViewById(R.id.changepassword_old_password) : null;
        oldPasswordField = oldPasswordLayout != null ? oldPasswordLayout.getEditText() : view.findViewById(R.id.changepassword_old_password);

        newPasswordLayout = view.findViewById(R.id.changepassword_new_password) instanceof TextInputLayout ? view.findViewById(R.id.changepassword_new_password) : null;
        newPasswordField = newPasswordLayout != null ? newPasswordLayout.getEditText() : view.findViewById(R.id.changepassword_new_password);

        confirmPasswordLayout = view.findViewById(R.id.changepassword_new_password_repetition) instanceof TextInputLayout ? view.findViewById(R.id.changepassword_new_password_repetition) : null;
        confirmPasswordField = confirmPasswordLayout != null ? confirmPasswordLayout.getEditText() : view.findViewById(R.id.changepassword_new_password_repetition);
    }
}
