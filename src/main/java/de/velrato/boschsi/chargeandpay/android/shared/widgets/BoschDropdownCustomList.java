package de.velrato.boschsi.chargeandpay.android.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import de.velrato.boschsi.chargeandpay.android.login.adapter.SpinnerListAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;

import java.util.List;

/**
 * Dropdown showing SpinnerList items by name (country and language choice in registration and
 * profile editing).
 */
public class BoschDropdownCustomList extends AppCompatSpinner {

    public BoschDropdownCustomList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<SpinnerList> items) {
        // Each call installs a new adapter, which resets the selection to the first item.
        setAdapter(new SpinnerListAdapter<>(getContext(), items));
    }
}
