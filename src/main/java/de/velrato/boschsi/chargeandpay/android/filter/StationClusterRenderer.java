/*
 * Renders station clusters on a GoogleMap. A group of two or more items gets a generated bitmap
 * with a coloured ring and its EVSE count. A single item gets a plug icon coloured by the
 * station's status. Ring and canvas size step up with the EVSE count. One item can be selected: it
 * is taken out of the ClusterManager and drawn as a separate selectedMarker. deselectItem rebuilds
 * the manager from the list given to setItems, so setItems must be called before any deselection.
 * A selection is matched by equal EVSE id arrays and exact coordinates, not by reference.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;

import java.util.Arrays;
import java.util.List;

public class StationClusterRenderer extends DefaultClusterRenderer<StationClusterItem> {

    /**
     * The fragment's activity, used for colours, fonts, drawables and screen density.
     */
    private final Context context;
    GoogleMap map;
    /**
     * When true, the whole square bitmap is filled with the background colour; when false, only a
     * disc behind the ring is painted.
     */
    private boolean drawBackground = true;
    /**
     * The full item set that deselectItem uses to refill the manager; it may grow there when the
     * selected item is appended.
     */
    private List<StationClusterItem> clusterItems;

    /**
     * Null while nothing is selected.
     */
    private StationClusterItem selectedItem;
    /**
     * The map marker for the selected item, drawn outside the clustering.
     */
    Marker selectedMarker;
    private int backgroundColor;
    private boolean refreshing;

    ClusterManager<StationClusterItem> clusterManager;

    /**
     * The fragment must be attached, since getActivity supplies the context; the background colour
     * is read once here.
     */
    public StationClusterRenderer(Fragment fragment, GoogleMap map, ClusterManager<StationClusterItem> clusterManager) {
        super(fragment.getActivity(), map, clusterManager);
        context = fragment.getActivity();
        this.map = map;
        this.clusterManager = clusterManager;

        backgroundColor = ContextCompat.getColor(context, R.color.map_cluster_background);
    }

    /**
     * Draws a square of fullSizeDp with a ring of diameter cellSizeDp and the EVSE count centred
     * inside, in the order background, arcs, text.
     */
    private Bitmap drawClusterBitmap(Cluster<StationClusterItem> cluster, int fullSizeDp, int textSizeSp, int cellSizeDp) {
        int fullSizePx = dpToPx(fullSizeDp);
        Bitmap bitmap = Bitmap.createBitmap(fullSizePx, fullSizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawBackground) {
            canvas.drawColor(backgroundColor);
        }

        int available = StationClusterItem.countAvailable(cluster.getItems());
        int occupied = StationClusterItem.countOccupied(cluster.getItems());
        int notRemoteControllable = StationClusterItem.countNonOperable(cluster.getItems());
        // Each sweep is that count's share of the cluster's item count in degrees; for example, 2
        // available out of 4 items gives 360 / (4 / 2) = 180.
        int sweepGreen = StationClusterItem.computeSweepAngle(cluster.getSize(), available);
        int sweepGrey = StationClusterItem.computeSweepAngle(cluster.getSize(), occupied);
        int sweepTeal = StationClusterItem.computeSweepAngle(cluster.getSize(), notRemoteControllable);

        RectF ovalForeground = new RectF();
        // cellSizeDp is halved in integer dp before conversion. At density 2, the tiny preset
        // gives a 120 px bitmap, a 44 px radius and an oval from 16 to 104 px.
        int offsetPx = dpToPx(cellSizeDp/2);
        int fullCenterXY = fullSizePx/2;
        ovalForeground.set(fullCenterXY - offsetPx, fullCenterXY - offsetPx, fullCenterXY + offsetPx, fullCenterXY + offsetPx);

        if(!drawBackground){
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(ovalForeground.centerX(), ovalForeground.centerY(), offsetPx, paint);
        }
        paint.setColor(ContextCompat.getColor(context, R.color.map_cluster_available));
        // The 4 dp stroke is centred on the oval's outline, so half of it lies outside cellSizeDp.
        paint.setStrokeWidth(dpToPx(4));
        paint.setStyle(Paint.Style.STROKE);
        // Android measures angles clockwise from three o'clock, so 270 starts the first arc at
        // twelve o'clock; each later arc starts where the previous one ended.
        canvas.drawArc(ovalForeground, 270, sweepGreen, false, paint);

        paint.setColor(ContextCompat.getColor(context, R.color.map_cluster_not_remote_controllable));
        canvas.drawArc(ovalForeground, 270 + sweepGreen, sweepTeal, false, paint);

        paint.setColor(ContextCompat.getColor(context, R.color.map_cluster_occupied));
        // The occupied-colour arc begins after the green and teal arcs.
        canvas.drawArc(ovalForeground, 270 + sweepGreen + sweepTeal, 360 - sweepGreen - sweepGrey - sweepTeal, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.map_cluster_text_color));
        // textSizeSp is converted with the dp density, so the system font scale does not change
        // it.
        paint.setTextSize(dpToPx(textSizeSp));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_path_bold)));
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are vertically centred.
        int yPos = (int) ((canvas.getHeight() / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f)) ;


        // The label is the EVSE total from getBucket, not the number of stations.
        canvas.drawText(String.valueOf(getBucket(cluster)), canvas.getWidth() / 2, yPos, paint);

        return bitmap;
    }

    /**
     * Availability is checked first, then isNonOperable, and everything else gets red; the item
     * and its station must not be null.
     */
    private int selectedIconRes(StationClusterItem stationClusterItem){
        int iconRes;

        if (stationClusterItem.getStation().isAvailable()) {
            iconRes = R.drawable.ic_map_plug_green_selected;
        } else if(stationClusterItem.getStation().isNonOperable()) {
            iconRes = R.drawable.ic_map_plug_grey_selected;
        } else{
            iconRes = R.drawable.ic_map_plug_red_selected;
        }

        return iconRes;

    }

    private BitmapDescriptor createMarkerIcon(StationClusterItem stationClusterItem) {

        int iconRes;

        // A missing item or station falls back to the black plug icon.
        if(stationClusterItem == null || stationClusterItem.getStation() == null){
            iconRes = R.drawable.ic_map_plug_black;
        } else {

            if (stationClusterItem.getStation().isAvailable()) {
                iconRes = R.drawable.ic_map_plug_green;
            } else if (stationClusterItem.getStation().getStatus().equals(Station.Status.NOT_OPERABLE.name())) {
                iconRes = R.drawable.ic_map_plug_grey;
            } else {
                iconRes = R.drawable.ic_map_plug_red;
            }
        }

        return BitmapDescriptorFactory.fromResource(iconRes);
    }

    @Override
    protected int getBucket(Cluster<StationClusterItem> cluster) {
        // Stations with EVSE ids add their id count; those with null or empty ids add 1, so ids of
        // 3, 0 and null give 3 + 1 + 1 = 5.
        return StationClusterItem.countEvses(cluster.getItems());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<StationClusterItem> cluster, MarkerOptions markerOptions) {

        Bitmap bitmap;
            // Picks the bitmap preset by the number of digits in the count, for example 7 gives
            // tiny, 150 gives medium and 12000 gives huge.
            int countEvses = getBucket(cluster);
            if(countEvses < 10){
                bitmap = createTinyBitmap(cluster);
            } else if(countEvses < 100){
                bitmap = createSmallBitmap(cluster);
            } else if(countEvses < 1000){
                bitmap = createMediumBitmap(cluster);
            } else if(countEvses < 10000){
                bitmap = createLargeBitmap(cluster);
            } else {
                bitmap = createHugeBitmap(cluster);
            }

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap.copy(bitmap.getConfig(), false)));

            // The descriptor holds a copy until the marker is added, so this bitmap can be
            // recycled right away.
            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<StationClusterItem> cluster) {
        int bucket = 1;
        // A single-item cluster is drawn as an individual item marker; two or more items get the
        // cluster bitmap.
        return cluster.getSize() > bucket;
    }

    /**
     * The presets pass canvas size, text size and ring diameter in dp; at 100 dp the huge ring
     * nearly fills its 106 dp canvas.
     */
    private Bitmap createTinyBitmap(Cluster<StationClusterItem> cluster) {
        return drawClusterBitmap(cluster, 60, 20, 44);
    }

    private Bitmap createSmallBitmap(Cluster<StationClusterItem> cluster) {
        return drawClusterBitmap(cluster, 76, 24, 56);
    }

    private Bitmap createMediumBitmap(Cluster<StationClusterItem> cluster) {
        return drawClusterBitmap(cluster, 90, 28, 64);
    }

    private Bitmap createLargeBitmap(Cluster<StationClusterItem> cluster) {
        return drawClusterBitmap(cluster, 106, 28, 84);
    }

    private Bitmap createHugeBitmap(Cluster<StationClusterItem> cluster) {
        return drawClusterBitmap(cluster, 106, 28, 100);
    }

    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates toward zero, so 44 dp at density 2.75 gives 121 px and 4 dp at 1.5 gives 6 px.
        return (int) (dp * density);
    }

    protected MarkerOptions createMarker(double latitude, double longitude){
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchoring at the horizontal centre and bottom edge puts the pin's tip on the coordinate.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.anchor(0.5f, 1.0f);

        return markerOptions;
    }

    public MarkerOptions createMarkerFromLocation(Location location){
        // location must not be null.
        return createMarker(location.getLatitude(), location.getLongitude());
    }

    public StationClusterItem getSelectedItem() {
        return this.selectedItem;
    }

    public void updateSelectedMarker() {
        // Does nothing without a selection; otherwise the previous marker is removed first so only
        // one selection marker stays on the map.
        if(this.getSelectedItem() != null) {
            if (this.selectedMarker != null) {
                this.selectedMarker.remove();
            }
            this.selectedMarker = map.addMarker(new MarkerOptions()
                    .position(getSelectedItem().getPosition())
                    .icon(BitmapDescriptorFactory.fromResource(selectedIconRes(getSelectedItem())))
                .anchor(0.5f, 1.0f));
        }
    }

    @Override
    protected void onBeforeClusterItemRendered(StationClusterItem stationClusterItem, MarkerOptions markerOptions) {
        // Arrays.equals also matches when both id arrays are null, and coordinates must be exactly
        // equal. When the manager renders the selected station again, it is pulled out and redrawn
        // as the selection marker instead of getting a normal icon.
        if (getSelectedItem() != null && Arrays.equals(getSelectedItem().getStation().getEvseIds(), stationClusterItem.getStation().getEvseIds())
                && getSelectedItem().getStation().getLatitude() == stationClusterItem.getStation().getLatitude() &&
                getSelectedItem().getStation().getLongitude() == stationClusterItem.getStation().getLongitude()) {
            clusterManager.removeItem(stationClusterItem);
            updateSelectedMarker();
        } else {
            markerOptions.icon(createMarkerIcon(stationClusterItem));
            // Same bottom-centre anchor as the selection marker, so switching between the two
            // icons keeps the pin tip in place.
            markerOptions.anchor(0.5f, 1.0f);
        }
    }

    public void selectItem(StationClusterItem stationClusterItem) {
        // Selecting the station that is already selected changes nothing.
        if (getSelectedItem() != null && Arrays.equals(getSelectedItem().getStation().getEvseIds(), stationClusterItem.getStation().getEvseIds())
                && getSelectedItem().getStation().getLatitude() == stationClusterItem.getStation().getLatitude() &&
                getSelectedItem().getStation().getLongitude() == stationClusterItem.getStation().getLongitude()) {
            // the selected item has already been selected, do not select again, or a marker at the same position will overshadow
        } else {
            // Must run before selectedItem is overwritten, because deselectItem puts the
            // previously selected item back into the list and the manager.
            deselectItem();
            selectedItem = stationClusterItem;
            //re-render markers using empty clusterManager.
            clusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<>());
            // Removes the new selection from clustering so that only the selection marker drawn
            // next represents it.
            clusterManager.removeItem(getSelectedItem());
            updateSelectedMarker();
        }
    }

    public void setDrawBackground(boolean drawBackground){
        // Affects only cluster bitmaps drawn after the change.
        this.drawBackground = drawBackground;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setItems(List<StationClusterItem> clusterItems){
        // Kept by reference, and deselectItem may append to it.
        this.clusterItems = clusterItems;
    }

    public void removeSelectedMarker() {
        if (selectedMarker != null) {
            selectedMarker.remove();
        }
    }

    public void deselectItem() {
        // With nothing selected there is no item to restore and no marker to remove.
        if (getSelectedItem() == null) {
           return;
        }

        removeSelectedMarker();
        // The manager is emptied and refilled so the restored item clusters together with the
        // rest.
        clusterManager.clearItems();

        // contains relies on equals, which StationClusterItem does not override, so the item is
        // appended unless this same instance is already listed.
        if (!clusterItems.contains(getSelectedItem())) {
            clusterItems.add(getSelectedItem());
        }

        // Cleared before the items are re-added, so onBeforeClusterItemRendered no longer matches
        // the item and it gets a regular icon.
        selectedItem = null;

        // Adding the items back does not redraw the map by itself; the cluster call below does
        // that.
        clusterManager.addItems(clusterItems);
        // re-render markers
        clusterManager.cluster();
    }
}
