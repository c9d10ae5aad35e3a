/*
 * Base activity for screens with a side drawer menu: it fills the drawer list from string
 * resources, turns item clicks into navigator calls, and handles back presses, logout and the
 * close-app dialog. onCreate creates and registers the navigator and sends users without stored
 * credentials straight to logout. Otherwise it calls the hooks handleStartIntent, findViews,
 * initDrawerList and initShortcuts, in that order. EventBus subscriber methods map posted holder
 * objects to drawer actions such as opening, locking or closing the drawer, going home or logging
 * out. The API service is created lazily and shared through getComponent until resetComponent
 * replaces it.
 */
package de.velrato.boschsi.chargeandpay.android;

import org.greenrobot.eventbus.Subscribe;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.consent.ConsentTermsFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.filter.CloseToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.account.ChangeEmailFragment;
import de.velrato.boschsi.chargeandpay.android.account.EditProfileFragment2;
import de.velrato.boschsi.chargeandpay.android.account.ProfileDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.logbook.LogbookFragment2;
import de.velrato.boschsi.chargeandpay.android.info.SupportFragment;
import de.velrato.boschsi.chargeandpay.android.info.InformationFragment;
import de.velrato.boschsi.chargeandpay.android.share.ShareFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.shared.util.FragmentNavigator2;
import de.velrato.boschsi.chargeandpay.android.drawer.DrawerMenuAdapter;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.network.ApiService;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.holder.Payment;
import de.velrato.boschsi.chargeandpay.android.holder.Station2;
import de.velrato.boschsi.chargeandpay.android.view.model.RequestOptions;
import de.velrato.boschsi.chargeandpay.android.holder.CountHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Bill;
import de.velrato.boschsi.chargeandpay.android.holder.History;
import de.velrato.boschsi.chargeandpay.android.holder.Card;
import de.velrato.boschsi.chargeandpay.android.holder.Notification2;
import de.velrato.boschsi.chargeandpay.android.holder.Receipt;
import de.velrato.boschsi.chargeandpay.android.holder.Tariff;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;

import java.util.Locale;

public abstract class BaseDrawerActivity extends BaseActivity implements AdapterView.OnItemClickListener, ConfirmDialog.ConfirmDialogCallback {

  /**
   * Set by initDrawer; it stays null until findViews has run during onCreate.
   */
  protected DrawerLayout drawerLayout;
  /**
   * Looked up in findViews; it is null before that, and also after an early logout in onCreate.
   */
  protected ListView drawerList;

  /**
   * Created first in onCreate, registered there and unregistered in onDestroy; every drawer
   * selection is routed through it.
   */
  protected FragmentNavigator2 navigator;

  protected View drawerView;
  /**
   * Stays null unless a subclass calls addHeader; updateHeader does nothing while it is null.
   */
  protected View headerView;
  /**
   * Filled by initDrawerList; subclasses look up labels in it to find a row position.
   */
  protected String[] menuEntries;
  protected UserPreferences userSettings;
  /**
   * Built lazily by initComponent; getComponent and resetComponent are the only ways it changes.
   */
  private ApiService component = null;

  /**
   * A posted Tariff ends the session exactly as choosing log out in the drawer does.
   */
  @Subscribe
  public void onEvent(Tariff tariff) {
    logout();
  }

  @Subscribe
  public void onEvent(Station2 station) {
    unlockDrawer();
  }

  @Subscribe
  public void onEvent(Card card) {
    openDrawer();
  }

  @Subscribe
  public void onEvent(Receipt receipt) {
    lockDrawer();
  }

  @Subscribe
  public void onEvent(History history) {
    navigator.showLogbookWithBackButton();
  }

  @Subscribe
  public void onEvent(Payment payment) {
    updateHeader();
  }

