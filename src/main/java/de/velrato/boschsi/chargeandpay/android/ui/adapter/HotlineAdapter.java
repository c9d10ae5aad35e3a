/*
 * Backs a list view with one row per hotline, showing its country code and an underlined number,
 * and hands the number to a listener when a row is tapped. getView either reuses a recycled row,
 * taking its holder from the view tag, or inflates a new row and caches its views in a fresh
 * holder. Rows whose entry has no country code are cleared and lose their click handler, so a
 * recycled row does not show the previous entry's data.
 */
package de.velrato.boschsi.chargeandpay.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.HotLine;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.util.List;

public class HotlineAdapter extends BaseAdapter {

    // ================================================================================
    // Interfaces
    // ================================================================================

    public interface HotlineListener {
        /**
         * Receives the tapped row's hotline number; it is called only when that number is
         * non-empty.
         */
        void onHotlineClick(String hotline);
    }


    // ================================================================================
    // Inner Classes
    // ================================================================================

    static class HotlineViewHolder {
        /**
         * Views of one row, looked up once when the row is inflated and kept in the row's tag.
         */
        private TextView name;
        private TextView number;

        private View layout;
    }


    // ================================================================================
    // Members
    // ================================================================================

    private LayoutInflater inflater;

    /**
     * Read by position on each call and kept by reference, so getCount follows the caller's list.
     */
    private List<HotLine> hotlines;

    /**
     * Called from row clicks without a null check, so it must be set before a numbered row is
     * tapped.
     */
    private HotlineListener listener;

    // ================================================================================
    // Constructors
    // ================================================================================

    public HotlineAdapter(List<HotLine> hotlines, Context context, HotlineListener listener) {

        this.hotlines = hotlines;
        this.listener = listener;

        // The inflater is created once from the constructor's context and reused for every new
        // row.
        this.inflater = LayoutInflater.from(context);
    }

    // ================================================================================
    // Inherited methods
    // ================================================================================

    @Override
    public int getCount() {
        return hotlines.size();
    }

    @Override
    public Object getItem(int position) {
        return hotlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        HotlineViewHolder viewHolder;

        if (view == null) {
            // No parent is passed, so the row is returned unattached and the list view adds it
            // itself.
            view = inflater.inflate(R.layout.hotline_list_child, null);

            viewHolder = new HotlineViewHolder();

            viewHolder.name = view.findViewById(R.id.tvHotlineItemName);
            viewHolder.number = view.findViewById(R.id.tvHotlineItemNumber);
            viewHolder.layout = view.findViewById(R.id.layoutHotlineItem);

            // The else branch casts this tag back, which works because every row handed back to
            // getView was created here.
            view.setTag(viewHolder);

        } else {

            viewHolder = (HotlineViewHolder) view.getTag();
        }

        // Rows without a country code are cleared, as a newly inflated row.
        if (hotlines.get(position).getCountryCode() != null) {

            viewHolder.name.setText(hotlines.get(position).getCountryCode());
            viewHolder.number.setText(
                    AppHelper.fromHtml("<u>" + hotlines.get(position).getHotlineNumber() + "</u>"));

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The number is read again from the list at click time rather than from the
                    // displayed text; null or empty numbers are ignored.
                    String number = hotlines.get(position).getHotlineNumber();

                    if (!TextUtils.isEmpty(number)) {
                        listener.onHotlineClick(number);
                    }
                }
            });
        } else {
            viewHolder.name.setText(null);
            viewHolder.number.setText(null);
            viewHolder.layout.setOnClickListener(null);
        }

        return view;
    }
}
