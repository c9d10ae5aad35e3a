package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.view.View;

import com.bosch.si.boschapp.R;

/**
 * {@linkplain android.app.Fragment Fragment} sending the user's feedback on a
 * charging station, with a close icon in the toolbar.
 */
public class StationFeedbackFullscreenFragment extends StationFeedbackFragment {


    @Override
    protected void bindToolbar(View view) {

        super.bindToolbar(view);
        // Runs after the base binding so the close icon and the button fonts apply to the views it
        // creates.
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
        applyButtonFonts(sendButton);
    }



}
