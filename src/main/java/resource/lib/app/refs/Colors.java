package resource.lib.app.refs;

import com.bosch.si.boschapp.R;

/**
 * Color resources that the widget library refers to, taken from the app's R.
 */
public final class Colors {
    public static final int boschDarkBlue = R.color.boschDarkBlue;
    public static final int boschDarkGreen = R.color.boschDarkGreen;
    public static final int boschFuchsia = R.color.boschFuchsia;
    public static final int boschLightBlue = R.color.boschLightBlue;
    public static final int boschLightGreen = R.color.boschLightGreen;
    public static final int boschRed = R.color.boschRed;
    public static final int boschTurquoise = R.color.boschTurquoise;
    public static final int boschViolet = R.color.boschViolet;
    public static final int boschloaderbackground = R.color.boschloaderbackground;

    private Colors() {
    }
}
