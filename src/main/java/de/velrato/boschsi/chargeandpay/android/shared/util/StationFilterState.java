/*
 * Gson-mapped pair of an active flag and a StationFilter, stored under the JSON names "isActive"
 * and "filter". The add and remove helpers edit the filter's plug type list in place. equals and
 * hashCode both use the flag and the filter, so equal states hash alike.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.PlugType;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;

import java.util.ArrayList;

public class StationFilterState {

    @com.google.gson.annotations.SerializedName("isActive")
    private boolean active;
    @com.google.gson.annotations.SerializedName("filter")
    private StationFilter filter;

    /**
     * Requires a non-null filter. Creates the list on first use and skips a type that is already
     * present, so adding TYPE_2 twice leaves one entry.
     */
    public void addPlugType(PlugType plugType) {
        if(filter.getPlugTypes() == null){
            filter.setPlugTypes(new ArrayList<>());
        }
        if (!filter.getPlugTypes().contains(plugType)) {
            filter.getPlugTypes().add(plugType);
        }
    }

    public StationFilter getFilter() {
        return filter;
    }

    public boolean isActive() {
        return active;
    }

    public void removePlugType(PlugType plugType) {
        // Removes only when present. List.remove(Object) drops the first occurrence.
        if (filter.getPlugTypes() != null && filter.getPlugTypes().contains(plugType)) {
            filter.getPlugTypes().remove(plugType);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact class, so a subclass instance is never equal.
        if (o == null || StationFilterState.class != o.getClass())
            return false;

        StationFilterState that = (StationFilterState) o;

        if (active != that.active)
            return false;
        return filter != null ? filter.equals(that.filter) : that.filter == null;

    }

    public void setFilter(StationFilter filter) {
        this.filter = filter;
    }

    @Override public int hashCode() {
        // Uses the same constants as Boolean.hashCode, so active with a null filter gives 1231.
        // The filter's hash is added, not multiplied in.
        int result = (active ? 1231 : 1237);
        result = (filter != null ? result + filter.hashCode() : result);
        return result;
    }
}
