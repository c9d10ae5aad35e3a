/*
 * Start screen host. onCreate asks Play services to update the security provider asynchronously,
 * and only onProviderInstalled creates and registers the fragment navigator. On a fresh start the
 * navigator shows login with the launching intent's action. If installation fails with a
 * user-resolvable error, Play services' dialog is shown and its result triggers a retry on the
 * next resume; other failures show an error dialog. The loader dialog is dismissed and dropped on
 * stop, pause, destroy, or through Dismissible.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.content.Intent;
import android.os.Bundle;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import de.velrato.boschsi.chargeandpay.android.BaseActivity;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.shared.util.FragmentNavigator;
import de.velrato.boschsi.chargeandpay.android.shared.util.FragmentNavigator2;

public class StartActivity extends BaseActivity implements ProviderInstaller.ProviderInstallListener, BaseAccountFragment.Dismissible
{

	@Override
	protected void onStop()
	{
        super.onStop();
        if(loaderDialog != null){
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }

    /**
     * Request code for the Play services error dialog; onActivityResult matches it.
     */
    private static final int RQ_AUTH_SECURITY_PROVIDER = 911;
    private FragmentNavigator2 navigator;
    /**
     * Set when that dialog returns, so installation is retried in onPostResume; cleared after
     * every resume.
     */
    private boolean retryOnResume;
    /**
     * Kept from onCreate; when it is non-null, initNavigator does not show login again.
     */
    private Bundle savedState;
    protected BoschLoaderDialog loaderDialog;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		setContentView(R.layout.activity_start);
		ProviderInstaller.installIfNeededAsync(this, this);
        loaderDialog = new BoschLoaderDialog(StartActivity.this);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		if (retryOnResume)
		{
			ProviderInstaller.installIfNeededAsync(this, this);
		}
		retryOnResume = false;
	}

	@Override
	public void onProviderInstalled()
	{
		initNavigator();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RQ_AUTH_SECURITY_PROVIDER)
		{
			retryOnResume = true;
		}
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent)
	{
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		if (apiAvailability.isUserResolvableError(errorCode))
		{
			// If the resolution dialog is cancelled, the generic provider error is shown.
			apiAvailability.showErrorDialogFragment(this, errorCode, RQ_AUTH_SECURITY_PROVIDER, (dialog) -> showProviderError());
		} else
		{
			showProviderError();
		}
	}

	private void showProviderError()
	{
		ErrorDialog.newInstance(this, "SSL provider installation failed!!").show(this.getFragmentManager(), "dialog", isInForeground());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
        if(loaderDialog != null){
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }

	@Override
	protected void onDestroy()
	{
		// The navigator is null if the provider was never installed, so it is unregistered only if
		// it exists.
		FragmentNavigator navigator = this.navigator;
		if (navigator != null)
		{
			navigator.unregister();
		}
		super.onDestroy();
        if(loaderDialog != null){
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }

	private void initNavigator()
	{
		navigator = new FragmentNavigator2(this);
		navigator.register();
		if (savedState == null)
		{
			navigator.showLogin(getIntent().getAction());
		}
	}


    @Override
    public void dismiss() {
        if(loaderDialog != null){
            loaderDialog.dismiss();
            loaderDialog = null;
        }
    }
}
