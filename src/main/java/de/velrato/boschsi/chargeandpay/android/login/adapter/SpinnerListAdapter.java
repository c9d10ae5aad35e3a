/*
 * Adapter that shows SpinnerList items, using the app's spinner_item layout for the closed spinner
 * and the platform dropdown layout for the open list.
 */
package de.velrato.boschsi.chargeandpay.android.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;

import java.util.List;

/**
 * Custom ArrayAdapter implementation for SpinnerList classes.
 */
public class SpinnerListAdapter<T extends SpinnerList> extends ArrayAdapter<T> {
    public SpinnerListAdapter(Context context, List<T> list) {
        super(context, R.layout.spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Passing null instead of the recycled view makes ArrayAdapter inflate a new dropdown row
        // each time.
        return super.getDropDownView(position, null, parent);
    }
}
