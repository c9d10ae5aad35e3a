/*
 * A ViewPager that ignores user touch entirely, so only setCurrentItem changes the page.
 */
package de.velrato.boschsi.chargeandpay.android.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages the user cannot swipe; it only moves through setCurrentItem.
 */
public class BlockUserSwipeViewPager extends ViewPager {

    public BlockUserSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves touches to the page's own child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming touches means the pager never starts a drag.
        return false;
    }
}
