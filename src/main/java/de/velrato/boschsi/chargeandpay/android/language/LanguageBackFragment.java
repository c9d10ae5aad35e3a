/*
 * Adds padding around the checked language button, on top of the checkmark the parent draws.
 */
package de.velrato.boschsi.chargeandpay.android.language;

import android.widget.Button;

public class LanguageBackFragment extends LanguageFragment {

    @Override
    protected void updateCheckmark(String locale) {
        super.updateCheckmark(locale);

        float density = getResources().getDisplayMetrics().density;

        Button selectedButton;

        if (locale.equalsIgnoreCase("en_US")) {
            selectedButton = enButton;
        } else if (locale.equalsIgnoreCase("de_DE")) {
            selectedButton = deButton;
        } else {
            // Other locales get no padding, just as the parent sets no checkmark for them.
            return;
        }

        // Converts dp to pixels. On a density-2 screen, 48 dp becomes 96 px on the left and 16 dp
        // becomes 32 px on the right, both truncated to int.
        float px48Dp = 48 * density;
        float px16Dp = 16 * density;

        selectedButton.setPadding((int) px48Dp, 0, (int) px16Dp, 0);
    }


}
