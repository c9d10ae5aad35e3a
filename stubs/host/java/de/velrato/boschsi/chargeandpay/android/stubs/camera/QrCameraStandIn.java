package de.velrato.boschsi.chargeandpay.android.stubs.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's camera in front of a QR code (host side, tests only).
 * {@link #install()} gives the device one back-facing camera (camera2 list and legacy camera info),
 * {@link #scan(Object, String)} draws the text as a QR image (ZXing QRCodeWriter), reads it back with
 * ZXing's QRCodeReader and hands the decoded Result to the result handler that the app set on its
 * ZXingScannerView, as the scanner view does with a camera frame.
 */
public final class QrCameraStandIn {
    private QrCameraStandIn() {
    }

    /** Adds a back-facing camera with id "0" to the device. */
    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Shows the camera a QR code holding {@code text}. {@code target} is the scanning screen (an
     * android.app.Fragment or Activity) or its ZXingScannerView.
     *
     * @return the decoded result that was handed over
     * @throws IllegalStateException when the scanner has no result handler (scanner not started)
     */
    public static Result scan(Object target, String text) {
        Result result = decode(text);
        ZXingScannerView view = findScanner(target);
        if (view == null) {
            throw new IllegalStateException("no ZXingScannerView in " + target);
        }
        try {
            Field field = ZXingScannerView.class.getDeclaredField("mResultHandler");
            field.setAccessible(true);
            ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler) field.get(view);
            if (handler == null) {
                throw new IllegalStateException("scanner not started: no result handler");
            }
            // The scanner view hands over one result per start and stops its preview first.
            field.set(view, null);
            view.stopCameraPreview();
            handler.handleResult(result);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** QR image of the text, decoded again by ZXing's QR reader. */
    public static Result decode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (Exception e) {
            throw new IllegalStateException("QR code could not be read: " + text, e);
        }
    }

    private static ZXingScannerView findScanner(Object target) {
        View root = null;
        if (target instanceof android.app.Fragment) {
            root = ((android.app.Fragment) target).getView();
        } else if (target instanceof Activity) {
            root = ((Activity) target).getWindow().getDecorView();
        } else if (target instanceof View) {
            root = (View) target;
        }
        return find(root);
    }

    private static ZXingScannerView find(View view) {
        if (view instanceof ZXingScannerView) {
            return (ZXingScannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ZXingScannerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
