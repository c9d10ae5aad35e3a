package de.velrato.boschsi.chargeandpay.android.filter;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;

import java.util.Collection;

public class StationClusterItem implements ClusterItem {

    private final LatLng position;
    private final Station station;

    public StationClusterItem(LatLng position, Station station) {
        this.station = station;
        this.position = position;
    }

    public static int countAvailable(Collection<StationClusterItem> items) {
        int count = 0;
        for(StationClusterItem mapItem : items) {
            if (mapItem.getStation().isAvailable()) {
                ++count;
            }
        }
        return count;
    }

    public static int countOccupied(Collection<StationClusterItem> items) {
        // Always 0, so the occupied share of a cluster ring is taken as whatever remains after
        // available and non-operable.
        return 0;
    }

    public static int countNonOperable(Collection<StationClusterItem> items) {
        int count = 0;
        for(StationClusterItem mapItem : items) {
            if (mapItem.getStation().isNonOperable()) {
                ++count;
            }
        }
        return count;
    }

    /**
     * A station with no EVSE ids still counts as one, so every item adds at least 1.
     */
    public static int countEvses(Collection<StationClusterItem> items) {
        int count = 0;
        for(StationClusterItem mapItem : items) {
            if (mapItem.getStation().getEvseIds() != null && mapItem.getStation().getEvseIds().length > 0) {
                count+= mapItem.getStation().getEvseIds().length;
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * Scales sum out of clusterSize to degrees, e.g. 3 of 12 gives 360 / 4 = 90. A sum of 0
     * divides by zero in float, yields Infinity, and the cast gives Integer.MAX_VALUE.
     */
    public static int computeSweepAngle(int clusterSize, int sum) {
        float angleStep = 360 / ((float) clusterSize / (float) sum);
        return (int) angleStep;
    }

    /**
     * The position of this marker. This must always be a valid LatLng.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }

    /**
     * The title of this marker.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The snippet of this marker.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    public Station getStation() {
        return station;
    }
}
