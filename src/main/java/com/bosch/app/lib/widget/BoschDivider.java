/*
 * Horizontal divider view whose height is fixed from a dimension resource, ignoring the height the
 * parent asks for.
 */
package com.bosch.app.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.si.boschapp.R;

public class BoschDivider extends View {

    private int dividerHeight;

    public BoschDivider(Context context, AttributeSet attrs) {
        // Uses the divider style as the default style resource when a layout gives no other.
        this(context, attrs, 0, R.style.Widget_Bosch_Divider);
    }

    public BoschDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadHeight(context);
    }

    private void loadHeight(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            // The divider height comes from R.dimen.lu, truncated to whole pixels.
            dividerHeight = (int) resources.getDimension(R.dimen.lu);
        }
    }

    /**
     * Width follows the parent's spec unchanged. A dimension of 1.5px yields a spec of exactly
     * 1px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The divider height is passed as an exact height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
    }
}
