/*
 * Shows a pull-to-refresh list of stations around a location, fetched through ApiService with the
 * saved filter applied, and opens a station's details when a row is tapped. Location and search
 * radius arrive as arguments read in onCreate, which also registers the fragment on the default
 * EventBus; onCreateView binds views, fills the toolbar menu and starts the first load. Progress
 * is shown and hidden only by posting MutableTextHolder and Invoice events. A Contract event or a
 * swipe clears the list and loads again. The stations list is shared with StationListAdapter and
 * refilled in place, so the adapter sees each result.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.holder.Contract;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.view.model.EnabledFlag;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;
import de.velrato.boschsi.chargeandpay.android.network.ApiService;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationListItem;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;
import de.velrato.boschsi.chargeandpay.android.shared.util.StationFilterState;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScreenFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener, StationListAdapter.OnStationClickListener {


    protected ApiService apiService;

    private FloatingActionButton filterButton;

    private SwipeRefreshLayout swipeRefresh;

    private TextView emptyView;

    protected MenuItem filterMenuItem;

    private RecyclerView stationList;

    private LinearLayoutManager layoutManager;

    private StationListAdapter adapter;

    private List<StationListItem> stations;

    private Map<String, StationListItem> stationsByEvseId = new HashMap<>();

    private LatLng userLocation = null;

    private View rootView;

    /**
     * Radius from the arguments, passed unchanged to setRangeInMeters when the saved filter has no
     * positive range; it stays 0 if no arguments were given.
     */
    private int searchRadius = 0;
    private boolean loading;
    /**
     * Fallback when no user location was passed; updateDefaultLocation may swap it for the france
     * coordinates.
     */
    private LatLng defaultLocation = new LatLng(PreferenceKeys.berlinLatitude, PreferenceKeys.berlinLongitude);

    /**
     * Requests spot details for the station's first EVSE id, so the id array must not be empty. A
     * successful response posts the details and then the hide-progress event; with a null body the
     * details are posted without spot data. A failure only hides the progress.
     */
    private void loadSpotDetails(StationDetails stationDetails) {
        ServiceFactory.createApiService(activity)
                .getSpotDetails(stationDetails.getStation().getEvseIds()[0])
                .enqueue(new ErrorHandlingCallback<SpotDetails>(activity) {
            @Override
             public void onResponse(final Call<SpotDetails> call, final Response<SpotDetails> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    SpotDetails body = response.body();
                    if(body != null){
                        stationDetails.setSpotDetails(body);
                    }
                    postStationDetails(stationDetails);
                    EventBus.getDefault().post(new Invoice());
                }
            }

            @Override
            public void onFailure(Call<SpotDetails> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
            }
        });
    }

    /**
     * Builds a DefaultScreenFragment whose arguments carry the location and radius under the keys
     * onCreate reads; a null location makes onCreate use the default location.
     */
    public static DefaultScreenFragment newInstance(LatLng latLng, int radius) {
        DefaultScreenFragment defaultScreenFragment = new DefaultScreenFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("user_latlng", latLng);
        arguments.putInt("map_Radius", radius);
        defaultScreenFragment.setArguments(arguments);
        return defaultScreenFragment;
    }


    /**
     * Saves the radius into the stored filter divided by 1000 with integer division, so 25000
     * becomes 25 and 999 becomes 0. loadStations multiplies a positive value back by 1000 and uses
     * searchRadius when it is 0. Nothing is saved when the stored state has no filter.
     */
    private void saveSearchRadius(){
        UserPreferences userPreferences = new UserPreferences(activity);
        StationFilterState filter = userPreferences.getFilter();
        if(filter.getFilter() != null) {
            filter.getFilter().setRangeInMeters(searchRadius/1000);
            new UserPreferences(activity).saveFilter(filter);
        }
    }

    /**
     * Resets to the berlin coordinates and switches to the france ones only when the default
     * locale equals Locale.FRANCE exactly, so fr_FR matches but fr_BE does not.
     */
    private void updateDefaultLocation(){
        defaultLocation = new LatLng(PreferenceKeys.berlinLatitude, PreferenceKeys.berlinLongitude);
        if(Locale.getDefault().equals(Locale.FRANCE)){
            defaultLocation = new LatLng(PreferenceKeys.franceLatitude, PreferenceKeys.franceLongitude);
        }
    }

    private void postStationDetails(StationDetails stationDetails) {
        EventBus.getDefault().post(new StationDetailsHolder(stationDetails, true));
    }

    private void setupFilterMenu() {
        getToolbar().inflateMenu(R.menu.station_list_filter);
        // Every menu click first posts a Vehicle event; only the filter action also posts
        // EnabledFlag(true) and reports the click as handled.
        getToolbar().setOnMenuItemClickListener(item -> {
            EventBus.getDefault().post(new Vehicle());
            boolean eventHandled = false;
            switch (item.getItemId()) {
                case R.id.action_filter:
                    EventBus.getDefault().post(new EnabledFlag(true));
                    eventHandled = true;
                    break;
                default:
                    break;
            }
            return eventHandled;
        });

        // The item is looked up after inflating so that updateFilterIcon can set its icon right
        // away.
        filterMenuItem = getToolbar().getMenu().findItem(R.id.action_filter);
        updateFilterIcon();
    }

    private void setupAdapter() {
        stations = new ArrayList<>();
        adapter = new StationListAdapter(activity, stations, ScreenFragment.this);
        stationList.setAdapter(adapter);
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        setTitle(getString(R.string.listview_station_title));
        setToolbarStyle(ToolbarStyle.BACK);
        toolbar.setNavigationIcon(R.drawable.bosch_ic_back_left);
        emptyView = view.findViewById(R.id.station_empty);
        filterButton = view.findViewById(R.id.floatingActionButtonFilter);
        swipeRefresh = view.findViewById(R.id.stationListItems_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // The floating button posts the same EnabledFlag(true) event as the filter menu action.
        filterButton.setOnClickListener(v -> EventBus.getDefault().post(new EnabledFlag(true)));

        stationList = view.findViewById(R.id.stationListItems);
        layoutManager = new LinearLayoutManager(activity);
        stationList.setLayoutManager(layoutManager);
    }

    public void showProgress() {
        EventBus.getDefault().post(new MutableTextHolder());
    }

    public void hideProgress() {
        EventBus.getDefault().post(new Invoice());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with unregister in onDestroy, and the @Subscribe handler
        // needs it to receive events.
        EventBus.getDefault().register(this);
        activity = getActivity();
        apiService = ServiceFactory.createApiService(activity);
        Bundle arguments = getArguments();
        // A missing bundle leaves searchRadius at 0, userLocation null and the default location at
        // its initial berlin value.
        if(arguments != null) {
            LatLng latLng = arguments.getParcelable("user_latlng");
            searchRadius = arguments.getInt("map_Radius");
            // The radius goes into the stored preferences filter before any load, and loadStations
            // reads it back from there.
            saveSearchRadius();
            if (latLng != null) {
                userLocation = latLng;
            } else {
                updateDefaultLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_station_list, container, false);
        // The order matters: bindToolbar binds the toolbar and stationList that setupFilterMenu
        // and setupAdapter use. The adapter must exist before loadStations, whose callback refills
        // stations and notifies the adapter.
        bindToolbar(rootView);
        setupFilterMenu();
        setupAdapter();
        loadStations(userLocation == null ? defaultLocation : userLocation);

        return rootView;
    }


    /**
     * filterMenuItem is null until setupFilterMenu runs, so earlier calls do nothing; the icon
     * shows whether the saved filter is active.
     */
    protected void updateFilterIcon() {
        if (filterMenuItem != null) {
            filterMenuItem.setIcon(new UserPreferences(activity).getFilter().isActive() ?
                    R.drawable.ic_filter_selected_black : R.drawable.ic_filter_black);
        }
    }

    /**
     * Uses the saved filter when it is active and present, otherwise an empty StationFilter. The
     * radius is the filter's positive range times 1000, else searchRadius: a saved range of 25
     * gives 25000, a range of 0 gives searchRadius. Radius and coordinates are written onto the
     * filter object before the request.
     */
    protected void loadStations(LatLng location) {
        showProgress();
        StationFilter stationFilter;
        int radius;
        StationFilterState filterState = new UserPreferences(activity).getFilter();
        if (filterState.isActive() && filterState.getFilter() != null ) {
            stationFilter = filterState.getFilter();
            int rangeInMeters = stationFilter.getRangeInMeters();
            radius = rangeInMeters > 0 ? rangeInMeters * 1000 : searchRadius;
        } else {
            stationFilter = new StationFilter();
            radius = searchRadius;
        }
        stationFilter.setRangeInMeters(radius);
        stationFilter.setCoords(new Coordinates(location.latitude, location.longitude));
        apiService.searchStationListView(stationFilter).enqueue(new ErrorHandlingCallback<List<StationListItem>>(activity) {
            @Override
            public void onResponse(final Call<List<StationListItem>> call, final Response<List<StationListItem>> response) {
                super.onResponse(call, response);
                // The list is replaced only for a successful response with a body; otherwise the
                // previous entries stay. In every case the progress is hidden afterwards.
                if (response != null && response.body() != null) {
                    if (response.isSuccessful()) {
                        stations.clear();
                        stationsByEvseId.clear();
                        stations.addAll(response.body());
                        adapter.notifyDataSetChanged();
                        loading = false;
                        emptyView.setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(final Call<List<StationListItem>> call, Throwable t) {
                super.onFailure(call, t);
                // On failure the empty view is shown even if rows from an earlier load are still
                // in the list.
                emptyView.setVisibility(View.VISIBLE);
                hideProgress();
            }
        });
    }

    @Subscribe
    public void onEvent(Contract contract) {
        updateFilterIcon();
        stations.clear();
        adapter.notifyDataSetChanged();
        // The swipe spinner stops at once; loading progress is shown instead through the events
        // posted by loadStations.
        swipeRefresh.setRefreshing(false);
        loadStations(userLocation == null ? defaultLocation : userLocation);
    }

    @Override
    public void onRefresh() {
        stations.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        loadStations(userLocation == null ? defaultLocation : userLocation);
    }

    @Override
    public void onStationClick(StationListItem item) {
        EventBus.getDefault().post(new MutableTextHolder());

        StationDetails stationDetails = new StationDetails();
        Station station = new Station();
        station.setStatus(Station.Status.AVAILABLE.name());
        station.setAvailable(true);
        station.setEvseIds(item.getEvseIds());
        station.setDerivedCoordinates(item.getDerivedCoordinates());
        stationDetails.setStation(station);

        loadSpotDetails(stationDetails);
    }

}
