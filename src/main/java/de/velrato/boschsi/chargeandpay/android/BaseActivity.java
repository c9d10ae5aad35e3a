/*
 * Base activity that applies the user's stored language and portrait orientation, routes view
 * inflation through ViewPump so the custom font attribute is honoured, and reacts to event-bus
 * events by showing or hiding a loading dialog or opening error, token, reference and name
 * dialogs. onCreate registers with the default EventBus and onDestroy unregisters, so events are
 * handled only between those two calls. Hiding the loading dialog while the activity is not
 * resumed is deferred through a static flag that onResume checks.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.view.dialog.LoadingDialog;
import de.velrato.boschsi.chargeandpay.android.view.dialog.NameDialog;
import de.velrato.boschsi.chargeandpay.android.view.dialog.ReferenceDialog;
import de.velrato.boschsi.chargeandpay.android.view.dialog.TokenErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.DescriptionProvider;
import de.velrato.boschsi.chargeandpay.android.view.event.ErrorEvent;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.ReferenceHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.TokenHolder;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every BaseActivity instance: a hide request made in one activity
     * that could not remove the dialog is carried out by whichever activity resumes next.
     */
    public static boolean hideLoadingOnResume = false;

    private Activity activity;

    protected BoschLoaderDialog loadingWidget;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context is what lets the ViewPump interceptor set up in onCreate reach
        // views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Builds a Locale from the stored language code and pushes it into both the JVM default and
     * this activity's resource configuration, so later string lookups use that language.
     */
    public void applyLocale() {
        UserPreferences userPreferences = new UserPreferences(this);
        String currentLocale = userPreferences.getLanguage();
        Locale locale;

        // For example "de_DE" splits into language "de" and country "DE", while "en" becomes a
        // language-only locale; anything after a second underscore is ignored.
        if (currentLocale.contains("_")) {
            String[] split = currentLocale.split("_");
            locale = new Locale(split[0], split[1]);
        } else {
            locale = new Locale(currentLocale);
        }

        Configuration configuration;
        Resources resources;

        // Reads the activity field, so this must run after onCreate has set it.
        resources = activity.getResources();
        configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        Locale.setDefault(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * True only while the lifecycle is in the RESUMED state, not merely started.
     */
    public boolean isInForeground() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    /**
     * Swallows the IllegalStateException that an immediate pop can throw, for example after the
     * state has been saved, so back navigation never crashes here.
     */
    protected void popBackStackSafely() {
        try {
            getFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * With isShow set, shows a new loading dialog tagged "tag_loading_dialog" that carries the
     * text in its arguments. Otherwise it removes the dialog with that tag, but only while
     * resumed; in every other case, including when no such dialog exists, it defers the hide to
     * the next onResume.
     */
    public void showLoading(boolean isShow, String text) {
        if (isShow) {
            LoadingDialog loadingDialog = new LoadingDialog();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_dialog_text", text);
            loadingDialog.setArguments(bundle);
            loadingDialog.show(getFragmentManager(), "tag_loading_dialog", isResumed());
        } else {
            Fragment fragment = getFragmentManager().findFragmentByTag("tag_loading_dialog");
            if (fragment != null && isResumed()) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            } else {
                // Set both when the activity is not resumed and when no loading dialog is found.
                hideLoadingOnResume = true;
            }
        }
    }

    /**
     * Pops the framework fragment back stack while it has entries, and falls back to the default
     * back behaviour (finishing the activity) once it is empty.
     */
    @Override
    public void onBackPressed(){
        if (getFragmentManager() != null)
            if(getFragmentManager().getBackStackEntryCount() > 0) {
                popBackStackSafely();
            } else
                super.onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * activity must be assigned before applyLocale and before the loader dialog is built, because
     * both read that field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        getSupportFragmentManager();

        // The interceptor applies the font named by the fontPath attribute to inflated views;
        // ViewPump.init replaces the global configuration each time an activity is created.
        ViewPump.Builder viewPumpBuilder = ViewPump.builder();
            viewPumpBuilder.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig
                    .Builder()
                    .setFontAttrId(R.attr.fontPath)
                    .build()));
        ViewPump.init(viewPumpBuilder.build());

        // Registration here is paired with unregister in onDestroy; this class declares @Subscribe
        // methods, so the event bus has handlers to find.
        EventBus.getDefault().register(this);

        applyLocale();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loadingWidget = new BoschLoaderDialog(activity);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Hides any loading dialog before showing the error, so the error is not left behind a
     * spinner.
     */
    @Subscribe
    public final void onEvent(ErrorEvent errorEvent) {
        showLoading(false, "");
        ErrorDialog dialog = ErrorDialog.newInstance(this, errorEvent.getMessage());
        dialog.show(getFragmentManager(), "dialog", isResumed());
    }

    /**
     * Token, reference and name dialogs all use the tag "dialog", the same one used by the error
     * dialog.
     */
    @Subscribe
    public final void onEvent(TokenHolder tokenHolder) {
        TokenErrorDialog dialog = TokenErrorDialog.newInstance(this, tokenHolder.getToken(), null);
        dialog.show(getFragmentManager(), "dialog", isResumed());
    }

    @Subscribe
    public final void onEvent(ReferenceHolder referenceHolder) {
        ReferenceDialog dialog = ReferenceDialog.newInstance(this, referenceHolder.getReference(), null);
        dialog.show(getFragmentManager(), "dialog", isResumed());
    }

    @Subscribe
    public final void onEvent(NameHolder nameHolder) {
        NameDialog dialog = NameDialog.newInstance(this, nameHolder.getName(), null);
        dialog.show(getFragmentManager(), "dialog", isResumed());
    }

    /**
     * An Invoice arriving ends the loading state started by a MutableTextHolder event.
     */
    @Subscribe
    public void onEvent(Invoice invoice) {
        showLoading(false, "");
    }

    /**
     * The holder's value becomes the text displayed in the loading dialog.
     */
    @Subscribe
    public void onEvent(MutableTextHolder text) {
        showLoading(true, text.getValue());
    }


    @Subscribe
    public void onEvent(DescriptionProvider descriptionProvider) {
        descriptionProvider.getDescription();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the call, so showLoading can set it again if the dialog still
        // cannot be removed.
        if (hideLoadingOnResume) {
            hideLoadingOnResume = false;
            showLoading(false, "");
        }
    }

}
