/*
 * Fragment base class that asks for camera, location and phone permissions at runtime and hands
 * each answer to PermissionHelper together with the callback a subclass registered through a
 * setter. A check method returns true when the permission is already available and otherwise
 * starts a request and returns false. The answer then arrives in onRequestPermissionsResult, which
 * picks the permission type and message from the request code. The activity reference is captured
 * in onCreate and refreshed in onResume if it was lost or destroyed.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.view.permission.builder.PermissionRequestBuilder;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;

import androidx.core.content.ContextCompat;

public class PermissionFragment extends Fragment {
    /**
     * Set from getActivity in onCreate and reacquired in onResume; subclasses read it directly.
     */
    protected Activity activity;

    private PermissionHelper.PhonePermissionCallback phoneCallback;
    private PermissionHelper.LocationPermissionCallback locationCallback;
    private PermissionHelper.CameraPermissionCallback cameraCallback;
    /**
     * Cached in onCreate and used only by the camera dispatch; the location and phone dispatches
     * look the value up again.
     */
    private int targetSdkVersion;

    /**
     * Below API 23 permissions are granted at install, so it reports true. A null activity also
     * falls through to true; otherwise a denied camera permission starts a request with the given
     * code and returns false.
     */
    public boolean checkCameraPermission(final int requestCode) {
        boolean isEnabled = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity != null && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                isEnabled = true;
            }
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Requests both location permissions only when fine and coarse are both denied, so holding
     * either one reports true. The request is made only while the fragment is added; if it is
     * detached the method returns false without asking.
     */
    public boolean checkLocationPermission(final int requestCode) {
        boolean isEnabled = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (activity != null
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (isAdded())
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            } else {
                isEnabled = true;
            }
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Same pattern as the location check: a request for both permissions is made only when
     * CALL_PHONE and READ_PHONE_STATE are both denied, and holding either one reports true.
     */
    public boolean checkPhonePermission(final int requestCode) {
        boolean isEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE}, requestCode);
            } else {
                isEnabled = true;
            }
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * The registered callbacks are forwarded to PermissionHelper on each permission result; any
     * that was never set is passed along as null.
     */
    public void setCameraCallback(PermissionHelper.CameraPermissionCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setLocationCallback(PermissionHelper.LocationPermissionCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void setPhoneCallback(PermissionHelper.PhonePermissionCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        targetSdkVersion = AppHelper.getTargetSdkVersion(activity);
    }

    /**
     * Request codes map as 1 to phone, 2 and 3 to camera, 4 to location with the driving-routes
     * message and 5 to location with the general message. Any other code is ignored after the
     * superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                dispatchPhonePermission(grantResults, getString(R.string.common_permission_phone));
                break;
            case 2:
                dispatchCameraPermission(grantResults, getString(R.string.common_permission_camera));
                break;
            case 4:
                dispatchLocationPermission(grantResults, getString(R.string.android_location_permission_driving_routes));
                break;
            case 3:
                dispatchCameraPermission(grantResults, getString(R.string.common_permission_camera));
                break;
            case 5:
                dispatchLocationPermission(grantResults, getString(R.string.common_permission_location));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the fragment being resumed after its activity was recreated, so later checks and
        // dispatches use the live activity.
        if (activity == null || activity.isDestroyed()) {
            activity = getActivity();
        }
    }

    /**
     * Packs the activity, the fragment's root view, target SDK, grant results, camera callback and
     * message into one request so PermissionHelper can evaluate the result in a single call.
     */
    private void dispatchCameraPermission(int[] grantResults, String message) {
        PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder();
        permissionRequestBuilder.setActivity(activity);
        permissionRequestBuilder.setView(getView());
        permissionRequestBuilder.setTargetSdk(targetSdkVersion);
        permissionRequestBuilder.setGrantResults(grantResults);
        permissionRequestBuilder.setCameraCallback(cameraCallback);
        permissionRequestBuilder.setMessage(message);
        PermissionHelper.checkCameraPermission(permissionRequestBuilder.build());
    }

    private void dispatchLocationPermission(int[] grantResults, String message) {

        PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder();
        permissionRequestBuilder.setActivity(activity);
        permissionRequestBuilder.setView(getView());
        // Looks the target SDK up again here instead of using the cached field.
        permissionRequestBuilder.setTargetSdk(AppHelper.getTargetSdkVersion(activity));
        permissionRequestBuilder.setGrantResults(grantResults);
        permissionRequestBuilder.setLocationCallback(locationCallback);
        permissionRequestBuilder.setMessage(message);
        PermissionHelper.checkLocationPermission(permissionRequestBuilder.build());
    }

    /**
     * Builds the same request as the other dispatchers but carries the phone callback.
     */
    private void dispatchPhonePermission(int[] grantResults, String message) {
        PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder();
        permissionRequestBuilder.setActivity(activity);
        permissionRequestBuilder.setView(getView());
        permissionRequestBuilder.setTargetSdk(AppHelper.getTargetSdkVersion(activity));
        permissionRequestBuilder.setGrantResults(grantResults);
        permissionRequestBuilder.setPhoneCallback(phoneCallback);
        permissionRequestBuilder.setMessage(message);
        PermissionHelper.checkPhonePermission(permissionRequestBuilder.build());
    }
}
