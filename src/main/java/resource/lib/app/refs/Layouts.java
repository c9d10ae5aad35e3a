package resource.lib.app.refs;

import com.bosch.si.boschapp.R;

/**
 * Layout resources that the widget library refers to, taken from the app's R.
 */
public final class Layouts {
    public static final int bosch_activity_indicator = R.layout.bosch_activity_indicator;

    private Layouts() {
    }
}
