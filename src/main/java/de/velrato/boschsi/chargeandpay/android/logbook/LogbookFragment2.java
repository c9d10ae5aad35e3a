/*
 * Extends the logbook screen with an optional close button. onCreate reads the
 * "bundle_has_back_button" argument. bindToolbar then either switches to the back style with a
 * close icon or posts a CountHolder with the logbook menu title on the EventBus.
 */
package de.velrato.boschsi.chargeandpay.android.logbook;

import android.os.Bundle;
import android.view.View;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.holder.CountHolder;

import org.greenrobot.eventbus.EventBus;

public class LogbookFragment2 extends LogbookFragment {

	private boolean hasBackButton;

	@Override
	protected void bindToolbar(View view) {
		super.bindToolbar(view);

		if (hasBackButton) {
			setToolbarStyle(ToolbarStyle.BACK);
			toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
		} else {
			EventBus.getDefault().post(new CountHolder(R.string.menu_logbook));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// A missing key reads as false, so the toolbar keeps its default style and the event
			// is posted.
			hasBackButton = args.getBoolean("bundle_has_back_button");
		}
	}

}
