package de.velrato.boschsi.chargeandpay.android;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.login.LoginFragment;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment2;
import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;

import java.util.concurrent.atomic.AtomicReference;

import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Call;

/** The start (SplashActivity to the login screen) and the error texts of ErrorHandlingCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAbsSpinner.class)
public class FrameStartTest {

    @Before
    public void setUp() {
        startBackend();
    }

    @After
    public void after() {
        tearDown();
    }

    @Test
    public void splashWithoutCredentialsShowsItsScreenThenTheLoginScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        assertTrue(splash.getFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(3000);
        assertTrue(splash.isFinishing());
        StartActivity start = startNext(splash, StartActivity.class);
        waitFor(() -> currentFragment(start) instanceof LoginFragment2, 5000);
    }

    @Test
    public void splashWithStoredCredentialsGoesOnAtOnce() {
        storeCredentials("anna", "Secret123");
        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        assertTrue(splash.isFinishing());
        assertNull(splash.getFragmentManager().findFragmentById(android.R.id.content));
        startNext(splash, StartActivity.class);
    }

    @Test
    public void unauthorizedGivesTheAuthenticationText() {
        assertEquals(context().getString(R.string.authentication_failed),
                errorOf(ServiceFactory.createCredentialApiService(context(), "anna", "wrong").login()));
    }

    @Test
    public void serverErrorListIsJoinedIntoOneMessage() {
        String message = errorOf(ServiceFactory.createApiService(context()).register(new Registration()));
        assertTrue(message, message.contains("\n\n\u2022 User id is missing or invalid"));
        assertTrue(message, message.contains("\n\u2022 Password must have at least 8 characters"));
    }

    @Test
    public void unknownHostGivesTheNoInternetText() {
        useService("http://backend.invalid/");
        assertEquals(context().getString(R.string.dialog_no_internet),
                errorOf(ServiceFactory.createCredentialApiService(context(), "anna", "Secret123").login()));
    }

    private static <T> String errorOf(Call<T> call) {
        AtomicReference<String> error = new AtomicReference<>();
        call.enqueue(new ErrorHandlingCallback<T>(context()) {
            @Override
            public void onFailure(Call<T> c, Throwable t) {
                super.onFailure(c, t);
                error.set(getErrorMessage());
            }
        });
        waitFor(() -> error.get() != null, 10000);
        return error.get();
    }
}
