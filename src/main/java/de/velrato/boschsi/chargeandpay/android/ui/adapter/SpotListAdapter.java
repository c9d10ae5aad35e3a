/*
 * Lists the charging spots of one station in a RecyclerView, one row per entry in the station's
 * evse id array. From each row the user can expand details, refresh, read extra info, or start and
 * stop charging. Row content comes from a SpotList: a map from evse id to SpotDetails, where an
 * absent or null entry means not yet loaded, and a list of ids currently running. Each clickable
 * view carries its row's evse id as its tag, and the holder's onClick reads that tag back to
 * choose a listener callback. The expanded state is stored per evse id, so toggling animates and
 * records it, and binding re-applies it without animation.
 */
package de.velrato.boschsi.chargeandpay.android.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;

import java.util.HashMap;

public class SpotListAdapter extends RecyclerView.Adapter<SpotListAdapter.SpotViewHolder> {

    // ================================================================================
    // Constants
    // ================================================================================

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    // ================================================================================
    // Interfaces
    // ================================================================================

    public interface SpotListener {
        /**
         * isRunningStatus is true when the spot is in the running list, so the receiver can tell a
         * stop request from a start request.
         */
        void onChargingToggle(String evseId, boolean isRunningStatus);

        /**
         * Called when the refresh icon is tapped, or when start is tapped before the spot's
         * details are loaded.
         */
        void onRefresh(String evseId);

        /**
         * Receives the spot's non-empty additional-info text.
         */
        void onInfoClick(String info);

    }

    // ================================================================================
    // Inner Classes
    // ================================================================================

    public class SpotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Views of one spot row; the clickable ones use this holder as their click listener and
         * receive the evse id as their tag on each bind.
         */
        private RelativeLayout parentLayout;
        private TextView evseIdText;
        private TextView chargerCapacityText;
        private ImageView availabilityIcon;
        private ImageView runningIcon;
        private ImageView additionalInfoIcon;
        private TextView spotInfoText;
        private LinearLayout plugTypeLayout;
        private ImageView refreshButton;
        private RelativeLayout detailsLayout;
        private ImageView collapseIcon;
        private TextView chargerCapacityLabel;
        private LinearLayout spotListLayout;
        private TextView startChargingButton;


