package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public abstract class SpinnerValidator<T> extends FieldValidator<T> {
    protected final Spinner spinner;
    protected TextView errorView;
    protected int errorColor;

    public SpinnerValidator(ValidationManager manager, Spinner spinner, ValidatedSource<T> source, Message message, TextView errorView, int errorColor) {
        super(manager, source, message);
        this.spinner = spinner;
        this.errorView = errorView;
        this.errorColor = errorColor;
    }

    @Override
    protected void showState(boolean isValid) {
        // Both views are needed to draw a state; if either is missing nothing changes, though the
        // manager has already been updated.
        if (errorView == null) return;
        if (spinner == null) return;
        if (isValid) {
            errorView.setVisibility(View.INVISIBLE);
            // Removes the error tint set in the branch below.
            spinner.getBackground().clearColorFilter();
        } else {
            // Without a message the text view keeps its previous content, but the tint still marks
            // the error.
            if (message != null) {
                errorView.setText(message.getErrorText());
                errorView.setVisibility(View.VISIBLE);
            }
            spinner.getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Validates the selected SpinnerList item's id as text. No listener is attached in this file,
     * so validation runs only when isValid or setEnabled is called.
     */
    public static class TextSpinnerValidator extends SpinnerValidator<CharSequence> {
        public TextSpinnerValidator(ValidationManager manager, Spinner spinner, Rule<CharSequence> rule, Message message, TextView errorView, int errorColor) {
            super(manager, spinner, new ViewSource.SpinnerTextSource(spinner, rule), message, errorView, errorColor);
        }

        @Override
        public CharSequence getValue() {
            SpinnerList selectedItem = AppHelper.getSelectedSpinnerItem(spinner);
            // With no selection the value is the empty string, which NotBlankRule rejects.
            return selectedItem != null ? selectedItem.getId() : "";
        }
    }

    public static class IdSpinnerValidator extends SpinnerValidator<Long> {
        public IdSpinnerValidator(ValidationManager manager, Spinner spinner, Rule<Long> rule, Message message, TextView errorView, int errorColor) {
            super(manager, spinner, new ViewSource.SpinnerIdSource(spinner, rule), message, errorView, errorColor);
        }

        @Override
        public Long getValue() {
            // Spinner returns AdapterView.INVALID_ROW_ID when nothing is selected, which a
            // LongNotEquals rule can reject.
            return spinner.getSelectedItemId();
        }
    }
}
