package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.DismissListener;

/**
 * Stand-in for the FancyShowCaseView tutorial overlay library (me.toptas.fancyshowcase, served only
 * by JitPack/JCenter, which this machine can't reach): a full-screen layer holding the title, built
 * for one focused view.
 */
public class FancyShowCaseView extends FrameLayout {

    private View focusedView;
    private FocusShape focusShape;
    private double focusCircleRadiusFactor = 1;
    private DismissListener dismissListener;

    FancyShowCaseView(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final FancyShowCaseView view;
        private final TextView title;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new FancyShowCaseView(activity);
            title = new TextView(activity);
            view.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public Builder focusOn(View focusedView) {
            view.focusedView = focusedView;
            return this;
        }

        public Builder title(String text) {
            title.setText(text);
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.focusShape = shape;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            view.focusCircleRadiusFactor = factor;
            return this;
        }

        public Builder titleStyle(int style, int titleGravity) {
            title.setTextAppearance(activity, style);
            ((LayoutParams) title.getLayoutParams()).gravity = titleGravity;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            view.dismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
