package lib.ui.res.values;

import com.bosch.si.boschapp.R;

/**
 * Layout resources that the widget library refers to, taken from the app's R.
 */
public final class Layouts {
    public static final int bosch_activity_indicator_inline = R.layout.bosch_activity_indicator_inline;

    private Layouts() {
    }
}
