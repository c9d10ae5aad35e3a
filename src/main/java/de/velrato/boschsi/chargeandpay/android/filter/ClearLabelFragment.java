/*
 * A search-location fragment whose toolbar binding also sets the bold font from font_path_bold on
 * the search_clear_label view, if that view exists.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

public class ClearLabelFragment extends SearchLocationFragment {

    private TextView clearLabel;

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);

        // Looked up only after the base binding has run, and the view may be absent from the
        // layout.
        clearLabel = rootLayout.findViewById(R.id.search_clear_label);
        if(clearLabel != null) {
            clearLabel.setTypeface(createTypeface(getString(R.string.font_path_bold)), Typeface.BOLD);
        }
    }

}
