package lib.ui.res.values;

import com.bosch.si.boschapp.R;

/**
 * Dimension resources that the widget library refers to, taken from the app's R.
 */
public final class Dimens {
    public static final int gu = R.dimen.gu;
    public static final int lu = R.dimen.lu;

    private Dimens() {
    }
}
