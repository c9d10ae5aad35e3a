/*
 * Runs a countdown for one charging point, identified by the EVSE id passed in the fragment
 * arguments. onCreate copies the arguments into fields, then onCreateView binds the views and
 * restores any saved timer for the same id. When a time is picked, the shared hour and minute
 * fields are shown on screen and handed to saveTimerState. saveTimerState reschedules a one-off
 * notify job and a periodic status job through JobUtils, and stores their ids and timestamps in
 * UserPreferences, which acts as the lasting store instead of the instance-state Bundle. onCreate
 * must run before the other methods, because they all use prefs.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.si.boschapp.R;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.TimePickerDialogFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.JobUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.shared.widgets.ChargingChronometer;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Charging timer fragment
 */
public class ChargingTimerFragment extends Fragment implements View.OnClickListener {

    ChargingChronometer elapsedChronometer;
    LinearLayout setTimeLayout;
    TextView setTimeView, evseIdView;
    private int hour;
    private int minute;
    TimerListener listener;
    private String evseId;
    private String mileage;
    private boolean startWithTimer;
    UserPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created first because restoreState, clearPreferences, cancelJobs and saveTimerState all
        // read or write through it.
        prefs = new UserPreferences(getActivity());

        // Pass in the EVSE id.
        Bundle args = getArguments();

        if (args != null) {

            if (args.containsKey("evse_id")) {
                evseId = args.getString("evse_id");
            }

            if (args.containsKey("mileage")) {
                mileage = args.getString("mileage");
            }

            if (args.containsKey("evse_id")) {
                startWithTimer = args.getBoolean("start_with_timer");
            }

            // After clearing, the values live only in these fields; a later call to getArguments
            // finds an empty Bundle.
            args.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_timer, null);

        initializePageObjects(rootView);

