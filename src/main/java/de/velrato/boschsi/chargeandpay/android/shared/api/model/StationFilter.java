/*
 * Holds the criteria for a station search: plug types, position, capacity bounds, range, price
 * cap, and the availability and amenity flags. Gson maps each field to the JSON key in its
 * @SerializedName. Callers fill it through the setters; the boxed Double and Integer fields can
 * stay null, while the primitives default to 0 or false. equals and hashCode compare filters by
 * value. hashCode reads only the position, range and capacity fields, all of which equals also
 * compares, so equal filters always share a hash code.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;

import java.util.List;

public class StationFilter {
    @SerializedName("plugTypes")
    private List<PlugType> mPlugTypes;

    @SerializedName("coords")
    private Coordinates mCoords;

    /**
     * May be null; hashCode then uses 1 in its place, and equals treats two nulls as a match.
     */
    @SerializedName("minCapacity")
    private Double mMinCapacity;

    @SerializedName("maxCapacity")
    private Double mMaxCapacity;

    /**
     * Primitive, so it is 0 unless set; hashCode subtracts it from the whole-degree sum of the
     * coordinates.
     */
    @SerializedName("rangeInMeters")
    private int mRangeInMeters;

    /**
     * Boxed so it can stay null; equals compares it but hashCode ignores it.
     */
    @SerializedName("maxPrice")
    private Integer mMaxPrice;

    @SerializedName("onlyAvailable")
    private boolean mOnlyAvailable;

    @SerializedName("restaurants")
    private boolean mRestaurants;

    @SerializedName("supermarkets")
    private boolean mSuperMarkets;

    public Double getMaxCapacity() {
        return mMaxCapacity;
    }

    public Integer getMaxPrice() {
        return mMaxPrice;
    }

    public Double getMinCapacity() {
        return mMinCapacity;
    }

    public List<PlugType> getPlugTypes() {
        return mPlugTypes;
    }

    public int getRangeInMeters() {
        return mRangeInMeters;
    }

    public boolean getRestaurants() {
        return mRestaurants;
    }

    public boolean getSuperMarkets() {
        return mSuperMarkets;
    }

    /**
     * Roughly buckets filters by whole-degree position and range. A null mMinCapacity or
     * mMaxCapacity counts as 1. For example, lat 51.3,
     * lon 7.9, range 500, min 11.0, max 22.0 gives (58 - 500) * 11 / 22 = -221.
     */
    @Override
    public int hashCode() {
        double hashCode;
        // Without coordinates the range alone seeds the value, before the capacity ratio is
        // applied.
        if(mCoords == null) {
            hashCode = mRangeInMeters;
        } else {
            // The casts truncate toward zero, so 51.9 and 51.1 both give 51 and -0.5 gives 0; any
            // two positions with the same whole-degree sum share this value.
            int mapSquare = (int) mCoords.getLatitude() + (int) mCoords.getLongitude();
            hashCode = mapSquare - mRangeInMeters;
        }
        // The math runs in double so the capacity ratio keeps its fraction until the final cast. A
        // max capacity of 0.0 makes the quotient infinite or NaN, which the cast turns into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        return (int)( (hashCode * (mMinCapacity != null ? mMinCapacity : 1)) / (mMaxCapacity != null ? mMaxCapacity : 1));
    }

    public boolean isOnlyAvailable() {
        return mOnlyAvailable;
    }

    public void setCoords(Coordinates coords) {
        mCoords = coords;
    }

    public void setMaxCapacity(Double maxCapacity) {
        mMaxCapacity = maxCapacity;
    }

    public void setMaxPrice(Integer maxPrice) {
        mMaxPrice = maxPrice;
    }

    public void setMinCapacity(Double minCapacity) {
        mMinCapacity = minCapacity;
    }

    public void setOnlyAvailable(boolean onlyAvailable) {
        mOnlyAvailable = onlyAvailable;
    }

    public void setPlugTypes(List<PlugType> plugTypes) {
        mPlugTypes = plugTypes;
    }

    public void setRangeInMeters(int rangeInMeters) {
        mRangeInMeters = rangeInMeters;
    }

    public void setRestaurants(boolean restaurants) {
        mRestaurants = restaurants;
    }

    public void setSuperMarkets(boolean superMarkets) {
        mSuperMarkets = superMarkets;
    }

    /**
     * Compares every field.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing exact classes means no subclass instance is ever equal to a StationFilter,
        // which keeps equals symmetric.
        if (obj == null || StationFilter.class != obj.getClass())
            return false;

        StationFilter stationFilter = (StationFilter) obj;
        // The primitive fields are checked first. Each object field then counts two nulls as equal
        // and otherwise defers to that type's own equals.
        if (mRangeInMeters != stationFilter.mRangeInMeters)
            return false;
        if (mOnlyAvailable != stationFilter.mOnlyAvailable)
            return false;
        if (mRestaurants != stationFilter.mRestaurants)
            return false;
        if (mSuperMarkets != stationFilter.mSuperMarkets)
            return false;
        if (mCoords == null ? stationFilter.mCoords != null : !mCoords.equals(stationFilter.mCoords))
            return false;
        if (mPlugTypes == null ? stationFilter.mPlugTypes != null : !mPlugTypes.equals(stationFilter.mPlugTypes))
            return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values match.
        if (mMaxCapacity == null ? stationFilter.mMaxCapacity != null : !mMaxCapacity.equals(stationFilter.mMaxCapacity))
            return false;
        if (mMinCapacity == null ? stationFilter.mMinCapacity != null : !mMinCapacity.equals(stationFilter.mMinCapacity))
            return false;
        return mMaxPrice == null ? stationFilter.mMaxPrice == null : mMaxPrice.equals(stationFilter.mMaxPrice);
    }
}
