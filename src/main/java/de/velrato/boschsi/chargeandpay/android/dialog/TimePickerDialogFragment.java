package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import com.bosch.si.boschapp.R;

import org.slf4j.LoggerFactory;

/**
 * Displays an {@link TimePickerDialog}. Sends back 24h hour of day and minute of hour as integer.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    static {
        LoggerFactory.getLogger(TimePickerDialogFragment.class);
    }

    private int hourOfDay;
    private int minute;
    private boolean is24HourView;

    private TimeSetCallbacks callbacks;

    /**
     * Callbacks for user's time selection or cancellation of selection.
     */
    public interface TimeSetCallbacks {
        /**
         * Called after selection was cancelled.
         */
        void onCancelled();

        /**
         * Called after selection was confirmed. Always sends back 24h of day and minute of hour.
         *
         * @param hourOfDay 24h of day
         * @param minute    minute of hour
         */
        void onTimeSelected(int hourOfDay, int minute);
    }

    /**
     * Reads fragment arguments which define the content of this dialog.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        hourOfDay = arguments.getInt("hour_of_day");
        minute = arguments.getInt("minute");
        is24HourView = arguments.getBoolean("is_24_hour_view");
    }

    public static TimePickerDialogFragment newInstance(final TimeSetCallbacks callbacks,
                                                       final int hourOfDay,
                                                       final int minute,
                                                       final boolean is24HourView) {
        Bundle bundle = new Bundle();
        bundle.putInt("hour_of_day", hourOfDay);
        bundle.putInt("minute", minute);
        bundle.putBoolean("is_24_hour_view", is24HourView);
        TimePickerDialogFragment timePickerFragment = new TimePickerDialogFragment();
        timePickerFragment.setArguments(bundle);
        timePickerFragment.setCallbacks(callbacks);
        return timePickerFragment;
    }

    public void setCallbacks(final TimeSetCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callbacks.onCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), R.style.TimePickerDialogCustom,
                this, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        callbacks.onTimeSelected(hourOfDay, minute);
    }
}
