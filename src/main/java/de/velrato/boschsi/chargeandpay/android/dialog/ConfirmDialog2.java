/*
 * Takes string resource ids as arguments and turns them into the base class's text keys when the
 * dialog is built. It adds a single-line text field as the dialog's view, and the confirm handler
 * gets the field's trimmed text in place of the tag.
 */
package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

/**
 * Confirm dialog with a text field: OK passes the typed text to onConfirm.
 */
public class ConfirmDialog2 extends ConfirmDialog {

    private EditText input;

    /**
     * Only resource ids go into the arguments; the texts are resolved later in createBuilder.
     */
    public static ConfirmDialog2 newInstance(ConfirmDialogCallback callback, int messageRes, int positiveRes, int negativeRes) {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);
        args.putInt("positiveRes", positiveRes);
        args.putInt("negativeRes", negativeRes);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Override
    protected AlertDialog.Builder createBuilder() {
        Bundle args = getArguments();
        // The ids are resolved here, before super.createBuilder reads the "message", "positive"
        // and "negative" keys; all three must be valid string resources, so this dialog always has
        // a negative button.
        args.putString("message", getString(args.getInt("messageRes")));
        args.putString("positive", getString(args.getInt("positiveRes")));
        args.putString("negative", getString(args.getInt("negativeRes")));
        // A new field is created on each build, and getResult reads whichever field was created
        // last.
        input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        return super.createBuilder().setView(input);
    }

    @Override
    protected String getResult() {
        // Surrounding spaces are dropped, e.g. " example.org " becomes "example.org".
        return input.getText().toString().trim();
    }
}
