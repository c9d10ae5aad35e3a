/*
 * Configures a fragment's toolbar. applyStyle sets the navigation icon or menu for a ToolbarStyle
 * and wires the navigation click. setTitle writes the title and tints the toolbar when the current
 * service is not the catalog default. Vehicle and Card events from EventBus switch the navigation
 * icon between menu and close as the drawer closes and opens; like any EventBus subscriber, an
 * instance receives them only while it is registered.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.ServiceCatalog;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;
import de.velrato.boschsi.chargeandpay.android.holder.Card;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class ToolbarController {

  protected Fragment fragment;
  protected Toolbar toolbar;
  protected TextView titleView;

  public ToolbarController(Fragment fragment, Toolbar toolbar, TextView titleView) {
    this.fragment = fragment;
    this.toolbar = toolbar;
    this.titleView = titleView;
  }

  public void applyStyle(final ToolbarStyle toolbarStyle) {

    // MENU and any style not listed fall through to showMenuIcon.
    switch (toolbarStyle) {
      case BACK:
        showBackButton();
        break;
      case CLOSE:
        showCloseMenu();
        break;
      case LOGO:
        showLogo();
        break;
      case HIDE:
        hideToolbar();
        break;
      case BLANK:
        hideNavigationIcon();
        break;
      case MENU:
      default:
        showMenuIcon();
    }

    // Set for every style, but only MENU and BACK act: MENU posts Card, which opens the drawer,
    // and BACK delegates to the activity's back handling. CLOSE works through its menu item
    // instead.
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (toolbarStyle == ToolbarStyle.MENU) {
          EventBus.getDefault().post(new Card());
        } else if (toolbarStyle == ToolbarStyle.BACK) {
          fragment.getActivity().onBackPressed();
        }
      }
    });
  }

  private int getToolbarColor() {
    // The resource color is read through fragment.getContext(), which android.app.Fragment offers
    // only from API 23, so older devices get plain yellow.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return ContextCompat.getColor(fragment.getContext(), R.color.boschYellowW75);
    } else {
      return Color.YELLOW;
    }
  }

  public void setMenuVisible(boolean visible) {
    // Nothing to do by default
  }

  public void setTitle(String title) {
    // Without a title view the method returns early and the tint check is skipped as well.
    if (titleView != null) {
      titleView.setText(title);
    } else {
      return;
    }

    UserPreferences userSettings = new UserPreferences(fragment.getActivity());
    ServiceCatalog catalog = new ServiceCatalog(fragment.getActivity());

    if (!userSettings.isCurrentService(catalog.findDefault())) {
      toolbar.setBackgroundColor(getToolbarColor());
    }
  }

  private void hideToolbar() {
    toolbar.setVisibility(View.GONE);
  }

  protected void showBackButton() {
    toolbar.setNavigationIcon(R.drawable.ic_back);
  }

  protected void hideNavigationIcon() {
    toolbar.setNavigationIcon(null);
  }

  protected void showCloseMenu() {
    toolbar.inflateMenu(R.menu.popup_menu);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_close) {
          fragment.getActivity().onBackPressed();
          return true;
        }
        return false;
      }
    });
  }

  protected void showLogo() {
    toolbar.setLogo(R.drawable.logo_toolbar);
    toolbar.setNavigationIcon(null);
    toolbar.setTitle(null);
  }

  protected void showMenuIcon() {
    toolbar.setNavigationIcon(R.drawable.ic_menu);
  }

  @Subscribe
  public void onEvent(Vehicle vehicle) {
    // Restores the menu icon when the drawer closes, whatever style was applied.
    toolbar.setNavigationIcon(R.drawable.ic_menu);
  }

  @Subscribe
  public void onEvent(Card card) {
    toolbar.setNavigationIcon(R.drawable.ic_close_overlay);
  }
}
