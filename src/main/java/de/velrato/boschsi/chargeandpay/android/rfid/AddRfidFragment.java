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

import m.a.a.c;

import v.d;
import v.t_2;

public class AddRfidFragment extends ToolbarFragment implements View.OnClickListener, PermissionHelper.CameraPermissionCallback {
    private EditText rfidEditText;
    private Button addButton;
    private ImageView scanImageView;
    private View rootView;
    private ScanFragmentBase rfidCardFragment;

    private final Handler handler = new Handler();
    private String pendingRfid;

    /**
     * Kept as a field so onStop can remove the same instance from the handler queue.
     */
    private final Runnable setTextRunnable = new Runnable() {
        @Override
        public void run() {
            applyScannedCode();
        }
    };

    /**
     * Posts once more, so the text is set one message later than the delayed runnable fires.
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
     * Returns the close-icon subclass, not a plain AddRfidFragment.
     */
    public static CloseIconAddRfidFragment newInstance() {
        return new CloseIconAddRfidFragment();
    }

    private void registerRfid(String rfid) {
        // When offline, a no-internet message event is posted and no request is made.
        if (!NetworkUtils.isOnline(this.activity)) {
            c.c().i(new NameHolder(this.getString(R.string.dialog_no_internet)));
        } else {
            // The request body is left empty; the card number travels only as the separate rfid
            // argument.
            RFID request = new RFID();
            c.c().i(new MutableTextHolder());
            ServiceFactory.createApiService(this.activity).addRfid(request, rfid).T(new ErrorHandlingCallback<Void>(this.activity) {
                @Override
                public void a(d<Void> call, t_2<Void> result) {
                    super.a(call, result);
                    // Posted on both success and failure, paired with the MutableTextHolder posted
                    // before the call.
                    c.c().i(new Invoice());
                    Bundle argument;
                    if (result != null && result.e()) {
                        if (AppHelper.isCompanyUser(AddRfidFragment.this.activity)) {
                            MessageDialog.newInstance(AddRfidFragment.this.activity, (String) null, AddRfidFragment.this.activity.getString(R.string.rfid_sucess_desc_cc)).showDialog(AddRfidFragment.this.getFragmentManager(), "tag_rfid_added", AddRfidFragment.this.isActivityResumed());
                            AddRfidFragment.this.rfidCardFragment = new ScanFragmentBase();
                            argument = new Bundle();
                        } else {
                            MessageDialog.newInstance(AddRfidFragment.this.activity, (String) null, AddRfidFragment.this.activity.getString(R.string.rfid_sucess_desc)).showDialog(AddRfidFragment.this.getFragmentManager(), "tag_rfid_added", AddRfidFragment.this.isActivityResumed());
                            AddRfidFragment.this.rfidCardFragment = new ScanFragmentBase();
                            argument = new Bundle();
                        }

                        // The number is read again from the field, not from the rfid argument, so
                        // it reflects any edit made while the call ran.
                        argument.putString("bundle_rfid_card_number", AddRfidFragment.this.rfidEditText.getText().toString().trim());
                        AddRfidFragment.this.rfidCardFragment.setArguments(argument);
                        // commitAllowingStateLoss lets the replace go through even if the callback
                        // arrives after state was saved.
                        AddRfidFragment.this.getFragmentManager().beginTransaction().replace(R.id.fragment_container, AddRfidFragment.this.rfidCardFragment).addToBackStack(null).commitAllowingStateLoss();
                    }

                }

                @Override
                public void b(d<Void> call, Throwable t) {
                    super.b(call, t);
                    c.c().i(new Invoice());
                    ErrorDialog.newInstance(AddRfidFragment.this.activity, this.getErrorMessage()).showDialog(AddRfidFragment.this.getFragmentManager(), "tag_invalid_rfid", AddRfidFragment.this.isActivityResumed());
                }
            });
        }
    }

    private void submitManualRfid() {
        // Whitespace is trimmed, so a blank entry is treated as empty and only shows the
        // empty-RFID message.
        if (this.rfidEditText != null && !TextUtils.isEmpty(this.rfidEditText.getText().toString().trim())) {
            this.registerRfid(this.rfidEditText.getText().toString().trim());
        } else {
            c.c().i(new NameHolder(this.getString(R.string.empty_rfid)));
        }
    }

    private void requestScan() {
        // Scanning is requested only while resumed; if permission still has to be asked,
        // onCameraPermissionResult continues the flow.
        if (this.isActivityResumed() && this.checkCameraPermission(2)) {
            c.c().i(new Coupon());
        }
    }

    @Override
    public void onCameraPermissionResult(boolean granted) {
        if (granted) {
            c.c().i(new Coupon());
        }
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        this.setTitleResource(R.string.rfid_card_dialog);
        this.setToolbarStyle(ToolbarStyle.BACK);
        this.addButton = (Button) view.findViewById(R.id.buttonAddRFID);
        this.addButton.setOnClickListener(this);
        TextInputLayout textInputLayoutRFID = view.findViewById(R.id.editTextRFID);
        this.rfidEditText = textInputLayoutRFID.getEditText();
        this.scanImageView = (ImageView) view.findViewById(R.id.imageViewScan);
        this.scanImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither case falls through, since the scan case is last.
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
        this.injectDependencies(this);
        // Registers for bus events such as UrlHolder; it is unregistered in onDestroy, not onStop.
        c.c().m(this);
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
        c.c().p(this);
    }

    // The scanned card number is written into the input field after a short delay.
    public void onEvent(UrlHolder event) {
        this.pendingRfid = event.getUrl();
        // Example: two scans 300 ms apart queue two runnables, and both write the second code.
        this.handler.postDelayed(this.setTextRunnable, 1000L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Pending text updates are dropped when stopped, so a scan that arrives just before onStop
        // is not applied.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.setTextRunnable);
        }

        super.onStop();
    }
}
