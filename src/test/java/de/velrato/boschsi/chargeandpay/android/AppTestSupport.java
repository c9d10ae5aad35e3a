package de.velrato.boschsi.chargeandpay.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.login.LoginFragment2;
import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared test support: the backend stand-in, the app pointed at it through its service setting,
 * activities started the way the OS starts them, login through the real login screen, and waiting
 * for Retrofit answers (they arrive on the main looper). Call {@link #tearDown()} in @After: it
 * destroys the started activities (so they leave the EventBus), clears the map renderer stand-in and
 * stops the backend.
 */
public final class AppTestSupport {

    /**
     * Every activity launch() started, oldest first; tearDown closes them newest first and empties
     * the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static BackendServer backend;

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in on a free port and stores its URL as the app's service. */
    public static BackendServer startBackend() {
        backend = BackendServer.start(0);
        useService(serviceUrl(backend));
        return backend;
    }

    /** The stand-in's URL as a user types it: the loopback address (the app's URL check wants a dotted host). */
    public static String serviceUrl(BackendServer server) {
        int port = URI.create(server.baseUrl()).getPort();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
    }

    /** Stores the service setting (SharedPreferences "prefs", key "service_name"). */
    public static void useService(String url) {
        // commit() writes synchronously, so the setting is stored before the caller goes on.
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("service_name", url).commit();
    }

    /** Stores credentials the way the app does after a successful login. */
    public static void storeCredentials(String user, String password) {
        new UserPreferences(context()).saveCredentials(user, password);
    }

    public static void idle() {
        // Runs only what is due now; the looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock (Handler.postDelayed). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after timeoutMillis. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        loopUntil(condition, timeoutMillis, AppTestSupport::idle);
    }

    /**
     * Runs the main looper with its clock, stepMillis at a time (frames, animations, delayed posts),
     * until the condition holds; fails after timeoutMillis.
     */
    public static void advanceUntil(BooleanSupplier condition, long stepMillis, long timeoutMillis) {
        loopUntil(condition, timeoutMillis, () -> idleFor(stepMillis));
    }

    private static void loopUntil(BooleanSupplier condition, long timeoutMillis, Runnable step) {
        // The timeout is wall-clock time, not looper time, because answers arrive from other
        // threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The step runs before each check, so the condition sees what the step just ran.
            step.run();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                // Short real sleeps give background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Creates, starts and resumes an activity as the OS does, and remembers it for tearDown. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // the OS grants the manifest's install-time (normal) permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() creates, starts, post-creates and resumes the activity and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup, so tearDown closes it even if setup throws.
        started.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /**
     * Starts the activity that {@code from} asked the OS for (it must be of the given type); a
     * {@code from} that finished itself is then destroyed, as the OS does.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent or one for another class fails the test.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, was " + next);
        }
        T activity = launch(type, next);
        for (ActivityController<?> controller : started) {
            // Only a finishing from is destroyed; one still running stays open until tearDown.
            if (controller.get() == from && from.isFinishing()) {
                controller.close();
            }
        }
        return activity;
    }

    public static Fragment currentFragment(Activity activity) {
        // The framework fragment manager, not the support one.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Starts the login host and waits for the login screen. */
    public static StartActivity startLoginScreen() {
        StartActivity activity = launch(StartActivity.class, new Intent(context(), StartActivity.class));
        // Up to 5 s for LoginFragment2 to be current and resumed.
        waitFor(() -> currentFragment(activity) instanceof LoginFragment2 && currentFragment(activity).isResumed(), 5000);
        return activity;
    }

    /** Types user name and password into the login screen and taps "log in". */
    public static void typeLogin(StartActivity activity, String user, String password) {
        View view = currentFragment(activity).getView();
        ((TextInputLayout) view.findViewById(R.id.login_username_input)).getEditText().setText(user);
        ((TextInputLayout) view.findViewById(R.id.login_password_input)).getEditText().setText(password);
        view.findViewById(R.id.login_do_login_button).performClick();
    }

    /** Logs in through the login screen and brings up the NavigationActivity the app starts. */
    public static NavigationActivity login(String user, String password) {
        StartActivity activity = startLoginScreen();
        // what earlier screens started (the map's location permission request) is not the login's answer
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
        // The empty loop above pops every pending intent, so only the login's own start remains.
        typeLogin(activity, user, password);
        // peek leaves the intent in place for startNext to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return startNext(activity, NavigationActivity.class);
    }

    /** Waits out the consent gate (it starts its checks after 2 s) until it has closed itself. */
    public static void passConsentGate(Activity navigation) {
        // Advances the looper clock 2 s so the gate's delayed checks run.
        idleFor(2000);
        // Passed once the fragment tagged tag_home_screen is gone; up to 10 s.
        waitFor(() -> navigation.getFragmentManager().findFragmentByTag("tag_home_screen") == null, 10000);
    }

    /** Taps the drawer entry with the given label (the drawer list of NavigationActivity). */
    public static void clickDrawerEntry(Activity navigation, String label) {
        ListView list = navigation.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so the list must hold the label strings themselves.
            if (label.equals(list.getItemAtPosition(i))) {
                // No item view is passed; the list's click listener gets null for it.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** The newest showing alert with a message (not the app's loading dialog), or null. */
    public static AlertDialog shownAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, so the latest matching alert wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            TextView message = d.findViewById(android.R.id.message);
            // ProgressDialog is an AlertDialog, so it is excluded by type; alerts with an empty or
            // missing message are skipped.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && message != null && message.length() > 0) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits (the main looper's clock included) for an alert with a message and returns the message. */
    public static String dialogMessage() {
        // 50 ms clock steps let delayed posts and animations bring the alert up; fails after 10 s.
        advanceUntil(() -> shownAlert() != null, 50, 10000);
        return ((TextView) shownAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the visible text views under a view (buttons and fields included). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A field's hint comes before the texts inside it.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            out.add(((TextInputLayout) view).getHint().toString());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Destroys the started activities (newest first), clears the map renderer stand-in and stops the backend. */
    public static void tearDown() {
        // Newest first, so later activities go before the ones that started them.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                // An activity startNext already destroyed can come up here again; its failure is
                // ignored.
                started.get(i).close();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        started.clear();
        MapRendererStandIn.reset();
        if (backend != null) {
            backend.stop();
            // Nulled, so a second tearDown does not stop the backend again.
            backend = null;
        }
    }
}
