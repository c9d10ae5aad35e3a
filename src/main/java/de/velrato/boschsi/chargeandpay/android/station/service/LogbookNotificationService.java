/*
 * Handles each non-null intent according to whether the app's process is in the foreground or
 * visible. If it is, notification 71 is cancelled and a History event is posted. If it is not, the
 * API is pinged. A successful ping cancels the notification and starts NavigationActivity in a
 * fresh task, with the logbook menu string as the start action, and a failed ping only cancels the
 * notification. The context field is set at the start of onHandleIntent and read later by the
 * asynchronous callback.
 */
package de.velrato.boschsi.chargeandpay.android.station.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.holder.History;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LogbookNotificationService extends IntentService {
    /**
     * Set to the service itself in onHandleIntent and null before that. The callback checks it
     * before starting the activity.
     */
    private Context context;

    public LogbookNotificationService() {
        super(LogbookNotificationService.class.getSimpleName());
    }

    private void fetchLogbookAndNotify() {

        // enqueue returns at once, so this callback runs after onHandleIntent has already
        // returned.
        ServiceFactory.createApiService(context).ping().enqueue(new ErrorHandlingCallback<Void>(context) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> result) {
                super.onResponse(call, result);

                if (result != null && result.isSuccessful()) {
                    AppHelper.cancelNotification(getApplicationContext(), 71);

                    if (LogbookNotificationService.this.context != null) {
                        Intent intent = new Intent(LogbookNotificationService.this.context, NavigationActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context, and CLEAR_TASK removes the activities already in that task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("bundle_start_intent_action",
                                LogbookNotificationService.this.context.getString(R.string.menu_logbook));
                        LogbookNotificationService.this.context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
                AppHelper.cancelNotification(getApplicationContext(), 71);
            }
        });
    }

    public boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // Fills myProcess with this process's state, and only importance is read from it.
        ActivityManager.getMyMemoryState(myProcess);
        // Both foreground and visible count as in the foreground. For example, a process at
        // IMPORTANCE_SERVICE returns false and takes the ping path.
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        // A null intent does nothing at all, not even cancelling the notification.
        if (intent != null) {
            if (!isAppInForeground()) {
                fetchLogbookAndNotify();
            } else {
                AppHelper.cancelNotification(getApplicationContext(), 71);
                EventBus.getDefault().post(new History());
            }
        }
    }
}
