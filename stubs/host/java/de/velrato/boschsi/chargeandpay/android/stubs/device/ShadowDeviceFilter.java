/*
 * Stand-in for the device's filter thread (test classpath only): on a device android.widget.Filter
 * runs performFiltering on its own worker thread and publishResults on the main thread, while
 * Robolectric's built-in shadow runs both at once on the caller's (main) thread. Code that blocks
 * inside performFiltering (the place search waits for the Places answer there) needs the worker.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.device;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowFilter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Filter.class)
public class ShadowDeviceFilter extends ShadowFilter {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Filter");
        thread.setDaemon(true);
        return thread;
    });

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final Class RESULTS = ReflectionHelpers.loadClass(Filter.class.getClassLoader(), "android.widget.Filter$FilterResults");

    @RealObject
    private Filter realFilter;

    @Implementation
    @Override
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        // Every call is run in turn; android's Filter drops a queued request that has not started
        // once a newer one arrives.
        WORKER.execute(() -> {
            // Filter.FilterResults is protected: reached by name
            Object results = ReflectionHelpers.callInstanceMethod(realFilter, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            main.post(() -> {
                ReflectionHelpers.callInstanceMethod(realFilter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint),
                        new ClassParameter<>(RESULTS, results));
                if (listener != null) {
                    listener.onFilterComplete(results == null ? -1 : (Integer) ReflectionHelpers.getField(results, "count"));
                }
            });
        });
    }
}
