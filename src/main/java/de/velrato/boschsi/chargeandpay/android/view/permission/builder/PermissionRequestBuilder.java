/*
 * Fills one CustomRuntimePermissionDTO, created with the builder, through setters that each copy
 * their argument into a matching DTO field; build hands out that same instance.
 */
package de.velrato.boschsi.chargeandpay.android.view.permission.builder;

import android.app.Activity;
import android.view.View;

import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.CustomRuntimePermissionDTO;

/**
 * Collects the parts of a permission result for {@link PermissionHelper}.
 */
public class PermissionRequestBuilder {

    /**
     * Shared by every setter and build, so setters called after build still change the object
     * already returned, and a second build returns the same one.
     */
    private final CustomRuntimePermissionDTO dto = new CustomRuntimePermissionDTO();

    public void setActivity(Activity activity) {
        dto.setActivity(activity);
    }

    public void setView(View view) {
        dto.setAlertView(view);
    }

    public void setTargetSdk(int targetSdk) {
        dto.setTargetSdk(targetSdk);
    }

    public void setGrantResults(int[] grantResults) {
        dto.setGrantedResults(grantResults);
    }

    public void setCameraCallback(PermissionHelper.CameraPermissionCallback callback) {
        dto.setCallbackCamera(callback);
    }

    public void setLocationCallback(PermissionHelper.LocationPermissionCallback callback) {
        dto.setCallbackLocation(callback);
    }

    public void setPhoneCallback(PermissionHelper.PhonePermissionCallback callback) {
        dto.setCallbackPhone(callback);
    }

    public void setMessage(String message) {
        dto.setPermissionMessage(message);
    }

    /**
     * Fields never set keep whatever the DTO starts with; no check is made here.
     */
    public CustomRuntimePermissionDTO build() {
        return dto;
    }
}
