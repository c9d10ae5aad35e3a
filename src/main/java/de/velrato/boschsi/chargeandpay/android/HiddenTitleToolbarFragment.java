/*
 * Toolbar controller for fragments whose showLogo step hides the whole title layout and clears the
 * navigation icon instead of showing a logo.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

public class HiddenTitleToolbarFragment extends ToolbarController {

    public HiddenTitleToolbarFragment(Fragment fragment, Toolbar toolbar, TextView titleView) {
        super(fragment, toolbar, titleView);
    }

    @Override
    protected void showLogo() {
        // Needs the toolbar passed in to contain a view with id layoutToolbarTitle.
        LinearLayout layoutToolbarTitle = toolbar.findViewById(R.id.layoutToolbarTitle);
        layoutToolbarTitle.setVisibility(View.GONE);
        toolbar.setNavigationIcon(null);
    }

}
