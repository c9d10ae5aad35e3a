/*
 * Collects three star ratings and a comment for a charging station and sends them as one
 * SpotFeedback. The send button is enabled only while all three ratings are non-zero. On click,
 * the station is read from the JSON argument, and its first EVSE id is used, or the fallback
 * "feedback" when it has none. The same feedback goes to two services: the main API, whose result
 * is shown in a dialog, and a feedback service, whose callback only calls its base class.
 * Confirming the success dialog leaves the screen.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotFeedback;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * {@linkplain android.app.Fragment Fragment} sending the user's feedback on a
 * charging station.
 */
public class StationFeedbackFragment extends ToolbarFragment implements RatingBar.OnRatingBarChangeListener, MessageDialog.DialogListener {



    protected RatingBar operabilityBar;
    protected RatingBar accessibilityBar;
    protected RatingBar priceBar;
    private EditText commentField;
    protected Button sendButton;
    /**
     * Used as the EVSE id when the station is missing or has no ids.
     */
    private static String defaultEvseId = "feedback";
    Station station;

    /**
     * Returns the fullscreen subclass, with the station stored as JSON under the key the send
     * button reads.
     */
    public static StationFeedbackFullscreenFragment newInstance(Station station) {
        StationFeedbackFullscreenFragment fragment = new StationFeedbackFullscreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("station", new Gson().toJson(station));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void sendFeedback(SpotFeedback spotFeedback) {
        ErrorHandlingCallback<Void> callback = new ErrorHandlingCallback<Void>(activity) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    // Posted only on success here and in onFailure; a non-successful response
                    // posts nothing.
                    EventBus.getDefault().post(new Invoice());
                    MessageDialog messageDialog =
                            MessageDialog.newInstance(activity, StationFeedbackFragment.this, activity.getString(R.string.feedback_success));
                    // Confirming this dialog calls onConfirm, which leaves the screen; a
                    // non-successful response shows no dialog at all.
                    messageDialog.show(getFragmentManager(), "dialog", isActivityResumed());
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                ErrorDialog errorDialog = ErrorDialog.newInstance(activity, getErrorMessage());
                errorDialog.show(getFragmentManager(), "dialog", isActivityResumed());
            }
        };

        // Posted before the request is enqueued.
        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(activity).sendSpotFeedback(spotFeedback).enqueue(callback);
    }

    /**
     * The overrides below only call the base class, so no dialog or event follows this request.
     */
    private void sendFeedbackSilently(SpotFeedback spotFeedback) {
        ErrorHandlingCallback<Void> silentCallback = new ErrorHandlingCallback<Void>(activity) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
            }
        };

        ServiceFactory.createFeedbackService(activity).sendFeedback(spotFeedback).enqueue(silentCallback);
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        accessibilityBar = view.findViewById(R.id.feedback_station_ratingbar_accessibility);
        operabilityBar = view.findViewById(R.id.feedback_station_ratingbar_operability);
        priceBar = view.findViewById(R.id.feedback_station_ratingbar_price);

        accessibilityBar.setOnRatingBarChangeListener(this);
        operabilityBar.setOnRatingBarChangeListener(this);
        priceBar.setOnRatingBarChangeListener(this);
        commentField = view.findViewById(R.id.feedback_station_edit_comment);
        sendButton = view.findViewById(R.id.feedback_station_sending_button);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Gson gson = new Gson();
                // Parsed again on every click from the argument that newInstance set.
                station = gson.fromJson(getArguments().getString("station"), Station.class);
                String evseIdToSend = defaultEvseId;
                if (station != null && station.getEvseIds() != null && station.getEvseIds().length > 0) {
                    evseIdToSend = station.getEvseIds()[0];
                }

                // Each rating is cast to int, which drops any fraction: 3.5 stars becomes 3.
                SpotFeedback spotFeedback = new SpotFeedback((int) accessibilityBar.getRating(), evseIdToSend,
                        (int) priceBar.getRating(), (int) operabilityBar.getRating(), commentField.getText().toString());
                sendFeedback(spotFeedback);
                // The same SpotFeedback object is sent right after the request above, without
                // waiting for it.
                sendFeedbackSilently(spotFeedback);
            }
        });
    }

    @Override
    public void onConfirm(String selectedValue) {
        // Reached from the success dialog, whose listener is this fragment.
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.charging_station_details_station_feedback);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        bindToolbar(root);
        return root;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // A zero in any of the three ratings disables sending. For example, accessibility 4,
        // operability 2 and price 0 keep the button disabled until the price is rated.
        if(accessibilityBar.getRating() != 0 && operabilityBar.getRating() != 0 && priceBar.getRating() != 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }




}
