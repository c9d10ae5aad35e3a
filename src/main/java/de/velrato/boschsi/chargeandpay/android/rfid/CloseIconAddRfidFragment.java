/*
 * Same form as its parent, with a close icon as the toolbar's navigation icon.
 */
package de.velrato.boschsi.chargeandpay.android.rfid;

import android.view.View;

import com.bosch.si.boschapp.R;

public class CloseIconAddRfidFragment extends AddRfidFragment {
    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);

        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
    }
}
