/*
 * Shows the same policy screen as its parent, but with a back arrow as the navigation icon instead
 * of the close icon.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import com.bosch.si.boschapp.R;

public class PolicyConditionsBackFragment extends PolicyConditionsFragment {

    @Override
    protected void applyNavigationIcon() {
        toolbar.setNavigationIcon(R.drawable.bosch_ic_back_left);
    }

}
