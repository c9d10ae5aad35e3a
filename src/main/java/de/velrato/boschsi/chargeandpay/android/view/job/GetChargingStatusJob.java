/*
 * Job registered under the charging-status tag. When it runs it only logs one line and reports
 * success.
 */
package de.velrato.boschsi.chargeandpay.android.view.job;

import com.evernote.android.job.Job;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get charging status job
 */
public class GetChargingStatusJob extends Job {
    private static final Logger LOG = LoggerFactory.getLogger(ChargingTimerNotifyUserJob.class);

    @Override
    protected Result onRunJob(Params params) {
        LOG.info("GetChargingStatusJob onRunJob()");
        return Result.SUCCESS;
    }
}
