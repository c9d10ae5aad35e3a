/*
 * Drives a map screen for charging stations: it resets the map, panel and floating buttons, shows
 * a station's details in a sliding bottom sheet, and shows a nearby-stations list when a search
 * around a point returns two or more stations. It also toggles restaurant and shopping markers
 * fetched from a places service and routes button and toolbar taps to EventBus events. Views and
 * poiStatus are looked up and created in bindToolbar, so the layout, panel and POI methods depend
 * on it having run. onResume recreates the nearby-list fragment that showNearestStations fills.
 * poiStatus is the shared store for POI marker lists, the marker-to-result map read by the info
 * window adapter, and the displayed flags that updateFilterIcon sets and the toggles read.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.velrato.boschsi.chargeandpay.android.map.infowindow.StationInfoWindowAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.POIStatus;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.AroundMe;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.Result;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.FabAnimations;
import de.velrato.boschsi.chargeandpay.android.shared.util.MapUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.ShowCasePresenter;
import de.velrato.boschsi.chargeandpay.android.shared.util.ShowCaseSequences;
import de.velrato.boschsi.chargeandpay.android.shared.util.StationFilterState;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.view.model.EnabledFlag;
import de.velrato.boschsi.chargeandpay.android.view.model.LocationTitle;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.StationListEvent;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.NearestTagFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.StationDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.gson.Gson;
import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Response;

/**
 * Fills in the hooks of MapFragment and acts as its own listener for button clicks, map taps,
 * location permission results, panel slides and picks from the nearby-stations list.
 */
