/*
 * Lists the charging points of one station, read from a StationDetails JSON argument, and starts
 * or stops charging on them through ApiService. onCreate builds the shared SpotList: a map from
 * each evseId to its details, empty at first, and a list of points with a charging process in
 * progress. onCreateView attaches the adapter and asks for details for every point, and each
 * loaded detail then triggers a tariff request. Adapter and timer callbacks store the chosen
 * point, show a confirm dialog or a ChargingTimerFragment, and run the start or stop request.
 * Responses update SpotList, refresh the adapter and post EventBus events. On failure a support
 * dialog is shown that can send one error report per start and per stop.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;

import de.velrato.boschsi.chargeandpay.android.BaseActivity;
import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialogFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorSupportDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog.ConfirmDialogCallback;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.SpotListHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.NameHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.ReferenceHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.TokenHolder;
import de.velrato.boschsi.chargeandpay.android.network.ApiService;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.common.network.builder.DialogBuilder;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ErrorResponse;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.EvseId;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.TariffV5;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.ui.adapter.SpotListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class SpotListFragment extends Fragment implements SpotListAdapter.SpotListener, ChargingTimerFragment.TimerListener {

    /**
     * Argument key under which newInstance stores the StationDetails JSON that onCreate parses.
     */
    private static final String ARG_STATION_DETAILS = "station_details";
    private List<SpotListAdapter.SpotListener> listenerList = new ArrayList<>();
    private ConfirmDialogFragment.ConfirmListener startDialogListener;
    private ConfirmDialogFragment.ConfirmListener stopDialogListener;
    private RecyclerView recyclerView;
    private StationDetails stationDetails;
    private SpotList spotList;
    private SpotListAdapter adapter;
    private Activity activity;
    private com.google.gson.Gson gson;
    private ApiService chargingApi = null;
    private ChargingTimerFragment timerFragment;
    /**
     * Set by onChargingToggle and read by both dialog listeners, so a confirm always acts on the
     * point that was toggled last.
     */
    private String pendingEvseId;
    /**
     * These flags live only as long as this fragment instance; consumeReportFlag sets them on the
     * first report of each kind.
     */
    private Boolean reportedStart = false;
    private Boolean reportedStop = false;

    public SpotListFragment() {
        // Required empty public constructor
    }

    public static SpotListFragment newInstance(String stationDetailsString) {
        SpotListFragment fragment = new SpotListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_STATION_DETAILS, stationDetailsString);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Acts only when a timer was created here and this fragment is still attached. It cancels the
     * timer's jobs, clears its preferences and removes the fragment tagged "timer" from the
     * activity's manager.
     */
    private void dismissTimer() {
        if (timerFragment != null && getFragmentManager() != null) {
            if (activity.getFragmentManager().findFragmentByTag("timer") != null) {
                timerFragment.cancelJobs();
                timerFragment.clearPreferences(true);
                activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentByTag("timer")).commit();
            }
        }
    }

    /**
     * The adapter gets the same SpotList object that the callbacks change, so notifyDataSetChanged
     * is enough to show new details, statuses and tariffs.
     */
    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewSpotList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SpotListAdapter(activity, stationDetails, spotList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        if (stationDetails != null) {
            // The point already present in the arguments is put into the map right away, so it
            // shows before any network reply arrives.
            spotList.getHashMapSpotList().put(stationDetails.getSpotDetails().getEvseId(), stationDetails.getSpotDetails());
            adapter.notifyDataSetChanged();
            // iterate all charging points and load details
            for (String evseId : stationDetails.getStation().getEvseIds()) {
                // Empty ids are not requested and keep their empty map entry from onCreate.
                if (!TextUtils.isEmpty(evseId)) {
                    loadSpotDetails(evseId);
                }
            }
        }

    }

    /**
     * Builds the support text from the provider name, the station address and the evseId. A null
     * errorResponse shows nothing. On confirm, the report email is sent only the first time for
     * that report type; after that the user is told it was already reported.
     */
    protected void showSupportDialog(final ErrorResponse errorResponse, final String evseId, final String reportType) {
        if (errorResponse != null) {
            final String supportInfo = activity.getString(
                    R.string.android_support_info_cs,
                    activity.getString(R.string.cs_detail_provider,
                            stationDetails.getSpotDetails().getCpoName()),
                    activity.getString(R.string.android_address,
                            stationDetails.getSpotDetails().getAddress()),
                    activity.getString(R.string.charging_points,
                            evseId));
            final String errorMsg = activity.getString(R.string.android_dialog_customer_support, errorResponse.getMessage());
            final ErrorSupportDialog dialog = ErrorSupportDialog.newInstance(activity, errorMsg, new ConfirmDialogCallback() {
                @Override
                public void onConfirm(String value) {
                    if (consumeReportFlag(reportType)) {
                        AppHelper.sendErrorReportEmail(activity, activity.getString(R.string.report_type, reportType),
                                activity.getString(R.string.support_email), supportInfo, errorResponse);
                    } else {
                        onInfoClick(activity.getString(R.string.report_already_reported));
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            // The last argument passes whether the activity is in the RESUMED state, as worked out
            // by isActivityResumed.
            dialog.show(activity.getFragmentManager(), ErrorSupportDialog.TAG, isActivityResumed());
        }
    }

    // Each report type may only be sent once
    private boolean consumeReportFlag(String reportType) {
        // The type is matched against the localized dialog titles. For example, the first stop
        // report returns true and sets reportedStop, and the second returns false. A type that
        // matches neither title always returns false.
        if (!reportedStart && reportType.equals(activity.getString(R.string.cs_start_charging_title))) {
            reportedStart = true;
            return true;
        }
        if (!reportedStop && reportType.equals(activity.getString(R.string.cs_stop_charging_title))) {
            reportedStop = true;
            return true;
        }
        return false;
    }

    /**
     * Any timer is removed first. The three known codes are compared ignoring case and posted as
     * EventBus events instead of a dialog. A null error, an empty code or any other code falls
     * through to the support dialog.
     */
    protected void handleStartError(ErrorResponse errorResponse, String evseId) {
        dismissTimer();
        if (errorResponse != null && !TextUtils.isEmpty(errorResponse.getCode())) {
            if (errorResponse.getCode().equalsIgnoreCase("NO_PAYMENT_OPTION_AVAILABLE")) {
                EventBus.getDefault().post(new ReferenceHolder(errorResponse.getMessage()));
                return;
            } else if (errorResponse.getCode().equalsIgnoreCase("MISSING_KM_FOR_CHARGING_PROCESS")) {
                EventBus.getDefault().post(new TokenHolder(errorResponse.getMessage()));
                return;
            } else if (errorResponse.getCode().equalsIgnoreCase("NOT_ALLOWED")) {
                EventBus.getDefault().post(new NameHolder(errorResponse.getMessage()));
                return;
            }

        }
        showSupportDialog(errorResponse, evseId, activity.getString(R.string.cs_start_charging_title));
    }

    /**
     * Expects the map entry for evseId to already hold loaded details, because its status is set
     * on that object.
     */
    protected void markSpotCharging(String evseId, boolean timerVisible) {
        spotList.getRunningSpotList().add(evseId);
        spotList.getHashMapSpotList().get(evseId).setStatus(Station.Status.CHARGING.name());
        adapter.notifyDataSetChanged();

        // timerVisible is true only for starts that come from the timer callbacks; then the
        // running chronometer is stopped but the timer stays on screen.
        if (timerVisible) {
            releaseTimer();
        }
        // The notification names the point that started charging, not the last point toggled.
        AppHelper.showChargingNotification(activity, evseId);
    }

    protected void handleStopError(ErrorResponse errorResponse, String evseId) {
        dismissTimer();
        showSupportDialog(errorResponse, evseId, activity.getString(R.string.cs_stop_charging_title));
    }

    /**
     * On confirm, the pending point is stopped; the timer action opens a new timer for it with
     * start_with_timer set to true.
     */
    private void createStopListener() {
        stopDialogListener = new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                stopCharging(pendingEvseId);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onTimerAction() {
                startTimer(pendingEvseId, true);
            }
        };
    }

    /**
     * On confirm, charging starts with timerVisible false, so markSpotCharging does not touch any
     * timer.
     */
    private void createStartListener() {
        startDialogListener = new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                startChargingAction(pendingEvseId, false);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onTimerAction() {
                startTimer(pendingEvseId, true);
            }
        };
    }

    /**
     * Unlike dismissTimer, this leaves the timer fragment and its preferences in place and only
     * stops its chronometer.
     */
    private void releaseTimer() {
        if (timerFragment != null) {
            timerFragment.stopChronometer();
        }
    }


    private void startChargingAction(String evseId, boolean timerVisible) {
        startCharging(evseId, timerVisible);
    }

    private void startChargingWithMileageAction(String evseId, String mileage, boolean timerVisible) {
        startChargingWithMileage(evseId, mileage, timerVisible);
    }

    /**
     * stringId is used only for the start message; a stop always shows the fixed stop text. The
     * dialog cannot be cancelled, so the user has to pick one of its three buttons.
     */
    private void showChargeDialog(boolean shouldStop, int stringId) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(getString(shouldStop ? R.string.cs_stop_charging_title : R.string.cs_start_charging_title));
        dialogBuilder.setMessage(getString(shouldStop ? R.string.cs_stop_charging_msg : stringId));
        dialogBuilder.setNegativeText(getString(R.string.dialog_no));
        dialogBuilder.setPositiveText(getString(R.string.dialog_yes));
        dialogBuilder.setNeutralText(getString(shouldStop ? R.string.dialogue_set_reset_timer :
                R.string.yes_with_timer));
        dialogBuilder.setListener(shouldStop ? stopDialogListener : startDialogListener);

        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(dialogBuilder.build());
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "dialog", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        gson = new com.google.gson.Gson();
        spotList = new SpotList();
        // get args
        final Bundle args = getArguments();

        // Inside NavigationActivity the activity's shared service is reused; any other host gets a
        // new one from ServiceFactory.
        chargingApi = (activity instanceof NavigationActivity) ? ((NavigationActivity) activity).getComponent() : ServiceFactory.createApiService(activity);
        UserPreferences userPreferences = new UserPreferences(activity);

        // Without the argument, stationDetails and both dialog listeners stay null.
        if (args != null && args.getString(ARG_STATION_DETAILS) != null) {
            stationDetails = gson.fromJson(args.getString(ARG_STATION_DETAILS), StationDetails.class);
            HashMap<String, SpotDetails> hashMapSpotList = new HashMap<>();

            ArrayList<String> runningSpotList = new ArrayList<>();

            spotList.setChargingProcesses(stationDetails.getChargingProcesses());

            for (String evseId : stationDetails.getStation().getEvseIds()) {
                // Every point gets an entry with no value, so the map lists all points before
                // details load. For example, ids A, B and C give {A: null, B: null, C: null}.
                hashMapSpotList.put(evseId, null);

                // Points whose charging process is already in progress start out in the running
                // list, which isChargingTimerRunning checks later.
                if (spotList != null && spotList.isEvseIdChargingInProgress(evseId)) {
                    runningSpotList.add(evseId);
                }
            }
            spotList.setHashMapSpotList(hashMapSpotList);
            spotList.setRunningSpotList(runningSpotList);

            createStartListener();
            createStopListener();
            setupExtras();
            setupStopExtras();

            // The arguments are kept, so a re-created fragment reads the station again.
        }
    }

    /**
     * Any existing timer is dismissed first, so at most one fragment tagged "timer" fills
     * frameLayoutTimer. The evseId and start flag are added to the new timer's arguments before it
     * is committed.
     */
    private void startTimer(String evseId, boolean startWithTimer) {
        dismissTimer();
        timerFragment = ChargingTimerFragment.newInstance();
        timerFragment.setListener(this);
        Bundle args = new Bundle();
        args.putString("evse_id", evseId);
        args.putBoolean("start_with_timer", startWithTimer);

        timerFragment.getArguments().putAll(args);
        activity.getFragmentManager().beginTransaction().replace(R.id.frameLayoutTimer, timerFragment, "timer").commit();
    }

    private void setupExtras() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_spotlist, null);

        setupRecyclerView(view);

        // The timer comes back only when the evseId stored in preferences is still charging;
        // otherwise a leftover timer is removed.
        if (isChargingTimerRunning()) {
            restoreChargingTimer();
        } else {
            dismissTimer();
        }
        return view;
    }

    /**
     * The timer is restarted with start_with_timer false, and only when the stored evseId is one
     * of this station's points.
     */
    private void restoreChargingTimer() {
        final UserPreferences userPreferences = new UserPreferences(activity);
        String evseId = userPreferences.getSecureValue("charging_timer_evseid");

        if (!TextUtils.isEmpty(evseId)) {
            for (String evse : stationDetails.getStation().getEvseIds()) {
                if (evse.equals(evseId)) {
                    startTimer(evse, false);
                }
            }
        }
    }

    private boolean isChargingTimerRunning() {
        UserPreferences userPreferences = new UserPreferences(getActivity());
        String evseId = userPreferences.getSecureValue("charging_timer_evseid");
        return !TextUtils.isEmpty(evseId) && spotList != null && spotList.getRunningSpotList() != null &&
                spotList.getRunningSpotList().contains(evseId);
    }

    private void setupStopExtras() {

    }

    /**
     * The timer is removed in every case, but the state changes only if the point is in the
     * running list. Then its matching charging processes are marked as not in progress and its
     * status becomes AVAILABLE.
     */
    private void markSpotAvailable(final String evseId) {
        dismissTimer();

        List<String> evseIds = spotList.getRunningSpotList();
        if (evseIds.contains(evseId)) {
            spotList.getRunningSpotList().remove(evseId);
            if (spotList.getChargingProcesses() != null) {
                for (ChargingProcess process : spotList.getChargingProcesses()) {
                    if (process != null && !TextUtils.isEmpty(process.getEvseId()) && process.getEvseId().equals(evseId)) {
                        process.setInProgress(false);
                    }
                }
            }
            spotList.getHashMapSpotList().get(evseId).setStatus(Station.Status.AVAILABLE.name());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty id returns before anything is posted or sent.
     */
    private void stopCharging(final String evseId) {
        if (TextUtils.isEmpty(evseId)) {
            return;
        }
        EventBus.getDefault().post(new MutableTextHolder());
        EvseId evseIdBody = new EvseId();
        evseIdBody.setEvseId(evseId);
        // Invoice is posted on success and on failure, but not when the server answers with an
        // error status.
        chargingApi.stopCharging(evseIdBody, evseId).enqueue(new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    markSpotAvailable(evseId);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                super.onFailure(call, throwable);
                EventBus.getDefault().post(new Invoice());
                handleStopError(getErrorResponse(), evseId);
            }
        });
    }

    /**
     * Same flow as startCharging; only the request also carries the mileage value.
     */
    private void startChargingWithMileage(final String evseId, String mileage, boolean timerVisible) {
        if (TextUtils.isEmpty(evseId)) {
            return;
        }
        EventBus.getDefault().post(new MutableTextHolder());
        EvseId evseIdBody = new EvseId();
        evseIdBody.setEvseId(evseId);
        chargingApi.startChargingWithMileage(evseIdBody, evseId, mileage).enqueue(new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    markSpotCharging(evseId, timerVisible);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                super.onFailure(call, throwable);
                EventBus.getDefault().post(new Invoice());
                handleStartError(getErrorResponse(), evseId);
            }
        });
    }

    /**
     * After a successful start the point is marked as charging, and a failure goes through
     * handleStartError.
     */
    private void startCharging(final String evseId, boolean timerVisible) {
        if (TextUtils.isEmpty(evseId)) {
            return;
        }
        EventBus.getDefault().post(new MutableTextHolder());
        EvseId evseIdBody = new EvseId();
        evseIdBody.setEvseId(evseId);
        chargingApi.startCharging(evseIdBody, evseId).enqueue(new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    markSpotCharging(evseId, timerVisible);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                super.onFailure(call, throwable);
                EventBus.getDefault().post(new Invoice());
                handleStartError(getErrorResponse(), evseId);
            }
        });
    }

    private void loadTariff(final String evseId) {
        // Tariff lines are joined with newlines; for example ["A", "B"] becomes "A\nB". A null or
        // empty array leaves the tariff unchanged.
        chargingApi.getTariffs(evseId).enqueue(new ErrorHandlingCallback<TariffV5>(activity) {
            @Override
            public void onResponse(Call<TariffV5> call, Response<TariffV5> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    TariffV5 tariff = response.body();
                    String[] tariffTexts = tariff.getTariffText();
                    if (tariffTexts != null && tariffTexts.length > 0) {
                        String tariffText = TextUtils.join("\n", tariffTexts);
                        if (spotList.getHashMapSpotList().containsKey(evseId)) {
                            spotList.getHashMapSpotList().get(evseId).setTariff(tariffText);
                        } else {
                            spotList.getHashMapSpotList().get(evseId).setTariff("error_fetch_tariff");
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onFailure(Call<TariffV5> call, Throwable throwable) {
                super.onFailure(call, throwable);
                // On a network failure the tariff field gets the marker string
                // "error_fetch_tariff" instead of a text.
                spotList.getHashMapSpotList().get(evseId).setTariff("error_fetch_tariff");
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadSpotDetails(final String evseId) {
        // Details are stored under the evseId from the response body, not the requested one. After
        // storing, the whole SpotList is posted and the tariff is loaded, so a tariff request
        // always follows a successful details load.
        chargingApi.getSpotDetails(evseId).enqueue(new ErrorHandlingCallback<SpotDetails>(activity) {
            @Override
            public void onResponse(Call<SpotDetails> call, Response<SpotDetails> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    SpotDetails details = response.body();
                    if (details != null && !TextUtils.isEmpty(details.getEvseId())) {

                        spotList.getHashMapSpotList().put(details.getEvseId(), details);
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new SpotListHolder(spotList));
                        loadTariff(details.getEvseId());
                    }
                }
            }

            @Override
            public void onFailure(Call<SpotDetails> call, Throwable throwable) {
                // A failed details load keeps whatever entry the map already had and only gets the
                // default error handling.
                super.onFailure(call, throwable);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity reference is replaced when it is missing or destroyed, so callbacks after a
        // re-attach use the current activity.
        if (activity == null || activity.isDestroyed()) {
            activity = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The saved state is emptied, so nothing from this fragment goes into the
            // instance-state bundle.
            outState.clear();
        }
    }

    @Override
    public void onRefresh(String evseId) {
        // Reloading details also reloads the tariff through loadSpotDetails.
        Snackbar.make(getView(), activity.getString(R.string.android_loading), Snackbar.LENGTH_SHORT).show();
        loadSpotDetails(evseId);
    }

    @Override
    public void onInfoClick(String message) {
        final MessageDialog messageDialog = MessageDialog.newInstance(activity, null, message);
        messageDialog.show(activity.getFragmentManager(), "dialog", true);
    }


    @Override
    public void onChargingToggle(String evseId, boolean shouldStop) {
        pendingEvseId = evseId;
        // Company users see a different start message; the stop message is the same for everyone.
        final int stringId = AppHelper.isCompanyUser(activity) ? R.string.start_charging_company_user_no_mileage : R.string.cs_start_charging_msg;
        showChargeDialog(shouldStop, stringId);
    }

    @Override
    public void onChargingStarted(String evseId) {
        // An already-running point only has its chronometer stopped; otherwise charging is started
        // with the timer visible.
        if (spotList.getRunningSpotList().contains(evseId)) {
            releaseTimer();
        } else {
            startChargingAction(evseId, true);
        }
    }

    @Override
    public void onTimerFinished() {
        dismissTimer();
    }

    @Override
    public void onTimeSet(String evseId, String mileage) {
        // Same rule as onChargingStarted, but a new start sends the mileage along with the request.
        if (spotList.getRunningSpotList().contains(evseId)) {
            releaseTimer();
        } else {
            startChargingWithMileageAction(evseId, mileage, true);
        }
    }

    public boolean isActivityResumed() {
        // Only a BaseActivity can report its lifecycle state here; any other host counts as not
        // resumed.
        return (activity != null && activity instanceof BaseActivity) && (((BaseActivity) (activity)).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED);
    }

}
