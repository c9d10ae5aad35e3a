/*
 * Static wrappers around the android-job JobRequest.Builder that schedule one-off or periodic jobs
 * by tag and cancel them through JobManager. The int returned by each schedule method is the id
 * that cancelJob takes later. No state is kept here, so callers must store the ids they want to
 * cancel.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public class JobUtils {

    /**
     * Returns the id of the scheduled job. The builder receives a 5000 ms value with EXPONENTIAL
     * and the given delay. A null extras is simply not attached.
     */
    public static int scheduleOneOff(String tag, long delayInMillis, final com.evernote.android.job.util.support.PersistableBundleCompat extras) {
        int jobId = -1;
        final com.evernote.android.job.JobRequest.Builder jobBuilder = new com.evernote.android.job.JobRequest.Builder(tag)
                .setBackoffCriteria(5000L, com.evernote.android.job.JobRequest.BackoffPolicy.EXPONENTIAL)
                .setExact(delayInMillis);
        // With updateCurrent set, an already pending job with the same tag is replaced rather than
        // a second one being queued.
        jobBuilder.setUpdateCurrent(true);
        if (extras != null) {
            jobBuilder.setExtras(extras);
        }
        jobId = jobBuilder.build().schedule();
        return jobId;
    }

    /**
     * Schedules a repeating job every intervalMs. Unlike scheduleOneOff, updateCurrent is not set
     * here, and a null extras is simply not attached.
     */
    public static int schedulePeriodic(String tag, long intervalMs, final com.evernote.android.job.util.support.PersistableBundleCompat extras, boolean requireCharging, boolean requireDeviceIdle) {
        int jobId = -1;
        final com.evernote.android.job.JobRequest.Builder jobBuilder = new com.evernote.android.job.JobRequest.Builder(tag);
        jobBuilder
                .setPeriodic(intervalMs)
                .setRequiresCharging(requireCharging)
                .setRequiresDeviceIdle(requireDeviceIdle)
                .setRequiredNetworkType(com.evernote.android.job.JobRequest.NetworkType.ANY);

        if (extras != null) {
            jobBuilder.setExtras(extras);
        }
        jobId = jobBuilder.build().schedule();
        return jobId;
    }

    public static void cancelJob(int jobId) {
        // Takes an id returned by scheduleOneOff or schedulePeriodic.
        com.evernote.android.job.JobManager.instance().cancel(jobId);
    }

    public static void cancelAllJobs() {
        // Cancels every job known to the JobManager, including jobs not scheduled through this
        // class.
        com.evernote.android.job.JobManager.instance().cancelAll();
    }
}
