package resource.lib.app.refs;

import com.bosch.si.boschapp.R;

/**
 * Anim resources that the widget library refers to, taken from the app's R.
 */
public final class Anims {
    public static final int bosch_loader_fade_in = R.anim.bosch_loader_fade_in;
    public static final int bosch_loader_fade_out = R.anim.bosch_loader_fade_out;
    public static final int bosch_loader_scale_horizontal = R.anim.bosch_loader_scale_horizontal;
    public static final int bosch_loader_scale_vertical = R.anim.bosch_loader_scale_vertical;
    public static final int bosch_loader_translate_bottom = R.anim.bosch_loader_translate_bottom;
    public static final int bosch_loader_translate_left = R.anim.bosch_loader_translate_left;
    public static final int bosch_loader_translate_right = R.anim.bosch_loader_translate_right;
    public static final int bosch_loader_translate_top = R.anim.bosch_loader_translate_top;

    private Anims() {
    }
}
