/*
 * Runs a looping loading indicator made of three square views whose backgrounds step through an
 * eight-entry color table. After the constructor inflates the layout, fadeIn starts the cycle. Its
 * end starts a horizontal phase, and the end of that phase's left slide starts a vertical phase.
 * The end of the vertical phase's bottom slide starts the horizontal phase again. The views share
 * one color_index, and each scale phase advances it. The view listens to its own left-slide,
 * bottom-slide and fade animations, and onAnimationEnd picks the next step by comparing the
 * finished animation against those cached instances.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bosch.si.boschapp.R;

/**
 * Inline activity indicator made of colored squares that slide, scale and change color in a loop.
 */
public class BoschActivityIndicatorInline extends LinearLayout implements Animation.AnimationListener {

    /**
     * Index 0 is only ever shown on the under square, as the color before index 1, because
     * advanceColor wraps to 1 and never back to 0.
     */
    private static final int COLORS[] = {R.color.boschDarkGreen, R.color.boschLightGreen, R.color.boschTurquoise,
            R.color.boschLightBlue, R.color.boschDarkBlue, R.color.boschViolet, R.color.boschFuchsia, R.color.boschRed};

    /**
     * Each animation is loaded once by its getter and cached, so onAnimationEnd can tell them
     * apart by reference.
     */
    private Animation animLeft;
    private Animation animRight;
    private Animation animTop;
    private Animation animBottom;
    private Animation scaleVertical;
    private Animation scaleHorizontal;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    /**
     * Starts at 1 so COLORS[color_index - 1] in the slide phases always has a valid index.
     */
    private int color_index = 1;

    private ImageView squareUnder;
    private ImageView squareOver;
    private ImageView middle;
    private FrameLayout squareFrame;
    /**
     * When false, the phases loop forever. When true, the end of either slide fades the squares
     * out instead.
     */
    private boolean reversing = false;

