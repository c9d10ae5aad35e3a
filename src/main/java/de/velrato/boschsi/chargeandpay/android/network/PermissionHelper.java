package de.velrato.boschsi.chargeandpay.android.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.CustomRuntimePermissionDTO;
import de.velrato.boschsi.chargeandpay.android.holder.Notification2;

import org.greenrobot.eventbus.EventBus;

/**
 * This is a helper class for showing a snack bar message in case access of permission is denied.
 * This messages includes a button which leads to app setting page, to be able to allow the denied permission
 */
public class PermissionHelper
{
    /**
     * Only the first entry of the grant results is checked; a grant with no location callback
     * still counts as not allowed and shows the snackbar.
     */
    public static void checkLocationPermission(CustomRuntimePermissionDTO runPermissionDTO)
    {
        String permissionMessage;
        if (runPermissionDTO.getGrantedResults() != null && runPermissionDTO.getGrantedResults().length > 0
            && runPermissionDTO.getGrantedResults()[0] == PackageManager.PERMISSION_GRANTED
            && runPermissionDTO.getCallbackLocation() != null)
        {   // permission accepted, notify the callback of given activity
            runPermissionDTO.getCallbackLocation().onLocationPermissionResult(true);
        }
        else // permission not allowed
        {
            // If the rationale may still be shown, the caller's own message is used; otherwise the
            // user chose "don't ask again", and the message points to settings.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                ActivityCompat.shouldShowRequestPermissionRationale(runPermissionDTO.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(runPermissionDTO.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                // this is not the case which leads to app settings
                permissionMessage = runPermissionDTO.getPermissionMessage();
            }
            else
            {   // to show a more specific message
                permissionMessage = runPermissionDTO.getActivity().getString(R.string.common_permission_location);
            }
            showPermissionSnackbar(runPermissionDTO.getAlertView(), permissionMessage);
        }
    }

    /**
     * Same flow as the location check, for the camera permission.
     */
    public static void checkCameraPermission(CustomRuntimePermissionDTO runPermissionDTO)
    {
        String permissionMessage;
        if (runPermissionDTO.getGrantedResults() != null && runPermissionDTO.getGrantedResults().length > 0
            && runPermissionDTO.getGrantedResults()[0] == PackageManager.PERMISSION_GRANTED
            && runPermissionDTO.getCallbackCamera() != null)
        {   // permission accepted, function of given activity should run for approved permission
            runPermissionDTO.getCallbackCamera().onCameraPermissionResult(true);
        }
        else // permission not allowed
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M ||
                ActivityCompat.shouldShowRequestPermissionRationale(runPermissionDTO.getActivity(), Manifest.permission.CAMERA))
            {
                // this is not the case which leads to app settings
                permissionMessage = runPermissionDTO.getPermissionMessage();
            }
            else
            {   // to show a more specific message
                permissionMessage = runPermissionDTO.getActivity().getString(R.string.common_permission_camera);
            }
            showPermissionSnackbar(runPermissionDTO.getAlertView(), permissionMessage);
        }
    }

    /**
     * Same flow as the location check; the phone branch checks the rationale for both CALL_PHONE
     * and READ_PHONE_STATE.
     */
    public static void checkPhonePermission(CustomRuntimePermissionDTO runPermissionDTO)
    {
        String permissionMessage;
        if (runPermissionDTO.getGrantedResults() != null && runPermissionDTO.getGrantedResults().length > 0
            && runPermissionDTO.getGrantedResults()[0] == PackageManager.PERMISSION_GRANTED
            && runPermissionDTO.getCallbackPhone() != null)
        {
            // permission accepted, function of given activity should run for approved permission
            runPermissionDTO.getCallbackPhone().onPhonePermissionResult(true);
        }
        else // permission not allowed
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || ActivityCompat.shouldShowRequestPermissionRationale(runPermissionDTO.getActivity(), Manifest.permission.CALL_PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(runPermissionDTO.getActivity(), Manifest.permission.READ_PHONE_STATE))
            {
                // this is not the case which leads to app settings
                permissionMessage = runPermissionDTO.getPermissionMessage();
            }
            else
            {   // to show a more specific message
                permissionMessage = runPermissionDTO.getActivity().getString(R.string.common_permission_phone);
            }
            showPermissionSnackbar(runPermissionDTO.getAlertView(), permissionMessage);
        }
    }

    private static void showPermissionSnackbar(View anchorView, String permissionMessage)
    {
        // Without an anchor view or a message, no snackbar is shown.
        if (anchorView == null || TextUtils.isEmpty(permissionMessage))
        {
            return;
        }

        // show snackbar with an action button
        Snackbar snackbar = Snackbar.make(anchorView, permissionMessage, 15000);

        // send an event to open app page in settings
        snackbar.setAction(R.string.goto_setting, v -> EventBus.getDefault().post(new Notification2()));
        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * Activities which have location access should implement this
     */
    public interface LocationPermissionCallback
    {
        /**
         * to handle the callback for location permission request
         *
         * @param locationPermissionGranted true if permission is allowed
         */
        void onLocationPermissionResult(boolean locationPermissionGranted);
    }

    /**
     * Activities which have camera usage should implement this
     */
    public interface CameraPermissionCallback
    {
        /**
         * to handle the callback for camera permission request
         *
         * @param cameraPermissionGranted true if permission is allowed
         */
        void onCameraPermissionResult(boolean cameraPermissionGranted);
    }

    /**
     * Activities which have phone access should implement this
     */
    public interface PhonePermissionCallback
    {
        /**
         * to handle the callback for phone permission request
         *
         * @param phonePermissionGranted true if permission is allowed
         */
        void onPhonePermissionResult(boolean phonePermissionGranted);
    }
}
