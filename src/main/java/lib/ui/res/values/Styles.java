package lib.ui.res.values;

import com.bosch.si.boschapp.R;

/**
 * Style resources that the widget library refers to, taken from the app's R.
 */
public final class Styles {
    public static final int Widget_Bosch_Divider = R.style.Widget_Bosch_Divider;

    private Styles() {
    }
}
