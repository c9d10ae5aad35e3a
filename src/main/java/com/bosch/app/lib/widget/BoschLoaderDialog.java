/*
 * Shows a full-screen, non-cancelable loading dialog in which three colored squares animate in an
 * endless chain. show() fades the squares in, and the end of each listened-to animation in
 * onAnimationEnd starts the next step. The steps alternate between a horizontal phase and a
 * vertical phase, and the palette index moves one step for every scale animation. dismiss() sets a
 * shared flag, so the next phase end fades the squares out instead of continuing. The actual
 * Dialog dismissal runs through a posted Runnable on the handler.
 */
package com.bosch.app.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bosch.si.boschapp.R;

public class BoschLoaderDialog extends Dialog implements Animation.AnimationListener {

	/**
	 * Palette cycled by the squares. Index 0 is only ever read as the "previous" color while
	 * colorIndex is 1.
	 */
	private static final int[] colors = { R.color.boschDarkGreen,
			R.color.boschLightGreen, R.color.boschTurquoise, R.color.boschLightBlue,
			R.color.boschDarkBlue, R.color.boschViolet, R.color.boschFuchsia, R.color.boschRed };

	private Animation animTranslateLeft, animTranslateRight, animTranslateTop,
			animTranslateBottom, animScaleVertical, animScaleHorizontal,
			animFadeIn, animFadeOut;
	
	private ImageView squareUnder, squareOver, middleSquare;

	/**
	 * Stays within 1..colors.length-1 (1..7), so colors[colorIndex - 1] in the phase methods is
	 * always a valid index.
	 */
	private int colorIndex = 1;
	
