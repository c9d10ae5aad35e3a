/*
 * Stops a charging session for the EVSE id carried in an intent and cancels notification 101 once
 * the API confirms. Two actions lead to handleEvseIntent. STOP does so directly, and REPLY does so
 * when the remote-input reply is empty or is "stop" in any case. handleEvseIntent reads the id
 * from the tag_nearest_stations extra, and stopCharging skips null or empty ids. The request is
 * asynchronous, so its callback runs after onHandleIntent returns.
 */
package de.velrato.boschsi.chargeandpay.android.station.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.EvseId;

import retrofit2.Call;
import retrofit2.Response;

public class StopChargingService extends IntentService {
    public StopChargingService() {
        super(StopChargingService.class.getSimpleName());
    }

    private void stopCharging(String evseId) {
        // A null or empty id sends no request and leaves the notification in place.
        if (TextUtils.isEmpty(evseId)) {
            return;
        }
        // The id is sent both inside the EvseId body and as a separate argument.
        EvseId evse = new EvseId();
        evse.setEvseId(evseId);
        ServiceFactory.createApiService(this).stopCharging(evse,evseId).enqueue(new ErrorHandlingCallback<Void>(this) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> result) {
                super.onResponse(call, result);

                // The notification is cancelled only on success. Failures and unsuccessful
                // responses leave it showing and get only the superclass handling.
                if (result != null && result.isSuccessful()) {
                    NotificationManager notificationManager = (NotificationManager) StopChargingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(101);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Returns the reply stored under the STOP extra key. It returns null when the intent has no
     * remote-input results or the API level is below KITKAT_WATCH, where
     * RemoteInput.getResultsFromIntent is unavailable.
     */
    private CharSequence getReplyText(Intent intent) {
        Bundle remoteInput = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            remoteInput = RemoteInput.getResultsFromIntent(intent);
        }
        if (remoteInput != null) {
            return remoteInput.getCharSequence("de.velrato.boschsi.chargeandpay.android.station.service.extra.STOP");
        }
        return null;
    }

    private void handleEvseIntent(Intent intent) {
        // Without this extra the intent is ignored and no request is made.
        if (intent.hasExtra("tag_nearest_stations")) {
            String evseId;
            evseId = intent.getStringExtra("tag_nearest_stations");
            Log.d("StopChargingService", "getEvseId: " + evseId);
            stopCharging(evseId);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getApplicationContext();
        if (intent != null) {
            final String action = intent.getAction();
            // Comparing the constant to the action means a null action matches nothing, and the
            // intent is then ignored.
            if ("de.velrato.boschsi.chargeandpay.android.station.service.action.STOP".equals(action)) {
                handleEvseIntent(intent);
            } else if ("de.velrato.boschsi.chargeandpay.android.station.service.action.REPLY".equals(action)) {
                // Below API level KITKAT_WATCH a REPLY intent is ignored entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    CharSequence replyText = getReplyText(intent);
                    // An empty reply stops charging as well as the word "stop".
                    if (TextUtils.isEmpty(replyText)
                            || new StringBuilder(replyText.length())
                                    .append(replyText).toString().equalsIgnoreCase("stop")) {
                        // The match ignores case but not surrounding text, so "STOP" stops
                        // charging while " stop" or "stop now" do not.
                        handleEvseIntent(intent);
                    }
                }
            }
        }
    }
}
