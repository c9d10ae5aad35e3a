/*
 * Lets the user enter or scan a card number and registers it with the API service. Both the Add
 * button and the scan icon route through onClick. Typed input is trimmed and checked before
 * registerRfid runs, while a scan request posts a Coupon event once the camera permission check
 * passes. A scanned number arrives as a UrlHolder event, is kept in pendingRfid and is written
 * into the input field a second later through the handler. After a successful registration a
 * message dialog appears and a ScanFragmentBase carrying the field text replaces the container on
 * the back stack.
 */
package de.velrato.boschsi.chargeandpay.android.rfid;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RFID;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.view.model.Coupon;
import de.velrato.boschsi.chargeandpay.android.view.model.UrlHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class AddRfidFragment extends ToolbarFragment implements View.OnClickListener, PermissionHelper.CameraPermissionCallback {
    private EditText rfidEditText;
    private Button addButton;
    private ImageView scanImageView;
    private View rootView;
    private ScanFragmentBase rfidCardFragment;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * both the delayed runnable and the field update run there.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the most recent scanned number and is overwritten by each UrlHolder event. It stays
     * null until the first event, and while it is null the field is left untouched.
     */
    private String pendingRfid;

    /**
     * Kept as a field so that onStop can remove this exact instance with removeCallbacks.
     */
    private final Runnable setTextRunnable = new Runnable() {
        @Override
        public void run() {
            applyScannedCode();
        }
    };

    /**
     * Posts a second message rather than setting the text directly, and reads pendingRfid when
     * that message runs, so the newest scan wins.
     */
    private void applyScannedCode() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingRfid != null) {
                    rfidEditText.setText(pendingRfid);
                }
            }
        });
    }

    /**
     * Returns the subclass whose bindToolbar also sets a close navigation icon.
     */
    public static CloseIconAddRfidFragment newInstance() {
        return new CloseIconAddRfidFragment();
    }

    /**
     * When offline, only a NameHolder with the no-internet text is posted and no request is sent.
     * Otherwise a MutableTextHolder is posted before the call, and an Invoice is posted on both
     * the response path and the failure path.
     */
    private void registerRfid(String rfid) {
        if (!NetworkUtils.isOnline(this.activity)) {
            EventBus.getDefault().post(new NameHolder(this.getString(R.string.dialog_no_internet)));
        } else {
            // The card number travels as the separate rfid argument, and the RFID body is sent
            // exactly as constructed.
            RFID request = new RFID();
            EventBus.getDefault().post(new MutableTextHolder());
            ServiceFactory.createApiService(this.activity).updateRfid(request, rfid).enqueue(new ErrorHandlingCallback<Void>(this.activity) {
                @Override
                public void onResponse(Call<Void> call, Response<Void> result) {
                    super.onResponse(call, result);
                    EventBus.getDefault().post(new Invoice());
                    Bundle argument;
                    // Non-successful responses get only the superclass handling. No dialog appears
                    // and no navigation happens.
                    if (result != null && result.isSuccessful()) {
                        // The two branches differ only in the message: company users get
                        // rfid_sucess_desc_cc and all other users get rfid_sucess_desc.
                        if (AppHelper.isCompanyUser(AddRfidFragment.this.activity)) {
                            MessageDialog.create(AddRfidFragment.this.activity, null, AddRfidFragment.this.activity.getString(R.string.rfid_sucess_desc_cc)).show(AddRfidFragment.this.getFragmentManager(), "tag_rfid_added", AddRfidFragment.this.isActivityResumed());
                            AddRfidFragment.this.rfidCardFragment = new ScanFragmentBase();
                            argument = new Bundle();
                        } else {
                            MessageDialog.create(AddRfidFragment.this.activity, null, AddRfidFragment.this.activity.getString(R.string.rfid_sucess_desc)).show(AddRfidFragment.this.getFragmentManager(), "tag_rfid_added", AddRfidFragment.this.isActivityResumed());
                            AddRfidFragment.this.rfidCardFragment = new ScanFragmentBase();
                            argument = new Bundle();
                        }

                        argument.putString("bundle_rfid_card_number", AddRfidFragment.this.rfidEditText.getText().toString().trim());
                        AddRfidFragment.this.rfidCardFragment.setArguments(argument);
                        // commitAllowingStateLoss lets the replace go through even if the response
                        // arrives after state was saved, and addToBackStack(null) lets Back return
                        // to this form.
                        AddRfidFragment.this.getFragmentManager().beginTransaction().replace(R.id.fragment_container, AddRfidFragment.this.rfidCardFragment).addToBackStack(null).commitAllowingStateLoss();
                    }

                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    super.onFailure(call, t);
                    EventBus.getDefault().post(new Invoice());
                    // The dialog shows the error message from the callback under the tag
                    // tag_invalid_rfid.
                    ErrorDialog.newInstance(AddRfidFragment.this.activity, this.getErrorMessage()).show(AddRfidFragment.this.getFragmentManager(), "tag_invalid_rfid", AddRfidFragment.this.isActivityResumed());
                }
            });
        }
    }

    private void submitManualRfid() {
        // The text is trimmed before the emptiness check, so whitespace-only input such as "  "
        // becomes "" and posts the empty_rfid NameHolder instead of sending a request.
        if (this.rfidEditText != null && !TextUtils.isEmpty(this.rfidEditText.getText().toString().trim())) {
            this.registerRfid(this.rfidEditText.getText().toString().trim());
        } else {
            EventBus.getDefault().post(new NameHolder(this.getString(R.string.empty_rfid)));
        }
    }

    private void requestScan() {
        // When this check fails, no Coupon is posted here. A later granted result through
        // onCameraPermissionResult posts the same event.
        if (this.isActivityResumed() && this.checkCameraPermission(2)) {
            EventBus.getDefault().post(new Coupon());
        }
    }

    @Override
    public void onCameraPermissionResult(boolean granted) {
        if (granted) {
            EventBus.getDefault().post(new Coupon());
        }
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        this.setTitleResource(R.string.rfid_card_dialog);
        this.setToolbarStyle(ToolbarStyle.BACK);
        this.addButton = view.findViewById(R.id.buttonAddRFID);
        this.addButton.setOnClickListener(this);
        TextInputLayout textInputLayoutRFID = view.findViewById(R.id.editTextRFID);
        // getEditText can return null. submitManualRfid guards against that, so a missing field
        // leads to the empty_rfid message.
        this.rfidEditText = textInputLayoutRFID.getEditText();
        this.scanImageView = view.findViewById(R.id.imageViewScan);
        this.scanImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.buttonAddRFID:
                this.submitManualRfid();
                break;
            case R.id.imageViewScan:
                this.requestScan();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered here so that permission results reach
        // onCameraPermissionResult.
        this.setCameraCallback(this);
        // The fragment is registered from onCreate until onDestroy, so UrlHolder events are
        // received while it is stopped too.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_add_rfid, container, false);
        this.bindToolbar(this.rootView);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // The scanned card number is written into the input field after a short delay.
    @Subscribe
    public void onEvent(UrlHolder event) {
        this.pendingRfid = event.getUrl();
        // Each event posts another delayed runnable. For example, events at 0 ms and 500 ms
        // trigger writes at 1000 ms and 1500 ms, and both write the second number.
        this.handler.postDelayed(this.setTextRunnable, 1000L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        if (this.handler != null) {
            // Drops any delayed write still waiting, so the field is not updated after the
            // fragment stops. pendingRfid itself is kept.
            this.handler.removeCallbacks(this.setTextRunnable);
        }

        super.onStop();
    }
}
