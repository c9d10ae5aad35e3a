package de.velrato.boschsi.chargeandpay.android.shared.util;

public class JobUtils {

    /**
     * Returns the id of the scheduled job. The builder receives a 5000 ms value with EXPONENTIAL
     * and the given delay. A null callback is simply not attached.
     */
    public static int scheduleOneOff(String tag, long delayInMillis, final com.evernote.android.job.q.h.b callback) {
        int jobId = -1;
        final com.evernote.android.job.l_2.d jobBuilder = new com.evernote.android.job.l_2.d(tag)
                .u(5000L, com.evernote.android.job.l_2.c.EXPONENTIAL)
                .v(delayInMillis);
        jobBuilder.D(true);
        if (callback != null) {
            jobBuilder.x(callback);
        }
        jobId = jobBuilder.s().H();
        return jobId;
    }

    /**
     * Periodic variant with the interval in ms and the charging/idle requirements passed through.
     * Returns the job id.
     */
    public static int schedulePeriodic(String tag, long intervalMs, final com.evernote.android.job.q.h.b callback, boolean requireCharging, boolean requireDeviceIdle) {
        int jobId = -1;
        final com.evernote.android.job.l_2.d jobBuilder = new com.evernote.android.job.l_2.d(tag);
        jobBuilder
                .y(intervalMs)
                .B(requireCharging)
                .C(requireDeviceIdle)
                .A(com.evernote.android.job.l_2.e.ANY);

        if (callback != null) {
            jobBuilder.x(callback);
        }
        jobId = jobBuilder.s().H();
        return jobId;
    }

    public static void cancelJob(int jobId) {
        com.evernote.android.job.h_2.u().d(jobId);
    }

    public static void cancelAllJobs() {
        com.evernote.android.job.h_2.u().e();
    }
}
