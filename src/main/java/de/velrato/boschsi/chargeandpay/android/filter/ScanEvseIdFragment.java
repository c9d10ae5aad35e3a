/*
 * Sets up a back toolbar and a scanner view, and runs the camera only between onResume and
 * onPause. The camera starts only once the permission check succeeds, and it is limited to QR
 * codes. The first result closes the screen before the trimmed text is posted on the event bus.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.si.boschapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.holder.LabelHolder;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans the QR code of a charge point and posts its EVSE id as a {@link LabelHolder}, which opens
 * the map on that station.
 */
public class ScanEvseIdFragment extends ToolbarFragment implements ZXingScannerView.ResultHandler {
    /**
     * Bound in bindToolbar, which onCreateView calls, so it exists before onResume and onPause use
     * it.
     */
    private ZXingScannerView scannerView;

    public static ScanEvseIdFragment newInstance() {
        // Returns a CloseToolbarFragment, which the return type requires to be a subclass of this
        // fragment.
        return new CloseToolbarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(ToolbarStyle.BACK);
        setTitleResource(R.string.scan_intercharge);
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        // The scanner view is found in the same layout the toolbar is bound from.
        scannerView = view.findViewById(R.id.camview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_rfid, container, false);
        bindToolbar(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission a request is made and the scanner starts on the next resume.
        if (checkCameraPermission(2)) {
            // Only QR codes are decoded, and the formats, handler and camera are set up again on
            // each resume.
            scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, whether or not the camera was started in onResume.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // The scan screen is popped before the result is posted, so its receiver acts on the
        // screen below.
        getFragmentManager().popBackStack();
        // Surrounding whitespace is removed from the scanned text before it is posted.
        EventBus.getDefault().post(new LabelHolder(result.getText().trim()));
    }
}
