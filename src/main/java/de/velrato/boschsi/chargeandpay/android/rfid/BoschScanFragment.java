package de.velrato.boschsi.chargeandpay.android.rfid;

import android.view.View;

import com.bosch.si.boschapp.R;

/**
 * Variant of {@link QrScanFragment} that sets a different close icon in the toolbar.
 */
public class BoschScanFragment extends QrScanFragment {

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
    }
}
