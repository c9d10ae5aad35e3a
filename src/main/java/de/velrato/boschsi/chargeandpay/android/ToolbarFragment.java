/*
 * Fragment base class that adds toolbar handling, snackbars, fonts, keyboard hiding and URL
 * opening on top of the permission handling it inherits. Headless helper fragments attached
 * through attachFragment are kept in a tag-keyed map: onPause removes each of them and onResume
 * attaches them again, so they exist only while this fragment is resumed. The toolbar title and
 * style are stored in fields, so a value set before bindToolbar is applied once the toolbar is
 * bound. bindToolbar must run with the fragment's view before the back-navigation helper is used.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.holder.Card;
import de.velrato.boschsi.chargeandpay.android.holder.Notification2;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ToolbarFragment extends PermissionFragment {
    /**
     * Created in onCreate and cleared in onDestroy; entries stay here across pause and resume so
     * they can be reattached.
     */
    private HashMap<String, Fragment> attachedFragments;

    private String toolbarTitleText;
    private TextView toolbarTitleView;

    /**
     * Remembered so bindToolbar can apply a style that was chosen before the toolbar existed.
     */
    private ToolbarStyle toolbarStyle = ToolbarStyle.MENU;

    /**
     * Adds the fragment without a container and records it, but only when no fragment with that
     * tag is already present, so the repeated calls from onResume do not stack duplicates.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    protected void attachFragment(final String tag, final Fragment fragment) {
        Fragment attachedFragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (activity != null && !activity.isDestroyed() && attachedFragment == null) {
            attachedFragments.put(tag, fragment);
            activity.getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Uses this fragment's own fragment manager with a plain commit and leaves the tag map
     * untouched, so a tracked tag is attached again on the next resume.
     */
    public void removeFragment(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Returns null when the asset cannot be loaded; the exception is only printed.
     */
    protected Typeface createTypeface(String assetPath) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), assetPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return typeface;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity != null && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * False whenever the host activity is not a BaseActivity, even if it is running.
     */
    public boolean isActivityResumed() {
        return (activity != null && activity instanceof BaseActivity
                && ((BaseActivity) activity).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED);
    }

    protected void onSetupToolbar() {
    }

    protected void removeFragmentNow(String tag) {
        Fragment attachedFragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (activity != null && !activity.isDestroyed() && attachedFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(attachedFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Unlike removeFragmentNow, drops the tag from the map so onResume will not attach it again.
     */
    protected void removeFragmentAndForget(String tag) {
        removeFragmentNow(tag);
        if (attachedFragments != null && attachedFragments.containsKey(tag)) {
            attachedFragments.remove(tag);
        }
    }

    /**
     * Null entries are skipped, and each button gets its own typeface built from the asset path in
     * font_path_button; if that load fails, null is passed to setTypeface.
     */
    public void applyButtonFonts(Button... buttons) {
        if (buttons != null && buttons.length > 0) {
            for (Button button : buttons) {
                if (button != null && button instanceof Button) {
                    button.setTypeface(createTypeface(getString(R.string.font_path_button)));
                }
            }
        }
    }

    protected int getToolbarBackgroundColor() {
        return Color.WHITE;
    }

    protected int getIconColor() {
        final int color;
        // The colour resource is used on API 23 and above; older versions get plain yellow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(getContext(), R.color.boschYellowW75);
        } else {
            color = Color.YELLOW;
        }
        return color;
    }

    /**
     * Expects the toolbar layout ids inside the given view. When a toolbar is found it creates the
     * controller and reapplies the stored style and title; without one the controller stays null
     * and the setters below only store their values.
     */
    protected void bindToolbar(View view) {
        toolbarTitleLayout = view.findViewById(R.id.layoutToolbarTitle);
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitleView = view.findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            toolbarController = new HiddenTitleToolbarFragment(this, toolbar, toolbarTitleView);
            toolbarController.applyStyle(toolbarStyle);
            setTitle(toolbarTitleText);
        }
    }

    /**
     * Storing first means the style also takes effect when the toolbar is bound later.
     */
    public void setToolbarStyle(ToolbarStyle style) {
        toolbarStyle = style;
        if (toolbarController != null) {
            toolbarController.applyStyle(style);
        }
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    protected void setTitle(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    protected void setTitleResource(int titleRes) {
        setTitle(titleRes);
    }

    /**
     * Needs bindToolbar to have found a toolbar, since the toolbar and its controller are used
     * without a null check.
     */
    protected void setBackNavigation(int titleRes) {
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbarController.setMenuVisible(false);
        setTitle(titleRes);
    }

    /**
     * Saving the text lets bindToolbar apply a title that was set before the toolbar existed.
     */
    protected void setTitle(String title) {
        toolbarTitleText = title;
        if (toolbarController != null) {
            toolbarController.setTitle(title);
        }
    }

    protected LinearLayout toolbarTitleLayout;
    protected Toolbar toolbar;
    protected UserPreferences userPreferences;
    /**
     * Stays null until bindToolbar finds a toolbar in the view.
     */
    protected HiddenTitleToolbarFragment toolbarController;

    protected void showSnackbar(View view, String message) {
        if (view != null && !TextUtils.isEmpty(message)) {
            // 15000 is passed as a custom duration in milliseconds, so the snackbar stays up about
            // fifteen seconds.
            Snackbar.make(view, message, 15000).show();
        }
    }

    protected void showSnackbarDuration(View view, String message, int duration) {
        if (view != null && !TextUtils.isEmpty(message)) {
            Snackbar.make(view, message, duration).show();
        }
    }

    /**
     * Pressing the settings action posts a Notification2 on the default event bus, where a
     * subscriber can react to it.
     */
    protected void showSnackbarWithSettings(View view, String message) {
        if (view != null && !TextUtils.isEmpty(message)) {
            Snackbar snackbar = Snackbar.make(view, message, 15000);
            snackbar.setAction(R.string.goto_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new Notification2());
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Does nothing for an empty URL or a missing activity; otherwise a view intent lets the system
     * choose the app that opens it.
     */
    protected void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (activity != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass sets activity here, so it has to run before UserPreferences is built from
        // it.
        super.onCreate(savedInstanceState);
        attachedFragments = new HashMap<>();
        userPreferences = new UserPreferences(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attachedFragments != null && attachedFragments.size() > 0) {
            attachedFragments.clear();
        }
    }

    @Subscribe
    public void onEvent(Vehicle vehicle) {
        Log.d("", "onEvent Close");
    }

    @Subscribe
    public void onEvent(Card card) {
        Log.d("", "onEvent Open");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden before the tracked helper fragments are removed.
        hideKeyboard();

        if (attachedFragments != null && attachedFragments.size() > 0) {
            for (Map.Entry<String, Fragment> entry : attachedFragments.entrySet()) {
                removeFragmentNow(entry.getKey());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reattaches every fragment still recorded in the map, using its saved tag.
        if (attachedFragments != null && attachedFragments.size() > 0) {
            for (Map.Entry<String, Fragment> entry : attachedFragments.entrySet()) {
                attachFragment(entry.getKey(), entry.getValue());
            }
        }
    }

}
