package lib.ui.res.values;

import com.bosch.si.boschapp.R;

/**
 * Styleable resources that the widget library refers to, taken from the app's R.
 */
public final class Styleables {
    public static final int[] BoschActivityIndicatorInline = R.styleable.BoschActivityIndicatorInline;
    public static final int BoschActivityIndicatorInline_square_size = R.styleable.BoschActivityIndicatorInline_square_size;
    public static final int[] BoschButton = R.styleable.BoschButton;
    public static final int BoschButton_boschIcon = R.styleable.BoschButton_boschIcon;
    public static final int BoschButton_iconDrawable = R.styleable.BoschButton_iconDrawable;
    public static final int[] BoschImageView = R.styleable.BoschImageView;
    public static final int BoschImageView_boschIcon = R.styleable.BoschImageView_boschIcon;
    public static final int BoschImageView_color = R.styleable.BoschImageView_color;
    public static final int BoschImageView_iconDrawable = R.styleable.BoschImageView_iconDrawable;
    public static final int[] BoschLabel = R.styleable.BoschLabel;
    public static final int BoschLabel_priority = R.styleable.BoschLabel_priority;

    private Styleables() {
    }
}
