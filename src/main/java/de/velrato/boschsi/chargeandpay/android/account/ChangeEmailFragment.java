/*
 * Change-e-mail screen with a close icon in the toolbar. Its three e-mail inputs may each be
 * either a TextInputLayout wrapping an edit text or the input view itself.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.view.View;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

public class ChangeEmailFragment extends AbstractChangeEmailFragment {

    @Override
    protected void bindToolbar(final View view) {
        super.bindToolbar(view);
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
    }

    /**
     * For each id, a TextInputLayout is kept as the layout and its inner EditText becomes the
     * field. Any other view becomes the field itself, with a null layout. A layout without an
     * EditText leaves the field null.
     */
    @Override
    protected void bindFields(View view) {
        oldEmailLayout = view.findViewById(R.id.changemail_old_mail) instanceof TextInputLayout ? view.findViewById(R.id.changemail_old_mail) : null;
        oldEmailField = oldEmailLayout != null ? oldEmailLayout.getEditText() : view.findViewById(R.id.changemail_old_mail);

        newEmailLayout = view.findViewById(R.id.changemail_new_mail) instanceof TextInputLayout ? view.findViewById(R.id.changemail_new_mail) : null;
        newEmailField = newEmailLayout != null ? newEmailLayout.getEditText() : view.findViewById(R.id.changemail_new_mail);

        confirmEmailLayout = view.findViewById(R.id.changemail_new_mail_repetition) instanceof TextInputLayout ? view.findViewById(R.id.changemail_new_mail_repetition) : null;
        confirmEmailField = confirmEmailLayout != null ? confirmEmailLayout.getEditText() : view.findViewById(R.id.changemail_new_mail_repetition);
    }
}
