package de.velrato.boschsi.chargeandpay.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;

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

    private Context context;
    private BackendServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0);
        useService(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void useService(String url) {
        context.getSharedPreferences("prefs", 0).edit().putString("service_name", url).commit();
    }

    private static class Recorder<T> extends ErrorHandlingCallback<T> {
        volatile boolean failed;

        Recorder(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            super.onFailure(call, t);
            failed = true;
        }
    }

    private <T> Recorder<T> send(Call<T> call) throws InterruptedException {
        Recorder<T> callback = new Recorder<>(context);
        call.enqueue(callback);
        for (int i = 0; i < 200 && !callback.failed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callback;
    }

    @Test
    public void wrongPasswordShowsAuthenticationText() throws Exception {
        Recorder<?> callback = send(ServiceFactory.createCredentialApiService(context, "anna", "Secret124").login());
        assertEquals(context.getString(R.string.authentication_failed), callback.getErrorMessage());
    }

    @Test
    public void serverErrorListBecomesBulletLines() throws Exception {
        Registration registration = new Registration();
        registration.setUserId("max_1");
        registration.setEmail("max@example.com");
        registration.setPassword("short");
        Recorder<?> callback = send(ServiceFactory.createApiService(context).register(registration));
        assertEquals("VALIDATION_FAILED", callback.getErrorResponse().getCode());
        String message = callback.getErrorMessage();
        assertTrue(message.startsWith(callback.getErrorResponse().getMessage() + "\n\n\u2022 "));
        assertTrue(message.contains("\n\u2022 Password must have at least 8 characters"));
    }

    @Test
    public void unknownHostShowsNoInternetText() throws Exception {
        useService("http://backend.invalid/");
        Recorder<?> callback = send(ServiceFactory.createCredentialApiService(context, "anna", "Secret123").login());
        assertEquals(context.getString(R.string.dialog_no_internet), callback.getErrorMessage());
    }
}
