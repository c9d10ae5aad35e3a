/*
 * Sends a registration with a too-short password through the app's real ApiService to the local
 * backend. It then checks how ErrorHandlingCallback turns the server's list of field errors into
 * one message. The test waits only for the failure path, which Recorder marks once the parent
 * class has handled the error.
 */
package de.velrato.boschsi.chargeandpay.android.network;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/**
 * ErrorHandlingCallback's text for a server's list of field errors, on a real request of the app's
 * ApiService sent to the backend stand-in (the wrong password and no network are tested in LoginTest).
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

    /**
     * failed is set only after super.onFailure has returned, so the error response and message are
     * already built when waitFor sees the flag. It is volatile because the callback may run on a
     * thread other than the test's.
     */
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
        // Only a failure sets the flag, so a successful registration makes this wait run out after
        // 10 s.
        waitFor(() -> callback.failed, 10000);
        return callback;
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
        // Message layout: the server's message, a blank line, then one "• " line for each field
        // error.
        assertTrue(message.startsWith(callback.getErrorResponse().getMessage() + "\n\n\u2022 "));
        assertTrue(message.contains("\n\u2022 Password must have at least 8 characters"));
    }
}