	/**
	 * Read in onAnimationEnd to choose between running the next phase and starting the fade-out.
	 */
	private boolean dismissing = false;

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the dialog, so the
	 * dialog must be created on a thread that has one.
	 */
	private Handler handler = new Handler();
	// Runnable for dismissing the dialog
	// through the handler
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			// Calls Dialog.dismiss directly, because the overridden dismiss() would only post this
			// Runnable again.
			BoschLoaderDialog.super.dismiss();
			// Clears any other queued copies of this Runnable on the current handler, so a second
			// post does not dismiss twice.
			handler.removeCallbacks(this);
		}
	};

	public BoschLoaderDialog(Context context) {
		// A black, no-title theme makes the dialog fill the screen.
		super(context, android.R.style.Theme_Black_NoTitleBar);
		initView(context);
	}

	/**
	 * With colorIndex 3, the over square shows colors[3], the under square shows colors[2], and
	 * the two squares slide apart.
	 */
	private void animateHorizontalPhase() {
		// Over square gets the current color, under square the previous one
		if (squareUnder != null && squareOver != null) {
			squareOver.setBackgroundResource(colors[colorIndex]);
			squareUnder.setBackgroundResource(colors[colorIndex - 1]);

			// Run the horizontal translation animation
			squareUnder.startAnimation(animTranslateLeft());
			squareOver.startAnimation(getAnimTranslateRight());
		}
	}

	/**
	 * The index moves before the color is set, so the middle square is one palette step ahead of
	 * the over square.
	 */
	private void animateHorizontalScale() {
		if (middleSquare != null) {
			// Set the middle square to the next color
			nextColorIndex();
			middleSquare.setBackgroundResource(colors[colorIndex]);
			middleSquare.startAnimation(getAnimScaleHorizontal());
		}
	}

	private void animateVerticalScale() {
		if (middleSquare != null) {
			// Set the middle square to the next color
			nextColorIndex();
			middleSquare.setBackgroundResource(colors[colorIndex]);
			middleSquare.startAnimation(getAnimScaleVertical());
		}
	}

	private void animateVerticalPhase() {

		if (squareUnder != null && squareOver != null) {
			// Over square gets the current color, under square the previous one
			squareOver.setBackgroundResource(colors[colorIndex]);
			squareUnder.setBackgroundResource(colors[colorIndex - 1]);

			// Run the vertical translation animation
			squareUnder.startAnimation(getAnimTranslateBottom());
			squareOver.startAnimation(getAnimTranslateTop());
		}

	}

	/**
	 * Each animation is loaded once and then reused. Only translate-bottom, fade-in, fade-out and
	 * translate-left register this dialog as listener, so only these four drive the chain.
	 */
	private Animation getAnimTranslateBottom() {
		if (animTranslateBottom == null) {
			animTranslateBottom = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_translate_bottom);
			animTranslateBottom.setAnimationListener(this);
		}

		return animTranslateBottom;
	}

	private Animation getAnimFadeIn() {
		if (animFadeIn == null) {
			animFadeIn = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_fade_in);
			animFadeIn.setAnimationListener(this);
		}

		return animFadeIn;
	}

	private Animation getAnimFadeOut() {
		if (animFadeOut == null) {
			animFadeOut = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_fade_out);
			animFadeOut.setAnimationListener(this);
		}

		return animFadeOut;
	}

	private Animation animTranslateLeft() {
		if (animTranslateLeft == null) {
			animTranslateLeft = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_translate_left);
			animTranslateLeft.setAnimationListener(this);
		}

		return animTranslateLeft;
	}

	/**
	 * No listener is registered here, so the end of this animation triggers nothing.
	 */
	private Animation getAnimTranslateRight() {
		if (animTranslateRight == null) {
			animTranslateRight = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_translate_right);
		}

		return animTranslateRight;
	}

	private Animation getAnimTranslateTop() {
		if (animTranslateTop == null) {
			animTranslateTop = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_translate_top);
		}

		return animTranslateTop;
	}

	private Animation getAnimScaleHorizontal() {
		if (animScaleHorizontal == null) {
			animScaleHorizontal = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_scale_horizontal);
		}

		return animScaleHorizontal;
	}

	private Animation getAnimScaleVertical() {
		if (animScaleVertical == null) {
			animScaleVertical = AnimationUtils.loadAnimation(getContext(),
					R.anim.bosch_loader_scale_vertical);
		}

		return animScaleVertical;
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.bosch_activity_indicator, null);

		squareUnder = view.findViewById(R.id.squareUnder);
		squareOver = view.findViewById(R.id.squareOver);
		middleSquare = view.findViewById(R.id.middle);
		
		Window window = this.getWindow();
		if (window != null) {
			// Android requires window features to be requested before setContentView, which is why
			// the window is fetched again afterwards.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		this.setContentView(view);
		window = this.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.boschloaderbackground)));
			// Removes the dimming behind the dialog, so only the loader background color covers
			// the screen.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
		}

		// Back presses and outside touches do not close the loader; only dismiss() or cancel() do.
		setCancelable(false);
	}

	private void showSquares() {
		if (middleSquare != null && squareOver != null && squareUnder != null) {
			middleSquare.setVisibility(View.VISIBLE);
			squareOver.setVisibility(View.VISIBLE);
			squareUnder.setVisibility(View.VISIBLE);

			middleSquare.setBackgroundResource(colors[colorIndex]);
			squareOver.setBackgroundResource(colors[colorIndex]);
			squareUnder.setBackgroundResource(colors[colorIndex]);

			middleSquare.startAnimation(getAnimFadeIn());
			squareOver.startAnimation(getAnimFadeIn());
			squareUnder.startAnimation(getAnimFadeIn());
		}
	}

	/**
	 * Resets all three squares to one visible color so that the fade-out starts from a uniform
	 * state.
	 */
	private void hideSquares() {
		if (middleSquare != null && squareOver != null && squareUnder != null) {
			middleSquare.setVisibility(View.VISIBLE);
			squareOver.setVisibility(View.VISIBLE);
			squareUnder.setVisibility(View.VISIBLE);

			middleSquare.setBackgroundResource(colors[colorIndex]);
			squareOver.setBackgroundResource(colors[colorIndex]);
			squareUnder.setBackgroundResource(colors[colorIndex]);

			middleSquare.startAnimation(getAnimFadeOut());
			squareOver.startAnimation(getAnimFadeOut());
			squareUnder.startAnimation(getAnimFadeOut());

		}

	}

	private void advanceHorizontal() {
		animateHorizontalPhase();
		animateHorizontalScale();
	}

	private void advanceVertical() {
		animateVerticalPhase();
		animateVerticalScale();
	}

	/**
	 * Wraps from 7 back to 1, not 0. For example, 6 becomes 7, and 7 becomes 1.
	 */
	private void nextColorIndex() {
		if (colorIndex < colors.length - 1) {
			colorIndex++;
		} else {
			colorIndex = 1;
		}
	}
	
	@Override
	public void cancel() {
		// Routes cancel through the flagged dismiss path.
		dismiss();
	}

	@Override
	public void dismiss() {
		// Post the dismissal through the handler
		dismissing = true;
		// Posting defers the real dismissal to the handler's queue instead of running it on this
		// call stack.
		if (handler != null) {
			handler.post(dismissRunnable);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Translate-left ends the horizontal phase and translate-bottom ends the vertical phase,
		// so the two phases alternate until dismissing is set. Fade-in starts the first horizontal
		// phase, and fade-out finally posts the real dismissal.
		if(animation == animTranslateLeft) {
			if(!dismissing) {
				advanceVertical();
			} else {
				hideSquares();
			}
		} else if(animation == animTranslateBottom) {
			if(!dismissing) {
				advanceHorizontal();
			} else {
				hideSquares();
			}
		} else if(animation == animFadeIn) {
			advanceHorizontal();
		} else if(animation == animFadeOut) {
			// Replaces the handler field, so the removeCallbacks call in dismissRunnable acts on
			// this new handler.
			handler = new Handler();
			handler.post(dismissRunnable);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void show() {
		super.show();
		// The flag is reset only after super.show(), so a dialog shown again after a dismiss runs
		// the animation cycle again.
		dismissing = false;
		showSquares();
	}
}
