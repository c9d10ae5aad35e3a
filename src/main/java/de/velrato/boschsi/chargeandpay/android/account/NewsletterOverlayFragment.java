/*
 * Newsletter screen that differs from its parent only in using the overlay close icon for toolbar
 * navigation.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.view.View;

import com.bosch.si.boschapp.R;

public class NewsletterOverlayFragment extends NewsletterFragment {

    @Override
    protected void bindToolbar(final View view) {
        super.bindToolbar(view);
        toolbar.setNavigationIcon(R.drawable.ic_close_overlay);
    }
}
