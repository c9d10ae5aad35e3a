/*
 * Binds a rule to the view that provides the value it checks. TextSource reads an EditText,
 * SwitchSource a SwitchCompat's checked flag, SpinnerTextSource the id of the selected SpinnerList
 * item, and SpinnerIdSource the spinner's selected item id. ViewSource itself only stores the rule
 * and forwards matches to it, while each subclass reads its view at the moment getValue is called.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.BooleanRule;

public abstract class ViewSource<T> implements ValidatedSource<T> {
    private final Rule<T> rule;

    public ViewSource(Rule<T> rule) {
        this.rule = rule;
    }

    @Override
    public Rule<T> getRule() {
        return rule;
    }

    @Override
    public boolean matches(T inputText) {
        // Goes through getRule rather than the field, so a subclass that overrides getRule changes
        // matching too.
        return getRule().matches(inputText);
    }

    public static class TextSource extends ViewSource<CharSequence> {
        private final EditText editText;

        public TextSource(EditText editText, Rule<CharSequence> rule) {
            super(rule);
            this.editText = editText;
        }

        @Override
        public CharSequence getValue() {
            // Returns the live Editable, so the rule sees the text as it is at the time of the
            // call.
            return editText.getText();
        }
    }

    public static class SwitchSource extends ViewSource<Boolean> {
        private final SwitchCompat switchView;

        public SwitchSource(SwitchCompat switchView, BooleanRule rule) {
            super(rule);
            this.switchView = switchView;
        }

        @Override
        public Boolean getValue() {
            return switchView.isChecked();
        }
    }

    public static abstract class SpinnerSource<T> extends ViewSource<T> {
        protected final Spinner spinner;

        public SpinnerSource(Spinner spinner, Rule<T> rule) {
            super(rule);
            this.spinner = spinner;
        }
    }

    public static class SpinnerTextSource extends SpinnerSource<CharSequence> {

        public SpinnerTextSource(Spinner spinner, Rule<CharSequence> rule) {
            super(spinner, rule);
        }

        @Override
        public CharSequence getValue() {
            SpinnerList selectedItem = AppHelper.getSelectedSpinnerItem(spinner);
            // An empty string stands for no selection, the same convention TextSpinnerValidator
            // uses.
            return selectedItem != null ? selectedItem.getId() : "";
        }
    }

    public static class SpinnerIdSource extends SpinnerSource<Long> {

        public SpinnerIdSource(Spinner spinner, Rule<Long> rule) {
            super(spinner, rule);
        }

        @Override
        public Long getValue() {
            // Returns AdapterView.INVALID_ROW_ID when nothing is selected.
            return spinner.getSelectedItemId();
        }
    }
}
