/*
 * Shows a list of favourite charging stations in a RecyclerView, one row per list entry, and
 * passes delete taps and row taps back to a listener as adapter positions. onCreateViewHolder
 * inflates the row layout, and the holder looks up its views once per inflated row.
 * onBindViewHolder then fills in the name, address, status icon, capacity and access-type icon
 * from the station at that position. The list is kept by reference, so changes the caller makes to
 * it show up in getItemCount and in later binds.
 */
package de.velrato.boschsi.chargeandpay.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStation;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;

import java.util.List;

public class FavouriteStationAdapter extends RecyclerView.Adapter<FavouriteStationAdapter.FavouriteStationViewHolder> {


    /**
     * The caller's list, read by position on every bind; getItemCount calls size() on it, so it
     * must not be null.
     */
    private List<FavouriteChargingStation> stations;
    /**
     * Receives delete and row clicks without a null check, so it must be set for any row that can
     * be clicked.
     */
    private FavouriteStationListener listener;


    public FavouriteStationAdapter(Context context, List<FavouriteChargingStation> stations, FavouriteStationListener listener) {
        this.stations = stations;
        this.listener = listener;
    }

    @Override
    public FavouriteStationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_favourite_station, parent, false);
        return new FavouriteStationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FavouriteStationViewHolder holder, final int position) {
        // With an empty list getItemCount is 0, so this guard only matters if the list empties
        // between counting and binding.
        if (!stations.isEmpty()) {
            // The station name goes into the status view, which also carries the status icon set
            // below; a null name shows "-".
            holder.status.setText(stations.get(position).getStationName() != null ? stations.get(position).getStationName()
                    : "-");

            // Joins street, " number", ", city" and " zip", skipping each part that is null or
            // empty; for example "Main St", "5", empty city and "12345" give "Main St 5 12345".
            // getAddress() itself must not be null.
            final String address = "" + (TextUtils.isEmpty(stations.get(position).getAddress().getStreet()) ? ""
                    : stations.get(position).getAddress().getStreet())
                    + (TextUtils.isEmpty(stations.get(position).getAddress().getStreetNumber()) ? ""
                    : " " + stations.get(position).getAddress().getStreetNumber())
                    + (TextUtils.isEmpty(stations.get(position).getAddress().getCity()) ? ""
                    : ", " + stations.get(position).getAddress().getCity())
                    + (TextUtils.isEmpty(stations.get(position).getAddress().getZipCode()) ? ""
                    : " " + stations.get(position).getAddress().getZipCode());
            holder.address.setText(address);
            // Statuses are compared by enum name, so getDeviceStatus() must not be null. Not
            // operable takes priority over available, and any other status, such as charging,
            // shows the busy icon.
            final boolean isNotOperable = stations.get(position).getDeviceStatus().equals(Station.Status.NOT_OPERABLE.name());
            boolean isAvailable = stations.get(position).getDeviceStatus().equals(Station.Status.AVAILABLE.name());
            holder.status.setCompoundDrawablesWithIntrinsicBounds(isNotOperable ? R.drawable.ic_spot_static :
                    isAvailable ? R.drawable.ic_spot_available : R.drawable.ic_spot_busy, 0, 0, 0);

            // A null capacity shows as empty text rather than "null".
            holder.capacity.setText((stations.get(position).getChargerCapacity() != null ?
                    stations.get(position).getChargerCapacity() : ""));

            // The access-type view may be missing from the layout, hence the null checks. The icon
            // is shown only when the restriction has an entry in accessTypeIcons; otherwise it is
            // hidden, so a recycled row does not keep the previous station's icon.
            if (PreferenceKeys.accessTypeIcons.containsKey(stations
                    .get(position).getAccessRestriction()) && holder.accessType != null) {
                holder.accessType.setVisibility(View.VISIBLE);
                holder.accessType.setImageResource(PreferenceKeys.accessTypeIcons.
                        get(stations.get(position).getAccessRestriction()));
                holder.accessType.setTag(stations.get(position).getAccessRestriction());
            }
            else if (holder.accessType != null) {
                holder.accessType.setVisibility(View.GONE);
            }

            // Both click handlers are replaced on every bind and report the position given to this
            // bind.
            holder.deleteButton.setOnClickListener(view -> listener.onDeleteClick(position));

            holder.itemParent.setOnClickListener(view -> listener.onItemClick(position));
        }
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Keeps the row's views so binding does not repeat findViewById; evseId and distance are
     * looked up but not stored.
     */
    public class FavouriteStationViewHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView address;
        TextView capacity;
        ImageView accessType;
        LinearLayout itemParent;
        ImageView deleteButton;

        public FavouriteStationViewHolder(View view) {
            super(view);
            TextView evseId = view.findViewById(R.id.station_evseid);
            status = view.findViewById(R.id.station_status);
            address = view.findViewById(R.id.station_address);
            capacity = view.findViewById(R.id.station_capacity);
            TextView distance = view.findViewById(R.id.station_distance);
            accessType = view.findViewById(R.id.station_access_type);
            itemParent = view.findViewById(R.id.station_item_parent);
            deleteButton = view.findViewById(R.id.imageViewDeleteFavouriteStation);
        }
    }

    /**
     * Row actions; both callbacks receive the adapter position of the tapped row.
     */
    public interface FavouriteStationListener {
        void onDeleteClick(int position);
        void onItemClick(int position);
    }
}
