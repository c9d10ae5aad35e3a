/*
 * Lists stored connector entries in a RecyclerView, showing each entry's address next to a history
 * icon. A row click hands the whole list and the clicked position to the ItemClickListener given
 * at construction.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and must not be null, since getItemCount calls size on it directly.
     */
    private List<ConnectorEntity> places;
    private ItemClickListener listener;

    public SearchResultsAdapter(ItemClickListener listener, List<ConnectorEntity> places) {
        super();
        this.places = places;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.places.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ResultViewHolder instances.
        ResultViewHolder viewHolder = (ResultViewHolder) holder;
        viewHolder.addressText.setText(places.get(position).getAddress());
        // The lambda passes the list held at click time and the position captured when the row was
        // bound.
        viewHolder.row.setOnClickListener((v) -> {
            listener.onItemClick(this.places, position);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the search_items layout, which must contain the predictedRow, address and
        // image views.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_items, parent, false);
        return new ResultViewHolder(rootView);
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;
        private TextView addressText;
        private ImageView icon;

        public ResultViewHolder(View itemView) {
            super(itemView);
            this.row = itemView.findViewById(R.id.predictedRow);
            this.addressText = itemView.findViewById(R.id.address);
            this.icon = itemView.findViewById(R.id.image);
            // Every row shows the same history icon, so it is set once when the holder is created
            // rather than on each bind.
            this.icon.setImageResource(R.drawable.ic_history);
        }
    }

    /**
     * Receives the adapter's list and the clicked index, so the callee picks the entry itself.
     */
    public interface ItemClickListener{
        void onItemClick(List<ConnectorEntity> places, int position);
    }


}
