/*
 * Entry screen that forwards to StartActivity. It does so at once when permissions are granted and
 * credentials are stored; otherwise it shows a login fragment and forwards after three seconds.
 * onStop cancels the pending forward, and a back press forwards right away. Without permissions,
 * onCreate sets up nothing further.
 */
package de.velrato.boschsi.chargeandpay.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.shared.util.PermissionUtils;

public class SplashActivity extends AppCompatActivity {
  private final Handler handler = new Handler();
  /**
   * Kept in a field so that onStop can remove this same instance.
   */
  private final Runnable hideSplashRunnable = () -> launchStartActivity();

  private void launchStartActivity() {
    startActivity(new Intent(this, StartActivity.class));
    finish();
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    androidx.multidex.MultiDex.install(this);
  }

  protected boolean isPermissionGranted() {
    return PermissionUtils.hasPermissions(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isPermissionGranted()) {
      UserPreferences userSettings = new UserPreferences(this);
      if (userSettings.hasCredentials()) {
        launchStartActivity();
      } else {
        handler.postDelayed(hideSplashRunnable, 3000);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // one.
        if (savedInstanceState == null) {
          getFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment()).commit();
        }
      }
    }
  }

  /** The login fragment's Continue goes back; from the splash that leads on to the login screen. */
  @Override
  public void onBackPressed() {
    launchStartActivity();
  }

  @Override
  protected void onStop() {
    handler.removeCallbacks(hideSplashRunnable);
    super.onStop();
  }
}
