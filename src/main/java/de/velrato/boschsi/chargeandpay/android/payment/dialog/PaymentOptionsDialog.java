/*
 * Dialog listing payment option names passed in the arguments under "bundle_payment_options".
 * Tapping a name dismisses the dialog and reports its position to the registered listener.
 * onCreateView reads the names and finds the list; onActivityCreated, which runs after it,
 * attaches the adapter. An absent or empty array therefore leaves the list empty and unclickable.
 */
package de.velrato.boschsi.chargeandpay.android.payment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.dialog.BaseDialogFragment2;

import java.util.Locale;

public class PaymentOptionsDialog extends BaseDialogFragment2 implements AdapterView.OnItemClickListener {

    private ListView listView;
    private String[] paymentOptionNames;
    private OnPaymentOptionSelectedListener selectedListener;

    /**
     * Without a registered listener the selection is dropped without effect.
     */
    protected void notifyOptionSelected(final int position) {
        if (selectedListener == null) {
            return;
        }
        selectedListener.onOptionSelected(position);
    }

    public void setOnOptionSelectedListener(final OnPaymentOptionSelectedListener optionSelectedListener) {
        this.selectedListener = optionSelectedListener;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and click handling are set only when there is at least one name.
        if (paymentOptionNames != null && paymentOptionNames.length > 0) {
            final ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, paymentOptionNames);
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(this);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dialog_payment_options, null, false);
        // The title is the payment_add string upper-cased with the device's default locale.
        getDialog().setTitle(getString(R.string.payment_add).toUpperCase(Locale.getDefault()));

        this.listView = content.findViewById(R.id.listPaymentOptions);
        // Requires arguments; with none, getArguments() returns null and this line throws.
        paymentOptionNames = getArguments().getStringArray("bundle_payment_options");
        return content;
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Dismissed before notifying; the position is the index into the names array.
        dismiss();
        notifyOptionSelected(position);
    }

    /**
     * Interface for callback function on chosen card.
     */
    public interface OnPaymentOptionSelectedListener {
        /**
         * Called when an option is chosen.
         *
         * @param chosenPosition Position of the chosen option in the list
         */
        void onOptionSelected(int chosenPosition);
    }
}
