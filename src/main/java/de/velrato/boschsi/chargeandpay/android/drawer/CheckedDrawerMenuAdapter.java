/*
 * Drawer menu rows built on DrawerMenuAdapter: after the parent inflates a row and sets its icon,
 * this class sets 16sp text, replaces the icon from its own icon array, sets the item background
 * and forces a fixed row height. A badge view in the row shows getBadgeText() only on the row
 * whose label matches the payment menu string, and only for users AppHelper does not report as
 * company users. Every other row hides the badge.
 */
package de.velrato.boschsi.chargeandpay.android.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

/**
 * Drawer menu adapter with larger items, its own icons and a badge on the payment item
 */
public class CheckedDrawerMenuAdapter extends DrawerMenuAdapter
{
    /**
     * Icons indexed by adapter position, loaded once from the array the constructor picks, so
     * their order must follow the item order.
     */
    private final TypedArray icons;
    private Context context;
    /**
     * Text for the payment-row badge; null or empty keeps the badge hidden.
     */
    private String badgeText;

    public CheckedDrawerMenuAdapter(Context context, int resource, int textViewResourceId)
    {
        super(context, resource, textViewResourceId);
        this.context = context;
        icons = context.getResources().obtainTypedArray(R.array.drawer_menu_icons);
    }

    /**
     * Same as the three-argument constructor but loads the company icon array instead of the
     * default one.
     */
    public CheckedDrawerMenuAdapter(
            Context context, int resource, int textViewResourceId, boolean forCompany)
    {
        super(context, resource, textViewResourceId);
        this.context = context;
        icons = context.getResources().obtainTypedArray(R.array.drawer_menu_icons_company);
    }

    public String getBadgeText()
    {
        return badgeText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);

        CheckedTextView textView = view.findViewById(android.R.id.text1);
        if (textView instanceof CheckedTextView)
        {
            textView.setTextSize(16);
            textView.setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(position), null, null, null);
        }

        textView.setBackgroundResource(R.drawable.background_menu_list_item);
        // Converts 56 dp to pixels, e.g. density 1.5 gives 84.0 and so 84 px; the cast drops any
        // fraction.
        textView.getLayoutParams().height = (int) (56 * context.getResources().getDisplayMetrics().density);

        // The badge only appears when all conditions hold; otherwise it is hidden, since views are
        // reused.
        TextView badgeView = view.findViewById(R.id.depositBadge);
        // The payment row is found by comparing its text, ignoring case, with the menu_payment
        // string, so a change to that label changes which row can get the badge.
        if (!AppHelper.isCompanyUser(context) && !TextUtils.isEmpty(getBadgeText())
            && textView.getText().toString().equalsIgnoreCase(context.getString(R.string.menu_payment)))
        {
            badgeView.setText(getBadgeText());
            badgeView.setVisibility(View.VISIBLE);
        }
        else
        {
            badgeView.setVisibility(View.GONE);
        }

        return view;
    }
}
