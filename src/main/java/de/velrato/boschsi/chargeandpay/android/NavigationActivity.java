/*
 * Concrete drawer activity for the main screen. It picks the menu entries and adapter by whether
 * the user is a company user, and adds drawer destinations beyond the base ones. On API 25 and
 * later it also keeps one dynamic launcher shortcut for QR scanning. Opening the drawer posts Card
 * and Account events, and closing it posts Vehicle; the base class and toolbar controllers react
 * to these. Back presses first collapse an expanded map panel and then reload payment options when
 * the add-card screen is present. The start intent's action extra chooses the first screen.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.filter.CloseToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.payment.AddCardFragment;
import de.velrato.boschsi.chargeandpay.android.payment.PaymentFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.rfid.ScanFragmentBase;
import de.velrato.boschsi.chargeandpay.android.station.fragment.FavouriteStationsScreenFragment;
import de.velrato.boschsi.chargeandpay.android.drawer.CheckedDrawerMenuAdapter;
import de.velrato.boschsi.chargeandpay.android.view.model.LabelHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Account;
import de.velrato.boschsi.chargeandpay.android.holder.Card;
import de.velrato.boschsi.chargeandpay.android.holder.Reservation;
import de.velrato.boschsi.chargeandpay.android.holder.Token;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NavigationActivity extends BaseDrawerActivity implements DrawerLayout.DrawerListener {

  /**
   * Stays null until initShortcuts runs on API 25 or later.
   */
  ShortcutManager shortcutManager;
  CheckedDrawerMenuAdapter drawerAdapter;

  /**
   * Stays empty unless a fresh start carries the action extra; showHomeScreen always receives it.
   */
  private String startAction = "";

  @Subscribe
  public void onEvent(Token token) {
    if (Locale.getDefault() != null) {
      token.getValue();
    }
  }


  protected CheckedDrawerMenuAdapter createDrawerAdapter(int layoutResourceId, int textViewResourceId) {
    // Company users get the constructor variant that takes a true flag.
    if (!AppHelper.isCompanyUser(getApplicationContext())) {
      return new CheckedDrawerMenuAdapter(this, layoutResourceId, textViewResourceId);
    } else {
      return new CheckedDrawerMenuAdapter(this, layoutResourceId, textViewResourceId, true);
    }
  }

  @Override
  protected void findViews() {
    // super.findViews looks up the list and sets up the drawer. The header is added here, before
    // initDrawerList sets the adapter, because older ListView versions only accept headers before
    // an adapter is set.
    super.findViews();
    addHeader();
    initDrawer();
  }

  @Override
  protected void initDrawer() {
    super.initDrawer();
    drawerLayout.addDrawerListener(this);
  }

  @Override
  protected void onDrawerItemSelected(String selectedMenu) {
    // The base class handles the shared labels first; the branches below cover the entries only
    // this screen offers.
    super.onDrawerItemSelected(selectedMenu);

    Fragment currentFragment = navigator.getCurrentFragment();

    if (selectedMenu.equals(getString(R.string.rfid_card))) {
      if (!(currentFragment instanceof ScanFragmentBase)) {
        navigator.showRfidCards(true);
      }
    } else if (selectedMenu.equals(getString(R.string.menu_payment))) {
      if (!(currentFragment instanceof PaymentFragment)) {
        navigator.replacePaymentFragment();
      }
    } else if (selectedMenu.equals(getString(R.string.android_action_scan_evseid))) {
      if (!(currentFragment instanceof CloseToolbarFragment)) {
        navigator.showScanEvseQr();
      }
    } else if (selectedMenu.equals(getString(R.string.favourites))) {
      if (!(currentFragment instanceof FavouriteStationsScreenFragment)) {
        // Favourites posts a Token instead of navigating through the navigator.
        EventBus.getDefault().post(new Token());
      }
    } else if (selectedMenu.equals(getString(R.string.android_map_menu_item_refresh))) {
      if (!(currentFragment instanceof MapFragment2)) {
        navigator.showMapFragment();
      } else {
        // When the map is already showing, a Reservation is posted instead of showing the map
        // again.
        EventBus.getDefault().post(new Reservation());
      }
    }
  }

  protected void refreshPaymentFragment() {
    // Called after every back press. While the add-card screen is still found by tag, the payment
    // fragment reloads its options; the cast assumes "tag_payment" holds a PaymentFragment.
    Fragment addCardFragment = getFragmentManager().findFragmentByTag("tag_add_card");
    if (addCardFragment != null && addCardFragment instanceof AddCardFragment) {
      Fragment paymentFragment = getFragmentManager().findFragmentByTag("tag_payment");
      if (paymentFragment != null) {
        ((PaymentFragment)paymentFragment).loadPaymentOptions();
      }
    }
  }

  @Override
  protected void initDrawerList() {
    if (!AppHelper.isCompanyUser(getApplicationContext())) {
      menuEntries = getResources().getStringArray(R.array.drawer_menu_entries);
    } else {
      menuEntries = getResources().getStringArray(R.array.drawer_menu_entries_company);
    }
    drawerAdapter = createDrawerAdapter(R.layout.list_item_menu, android.R.id.text1);
    drawerAdapter.addAll(menuEntries);
    drawerList.setAdapter(drawerAdapter);
    drawerList.setOnItemClickListener(this);
    // Row 1 is the first entry, because the header added in findViews takes row 0.
    drawerList.setItemChecked(1, true);
  }

  @Override
  protected void initShortcuts() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      shortcutManager = (ShortcutManager) getSystemService(SHORTCUT_SERVICE);
      createShortcuts();
    }
  }

  private void createShortcuts() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      Intent startIntent = new Intent(this, StartActivity.class);
      startIntent.setAction(getString(R.string.android_action_scan_evseid));
      // CLEAR_TASK together with NEW_TASK makes the shortcut start a fresh task at StartActivity,
      // with the scan action as the intent action.
      startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this, getString(R.string.android_shortcutid_scan_evseid))
          .setShortLabel(getString(R.string.scan_intercharge))
          .setIcon(Icon.createWithResource(this, R.drawable.ic_scan_qr_black))
          .setIntent(startIntent).build();
      // Replaces every existing dynamic shortcut with this single one.
      shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutInfo));
    }
  }

  @Override
  protected void clearShortcuts() {
    // Guard matters: shortcutManager is null on older versions and before initShortcuts has run.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && shortcutManager != null) {
      shortcutManager.removeAllDynamicShortcuts();
    }
  }

  @Override
  protected void highlightMenuItem(int labelResId) {
    int position = 0;
    if (menuEntries.length > 0 && drawerList != null) {
      drawerList.setItemChecked(drawerList.getCheckedItemPosition(), false);
      // The header shifts rows by one: a label at index 2 checks row 3. A label that is not found
      // gives -1, so row 0 is checked.
      position = Arrays.asList(menuEntries).indexOf(getString(labelResId));
      drawerList.setItemChecked(1 + position, true);
    }
  }

  @Override
  protected void handleStartIntent(Bundle savedInstanceState, UserPreferences userSettings) {

    // On recreation savedInstanceState is non-null, so startAction stays empty and the shortcut
    // action is not replayed.
    if (savedInstanceState == null && getIntent().hasExtra("bundle_start_intent_action")) {
      startAction = getIntent().getStringExtra("bundle_start_intent_action");
    }
    navigator.showHomeScreen(startAction);
  }

  @Override
  public void onBackPressed() {
    int backStackEntries = getFragmentManager().getBackStackEntryCount();
    String backStackName = null;
    // True only when at least one entry exists; with zero entries backStackName stays null, which
    // counts as being at the map root.
    if (backStackEntries - 1 > -1) {
      backStackName = getFragmentManager().getBackStackEntryAt(backStackEntries - 1).getName();
    }
    Fragment fragment = getFragmentManager().findFragmentByTag("map");

    // An expanded map panel is collapsed before the screen is left.
    if ((backStackName == null || backStackName.equalsIgnoreCase("tag_nearest_stations")) && fragment != null && fragment instanceof MapFragment2) {
      MapFragment2 mapFragment = (MapFragment2) fragment;
      if (mapFragment.isPanelExpanded()) {
        mapFragment.collapsePanel();
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
    refreshPaymentFragment();
  }

  /* Called when a drawer has settled in a completely closed state. */
  @Override
  public void onDrawerClosed(View drawerView) {
    // Vehicle makes the base class close the drawer and toolbar controllers show the menu icon
    // again.
    EventBus.getDefault().post(new Vehicle());
  }

  /* Called when a drawer has settled in a completely open state. */
  @Override
  public void onDrawerOpened(View drawerView) {
    // Card reaches the base openDrawer and switches toolbar icons to close; the keyboard is hidden
    // while the menu is showing.
    EventBus.getDefault().post(new Card());
    EventBus.getDefault().post(new Account());
    AppHelper.hideKeyboard(this);
  }

  /* Called when the drawer motion state changes. */
  @Override
  public void onDrawerStateChanged(int newState) {
  }

  /* Called periodically, as the drawer is being dragged. */
  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
  }

  @Subscribe
  public void onEvent(LabelHolder labelHolder) {
    // Lets other code pick a drawer entry by its label; null or empty labels are ignored.
    if (!TextUtils.isEmpty(labelHolder.getLabel())){
      onDrawerItemSelected(labelHolder.getLabel());
    }
  }

  @Override
  public void showLoading(boolean isShow, String text) {

    // Shows the widget only if not already showing; a stop request while paused sets
    // hideLoadingOnResume instead of cancelling.
    if (isShow && loadingWidget != null && !loadingWidget.isShowing()) {
      loadingWidget.show();
    } else if (!isShow) {
      if (loadingWidget != null && isResumed()) {
        loadingWidget.cancel();
      } else {
        hideLoadingOnResume = true;
      }
    }
  }
}
