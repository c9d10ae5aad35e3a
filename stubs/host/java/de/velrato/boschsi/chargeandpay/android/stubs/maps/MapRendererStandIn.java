/*
 * Builds dynamic proxies of the maps library's delegate interfaces, each backed by a property map,
 * and answers the few calls that matter with its own code. install creates one shared instance in
 * a static field and plants the creator proxy, so map views the app creates reach that instance;
 * reset drops it together with the library's cached factories. Listeners are kept in the map
 * delegate's property map under their setter names. Camera-idle and getMapAsync callbacks are
 * posted to the main looper, so a test has to run that looper before it sees them.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the Google map renderer that Play services hosts on a device. play-services-maps
 * 17.0.0 asks {@code zzbz} for its remote creator; {@link #install(Context)} puts a proxy of that creator in
 * the library's cache, so the real MapView, GoogleMap, Marker, Polyline, Projection and
 * CameraUpdateFactory run against it. It draws nothing: it keeps markers, polylines, the camera
 * (web-mercator visible region over the device's screen) and the listeners, tells the camera-idle
 * listener after every camera change, and lets a test pan the map or tap a marker.
 * {@link ShadowFusedLocationProviderClient} plays the device's position (Play services' fused
 * location) with a position the test gives.
 */
public final class MapRendererStandIn {

    private static final Object NONE = new Object();
    private static MapRendererStandIn current;
    /** The device's position the fused location provider reports, or null for none. */
    public static Location devicePosition;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final DisplayMetrics screen;
    private final List<Shape> markers = new CopyOnWriteArrayList<>();
    private final List<Shape> polylines = new CopyOnWriteArrayList<>();
    private final Map<String, Object> map = new HashMap<>();
    private final IGoogleMapDelegate mapDelegate;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    /** A marker or polyline as the app set it up; props are keyed by the delegate's property names. */
    public static final class Shape {
        public final Map<String, Object> props = new HashMap<>();
        Object delegate;

        public Object get(String property) {
            return props.get(property);
        }
    }

    private MapRendererStandIn(Context context) {
        screen = context.getResources().getDisplayMetrics();
        mapDelegate = proxy(IGoogleMapDelegate.class, map, (p, name, args) -> {
            switch (name) {
                case "getCameraPosition": return camera;
                // Fixed zoom limits of 2 to 21, whereas the real map's limits depend on the map
                // type and the place shown.
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                // Both calls apply the update at once and post one idle callback, whereas the real
                // map animates animateCamera over time; camera-start and camera-move listeners are
                // only stored and never called here.
                case "moveCamera": case "animateCamera":
                    UnaryOperator<CameraPosition> update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    moveTo(update.apply(camera));
                    return null;
                case "addMarker": return add(markers, (MarkerOptions) args[0]);
                case "addPolyline": return add(polylines, (PolylineOptions) args[0]);
                case "clear": markers.clear(); polylines.clear(); return null;
                case "getUiSettings": return proxy(IUiSettingsDelegate.class, new HashMap<>(), null);
                case "getProjection": return projection(camera);
                case "setOnCameraIdleListener":
                    // the loaded map reports its first camera position as settled
                    map.put("OnCameraIdleListener", args[0]);
                    postIdle();
                    return null;
                case "getMapAsync": main.post(() -> call(() -> { ((zzap) args[0]).zza((IGoogleMapDelegate) p); return null; })); return null;
                default: return NONE;
            }
        });
    }

