/*
 * Reuses ScanEvseIdFragment and, after the base binding sets up the toolbar, replaces its
 * navigation icon with bosch_ic_close.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.view.View;

import com.bosch.si.boschapp.R;

public class CloseToolbarFragment extends ScanEvseIdFragment {
    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
    }
}
