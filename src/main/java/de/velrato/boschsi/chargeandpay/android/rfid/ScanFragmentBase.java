/*
 * Subclass of RfidCardListFragment whose bindToolbar only defers to its parent.
 */
package de.velrato.boschsi.chargeandpay.android.rfid;

import android.view.View;

public class ScanFragmentBase extends RfidCardListFragment {

    @Override
    protected void bindToolbar(View v) {
        super.bindToolbar(v);

    }
}
