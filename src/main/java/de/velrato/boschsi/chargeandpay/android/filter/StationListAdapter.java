/*
 * Binds StationListItem rows into list_station_item views for a RecyclerView and forwards row taps
 * to an OnStationClickListener. The constructor keeps the caller's list reference, so the owner
 * changes that list in place and calls notifyDataSetChanged, and getItemCount follows its current
 * size.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationListItem;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;

import java.util.List;

public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> {

    private Context context;

    private List<StationListItem> stations;

    private OnStationClickListener listener;

    public StationListAdapter(final Context context, final List<StationListItem> stations, final OnStationClickListener listener) {
        this.context = context;
        this.stations = stations;
        this.listener = listener;
    }

    @Override
    public StationListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_station_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final StationListAdapter.ViewHolder holder, final int position) {

        // The isEmpty guard skips binding while the list has been cleared.
        if(!stations.isEmpty()) {
            // The status view carries the station name, or "-" when there is none; the other text
            // fields fall back to an empty string.
            holder.statusView.setText(stations.get(position).getName() != null ? stations.get(position).getName() : "-");
            // The first EVSE id is read, so every item needs a non-empty id array.
            holder.evseIdView.setText(stations.get(position).getEvseIds()[0] != null ? stations.get(position).getEvseIds()[0] : "");
            holder.addressView.setText(stations.get(position).getAddress() != null ? stations.get(position).getAddress() : "");
            // Distance is formatted through the km_string resource, with the item's distance as
            // its argument.
            holder.distanceView.setText(stations.get(position).getDistanceInKm() != null ? context.getString(R.string.km_string, stations.get(position).getDistanceInKm()) : "");

            // The status must be non-null here. A NOT_OPERABLE station gets the static icon
            // whatever its availability; any other station gets the available or busy icon
            // according to isAvailable.
            boolean stationOffline= stations.get(position).getStatus().equals(Station.Status.NOT_OPERABLE.name());
            int drawableId = stationOffline ? R.drawable.ic_spot_static : (stations.get(position).isAvailable() ? R.drawable.ic_spot_available : R.drawable.ic_spot_busy );
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

            holder.capacityView.setText(stations.get(position).getCapacity() != null ? stations.get(position).getCapacity() : "");
            // The access icon is shown only when the layout has the view and accessTypeIcons holds
            // an entry for the type, and the type is also kept as the view's tag. Otherwise the
            // view is hidden, so a recycled row does not keep an old icon.
            if (PreferenceKeys.accessTypeIcons.containsKey(stations.get(position).getAccessType())
                    && holder.accessTypeView != null) {
                holder.accessTypeView.setVisibility(View.VISIBLE);
                holder.accessTypeView.setImageResource(PreferenceKeys.accessTypeIcons.get(stations.get(position).getAccessType()));
                holder.accessTypeView.setTag(stations.get(position).getAccessType());
            }else if(holder.accessTypeView != null){
                holder.accessTypeView.setVisibility(View.GONE);
            }

            // The listener captures the position from this bind and reads the item from the
            // current list when tapped.
            holder.itemParent.setOnClickListener(v -> {
                StationListAdapter.this.listener.onStationClick(stations.get(position));
            });
        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Looks up the row's subviews once per inflated view. accessTypeView is null when the layout
     * has no such id, which is why onBindViewHolder checks it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView evseIdView;
        TextView statusView;
        TextView addressView;
        TextView capacityView;
        TextView distanceView;
        ImageView accessTypeView;
        LinearLayout itemParent;


        public ViewHolder(final View view) {
            super(view);
            evseIdView = view.findViewById(R.id.station_evseid);
            statusView = view.findViewById(R.id.station_status);
            addressView = view.findViewById(R.id.station_address);
            capacityView = view.findViewById(R.id.station_capacity);
            distanceView = view.findViewById(R.id.station_distance);
            accessTypeView = view.findViewById(R.id.station_access_type);
            itemParent = view.findViewById(R.id.station_item_parent);
        }

    }

    /**
     * Receives clicks on a station row.
     */
    public interface OnStationClickListener {
        /**
         * Called with the item of the tapped row.
         */
        void onStationClick(final StationListItem station);
    }
}