    public BoschActivityIndicatorInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        initView(context, attrs);
    }

    /**
     * The over square takes the current color and the under square the one before it. With
     * color_index 1 they get entries 1 and 0.
     */
    private void animateHorizontal() {
        if (squareUnder == null || squareOver == null) {
            return;
        }

        squareOver.setBackgroundResource(COLORS[color_index]);
        squareUnder.setBackgroundResource(COLORS[color_index - 1]);

        squareUnder.startAnimation(getAnimLeft());
        squareOver.startAnimation(getAnimRight());
    }

    /**
     * Runs after the slide starts, so the middle square shows the next color. For example, index 1
     * becomes 2 here while the slides still show 1 and 0.
     */
    private void scaleHorizontalPhase() {
        if (middle == null) {
            return;
        }
        advanceColor();

        middle.setBackgroundResource(COLORS[color_index]);
        middle.startAnimation(getScaleHorizontal());
    }

    private void scaleVerticalPhase() {
        if (middle == null) {
            return;
        }
        advanceColor();
        middle.setBackgroundResource(COLORS[color_index]);
        middle.startAnimation(getScaleVertical());
    }

    private void animateVertical() {
        if (squareUnder == null || squareOver == null) {
            return;
        }

        squareOver.setBackgroundResource(COLORS[color_index]);
        squareUnder.setBackgroundResource(COLORS[color_index - 1]);

        squareUnder.startAnimation(getAnimBottom());
        squareOver.startAnimation(getAnimTop());
    }

    /**
     * Square size comes from square_size, defaulting to R.dimen.gu. The frame holds three squares
     * per side, so 8px squares give a 24px frame. Without attrs, the layout's own sizes stay.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.bosch_activity_indicator_inline, this);
        squareUnder = findViewById(R.id.squareUnderInline);
        squareOver = findViewById(R.id.squareOverInline);
        middle = findViewById(R.id.middleInline);
        squareFrame = findViewById(R.id.squareFrameInline);
        if (attrs != null) {
            TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.BoschActivityIndicatorInline, 0, 0);
            float size = attrsArray.getDimension(R.styleable.BoschActivityIndicatorInline_square_size, context.getResources().getDimension(R.dimen.gu));
            // The layout params are changed in place after the request, and the new sizes apply on
            // the next layout pass.
            squareUnder.requestLayout();
            squareUnder.getLayoutParams().height = (int) size;
            squareUnder.getLayoutParams().width = (int) size;
            squareOver.requestLayout();
            squareOver.getLayoutParams().height = (int) size;
            squareOver.getLayoutParams().width = (int) size;
            middle.requestLayout();
            middle.getLayoutParams().height = (int) size;
            middle.getLayoutParams().width = (int) size;
            // Replaces the frame's params with LinearLayout params sized to three squares per
            // side.
            squareFrame.setLayoutParams(new LayoutParams((int) size * 3, (int) size * 3));
            attrsArray.recycle();
        }

        // Starts the animation cycle as soon as the view is built.
        fadeIn();
    }

    private void startHorizontalPhase() {
        animateHorizontal();
        scaleHorizontalPhase();
    }

    private void startVerticalPhase() {
        animateVertical();
        scaleVerticalPhase();
    }

    /**
     * Steps through 1..7 and wraps. At index 7 (the last entry) the next value is 1, skipping 0.
     */
    private void advanceColor() {
        if (color_index < COLORS.length - 1) {
            color_index++;
        } else {
            color_index = 1;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the left slide, bottom slide and fade-in end events drive the loop. The right, top and
     * scale animations have no listener. Fade-out ends without starting anything, so the indicator
     * stops after it.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animLeft) {
            if (!reversing) {
                startVerticalPhase();
                return;
            }
            fadeOut();
        } else if (animation == animBottom) {
            if (!reversing) {
                startHorizontalPhase();
                return;
            }
            fadeOut();
        } else if (animation == fadeInAnim) {
            startHorizontalPhase();
        }
    }

    /**
     * All three squares take the same color so they appear as one color before the slides separate
     * them.
     */
    private void fadeIn() {
        if (middle == null || squareOver == null || squareUnder == null) {
            return;
        }
        middle.setVisibility(View.VISIBLE);
        squareOver.setVisibility(View.VISIBLE);
        squareUnder.setVisibility(View.VISIBLE);

        middle.setBackgroundResource(COLORS[color_index]);
        squareOver.setBackgroundResource(COLORS[color_index]);
        squareUnder.setBackgroundResource(COLORS[color_index]);

        middle.startAnimation(getAnimFadeIn());
        squareOver.startAnimation(getAnimFadeIn());
        squareUnder.startAnimation(getAnimFadeIn());
    }

    private void fadeOut() {
        if (middle == null || squareOver == null || squareUnder == null) {
            return;
        }
        middle.setVisibility(View.VISIBLE);
        squareOver.setVisibility(View.VISIBLE);
        squareUnder.setVisibility(View.VISIBLE);

        middle.setBackgroundResource(COLORS[color_index]);
        squareOver.setBackgroundResource(COLORS[color_index]);
        squareUnder.setBackgroundResource(COLORS[color_index]);

        middle.startAnimation(getAnimFadeOut());
        squareOver.startAnimation(getAnimFadeOut());
        squareUnder.startAnimation(getAnimFadeOut());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Registers this view as listener. The end of this animation closes a vertical phase.
     */
    private Animation getAnimBottom() {
        if (animBottom == null) {
            animBottom = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_translate_bottom);
            animBottom.setAnimationListener(this);
        }
        return animBottom;
    }

    private Animation getAnimFadeIn() {
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_fade_in);
            fadeInAnim.setAnimationListener(this);
        }
        return fadeInAnim;
    }

    private Animation getAnimFadeOut() {
        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_fade_out);
            fadeOutAnim.setAnimationListener(this);
        }
        return fadeOutAnim;
    }

    private Animation getAnimLeft() {
        if (animLeft == null) {
            animLeft = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_translate_left);
            animLeft.setAnimationListener(this);
        }
        return animLeft;
    }

    /**
     * No listener is set, so the end of this slide, which runs alongside the left slide, triggers
     * nothing.
     */
    private Animation getAnimRight() {
        if (animRight == null) {
            animRight = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_translate_right);
        }
        return animRight;
    }

    private Animation getAnimTop() {
        if (animTop == null) {
            animTop = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_translate_top);
        }
        return animTop;
    }

    private Animation getScaleHorizontal() {
        if (scaleHorizontal == null) {
            scaleHorizontal = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_scale_horizontal);
        }
        return scaleHorizontal;
    }

    private Animation getScaleVertical() {
        if (scaleVertical == null) {
            scaleVertical = AnimationUtils.loadAnimation(getContext(), R.anim.bosch_loader_scale_vertical);
        }
        return scaleVertical;
    }
}
