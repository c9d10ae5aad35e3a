/*
 * Shows an info screen with the app version and buttons to rate the app, reach customer support
 * and give feedback, plus a toolbar share action. Support, feedback and every menu click post
 * EventBus events (ConnectorInfo, a StationHolder wrapping an empty Station, and a Vehicle) for
 * other code to act on. Rating and sharing start activities directly. onCreate sets the title;
 * onCreateView inflates the layout, binds the views and then adds the share menu.
 */
package de.velrato.boschsi.chargeandpay.android.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppInfo;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.view.model.ConnectorInfo;
import de.velrato.boschsi.chargeandpay.android.view.model.StationHolder;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Store page prefix; shareApp and the rateApp fallback append the package id to it.
     */
    private static String storeUrl = "https://play.google.com/store/apps/details?id=";
    private TextView versionView;
    private TextView contentView;
    private TextView feedbackDescView;
    private Button rateButton;
    private Button supportButton;
    private Button feedbackButton;

    public static DefaultShareFragment newInstance() {
        return new DefaultShareFragment();
    }

    /**
     * Sends the store link as plain text with the app name as subject, through a chooser so the
     * user picks the target app.
     */
    private static void shareApp(Context context) {
        String subject = context.getString(R.string.app_name);
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String url = storeUrl + "com.bosch.si.boschapp";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.android_infos_share)));
    }

    private void shareFeedback() {
        EventBus.getDefault().post(new StationHolder(new Station()));
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        String appVersionName = AppInfo.getVersionName(activity);

        versionView = view.findViewById(R.id.share_app_version);
        contentView = view.findViewById(R.id.share_app_content);
        rateButton = view.findViewById(R.id.share_rate);
        supportButton = view.findViewById(R.id.share_customer_support);
        feedbackDescView = view.findViewById(R.id.feedback_desc);
        feedbackButton = view.findViewById(R.id.share_feedback);

        applyButtonFonts(rateButton, supportButton, feedbackButton);

        // Each text is formatted with the app name as its argument.
        contentView.setText(activity.getString(R.string.feedback_reminder_desc, activity.getString(R.string.app_name)));
        rateButton.setText(activity.getString(R.string.rate_it, activity.getString(R.string.app_name)));
        feedbackDescView.setText(activity.getString(R.string.feedback_desc, activity.getString(R.string.app_name)));
        versionView.setText(appVersionName);

        rateButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_rate:
                rateApp();
                break;

            case R.id.share_customer_support:
                EventBus.getDefault().post(new ConnectorInfo());
                break;

            case R.id.share_feedback:
                shareFeedback();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.menu_share);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters and the view is
        // returned unattached.
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        bindToolbar(view);
        setupToolbarMenu();
        return view;
    }

    /*
  Setup the toolbar share menu
   */
    protected void setupToolbarMenu() {
        // The listener posts a Vehicle event on every menu click before checking the item, and
        // returns true only for the share action.
        getToolbar().inflateMenu(R.menu.share_action_menu);
        getToolbar().getMenu().findItem(R.id.action_share);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventBus.getDefault().post(new Vehicle());
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareApp(activity);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Rate app
     */
    public void rateApp() {
        // The market scheme opens the store app; when no activity handles it,
        // ActivityNotFoundException leads to the web page instead, and that second start is not
        // caught.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.bosch.si.boschapp"));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeUrl + "com.bosch.si.boschapp"));
            startActivity(rateIntent);
        }
    }
}
