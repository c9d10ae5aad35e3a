/*
 * Retrofit interface with one endpoint that posts spot feedback to the separate feedback base URL.
 */
package de.velrato.boschsi.chargeandpay.android.network;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotFeedback;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The REST API Service.
 */
public interface FeedbackService
{
    @POST("feedbacks")
    Call<Void> sendFeedback(@Body SpotFeedback feedback);
}
