/*
 * Bundles the arguments of a runtime permission request into one object: the activity, an alert
 * view, callbacks for location, camera and phone, the granted results, a message and the target
 * SDK level. It only stores and returns what it is given. Which callbacks are set, and how they
 * are used, is up to its callers.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.app.Activity;
import android.view.View;

import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;

public class CustomRuntimePermissionDTO {

    /**
     * The fields are package-private, so code in the same package can bypass the accessors.
     */
    Activity activity;
    View alertView;
    PermissionHelper.LocationPermissionCallback callbackLocation;
    PermissionHelper.CameraPermissionCallback callbackCamera;
    PermissionHelper.PhonePermissionCallback callbackPhone;
    /**
     * The array is stored and returned by reference, so changes made to it after setGrantedResults
     * show through getGrantedResults.
     */
    int[] grantedResults;
    String permissionMessage;
    /**
     * Stays 0 until setTargetSdk is called.
     */
    int targetSdk;

    public Activity getActivity() {
        return activity;
    }

    public View getAlertView() {
        return alertView;
    }

    public PermissionHelper.CameraPermissionCallback getCallbackCamera() {
        return callbackCamera;
    }

    public PermissionHelper.LocationPermissionCallback getCallbackLocation() {
        return callbackLocation;
    }

    public PermissionHelper.PhonePermissionCallback getCallbackPhone() {
        return callbackPhone;
    }

    public int[] getGrantedResults() {
        return grantedResults;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAlertView(View alertView) {
        this.alertView = alertView;
    }

    public void setCallbackCamera(PermissionHelper.CameraPermissionCallback callbackCamera) {
        this.callbackCamera = callbackCamera;
    }

    public void setCallbackLocation(PermissionHelper.LocationPermissionCallback callbackLocation) {
        this.callbackLocation = callbackLocation;
    }

    public void setCallbackPhone(PermissionHelper.PhonePermissionCallback callbackPhone) {
        this.callbackPhone = callbackPhone;
    }

    public void setGrantedResults(int[] grantedResults) {
        this.grantedResults = grantedResults;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }

    public void setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }
}
