package resource.lib.app.refs;

import com.bosch.si.boschapp.R;

/**
 * Id resources that the widget library refers to, taken from the app's R.
 */
public final class Ids {
    public static final int middle = R.id.middle;
    public static final int squareOver = R.id.squareOver;
    public static final int squareUnder = R.id.squareUnder;

    private Ids() {
    }
}
