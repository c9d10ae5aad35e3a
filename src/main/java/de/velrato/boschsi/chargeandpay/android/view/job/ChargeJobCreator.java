/*
 * Turns a scheduled job's tag into a new job instance for the android-job library. Each of the two
 * known tags gets a fresh job on every call, and any other tag returns null.
 */
package de.velrato.boschsi.chargeandpay.android.view.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Charge job creator
 */
public class ChargeJobCreator implements JobCreator {
    /**
     * Create charge job when scheduled
     */
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "charging_timer_notify_user_job":
                return new ChargingTimerNotifyUserJob();
            case "get_charging_status_job":
                return new GetChargingStatusJob();
            default:
                return null;
        }
    }
}
