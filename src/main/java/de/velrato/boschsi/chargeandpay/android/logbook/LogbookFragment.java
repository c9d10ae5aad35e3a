/*
 * Shows the user's charging history, with counters on top for the number of transactions and the
 * total energy. onResume and pull-to-refresh call refreshLogbook, which fetches the charging
 * processes, replaces chargingProcesses and rebuilds the adapter. While any process is in
 * progress, it schedules itself again after five minutes through handler, and onStop cancels that.
 * Tapping an in-progress process opens a locally built station view, explains an RFID start, or
 * shows a snackbar. EventBus posts signal loading (MutableTextHolder shows it, Invoice hides it)
 * and errors (NameHolder), and mileage entry goes through a ReminderInputDialog whose callback
 * calls saveMileage.
 */
package de.velrato.boschsi.chargeandpay.android.logbook;

import org.greenrobot.eventbus.EventBus;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ReminderInputDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.common.network.dto.ReminderDialogWithInputDTOBuilder;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.MileageSave;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public abstract class LogbookFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener, LogbookAdapter.ProcessActionListener {

    private SwipeRefreshLayout swipeRefresh;

    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected TextView transactionsValue;
    protected TextView energyValue;
    private LogbookAdapter adapter;

    /**
     * Holds all charging processes
     */
    protected List<ChargingProcess> chargingProcesses;
    /**
     * Set true only when a refresh starts with the list already visible; while it is true,
     * handleProcessClick ignores taps.
     */
    private Boolean refreshing = false;

    /**
     * Runs refreshRunnable for the five-minute re-poll; onStop removes any pending run.
     */
    private final Handler handler = new Handler();

    public ReminderDialogWithInputDTOBuilder mileageDialogBuilder;
    private ReminderInputDialog.ReminderCallbacks mileageListener;
    /**
     * Remembers the process between onMileageRequested and the dialog callback, because the
     * callback only receives the typed text.
     */
    private String pendingProcessId;

    protected void setupAdapter() {
        // The transactions counter animates to the list size and the energy counter to the summed
        // kWh, both shown without decimals. chargingProcesses must be non-null here.
        animateCounter(chargingProcesses.size(), transactionsValue, false);
        animateCounter(AppHelper.sumConsumptionKwh(chargingProcesses), energyValue, false);
        // A new adapter is created on each load, so the RecyclerView shows the list just fetched.
        adapter = new LogbookAdapter(activity, chargingProcesses, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMileageRequested(String processId) {
        pendingProcessId = processId;
        showMileageDialog();
    }

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLogbook();
        }
    };

    /**
     * Handles a click on a process
     *
     * @param position position
     */
    @Override
    public void onItemClick(int position) {
        // position indexes chargingProcesses directly, which matches the adapter because the
        // adapter was built from this same list.
        handleProcessClick(chargingProcesses.get(position));
    }

    private void handleProcessClick(ChargingProcess chargingProcess) {
        // Finished processes, and any tap made during a refresh, do nothing.
        if (chargingProcess.isInProgress() && !isRefreshing()) {
            // The EVSE id takes precedence: a process that has both an EVSE id and an RFID card
            // number opens the station view.
            if (!TextUtils.isEmpty(chargingProcess.getEvseId())) {
                startChargingSession(chargingProcess);
            } else if (!TextUtils.isEmpty(chargingProcess.getRfidCardNumber())) {
                MessageDialog.create(activity, null, activity.getString(R.string.android_process_started_via_rfid_card, chargingProcess.getRfidCardNumber()))
                        .show(getFragmentManager(), "dialog", isActivityResumed());
            } else {
                showSnackbar(getView(), activity.getString(R.string.android_logbook_charging_not_available));
            }
        }
    }

    /**
     * Set up swipe refresh
     */
    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);

        // The mileage listener is built here, once per view creation, before any mileage dialog
        // can use it.
        createMileageListener();
    }

    private void showStationDetails(StationDetails stationDetails) {
        // show loading info
        EventBus.getDefault().post(new MutableTextHolder());
        loadSpotDetails(stationDetails);
    }

    /**
     * Load SpotDetails from backend
     *
     * @param stationDetails station details
     */
    private void loadSpotDetails(final StationDetails stationDetails) {
        // Uses the EVSE id of the first charging process, so stationDetails must hold at least
        // one; startChargingSession always supplies exactly one.
        ServiceFactory.createApiService(activity).getSpotDetails(stationDetails.getChargingProcesses().get(0).getEvseId()).enqueue(new ErrorHandlingCallback<SpotDetails>(activity) {
            @Override
            public void onResponse(Call<SpotDetails> call, Response<SpotDetails> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    SpotDetails spotDetailsResponse = response.body();

                    // A successful response with an empty body still posts the station details,
                    // only without spot details.
                    if (spotDetailsResponse != null) {
                        stationDetails.setSpotDetails(spotDetailsResponse);
                    }
                    postStationDetails(stationDetails);

                    // hide loading info
                    EventBus.getDefault().post(new Invoice());
                }
            }

            @Override
            public void onFailure(Call<SpotDetails> call, Throwable t) {
                super.onFailure(call, t);
                // hide loading info
                EventBus.getDefault().post(new Invoice());
            }
        });
    }

    public static LogbookFragment2 newInstance(boolean hasBackButton) {

        Bundle args = new Bundle();
        // The flag is stored in the arguments bundle under "bundle_has_back_button", and Android
        // restores fragment arguments when it recreates the fragment.
        args.putBoolean("bundle_has_back_button", hasBackButton);
        LogbookFragment2 fragment = new LogbookFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean hasInProgressProcess() {
        // Requires a non-null chargingProcesses; refreshLogbook only calls this after its null
        // check.
        for (ChargingProcess chargingProcess : chargingProcesses) {
            if (chargingProcess.isInProgress()) {
                return true;
            }
        }

        return false;
    }

    public Boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Refresh logbook
     */
    protected void refreshLogbook() {
        // The list is still hidden on the first load, as bindToolbar leaves it, so that load uses
        // the full-screen loading event. Later loads show the swipe spinner and set refreshing,
        // which blocks taps until the response arrives.
        if (recyclerView.getVisibility() == View.GONE) {
            //show loading info
            EventBus.getDefault().post(new MutableTextHolder());
        } else {
            // let the user know the logbook is updating
            swipeRefresh.setRefreshing(true);
            setRefreshing(true);
        }

        ServiceFactory.createApiService(activity).getChargingProcesses().enqueue(new ErrorHandlingCallback<List<ChargingProcess>>(activity) {
            @Override
            public void onResponse(Call<List<ChargingProcess>> call, Response<List<ChargingProcess>> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    // The list is replaced before the null check, so a null body leaves
                    // chargingProcesses null and skips every UI update below.
                    chargingProcesses = response.body();

                    // hide loading info
                    EventBus.getDefault().post(new Invoice());

                    swipeRefresh.setRefreshing(false);

                    if (chargingProcesses != null) {
                        // An empty list hides the RecyclerView and shows emptyView. setupAdapter
                        // is not called then, so the counters keep their previous values.
                        if (chargingProcesses.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            setupAdapter();
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                        // The delay is 5 × 60 × 1000 = 300000 ms. Every successful load that finds
                        // an active process posts another run, so polling goes on until no process
                        // is in progress or onStop removes it.
                        if (hasInProgressProcess()) {
                            // each 5 minutes refresh
                            handler.postDelayed(refreshRunnable, 5 * 60 * 1000);
                        }
                    }
                }
                // Reset on every response, whether it succeeded or not.
                setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<ChargingProcess>> call, Throwable t) {
                super.onFailure(call, t);

                // hide loading info
                EventBus.getDefault().post(new Invoice());

                swipeRefresh.setRefreshing(false);
                // The error text is published as a NameHolder event for the screen that displays
                // errors.
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                setRefreshing(Boolean.FALSE);
            }
        });
    }

    /**
     * Fake a StationDetails object from given process and show it.
     *
     * @param chargingProcess chargingProcess
     */
    protected void startChargingSession(ChargingProcess chargingProcess) {
        // No backend call is made here. The station is assembled from the process itself: marked
        // available, with the process's EVSE id as its only EVSE and the process's coordinate as
        // its location.
        StationDetails stationDetails = new StationDetails();

        List<ChargingProcess> newChargingProcesses = new ArrayList<>();
        newChargingProcesses.add(chargingProcess);
        stationDetails.setChargingProcesses(newChargingProcesses);

        Station station = new Station();
        station.setStatus(Station.Status.AVAILABLE.name());
        station.setAvailable(true);
        station.setEvseIds(new String[]{chargingProcess.getEvseId()});
        station.setDerivedCoordinates(chargingProcess.getGeoCoordinate());

        stationDetails.setStation(station);

        showStationDetails(stationDetails);
    }

    public void setRefreshing(Boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);

        recyclerView = rootView.findViewById(R.id.lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        emptyView = rootView.findViewById(R.id.logbook_empty);

        transactionsValue = rootView.findViewById(R.id.header_transactions_value);
        // Both counters show 0 until the first successful load animates them.
        transactionsValue.setText(Integer.toString(0));

        energyValue = rootView.findViewById(R.id.header_energy_value);
        energyValue.setText(Integer.toString(0));
        // Stays hidden until data arrives; refreshLogbook uses this GONE state to choose the
        // full-screen loading indicator.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited activity field early, because setupAdapter, the API calls and the
        // dialogs all use it.
        activity = getActivity();

        setTitleResource(R.string.menu_logbook);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_logbook, container, false);

        bindToolbar(root);
        setupSwipeRefresh();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen always fetches fresh data.
        refreshLogbook(); // get data
    }

    @Override
    public void onStop() {
        // remove regular refresh action
        handler.removeCallbacks(refreshRunnable);
        // Turns off a spinner that an unfinished request may have left running.
        swipeRefresh.setRefreshing(false);

        super.onStop();
    }

    @Override
    public void onRefresh() {
        refreshLogbook();
    }

    private void saveMileage(final String processId, final int mileage) {
        // Shows the loading indicator; both response paths post Invoice to hide it again.
        EventBus.getDefault().post(new MutableTextHolder());
        final MileageSave mileageSave = new MileageSave();
        mileageSave.setChargingProcessId(processId);
        mileageSave.setCurrentMileage(mileage);

        ServiceFactory.createApiService(activity).saveMileage(mileageSave).enqueue(new ErrorHandlingCallback<ResponseBody>(activity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                EventBus.getDefault().post(new Invoice());
                // Only a successful response updates the local list. The first process whose id
                // matches, ignoring case, gets the mileage as text, and the adapter then redraws
                // without a new fetch.
                if (response.isSuccessful()) {
                    for (int i = 0; i < chargingProcesses.size(); i++) {
                        if (!TextUtils.isEmpty(chargingProcesses.get(i).getId()) && chargingProcesses.get(i).getId().equalsIgnoreCase(processId)) {
                            chargingProcesses.get(i).setVehicleMileage(String.valueOf(mileage));
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                EventBus.getDefault().post(new Invoice());
            }
        });
    }

    private void createMileageListener() {
        mileageListener = new ReminderInputDialog.ReminderCallbacks() {
            @Override
            public void onNoClicked() {
            }

            @Override
            public void onNowClicked(String input) {
            }

            @Override
            public void onLaterClicked(String input) {
                // Empty input saves nothing. Non-empty text is parsed as a whole number, so
                // "45210" becomes 45210.
                if (!TextUtils.isEmpty(input)) {
                    saveMileage(pendingProcessId, Integer.parseInt(input));
                }
            }
        };
    }

    private void showMileageDialog() {
        // Only the title, the save-button text and the input hint are set; the message, hint and
        // no-button text are null.
        ReminderDialogWithInputDTOBuilder builder = new ReminderDialogWithInputDTOBuilder();
        builder.setTitle(getString(R.string.enter_mileage_cc));
        builder.setMessage(null);
        builder.setHint(null);
        builder.setNowText(getString(R.string.txt_save));
        builder.setInputHint(getString(R.string.enter_mileage_cc));
        builder.setNoText(null);
        builder.setListener(mileageListener);
        // The builder is kept in a public field, where other code can reach it after the dialog is
        // shown.
        mileageDialogBuilder = builder;

        ReminderInputDialog dialog = ReminderInputDialog.newInstance(builder.build());
        // Not cancelable, so back presses and outside taps do not dismiss it; only its buttons
        // close it.
        dialog.setCancelable(false);

        dialog.show(getFragmentManager(), "dialog", true);
    }

    /**
     * Posts the station details as a StationDetailsHolder event
     *
     * @param stationDetails stationDetails item
     */
    private void postStationDetails(StationDetails stationDetails) {
        EventBus.getDefault().post(new StationDetailsHolder(stationDetails, true));
    }

    /**
     * Counter Animation
     *
     * @param maxValue  The end value of the animator
     * @param view      The view whose text should be set with the animated values
     * @param hasDecimalPlaces  Whether numbers should be displayed with a decimal digit
     */
    public void animateCounter(float maxValue, final TextView view, Boolean hasDecimalPlaces) {

        ValueAnimator animator;
        // The animation covers at most the last 50 units. A maxValue of 120 animates from 70 to
        // 120, while 30 (offset −20) or exactly 50 (offset 0) starts from 0.
        float offset = maxValue - 50;
        if (offset > 0) {
            animator = ValueAnimator.ofFloat(offset, maxValue);
        } else {
            animator = ValueAnimator.ofFloat(0f, maxValue);
        }
        // Each count-up takes 1500 ms whatever its size.
        animator.setDuration(1500);
        // hasDecimalPlaces is unboxed here, so it must not be null. The "0.0" pattern keeps one
        // digit, so 12.34 shows as 12.3 using the default locale's separator; "0" shows whole
        // numbers.
        if (hasDecimalPlaces) {
            final DecimalFormat formatter = new DecimalFormat("0.0");
            animator.addUpdateListener(animation -> view.setText(formatter.format(animation.getAnimatedValue())));
        } else {
            final DecimalFormat formatter = new DecimalFormat("0");
            animator.addUpdateListener(animation -> view.setText(formatter.format(animation.getAnimatedValue())));
        }
        animator.start();
    }

}
