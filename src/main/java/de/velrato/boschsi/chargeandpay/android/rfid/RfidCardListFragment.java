/*
 * Shows the user's RFID cards from the API and deletes one after confirmation. setupAdapter builds
 * the adapter over rfidCards, and loadRfidCards clears and refills that same list, so
 * notifyDataSetChanged shows the new content. Cards reload on every onResume and after each
 * successful delete. A delete starts in onDeleteCard, which stores the position in selectedIndex,
 * then passes through the ConfirmDialog to deleteSelectedCard, which reads that index. The index
 * returns to -1 when the request succeeds or fails.
 */
package de.velrato.boschsi.chargeandpay.android.rfid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Address2;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.scan.rfid.RfidCardAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RFID;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.view.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RfidCardListFragment extends ToolbarFragment implements PermissionHelper.CameraPermissionCallback, RfidCardAdapter.OnCardDeleteListener, ConfirmDialog.ConfirmDialogCallback {

    /**
     * A single list instance created in setupAdapter and shared with the adapter. It must be
     * changed in place, never reassigned, or the adapter would keep showing the old list.
     */
    private List<RFID> rfidCards;
    private TextView labelView;
    private ListView listView;
    private View rootView;
    /**
     * -1 means no card is selected. Any other value is a list position set by onDeleteCard.
     */
    private int selectedIndex = -1;
    private RfidCardAdapter rfidAdapter;

    /**
     * Marked non-cancelable so the dialog closes only through OK or Cancel. Cancel does nothing
     * and leaves selectedIndex as it was.
     */
    private void showDeleteConfirm() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(this,
                activity.getString(R.string.menu_information),
                activity.getString(R.string.rfid_dialog_delete_card),
                activity.getString(R.string.dialog_ok),
                activity.getString(R.string.dialog_cancel));
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "dialog", isActivityResumed());
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(final String value) {
        deleteSelectedCard();
    }

    private void deleteSelectedCard() {
        // Runs before the online check, so selectedIndex must be a valid position in rfidCards
        // here or get throws.
        String cardNumber = rfidCards.get(selectedIndex).getRFIDCardNumber();
        if (!NetworkUtils.isOnline(activity)) {
            EventBus.getDefault().post(new NameHolder(getString(R.string.dialog_no_internet)));
            return;
        }
        // An empty card number sends nothing and posts no progress event.
        if (TextUtils.isEmpty(cardNumber)) {
            return;
        }

        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(activity).deleteRfid(cardNumber).enqueue(new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> result) {
                super.onResponse(call, result);
                if (result != null && result.isSuccessful()) {
                    selectedIndex = -1;
                    // Reloads the list without a success dialog. loadRfidCards then posts the
                    // Invoice event for this request.
                    loadRfidCards(false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On failure the Invoice event, the snackbar and the index reset all happen before
                // the superclass handling.
                EventBus.getDefault().post(new Invoice());
                showSnackbar(getView(), getErrorMessage());
                selectedIndex = -1;
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Posts an Invoice first, even when offline. When online it also posts a MutableTextHolder and
     * fetches the list. showSuccess adds a message dialog after the refill, and every caller shown
     * passes false.
     */
    private void loadRfidCards(final boolean showSuccess) {

        EventBus.getDefault().post(new Invoice());
        if (!NetworkUtils.isOnline(activity)) {
            EventBus.getDefault().post(new NameHolder(getString(R.string.dialog_no_internet)));
            return;
        }
        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(activity).getRfids().enqueue(new ErrorHandlingCallback<List<RFID>>(activity) {
            @Override
            public void onResponse(Call<List<RFID>> call, Response<List<RFID>> result) {
                super.onResponse(call, result);
                if (result != null && result.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    // The list is emptied before the refill, so a null or empty body leaves no
                    // cards and shows the rfid_not_registered text.
                    if ((rfidCards != null) && rfidCards.size() > 0) {
                        rfidCards.clear();
                    }
                    List<RFID> cards = result.body();
                    // The label becomes visible on every successful response and is hidden again
                    // on failure.
                    labelView.setVisibility(View.VISIBLE);
                    if (cards != null && cards.size() > 0) {
                        labelView.setText(R.string.rfid_show);
                        rfidCards.addAll(cards);
                    } else {
                        labelView.setText(R.string.rfid_not_registered);
                    }
                    rfidAdapter.notifyDataSetChanged();
                    if (showSuccess) {
                        // Company users get the rfid_sucess_desc_cc text and all other users get
                        // rfid_sucess_desc.
                        if (AppHelper.isCompanyUser(RfidCardListFragment.this.activity)) {
                            MessageDialog.newInstance(RfidCardListFragment.this.activity, null, RfidCardListFragment.this.activity.getString(R.string.rfid_sucess_desc_cc)).show(getFragmentManager(), "tag_rfid_added", isActivityResumed());
                        } else {
                            MessageDialog.newInstance(RfidCardListFragment.this.activity, null, RfidCardListFragment.this.activity.getString(R.string.rfid_sucess_desc)).show(getFragmentManager(), "tag_rfid_added", isActivityResumed());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<RFID>> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                labelView.setVisibility(View.GONE);
                showSnackbar(rootView, getErrorMessage());
            }
        });
    }

    private void setupToolbarMenu() {
        getToolbar().inflateMenu(R.menu.menu_rfid_card);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Posted for every menu click, before the id check, including clicks that return
                // false.
                EventBus.getDefault().post(new Vehicle());

                switch (item.getItemId()) {
                    case R.id.itemAddRFID:
                        // The add item only posts an Address2 event; this fragment does not
                        // navigate itself.
                        requestAddCard();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Returns a new ScanFragmentBase rather than an instance of this class.
     */
    public static ScanFragmentBase newInstance() {
        return new ScanFragmentBase();
    }

    private void requestScan() {
        EventBus.getDefault().post(new Coupon());
    }

    private void requestAddCard() {
        EventBus.getDefault().post(new Address2());
    }

    private void setupAdapter() {
        rfidCards = new ArrayList<>();
        // Passing this makes the adapter report delete taps to onDeleteCard.
        rfidAdapter = new RfidCardAdapter(activity, rfidCards, this);
        listView.setAdapter(rfidAdapter);
    }

    @Override
    public void onCameraPermissionResult(boolean granted) {
        if (granted) {
            requestScan();
        }
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        labelView = view.findViewById(R.id.textViewRFIDLabel);
        listView = view.findViewById(R.id.listViewRFID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.rfid_card);
        // newInstance() sets no arguments, so they may be null; the value read is discarded.
        if (getArguments() != null) {
            getArguments().getBoolean("fromNav", false);
        }
        // Registered so that camera permission results reach onCameraPermissionResult, which posts
        // Coupon when permission is granted.
        setCameraCallback(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_rfid, container, false);
        setHasOptionsMenu(true);
        // bindToolbar must run before setupAdapter, because setupAdapter uses the listView found
        // there.
        bindToolbar(rootView);
        setupToolbarMenu();
        setupAdapter();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so labelView and rfidAdapter already exist when the response
        // arrives.
        loadRfidCards(false);
    }

    @Override
    public void onDeleteCard(int position) {
        // Only remembers the position here. The request is sent from onConfirm after the user taps
        // OK.
        selectedIndex = position;
        showDeleteConfirm();
    }

}
