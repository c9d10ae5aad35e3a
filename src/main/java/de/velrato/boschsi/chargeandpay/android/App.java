/*
 * Sets up the application process: it installs MultiDex before anything else runs, keeps itself in
 * a static field so any code can reach the application context and the shared database, and
 * registers the charge job creator with the job manager.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;

import de.velrato.boschsi.chargeandpay.android.view.job.ChargeJobCreator;
import de.velrato.boschsi.chargeandpay.android.shared.room.ChargeAndPayDatabase;

import androidx.multidex.MultiDex;

public class App extends Application {

    private static App instance;

    public static ChargeAndPayDatabase getDatabase() {
        return ChargeAndPayDatabase.getInstance(getAppContext());
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, getAppContext returns null.
        instance = this;

        JobManager.create(this).addJobCreator(new ChargeJobCreator());
    }
}
