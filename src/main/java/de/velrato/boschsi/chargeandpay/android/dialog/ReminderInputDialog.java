package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogWithInputDTO;

/**
 * Component showing a reminder dialog with an optional numeric input.
 * Shows up to three options included from
 * {@link de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogWithInputDTO}.
 * <ul>
 *     <li>No</li>
 *     <li>Later</li>
 *     <li>Now</li>
 * </ul>
 */
public class ReminderInputDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Stays null unless setCallbacks is called; every notify method returns early without it, so a
     * click then only dismisses the dialog.
     */
    private ReminderCallbacks listener;

    private String title;
    private String message;
    private String hint;
    private String noText;
    private String laterText;
    private String nowText;

    private TextView titleView;
    private TextView messageView;
    private EditText inputField;
    private Button noButton;
    /**
     * Left protected so subclasses can reach the buttons; populateViews changes their enabled
     * state while the user types.
     */
    protected Button laterButton;
    protected Button nowButton;


    /**
     * Interface through which {@link ReminderInputDialog} interacts with the hosting activity
     * or fragment.
     */
    public interface ReminderCallbacks {
        /**
         * Called when the "no" option was clicked.
         */
        void onNoClicked();

        /**
         * Called when the "later" option was clicked.
         *
         * @param inputValue result of user input if any
         */
        void onLaterClicked(String inputValue);

        /**
         * Called when the "now" option was clicked.
         *
         * @param inputValue result of user input if any
         */
        void onNowClicked(String inputValue);
    }

    /**
     * Readies the UI to be shown for given values and options.
     */
    private void populateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(noText)) {
            noButton.setVisibility(View.VISIBLE);
            noButton.setText(noText);
            noButton.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(laterText)) {
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(laterText);
            laterButton.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(nowText)) {
            nowButton.setVisibility(View.VISIBLE);
            nowButton.setText(nowText);
            nowButton.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // The hint doubles as the switch for the input field: without one the field is hidden and
        // the "later" and "now" buttons stay clickable with no check.
        if (!TextUtils.isEmpty(hint)) {
            inputField.setHint(hint);
            // Starts disabled while the field is empty; validation runs each time the text
            // changes.
            laterButton.setEnabled(false);
            nowButton.setEnabled(false);
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    laterButton.setEnabled(isInputValid());
                    nowButton.setEnabled(isInputValid());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            inputField.setVisibility(View.GONE);
        }
    }

    /**
     * Reads fragment arguments which define the content of this dialog.
     */
    private void readArguments() {
        Bundle arguments = getArguments();

        title = arguments.getString("title");
        noText = arguments.getString("no_text");
        laterText = arguments.getString("later_text");
        nowText = arguments.getString("now_text");
        message = arguments.getString("message");
        hint = arguments.getString("hint");
    }

    /**
     * Validates the entered value.
     *
     * @return whether the input is valid
     */
    private boolean isInputValid() {
        // required
        if (TextUtils.isEmpty(inputField.getText().toString().trim())) {
            return false;
        }
        // is actually a number
        if (!TextUtils.isDigitsOnly(inputField.getText().toString().trim())) {
            return false;
        }
        // is actually a positive number
        try {
            return Integer.parseInt(inputField.getText().toString().trim()) > 0;
        } catch (NumberFormatException e) {
            // too large for an int
            return false;
        }
    }

    /**
     * Creates a fully configured instance of this fragment.
     *
     * @param model {@link ReminderDialogWithInputDTO} instance containing relevant information.
     * @return fully configured fragment
     */
    public static ReminderInputDialog newInstance(final ReminderDialogWithInputDTO model) {
        Bundle args = new Bundle();
        args.putString("title", model.getTitle());
        args.putString("message", model.getMessage());
        args.putString("no_text", model.getNoText());
        args.putString("later_text", model.getLaterText());
        args.putString("now_text", model.getNowText());
        args.putString("hint", model.getInputHint());

        ReminderInputDialog reminderDialog = new ReminderInputDialog();
        reminderDialog.setArguments(args);
        reminderDialog.setCallbacks(model.getCallbacks());
        return reminderDialog;
    }

    protected View createContentView() {
        return getActivity().getLayoutInflater().inflate(R.layout.dialog_reminder_input, null);
    }

    protected void findViews(final View baseLayout) {
        titleView = baseLayout.findViewById(R.id.title);
        messageView = baseLayout.findViewById(R.id.message);
        inputField = baseLayout.findViewById(R.id.dialog_input);
        noButton = baseLayout.findViewById(R.id.no);
        laterButton = baseLayout.findViewById(R.id.later);
        nowButton = baseLayout.findViewById(R.id.now);
    }

    /**
     * Passes the trimmed input, which is an empty string when the field is hidden.
     */
    protected void notifyLaterClicked() {
        if (listener == null) {
            return;
        }
        listener.onLaterClicked(inputField.getText().toString().trim());
    }

    protected void notifyNoClicked() {
        if (listener == null) {
            return;
        }
        listener.onNoClicked();
    }

    protected void notifyNowClicked() {
        if (listener == null) {
            return;
        }
        listener.onNowClicked(inputField.getText().toString().trim());
    }

    public void setCallbacks(final ReminderCallbacks callbacks) {
        listener = callbacks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no:
                notifyNoClicked();
                break;
            case R.id.later:
                notifyLaterClicked();
                break;
            case R.id.now:
                notifyNowClicked();
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View baseView = createContentView();
        findViews(baseView);
        populateViews();
        builder.setView(baseView);

        return builder.create();
    }
}
