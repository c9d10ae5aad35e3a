/*
 * Shows charging stations as clustered markers on a Google map and searches the service for
 * stations around the visible camera area. A new search runs after a zoom change, a pan wider than
 * the last search area, certain event-bus events, or a 15-minute timer. Setup runs in this order:
 * onCreate builds the location client and registers on the event bus, onCreateView inflates the
 * views and asks for the map, and onMapReady calls initMap and starts the timer. Tapping a station
 * loads its charging processes and then its spot details, which go to the subclass through
 * onStationDetailsReady. Device location comes from a one-shot fused location request once the
 * Google API client connects, with a locale-based default when location is off. Many protected
 * hooks are empty so that subclasses can override them.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import org.greenrobot.eventbus.Subscribe;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.bosch.si.boschapp.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import de.velrato.boschsi.chargeandpay.android.App;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.listener.MessageDialogListener;
import de.velrato.boschsi.chargeandpay.android.holder.Account;
import de.velrato.boschsi.chargeandpay.android.holder.CachedEntityHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Contract;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Reservation;
import de.velrato.boschsi.chargeandpay.android.holder.Session;
import de.velrato.boschsi.chargeandpay.android.holder.TextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ApiService;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStationEvseIds;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation.GoogleDirections;
import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;
import de.velrato.boschsi.chargeandpay.android.shared.room.entity.StationEntity;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.MapUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;
import de.velrato.boschsi.chargeandpay.android.shared.util.StationFilterState;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.view.model.PaymentMethod;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.google.maps.android.clustering.ClusterManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * The fragment is its own listener for search input, cluster item taps, camera idle, API client
 * connection and location changes, so all of these callbacks act on the shared fields below.
 */
