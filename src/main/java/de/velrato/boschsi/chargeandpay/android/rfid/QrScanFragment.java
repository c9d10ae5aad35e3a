/*
 * Scans a QR code through a ZXing scanner view, closes itself, and posts the decoded value on the
 * default EventBus as a UrlHolder. On each resume, checkPermissionsAndScan either starts the
 * camera at once or requests the CAMERA permission. The permission callback then starts scanning
 * or shows a message and leaves the screen. onResume also leaves the screen when no back-facing
 * camera is found, and onPause stops the camera. The two flash buttons swap visibility to switch
 * the torch on and off.
 */
package de.velrato.boschsi.chargeandpay.android.rfid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bosch.si.boschapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.view.model.UrlHolder;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code with the camera and posts the scanned value.
 */
public class QrScanFragment extends ToolbarFragment implements ZXingScannerView.ResultHandler,
        View.OnClickListener {
    /**
     * Links the requestPermissions call in checkPermissionsAndScan to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_ACCESS_REQUEST_CODE = 1;
    private LinearLayout rootView;
    private ZXingScannerView scannerView;
    private ImageView flashOnButton;
    private ImageView flashOffButton;
    /**
     * Set by checkPermissionsAndScan and read later by onRequestPermissionsResult to choose the
     * same kind of permission check.
     */
    private int targetSdkVersion;

    /**
     * Returns the subclass, so callers get the variant whose bindToolbar replaces the close icon
     * after this class sets its own.
     */
    public static BoschScanFragment newInstance() {
        return new BoschScanFragment();
    }

    /**
     * Runs from onCreateView, so scannerView and the flash buttons exist before onResume can call
     * startScanner.
     */
    @Override
    protected void bindToolbar(View v) {
        super.bindToolbar(v);
        scannerView = v.findViewById(R.id.camview);

        flashOnButton = v.findViewById(R.id.flash_on);
        flashOnButton.setOnClickListener(this);

        flashOffButton = v.findViewById(R.id.flash_off);
        flashOffButton.setOnClickListener(this);

        toolbarController.applyStyle(ToolbarStyle.BACK);
        toolbar.setNavigationIcon(R.drawable.ic_close_overlay);
        setTitleResource(R.string.android_scan_qr_title);
    }

    /**
     * Flash is only switched when the scanner view exists, but the buttons swap either way, so
     * only the opposite action is offered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_on:
                if (scannerView != null) {
                    scannerView.setFlash(true);
                }
                flashOnButton.setVisibility(View.GONE);
                flashOffButton.setVisibility(View.VISIBLE);
                break;

            case R.id.flash_off:
                if (scannerView != null) {
                    scannerView.setFlash(false);
                }
                flashOffButton.setVisibility(View.GONE);
                flashOnButton.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast to LinearLayout, so the layout's root element has to stay one.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_scan_rfid, null);
        bindToolbar(rootView);
        return rootView;
    }

    /**
     * Pairs with onResume, so the camera is held only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_ACCESS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean denied;
                // For apps targeting M or later the grant array decides, and an empty array from
                // an interrupted request counts as denied; older targets ask PermissionChecker
                // instead.
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    denied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
                } else {
                    denied = androidx.core.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                }
                if (denied) {
                    onCameraPermissionDenied();
                } else {
                    startScanner();
                }
            }
        }
    }

    /**
     * The permission check runs first, so the scanner may already be started when the camera check
     * below closes the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPermissionsAndScan();
        if (hasNoSuitableCamera()) {
            showSnackbar(getView(), activity.getString(R.string.andrioid_no_suitable_camera_qr));
            getFragmentManager().popBackStack();
        }
    }

    private void onCameraPermissionDenied() {
        showSnackbar(getView(), getString(R.string.common_permission_camera));
        getFragmentManager().popBackStack();
    }

    /**
     * Returns true when no back-facing camera could be found.
     */
    private boolean hasNoSuitableCamera() {
        // This marker stays unchanged unless a back camera is found, so a failure while listing
        // cameras also reports no suitable camera.
        String backCameraId = "-256";
        // The old Camera API identifies cameras by index, so the index is stored as the id string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = String.valueOf(i);
                    break;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
            try {
                // Takes the first camera whose LENS_FACING is BACK; a camera reporting no facing
                // value is skipped.
                for (String cameraId : manager.getCameraIdList()) {
                    Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                        backCameraId = cameraId;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return backCameraId.equals("-256");
    }

    /**
     * On devices before M no runtime request is needed, so scanning starts directly; when a
     * request is made this returns, and scanning starts from onRequestPermissionsResult.
     */
    public void checkPermissionsAndScan() {
        targetSdkVersion = AppHelper.getTargetSdkVersion(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsPermission = targetSdkVersion >= Build.VERSION_CODES.M
                    ? androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    : androidx.core.content.PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;

            if (needsPermission) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_ACCESS_REQUEST_CODE);
                return;
            }
        }
        startScanner();
    }

    /**
     * Parses the scan result and posts it as a {@link UrlHolder}
     *
     * @param result the result from the scan.
     */
    @Override
    public void handleResult(Result result) {
        String data = result.getText();
        data = data.trim();

        // Only text that looks like a URL is reduced to its "c" query value, so a URL with query
        // c=AB12 posts "AB12"; any other text is posted as scanned.
        if (!TextUtils.isEmpty(data) && (Patterns.WEB_URL.matcher(data).matches() || URLUtil.isValidUrl(data))) {
            data = new UrlQuerySanitizer(data).getValue("c");
        }

        // The fragment leaves the back stack first, then the value is posted for subscribers to
        // handle.
        getFragmentManager().popBackStack();
        EventBus.getDefault().post(new UrlHolder(data));
    }

    private void startScanner() {
        // Limits decoding to QR codes and registers this fragment before the camera starts, so
        // results reach handleResult.
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        setupFlashButtons();
    }

    private void setupFlashButtons() {
        if (flashOnButton != null && flashOffButton != null) {
            // Only the flash-on button is made visible, and only when the device reports a flash;
            // otherwise both buttons keep the visibility the layout gives them.
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                flashOnButton.setVisibility(View.VISIBLE);
                flashOnButton.setOnClickListener(this);
                flashOffButton.setOnClickListener(this);
            }
        }
    }
}
