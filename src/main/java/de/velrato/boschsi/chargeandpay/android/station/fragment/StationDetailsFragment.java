/*
 * Base fragment that shows one charging station's details: provider, address, price,
 * charging-point count and action buttons. The static factories pass the StationDetails as JSON in
 * the arguments, and onCreate parses it back. onCreateView inflates the layout. bindToolbar then
 * looks up the views, collects the EVSE ids that have a running charging process, sets the start
 * button state and fills the views through bindViews. Subclasses supply showRoute and
 * setupActionButtons and can override the setupExtras, setupOptionalViews and setupBillingInfo
 * hooks. The fragment stays registered on the EventBus from onCreate to onDestroy.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.view.model.StationHolder;
import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Product;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;
import de.velrato.boschsi.chargeandpay.android.shared.util.ChargingUnit;
import de.velrato.boschsi.chargeandpay.android.shared.util.MapUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * {@linkplain android.app.Fragment Fragment} displaying the details of a
 * charging station.
 */
public abstract class StationDetailsFragment extends ToolbarFragment implements View.OnClickListener {


    static {
        LoggerFactory.getLogger(ChargingPointDetailsFragment.class);
    }


    /**
     * Parsed in onCreate from the station_details argument; it stays null when the fragment has no
     * arguments.
     */
    protected StationDetails details;
    protected TextView accessTypeView;
    protected TextView addressView;
    protected TextView priceView;
    protected TextView minPriceView;
    protected TextView providerView;

    protected LinearLayout priceInfoContainer;
    protected TextView spotCounterView;

    protected Button routeButton;
    protected Button startChargingButton;
    protected Button stopChargingButton;
    protected Button feedbackButton;

    private Gson gson;

    /**
     * Read from an optional user_location argument, which neither factory here puts in.
     */
    protected Location userLocation;
    /**
     * When true, showSpotCounter hides the counter instead of filling it.
     */
    protected boolean fromLogbook;
    /**
     * Built by initSpotList; its running list decides whether the start button is enabled.
     */
    private SpotList spotList;

