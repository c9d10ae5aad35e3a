package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.DismissListener;

/**
 * Stand-in for the FancyShowCaseView tutorial overlay library (me.toptas.fancyshowcase, served only
 * by JitPack/JCenter, which this machine can't reach): a full-screen layer holding the title, built
 * for one focused view; shown over the activity's content, it goes away with a tap.
 */
public class FancyShowCaseView extends FrameLayout {

    /**
     * The focus view, shape and radius factor are only stored; unlike the library, no highlighted
     * cut-out is drawn around the focused view.
     */
    private View focusedView;
    private FocusShape focusShape;
    private double focusCircleRadiusFactor = 1;
    private DismissListener dismissListener;
    /** Set by the queue: shows its next overlay. */
    Runnable onHidden;

    FancyShowCaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
        setOnClickListener(v -> hide());
    }

    public void show() {
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (dismissListener != null) {
            // The id is always null here, as this stub keeps no showcase id, where the library
            // passes the id set on its builder.
            dismissListener.onDismiss(null);
        }
        if (onHidden != null) {
            onHidden.run();
        }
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
