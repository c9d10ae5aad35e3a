package de.velrato.boschsi.chargeandpay.android.network;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/**
 * The error paths of ErrorHandlingCallback on real requests of the app's ApiService, sent to the
 * backend stand-in that the service setting ("service_name" in "prefs") points at.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlingCallbackTest {

    @Before
    public void setUp() {
        startBackend();
    }

    @After
    public void after() {
        tearDown();
    }

    private static class Recorder<T> extends ErrorHandlingCallback<T> {
        volatile boolean failed;

        Recorder() {
            super(context());
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            super.onFailure(call, t);
            failed = true;
        }
    }

    private static <T> Recorder<T> send(Call<T> call) {
        Recorder<T> callback = new Recorder<>();
        call.enqueue(callback);
        waitFor(() -> callback.failed, 10000);
        return callback;
    }

    @Test
    public void wrongPasswordShowsAuthenticationText() {
        Recorder<?> callback = send(ServiceFactory.createCredentialApiService(context(), "anna", "Secret124").login());
        assertEquals(context().getString(R.string.authentication_failed), callback.getErrorMessage());
    }

    @Test
    public void serverErrorListBecomesBulletLines() {
        Registration registration = new Registration();
        registration.setUserId("max_1");
        registration.setEmail("max@example.com");
        registration.setPassword("short");
        Recorder<?> callback = send(ServiceFactory.createApiService(context()).register(registration));
        assertEquals("VALIDATION_FAILED", callback.getErrorResponse().getCode());
        String message = callback.getErrorMessage();
        assertTrue(message.startsWith(callback.getErrorResponse().getMessage() + "\n\n\u2022 "));
        assertTrue(message.contains("\n\u2022 Password must have at least 8 characters"));
    }

    @Test
    public void unknownHostShowsNoInternetText() {
        useService("http://backend.invalid/");
        Recorder<?> callback = send(ServiceFactory.createCredentialApiService(context(), "anna", "Secret123").login());
        assertEquals(context().getString(R.string.dialog_no_internet), callback.getErrorMessage());
    }
}
