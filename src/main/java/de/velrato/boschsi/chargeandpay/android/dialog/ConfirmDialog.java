/*
 * Stores the texts in the arguments Bundle and the callback in a field, and builds an AlertDialog
 * from them in onCreateDialog. The factories and the init helper fill both. Subclasses hook in by
 * overriding createBuilder, to add views or rewrite arguments before calling super, and getResult,
 * to change the value onConfirm gets.
 */
package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bosch.si.boschapp.R;

/**
 * Dialog with a title, a message, a positive and an optional negative button. The positive button
 * calls {@link ConfirmDialogCallback#onConfirm(String)} with the dialog's tag, the negative one
 * {@link ConfirmDialogCallback#onCancel()}.
 */
public class ConfirmDialog extends BaseDialogFragment {

    public interface ConfirmDialogCallback {
        void onConfirm(String value);

        void onCancel();
    }

    /**
     * Held only in the field, not in the arguments; it may be null, as ErrorDialog passes, so
     * every button handler checks it.
     */
    protected ConfirmDialogCallback callback;

    public static ConfirmDialog newInstance(ConfirmDialogCallback callback, String title, String message,
                                            String positive, String negative) {
        return init(new ConfirmDialog(), callback, title, message, positive, negative);
    }

    /**
     * A choice between two answers; {@code cancelable} tells whether it may be left without one.
     */
    public static ConfirmDialog newChoiceInstance(ConfirmDialogCallback callback, String title, String message,
                                                  String positive, String negative, boolean cancelable) {
        ConfirmDialog dialog = newInstance(callback, title, message, positive, negative);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Generic so that subclass factories get their own type back. The four keys written here are
     * the ones createBuilder reads, and a null negative text means no negative button.
     */
    protected static <T extends ConfirmDialog> T init(T dialog, ConfirmDialogCallback callback, String title, String message,
                                            String positive, String negative) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    /** An error dialog: title "error", the message and an OK button. */
    protected static <T extends ConfirmDialog> T error(T dialog, Context context, String message, ConfirmDialogCallback callback) {
        return init(dialog, callback, context.getString(R.string.dialog_error), message,
                context.getString(R.string.dialog_ok), null);
    }

    /**
     * Needs arguments set by init or a subclass factory, since getArguments() is otherwise null.
     */
    protected AlertDialog.Builder createBuilder() {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (dialog, which) -> {
                    if (callback != null) {
                        // getResult is called at click time, so an override can read what the user
                        // entered.
                        callback.onConfirm(getResult());
                    }
                });
        // Only a non-null negative text adds the button; error dialogs pass null and get a single
        // OK button.
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), (dialog, which) -> {
                if (callback != null) {
                    callback.onCancel();
                }
            });
        }
        return builder;
    }

    /** The value passed to onConfirm. */
    protected String getResult() {
        // The tag given to show, which lets one callback tell several dialogs apart.
        return getTag();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }
}