    /** Puts the stand-in into the maps library's cache of the remote creator. */
    public static MapRendererStandIn install(Context context) {
        current = new MapRendererStandIn(context);
        Map<String, Object> props = new HashMap<>();
        Object creator = proxy(com.google.android.gms.maps.internal.zze.class, props, (p, name, args) -> {
            switch (name) {
                case "zza":
                    if (args.length == 2 && args[1] instanceof com.google.android.gms.maps.GoogleMapOptions) {
                        return current.mapView(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                    }
                    return NONE;
                case "zze": return current.cameraUpdates();
                case "zzf": return current.bitmaps();
                default: return NONE;
            }
        });
        setStatic(zzbz.class, "zzcl", creator);
        return current;
    }

    /** Clears the maps library's statics, which would otherwise outlive a Robolectric test. */
    public static void reset() {
        setStatic(zzbz.class, "zzcl", null);
        setStatic(MapsInitializer.class, "zzbm", false);
        setStatic(CameraUpdateFactory.class, "zzf", null);
        setStatic(BitmapDescriptorFactory.class, "zzcm", null);
        current = null;
        devicePosition = null;
    }

    public List<Shape> markers() {
        return new ArrayList<>(markers);
    }

    public List<Shape> polylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition camera() {
        return camera;
    }

    /** The user pans or zooms the map to the given position. */
    public void pan(LatLng target, float zoom) {
        moveTo(new CameraPosition(target, zoom, 0, 0));
    }

    /** The user taps the marker; returns whether the app consumed the tap. */
    public boolean tap(Shape marker) {
        zzar listener = (zzar) map.get("OnMarkerClickListener");
        // Without a click listener this returns false and nothing else happens, whereas the real
        // map's default marker tap moves the camera to the marker and opens its info window.
        return listener != null && call(() -> listener.zza((com.google.android.gms.internal.maps.zzt) marker.delegate));
    }

    private void moveTo(CameraPosition position) {
        camera = position;
        postIdle();
    }

    private void postIdle() {
        main.post(() -> {
            zzn idle = (zzn) map.get("OnCameraIdleListener");
            if (idle != null) {
                call(() -> { idle.onCameraIdle(); return null; });
            }
        });
    }

    private IMapViewDelegate mapView(Context context) {
        FrameLayout view = new FrameLayout(context);
        return proxy(IMapViewDelegate.class, new HashMap<>(), (p, name, args) -> {
            switch (name) {
                case "getMap": return mapDelegate;
                case "getView": return ObjectWrapper.wrap(view);
                case "getMapAsync": mapDelegate.getMapAsync((zzap) args[0]); return null;
                default: return NONE;
            }
        });
    }

    private Object add(List<Shape> shapes, Object options) {
        Shape shape = new Shape();
        boolean marker = options instanceof MarkerOptions;
        if (marker) {
            MarkerOptions o = (MarkerOptions) options;
            shape.props.putAll(map("Position", o.getPosition(), "Title", o.getTitle(), "Snippet", o.getSnippet(),
                    "Alpha", o.getAlpha(), "Visible", o.isVisible(), "Anchor", Arrays.asList(o.getAnchorU(), o.getAnchorV()),
                    "Icon", o.getIcon() == null ? null : ObjectWrapper.unwrap(o.getIcon().zzb())));
        } else {
            PolylineOptions o = (PolylineOptions) options;
            shape.props.putAll(map("Points", new ArrayList<>(o.getPoints()), "Width", o.getWidth(), "Color", o.getColor(), "Visible", o.isVisible()));
        }
        Class<?> type = marker ? com.google.android.gms.internal.maps.zzt.class : com.google.android.gms.internal.maps.zzz.class;
        shape.delegate = proxy(type, shape.props, (p, name, args) -> {
            switch (name) {
                case "remove": shapes.remove(shape); return null;
                case "getId": return (marker ? "m" : "pl") + System.identityHashCode(shape);
                case "zzj": case "zzb": return args == null ? System.identityHashCode(p) : (Object) (p == args[0]);
                case "zzg": shape.props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) args[0])); return null;
                case "zze": shape.props.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) args[0])); return null;
                case "zzk": return ObjectWrapper.wrap(shape.props.get("Tag"));
                case "setAnchor": shape.props.put("Anchor", Arrays.asList(args)); return null;
                default: return NONE;
            }
        });
        shapes.add(shape);
        return shape.delegate;
    }

    private ICameraUpdateFactoryDelegate cameraUpdates() {
        return proxy(ICameraUpdateFactoryDelegate.class, new HashMap<>(), (p, name, args) -> {
            UnaryOperator<CameraPosition> update;
            switch (name) {
                case "newLatLngZoom": update = c -> new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0); break;
                case "newLatLngBounds": update = c -> fit((LatLngBounds) args[0], (Integer) args[1]); break;
                // Any other update, such as zoomIn or scrollBy, leaves the camera as it was,
                // unlike the library, where those change the zoom or the target.
                default: update = c -> c;
            }
            return ObjectWrapper.wrap(update);
        });
    }

    private Object bitmaps() {
        return proxy(com.google.android.gms.internal.maps.zze.class, new HashMap<>(), (p, name, args) -> {
            Object icon = args == null ? "default" : args[0] instanceof Bitmap
                    ? ((Bitmap) args[0]).copy(Bitmap.Config.ARGB_8888, false) : args[0];
            return ObjectWrapper.wrap(icon);
        });
    }

    // --- web-mercator projection of the camera over the screen (256 dp per world width at zoom 0)

    private double worldPx(float zoom) {
        return 256 * Math.pow(2, zoom) * screen.density;
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private LatLng fromScreen(CameraPosition c, double px, double py) {
        double w = worldPx(c.zoom);
        double wx = x(c.target.longitude) + (px - screen.widthPixels / 2.0) / w;
        double wy = y(c.target.latitude) + (py - screen.heightPixels / 2.0) / w;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    private IProjectionDelegate projection(CameraPosition c) {
        return proxy(IProjectionDelegate.class, new HashMap<>(), (p, name, args) -> {
            switch (name) {
                case "fromScreenLocation":
                    Point point = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    return fromScreen(c, point.x, point.y);
                case "toScreenLocation":
                    LatLng ll = (LatLng) args[0];
                    double w = worldPx(c.zoom);
                    return ObjectWrapper.wrap(new Point((int) Math.round((x(ll.longitude) - x(c.target.longitude)) * w + screen.widthPixels / 2.0),
                            (int) Math.round((y(ll.latitude) - y(c.target.latitude)) * w + screen.heightPixels / 2.0)));
                case "getVisibleRegion":
                    LatLng nearLeft = fromScreen(c, 0, screen.heightPixels), nearRight = fromScreen(c, screen.widthPixels, screen.heightPixels);
                    LatLng farLeft = fromScreen(c, 0, 0), farRight = fromScreen(c, screen.widthPixels, 0);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                default: return NONE;
            }
        });
    }

    /** The camera that shows the bounds with the padding (in pixels) on every side. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double dx = Math.abs(x(bounds.northeast.longitude) - x(bounds.southwest.longitude));
        double dy = Math.abs(y(bounds.southwest.latitude) - y(bounds.northeast.latitude));
        double zx = Math.log((screen.widthPixels - 2.0 * padding) / (256 * screen.density * Math.max(dx, 1e-9))) / Math.log(2);
        double zy = Math.log((screen.heightPixels - 2.0 * padding) / (256 * screen.density * Math.max(dy, 1e-9))) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(2, Math.min(21, Math.min(zx, zy))), 0, 0);
    }

    // --- plumbing

    private interface Special {
        Object answer(Object proxy, String name, Object[] args) throws Exception;
    }

    private interface Call<T> {
        T run() throws Exception;
    }

    private static <T> T call(Call<T> call) {
        try {
            return call.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A proxy of a library delegate interface: the special answers first, then setX stores X in the
     * properties, getX/isX reads it, and everything else answers the return type's default.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Map<String, Object> props, Special special) {
        InvocationHandler handler = (p, m, args) -> {
            String name = m.getName();
            switch (name) {
                case "equals": return p == args[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getSimpleName() + props;
                case "asBinder": return null;
                default:
            }
            Object answer = special == null ? NONE : special.answer(p, name, args);
            if (answer != NONE) {
                return answer;
            }
            if (name.startsWith("set") && args != null && args.length == 1) {
                props.put(name.substring(3), args[0]);
                return m.getReturnType() == boolean.class ? (Object) true : null;
            }
            Object value = name.startsWith("get") ? props.get(name.substring(3)) : name.startsWith("is") ? props.get(name.substring(2)) : null;
            if (value != null) {
                return value;
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays Play services' fused location provider: it reports {@link #devicePosition} as the last
     * location and to location callbacks (none when no position is given).
     */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {

        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(devicePosition);
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // Posts the given position once and ignores the request's interval, whereas the real
            // provider keeps delivering updates until removeLocationUpdates; with no position set
            // no callback comes at all.
            if (devicePosition != null) {
                Location position = devicePosition;
                new Handler(looper != null ? looper : Looper.getMainLooper()).post(
                        () -> callback.onLocationResult(LocationResult.create(Arrays.asList(position))));
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            return Tasks.forResult(null);
        }
    }
}