        // Has to come after initializePageObjects, because refreshElapsedTime writes into
        // setTimeView.
        restoreState();

        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }

        return rootView;
    }

    /**
     * Restores saved timer state
     */
    private void restoreState() {

        final String evseId = prefs.getSecureValue("charging_timer_evseid");

        // Saved state is used only when the stored id matches this fragment's id. Otherwise the
        // picker defaults to 1 hour 0 minutes; in the matching branch hour and minute keep their
        // int default of 0.
        if (!TextUtils.isEmpty(evseId) && evseId.equals(this.evseId)) {
            // Shows the difference AppHelper computes between the stored "charging_timer_datetime"
            // and "charging_timer_current_datetime" values.
            refreshElapsedTime();
            stopChronometer();

        } else {
            hour = 1;
            minute = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only selecting a time sets startWithTimer to false, so after a cancel the picker opens
        // again on every resume.
        if (startWithTimer) {
            showTimePicker();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Dropping the outgoing state means recreation relies on the values kept in prefs, not on
        // a Bundle.
        if (outState != null) {
            outState.clear();
        }
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layoutSetTime:
                confirmReset();
                break;

            default:
                break;
        }
    }

    public interface TimerListener {
        void onTimerFinished();
        void onTimeSet(final String evseId, final String mileage);
        void onChargingStarted(final String evseId);
    }

    /**
     * Shows the time picker
     */
    private void showTimePicker() {
        // Callback for when time is set
        final TimePickerDialogFragment.TimeSetCallbacks callbacks = new TimePickerDialogFragment.TimeSetCallbacks() {

            @Override
            public void onCancelled() {
                if (listener != null) {
                    listener.onTimerFinished();
                }
            }

            @Override
            public void onTimeSelected(int selectedHour, int selectedMinute) {

                hour = selectedHour;
                minute = selectedMinute;

                // The first-time path stores the timer and tells the listener that charging began.
                // The later path only changes the duration of the running timer.
                if (startWithTimer) {

                    // Passing true wipes the stored start timestamp and id. saveTimerState then
                    // finds no match and takes the current time as the start.
                    clearPreferences(true);
                    refreshSetTime();

                    // Without mileage the listener gets onChargingStarted, otherwise onTimeSet;
                    // listener is called without a null check here, so it must already be set.
                    if (TextUtils.isEmpty(mileage)) {
                        listener.onChargingStarted(evseId);

                    } else {
                        listener.onTimeSet(evseId, mileage);
                    }

                    startWithTimer = false;

                } else {
                    // Passing false keeps the stored start timestamp and id, so saveTimerState
                    // reuses the original start for the same charging point.
                    clearPreferences(false);
                    refreshSetTime();
                    stopChronometer();
                }
            }
        };

        // Get a time picker dialog and display it.
        if (getFragmentManager() != null) {

            // Removes any picker still showing under this tag, so at most one picker with the tag
            // is added.
            if (getFragmentManager().findFragmentByTag("time_picker_station") != null) {
                getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentByTag("time_picker_station")).commit();
            }
        }

        // The picker opens at the current hour and minute fields, which are the defaults or the
        // last chosen values.
        TimePickerDialogFragment.newInstance(callbacks, this.hour, this.minute, true)
                .show(getFragmentManager(), "time_picker_station");
    }

    /**
     * Links all the UI elements with variables
     *
     * @param rootView root view
     */
    private void initializePageObjects(View rootView) {

        evseIdView = rootView.findViewById(R.id.textViewEvseId);
        evseIdView.setText(evseId);

        LinearLayout elapsedLayout = rootView.findViewById(R.id.layoutElapsedTime);

        elapsedChronometer = rootView.findViewById(R.id.chronometerElapsedTime);

        setTimeLayout = rootView.findViewById(R.id.layoutSetTime);
        // Tapping the set-time row goes through onClick to confirmReset.
        setTimeLayout.setOnClickListener(this);
        setTimeView = rootView.findViewById(R.id.textViewSetTime);
    }

    /**
     * Instantiates the fragment
     *
     * @return ChargingTimerFragment
     */
    public static ChargingTimerFragment newInstance() {

        ChargingTimerFragment fragment = new ChargingTimerFragment();

        Bundle arguments = new Bundle();

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Refreshes the elapsed time
     */
    private void refreshElapsedTime() {

        long elapsed = AppHelper.timestampDifference
                (prefs.getSecureValue("charging_timer_datetime"),
                        prefs.getSecureValue("charging_timer_current_datetime"));

        displayTime(elapsed, setTimeView);
    }

    /**
     * Refreshes the set time
     */
    private void refreshSetTime() {

        final long time = AppHelper.hoursMinutesToMillis(hour, minute);
        displayTime(time, setTimeView);

        // Refreshing the display also persists the state and reschedules the jobs.
        saveTimerState();
    }

    /**
     * Displays a form time string on a textview.
     *
     * @param timeInMilliSeconds time in milliseconds
     * @param view view control
     */
    private void displayTime(long timeInMilliSeconds, TextView view) {

        final String notSet = getString(R.string.android_time_not_set);

        // Zero or negative values show the not-set text. For 5,430,000 ms: hours 1, minutes 90 %
        // 60 = 30, seconds 5430 % 60 = 30, giving "01:30:30". Hours are not wrapped, so 90,000,000
        // ms shows "25:00:00".
        final String time = timeInMilliSeconds > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMilliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliSeconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliSeconds) % TimeUnit.MINUTES.toSeconds(1)) :

                notSet;

        view.setText(time);
    }

    /**
     * Asks the user to confirm resetting the timer, then shows the time picker.
     */
    private void confirmReset() {

        // The picker opens only after the user confirms; cancelling leaves the timer as it is.
        ConfirmDialog.newInstance(new MessageDialog.DialogListener() {
            @Override
            public void onConfirm(String value) {
                showTimePicker();
            }

            @Override
            public void onCancel() {
            }

        }, getString(R.string.cs_set_reset), getString(R.string.android_reset_dialog_message),
                getString(R.string.dialog_yes), getString(R.string.dialog_no)).show(getFragmentManager(), "dialog", true);
    }

    /**
     * Cancel any jobs set
     */
    public void cancelJobs() {

        // Job ids are stored as strings and empty means none. Integer.valueOf throws
        // NumberFormatException if a stored value is not numeric.
        final String notifyUserId = prefs.getSecureValue("charging_timer_notify_user_job_id");

        if (!TextUtils.isEmpty(notifyUserId)) {
            JobUtils.cancelJob(Integer.valueOf(notifyUserId));
        }

        final String statusCheckId = prefs.getSecureValue("charging_timer_check_status_job_id");

        if (!TextUtils.isEmpty(statusCheckId)) {
            JobUtils.cancelJob(Integer.valueOf(statusCheckId));
        }
    }

    /**
     * Clears saved user preferences
     *
     * @param clearCurrentTimestamp whether to clear current timestamp
     */
    public void clearPreferences(boolean clearCurrentTimestamp) {

        // Empty strings mark keys as cleared when the map is passed to saveChargingTimer.
        HashMap<String, String> preferences = new HashMap<>();

        if (clearCurrentTimestamp) {
            preferences.put("charging_timer_current_datetime", "");
            preferences.put("charging_timer_evseid", "");

        } else {
            // Writes the current values back unchanged, so the start timestamp and id survive
            // while the other keys are emptied.
            preferences.put("charging_timer_current_datetime",
                    prefs.getSecureValue("charging_timer_current_datetime"));

            preferences.put("charging_timer_evseid",
                    prefs.getSecureValue("charging_timer_evseid"));
        }

        // These three keys are emptied on both paths.
        preferences.put("charging_timer_datetime", "");
        preferences.put("charging_timer_notify_user_job_id", "");
        preferences.put("charging_timer_check_status_job_id", "");

        prefs.saveChargingTimer(preferences);
    }

    /**
     * Schedules a job to check the status of this charging session
     *
     * @return job id
     */
    public int scheduleStatusJob() {

        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The id goes into the job extras so the job knows which charging point it belongs to.
        extras.putString("charging_timer_evseid", evseId);

        // Check status every thirty minutes
        final long checkEveryMinutes = AppHelper.hoursMinutesToMillis(0, 30);

        // The period is thirty minutes, as produced by hoursMinutesToMillis(0, 30).
        return JobUtils.schedulePeriodic("get_charging_status_job", checkEveryMinutes, extras, false, false);
    }

    /**
     * Schedules a job to notify the user
     *
     * @return job id
     */
    public int scheduleNotifyJob(final long milliSeconds) {

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("charging_timer_evseid", evseId);

        // The one-off delay equals the chosen timer duration.
        return JobUtils.scheduleOneOff("charging_timer_notify_user_job", milliSeconds, extras);
    }

    /**
     * Saves the timer state
     */
    public void saveTimerState() {

        // Cancelling first keeps repeated saves from piling up jobs. With a zero duration the jobs
        // are still cancelled but prefs are left untouched.
        JobUtils.cancelAllJobs();

        final long milliSeconds = AppHelper.hoursMinutesToMillis(hour, minute);

        if (milliSeconds > 0L) {

            final String timestamp;

            // Start timestamp
            if (evseId != null && evseId.equals(prefs.getSecureValue("charging_timer_evseid"))) {
                timestamp = prefs.getSecureValue("charging_timer_current_datetime");

            } else {
                timestamp = AppHelper.currentUtcTimestamp();
            }

            // The finish time is the current time plus the duration, not the stored start plus the
            // duration.
            final String timerFinishDateTime = AppHelper.addOffsetToTimestamp
                    (AppHelper.currentUtcTimestamp(), milliSeconds);

            int notifyUserJobId;

            if (milliSeconds > 0L) {
                notifyUserJobId = scheduleNotifyJob(milliSeconds);
            } else {
                notifyUserJobId = 0;
            }

            final int statusCheckJobId = scheduleStatusJob();

            HashMap<String, String> preferences = new HashMap<>();
            preferences.put("charging_timer_current_datetime", timestamp);
            preferences.put("charging_timer_datetime", timerFinishDateTime);
            preferences.put("charging_timer_evseid", evseId);
            // The ids are stored as strings so that cancelJobs can parse them back.
            preferences.put("charging_timer_notify_user_job_id", notifyUserJobId +"");
            preferences.put("charging_timer_check_status_job_id", statusCheckJobId +"");

            prefs.saveChargingTimer(preferences);
        }
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(TimerListener listener) {
        // Needed before a time is selected while startWithTimer is true, since that path calls the
        // listener directly.
        this.listener = listener;
    }

    /**
     * Stop the chronometer
     */
    public void stopChronometer() {

        // The chronometer is null until onCreateView has bound the views.
        if (elapsedChronometer != null) {
            elapsedChronometer.stopCounting();
        }
    }
}
