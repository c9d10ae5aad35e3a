/*
 * Frame layout whose height is always measured with the width spec, making it square.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoschGalleryItemLayout extends FrameLayout {

    public BoschGalleryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An exact width of 120px gives 120x120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // always make this component a square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