public abstract class MapFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
    View.OnFocusChangeListener, SearchView.OnQueryTextListener,
    ClusterManager.OnClusterItemClickListener<StationClusterItem>,
    GoogleMap.OnCameraIdleListener, GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener {

  /**
   * Only onCameraMoved writes to this logger, at debug level, to report pan distances.
   */
  protected static final Logger LOG = LoggerFactory.getLogger(MapFragment2.class);

  /**
   * Centre of the last location fix or of the last station search, whichever was set most
   * recently; onLocationUpdated and refreshStations both overwrite it.
   */
  public LatLng searchCenter = null;

  protected MenuItem refreshMenuItem;

  protected MenuItem filterMenuItem;

  protected MenuItem scanMenuItem;

  /**
   * Camera position recorded on a cluster tap and after each applied search response;
   * onCameraMoved measures pan distance and zoom change against it, and while it is null any
   * camera idle schedules a refresh.
   */
  protected CameraPosition lastCameraPosition;

  /**
   * Metres from the map centre to the west edge of the visible region at the centre's latitude, as
   * measured in refreshStations; panning farther than this triggers a new search.
   */
  protected float maxPanDistance;

  /**
   * Pending camera target. moveCameraToLocation consumes it and sets it back to null, so one
   * stored location recentres the map at most once.
   */
  private Location lastLocation;

  /**
   * Current location.
   */
  protected Location currentLocation;

  /**
   * Marker options for a searched address. They are kept because refreshClusters clears the whole
   * map, so the marker has to be added again after each redraw.
   */
  private com.google.android.gms.maps.model.MarkerOptions locationMarker;

  protected ClusterManager<StationClusterItem> clusterManager;

  protected StationClusterRenderer clusterRenderer;

  /**
   * True while a station search is in flight; updateRefreshIndicator reads it to show or hide the
   * toolbar spinner.
   */
  protected boolean isLoading;

  protected List<ChargingProcess> chargingProcesses;

  /**
   * Stations from the last applied search response. It stays null until the first successful
   * response, and highlightChargingStation does nothing while it is null.
   */
  private List<Station> stations;

  /**
   * Search range in metres sent with the last request, already clamped by calculateDistance to
   * between 1000 and 100000000.
   */
  protected int searchRadius;

  /**
   * Built by createLocationRequest; startLocationUpdates passes it to the fused client.
   */
  LocationRequest mLocationRequest;

  /**
   * Arguments captured in onCreate; onActivityCreated reads the "bundle_evse_id" entry from them
   * to open a station directly.
   */
  Bundle arguments;

  /**
   * Last successful directions response. postRouteDistance reads its first leg, and
   * MapUtils.addRouteToMap draws it.
   */
  GoogleDirections directions;

  /**
   * The single drawn route polyline. cancelDirections removes it before a new one is drawn, so no
   * more than one route is on the map.
   */
  private Polyline directionsRoute;

  private FusedLocationProviderClient fusedLocationClient;

  /**
   * Created in onCreate. Each result is passed to onLocationUpdated, which removes this same
   * callback, so location updates stop after the first fix.
   */
  private LocationCallback locationUpdateCallback;

  private ApiService stationService;

  protected GoogleMap googleMap;

  private MapView mapView;

  private View loadingView;

  private TextView radiusLabel;

  protected RelativeLayout searchLayout;

  protected TextView searchText;

  protected ImageView centerMarker;

  /**
   * Overlays that highlight stations with a charging process in progress. The list is created in
   * onCreateView and emptied each time highlightChargingStation runs.
   */
  private List<RouteOverlay> routeOverlays;

  private GoogleApiClient googleApiClient;

  /**
   * Created in scheduleRefresh once the map is ready. onCameraMoved and the search callback use it
   * to reschedule refreshTask, so they rely on the map having been initialised.
   */
  protected Handler handler;

  protected UserPreferences sessionManager;

  /**
   * Runs refreshStations. It is always removed before being posted again, so no more than one
   * pending refresh is queued.
   */
  private Runnable refreshTask;

  /**
   * Posts the distance of the leg of the driving route inside the event bus.
   */
  private void postRouteDistance() {

    // The guard walks routes, then legs, checking each level for null and for being empty, so the
    // post happens only when the first route has at least one leg.
    if (directions != null && directions.getRoutes() != null && directions.getRoutes().size() > 0
        && directions.getRoutes().get(0).getLegs() != null && directions.getRoutes().get(0).getLegs().size() > 0) {

      EventBus.getDefault().post(new TextHolder(directions.getRoutes().get(0).getLegs().get(0).distance.getText()));
    }
  }

  /**
   * Highlight charging station with charging process in progress.
   */
  private void highlightChargingStation() {

    // Overlays from the previous call are removed first, so repeated calls after each cluster
    // redraw do not stack highlights.
    for (RouteOverlay routeOverlay : routeOverlays) {
      routeOverlay.remove();
    }
    // Clear added overlay list
    routeOverlays.clear();

    // The null check is on the cluster marker collection, but the marker collection that is read is
    // the item one. If that returns null, getMarkers() is called on null.
    if (chargingProcesses != null && stations != null && clusterManager != null && clusterManager.getClusterMarkerCollection() != null
        && clusterManager.getMarkerCollection().getMarkers() != null) {
      // Processes that are not in progress are skipped. The first station whose EVSE ids contain
      // an in-progress process's id ends the method through the return below, so one call
      // highlights at most one station.
      for (ChargingProcess chargingProcess : chargingProcesses) {
        if (!chargingProcess.isInProgress())
          continue;

        for (Station station : stations) {
          if (station.getEvseIds() != null && station.getEvseIds().length > 0) {
            // Arrays.asList gives a list view over the id array, so contains compares each EVSE id
            // with equals.
            if (!Arrays.asList(station.getEvseIds()).contains(chargingProcess.getEvseId()))
              continue;

            if (station.getDerivedCoordinates() != null) {
              LatLng latLng = new LatLng(station.getLatitude(), station.getLongitude());

              // A marker is matched only when its position equals the station's latitude and
              // longitude exactly, so only unclustered individual markers, not cluster icons, get
              // an overlay.
              for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
                if (latLng.equals(marker.getPosition())) {
                  addRouteOverlay(marker);
                }
              }
            }
            // Reached for the first station holding the process's EVSE id, even when no marker
            // matched it.
            return;
          }
        }
      }
    }
  }

  /**
   * Initializes the map and starts the refresh timer.
   */
  private void scheduleRefresh() {

    // initMap must run before the handler exists; the camera-idle listener it installs only fires
    // later on the main thread, by which time the handler has been assigned.
    initMap();
    handler = new Handler();
    refreshTask = new Runnable() {
      @Override
      public void run() {
        refreshStations();
      }
    };
    // 1000 ms × 60 × 15 gives 900000 ms. The search callback posts the same interval again after
    // every applied response, so the timer restarts from each successful search.
    int refreshInterval = 1000 * 60 * 15; // 15min
    handler.postDelayed(refreshTask, refreshInterval);
  }

  /**
   * Calculates a zoom level from the screen width: the distance factor is halved per zoom level until its product
   * with the screen width no longer exceeds a fixed ratio.
   */
  private int computeZoomLevel() {

    // Starts at zoom 1 and raises the zoom until the factor times the screen width is at most
    // 4000. Example with a 1080 px width: the product must reach 4000 or less, which first happens
    // at zoom 14, since at zoom 13 the factor is about 6.08 and 6.08 × 1080 is roughly 6570, still
    // above 4000.
    int zoomLevel = 1;
    double screenWidth = getScreenWidth();
    double distanceFactor = 49829.21875 / Math.pow(2, zoomLevel);

    int ratio = 4000;

    while (distanceFactor * screenWidth > ratio) {
      zoomLevel++;
      distanceFactor = 49829.21875 / Math.pow(2, zoomLevel);
    }
    return zoomLevel;
  }

  /**
   * Deletes the given entry's local favourite (the rows with its EVSE ids) from the local database
   * in the background, once the service holds it.
   */
  final void deleteLocalFavourite(StationEntity stationEntity) {
    //Validate station entity before deleting
    if (stationEntity == null)
      return;

    // The DAO delete runs on the io scheduler and its row count comes back on the main thread,
    // where the subscriber takes it and does nothing more with it.
    Observable.fromCallable(() -> App.getDatabase().favouriteStationDao().deleteByEvseIds(stationEntity.getEvseIds())).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> integer.intValue());
  }

  /**
   * Add new route overlay.
   */
  private void addRouteOverlay(Marker marker) {

    // The overlay is drawn by add() and kept in routeOverlays so that the next highlight pass can
    // remove it.
    RouteOverlay routeOverlay = new RouteOverlay(marker);
    routeOverlay.add();
    routeOverlays.add(routeOverlay);
  }

  /**
   * Triggers generic state reset related events.
   * Use this before loading new data.
   */
  private void resetViewState() {
    // Posts the map-reset event and then runs the refresh-start and map-updated hooks, in that
    // order.
    postMapReset();
    onRefreshStart();
    onMapUpdated();
  }

  /**
   * Get screen width.
   */
  private int getScreenWidth() {
    // Reads the width of the default display in pixels; computeZoomLevel uses it.
    Display display = activity.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }

  /**
   * Shows station details.
   */
  private void showStationDetails(StationDetails stationDetails) {
    // The selection-reset event is posted before the spot-details request, so listeners clear the
    // old selection before new details arrive.
    postSelectionReset();
    loadSpotDetails(stationDetails);
  }

  /**
   * Move camera to location.
   */
  private void moveCameraToLocation(float zoom) {
    // Nothing happens unless both the map and a pending location exist. When the map is not ready
    // yet, lastLocation stays set, so a later call can still apply it.
    if (googleMap != null && lastLocation != null) {
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoom));
      //Set null to avoid recentering
      lastLocation = null;
    }
  }

  /**
   * Moves the map to the specified location by zooming to it
   *
   * @param location Connector entity
   */
  private void setSelectedLocation(ConnectorEntity location) {
    AppHelper.hideKeyboard(activity);

    // A null entity leaves the map and the search text unchanged.
    if (location != null) {

      // dealing with a new location
      lastLocation = new Location("");
      // Latitude is taken from getLatitude and longitude from getLongitude of the connector entity. The
      // same pair is used for the camera target below.
      lastLocation.setLatitude(location.getLatitude());
      lastLocation.setLongitude(location.getLongitude());

      if (clusterRenderer != null) {
        // Adding the marker
        locationMarker = clusterRenderer.createMarkerFromLocation(lastLocation);
      }

      // setting the search location
      if (searchText != null) {
        searchText.setText(location.getAddress());
      }
      // The camera animates to the entity's position at computeZoomLevel's zoom. lastLocation is
      // cleared right after, so a pending device-location recentre does not pull the camera away
      // again.
      googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
          computeZoomLevel()));

      // resetting to following your current mLocation
      lastLocation = null;
    }
  }

  /**
   * Creates a new instance.
   */
  public static MapFragment2 newInstance() {
    // Creates a MapFragment2 with no arguments, so no station is opened on start.
    return new MapFragment2();
  }

  /**
   * Creates a new instance for the given EVSE id.
   */
  public static MapFragment2 newInstance(String evseId) {
    // When the id is null or empty, no arguments bundle is set and the map opens without selecting
    // a station.
    MapFragment2 fragment = new MapFragment2();
    if (!TextUtils.isEmpty(evseId)) {
      Bundle args = new Bundle();
      // onCreate reads this key back into arguments, and onActivityCreated passes the value to
      // showStationById.
      args.putString("bundle_evse_id", evseId);
      fragment.setArguments(args);
    }
    return fragment;
  }

  /**
   * Load search results.
   */
  private void loadSearchResults(String query) {
    // restartLoader with id 0 throws away any earlier loader for that id, so only the latest
    // query's AddressLoader is active.
    getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<List<AddressWrapper>>() {

      @Override
      public Loader<List<AddressWrapper>> onCreateLoader(int id, Bundle args) {
        return new AddressLoader(activity, query, 20);
      }

      @Override
      public void onLoadFinished(Loader<List<AddressWrapper>> loader, List<AddressWrapper> data) {

      }

      @Override
      public void onLoaderReset(Loader<List<AddressWrapper>> loader) {

      }
    });
  }

  /**
   * On location updated.
   */
  private void onLocationUpdated(Location location) {
    // Every path that receives a fix goes through here. It updates lastLocation, searchCenter and,
    // through onLocationChanged, currentLocation, then runs the location-ready hook.
    lastLocation = location;
    searchCenter = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    onLocationChanged(lastLocation);
    onLocationReady();

    // Removing the callback turns the fused request into a one-shot fix; startLocationUpdates has
    // to be called again for another one.
    fusedLocationClient.removeLocationUpdates(locationUpdateCallback);
  }

  /**
   * Sets the cluster renderer on this view.
   */
  public void setClusterRenderer(StationClusterRenderer renderer) {
    this.clusterRenderer = renderer;
  }

  /**
   * Called when a station is clicked by user.
   */
  protected void onStationClickPrepare() {
    // optional operation
  }

  /**
   * Shows a confirm dialog. Confirming opens the system location settings through the activity
   * with the given request code; either button removes the dialog under the fixed tag
   * "tag_loc_srv_disabled", whatever tag it was attached with. Does nothing when there is no
   * activity.
   */
  public void showLocationSettingsDialog(final int requestCode, String tag) {
    if (activity == null)
      return;

    MessageDialogListener listener = new MessageDialogListener() {
      @Override
      public void onConfirm(String tag) {
        if (activity == null)
          return;

        // The activity is checked again inside the callback because the dialog can outlive the
        // fragment's activity reference.
        removeFragmentAndForget("tag_loc_srv_disabled");

        // onConnected passes 4343 as the request code, and onLocationSettingsResult checks for the
        // same value to rebuild the location request once the user returns.
        Intent enableLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(enableLocationIntent, requestCode);
      }

      @Override
      public void onCancel() {
        removeFragmentAndForget("tag_loc_srv_disabled");
      }
    };

    ConfirmDialog dialog = ConfirmDialog.newInstance(listener,
        activity.getString(R.string.android_location_services_disabled),
        activity.getString(R.string.android_enable_location_services_settings),
        activity.getString(android.R.string.ok),
        activity.getString(android.R.string.cancel));

    // The dialog is attached under the caller's tag; onConnected uses "tag_loc_srv_disabled",
    // which matches the tag that the buttons and onPause remove.
    attachFragment(tag, dialog);
  }

  /**
   * Posts an empty MutableTextHolder event; showStationById posts the same event directly.
   */
  protected void postSelectionReset() {
    EventBus.getDefault().post(new MutableTextHolder());
  }

  /**
   * Called when a search query is submitted.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    // When offline, no search starts and an error dialog is shown instead; either way the return
    // value marks the submit as handled.
    if (NetworkUtils.isOnline(activity)) {
      onRefreshStart();

      loadSearchResults(query);
    } else {
      ErrorDialog dialog = ErrorDialog.newInstance(activity, activity.getString(R.string.dialog_no_internet));
      dialog.show(getFragmentManager(), "dialog", isActivityResumed());
    }

    return true;
  }

  /**
   * Called when a cluster is clicked while the visible map distance is less than 2000 meters.
   *
   * @param center the center of the map.
   */
  protected void onNearbyCenter(LatLng center) {
    // optional operation
  }

  public void onStationsUpdated() {
    // optional operation
  }

  /**
   * Runs the refresh-start hook and posts a PaymentMethod event; the station search itself is left
   * to whoever handles that event.
   */
  protected void reloadStations() {
    onRefreshStart();
    EventBus.getDefault().post(new PaymentMethod());
  }

  /**
   * Builds a minimal Station holding only the given EVSE id, which is enough for loadSpotDetails,
   * since that method reads only the first EVSE id.
   */
  protected void showStationById(String evseId) {
    if (!TextUtils.isEmpty(evseId)) {
      EventBus.getDefault().post(new MutableTextHolder());
      StationDetails stationDetails = new StationDetails();
      Station station = new Station();
      station.setEvseIds(new String[] { evseId });
      stationDetails.setStation(station);
      loadSpotDetails(stationDetails);
    }
  }

  /**
   * Safe to call repeatedly: after the polyline is removed the field is nulled, so a second call
   * does nothing.
   */
  protected void cancelDirections() {
    if (directionsRoute != null) {
      directionsRoute.remove();
      directionsRoute = null;
    }
  }

  protected void refreshClusters() {

    // clear() removes every marker and polyline from the map, including the location marker, which
    // is added back below.
    googleMap.clear();
    clusterManager.clearItems(); // Remove all cluster items
    System.gc();

    List<StationClusterItem> items = new ArrayList<>();
    // Expects stations to be non-null; the only caller shown, the search response, fills the list
    // just before calling.
    for (Station station : stations) {
      StationClusterItem clusterItem = new StationClusterItem(new LatLng(station.getLatitude(), station.getLongitude()),
          station);

      // Skip stations matching the selected marker
      if (clusterRenderer.getSelectedItem() != null && (clusterRenderer.getSelectedItem() == null ||
          clusterRenderer.getSelectedItem().getStation().getEvseIds().equals(station.getEvseIds()) ||
          clusterRenderer.getSelectedItem().getStation().getLatitude() == station.getLatitude() &&
          clusterRenderer.getSelectedItem().getStation().getLongitude() == station.getLongitude())) {
        continue;
      }
      items.add(clusterItem);
    }


    // The renderer gets the same item list as the cluster manager so that it can re-apply the
    // selected marker's state after the redraw.
    clusterRenderer.setItems(items);
    clusterRenderer.updateSelectedMarker();

    clusterManager.addItems(items);
    clusterManager.cluster();

    // Render center marker if available.
    if (locationMarker != null) {
      googleMap.addMarker(locationMarker);
    }
    // Charging processes are reloaded after every redraw because the redraw created new markers,
    // and the highlight must be matched against them.
    loadChargingProcesses();
  }

  /**
   * Called when station details are finished loading from the service.
   */
  protected abstract void onStationDetailsReady(StationDetails stationDetails);

  @SuppressLint("MissingPermission")
  protected void startLocationUpdates() {

    // checkLocationPermission is given 5. Without permission neither the update request nor the
    // last-location lookup is made.
    if (checkLocationPermission(5)) {
      fusedLocationClient.requestLocationUpdates(mLocationRequest, locationUpdateCallback, null);
      // The last known location answers asynchronously and separately from the update request.
      // Whichever one delivers a fix first goes through onLocationUpdated.
      fusedLocationClient.getLastLocation().addOnSuccessListener(activity, location -> {

        // GPS location may be null if GPS is switched off
        // Center on GPS location when available
        if (location != null) {

          lastLocation = location;

          // Following visible mLocation
          onLocationUpdated(lastLocation);

          // Enable my location layer
          googleMap.setMyLocationEnabled(true);
          // Zoom 13.5 is used for the device position, while setDefaultLocation uses 4.0 for the
          // fallback.
          moveCameraToLocation(13.5f);
        }
      });
    }
  }

  /**
   * A route is drawn only while a station is selected in the renderer; the old route is removed
   * either way.
   */
  protected void fetchDirectionRoute() {
    cancelDirections();
    if (clusterRenderer != null && clusterRenderer.getSelectedItem() != null) {
      directionsRoute = MapUtils.addRouteToMap(getActivity(), googleMap, directions);
    }
  }

  /**
   * Loads charging processes.
   */
  protected void loadChargingProcesses() {
    // The response callback runs later on the main thread, so routeOverlays, created later in
    // onCreateView, exists by the time highlightChargingStation is reached.
    ServiceFactory.createApiService(activity).getChargingProcesses()
        .enqueue(new ErrorHandlingCallback<List<ChargingProcess>>(activity) {
          @Override
          public void onResponse(Call<List<ChargingProcess>> call, Response<List<ChargingProcess>> apiResponse) {
            super.onResponse(call, apiResponse);
            // Highlight only if the call succeeded.
            if (apiResponse != null && apiResponse.isSuccessful()) {
              // The list is stored even when it is not used for highlighting, and
              // loadStationDetails overwrites the same field.
              chargingProcesses = apiResponse.body();
              if (chargingProcesses != null) {
                highlightChargingStation();
              }
            }
          }
        });
  }

  protected void onRefreshStart() {
    // optional operation
  }

  /**
   * Called when a station search has finished.
   */
  protected void onRefreshFinished() {
    // optional operation
  }

  /**
   * Called when the device position is known.
   */
  protected void onLocationReady() {
    // optional operation
  }

  /**
   * Registers the subscriber on the event bus unless it already is.
   */
  protected void registerEvents(Object subscriber) {
    // EventBus throws when the same subscriber registers twice. onCreate already registers this
    // fragment, so this check is what lets onCreateView call it as well.
    if (!EventBus.getDefault().isRegistered(subscriber)) {
      EventBus.getDefault().register(subscriber);
    }
  }

  /**
   * Fetches directions based on the current user location and the given {@code StationDetails}.
   */
  protected void fetchDirections(StationDetails details) {
    // No request is made until a device fix has set currentLocation and the details carry spot
    // coordinates.
    if (currentLocation != null && details != null && details.getSpotDetails() != null
        && details.getSpotDetails().getCoordinates() != null) {

      LatLng origin = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
      LatLng destination = new LatLng(details.getSpotDetails().getCoordinates().getLatitude(),
          details.getSpotDetails().getCoordinates().getLongitude());

      // The origin and destination are passed as strings built by MapUtils.latLngToString, with
      // "metric" units and "driving" mode.
      Call<GoogleDirections> call = ServiceFactory.createMapsService(activity)
          .getDirections(MapUtils.latLngToString(origin), MapUtils.latLngToString(destination), false, "metric", "driving", true,
              activity.getString(R.string.google_place_direction_key_cmev));
      call.enqueue(new ErrorHandlingCallback<GoogleDirections>(activity) {

        @Override
        public void onResponse(Call<GoogleDirections> call, Response<GoogleDirections> apiResponse) {
          super.onResponse(call, apiResponse);
          if (apiResponse != null && apiResponse.isSuccessful()) {
            // The route is drawn and its distance posted only after the response is stored,
            // because both read the directions field.
            directions = apiResponse.body();
            fetchDirectionRoute();
            postRouteDistance();
          }
        }

        @Override
        public void onFailure(Call<GoogleDirections> call, Throwable t) {
          super.onFailure(call, t);
        }
      });
    }
  }

  public GoogleMap getGoogleMap() {
    return googleMap;
  }

  protected int calculateDistance(LatLng p1, LatLng p2) {
    float[] distance = new float[1];
    Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, distance);

    // The float distance in metres is cut down to an int, then clamped. For example, 350.7 m
    // becomes 350 and is raised to 1000, and 250000000 m is lowered to 100000000.
    int result = (int) distance[0];
    if (result > 100000000) {
      result = 100000000;
    } else if (result < 1000) {
      result = 1000;
    }
    return result;
  }

  /**
   * Called when the map state changes.
   */
  protected void onMapUpdated() {
    // optional operation
  }

  /**
   * Posts an Invoice event; resetViewState, loadSpotDetails and the CachedEntityHolder handler all
   * post through here or post the same event directly.
   */
  protected void postMapReset() {

    EventBus.getDefault().post(new Invoice());
  }

  /**
   * Called when a station/spot is selected. This gets triggered before station details are loaded.
   */
  protected void onStationSelected(StationClusterItem clusterItem) {
    // optional operation
  }

  /**
   * Setup view components.
   */
  protected abstract void setupViews(View rootView);

  /**
   * Create location request to obtain device location and connect the google api client.
   */
  protected void createLocationRequest() {
    // Create the LocationRequest object
    mLocationRequest = new LocationRequest();
    // Updates every 60000 ms, but no faster than every 10000 ms, at high accuracy.
    mLocationRequest.setInterval(1000 * 60);
    mLocationRequest.setFastestInterval(1000 * 10);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
    builder.addConnectionCallbacks(this);
    builder.addApi(LocationServices.API);
    // The old client is disconnected before it is replaced, so a rebuild from
    // onLocationSettingsResult does not leave two connected clients calling onConnected.
    if (googleApiClient != null) {
      googleApiClient.disconnect();
    }
    googleApiClient = builder.build();
    googleApiClient.connect();

  }

  /**
   * Initiate map to handle station clusters.
   */
  public void initMap() {
    if (googleMap != null) {
      setMapPadding();

      googleMap.getUiSettings().setMapToolbarEnabled(false); // remove zoom handles since we have a custom marker clustering
      googleMap.getUiSettings().setMyLocationButtonEnabled(true);
      googleMap.getUiSettings().setCompassEnabled(false);

      // A new ClusterManager is made each time the map is initialised; the renderer created below
      // is bound to this instance.
      clusterManager = new ClusterManager<StationClusterItem>(activity, googleMap);
      clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<StationClusterItem>() {

        @Override
        public boolean onClusterClick(com.google.maps.android.clustering.Cluster<StationClusterItem> cluster) {
          // Saving the camera position here means that the camera move started by the tap is
          // measured from this point in onCameraMoved.
          lastCameraPosition = googleMap.getCameraPosition();

          // create an empty bounds builder and add all the marker
          // coordinates to it
          LatLngBounds.Builder builder = new LatLngBounds.Builder();
          LatLng mapCenter = googleMap.getCameraPosition().target;
          LatLng southWestBounds = googleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

          // Distance from the centre to the south-west corner, clamped to at least 1000 m, so the
          // 2000 m test below is true only for clamped values from 1000 to 1999.
          int visibleDistance = calculateDistance(mapCenter, southWestBounds);
          int minimumRangeInMeters = 2000;

          // The nearby-centre hook fires only for a real cluster of more than one item in a
          // close-up view.
          if (cluster.getSize() > 1) {
            LatLng center = googleMap.getCameraPosition().target;
            if (center != null) {
              if (visibleDistance < minimumRangeInMeters) {
                onNearbyCenter(new LatLng(center.latitude, center.longitude));
              }
            }
          }

          // Charging processes are reloaded only when the zoom is above 10.
          float minZoomLevelToSearchChargingProcess = 10.0f;
          if (googleMap.getCameraPosition().zoom > minZoomLevelToSearchChargingProcess) {
            loadChargingProcesses();
          }

          for (StationClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
          }

          // set margin between outer points and map boundaries, using the screen density to translate dp into pixels
          int margin = (int) (36 * getResources().getDisplayMetrics().density);
          // The margin is 36 dp in pixels; at density 3.0 that gives 108 px around the fitted
          // items.
          googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), margin));

          // Returning true consumes the tap, so the map's default marker behaviour does not also
          // run.
          return true;
        }
      });

      // Each time the camera stops, onCameraIdle runs, and that is what drives refreshes after
      // pans and zooms.
      getGoogleMap().setOnCameraIdleListener(this); // Camera move listener

      // Marker taps go to the ClusterManager, which passes them on to the cluster listener above
      // or to onClusterItemClick.
      googleMap.setOnMarkerClickListener(clusterManager);
      clusterManager.setOnClusterItemClickListener(this);

      // The renderer has to be created after the manager, because its constructor takes
      // clusterManager.
      createClusterRenderer();
      clusterManager.setRenderer(clusterRenderer);
    }
  }

  /**
   * Initializes the menu views.
   */
  protected abstract void initMenuViews();

  /**
   * Setup search menu.
   */
  protected void setupSearchMenu() {
    // Without a search layout the search menu gets no listeners.
    if (searchLayout == null) {
      return;
    }

    // The scan item is looked up from the toolbar menu into a local, so the field of the same name
    // is left unchanged.
    MenuItem searchMenuItem = getToolbar().getMenu().findItem(R.id.action_search);
    final MenuItem scanMenuItem = getToolbar().getMenu().findItem(R.id.action_scan_evseid_qr);
    if (searchMenuItem == null) return;
    if (searchMenuItem == null || scanMenuItem == null) return;

    // While the search view is expanded the scan item is hidden, and it is shown again on
    // collapse.
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        scanMenuItem.setVisible(false);
        return true; // Return true to expand action view
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        scanMenuItem.setVisible(true);
        return true; // Return true to collapse action view
      }
    });
  }

  protected void createClusterRenderer() {
    // The renderer receives this fragment, the map and the current cluster manager, so initMap
    // calls this only after building the manager.
    clusterRenderer = new StationClusterRenderer(this, googleMap, clusterManager);
    setClusterRenderer(clusterRenderer);
  }

  @Override
  public void onConnectionSuspended(int cause) {
  }

  /**
   * Checks if location is enabled.
   */
  protected boolean isLocationEnabled() {

    // Without an activity the method reports location as off and shows no dialog.
    if (activity == null) {
      return false;
    }

    final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

    // Either the network or the GPS provider being enabled counts as location being on.
    boolean locationEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    // This dialog has a null listener and no cancel label, unlike showLocationSettingsDialog, so
    // it only informs the user.
    if (!locationEnabled) {
      ConfirmDialog.newInstance(null,
          activity.getString(R.string.android_location_services_disabled),
          activity.getString(R.string.android_enable_location_services_settings),
          activity.getString(android.R.string.ok),
          null)
          .show(getFragmentManager(), "dialog", isActivityResumed());
    }

    return locationEnabled;
  }

  @Override
  protected void bindToolbar(View rootView) {
    super.bindToolbar(rootView);

    // Subclass views are set up after the base toolbar is bound, so setupViews can rely on the
    // toolbar.
    setupViews(rootView);
  }

  /**
   * Called when the connection to google api is established.
   */
  @Override
  public void onConnected(Bundle bundle) {

    // Both outcomes move the camera: either to a device fix, asynchronously, or at once to the
    // locale default.
    if (MapUtils.isLocationEnabled(activity)) {

      // Get latest known current_location
      requestCurrentLocation();
    } else {
      setDefaultLocation();

      // Ask the user to enable current_location provider
      showLocationSettingsDialog(4343, "tag_loc_srv_disabled");
    }
  }



  /**
   * Loads the charging processes, then the spot details of the given station.
   */
  protected void loadStationDetails(final StationDetails stationDetails) {
    // The old selection is reset before the request, and showStationDetails resets it again before
    // loading spot details.
    postSelectionReset();
    ServiceFactory.createApiService(activity).getChargingProcesses()
        .enqueue(new ErrorHandlingCallback<List<ChargingProcess>>(activity) {

          @Override
          public void onResponse(Call<List<ChargingProcess>> call,
              Response<List<ChargingProcess>> apiResponse) {
            super.onResponse(call, apiResponse);
            // Continue only if the call succeeded.
            if (apiResponse != null && apiResponse.isSuccessful()) {
              chargingProcesses = apiResponse.body();
              if (chargingProcesses != null) {
                // Set charging process
                stationDetails.setChargingProcesses(chargingProcesses);
              }
              // Spot details are loaded even when the body was null, in which case the details go
              // on without charging processes.
              showStationDetails(stationDetails);
            }
          }

          @Override
          public void onFailure(Call<List<ChargingProcess>> call, Throwable t) {
            super.onFailure(call, t);
            EventBus.getDefault().post(new Invoice());
            // On failure the Invoice event is posted directly and again through resetViewState,
            // followed by the error message event.
            resetViewState();
            EventBus.getDefault().post(new NameHolder(getErrorMessage()));
          }
        });
  }

  /**
   * Requires the station to have at least one EVSE id, since the first element of the array is
   * read. The map-reset event is posted after any response, successful or not.
   */
  protected void loadSpotDetails(StationDetails stationDetails) {
    // Use EVSE id to load details
    ServiceFactory.createApiService(activity).getSpotDetails(stationDetails.getStation().getEvseIds()[0])
        .enqueue(new ErrorHandlingCallback<SpotDetails>(activity) {

          @Override
          public void onResponse(Call<SpotDetails> call, Response<SpotDetails> apiResponse) {
            super.onResponse(call, apiResponse);

            // On an unsuccessful HTTP status the subclass is not told and only the map reset below
            // happens; when the body is null, onStationDetailsReady still runs but without spot
            // details.
            if (apiResponse != null && apiResponse.isSuccessful()) {
              SpotDetails spotDetails = apiResponse.body();
              if (spotDetails != null) {
                stationDetails.setSpotDetails(apiResponse.body());
              }
              onStationDetailsReady(stationDetails);
            }
            postMapReset();
          }

          @Override
          public void onFailure(Call<SpotDetails> call, Throwable t) {
            super.onFailure(call, t);
            // A network failure, unlike an error status, also runs the refresh-start and
            // map-updated hooks and posts an error message.
            resetViewState();
            EventBus.getDefault().post(new NameHolder(getErrorMessage()));
          }
        });
  }

  /**
   * Starts location updates if location is enabled and the api client is connected, otherwise connects it.
   */
  protected void requestCurrentLocation() {
    // isLocationEnabled shows its own dialog when location is off, so callers do not need to.
    if (!isLocationEnabled()) {
      return;
    }
    // If the client is connected, updates start now. Otherwise the client connects, and its
    // connected callback onConnected later calls this method again.
    if (googleApiClient.isConnected()) {
      startLocationUpdates();
      // The last-location lookup started above answers asynchronously, so this only moves the
      // camera when a location was already waiting, and only once the renderer exists.
      if (lastLocation != null) {
        if (clusterRenderer != null) {
          moveCameraToLocation(13.5f);
        }
      }
    } else {
      googleApiClient.connect();
    }
  }

  /**
   * Handles the result of the location settings screen.
   */
  protected void onLocationSettingsResult(int requestCode) {
    // Only the code used by onConnected is handled, and only when location is now on; otherwise
    // the dialog stays up.
    if (requestCode == 4343 && MapUtils.isLocationEnabled(activity)) {
      removeFragmentAndForget("tag_loc_srv_disabled");
      // Rebuilding the request reconnects the API client, and onConnected then asks for the
      // current location.
      createLocationRequest();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    //Show station details
    if (arguments != null && arguments.containsKey("bundle_evse_id")) {
      // Runs after the activity exists, so the spot-details request can use it.
      showStationById(arguments.getString("bundle_evse_id"));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every activity result is forwarded; onLocationSettingsResult ignores any other request code.
    onLocationSettingsResult(requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The activity reference used everywhere else is set here. Because the instance is retained,
    // onCreate is not run again after a configuration change.
    activity = getActivity();
    arguments = getArguments();

    //Set title (Header)
    setTitleResource(R.string.menu_map);

    // This is the first registration. onCreateView registers again only through the isRegistered
    // guard in registerEvents.
    EventBus.getDefault().register(this);

    // GMS API Client
    createLocationRequest();
    // The fused client and its callback must exist before onConnected leads to
    // startLocationUpdates.
    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    locationUpdateCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        onLocationUpdated(locationResult.getLastLocation());
      }
    };

    // One API service is kept for station searches, while other requests create a new service each
    // time.
    stationService = ServiceFactory.createApiService(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_map, container, false);

    bindToolbar(rootView);
    initMenuViews();
    // The search menu is wired after initMenuViews so that the toolbar menu items can be found.
    setupSearchMenu();
    loadChargingProcesses();

    mapView = rootView.findViewById(R.id.map);
    // The MapView is given a null state and resumed at once, so the map is created before the
    // fragment's own onResume.
    mapView.onCreate(null);
    mapView.onResume();
    // googleMap stays null until this callback runs, so methods that check googleMap do nothing
    // before then.
    mapView.getMapAsync(new OnMapReadyCallback() {

      @Override
      public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Start refresh timer.
        scheduleRefresh();
      }
    });

    loadingView = rootView.findViewById(R.id.loading_map);
    radiusLabel = rootView.findViewById(R.id.radius);
    // A new list is made each time the view is created; overlays from an earlier view are not
    // carried over.
    routeOverlays = new ArrayList<RouteOverlay>();

    // Retaining the instance keeps stations, directions and the other fields across configuration
    // changes.
    setRetainInstance(true);
    // Registers again after onDestroyView unregistered, for example when the view is rebuilt from
    // the back stack.
    registerEvents(this);

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The MapView is destroyed with the fragment, not with its view, matching setRetainInstance.
    if (mapView != null) {
      mapView.onDestroy();
    }
    // Disconnecting stops further onConnected callbacks.
    if (googleApiClient != null) {
      googleApiClient.disconnect();
    }
  }

  @Override
  public void onDestroyView() {
    // The event bus registration is removed in onDestroyView. With a retained instance, or when
    // the map comes back from the back stack, onCreate is not called again, so onCreateView
    // registers again when the view is rebuilt.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Subscribe
  public void onEvent(Session session) {
    // Resets the search text to its default label.
    if (searchText != null) {
      searchText.setText(getResources().getText(R.string.map_menu_item_search));
    }
  }

  @Subscribe
  public void onEvent(Contract contract) {
    // The filter icon is updated before the search, so the toolbar shows the filter state that the
    // new request will use.
    updateFilterIcon();
    onRefreshStart();
    refreshStations();
  }

  @Subscribe
  public void onEvent(Account account) {
    if (searchLayout != null) {
      searchLayout.clearFocus();
    }
  }

  @Subscribe
  public void onEvent(CachedEntityHolder entityHolder) {
    // Moves the map to the cached entity's location, then posts the map-reset event.
    setSelectedLocation(entityHolder.getEntity());
    EventBus.getDefault().post(new Invoice());
  }

  @Subscribe
  public void onEvent(Reservation reservation) {
    // A search is started, then the map-updated hook runs.
    refreshStations();
    this.onMapUpdated();
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    //No implementation
  }

  @Override
  public void onLocationChanged(Location location) {
    // Stores the device position that fetchDirections uses as the route origin.
    currentLocation = location;
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    if (mapView != null) {
      mapView.onLowMemory();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Clearing isLoading here hides the spinner even when a search is still in flight.
    isLoading = false;

    if (handler != null) {
      // Stops the pending refresh. It is posted again by the next camera idle that passes
      // onCameraMoved's checks, or by an applied search response.
      handler.removeCallbacks(refreshTask);
    }

    if (fusedLocationClient != null) {
      // Stops any pending location updates; the next fix needs startLocationUpdates.
      fusedLocationClient.removeLocationUpdates(locationUpdateCallback);
    }

    updateRefreshIndicator();
    loadingView.setVisibility(View.GONE);
    // The location-settings dialog is dismissed so it does not stay above a paused screen.
    removeFragment("tag_loc_srv_disabled");
  }

  @Override
  public void onResume() {
    super.onResume();

    if (mapView != null) {
      mapView.onResume();
    }

    // The options menu is rebuilt so that refreshed menu items are shown after returning.
    activity.invalidateOptionsMenu();
  }

  /**
   * Called when the map camera moves.
   */
  @Override
  public void onCameraIdle() {

    // A camera with a null position is ignored.
    if (googleMap != null && googleMap.getCameraPosition() != null) {
      onCameraMoved(googleMap.getCameraPosition());
    }
  }

  /**
   * Called when a station marker is clicked.
   */
  @Override
  public boolean onClusterItemClick(StationClusterItem item) {
    // When offline an error event is posted and true consumes the tap, so nothing else happens.
    if (!NetworkUtils.isOnline(activity)) {
      EventBus.getDefault().post(new NameHolder(getString(R.string.dialog_no_internet)));
      return true;
    }
    // The selection hook runs before details load, as its documentation states, then the keyboard
    // is hidden.
    onStationSelected(item);
    AppHelper.hideKeyboard(activity);
    onStationClickPrepare();

    Station station = item.getStation();
    StationDetails stationDetails = new StationDetails();
    stationDetails.setStation(station);
    loadStationDetails(stationDetails);
    // Returning false lets the map run its default marker behaviour, centring the marker and
    // opening its info window.
    return false;
  }

  /**
   * Refresh stations using the current map camera position.
   */
  protected void refreshStations() {
    // Nothing is searched until the map is ready and the fragment is attached.
    if (googleMap != null && isAdded()) {
      if (stations != null) {
        // Old stations are cleared at once, before the request, so the list is empty while the
        // search runs.
        stations.clear();
      }

      LatLng mapCenter = googleMap.getCameraPosition().target;
      LatLng southWestBounds = googleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

      // Calculate the maximum pan distance based on the current screen.
      LatLng diagonalPoint = new LatLng(mapCenter.latitude, southWestBounds.longitude);
      float[] distance = new float[1];
      Location.distanceBetween(mapCenter.latitude, mapCenter.longitude, diagonalPoint.latitude,
          diagonalPoint.longitude, distance);
      // Example: with the centre at 0,0 and the west edge at longitude −0.05, this is about 5.57
      // km, so a later pan of more than that triggers a search.
      maxPanDistance = distance[0];

      // This check comes after maxPanDistance is updated, so the pan threshold still changes when
      // the activity is gone.
      if (activity == null) {
        return;
      }

      StationFilterState filterState = new UserPreferences(activity).getFilter();
      StationFilter stationFilter;
      // A saved filter is used only when one exists and is active; otherwise a fresh StationFilter
      // is used.
      if (filterState != null && filterState.isActive() && filterState.getFilter() != null) {
        stationFilter = filterState.getFilter();
      } else {
        stationFilter = new StationFilter();
      }
      // The request is centred on the camera target rather than on the device position.
      stationFilter.setCoords(new Coordinates(mapCenter.latitude, mapCenter.longitude));
      // Save the center of the search query
      this.searchCenter = new LatLng(mapCenter.latitude, mapCenter.longitude);

      // There must be no max price
      stationFilter.setMaxPrice(null);

      // The range is the centre-to-corner distance, clamped to between 1000 and 100000000 metres.
      searchRadius = calculateDistance(mapCenter, southWestBounds);
      stationFilter.setRangeInMeters(searchRadius);
      // Rounds up to kilometres. For example, 4500 m gives (4500 + 1000) / 1000 = 5, and 1000 m
      // gives 2.
      int displayRadius = (searchRadius + 1000) / 1000;

      // Only the largest clamped radius reaches this: 100000000 m gives 100001 km, which is shown
      // as 100000.
      if (displayRadius * 1000 > 100000000) {
        displayRadius = 100000;
      }

      // Update ui accordingly ..
      radiusLabel.setText(String.format(getString(R.string.radius_in_kilometers), displayRadius));
      loadingView.setVisibility(View.VISIBLE);

      // The loading state and spinner are set before the request, and both response paths clear
      // them.
      isLoading = true;
      updateRefreshIndicator();

      onMapUpdated();

      // The filter is kept in a final local so the callback can compare the requested range with
      // the current one.
      final StationFilter requestFilter = stationFilter;
      stationService.searchStations(stationFilter)
          .enqueue(new ErrorHandlingCallback<List<Station>>(activity) {
            @Override
            public void onResponse(Call<List<Station>> call, Response<List<Station>> apiResponse) {
              super.onResponse(call, apiResponse);

              if (apiResponse != null && apiResponse.isSuccessful()) {
                // After detaching, the response is dropped without clearing the loading state.
                if (!isAdded()) {
                  return; // getActivity() will return null in this block
                }

                // The loading state is cleared and the hooks run before the staleness check, so a
                // stale response still ends the loading display.
                isLoading = false;
                lastCameraPosition = googleMap.getCameraPosition();
                loadingView.setVisibility(View.GONE);
                updateRefreshIndicator();
                onRefreshFinished();

                LatLng mapCenter = googleMap.getCameraPosition().target;
                LatLng southWestBounds = googleMap.getProjection().getVisibleRegion().latLngBounds.southwest;

                // When the camera has zoomed or moved so that the clamped radius no longer equals
                // the requested range, the response is discarded. For example, a request for 5000
                // m is ignored once the view measures 7000 m.
                int currentSearchRadius = calculateDistance(mapCenter, southWestBounds);
                if (requestFilter.getRangeInMeters() != currentSearchRadius) {
                  return; // Ignore responses for an outdated search radius
                }

                // The list object is reused when it exists, so any holder of the same list sees
                // the new stations.
                if (stations != null) {
                  stations.clear();
                } else {
                  stations = new ArrayList<>();
                }

                List<Station> apiResponseStations = apiResponse.body();
                if (apiResponseStations != null && apiResponseStations.size() > 0) {
                  stations.addAll(apiResponseStations);
                }

                refreshClusters();
                onStationsUpdated();

                // Each applied response restarts the 15-minute timer.
                handler.removeCallbacks(refreshTask);
                int refreshInterval = 1000 * 60 * 15; // 15min
                handler.postDelayed(refreshTask, refreshInterval);
              }
            }

            @Override
            public void onFailure(Call<List<Station>> call, Throwable t) {
              super.onFailure(call, t);
              // On failure the stations list stays empty, since it was cleared before the request,
              // and the error message event is posted.
              isLoading = false;
              loadingView.setVisibility(View.GONE);
              updateRefreshIndicator();
              onRefreshFinished();
              EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
          });
    }
  }

  /**
   * Called when camera moved.
   */
  protected void onCameraMoved(CameraPosition cameraPosition) {
    // Distance stays 0 when there is no last position, so in that case only the null check below
    // can trigger a refresh.
    LatLng centerOfMap = cameraPosition.target;
    // get distance
    float distance = 0;
    if (lastCameraPosition != null) {
      // calculate the distance from the last camera position.
      float[] distanceFromLatestPin = new float[1];
      Location.distanceBetween(centerOfMap.latitude, centerOfMap.longitude,
          lastCameraPosition.target.latitude, lastCameraPosition.target.longitude, distanceFromLatestPin);
      distance = distanceFromLatestPin[0];

      LOG.debug(
          "distance pints:: centerOfMap:" + centerOfMap + ", mLastPosition:" + lastCameraPosition.target);
      LOG.debug("distance to last position: {} {}",
          new DecimalFormat("0.#").format(distance / 1000), "km");
      LOG.debug("Max pan distance {} {}",
          new DecimalFormat("0.#").format(maxPanDistance / 1000), "km");
    }

    // A refresh is scheduled when there is no reference position, when the zoom changed, or when
    // the pan went past maxPanDistance.
    if (lastCameraPosition == null || (lastCameraPosition != null &&
        cameraPosition.zoom != lastCameraPosition.zoom)
        || distance > maxPanDistance) {
      handler.removeCallbacks(refreshTask);
      // The short 1000 ms delay, replacing any pending refresh, means a series of quick camera
      // moves leads to a single search.
      handler.postDelayed(refreshTask, 1000);
    }
  }

  /**
   * Sends the locally stored favourite stations to the service.
   */
  protected void loadFavouriteStations() {
    // The database is read on the io scheduler and the requests are sent from the main thread, one
    // request per stored favourite.
    Observable.fromCallable(() -> App.getDatabase().favouriteStationDao().getAll()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stationEntities -> {
      if (stationEntities != null && !stationEntities.isEmpty()) {
        for (StationEntity entity : stationEntities) {
          // Entities with null or empty ids are skipped.
          if (!TextUtils.isEmpty(entity.getEvseIds())) {
            // The -1 limit keeps trailing empty strings. An evseIds value ending in a comma therefore
            // sends an empty id.
            String split[] = entity.getEvseIds().split(",", -1);
            if (split != null && split.length > 0) {
              List<String> evseIds = Arrays.asList(split);
              FavouriteChargingStationEvseIds favouriteChargingStationEvseIds = new FavouriteChargingStationEvseIds();
              favouriteChargingStationEvseIds.setEvseIds(evseIds);
              // Each request's callback receives the entity it was built from.
              ServiceFactory.createApiService(activity).addFavouriteStations(favouriteChargingStationEvseIds)
                  .enqueue(new SaveFilterCallback(this, activity, entity));
            }
          }
        }
      }
    });
  }

  /**
   * Sets default current_location based on defined values.
   */
  protected void setDefaultLocation() {
    // Get default current_location based on selected locale.
    double lat = PreferenceKeys.berlinLatitude;
    // Locale.FRANCE matches only French as used in France; every other locale falls back to the
    // Berlin coordinates.
    double lng = PreferenceKeys.berlinLongitude;

    if (Locale.getDefault().equals(Locale.FRANCE)) {
      lat = PreferenceKeys.franceLatitude;
      lng = PreferenceKeys.franceLongitude;
    }

    // The default becomes the pending camera target, shown at zoom 4.0; if the map is not ready
    // yet, it stays pending.
    lastLocation = new Location("");
    lastLocation.setLatitude(lat);
    lastLocation.setLongitude(lng);
    moveCameraToLocation(4.0f);
  }

  /**
   * Update the filter icon based on filter state. This can be overridden to customize how the icon is set.
   */
  protected void updateFilterIcon() {
    if (filterMenuItem != null) {
      UserPreferences userPreferences = new UserPreferences(activity);
      // Shows the selected icon when the saved filter is active.
      filterMenuItem.setIcon(userPreferences.getFilter().isActive() ? R.drawable.ic_filter_selected : R.drawable.ic_filter);
    }
  }

  /**
   * Called when the search query text changes.
   */
  @Override
  public boolean onQueryTextChange(String s) {
    // Returning false leaves the query change to the SearchView's default handling.
    onRefreshStart();
    return false;
  }

  /**
   * Sets the bottom padding of the map.
   */
  protected void setMapPadding() {

    // Bottom padding of 6 dp converted to pixels; for example, density 2.0 gives 12 px.
    int paddingMultiplier = 6;
    int paddingPx = (int) (paddingMultiplier * getResources().getDisplayMetrics().density);
    googleMap.setPadding(0, 0, 0, paddingPx);
  }

  /**
   * Update and show the refresh indicator on the map fragment toolbar.
   */
  protected void updateRefreshIndicator() {

    if (refreshMenuItem == null) {
      return;
    }

    // While loading, the refresh item shows the progress action view; otherwise the action view is
    // cleared and the plain icon comes back.
    if (isLoading) {
      refreshMenuItem.setActionView(R.layout.action_view_refresh);
    } else {
      refreshMenuItem.setActionView(null);
    }
  }
}