public class MapFragment2 extends MapFragment implements View.OnClickListener,
											  GoogleMap.OnMapClickListener,
                                              PermissionHelper.LocationPermissionCallback,
                                              SlidingUpPanelLayout.PanelSlideListener,
                                              NearestTagFragment.OnStationSelectedListener {


    ///// Station List Variables ////
    NearestTagFragment nearestStationsFragment;
    /**
     * Details fragment last placed in the bottom-sheet container; while it is null, panel state
     * changes are ignored and onMapUpdated skips the sheet removal.
     */
    private ChargingPointDetailsFragment bottomSheet;
    /**
     * Made visible by postSelectionReset and hidden by postMapReset; while it is visible, a
     * COLLAPSED panel state is not passed on to the sheet.
     */
    private View progressBar;
    private View rootView;


    ////Google Map Components///
    private StationInfoWindowAdapter markerAdapter;
    /**
     * Created in bindToolbar; holds the per-type marker lists, the marker-to-place map and the
     * displayed flags for restaurants and shopping.
     */
    private POIStatus poiStatus;
    private FloatingActionButton stationListButton;
    private FloatingActionButton poiButton;
    private FloatingActionButton filterButton;
    private FloatingActionButton locateButton;
    private FloatingActionButton restaurantButton;
    private FloatingActionButton shoppingButton;
    private FloatingActionButton waitButton;
    /**
     * Shown by showLoading and hidden by hideLoading, in step with waitButton.
     */
    private LinearLayout poiLayout;
    /**
     * Set to HIDDEN by onMapUpdated and to COLLAPSED on a station click; touch is locked while it
     * is EXPANDED.
     */
    private SlidingUpPanelLayout slidingPanel;

    /**
     * Hidden as soon as it is bound in bindToolbar.
     */
    private View inAppMessageView;

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public MapFragment2() {
    }

    /**
     * Left empty because the views are bound in bindToolbar.
     */
    @Override
    protected void setupViews(View rootView) {
    }
    public void onMapStarted() {
    }

    /**
     * Displays the nearest stations in a separate fragment
     */
    private void showNearestStations(List<Station> stationDetailsList) {
        // The previous list is removed first, so with zero or one station the list stays gone; for
        // example, one result shows nothing, while three results show the list.
        removeNearestStationsFragment();
        if (stationDetailsList.size() > 1) {
            Bundle args = new Bundle();
            // The list is stored as JSON under "station" and merged into the arguments set in
            // createNearestStationsFragment, so that method (run in onResume) must have run first.
            args.putString("station", new Gson().toJson(stationDetailsList));
            nearestStationsFragment.getArguments().putAll(args);

            // commitAllowingStateLoss lets this run from a network callback that may arrive after
            // state is saved; the back-stack entry lets Back dismiss the list.
            getFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.fragment_container_nearest_stations,
                            nearestStationsFragment,
                            "tag_nearest_stations")
                    .addToBackStack("tag_nearest_stations")
                    .commitAllowingStateLoss();
        }
    }

    private void createNearestStationsFragment() {
        // A new instance on each resume, starting with an empty "station" argument and this
        // fragment as the listener, so a pick calls onStationSelected(Station).
        nearestStationsFragment = new NearestTagFragment();
        Bundle args = new Bundle();
        args.putString("station", "");
        nearestStationsFragment.setArguments(args);
        nearestStationsFragment.setListener(this);
    }

    /**
     * Clears the list of nearest stations from view
     */
    private void removeNearestStationsFragment() {
        // Does nothing when no NearestTagFragment is registered under the tag.
        Fragment nearestFragment = activity.getFragmentManager().findFragmentByTag("tag_nearest_stations");
        if (nearestFragment != null && nearestFragment instanceof NearestTagFragment) {
            activity
                    .getFragmentManager()
                    .beginTransaction()
                    .remove(
                            activity
                                    .getFragmentManager()
                                    .findFragmentByTag("tag_nearest_stations"))
                    .commitAllowingStateLoss();
        }
    }


    private void removeMarkers(ArrayList<Marker> list) {
        // Only drops these markers' entries from the marker-to-place map; a null or empty list is
        // a no-op. The callers then pass the same list to FabAnimations.removeMarkers.
        if (list != null && list.size() > 0) {
            for (Marker marker : list) {
                poiStatus.getMarkerWithResultList().remove(marker);
            }
        }
    }


    //Positions the floating buttons around the map,
    //based on whether the panel is expanded or collapsed
    private void layoutFloatingButtons(boolean isPanelExpanded) {
        // Margins are in units passed to AppHelper.toScreenPixels. Expanded: filter and locate 140
        // from the bottom, station list 230. Collapsed: filter and locate 50, station list 140.
        // The list button always sits one step above the filter.
        FrameLayout.LayoutParams layoutFilter;
        FrameLayout.LayoutParams layoutStationList;
        FrameLayout.LayoutParams layoutLocate;

        int xMarginButtonLeft = AppHelper.toScreenPixels(activity, 15);
        int xMarginButtonRight = AppHelper.toScreenPixels(activity, 15);
        int yMarginButtonBelow = AppHelper.toScreenPixels(activity, 50);
        int yMarginButtonAbove = AppHelper.toScreenPixels(activity, 140);
        int yMarginPoiButton = AppHelper.toScreenPixels(activity, 230);

        if (isPanelExpanded) {
            layoutFilter =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutFilter.setMargins(xMarginButtonLeft, 0, 0, yMarginButtonAbove);
            layoutFilter.gravity = Gravity.BOTTOM | Gravity.LEFT;
            filterButton.setLayoutParams(layoutFilter);

            layoutStationList =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutStationList.setMargins(xMarginButtonLeft, 0, 0, yMarginPoiButton);
            layoutStationList.gravity = Gravity.BOTTOM | Gravity.LEFT;
            stationListButton.setLayoutParams(layoutStationList);

            layoutLocate =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutLocate.setMargins(0, 0, xMarginButtonRight, yMarginButtonAbove);

        } else {
            layoutFilter =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutFilter.setMargins(xMarginButtonLeft, 0, 0, yMarginButtonBelow);
            layoutFilter.gravity = Gravity.BOTTOM | Gravity.LEFT;
            filterButton.setLayoutParams(layoutFilter);

            layoutStationList =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutStationList.setMargins(xMarginButtonLeft, 0, 0, yMarginButtonAbove);
            layoutStationList.gravity = Gravity.BOTTOM | Gravity.LEFT;
            stationListButton.setLayoutParams(layoutStationList);

            layoutLocate =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutLocate.setMargins(0, 0, xMarginButtonRight, yMarginButtonBelow);
        }

        // Set after the branch because the locate button uses bottom-right gravity in both states.
        layoutLocate.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        locateButton.setLayoutParams(layoutLocate);

    }


    //Initialises the map settings and the marker info window adapter
    @Override
    public void initMap() {
        // super runs first so googleMap is assigned. When it is null, the adapter is not created
        // and no listeners are set.
        super.initMap();
        if (googleMap != null) {
            // The built-in location button is turned off because locateButton takes its place.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMapClickListener(this);
            // Reused by refreshMarkers each time the POI markers change.
            markerAdapter = new StationInfoWindowAdapter(activity);
        }
    }


    @Override
    public boolean onClusterItemClick(StationClusterItem station) {
        super.onClusterItemClick(station);

        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    @Override
    protected void postSelectionReset() {
        // Shown while a selection loads; postMapReset fades it out again.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStationDetailsReady(StationDetails stationDetails) {
        showStationDetailsSheet(stationDetails);
    }

    @Override
    protected void onNearbyCenter(LatLng center) {
        // The saved filter is used only when it is active and non-null; otherwise a blank filter
        // is used. Either way, the centre and a 25-metre range are then written onto it.
        UserPreferences userPreferences = new UserPreferences(activity);
        StationFilter filter;

        StationFilterState filterState = userPreferences.getFilter();
        if(filterState.isActive() && filterState.getFilter() != null) {
            filter = filterState.getFilter();
        } else {
            filter = new StationFilter();
        }

        filter.setCoords(new Coordinates(center.latitude, center.longitude));
        filter.setRangeInMeters(25);

        // Asynchronous: only a successful response reaches showNearestStations, and failures are
        // left to ErrorHandlingCallback.
        ServiceFactory.createApiService(activity)
                .searchStations(filter)
                .enqueue(
                        new ErrorHandlingCallback<List<Station>>(activity) {
                            @Override
                            public void onResponse(
                                    Call<List<Station>> call, Response<List<Station>> response) {
                                super.onResponse(call, response);
                                if (response != null && response.isSuccessful()) {
                                    showNearestStations(response.body());
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Station>> call, Throwable t) {
                                super.onFailure(call, t);

                            }
                        });

    }

    @Override
    public void onStationsUpdated() {
        // Empties the marker-to-place map, then flips each POI type. A displayed type is cleared,
        // and a hidden one is fetched again around the camera.
        if (poiStatus.getMarkerWithResultList() != null && poiStatus.getMarkerWithResultList().size() > 0) {
            poiStatus.getMarkerWithResultList().clear();
        }
        toggleRestaurants();
        toggleShopping();
    }

    @Override
    protected void onLocationReady() {
        super.onLocationReady();
        // Once a location is known, the route is requested through fetchDirectionRoute.
        fetchDirectionRoute();
    }

    @Override
    public void onLocationPermissionResult(boolean allowed) {
        // A location request is created whatever the value of allowed.
        createLocationRequest();
    }

    @Override
    protected void onRefreshStart() {
        // The cluster item is deselected first because onMapUpdated returns early while an item is
        // selected.
        if (clusterRenderer != null) {
            clusterRenderer.deselectItem();
        }
        onMapUpdated();
    }

    @Override
    public void onMapUpdated() {

        // Keeps the panel and sheet as they are while a station is selected.
        if (clusterRenderer != null && clusterRenderer.getSelectedItem() != null) {
            return;
        }

        // Full reset: collapsed button layout, directions cancelled, panel hidden, nearby list and
        // details sheet removed.
        layoutFloatingButtons(false);

        cancelDirections();
        slidingPanel.setPanelState(PanelState.HIDDEN);
        removeNearestStationsFragment();

        // Plain commit is used here, so the removal only runs while the activity is alive.
        if (bottomSheet != null && !activity.isDestroyed()) {
            Fragment sheet = getChildFragmentManager().findFragmentByTag("bottomsheet");
            if (sheet != null && sheet instanceof ChargingPointDetailsFragment) {
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag("bottomsheet")).commit();
            }
        }

    }


    public boolean isPanelExpanded() {
        // Counts ANCHORED as expanded; returns false before the panel is bound.
        return (this.slidingPanel != null
                && this.slidingPanel.getPanelState() != null
                && (this.slidingPanel.getPanelState().equals(PanelState.EXPANDED)
                || this.slidingPanel.getPanelState().equals(PanelState.ANCHORED)));
    }

    @Override
    protected void setupSearchMenu() {
    }

    @Override
    protected void onRefreshFinished() {
        super.onRefreshFinished();
        // Turns off the renderer's refreshing flag after the base class finishes.
        clusterRenderer.setRefreshing(false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void initMenuViews() {
        // setOptionalIconsVisible is a restricted MenuBuilder API, hence the lint suppression; it
        // makes icons show in the overflow menu.
        getToolbar().inflateMenu(R.menu.map_action_menu);
        final Menu menu = getToolbar().getMenu();
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // The locate item is hidden because the locate floating button does that job; search and
        // scan are shown.
        menu.findItem(R.id.action_locate).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_scan_evseid_qr).setVisible(true);

        // Stored in inherited fields. updateFilterIcon reads filterButton and poiStatus, which are
        // assigned in bindToolbar.
        filterMenuItem = menu.findItem(R.id.action_filter);
        scanMenuItem = menu.findItem(R.id.action_scan_evseid_qr);
        scanMenuItem.setVisible(true);
        updateFilterIcon();

        getToolbar().setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // A Vehicle event is posted on every menu tap, before the item is
                        // dispatched, even for items that return false.
                        EventBus.getDefault().post(new Vehicle());

                        switch (item.getItemId()) {
                            // The scan item triggers reloadStations; the search item posts the
                            // current search centre and text; any other item is left unhandled.
                            case R.id.action_scan_evseid_qr:
                                reloadStations();
                                return true;

                            case R.id.action_search:

                                EventBus.getDefault().post(new LocationTitle(searchCenter, searchText.getText().toString()));

                                return true;
                            default:
                                return false;
                        }
                    }
                });
    }


    private void showMyLocation() {
        // Updates start only when checkLocationPermission returns true.
        if (checkLocationPermission(5)) {
            startLocationUpdates();
            enableMyLocation();
        }
    }

    private void enableMyLocation() {
        // With location services on, the camera moves to currentLocation and the search text goes
        // back to its default label; otherwise the location settings dialog is shown.
        if (MapUtils.isLocationEnabled(activity)) {
            MapUtils.moveCameraToLocation(googleMap, currentLocation);
            if (searchText != null) {
                searchText.setText(activity.getResources().getText(R.string.map_menu_item_search));
            }

        } else {
            showLocationSettingsDialog(4343, "tag_loc_srv_disabled");
        }
    }

    private void showLoading() {
        // Shows poiLayout and stops and hides waitButton; hideLoading does the opposite and starts
        // the rotation.
        poiLayout.setVisibility(View.VISIBLE);
        FabAnimations.stopAnimation(waitButton);
        waitButton.hide();
    }

    private void hideLoading() {
        poiLayout.setVisibility(View.GONE);
        waitButton.show();
        FabAnimations.rotateFab(activity, waitButton);
    }

    @Override
    protected void bindToolbar(View rootView) {
        // super runs first, then the root view is kept for later lookups.
        super.bindToolbar(rootView);

        this.rootView = rootView;

        // Initialising ShowCasePresenter
        ShowCasePresenter showCasePresenter = new ShowCasePresenter(activity, this.rootView);
        // The map's tutorial ("sw_map" gathers sw_map1 and sw_map2) once the screen is laid out.
        rootView.post(() -> showCasePresenter.showItems(showCasePresenter.collectItems(ShowCaseSequences.showCaseSequences, "sw_map"), "sw_map"));
        // Every POI method and updateFilterIcon use this object, so they need bindToolbar to have
        // run.
        poiStatus = new POIStatus();
        sessionManager = new UserPreferences(activity);

        searchLayout = rootView.findViewById(R.id.action_search);
        searchText = rootView.findViewById(R.id.action_search_text);
        centerMarker = rootView.findViewById(R.id.close_search);
        // Both the close icon and the search field are handled in onClick.
        centerMarker.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        poiLayout = rootView.findViewById(R.id.layoutPOI);
        waitButton = rootView.findViewById(R.id.floatingActionButtonWait);
        locateButton = rootView.findViewById(R.id.floatingActionButtonMyLocation);
        locateButton.setOnClickListener(this);

        stationListButton = rootView.findViewById(R.id.floatingActionButtonStationList);
        stationListButton.setOnClickListener(this);
        poiButton = rootView.findViewById(R.id.floatingActionButtonPOI);
        poiButton.setOnClickListener(this);
        filterButton = rootView.findViewById(R.id.floatingActionButtonFilter);
        filterButton.setOnClickListener(this);
        restaurantButton = rootView.findViewById(R.id.floatingActionButtonRestaurant);
        restaurantButton.setOnClickListener(this);
        shoppingButton = rootView.findViewById(R.id.floatingActionButtonShopping);
        shoppingButton.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.progressBarLoadingParent);

        slidingPanel = rootView.findViewById(R.id.slidingLayout);
        slidingPanel.addPanelSlideListener(this);
        // Runs after the buttons and panel are bound because it lays out the buttons and hides the
        // panel.
        onMapUpdated();

        inAppMessageView = rootView.findViewById(R.id.inAppMessage);
        inAppMessageView.setVisibility(View.GONE);

        loadFavouriteStations();

    }

    /**
     * This runs on every onCreate. When a non-empty stored value differs from the literal, the
     * literal is saved and clearAgreeShowDialog() is called on a fresh rater. An empty or null value is simply saved.
     */
    public void showRateDialog() {
        UserPreferences userPreferences = new UserPreferences(activity);

        String ratingVersion = userPreferences.getAppVersion();

        if (ratingVersion != null && !ratingVersion.isEmpty()) {

            if (!ratingVersion.equals("2.5.0")) {
                userPreferences.saveAppVersion("2.5.0");

                AppRate.with(activity).clearAgreeShowDialog();
            }
        } else {
            userPreferences.saveAppVersion("2.5.0");

        }

        // Configured through the AppRate library, which offers the dialog after at least 5 days
        // since install and 10 launches, and reminds again after 2 days when Later is chosen.
        AppRate rater = AppRate.with(activity);

        rater.setInstallDays(5);
        rater.setLaunchTimes(10);
        rater.setRemindInterval(2);
        rater.setShowLaterButton(true);
        rater.setDebug(false);

        rater.setTitle(R.string.app_name);
        rater.setTextRateNow(activity.getString(R.string.rate_it, getString(R.string.app_name)));
        rater.setTextNever(activity.getString(R.string.dialog_reminder_no_thanks));
        rater.setTextLater(R.string.android_remind_later);
        rater.setMessage(activity.getString(
                R.string.android_app_rate_reminder_content,
                getString(R.string.app_name)));


        rater.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
            }
        });

        // The rater is configured completely before monitor() and the static
        // showRateDialogIfMeetsConditions() call.
        rater.monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);


    }

    private void showUpdateDialog() {
        // Checks Google Play for a newer build and shows a dialog that cannot be cancelled, every
        // second time start() runs.
        AppUpdater updater = new AppUpdater(activity);
        updater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        updater.setDisplay(Display.DIALOG);
        updater.showEvery(2);
        updater.setButtonDoNotShowAgain("");
        updater.setCancelable(Boolean.FALSE);
        updater.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is cached here for the other methods; this fragment receives location
        // permission results and is registered for events.
        activity = getActivity();
        setLocationCallback(this);

        registerEvents(this);

        // Both dialogs are set up on each fragment creation; each library applies its own
        // conditions.
        showRateDialog();
        showUpdateDialog();

    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Recreated on each resume so showNearestStations always fills a fresh instance. An
        // Invoice event is posted as well.
        createNearestStationsFragment();
        EventBus.getDefault().post(new Invoice());


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void loadChargingProcesses() {
    }

    public void collapsePanel() {

        slidingPanel.setPanelState(PanelState.COLLAPSED);

    }


    @Override
    protected void onStationSelected(StationClusterItem clusterItem) {
        clusterRenderer.selectItem(clusterItem);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (bottomSheet != null) {
            if (newState == PanelState.EXPANDED) {
                bottomSheet.onPanelExpanded();
                slidingPanel.setTouchEnabled(false);
            } else if (newState == PanelState.COLLAPSED && progressBar.getVisibility() != View.VISIBLE) {
                bottomSheet.onPanelCollapsed();
                slidingPanel.setTouchEnabled(true);
            }
        }
    }

    @Override
    protected void onStationClickPrepare() {
        layoutFloatingButtons(true);
        slidingPanel.setTouchEnabled(false);
        postSelectionReset();
        slidingPanel.setPanelState(PanelState.COLLAPSED);
    }



    private void toggleRestaurants() {

        // Old restaurant markers are dropped first. If restaurants were displayed, the data is
        // cleared, the off icon is set and the button is hidden unless the settings button is
        // rotated; otherwise restaurants are fetched again.
        removeMarkers(poiStatus.getMarkerListRestaurant());
        FabAnimations.removeMarkers(poiStatus.getMarkerListRestaurant());

        if (poiStatus.isRestaurantDisplayed()) {
            poiStatus.clearRestaurantData();
            restaurantButton.setImageResource(R.drawable.ic_food_off_white);
            if (!poiStatus.isSettingButtonRotated()) {
                FabAnimations.hideFab(activity, restaurantButton);
            }
        } else {
            fetchPoi("restaurant");
        }

    }


    private void toggleShopping() {

        // Same steps as toggleRestaurants for the shopping markers, the cart icons and the
        // "shopping_mall" type.
        removeMarkers(poiStatus.getMarkerListShopping());
        FabAnimations.removeMarkers(poiStatus.getMarkerListShopping());

        if (poiStatus.isShoppingDisplayed()) {
            poiStatus.clearShoppingData();
            shoppingButton.setImageResource(R.drawable.ic_cart_off_white);
            if (!poiStatus.isSettingButtonRotated()) {
                FabAnimations.hideFab(activity, shoppingButton);
            }
        } else {
            fetchPoi("shopping_mall");
        }
    }


    //Adds the markers of the found places to the google map
    private void addPoiMarkers(final AroundMe aroundMe, final String poiType) {

        // An empty type returns before any marker is added. An unknown type gets default markers
        // that are put in the place map but in neither type list.
        if (TextUtils.isEmpty(poiType)) {
            return;
        }

        BitmapDescriptor icon = null;

        if (poiType.equals("restaurant")) {
            // The previous data for the type is cleared before the new markers are added, and the
            // button shows the on icon.
            poiStatus.clearRestaurantData();
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_local_food);
            restaurantButton.setImageResource(R.drawable.ic_food_white);
            if (!poiStatus.isSettingButtonRotated()) {
                FabAnimations.hideFab(activity, restaurantButton);
            }
        } else if (poiType.equals("shopping_mall")) {
            poiStatus.clearShoppingData();
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_local_cart);
            shoppingButton.setImageResource(R.drawable.ic_cart_white);
            if (!poiStatus.isSettingButtonRotated()) {
                FabAnimations.hideFab(activity, shoppingButton);
            }
        }

        ArrayList<Marker> markerList = new ArrayList<>();

        // One marker per result, at its geometry location and titled with its name; each marker is
        // mapped to its result so the info window can read it.
        for (Result result : aroundMe.getResults()) {
            LatLng position = new LatLng(result.getGeometry().getLocation().getLat(), result.getGeometry().getLocation().getLng());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            Marker marker = googleMap.addMarker(markerOptions);
            if (icon != null)
                marker.setIcon(icon);
            marker.setTitle(result.getName());
            markerList.add(marker);
            poiStatus.getMarkerWithResultList().put(marker, result);
        }

        // The new list replaces the stored list for the type, and the next toggle removes it.
        if (poiType.equals("restaurant")) {
            poiStatus.setMarkerListRestaurant(markerList);
        } else if (poiType.equals("shopping_mall")) {
            poiStatus.setMarkerListShopping(markerList);
        }

        refreshMarkers();
    }

    private void refreshMarkers() {
        // The adapter is given the current map and set again, so info windows match the markers
        // now on the map.
        markerAdapter.setResultsByMarker(poiStatus.getMarkerWithResultList());
        googleMap.setInfoWindowAdapter(markerAdapter);
    }

    protected void fetchPoi(final String poiType) {

        // Searches around the camera centre, not the device location; for example, a target at
        // 48.1, 11.5 is sent as "48.1,11.5".
        LatLng latLng = this.googleMap.getCameraPosition().target;
        double lat = latLng.latitude;
        double lon = latLng.longitude;

        // The loading state flips before the request; showLoading runs on a successful response
        // with a body and on failure.
        hideLoading();

        ServiceFactory.createPlacesService(activity)
                .getNearbyPlaces(
                        lat + "," + lon,
                        poiType,
                        2000,
                        true,
                        activity.getString(R.string.google_place_direction_key_cmev))
                .enqueue(
                        new ErrorHandlingCallback<AroundMe>(activity) {
                            @Override
                            public void onResponse(
                                    Call<AroundMe> call, Response<AroundMe> response) {
                                super.onResponse(call, response);
                                if (response != null && response.isSuccessful()) {
                                    AroundMe aroundMe = response.body();
                                    if (aroundMe != null) {
                                        showLoading();
                                        addPoiMarkers(aroundMe, poiType);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<AroundMe> call, Throwable t) {
                                super.onFailure(call, t);
                                // On failure the loading state is undone and an Invoice event is
                                // posted.
                                showLoading();
                                EventBus.getDefault().post(new Invoice());
                            }
                        });
    }



    //Displays the charging station details in the bottom sheet
    private void showStationDetailsSheet(StationDetails stationDetails) {
        // This local copy is used only for the null check; it returns when the fragment is
        // detached.
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Directions are requested before either path below.
        fetchDirections(stationDetails);

        // A pending "bundle_evse_id" argument sends the details out as an event instead of the
        // sheet. The key is removed, so later selections use the sheet.
        if (arguments != null && arguments.containsKey("bundle_evse_id")) {
            EventBus.getDefault().post(new StationDetailsHolder(stationDetails, true));
            arguments.remove("bundle_evse_id");
            EventBus.getDefault().post(new Invoice());
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();

            bottomSheet =
                    (ChargingPointDetailsFragment) fragmentManager.findFragmentByTag("bottomsheet");
            // Placed under the "bottomsheet" tag, which onMapUpdated uses to remove it.
            bottomSheet = StationDetailsFragment.newInstance(stationDetails);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container_bottom_sheet, bottomSheet, "bottomsheet")
                    .commitAllowingStateLoss();

            // The panel takes touch again once the sheet is in place.
            slidingPanel.setTouchEnabled(true);

            // When the panel is still HIDDEN here, onRefreshStart runs its deselect-and-reset
            // path.
            if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.HIDDEN) {
                onRefreshStart();
            }
        }
    }


    @Override
    public void onStationSelected(Station station) {
        // Called from the nearby list: the UI is prepared as for a map click, and the station is
        // wrapped in a bare StationDetails for loadStationDetails.
        onStationClickPrepare();
        StationDetails details = new StationDetails();
        details.setStation(station);
        loadStationDetails(details);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map deselects and resets the screen, then hides the keyboard.
        onRefreshStart();

        AppHelper.hideKeyboard(activity);


    }

    @Override
    protected void postMapReset() {

        // Fades the progress bar over 1000 ms when an activity is present; it is set to GONE in
        // either case.
        if (activity != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            fadeOut.setDuration(1 * 1000);
            progressBar.startAnimation(fadeOut);
        }
        progressBar.setVisibility(View.GONE);
    }


    @Override
    protected void updateRefreshIndicator() {
    }


    //When ever user click any floating buttons in the map fragment this method invokes the corresponding call
    @Override
    public void onClick(View view) {

        // Most buttons only post events: the station list sends the search centre and radius, and
        // the filter sends EnabledFlag(false).
        EventBus bus = EventBus.getDefault();

        switch (view.getId()) {


            case R.id.floatingActionButtonStationList:

                bus.post(new StationListEvent(searchCenter, searchRadius));
                break;

            case R.id.floatingActionButtonMyLocation:

                showMyLocation();
                break;

            case R.id.action_search:

                bus.post(new LocationTitle(searchCenter, searchText.getText().toString()));

                break;

            case R.id.floatingActionButtonFilter:
                bus.post(new EnabledFlag(false));
                break;


            case R.id.close_search:

                // The search text is reset to its default label before it is posted, so listeners
                // receive that label.
                searchText.setText(activity.getResources().getText(R.string.map_menu_item_search));
                bus.post(new LocationTitle(searchCenter, searchText.getText().toString()));

                break;

            default:
                break;
        }
    }

    @Override
    protected void updateFilterIcon() {
        UserPreferences userPreferences = new UserPreferences(activity);

        // An active filter sets each displayed flag to the opposite of its option; no active
        // filter sets both to true. So the next toggle fetches the types the filter turns on and
        // clears the others.
        if (userPreferences.getFilter().isActive()) {
            filterButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_filters_selected));

            StationFilterState stationFilterState = new UserPreferences(activity).getFilter();

            if (stationFilterState.getFilter().getRestaurants()) {
                poiStatus.setRestaurantDisplayed(false);
            } else {
                poiStatus.setRestaurantDisplayed(true);
            }

            if (stationFilterState.getFilter().getSuperMarkets()) {
                poiStatus.setShoppingDisplayed(false);
            } else {
                poiStatus.setShoppingDisplayed(true);
            }

        } else {
            filterButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_filters));

            poiStatus.setRestaurantDisplayed(true);
            poiStatus.setShoppingDisplayed(true);
        }
    }


}
