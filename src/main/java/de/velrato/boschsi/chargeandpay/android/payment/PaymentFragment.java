/*
 * Shows the user's saved payment options as two lists, cards and PayPal, and lets them add one,
 * make one the default or delete one. Each server call shows the loader, and success reloads the
 * lists from the server through loadPaymentOptions. A long press highlights a row and opens the
 * toolbar action menu; selectedOption and selectedViewHolder hold that choice for later delete or
 * set-default calls. PayPal consent runs as a separate activity whose result code is stored, then
 * sent to the server on the next onResume. EventBus events both trigger work here and report
 * loading text, errors and navigation.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.velrato.boschsi.chargeandpay.android.payment.adapter.PaymentOptionAdapter;
import de.velrato.boschsi.chargeandpay.android.payment.dialog.PaymentOptionsDialog;
import de.velrato.boschsi.chargeandpay.android.payment.listener.RecyclerItemClickListener;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.PayPalAuthorization;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.AddPaymentOption;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.PaymentOption;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.PaymentOptions;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Connector;
import de.velrato.boschsi.chargeandpay.android.holder.History;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Statement;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.holder.Vendor;
import de.velrato.boschsi.chargeandpay.android.view.model.StationFilter2;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.view.paypal.PayPalHelper;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Registers itself as the option dialog, adapter, add-button and list-touch callback, so all user
 * input on this screen lands in the methods below.
 */
