package resource.lib.app.refs;

import com.bosch.si.boschapp.R;

/**
 * Font resources that the widget library refers to, taken from the app's R.
 */
public final class Fonts {
    public static final int bosch_sans_regular = R.font.bosch_sans_regular;

    private Fonts() {
    }
}
