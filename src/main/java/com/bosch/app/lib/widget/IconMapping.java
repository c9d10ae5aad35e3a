package com.bosch.app.lib.widget;

import com.bosch.si.boschapp.R;

/**
 * Maps the boschIcon attribute's ordinal (see attrs.xml) to its drawable.
 */
public final class IconMapping {

    /**
     * The order must match the boschIcon attribute's ordinals; inserting an entry shifts every
     * later icon.
     */
    private static final int[] ICONS = {R.drawable.bosch_ic_back_left, R.drawable.bosch_ic_building,
            R.drawable.bosch_ic_checkmark_frame, R.drawable.bosch_ic_close, R.drawable.bosch_ic_mail,
            R.drawable.bosch_ic_user};

    private IconMapping() {
    }

    /**
     * @return the drawable of the ordinal, or -1 when the ordinal names no icon
     */
    public static int getDrawableRes(int ordinal) {
        // Negative or too large ordinals give -1 instead of an ArrayIndexOutOfBoundsException.
        return ordinal >= 0 && ordinal < ICONS.length ? ICONS[ordinal] : -1;
    }
}