    private void setClickListeners() {
        routeButton.setOnClickListener(this);
        startChargingButton.setOnClickListener(this);
        stopChargingButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }
    /**
     * Serializes details with Gson under station_details, the same key onCreate reads back.
     */
    public static ChargingPointDetailsFragment newInstance(StationDetails details) {
        ChargingPointDetailsFragment fragment = new ChargingPointDetailsFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String stationDetails = gson.toJson(details);
        bundle.putString("station_details", stationDetails);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works like newInstance and also stores the from_logbook flag, which hides the spot counter.
     */
    public static ChargingPointDetailsFragment newInstanceFromLogbook(StationDetails details, boolean fromLogbook) {
        ChargingPointDetailsFragment fragment = new ChargingPointDetailsFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String stationDetails = gson.toJson(details);
        bundle.putString("station_details", stationDetails);
        bundle.putBoolean("from_logbook", fromLogbook);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Enables start only while some EVSE id is not charging. For example, 3 ids with 1 running
     * gives 1 < 3, so it is enabled. With 2 of 2 running, or with no ids (0 < 0), it is disabled.
     * initSpotList must run first.
     */
    private void updateStartButtonState(){
        int totalCount = details.getStation() != null && details.getStation().getEvseIds() != null ? details.getStation().getEvseIds().length : 0;
        startChargingButton.setEnabled(spotList.getRunningSpotList().size() < totalCount);
    }
    private void showPricing() {
        // Without a product, none of the price views are changed.
        Product product = details.getProduct();
        if (product != null) {
            String price = MapUtils.formatCurrency(product.getCurrency(), product.getAmount());
            String minPrice = MapUtils.formatCurrency(product.getCurrency(), product.getMinServiceFee());
            String unitString = "";
            // Maps the product unit to a string resource id; an unknown unit leaves the unit text
            // empty.
            Integer unit = PreferenceKeys.unitStrings.get(product.getUnit());
            if (unit != null) {
                unitString = getString(unit);
            }
            // A zero amount is shown as free and hides the price info container; the minimum-fee
            // text is not set in that case.
            if (product.getAmount() == 0) {
                priceView.setText(getString(R.string.station_type_free));
                priceInfoContainer.setVisibility(View.GONE);
            } else {
                setPriceText(price, unitString);
                // Only the HOUR unit selects the minute-based template; any other unit, or an
                // empty one, uses the energy-based template.
                if (!TextUtils.isEmpty(product.getUnit()) && product.getUnit().equals(ChargingUnit.HOUR.name())) {
                    minPriceView.setText(String.format(Locale.getDefault(), getString(R.string.android_minute_based_billing),
                            String.format(Locale.getDefault(), minPrice)));
                } else {
                    minPriceView.setText(String.format(Locale.getDefault(), getString(R.string.android_energy_based_billing),
                            String.format(Locale.getDefault(), minPrice)));
                }
                minPriceView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void showProviderInfo (){

        SpotDetails spotDetails = details.getSpotDetails();

        if (spotDetails != null) {
            // An empty provider name leaves the provider view unchanged, while the access-type
            // text below is formatted with the name in any case.
            if (!TextUtils.isEmpty(spotDetails.getCpoName())) {
                providerView.setText(spotDetails.getCpoName());
            }
            accessTypeView.setText(String.format(getString(R.string.cs_detail_provider), spotDetails.getCpoName()));
            addressView.setText(spotDetails.getAddress());
        }

    }

    /**
     * Must run after details are parsed; without a station or EVSE ids no point is running.
     */
    private void initSpotList(){
        // Created before the early return, so updateStartButtonState finds a SpotList even when
        // the station has no ids.
        spotList = new SpotList();
        if (details.getStation() == null || details.getStation().getEvseIds() == null) {
            return;
        }
        ArrayList<String> runningList = new ArrayList<>();
        spotList.setChargingProcesses(details.getChargingProcesses());
        // An EVSE id counts as running when the charging processes given to spotList report
        // charging in progress for it.
        for (String evseId: details.getStation().getEvseIds() ){
            if(spotList != null && spotList.isEvseIdChargingInProgress(evseId)){
                runningList.add(evseId);
            }
        }
        spotList.setRunningSpotList(runningList);
    }


    /**
     * Called by onClick with the station's derived coordinates when the route button is tapped.
     */
    protected abstract void showRoute(Coordinates coordinates);

    /**
     * Nests the price in two string templates: first the detail-price one, then the station-price
     * one.
     */
    protected void setPriceText(String price, String unitString) {

        priceView.setText(String.format(Locale.getDefault(), getString(R.string.android_charging_station_price),
                String.format(Locale.getDefault(), getString(R.string.android_cs_detail_price),
                        price)));
    }
    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        accessTypeView = view.findViewById(R.id.tvAccessType2);
        spotCounterView = view.findViewById(R.id.tvSpotCounter);
        addressView = view.findViewById(R.id.tvAddress);
        priceView = view.findViewById(R.id.tvSpotPrice);
        priceInfoContainer = view.findViewById(R.id.priceInfoContainer);
        routeButton = view.findViewById(R.id.btRoute);
        startChargingButton = view.findViewById(R.id.btStartCharging);
        stopChargingButton = view.findViewById(R.id.tvStopCharging);
        feedbackButton = view.findViewById(R.id.tvStationFeedback);
        minPriceView = view.findViewById(R.id.tvMinPrice);
        providerView = view.findViewById(R.id.tvProvider);
        // Order matters here. The spot list must exist before the start button state is computed,
        // and every view must be looked up before bindViews fills it.
        initSpotList();
        updateStartButtonState();
        setClickListeners();
        bindViews();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btRoute) {
            // Only the route and feedback buttons are handled here; start and stop clicks do
            // nothing in this method.
            showRoute(details.getStation().getDerivedCoordinates());
        } else if (id == R.id.tvStationFeedback) {
            EventBus.getDefault().post(new StationHolder(details.getStation()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();
        Bundle bundle = getArguments();

        if (bundle != null) {
            String stationDetails = bundle.getString("station_details");
            // Restores the StationDetails that the factories serialized.
            details = gson.fromJson(stationDetails, StationDetails.class);

            if (bundle.containsKey("user_location")) {
                userLocation = bundle.getParcelable("user_location");
            }

            if (bundle.containsKey("from_logbook")) {
                fromLogbook = bundle.getBoolean("from_logbook");
            }
        }
        setToolbarStyle(ToolbarStyle.BACK);
        setTitleResource(R.string.charging_point);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Posted before the layout is inflated.
        EventBus.getDefault().post(new Invoice());
        View view = inflater.inflate(R.layout.fragment_station, container, false);
        bindToolbar(view);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected String formatSpotsAvailable(int spotsAvailable) {

        // The singular text is used only for exactly 1. For example, 3 gives "3 " followed by the
        // plural text, and 0 also takes the plural.
        String spotString = getString(spotsAvailable == 1 ? R.string.android_charging_point_available : R.string.android_spots_available);
        return String.format(Locale.getDefault(), "%d %s", spotsAvailable, spotString);
    }

    protected abstract void setupActionButtons();


    protected void setupExtras() {
        // override for custom functionality only
    }

    protected void setupOptionalViews() {
        // override for custom functionality only
    }
    protected void showSpotCounter(){
        Station station = details.getStation();

        // The count is all EVSE ids of the station, not only free ones. Showing the counter also
        // hides the toolbar.
        if((station != null) && (station.getEvseIds() != null) && !fromLogbook) {
            spotCounterView.setText(formatSpotsAvailable(station.getEvseIds().length));
            toolbar.setVisibility(View.GONE);
        } else {
            // INVISIBLE keeps the counter's space in the layout, unlike GONE.
            spotCounterView.setVisibility(View.INVISIBLE);
        }
    }

    protected void setupBillingInfo(){

    }

    protected void bindViews() {
        // Without details, none of the fill steps or subclass hooks run.
        if (details == null) {
            return;
        }

        // Provider and price are filled first, then the subclass hooks run in this fixed order.
        showProviderInfo();
        showPricing();
        showSpotCounter();
        setupBillingInfo();
        setupActionButtons();
        setupExtras();
        setupOptionalViews();

    }

}