public class PaymentFragment extends GenericMessageFragment
        implements PaymentOptionsDialog.OnPaymentOptionSelectedListener,
        PaymentOptionAdapter.OnPaymentOptionClickListener, View.OnClickListener,
        RecyclerItemClickListener.ItemClickCallback {

    /**
     * Created once in bindToolbar, but attached to its list only in showPaymentOptions, after data
     * has arrived.
     */
    private RecyclerItemClickListener cardTouchListener;
    private RecyclerItemClickListener paypalTouchListener;
    private ScrollView scrollView;
    private RecyclerView cardRecyclerView;
    private RecyclerView paypalRecyclerView;
    private ProgressBar progressBar;
    private BoschLoaderDialog loaderDialog;
    private TextView noPaymentOptionText;
    private FloatingActionButton addButton;
    private TextView paypalListHeader;
    private TextView cardListHeader;
    /**
     * Read from the fragment arguments in onCreate, which runs before onCreateView, so bindToolbar
     * sees the final value.
     */
    private boolean hasBackButton;
    /**
     * Last successful server response; onItemClick and onItemLongClick index into its card and
     * PayPal lists by adapter position.
     */
    private PaymentOptions paymentOptions;
    /**
     * Set from the PayPal activity result, sent to the server in onResume, then cleared to an
     * empty string so it is sent once.
     */
    private String paypalAuthCode;
    /**
     * The option that the confirm dialogs act on; set by both tap and long press before any delete
     * or set-default request.
     */
    private PaymentOption selectedOption;
    /**
     * Row currently highlighted by a long press; compared by payment option id to tell a repeat
     * press from a new row.
     */
    private PaymentOptionAdapter.PaymentOptionViewHolder selectedViewHolder;
    /**
     * Filled in showAddPaymentDialog and read back in onOptionSelected to map the tapped index to
     * a name.
     */
    private String[] paymentOptionNames;

    public PaymentFragment() {
        new ArrayList<>();
    }

    /**
     * Reset toolbar to default state.
     */
    private void resetToolbar(boolean vibrate) {
        // A 20 ms pulse gives feedback when a long press deselects; callers that only refresh pass
        // false.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(20);
        }
        // Hiding the action group also makes hasVisibleItems false, which onItemClick and the
        // back-key handler use to tell that no row is in selection mode.
        getToolbar().getMenu().setGroupVisible(R.id.groupPaymentAction, false);
        getToolbar().setBackgroundColor(ContextCompat.getColor(activity, R.color.boschWhite));
        setTitle(activity.getString(R.string.menu_payment));
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);

        // In back-button mode the navigation icon is replaced by a close icon.
        if (hasBackButton) {
            setToolbarStyle(ToolbarStyle.BACK);
            toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
        }

        scrollView = view.findViewById(R.id.layoutPaymentMethods);
        cardRecyclerView = view.findViewById(R.id.recyclerViewCard);
        paypalRecyclerView = view.findViewById(R.id.recyclerViewPaypal);
        progressBar = view.findViewById(R.id.progressBarLoading);
        noPaymentOptionText = view.findViewById(R.id.textViewNoPaymentOption);
        addButton = view.findViewById(R.id.floatingActionButtonAdd);
        addButton.setOnClickListener(this);
        // Both lists share this fragment as callback; the handlers tell the lists apart by the
        // clicked view's parent.
        cardTouchListener = new RecyclerItemClickListener(activity, cardRecyclerView, this);
        paypalTouchListener = new RecyclerItemClickListener(activity, paypalRecyclerView, this);
        paypalListHeader = view.findViewById(R.id.textViewPaypalListHeader);
        cardListHeader = view.findViewById(R.id.textViewCardListHeader);
        // The loader dialog exists from view binding on; showLoader and hideLoader depend on it
        // and the scroll view being bound.
        loaderDialog = new BoschLoaderDialog(activity);
    }

    protected void setupToolbarMenu() {

        // The delete action lives in R.id.groupPaymentAction, shown only while a row is selected.
        getToolbar().inflateMenu(R.menu.payment_action_menu);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A Vehicle event is posted for every menu click, before the item id is checked.
                EventBus.getDefault().post(new Vehicle());
                switch (item.getItemId()) {
                    case R.id.action_delete_card:
                        confirmDelete();
                        return true;
                    default:
                        return false;
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.menu_payment);
        // Service start and EventBus registration here are paired with stop and unregister in
        // onDestroy, so events arrive for the whole fragment lifetime, even with no view.
        PayPalHelper.startPayPalService(activity);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hasBackButton = bundle.getBoolean("bundle_has_back_button");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        bindToolbar(rootView);
        setupToolbarMenu();
        return rootView;
    }

    @Override
    public void onDestroy() {
        PayPalHelper.stopPayPalService(activity);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any posted Statement event makes the screen refetch its options from the server.
     */
    @Subscribe
    public void onEvent(Statement event) {
        loadPaymentOptions();
    }

    /**
     * A posted Vendor event starts the PayPal consent activity.
     */
    @Subscribe
    public void onEvent(Vendor vendor) {
        startPayPalFlow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Index of the top back-stack entry; with three entries count is 2, with none it is -1 and
        // tag stays null.
        int count = getFragmentManager().getBackStackEntryCount() - 1;
        String tag = null;
        if (count > -1) {
            tag = getFragmentManager().getBackStackEntryAt(count).getName();
        }
        // Refreshes only when the back stack is empty or its top entry is named "tag_payment"
        // (case ignored), so the screen does not reload while another entry is on top.
        if (tag == null || tag != null && tag.equalsIgnoreCase("tag_payment")) {
            resetToolbar(false);
            // A stored PayPal code takes priority; authenticatePaypal reloads the options itself
            // once the server accepts it.
            if (!TextUtils.isEmpty(paypalAuthCode)) {
                authenticatePaypal();
            } else {
                loadPaymentOptions();
            }
        }
    }

    private void showLoader() {
        // Skips when the loader is already up, so back-to-back calls such as a reload right after
        // a success do not stack dialogs.
        if (loaderDialog != null && !loaderDialog.isShowing() && scrollView != null) {
            loaderDialog.show();
            scrollView.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.GONE);
            // Any selection menu is closed while loading, since the lists underneath are about to
            // be rebuilt.
            resetToolbar(false);
        }
    }

    private void hideLoader() {
        if (progressBar != null && scrollView != null) {
            loaderDialog.dismiss();
            scrollView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            // Focus goes to the add button once content is visible again.
            addButton.requestFocus();
        }
    }

    private void showNoPaymentOptions() {
        if (noPaymentOptionText != null && scrollView != null) {
            noPaymentOptionText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    private void showOptionsList() {
        if (noPaymentOptionText != null && scrollView != null) {
            noPaymentOptionText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void showPaymentOptions() {
        // A null response body, null list or empty list all fall through to the no-options
        // message.
        if (paymentOptions != null && paymentOptions.getPaymentOptions() != null
                && paymentOptions.getPaymentOptions().size() > 0) {
            showOptionsList();

            if (paymentOptions.getCardPaymentOptions() != null && paymentOptions.getCardPaymentOptions().size() > 0) {
                cardListHeader.setVisibility(View.VISIBLE);
                // Adapters and layout managers are rebuilt on every refresh; the default option id
                // is passed so the adapter can mark the default row.
                cardRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                PaymentOptionAdapter adapter = new PaymentOptionAdapter(activity,
                        paymentOptions.getCardPaymentOptions(), paymentOptions.getDefaultPaymentOptionId());
                // Only the card adapter gets this fragment as its item click listener; PayPal rows
                // respond through the touch listener alone.
                adapter.setOnItemClickListener(this);
                cardRecyclerView.setAdapter(adapter);
                // The touch listener is removed before it is added, so repeated refreshes leave
                // it registered on the list once.
                cardRecyclerView.removeOnItemTouchListener(cardTouchListener);
                cardRecyclerView.addOnItemTouchListener(cardTouchListener);
            } else {
                // Clearing the adapter removes stale rows when a refresh returns no cards.
                cardRecyclerView.setAdapter(null);
                cardListHeader.setVisibility(View.GONE);
            }

            if (paymentOptions.getPaypalPaymentOptions() != null
                    && paymentOptions.getPaypalPaymentOptions().size() > 0) {
                paypalListHeader.setVisibility(View.VISIBLE);
                paypalRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                PaymentOptionAdapter adapter = new PaymentOptionAdapter(activity,
                        paymentOptions.getPaypalPaymentOptions(), paymentOptions.getDefaultPaymentOptionId());
                paypalRecyclerView.setAdapter(adapter);
                paypalRecyclerView.removeOnItemTouchListener(paypalTouchListener);
                paypalRecyclerView.addOnItemTouchListener(paypalTouchListener);
            } else {
                paypalRecyclerView.setAdapter(null);
                paypalListHeader.setVisibility(View.GONE);
            }
        } else {
            showNoPaymentOptions();
        }
    }

    /**
     * Starts a fresh request every time; the loader stays up until onResponse sees a successful
     * response or onFailure runs.
     */
    public void loadPaymentOptions() {
        showLoader();
        ServiceFactory.createApiService(activity).getPaymentOptions().enqueue(new ErrorHandlingCallback<PaymentOptions>(activity) {

            @Override
            public void onResponse(Call<PaymentOptions> call, Response<PaymentOptions> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    hideLoader();
                    // The body replaces the previous options, and the lists are rebuilt from it.
                    paymentOptions = response.body();
                    showPaymentOptions();
                    // Set up after the data arrives, so the root view exists and can take focus
                    // for key events.
                    setupBackKeyListener();
                }
            }

            @Override
            public void onFailure(Call<PaymentOptions> call, Throwable throwable) {
                super.onFailure(call, throwable);
                hideLoader();
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
        });
    }

    private void setupBackKeyListener() {
        View view = this.getView();
        if (view != null) {
            // The root view must be focusable in touch mode and hold focus, or it receives no key
            // events.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back on key-up while a row is selected and the action menu is shown only
                    // cancels the selection and consumes the event; otherwise false lets normal
                    // back navigation run.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (selectedViewHolder != null && toolbar.getMenu().hasVisibleItems()) {
                            clearSelectedBackground();
                            resetToolbar(false);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionButtonAdd:
                showAddPaymentDialog();
                break;

            // A click on a view with id depositLogbook posts a History event instead of opening
            // the dialog.
            case R.id.depositLogbook:
                EventBus.getDefault().post(new History());
                break;

            default:
                break;
        }
    }

    private void showAddPaymentDialog() {
        //set payment option names
        if (paymentOptions != null && paymentOptions.getPaypalPaymentOptions() != null
                && paymentOptions.getPaypalPaymentOptions().size() > 0) {
            // Both branches load the same string array, so the dialog shows the same names whether
            // or not PayPal options exist.
            paymentOptionNames = activity.getResources().getStringArray(R.array.payment_options);
        } else {
            paymentOptionNames = activity.getResources().getStringArray(R.array.payment_options);
        }

        PaymentOptionsDialog paymentOptionsDialog = new PaymentOptionsDialog();
        paymentOptionsDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.ListDialogCustom);

        Bundle args = new Bundle();
        args.putStringArray("bundle_payment_options", paymentOptionNames);

        paymentOptionsDialog.setArguments(args);
        paymentOptionsDialog.setOnOptionSelectedListener(this);
        // The dialog reports the tapped row index back to onOptionSelected.
        paymentOptionsDialog.show(getFragmentManager(), activity.getString(R.string.payment_selection), true);
    }

    @Override
    public void onOptionSelected(int index) {
        // Indexes past the end of the names array are ignored; the array must have been filled by
        // showAddPaymentDialog first.
        if (index < paymentOptionNames.length) {
            // The choice is decided by comparing the displayed name with string resources, not by
            // its position in the list.
            if (paymentOptionNames[index].equals(activity.getString(R.string.payment_paypal))) {
                EventBus.getDefault().post(new Connector());
            } else if (paymentOptionNames[index].equals(activity.getString(R.string.payment_credit_card))) {
                EventBus.getDefault().post(new StationFilter2());
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // While the action menu is open, taps are ignored so the selection is not changed by a
        // short tap.
        if (toolbar != null && toolbar.getMenu().hasVisibleItems()) {
            return;
        }

        if (selectedViewHolder != null) {
            selectedViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_background_white));
        }

        // The clicked row's parent tells the lists apart: a row under the card list indexes card
        // options, any other row indexes PayPal options.
        selectedOption = view.getParent() == cardRecyclerView ? paymentOptions.getCardPaymentOptions().get(position)
                : paymentOptions.getPaypalPaymentOptions().get(position);

        // Tapping the option that is already default does nothing; any other option asks the user
        // to confirm making it the default.
        if (!selectedOption.getPaymentOptionId().equals(paymentOptions.getDefaultPaymentOptionId())) {
            confirmSetDefault();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // Same list lookup as onItemClick, but a long press is handled even while the menu is
        // open.
        selectedOption = view.getParent() == cardRecyclerView ? paymentOptions.getCardPaymentOptions().get(position)
                : paymentOptions.getPaypalPaymentOptions().get(position);

        // The list holding the row is chosen by option type, "paypal" in any case, so the view
        // holder comes from that list.
        RecyclerView recyclerView = selectedOption.getType()
                .equalsIgnoreCase("paypal") ? paypalRecyclerView : cardRecyclerView;
        PaymentOptionAdapter.PaymentOptionViewHolder viewHolder = (PaymentOptionAdapter.PaymentOptionViewHolder) recyclerView
                .getChildViewHolder(view);
        selectPaymentOption(selectedOption, viewHolder);
    }

    /**
     * Clear the selected background.
     */
    private void clearSelectedBackground() {
        if (selectedViewHolder != null) {
            selectedViewHolder.itemView
                    .setBackgroundColor(ContextCompat.getColor(activity, R.color.color_background_white));
        }
    }

    /**
     * Display payment menu.
     */
    private void showPaymentActionMenu() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
        getToolbar().getMenu().setGroupVisible(R.id.groupPaymentAction, true);
        getToolbar().setBackgroundColor(ContextCompat.getColor(activity, R.color.boschWhite));
        setTitle("");
    }

    /**
     * Select payment option and set toolbar.
     */
    public void selectPaymentOption(PaymentOption selectedOption, PaymentOptionAdapter.PaymentOptionViewHolder viewHolder) {
        // Each call highlights the pressed row first, then decides from the previous selection
        // whether the menu opens or closes.
        this.selectedOption = selectedOption;
        viewHolder.itemView
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.color_theme_primary));
        if (selectedViewHolder != null) {
            // Pressing the selected row again toggles: with the menu open the stored row goes
            // white and the toolbar resets with a vibration, otherwise the menu reopens.
            if (selectedViewHolder.paymentOptionId.equals(viewHolder.paymentOptionId)) {
                if (toolbar.getMenu().hasVisibleItems()) {
                    selectedViewHolder.itemView
                            .setBackgroundColor(ContextCompat.getColor(activity, R.color.color_background_white));
                    this.resetToolbar(true);
                } else {
                    this.showPaymentActionMenu();
                }
            } else {

                // A different row: the old row is reset to white and the menu opens for the new
                // one.
                if (!selectedViewHolder.paymentOptionId.equals(viewHolder.paymentOptionId)) {
                    selectedViewHolder.itemView
                            .setBackgroundColor(ContextCompat.getColor(activity, R.color.color_background_white));
                }
                this.showPaymentActionMenu();
            }
        } else {
            this.showPaymentActionMenu();
        }
        // The pressed holder is stored even when the toggle closed the menu, so the next long
        // press on it reopens the menu.
        selectedViewHolder = viewHolder;
    }

    public String getPaypalAuthCode() {
        return paypalAuthCode;
    }

    public void setPaypalAuthCode(String paypalAuthCode) {
        this.paypalAuthCode = paypalAuthCode;
    }

    public boolean hasPaypalAuthCode() {
        // Null and empty both count as no code, matching the check in onResume.
        return !TextUtils.isEmpty(paypalAuthCode);
    }

    public void startPayPalFlow() {
        // The top back-stack entry is popped first, when there is one, before the PayPal activity
        // starts.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        // Request code 2 must match the check in onActivityResult, or the returned code is never
        // stored.
        PayPalHelper.startFuturePayment(this, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data stores the code. onResume then sends it to the
        // server. The extra is not null-checked, so a missing authorization extra fails in
        // auth.getAuthorizationCode().
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    com.paypal.android.sdk.payments.PayPalAuthorization auth = data
                            .getParcelableExtra("com.paypal.android.sdk.authorization");
                    setPaypalAuthCode(auth.getAuthorizationCode());
                }
            }
        }
    }

    private void confirmDelete() {
        MessageDialog.DialogListener listener = new MessageDialog.DialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String value) {
                // Cancel does nothing, so the row stays highlighted and the menu stays open.
                deletePaymentOption();
            }

        };

        String message = activity.getString(R.string.payment_confirm_delete);
        ConfirmDialog dialog = ConfirmDialog.newInstance(listener,
                getString(R.string.ios_payment_dialog_confirm), message, getString(R.string.dialog_yes),
                getString(R.string.dialog_no));
        // Not cancelable, so the user must answer with yes or no.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "dialog", true);
    }

    private void confirmSetDefault() {
        MessageDialog.DialogListener listener = new MessageDialog.DialogListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(String value) {
                // Acts on selectedOption, which onItemClick set just before the dialog was shown.
                setDefaultPaymentOption();
            }

        };

        String message = activity.getString(R.string.payment_confirm_set_default);
        ConfirmDialog dialog = ConfirmDialog.newInstance(listener,
                getString(R.string.ios_payment_dialog_confirm), message, getString(R.string.dialog_yes),
                getString(R.string.dialog_no));
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "dialog", true);
    }

    private void setDefaultPaymentOption() {
        showLoader();
        // The snackbar is built before the request, from the current view, and shown only after a
        // successful response.
        final Snackbar snackbar = Snackbar
                .make(getView(), activity.getString(R.string.payment_default_option),
                        Snackbar.LENGTH_LONG);
        // The request sends an empty AddPaymentOption body together with the selected option's id.
        ServiceFactory.createApiService(activity).setDefaultPaymentOption(new AddPaymentOption(), selectedOption.getPaymentOptionId())
                .enqueue(new ErrorHandlingCallback<Void>(getActivity()) {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            hideLoader();
                            snackbar.show();
                            // Reloads so the lists show the new default mark; loadPaymentOptions
                            // brings the loader back while fetching.
                            loadPaymentOptions();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        hideLoader();
                        EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                    }
                });
    }

    private void deletePaymentOption() {
        showLoader();
        final Snackbar snackbar = Snackbar
                .make(getView(), activity.getString(R.string.payment_delete_success), Snackbar.LENGTH_LONG);
        // Deletes the option stored in selectedOption, set by the long press that opened the menu.
        ServiceFactory.createApiService(activity).deletePaymentOption(selectedOption.getPaymentOptionId())
                .enqueue(new ErrorHandlingCallback<Void>(activity) {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            hideLoader();
                            snackbar.show();
                            loadPaymentOptions();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        hideLoader();
                        // On failure the row highlight is cleared, since the list is not reloaded.
                        clearSelectedBackground();
                        EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                    }
                });
    }

    private void authenticatePaypal() {
        // Posts the in-progress message as an event for other subscribers to display.
        MutableTextHolder textHolder = new MutableTextHolder();
        textHolder.setValue(activity.getString(R.string.authenticating_paypal));
        EventBus.getDefault().post(textHolder);

        // Built on the activity's content view rather than this fragment's view.
        final Snackbar snackbar = Snackbar
                .make(activity.findViewById(android.R.id.content),
                        activity.getResources().getString(R.string.paypal_authenticated), Snackbar.LENGTH_LONG);
        ServiceFactory.createApiService(activity).updatePayPalAuthorization(new PayPalAuthorization(getPaypalAuthCode()))
                .enqueue(new ErrorHandlingCallback<Void>(activity) {

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            EventBus.getDefault().post(new Invoice());
                            // The code is cleared after the server answers, so a later onResume
                            // loads options instead of sending it again.
                            setPaypalAuthCode("");
                            snackbar.show();
                            loadPaymentOptions();
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable throwable) {
                        super.onFailure(call, throwable);
                        EventBus.getDefault().post(new Invoice());
                        // The code is cleared on failure too; a new consent flow is then needed.
                        setPaypalAuthCode("");
                        EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                    }
                });
    }

}