        public SpotViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.layoutParentSpotList);
            // Setting a click listener replaces any earlier one, so the repeated registrations
            // below still produce one onClick per tap.
            parentLayout.setOnClickListener(this);

            evseIdText = itemView.findViewById(R.id.textViewEvseId);

            detailsLayout = itemView.findViewById(R.id.layoutSpotDetails);
            chargerCapacityText = itemView.findViewById(R.id.textViewChargerCapacity);
            plugTypeLayout = itemView.findViewById(R.id.layoutPlugType);

            refreshButton = itemView.findViewById(R.id.imageViewRefresh);
            refreshButton.setOnClickListener(this);

            availabilityIcon = itemView.findViewById(R.id.imageViewAvailability);
            runningIcon = itemView.findViewById(R.id.imageViewSpotRunningStatus);
            additionalInfoIcon = itemView.findViewById(R.id.imageViewAdditionalInfo);
            additionalInfoIcon.setOnClickListener(this);
            spotInfoText = itemView.findViewById(R.id.textViewSpotInfo);

            refreshButton = itemView.findViewById(R.id.imageViewRefresh);
            refreshButton.setOnClickListener(this);

            spotListLayout = itemView.findViewById(R.id.layoutParentSpotListLinear);
            parentLayout.setOnClickListener(this);

            chargerCapacityLabel = itemView.findViewById(R.id.textViewChargerCapacityLabel);

            collapseIcon = itemView.findViewById(R.id.imageViewCollapseView);
            // This lookup overrides the previous assignment, so spotListLayout refers to
            // layoutSpotList when tags are set and when the row is toggled or rebound.
            spotListLayout = itemView.findViewById(R.id.layoutSpotList);

            startChargingButton = itemView.findViewById(R.id.buttonStartCharging);
            startChargingButton.setOnClickListener(this);

        }

        /**
         * Expands or collapses the row based on spotListLayout's current visibility, scaling the
         * shown parts from 0 to 1 over 300 ms, and records the result in the adapter's
         * expandedStates under evseId. It uses the outer adapter's context and map, which is why
         * the holder is an inner class.
         */
        private void toggleDetails(String evseId) {
            // The current state is read from the view rather than the map; the two match because
            // updateExpandState sets both layouts from the map on every bind.
            if (spotListLayout.getVisibility() == View.GONE) {
                detailsLayout.setVisibility(View.VISIBLE);
                // Prepare the View for the animation
                detailsLayout.setScaleY(0);
                detailsLayout.setScaleX(0);
                // Start the animation
                detailsLayout.animate()
                        .scaleY(1.0f).scaleX(1.0f)
                        .setDuration(300)
                        .setInterpolator(INTERPOLATOR)
                        .start();

                spotListLayout.setVisibility(View.VISIBLE);
                // Prepare the View for the animation
                spotListLayout.setScaleY(0);
                spotListLayout.setScaleX(0);
                // Start the animation
                spotListLayout.animate()
                        .scaleY(1.0f).scaleX(1.0f)
                        .setDuration(300)
                        .setInterpolator(INTERPOLATOR)
                        .start(); // Start the animation

                // The collapsed capacity summary shrinks away while details open. A label that is
                // GONE because there is no capacity is left untouched, and this one ends
                // INVISIBLE, so it keeps its space.
                if (chargerCapacityLabel != null && chargerCapacityLabel.getVisibility() != View.GONE) {
                    chargerCapacityLabel.setScaleY(1.f);
                    chargerCapacityLabel.setScaleX(1.f);
                    // Start the animation
                    chargerCapacityLabel.animate()
                            .scaleY(0.0f).scaleX(0.0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    chargerCapacityLabel.setVisibility(View.INVISIBLE);
                                }
                            })
                            .setInterpolator(INTERPOLATOR)
                            .start(); // Start the animation
                }

                // The arrow points up while the row is expanded and down while it is collapsed.
                collapseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));

                expandedStates.put(evseId, true);

            } else {
                detailsLayout.setVisibility(View.GONE);
                spotListLayout.setVisibility(View.GONE);

                // On collapse, a label that has capacity text grows back from scale 0 to 1.
                if (chargerCapacityLabel != null && chargerCapacityLabel.getVisibility() != View.GONE) {

                    chargerCapacityLabel.setVisibility(View.VISIBLE);
                    // Prepare the View for the animation
                    chargerCapacityLabel.setScaleY(0.0f);
                    chargerCapacityLabel.setScaleX(0.0f);

                    // Start the animation
                    chargerCapacityLabel.animate()
                            .scaleY(1.0f).scaleX(1.0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    chargerCapacityLabel.setVisibility(View.VISIBLE);
                                }
                            })

                            .setInterpolator(INTERPOLATOR)
                            .start(); // Start the animation
                }

                collapseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));

                expandedStates.put(evseId, false);


            }
        }

        /**
         * Applies the stored state without animation, treating an id that was never toggled as
         * collapsed. The capacity label is switched only when it is not GONE, so a label hidden
         * for missing capacity stays hidden.
         */
        private void updateExpandState(String evseId) {
            if (!expandedStates.containsKey(evseId) || !expandedStates.get(evseId)) {
                detailsLayout.setVisibility(View.GONE);
                spotListLayout.setVisibility(View.GONE);

                if (chargerCapacityLabel != null && chargerCapacityLabel.getVisibility() != View.GONE) {
                    chargerCapacityLabel.setVisibility(View.VISIBLE);
                }
                collapseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));

            } else {
                detailsLayout.setVisibility(View.VISIBLE);
                spotListLayout.setVisibility(View.VISIBLE);

                if (chargerCapacityLabel != null && chargerCapacityLabel.getVisibility() != View.GONE) {
                    chargerCapacityLabel.setVisibility(View.INVISIBLE);
                }
                collapseIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String evseId = "";
            if (v.getTag() != null) {
                evseId += v.getTag();
            }

            switch (id) {
                case R.id.imageViewRefresh:
                    if (!TextUtils.isEmpty(evseId)) {
                        listener.onRefresh(evseId);
                    }
                    break;
                case R.id.imageViewAdditionalInfo:
                    // The info dialog is requested only when the spot's details are loaded and
                    // have non-empty additional info.
                    if (!TextUtils.isEmpty(evseId) && spotList != null && spotList.getHashMapSpotList().get(evseId) != null
                            && !TextUtils.isEmpty(spotList.getHashMapSpotList().get(evseId).getAdditionalInfo())) {
                        listener.onInfoClick(spotList.getHashMapSpotList().get(evseId).getAdditionalInfo());
                    }
                    break;
                case R.id.layoutParentSpotList:
                    if (!TextUtils.isEmpty(evseId)) {
                        toggleDetails(evseId);
                    }
                    break;
                case R.id.buttonStartCharging:
                    if (!TextUtils.isEmpty(evseId)) {
                        // With details loaded, the toggle is sent when the spot is available
                        // (start) or is charging and also in the running list (stop); for example,
                        // a charging spot that is not in the running list does nothing. Without
                        // details, a refresh is requested instead.
                        if (spotList.getHashMapSpotList().get(evseId) != null) {
                            boolean isAvailableStatus = spotList.getHashMapSpotList().get(evseId).getStatus().equals(Station.Status.AVAILABLE.name());
                            boolean isChargingStatus = spotList.getHashMapSpotList().get(evseId).getStatus().equals(Station.Status.CHARGING.name());
                            if (isAvailableStatus || (isChargingStatus && spotList.getRunningSpotList().contains(evseId))) {
                                boolean isRunningStatus = spotList.getRunningSpotList().contains(evseId);
                                listener.onChargingToggle(evseId, isRunningStatus);
                            }
                        } else {
                            // No details loaded for this spot yet
                            listener.onRefresh(evseId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    // ================================================================================
    // Members
    // ================================================================================

    private Context context;

    /**
     * Supplies the evse id array; its order fixes which spot appears at each row position.
     */
    private StationDetails stationDetails;

    /**
     * Details map and running list, kept by reference, so updates to it appear on the next bind.
     */
    private SpotList spotList;

    /**
     * Expanded flag per evse id, keyed by id rather than position so the state follows the spot
     * when rows are recycled; entries are never removed.
     */
    private HashMap<String, Boolean> expandedStates = new HashMap<>();
    /**
     * Null until setListener is called.
     */
    private SpotListener listener;


    // ================================================================================
    // Constructors
    // ================================================================================

    public SpotListAdapter(Context context, StationDetails stationDetails, SpotList spotList) {
        this.context = context;
        this.stationDetails = stationDetails;
        this.spotList = spotList;
    }


    // ================================================================================
    // Inherited methods
    // ================================================================================

    @Override
    public SpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_spotlist, parent, false);
        return new SpotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpotViewHolder holder, int position) {
        // The position indexes the same array that getItemCount measures.
        String evseId = stationDetails.getStation().getEvseIds()[position];
        holder.evseIdText.setText(evseId);
        // Every clickable view is re-tagged with this row's id, so a recycled holder reports the
        // new spot in onClick.
        holder.refreshButton.setTag(evseId);
        holder.parentLayout.setTag(evseId);
        holder.additionalInfoIcon.setTag(evseId);
        holder.spotListLayout.setTag(evseId);
        holder.startChargingButton.setTag(evseId);
        if (spotList.getRunningSpotList().contains(evseId)) {
            holder.runningIcon.setImageResource(R.drawable.ic_spot_stop);
        } else {
            holder.runningIcon.setImageResource(R.drawable.ic_spot_start);
        }

        // Details count as loaded only when the key is present and maps to a non-null value.
        if (spotList.getHashMapSpotList().containsKey(evseId) && spotList.getHashMapSpotList().get(evseId) != null) {
            SpotDetails spotDetails = spotList.getHashMapSpotList().get(evseId);
            bindSpotDetails(holder, spotDetails);
            showPlugTypes(holder, spotDetails.getPlugTypes());
        } else {
            // No details yet: a recycled holder drops its previous spot's details and offers the refresh.
            holder.availabilityIcon.setVisibility(View.INVISIBLE);
            holder.additionalInfoIcon.setVisibility(View.GONE);
            holder.startChargingButton.setEnabled(true);
            holder.chargerCapacityText.setText("");
            holder.chargerCapacityLabel.setVisibility(View.GONE);
            holder.plugTypeLayout.setVisibility(View.GONE);
            holder.spotInfoText.setText("");
            holder.refreshButton.setVisibility(View.VISIBLE);
        }

        // This runs last because bindSpotDetails may have just stored an expanded state for a
        // running spot.
        holder.updateExpandState(evseId);
    }


    @Override
    public int getItemCount() {
        // One row per evse id, whether or not its details are loaded.
        return stationDetails.getStation().getEvseIds().length;
    }


    // ================================================================================
    // Private methods
    // ================================================================================

    private void showPlugTypes(SpotViewHolder holder, String[] plugTypes) {
        holder.plugTypeLayout.setVisibility(View.VISIBLE);

        SparseBooleanArray activePlugTypes = new SparseBooleanArray();

        activePlugTypes.put(R.id.plugType1, false);
        activePlugTypes.put(R.id.plugType2, false);
        activePlugTypes.put(R.id.plugType3, false);
        activePlugTypes.put(R.id.plugTypeCss, false);
        activePlugTypes.put(R.id.plugChademo, false);
        activePlugTypes.put(R.id.plugTypeHousehold, false);


        for (String plugType : plugTypes) {
            if (PreferenceKeys.plugTypeIds.containsKey(plugType)) {
                activePlugTypes.put(PreferenceKeys.plugTypeIds.get(plugType), true);
            }
        }

        // Iterates the array by index; ids with no matching view in this layout are skipped.
        for (int i = 0; i < activePlugTypes.size(); i++) {
            View plugType = holder.plugTypeLayout.findViewById(activePlugTypes.keyAt(i));

            if (plugType != null) {
                plugType.setVisibility(activePlugTypes.valueAt(i) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills a row from loaded details. Status is looked up again in the map using the details' own
     * evse id, so that id must be a key of the map.
     */
    private void bindSpotDetails(SpotViewHolder holder, SpotDetails spotDetails) {
        holder.refreshButton.setVisibility(View.GONE);

        boolean isAvailableStatus = spotList.getHashMapSpotList().get(spotDetails.getEvseId()).getStatus().equals(Station.Status.AVAILABLE.name());
        boolean isRunningStatus = spotList.getRunningSpotList().contains(spotDetails.getEvseId());

        // Start/stop is enabled for an available spot or one this app is running. For example, a
        // charging spot in the running list is enabled and shows busy, while a charging spot not
        // in the list is disabled.
        holder.startChargingButton.setEnabled(isAvailableStatus || (isRunningStatus));
        // Icon priority is not operable, then busy, then available; an available spot that is also
        // in the running list shows busy.
        boolean isBusy = !isAvailableStatus || (isRunningStatus);

        boolean isNotOperableStatus = spotList.getHashMapSpotList().get(spotDetails.getEvseId()).getStatus()
                .equals(Station.Status.NOT_OPERABLE.name());
        holder.availabilityIcon.setImageResource(isNotOperableStatus
                ? R.drawable.ic_spot_static :
                isBusy ? R.drawable.ic_spot_busy : R.drawable.ic_spot_available);
        holder.availabilityIcon.setVisibility(View.VISIBLE);

        holder.additionalInfoIcon.setVisibility(TextUtils.isEmpty(spotDetails.getAdditionalInfo()) ? View.GONE : View.VISIBLE);
        if (!isAvailableStatus) {
            holder.runningIcon.setVisibility(View.GONE);
        }

        // The capacity text feeds both the detail view and the collapsed summary label. Without it
        // the label is set to GONE, which excludes it from the toggle animations.
        if (!TextUtils.isEmpty(spotDetails.getChargerCapacityText())) {
            holder.chargerCapacityText.setText(spotDetails.getChargerCapacityText());
            holder.chargerCapacityLabel.setText(spotDetails.getChargerCapacityText());
            holder.chargerCapacityText.setVisibility(View.VISIBLE);
            holder.chargerCapacityLabel.setVisibility(View.VISIBLE);
        } else {

            holder.chargerCapacityText.setVisibility(View.INVISIBLE);
            holder.chargerCapacityLabel.setVisibility(View.GONE);
        }

        // Shows the loading text until a tariff arrives. The value "error_fetch_tariff", matched
        // ignoring case, instead shows the refresh button and a refresh hint.
        String tariff = context.getString(R.string.android_loading);
        if (!TextUtils.isEmpty(spotDetails.getTariff())) {
            tariff = spotDetails.getTariff();

            if (tariff.equalsIgnoreCase("error_fetch_tariff")) {
                holder.refreshButton.setVisibility(View.VISIBLE);

                tariff = context.getString(R.string.tarrif_refresh_desc);
            }
        }


        holder.spotInfoText.setText(tariff);

        // A running spot with a known tariff is opened once, while its row was never toggled;
        // updateExpandState then shows the stored state, so a rebind keeps it.
        if (isRunningStatus && spotDetails.getTariff() != null && !expandedStates.containsKey(spotDetails.getEvseId())) {
            expandedStates.put(spotDetails.getEvseId(), true);
        }

    }

    /**
     * Must be called before any row is clicked, because onClick calls the listener without a null
     * check.
     */
    public void setListener(SpotListener listener) {
        this.listener = listener;
    }
}
