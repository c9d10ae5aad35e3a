/*
 * Binds drawer labels as an ArrayAdapter of strings and draws the icon at the same position in
 * drawer_menu_icons to the left of each label. The row layout must contain a TextView with id
 * android.R.id.text1.
 */
package de.velrato.boschsi.chargeandpay.android.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

/**
 * to add the menu icons as compound drawables to the drawer items
 */
public class DrawerMenuAdapter extends ArrayAdapter<String>
{
    private final TypedArray drawerIcons;

    public DrawerMenuAdapter(Context context, int resource)
    {
        super(context, resource);

        drawerIcons = context.getResources().obtainTypedArray(R.array.drawer_menu_icons);
    }

    public DrawerMenuAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);

        drawerIcons = context.getResources().obtainTypedArray(R.array.drawer_menu_icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);

        TextView textView = view.findViewById(android.R.id.text1);
        // The position is used directly as the icon index, so item 0 gets icon 0; the icon keeps
        // its own intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawerIcons.getDrawable(position), null, null, null);

        return view;
    }
}
