/*
 * Restyles the inherited information screen. After the parent has bound its views, the internet
 * label gets the default font in bold, and each inherited button gets the same font at normal
 * weight.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

public class InfoFragment extends InformationFragment {

    private TextView infoLabel;

    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);

        infoLabel = rootView.findViewById(R.id.information_bosch_internet_label);
        infoLabel.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.BOLD);

        // Buttons missing from the layout are null, and applyFont skips them.
        applyFont(companyButton, groupButton, supportButton, copyrightButton, legalNoticeButton, providerButton, faqButton);
    }

    private void applyFont(Button... buttons) {
        for(Button button : buttons) {
            if(button != null) {
                // A new Typeface is created for every button from the font path string resource.
                button.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.NORMAL);
            }
        }
    }
}
