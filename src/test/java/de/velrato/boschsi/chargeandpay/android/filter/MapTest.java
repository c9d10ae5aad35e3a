package de.velrato.boschsi.chargeandpay.android.filter;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.map.infowindow.StationInfoWindowAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.Result;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.camera.QrCameraStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceFilter;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn.Shape;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The home map (J7) on the renderer stand-in, the place search (J8), the filter (J9) and the
 * station list (J10), as a logged-in user reaches them from the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, ShadowDeviceFilter.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class MapTest {

    // The three stations seen at zoom 13 around Alexanderplatz; markerAt matches positions to
    // within 1e-6 degrees, so these values must equal the stub station data exactly.
    private static final LatLng ALEXANDERPLATZ = new LatLng(52.5219, 13.4132);
    private static final LatLng HOTEL_MITTE = new LatLng(52.525, 13.388);
    private static final LatLng POTSDAMER_PLATZ = new LatLng(52.5096, 13.3759);

    private MapRendererStandIn map;
    private NavigationActivity navigation;
    // Stays null unless a test starts the second server; after stops it only when it was set.
    private BackendServer google;
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = startBackend();
        map = MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        // The shared tearDown runs first; the second server, if any, is stopped after it.
        tearDown();
        if (google != null) {
            google.stop();
        }
    }

    @Test
    public void mapSearchesAroundTheCameraShowsClustersAndSearchesAgainAfterAFarMove() {
        // openMap returns once the first markers exist; at the starting camera all of them are
        // clusters, as the next check asserts.
        MapFragment2 mapScreen = openMap();
        // the whole world: every station, drawn as cluster bitmaps
        assertTrue(map.markers().stream().allMatch(m -> m.get("Icon") instanceof Bitmap));
        // a cluster tap zooms in on its stations (Berlin to Stuttgart)
        map.tap(map.markers().get(0));
        // idle lets the camera move started by the cluster tap run before the camera is read.
        idle();
        // The zoom must have risen above 4 and the target must lie between latitudes 48.7 and
        // 52.6, the span of the tapped cluster's stations; the camera's string is the failure
        // message.
        assertTrue(map.camera().toString(), map.camera().zoom > 4 && map.camera().target.latitude > 48.7 && map.camera().target.latitude < 52.6);

        // Panning to zoom 13 starts a new search; waitForStationMarkers first idles past the
        // one-second delay.
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);
        assertEquals(3, stationMarkers().size());
        assertNotNull(markerAt(ALEXANDERPLATZ));
        assertNotNull(markerAt(HOTEL_MITTE));
        assertNotNull(markerAt(POTSDAMER_PLATZ));
        // The radius label shows the radius searched at zoom 13.
        assertEquals("Radius: 4 km", ((TextView) mapScreen.getView().findViewById(R.id.radius)).getText().toString());

        // a small pan stays within the searched area: no new search
        List<Shape> shown = stationMarkers();
        // A move of about 0.0003 degrees stays inside the 4 km searched; 1.5 s of idling covers
        // the search delay, so the very same shapes must still be shown.
        map.pan(new LatLng(52.522, 13.4135), 13);
        idleFor(1500);
        assertEquals(shown, stationMarkers());
    }

    @Test
    public void markerTapOpensTheStationInTheBottomPanel() {
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);

        // selectAlexanderplatz returns only when the bottom sheet's fragment has a view, so its
        // texts can be read at once.
        selectAlexanderplatz(mapScreen);
        List<String> shown = texts(bottomSheet(mapScreen).getView());
        assertTrue(shown.toString(), shown.contains("Alexanderplatz 3, 10178 Berlin"));
    }

    @Test
    public void mapHomeAndMyLocationCentreOnTheDeviceAndATappedStationGetsItsRoute() {
        // This test starts the second stub server before the map opens.
        google = BackendServer.start(18090);
        // The device position and GPS are set up, and the permission granted, before the map
        // opens, so the map can centre on the device without the permission request.
        placeDevice();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapFragment2 mapScreen = openMap();
        // Zoom 13.5 and latitude 52.5163 are the camera values for the device set in placeDevice;
        // the zoom is awaited because the camera moves asynchronously.
        waitFor(() -> map.camera().zoom == 13.5f, 10000);
        assertEquals(52.5163, map.camera().target.latitude, 1e-6);

        map.pan(ALEXANDERPLATZ, 12);
        // After panning away, the my-location button must bring the camera back to the same device
        // values; two stations lie in range there.
        mapScreen.getView().findViewById(R.id.floatingActionButtonMyLocation).performClick();
        waitFor(() -> map.camera().zoom == 13.5f, 10000);
        waitForStationMarkers(2);
        assertEquals(52.5163, map.camera().target.latitude, 1e-6);

        map.tap(markerAt(HOTEL_MITTE));
        // waitWithFrames is used because the tap also slides the bottom panel, which settles only
        // as frames are drawn.
        waitWithFrames(() -> !map.polylines().isEmpty());
        @SuppressWarnings("unchecked")
        List<LatLng> route = (List<LatLng>) map.polylines().get(0).get("Points");
        // The route runs from the device (first point, 1e-4 degrees) to the tapped station (last
        // point).
        assertEquals(52.5163, route.get(0).latitude, 1e-4);
        assertEquals(HOTEL_MITTE.latitude, route.get(route.size() - 1).latitude, 1e-4);
        assertEquals(HOTEL_MITTE.longitude, route.get(route.size() - 1).longitude, 1e-4);
    }

    @Test
    public void grantInTheSystemDialogMovesTheCameraToTheDevice() {
        // No permission is granted here, so opening the map makes it ask through the platform's
        // permission request activity.
        placeDevice();
        MapFragment2 mapScreen = openMap();
        // the system's permission dialog, asked for by the map
        android.content.Intent dialog = shadowOf(navigation).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Before the grant, the camera has not moved to the device zoom.
        assertNotEquals(13.5f, map.camera().zoom, 0);

        // The grant is recorded in the shadow application before the fragment's result callback is
        // called by hand with request code 5, so a permission check inside the callback finds it
        // granted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
        mapScreen.onRequestPermissionsResult(5, asked, new int[] {0, 0});
        waitFor(() -> map.camera().zoom == 13.5f, 10000);
        assertEquals(52.5163, map.camera().target.latitude, 1e-6);
    }

    @Test
    public void placeSearchMovesTheMapAndIsKeptAmongTheRecentSearches() {
        MapFragment2 mapScreen = openMap();
        mapScreen.getView().findViewById(R.id.action_search).performClick();
        waitFor(() -> currentFragment(navigation) instanceof SearchLocationFragment, 5000);
        View search = currentFragment(navigation).getView();
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart schloss");
        RecyclerView predictions = search.findViewById(R.id.search_predictions);
        // Both the adapter's count and the laid-out child count are awaited, since the adapter can
        // change before the RecyclerView binds its rows.
        waitFor(() -> predictions.getAdapter().getItemCount() == 1 && predictions.getChildCount() == 1, 5000);
        // typing on until nothing matches leaves no row behind
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart schlossz");
        waitFor(() -> predictions.getAdapter().getItemCount() == 0 && predictions.getChildCount() == 0, 5000);
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart schloss");
        waitFor(() -> predictions.getChildCount() == 1, 5000);
        // Tapping the single row returns to the same map fragment instance.
        predictions.getChildAt(0).performClick();

        waitFor(() -> currentFragment(navigation) == mapScreen, 5000);
        // 48.7784 and 9.18 are the chosen place's latitude and longitude.
        waitFor(() -> Math.abs(map.camera().target.latitude - 48.7784) < 1e-6, 5000);
        assertEquals(9.18, map.camera().target.longitude, 1e-6);
        // idleFor(1000) covers the search delay; then every marker must lie south of latitude 49,
        // i.e. around the chosen place and not around Berlin.
        idleFor(1000);
        // the map searched there: Schlossplatz and Hauptbahnhof, one cluster at this zoom
        waitFor(() -> !map.markers().isEmpty() && map.markers().stream().allMatch(m -> ((LatLng) m.get("Position")).latitude < 49), 10000);

        // the place comes back from the recent searches (the search bar's clear icon reopens the search)
        map.pan(ALEXANDERPLATZ, 13);
        // Panning away first lets the later camera check prove that picking the recent entry moves
        // the map.
        mapScreen.getView().findViewById(R.id.close_search).performClick();
        waitFor(() -> currentFragment(navigation) instanceof SearchLocationFragment, 5000);
        RecyclerView recent = currentFragment(navigation).getView().findViewById(R.id.search_recent);
        // Exactly one recent entry exists, the place chosen earlier in this test.
        waitFor(() -> recent.getChildCount() == 1, 5000);
        assertTrue(texts(recent).toString(), texts(recent).get(0).contains("Schlossplatz"));
        recent.getChildAt(0).performClick();
        waitFor(() -> Math.abs(map.camera().target.latitude - 48.7784) < 1e-6, 5000);
    }

    @Test
    public void filterWithOnePlugTypeMakesTheMapSearchAgain() {
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);

        // chooseOnlyCcs switches the filter on; back returns to the map, which searches again and
        // keeps only Potsdamer Platz.
        chooseOnlyCcs(openFilter(mapScreen));
        navigation.onBackPressed();

        waitFor(() -> stationMarkers().size() == 1 && markerAt(POTSDAMER_PLATZ) != null, 10000);
    }

    @Test
    public void filterWithRestaurantsShowsTheRestaurantsAroundTheMapCentre() {
        google = BackendServer.start(18090);
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);

        FilterFragment filter = openFilter(mapScreen);
        ((SwitchCompat) filter.getView().findViewById(R.id.apply_restaurants)).setChecked(true);
        ((SwitchCompat) filter.getView().findViewById(R.id.apply_filter)).setChecked(true);
        navigation.onBackPressed();

        // Place markers are told apart by their drawable icon; two restaurant markers must appear
        // with the titles checked next.
        waitFor(() -> titlesWithIcon(R.drawable.ic_local_food).size() == 2, 10000);
        assertTrue(titlesWithIcon(R.drawable.ic_local_food).containsAll(java.util.Arrays.asList("Spree Bistro", "Linden Kitchen")));
        assertTrue(titlesWithIcon(R.drawable.ic_local_cart).isEmpty());
    }

    @Test
    public void filterCannotBeSwitchedOnWithoutAPlugType() {
        MapFragment2 mapScreen = openMap();
        FilterFragment filter = openFilter(mapScreen);
        // The plug types start ticked (chooseOnlyCcs unticks five to keep one), so these six
        // clicks untick all of them.
        for (int id : new int[] {R.id.plug_type_1, R.id.plug_type_2, R.id.plug_type_3, R.id.plug_combo, R.id.plug_chademo, R.id.plug_household}) {
            filter.getView().findViewById(id).performClick();
        }
        SwitchCompat applyFilter = filter.getView().findViewById(R.id.apply_filter);
        // Switching the filter on with no plug type must be refused: idle lets the fragment react,
        // the switch ends up off and the dialog shows filter_switch_error.
        applyFilter.setChecked(true);
        idle();

        assertFalse(applyFilter.isChecked());
        assertEquals(context().getString(R.string.filter_switch_error), dialogMessage());
    }

    @Test
    public void filterStoresPriceAndPowerEndsAsNoLimit() {
        FilterFragment filter = openFilter(openMap());
        // Worked case: price progress 3 is stored as a maximum price of 5, and power thumbs at
        // indices 2 and 8 store a minimum of 7.4 with no maximum.
        filter.priceSeekBar.setProgress(3);
        filter.powerRangeBar.setThumbIndices(2, 8);
        navigation.onBackPressed();
        idle();
        StationFilter saved = new UserPreferences(context()).getFilter().getFilter();
        assertEquals(Integer.valueOf(5), saved.getMaxPrice());
        assertEquals(Double.valueOf(7.4), saved.getMinCapacity());
        assertNull(saved.getMaxCapacity());

        // Back returned to the map, so the current fragment is reused to reopen the filter.
        filter = openFilter((MapFragment2) currentFragment(navigation));
        // Worked case: price progress 6 stores no price limit, and thumbs at 0 and 4 store no
        // minimum and a maximum of 22.0, so both ends of each control mean no limit.
        filter.priceSeekBar.setProgress(6);
        filter.powerRangeBar.setThumbIndices(0, 4);
        navigation.onBackPressed();
        idle();
        saved = new UserPreferences(context()).getFilter().getFilter();
        assertNull(saved.getMaxPrice());
        assertNull(saved.getMinCapacity());
        assertEquals(Double.valueOf(22.0), saved.getMaxCapacity());
    }

    @Test
    public void stationListShowsTheStationsAroundTheMapCentreAndOpensOne() {
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);

        // The station list button opens the list fragment, which searches around the current map
        // centre.
        mapScreen.getView().findViewById(R.id.floatingActionButtonStationList).performClick();
        waitFor(() -> currentFragment(navigation) instanceof DefaultScreenFragment, 5000);
        RecyclerView list = currentFragment(navigation).getView().findViewById(R.id.stationListItems);
        // Three rows for the three stations, with Alexanderplatz, the centre, first.
        waitFor(() -> list.getChildCount() == 3, 10000);
        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).contains("Alexanderplatz"));

        // the list's filter: CCS only leaves Potsdamer Platz
        currentFragment(navigation).getView().findViewById(R.id.floatingActionButtonFilter).performClick();
        waitFor(() -> currentFragment(navigation) instanceof FilterFragment, 5000);
        chooseOnlyCcs((FilterFragment) currentFragment(navigation));
        navigation.onBackPressed();
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertTrue(texts(list.getChildAt(0)).toString(), texts(list.getChildAt(0)).contains("Potsdamer Platz"));

        // The click goes to the row's station_item_parent view, which opens the station details.
        list.getChildAt(0).findViewById(R.id.station_item_parent).performClick();
        waitFor(() -> currentFragment(navigation) instanceof ChargingPointDetailsFragment, 10000);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, passes the consent gate and waits for the map's first search around the camera. */
    private MapFragment2 openMap() {
        // Logs in with the stub backend's test credentials, then passes the consent gate shown
        // after login.
        navigation = login("anna", "Secret123");
        passConsentGate(navigation);
        waitFor(() -> currentFragment(navigation) instanceof MapFragment2, 5000);
        idleFor(1000); // the map searches one second after the camera settles
        // The first search has answered once any marker is drawn.
        waitFor(() -> !map.markers().isEmpty(), 10000);
        return (MapFragment2) currentFragment(navigation);
    }

    /** The device stands near the Brandenburg Gate, with its location switched on. */
    private static void placeDevice() {
        Location device = new Location("fused");
        device.setLatitude(52.5163);
        device.setLongitude(13.3777);
        MapRendererStandIn.devicePosition = device;
        // GPS is enabled on the shadow LocationManager so location counts as switched on.
        shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private FilterFragment openFilter(MapFragment2 mapScreen) {
        // The filter opens from the map's filter button; callers get the fragment once it is
        // current.
        mapScreen.getView().findViewById(R.id.floatingActionButtonFilter).performClick();
        waitFor(() -> currentFragment(navigation) instanceof FilterFragment, 5000);
        return (FilterFragment) currentFragment(navigation);
    }

    /**
     * Waits like AppTestSupport.waitFor, playing the device's frames meanwhile: the clock moves one
     * frame and the window is drawn, so that sliding panels settle. As on a device, the frame is drawn
     * before the answers that arrived meanwhile run.
     */
    private void waitWithFrames(BooleanSupplier condition) {
        // Frames are drawn into an off-screen canvas; each size is at least 1 because
        // Bitmap.createBitmap rejects zero, which an unmeasured decor view would give.
        View root = navigation.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // The deadline uses the wall clock, since the shadow clock only moves when advanced below.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10000 ms", System.currentTimeMillis() < end);
            // One 16 ms frame: advance the clock, draw the window, then idle, so tasks queued in
            // the meantime run after the draw.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            root.draw(canvas);
            idle();
            try {
                // A short real sleep lets background threads deliver their replies to the main
                // looper.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Unticks every plug type but CCS and switches the filter on. */
    private static void chooseOnlyCcs(FilterFragment filter) {
        // Five plug types are unticked; plug_combo, the one of the six in the test above left out
        // here, stays ticked.
        for (int id : new int[] {R.id.plug_type_1, R.id.plug_type_2, R.id.plug_type_3, R.id.plug_chademo, R.id.plug_household}) {
            filter.getView().findViewById(id).performClick();
        }
        ((SwitchCompat) filter.getView().findViewById(R.id.apply_filter)).setChecked(true);
    }

    private void waitForStationMarkers(int count) {
        // idleFor(1000) lets the map's delayed search start before the count is awaited.
        idleFor(1000);
        try {
            waitFor(() -> stationMarkers().size() == count, 10000);
        } catch (AssertionError e) {
            List<Object> seen = new ArrayList<>();
            map.markers().forEach(m -> seen.add(m.get("Position") + " " + m.get("Icon")));
            // On timeout the failure carries the camera and every marker's position and icon, with
            // the original error as its cause.
            throw new AssertionError("camera " + map.camera() + ", markers " + seen, e);
        }
    }

    /** The markers of single stations (their icons are drawable resources, clusters are bitmaps). */
    private List<Shape> stationMarkers() {
        List<Shape> out = new ArrayList<>();
        for (Shape shape : map.markers()) {
            // An Integer icon is a drawable resource, i.e. a single station; clusters carry a
            // Bitmap.
            if (shape.get("Icon") instanceof Integer) {
                out.add(shape);
            }
        }
        return out;
    }

    private List<Object> titlesWithIcon(int icon) {
        List<Object> out = new ArrayList<>();
        // Integer.valueOf(icon).equals(...) means Bitmap icons and markers without an icon never
        // match.
        map.markers().stream().filter(m -> Integer.valueOf(icon).equals(m.get("Icon"))).forEach(m -> out.add(m.get("Title")));
        return out;
    }

    private Shape markerAt(LatLng position) {
        for (Shape shape : stationMarkers()) {
            LatLng at = (LatLng) shape.get("Position");
            // The first single-station marker within 1e-6 degrees on both axes is returned; null
            // when none is shown.
            if (Math.abs(at.latitude - position.latitude) < 1e-6 && Math.abs(at.longitude - position.longitude) < 1e-6) {
                return shape;
            }
        }
        return null;
    }

    private static Fragment bottomSheet(MapFragment2 mapScreen) {
        // The station fragment sits in the bottom sheet container; null when no station is
        // selected, as the map-tap test waits for.
        return mapScreen.getChildFragmentManager().findFragmentById(R.id.fragment_container_bottom_sheet);
    }

    /** Taps the Alexanderplatz marker and waits for its station in the collapsed bottom panel. */
    private SlidingUpPanelLayout selectAlexanderplatz(MapFragment2 mapScreen) {
        assertFalse(map.tap(markerAt(ALEXANDERPLATZ)));
        SlidingUpPanelLayout panel = mapScreen.getView().findViewById(R.id.slidingLayout);
        // Waits until the station fragment has a view and the panel is COLLAPSED, playing frames
        // so the panel can slide.
        waitWithFrames(() -> bottomSheet(mapScreen) != null && bottomSheet(mapScreen).getView() != null
                && panel.getPanelState() == PanelState.COLLAPSED);
        return panel;
    }

    @Test
    public void supermarketsSwitchedOnInAnActiveFilterShowTheShopsAroundTheMapCentre() {
        google = BackendServer.start(18090);
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);
        ((SwitchCompat) openFilter(mapScreen).getView().findViewById(R.id.apply_filter)).setChecked(true);
        navigation.onBackPressed();
        waitFor(() -> currentFragment(navigation) instanceof MapFragment2, 5000);
        waitForStationMarkers(3);

        // the filter is already on: only the supermarkets change
        ((SwitchCompat) openFilter((MapFragment2) currentFragment(navigation)).getView().findViewById(R.id.apply_supermarket)).setChecked(true);
        navigation.onBackPressed();
        waitFor(() -> titlesWithIcon(R.drawable.ic_local_cart).contains("Alex Galleria"), 10000);
    }

    @Test
    public void selectedStationLeavesTheStationsOnItsLatitudeOnTheMap() {
        // A fourth station is added to the stub backend at Alexanderplatz's latitude, 13.399 east,
        // before the map opens.
        LatLng sameLatitude = new LatLng(ALEXANDERPLATZ.latitude, 13.399);
        backend.state().stations.add(new Gson().fromJson("{'id': 'ST-9', 'name': 'Alexanderstrasse', 'cpo': 'Spree Energie',"
                + " 'street': 'Alexanderstrasse', 'streetNumber': '9', 'postalCode': '10178', 'city': 'Berlin', 'country': 'DE',"
                + " 'lat': 52.5219, 'lng': 13.399, 'accessType': 'PUBLIC', 'spots': [{'evseId': 'DE*EVC*E0009*1', 'plugTypes': ['TYPE_2'],"
                + " 'power': 22, 'status': 'AVAILABLE', 'product': {'id': 1, 'amount': 0.39, 'currency': 'EUR', 'unit': 'KWH'}}]}",
                BackendState.Station.class));
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        // Four stations at zoom 13: the three usual ones plus the added one.
        waitForStationMarkers(4);
        selectAlexanderplatz(mapScreen);

        // zooming in searches again while Alexanderplatz stays selected
        map.pan(ALEXANDERPLATZ, 13.5f);
        idleFor(1000);
        // The loading_map view turning GONE marks the end of the search started by the zoom.
        View loading = mapScreen.getView().findViewById(R.id.loading_map);
        waitFor(() -> loading.getVisibility() == View.GONE, 10000);
        // Potsdamer Platz is beyond the smaller radius now
        waitForStationMarkers(3);
        assertNotNull(markerAt(sameLatitude));
    }

    @Test
    public void mapTapClosesTheStationInTheBottomPanel() {
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);
        SlidingUpPanelLayout panel = selectAlexanderplatz(mapScreen);

        // a tap on the map beside the markers (the map's click listener)
        mapScreen.onMapClick(new LatLng(52.515, 13.40));
        waitWithFrames(() -> bottomSheet(mapScreen) == null && panel.getPanelState() == PanelState.HIDDEN);
    }

    @Test
    public void shownPlaceCanBeTappedWhileTheNextSearchRuns() throws InterruptedException {
        MapFragment2 mapScreen = openMap();
        mapScreen.getView().findViewById(R.id.action_search).performClick();
        waitFor(() -> currentFragment(navigation) instanceof SearchLocationFragment, 5000);
        View search = currentFragment(navigation).getView();
        RecyclerView predictions = search.findViewById(R.id.search_predictions);
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart");
        // Two predictions for "stuttgart"; their order is read from the second row's text to pick
        // the latitude its tap should reach.
        waitFor(() -> predictions.getChildCount() == 2, 5000);
        double tapped = texts(predictions.getChildAt(1)).get(0).contains("Hauptbahnhof") ? 48.7840 : 48.7784;

        // typing on: the filter's worker finds the one match while the two rows are still shown
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart hauptbahnhof");
        // A real 500 ms sleep without idling lets the filter's worker finish while the two old
        // rows are still shown, so the click hits a row the next result replaces.
        Thread.sleep(500);
        predictions.getChildAt(1).performClick();
        waitFor(() -> currentFragment(navigation) == mapScreen, 5000);
        waitFor(() -> Math.abs(map.camera().target.latitude - tapped) < 1e-6, 5000);
    }

    @Test
    public void placeWindowShowsNoRatingOrOpenStateThatItsPlaceLacks() {
        MapFragment2 mapScreen = openMap();
        // Markers are added straight to the map and paired with places parsed by Gson; the kiosk
        // has no rating and no opening hours.
        Marker bistro = mapScreen.getGoogleMap().addMarker(new MarkerOptions().position(ALEXANDERPLATZ));
        Marker kiosk = mapScreen.getGoogleMap().addMarker(new MarkerOptions().position(HOTEL_MITTE));
        HashMap<Marker, Result> places = new HashMap<>();
        places.put(bistro, new Gson().fromJson("{'name': 'Spree Bistro', 'rating': 4.5, 'opening_hours': {'open_now': true}}", Result.class));
        places.put(kiosk, new Gson().fromJson("{'name': 'Kiosk'}", Result.class));
        StationInfoWindowAdapter windows = new StationInfoWindowAdapter(navigation);
        windows.setResultsByMarker(places);

        assertEquals(4.5f, ((RatingBar) windows.getInfoContents(bistro).findViewById(R.id.poiRating)).getRating(), 0.01f);
        View window = windows.getInfoContents(kiosk);
        assertEquals("Kiosk", ((TextView) window.findViewById(R.id.infoTitle)).getText().toString());
        // A place without a rating shows 0 and one without opening hours leaves the open-now text
        // empty.
        assertEquals(0f, ((RatingBar) window.findViewById(R.id.poiRating)).getRating(), 0f);
        assertEquals("", ((TextView) window.findViewById(R.id.openNow)).getText().toString());
    }

    @Test
    public void mapBackFromAScannedStationStillMovesToTheSearchedPlace() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCameraStandIn.install();
        openMap();
        clickDrawerEntry(navigation, navigation.getString(R.string.android_action_scan_evseid));
        QrCameraStandIn.scan(navigation.getFragmentManager().findFragmentByTag("tag_scan_evseid_qr"), "DE*EVC*E0001*1\n");
        waitFor(() -> currentFragment(navigation) instanceof ChargingPointDetailsFragment, 10000);
        navigation.onBackPressed();
        // After back the map's view may be recreated, so the condition also needs a view and the
        // current fragment is fetched again.
        waitFor(() -> currentFragment(navigation) instanceof MapFragment2 && currentFragment(navigation).getView() != null, 5000);
        MapFragment2 mapScreen = (MapFragment2) currentFragment(navigation);

        mapScreen.getView().findViewById(R.id.action_search).performClick();
        waitFor(() -> currentFragment(navigation) instanceof SearchLocationFragment, 5000);
        View search = currentFragment(navigation).getView();
        ((EditText) search.findViewById(R.id.search_text)).setText("stuttgart schloss");
        RecyclerView predictions = search.findViewById(R.id.search_predictions);
        waitFor(() -> predictions.getChildCount() == 1, 5000);
        predictions.getChildAt(0).performClick();
        waitFor(() -> currentFragment(navigation) == mapScreen, 5000);
        waitFor(() -> Math.abs(map.camera().target.latitude - 48.7784) < 1e-6, 5000);
    }

    @Test
    public void failedRestaurantSearchBringsThePlaceButtonsBack() {
        google = BackendServer.start(18090);
        // The nearby-search path is marked unavailable on the second server, so the restaurant
        // search fails.
        google.state().unavailable.add("maps/api/place/nearbysearch/json");
        MapFragment2 mapScreen = openMap();
        map.pan(ALEXANDERPLATZ, 13);
        waitForStationMarkers(3);

        FilterFragment filter = openFilter(mapScreen);
        ((SwitchCompat) filter.getView().findViewById(R.id.apply_restaurants)).setChecked(true);
        chooseOnlyCcs(filter);
        navigation.onBackPressed();
        // the stations found with the filter came with the restaurant search, which fails
        waitFor(() -> stationMarkers().size() == 1 && markerAt(POTSDAMER_PLATZ) != null, 10000);
        View placeButtons = mapScreen.getView().findViewById(R.id.layoutPOI);
        View waitButton = mapScreen.getView().findViewById(R.id.floatingActionButtonWait);
        // After the failure, the place buttons must be visible again and the wait button must have
        // no animation left.
        waitFor(() -> placeButtons.getVisibility() == View.VISIBLE && waitButton.getAnimation() == null, 10000);
    }
}
