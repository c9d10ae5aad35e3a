package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.view.View;

/**
 * {@linkplain android.app.Fragment Fragment} displaying the favourite station
 * screen.
 */
public class FavouriteStationsScreenFragment extends FavouriteStationsFragment {

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
    }
}
