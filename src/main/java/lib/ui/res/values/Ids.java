package lib.ui.res.values;

import com.bosch.si.boschapp.R;

/**
 * Id resources that the widget library refers to, taken from the app's R.
 */
public final class Ids {
    public static final int middleInline = R.id.middleInline;
    public static final int squareFrameInline = R.id.squareFrameInline;
    public static final int squareOverInline = R.id.squareOverInline;
    public static final int squareUnderInline = R.id.squareUnderInline;

    private Ids() {
    }
}
