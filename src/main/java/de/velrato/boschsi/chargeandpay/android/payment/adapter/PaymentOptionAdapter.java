/*
 * Feeds a RecyclerView with one row per PaymentOption. Each row shows the option's display name,
 * an icon chosen from its type by CardInputBinder, and a default marker when its id matches the
 * selected id given at construction. Rows are inflated from payment_list_item_card and filled in
 * onBindViewHolder.
 */
package de.velrato.boschsi.chargeandpay.android.payment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.PaymentOption;
import de.velrato.boschsi.chargeandpay.android.shared.util.CardInputBinder;

import java.util.List;

public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.PaymentOptionViewHolder> {

    private final Context context;
    private String selectedOptionId;
    private List<PaymentOption> paymentOptions;

    public PaymentOptionAdapter(final Context context, final List<PaymentOption> paymentOptions, final String selectedOptionId) {
        this.context = context;
        this.paymentOptions = paymentOptions;
        this.selectedOptionId = selectedOptionId;
    }

    @Override
    public void onBindViewHolder(final PaymentOptionViewHolder viewHolder, int position) {
        final PaymentOption paymentOption = this.paymentOptions.get(position);

        viewHolder.paymentOptionId = paymentOption.getPaymentOptionId();
        // The type is compared ignoring case: a "paypal" option shows its bare display name, and
        // any other type puts the display name into the format_card string template.
        viewHolder.cardNumberText.setText(paymentOption.getType().equalsIgnoreCase("paypal") ? paymentOption.getDisplayName() :
                String.format(context.getString(R.string.format_card), paymentOption.getDisplayName()));
        viewHolder.variantImage.setImageResource(CardInputBinder.getCardTypeDrawable(paymentOption.getType()));

        // Matching ignores case, and a null or empty selected id marks no row. The else branch
        // hides the marker on recycled rows that showed it before.
        if (!TextUtils.isEmpty(selectedOptionId) && selectedOptionId.equalsIgnoreCase(paymentOption.getPaymentOptionId())) {
            viewHolder.defaultImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultImage.setVisibility(View.GONE);
        }
    }

    @Override
    public PaymentOptionViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.payment_list_item_card, viewGroup, false);
        return new PaymentOptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return paymentOptions.size();
    }

    public void setOnItemClickListener(final OnPaymentOptionClickListener onPaymentOptionClickListener) {

    }

    public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

        private TextView cardNumberText;
        private ImageView variantImage;
        private ImageView defaultImage;
        public String paymentOptionId;

        public PaymentOptionViewHolder(final View view) {
            super(view);
            this.cardNumberText = view.findViewById(R.id.cardNumber);
            this.variantImage = view.findViewById(R.id.imageViewVariant);
            this.defaultImage = view.findViewById(R.id.imageViewDefault);
            // Holds "-1" until onBindViewHolder copies the bound option's id.
            this.paymentOptionId = "-1";
        }
    }

    public interface OnPaymentOptionClickListener {

    }

}
