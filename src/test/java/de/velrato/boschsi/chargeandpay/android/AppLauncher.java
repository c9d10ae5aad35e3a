package de.velrato.boschsi.chargeandpay.android;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host (README "Start": {@code mvn -B -Plaunch test}). It does the
 * host's part only: the backend stand-in on a free localhost port, stored as the app's service setting as a
 * user typing a service URL would, the map renderer stand-in, and a device with location on and allowed at
 * Alexanderplatz in Berlin. Robolectric creates App from the manifest
 * and launches SplashActivity; each screen the app shows is written as a PNG under target/launch and its
 * texts are printed. With -Dlaunch.user=... -Dlaunch.password=... it also logs in on the login screen.
 * Not a test (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class AppLauncher {

    // Output folder from -Dlaunch.dir, default target/launch.
    private final File out = new File(System.getProperty("launch.dir", "target/launch"));

    @After
    public void after() {
        // Destroys the activities so they leave the EventBus, and stops the backend.
        tearDown();
    }

    @Test
    public void start() throws IOException {
        // Stored before SplashActivity is launched, so the setting is already in place when the
        // app starts.
        BackendServer backend = startBackend();
        MapRendererStandIn.install(context());
        // the device: location on and allowed, standing at Alexanderplatz in Berlin
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // With the GPS provider enabled, the device reports location as on.
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // Set before launch so the first location request already finds it: 52.5219, 13.4132.
        MapRendererStandIn.devicePosition = new android.location.Location("fused");
        MapRendererStandIn.devicePosition.setLatitude(52.5219);
        MapRendererStandIn.devicePosition.setLongitude(13.4132);
        System.out.println("backend stand-in: " + backend.baseUrl() + " (service setting " + serviceUrl(backend) + ")");

        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        // This 1 s plus the 2 s below covers the splash's 3 s delay.
        idleFor(1000);
        show(splash, "splash");
        if (!splash.isFinishing()) {
            idleFor(2000); // the splash goes on after 3 s
        }
        Activity start = startNext(splash, de.velrato.boschsi.chargeandpay.android.login.StartActivity.class);
        // Up to 5 s for the login host's first fragment to be resumed.
        waitFor(() -> currentFragment(start) != null && currentFragment(start).isResumed(), 5000);
        idleFor(1000);
        show(start, "login");

        String user = System.getProperty("launch.user");
        if (user != null && !user.isEmpty()) {
            typeLogin((de.velrato.boschsi.chargeandpay.android.login.StartActivity) start, user,
                    System.getProperty("launch.password", ""));
            // the login button comes back when the login failed
            waitFor(() -> start.isFinishing() || start.findViewById(R.id.login_do_login_button).isShown(), 10000);
            idleFor(1000);
            // Still open means the login failed; that screen is saved and the run ends.
            if (!start.isFinishing()) {
                show(start, "login-result");
                return;
            }
            // Throws unless a NavigationActivity was asked for.
            NavigationActivity navigation = startNext(start, NavigationActivity.class);
            passConsentGate(navigation);
            idleFor(1000);
            show(navigation, "main");
        }
    }

    /** Writes the activity's screen as PNG and prints the texts it shows. */
    private void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measure and layout at display size first, so the drawing has the screen's size even when
        // no layout pass ran.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        out.mkdirs();
        File png = new File(out, name + ".png");
        try (OutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        for (String text : texts(root)) {
            // One output line per text.
            System.out.println("   " + text.replace('\n', ' '));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dismissed dialogs, so only those still showing are
            // printed.
            if (dialog.isShowing()) {
                System.out.println("   [dialog] " + String.join(" | ", texts(dialog.getWindow().getDecorView())).replace('\n', ' '));
            }
        }
    }
}
