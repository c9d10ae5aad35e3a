package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.view.View;

import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The station details: full screen (opened with an active flag) with the list of its charging
 * points, or in the map's bottom panel, where the list follows once the panel is expanded and
 * "start" opens the full screen.
 */
public class ChargingPointDetailsFragment extends StationDetailsFragment {

    @Override
    protected void showRoute(Coordinates coordinates) {
        if (coordinates != null) {
            // Locale.US keeps a decimal point, where a German locale would put commas into the
            // URL; %f gives six decimals, e.g. daddr=52.521900,13.413200.
            openUrl(String.format(Locale.US, "https://maps.google.com/maps?daddr=%f,%f",
                    coordinates.getLatitude(), coordinates.getLongitude()));
        }
    }

    /**
     * Charging is started and stopped per charging point in the spot list.
     */
    @Override
    protected void setupActionButtons() {
        // Stopping is never offered here; from the logbook, starting is not offered either, and
        // the list shows at once.
        stopChargingButton.setVisibility(View.GONE);
        if (fromLogbook) {
            startChargingButton.setVisibility(View.GONE);
            showSpotList();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btStartCharging) {
            // The true flag asks for the full-screen details.
            EventBus.getDefault().post(new StationDetailsHolder(details, true));
        }
    }

    public void onPanelExpanded() {
        showSpotList();
    }

    public void onPanelCollapsed() {
    }

    private void showSpotList() {
        // Adds the list only once; later expansions keep the existing one.
        if (getChildFragmentManager().findFragmentById(R.id.frameLayoutSpotList) == null) {
            // State loss is allowed, so this does not throw when the panel expands after state was
            // saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frameLayoutSpotList, SpotListFragment.newInstance(new Gson().toJson(details)))
                    .commitAllowingStateLoss();
        }
    }
}
