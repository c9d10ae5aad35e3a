/*
 * Adapts a list of RFID cards to rows that show the card number and a delete icon. A delete tap
 * only reports the row position to OnCardDeleteListener; the adapter keeps the caller's list by
 * reference and removes nothing itself, so the owner changes the list and notifies the adapter.
 */
package de.velrato.boschsi.chargeandpay.android.scan.rfid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.RFID;

import java.util.List;

public class RfidCardAdapter extends BaseAdapter {

    List<RFID> rfidCards;
    Context context;
    OnCardDeleteListener listener;

    public RfidCardAdapter(Context context, List<RFID> rfidCards, OnCardDeleteListener listener) {
        this.context = context;
        this.rfidCards = rfidCards;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.rfidCards.size();
    }

    @Override
    public Object getItem(int position) {
        return this.rfidCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a card before them is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CardViewHolder holder = new CardViewHolder();

        // Inflates a row and stores its view holder as the tag only once; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_rfid_card, null);
            holder.numberView = convertView.findViewById(R.id.textViewRFIDCardNumber);
            holder.deleteView = convertView.findViewById(R.id.imageViewDeleteCard);

            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        RFID rfidCard = this.rfidCards.get(position);
        holder.numberView.setText(rfidCard.getRFIDCardNumber());

        // The listener is set again on every bind, so a recycled row reports its current position
        // instead of the row it first showed.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteCard(position);
            }
        });

        return convertView;
    }

    public interface OnCardDeleteListener {
        void onDeleteCard(int position);
    }

    class CardViewHolder {
        TextView numberView;
        ImageView deleteView;
    }
}
