/*
 * Runs when the charging timer expires. It reads the stored charging-timer preferences and posts a
 * notification naming the stored EVSE id. It then cancels both timer jobs by their saved ids and
 * clears the timer's schedule keys. The current date time and EVSE id are written back as they
 * were read. Order matters: the EVSE id is read before any preference is rewritten.
 * cancelScheduledJobs must also run before resetChargingPrefs, because the reset blanks the job
 * ids that the cancel step looks up.
 */
package de.velrato.boschsi.chargeandpay.android.view.job;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bosch.si.boschapp.R;
import com.evernote.android.job.Job;

import de.velrato.boschsi.chargeandpay.android.shared.util.JobUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.station.service.LogbookNotificationService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Charging timer notification job
 */
public class ChargingTimerNotifyUserJob extends Job {
    private static final Logger LOG = LoggerFactory.getLogger(ChargingTimerNotifyUserJob.class);

    /**
     * Cancel charging timer notification and charging status check job
     */
    private void cancelScheduledJobs(UserPreferences userPreferences) {
        // A null or empty id means no job was recorded, so nothing is cancelled. A stored value
        // must parse as an integer, or Integer.valueOf throws NumberFormatException.
        if (!TextUtils.isEmpty(userPreferences.getSecureValue("charging_timer_notify_user_job_id"))) {
            JobUtils.cancelJob(Integer.valueOf(userPreferences.getSecureValue("charging_timer_notify_user_job_id")));
        }
        if (!TextUtils.isEmpty(userPreferences.getSecureValue("charging_timer_check_status_job_id"))) {
            JobUtils.cancelJob(Integer.valueOf(userPreferences.getSecureValue("charging_timer_check_status_job_id")));
        }
    }

    /**
     * Reset app preferences relevant for charging timer;
     * with reset set, the current date time and EVSE id are cleared too
     */
    private void resetChargingPrefs(UserPreferences userPreferences, boolean reset) {
        // Every key to write goes into one map, which is handed to a single saveChargingTimer
        // call.
        HashMap<String, String> chargingTimerPrefs = new HashMap<>();
        if (reset) {
            chargingTimerPrefs.put("charging_timer_current_datetime", "");
            chargingTimerPrefs.put("charging_timer_evseid", "");
        } else {
            // With reset false, the two values are re-read from preferences and passed back in the
            // same save, alongside the blanked schedule keys.
            chargingTimerPrefs.put("charging_timer_current_datetime", userPreferences.getSecureValue("charging_timer_current_datetime"));
            chargingTimerPrefs.put("charging_timer_evseid", userPreferences.getSecureValue("charging_timer_evseid"));
        }
        // These three keys are blanked in both modes. The two job ids blanked here are the ones
        // cancelScheduledJobs reads, so a later cancel finds nothing to cancel.
        chargingTimerPrefs.put("charging_timer_datetime", "");
        chargingTimerPrefs.put("charging_timer_notify_user_job_id", "");
        chargingTimerPrefs.put("charging_timer_check_status_job_id", "");
        userPreferences.saveChargingTimer(chargingTimerPrefs);
    }

    /**
     * Show a notification that the charging timer is over
     * Clicking it starts the logbook notification service
     */
    private void showChargingOverNotification(String evseId) {
        // The intent targets the logbook service with an explicit action. It carries the EVSE id,
        // which is null if none was stored, under the tag_nearest_stations extra.
        Intent logbookServiceIntent = new Intent(getContext(), LogbookNotificationService.class);
        logbookServiceIntent.setAction("de.velrato.boschsi.chargeandpay.android.station.service.action.Logbook");
        logbookServiceIntent.putExtra("tag_nearest_stations", evseId);
        // Adds the intent to a task stack, then reuses the same intent for the notification tap.
        TaskStackBuilder.create(getContext()).addNextIntent(logbookServiceIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later run reuses the matching pending
        // intent and only refreshes its extras instead of creating a second one. FLAG_IMMUTABLE
        // keeps the receiving side from altering the intent.
        PendingIntent logbookPendingIntent = PendingIntent.getService(getContext(), 0, logbookServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posts on the channel with id CNP. On Android 8 and later a notification whose channel
        // does not exist is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "CNP");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        notificationBuilder.setContentTitle(getContext().getString(R.string.android_charging_timer_over));
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // The EVSE id fills the format argument of the body text shown in the expanded style.
        bigStyle.bigText(getContext().getString(R.string.ios_charging_timer_stop_charging, evseId));
        notificationBuilder.setStyle(bigStyle);
        notificationBuilder.setContentIntent(logbookPendingIntent);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification once the user taps it and the pending intent fires.
        notificationBuilder.setAutoCancel(true);
        // The LED blinks red, 3000 ms on and 3000 ms off, on devices that have one.
        notificationBuilder.setLights(Color.RED, 3000, 3000);
        // The first value is the initial delay, then off and on times alternate. That gives three
        // 500 ms buzzes, each after a 1000 ms pause, ending with a final 1000 ms silent gap.
        notificationBuilder.setVibrate(new long[]{1000, 500, 1000, 500, 1000, 500, 1000});
        // The fixed id 0 makes each run replace the previous charging-over notification instead of
        // stacking a new one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    protected Result onRunJob(Params params) {
        LOG.info("ChargingTimerNotifyUserJob onRunJob()");
        UserPreferences userPreferences = new UserPreferences(getContext());
        Map<String, String> chargingTimerPrefs = userPreferences.getChargingTimer();
        // The EVSE id is taken before cancelScheduledJobs and resetChargingPrefs touch the
        // preferences.
        showChargingOverNotification(chargingTimerPrefs.get("charging_timer_evseid"));
        cancelScheduledJobs(userPreferences);
        resetChargingPrefs(userPreferences, false);
        return Result.SUCCESS;
    }
}