  /**
   * Opens the system settings page for this app's details, addressed by a URI such as "package:"
   * followed by this package name.
   */
  @Subscribe
  public void onEvent(Notification2 event) {
    Intent intent = new Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:" + getPackageName()));
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  protected void openDrawer() {
    drawerLayout.openDrawer(drawerView);
  }

  protected void closeDrawer() {
    drawerLayout.closeDrawer(drawerView);
  }

  /**
   * Clears stored preferences and cached rows, cancels notification 71 and removes shortcuts, then
   * starts StartActivity and finishes. The database deletes run on the io scheduler and are not
   * awaited, so StartActivity may start before they complete.
   */
  protected void logout() {
    clearUserData();
    clearCachedData();
    AppHelper.cancelNotification(getApplicationContext(), 71);
    clearShortcuts();
    startActivity(new Intent(this, StartActivity.class));
    finish();
  }

  protected abstract void clearShortcuts();

  /**
   * Pops the back stack, shows the map home and checks row 1, which is the first menu entry when a
   * header view takes position 0.
   */
  private void goHome() {
    if (getFragmentManager() != null) {
      popBackStackSafely();
    }
    navigator.showMapHome();
    drawerList.setItemChecked(1, true);
  }

  protected void lockDrawer() {
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  protected boolean isDrawerOpen() {
    return drawerLayout.isDrawerOpen(drawerView);
  }

  protected abstract void handleStartIntent(Bundle savedInstanceState, UserPreferences userSettings);

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // With a header added, position 0 returns null here, which the check below relies on.
    String selectedMenu = (String) drawerList.getItemAtPosition(position);
    if (selectedMenu == null) {
      // The header row has no menu entry
      closeDrawer();
      return;
    }
    // Log out is matched by its localized label, so it neither marks a row nor touches the back
    // stack.
    if (selectedMenu.equals(getString(R.string.menu_log_out))) {
      logout();
    } else {
      // For other entries the row is marked, the navigator's back stack is popped, and the label
      // is resolved to a screen before the drawer closes.
      markChecked(view);
      navigator.popBackStack();
      onDrawerItemSelected(selectedMenu);
      closeDrawer();
    }
  }

  /**
   * Compares the label with localized strings. Each branch skips navigation when the current
   * fragment is already the target type, so picking the same entry again shows nothing new. A
   * label that matches none of these does nothing here, which lets subclasses handle their own
   * entries after calling super.
   */
  protected void onDrawerItemSelected(String selectedMenu) {
    Fragment currentFragment = navigator.getCurrentFragment();

    if (selectedMenu.equals(getString(R.string.menu_map))) {
      if (!(currentFragment instanceof MapFragment2)) {
        navigator.showMapFragment();
      }
    } else if (selectedMenu.equals(getString(R.string.menu_logbook))) {
      if (!(currentFragment instanceof LogbookFragment2)) {
        navigator.showLogbook();
      }
    } else if (selectedMenu.equals(getString(R.string.menu_profile))) {
      if (!(currentFragment instanceof EditProfileFragment2)) {
        navigator.showProfileDetails(false);
      }
    } else if (selectedMenu.equals(getString(R.string.txt_language))) {
      if (!(currentFragment instanceof SupportFragment)) {
        navigator.showLanguage();
      }
    } else if (selectedMenu.equals(getString(R.string.menu_information))) {
      if (!(currentFragment instanceof InformationFragment)) {
        navigator.showInformation();
      }
    } else if (selectedMenu.equals(getString(R.string.menu_share))) {
      if (!(currentFragment instanceof ShareFragment)) {
        navigator.showShare();
      }
    }
  }

  /**
   * Cases are checked in order. An open drawer is closed. An empty back stack goes to
   * handleBackNavigation. The consent terms screen under the home tag pops normally. The QR scan
   * screen pops and then returns home. refreshProfile runs after every case.
   */
  @Override
  public void onBackPressed() {
    if (isDrawerOpen()) {
      closeDrawer();
    } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
      handleBackNavigation();
    } else if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("tag_home_screen") instanceof ConsentTermsFragment) {
      super.onBackPressed();
    } else if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("tag_scan_evseid_qr") instanceof CloseToolbarFragment) {
      super.onBackPressed();
      goHome();
    } else {
      super.onBackPressed();
    }
    refreshProfile();
  }

  private void handleBackNavigation() {
    // On the map with nothing left to pop, the user is asked before leaving; on any other root
    // screen back leads to the map instead.
    if (getFragmentManager() != null  && getFragmentManager().findFragmentByTag("map") instanceof MapFragment2) {
      showCloseAppDialog();
    } else {
      goHome();
    }
  }

  private void showCloseAppDialog() {
    // This activity is the callback: confirming reaches onConfirm and finishes, and cancelling
    // does nothing.
    ConfirmDialog.newInstance(this, getString(R.string.dialog_close_app),
        getString(R.string.android_dialog_close_app_message),
        getString(R.string.android_dialog_close_app_exit),
        getString(R.string.dialog_cancel))
        .show(getFragmentManager(), "dialog", isResumed());
  }

  protected void unlockDrawer() {
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_navigation);
    navigator = new FragmentNavigator2(this);

    navigator.register();

    userSettings = new UserPreferences(this);
    // logout finishes the activity, and the rest of onCreate is skipped.
    if (!userSettings.hasCredentials()) {
      logout();
      return;
    }
    // The order matters: findViews must look up drawerList before initDrawerList sets its adapter
    // and click listener.
    handleStartIntent(savedInstanceState, userSettings);
    findViews();
    initDrawerList();
    initShortcuts();
    initComponent();
  }

  protected abstract void initShortcuts();

  @Override
  protected void onDestroy() {
    navigator.unregister();
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Get the currently configured API service component or initialize a new one.
   *
   * @return API service component
   */
  public ApiService getComponent() {
    // initComponent builds only when the field is null, so repeated calls return the same instance
    // until resetComponent runs.
    initComponent();
    return component;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  protected void initDrawer() {
    // Drawer accessories
    drawerLayout = findViewById(R.id.drawer_layout);
    drawerLayout.setScrimColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_scrim_side_menu));
    // Makes the drawer start closed whenever this setup runs.
    drawerLayout.closeDrawers();
    drawerView = findViewById(R.id.drawer);
  }

  protected void initDrawerList() {
    menuEntries = getResources().getStringArray(R.array.drawer_menu_entries);

    ArrayAdapter adapter = createMenuAdapter(R.layout.list_item_menu);
    adapter.addAll(menuEntries);

    drawerList.setAdapter(adapter);
    drawerList.setOnItemClickListener(this);
  }

  protected DrawerMenuAdapter createMenuAdapter(int layoutResource) {
    return new DrawerMenuAdapter(this, layoutResource);
  }

  /**
   * Inflated with the list as parent but not attached, so the ListView owns it. The header takes
   * position 0 and shifts every menu entry down by one.
   */
  protected void addHeader() {
    headerView = getLayoutInflater().inflate(R.layout.menu_header_icon, drawerList, false);
    drawerList.addHeaderView(headerView);
    updateHeader();
  }

  private void clearCachedData() {
    // Each delete is a separate stream on the io scheduler, and its row-count result is ignored.
    io.reactivex.Observable.fromCallable(
        () -> App.getDatabase().searchedPlaceDao().deleteAll())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            integer -> {
            });

    io.reactivex.Observable.fromCallable(
        () -> App.getDatabase().favouriteStationDao().deleteAll())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            integer -> {
            });
  }

  private void clearUserData() {
    // Each call builds its own UserPreferences on this context.
    new UserPreferences(this).resetEncryption();
    new UserPreferences(this).saveTermsOfUseMessageFlag(Boolean.FALSE);
  }

  private void initComponent() {
    if (component == null) {
      component = ServiceFactory.createApiService(this);
    }
  }

  /**
   * With a first name, the greeting uses it and the second line shows the username. Without one,
   * the greeting uses the username and the second line is left as it was. Tapping the profile area
   * opens the profile details screen.
   */
  private void updateHeader() {
    if (headerView != null) {
      TextView hiMsg = headerView.findViewById(R.id.headerFullName);
      TextView userNameView = headerView.findViewById(R.id.headerUserName);
      View profileParent = headerView.findViewById(R.id.headerProfileParent);

      if (!TextUtils.isEmpty(userSettings.getFirstName())) {
        hiMsg.setText(String.format(Locale.getDefault(), getString(R.string.android_hi_msg), userSettings.getFirstName()));
        userNameView.setText(userSettings.getUsername());
      } else {
        hiMsg.setText(String.format(Locale.getDefault(), getString(R.string.android_hi_msg), userSettings.getUsername()));
      }
      profileParent.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Unchecks the current row because the profile screen is not reached through a drawer
          // row here.
          drawerList.setItemChecked(drawerList.getCheckedItemPosition(), false);
          navigator.showProfileDetails(false);
          closeDrawer();
        }
      });
    }
  }

  protected void findViews() {
    drawerList = findViewById(R.id.drawer_list);
    initDrawer();
  }

  protected void markChecked(View view) {
    if (view instanceof CheckedTextView) {
      ((CheckedTextView) view).setChecked(true);
    }
  }

  /**
   * After a back press, if an edit-profile or change-email screen is still found by tag, the
   * profile details fragment reloads so it shows the current data. The cast assumes that the
   * "tag_profile_details" tag only ever holds a ProfileDetailsFragment.
   */
  protected void refreshProfile() {
    Fragment editProfileFragment = getFragmentManager().findFragmentByTag("tag_edit_profile");
    Fragment changeEmailFragment = getFragmentManager().findFragmentByTag("tag_change_email");
    Fragment detailsFragment;

    if (editProfileFragment != null && editProfileFragment instanceof EditProfileFragment2 ||
        changeEmailFragment != null && changeEmailFragment instanceof ChangeEmailFragment) {
      detailsFragment = getFragmentManager().findFragmentByTag("tag_profile_details");
      if (detailsFragment != null ) {
        ((ProfileDetailsFragment) detailsFragment).reloadProfile();
      }
    }
  }

  /**
   * Receives a string resource id naming a menu label and checks the matching row.
   */
  protected abstract void highlightMenuItem(int labelResId);

  @Override
  public final void onConfirm(String tag) {
    finish();
  }

  @Override
  public final void onCancel() {
  }

  @Subscribe
  public final void onEvent(RequestOptions requestOptions) {

    if (navigator != null) {
      // Passes true, whereas drawer selections and the header tap pass false.
      navigator.showProfileDetails(true);
    }
  }

  @Subscribe
  public void onEvent(CountHolder countHolder) {
    // The count carried by CountHolder is used as the label's string resource id.
    highlightMenuItem(countHolder.getCount());
  }

  @Subscribe
  public void onEvent(Vehicle vehicle) {
    closeDrawer();
  }

  @Subscribe
  public void onEvent(Bill bill) {
    goHome();
  }

  public void resetComponent() {
    // Unlike getComponent, this always builds a fresh service, so later getComponent calls return
    // the new one.
    component = ServiceFactory.createApiService(this);
  }
}
