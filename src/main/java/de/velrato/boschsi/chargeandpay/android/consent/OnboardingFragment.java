/*
 * Base screen that finds out which consent pages a user still has to see and shows them in a pager
 * before leaving. onActivityCreated schedules checkTariffConsent after two seconds, and it and
 * checkPrivacyConsent then query the server in turn. Each check is skipped when the stored
 * preferences already mark the user, and each adds TariffConsentFragment or MigrationFragment to
 * the fragments list the pager adapter shares. checkPrivacyConsent then calls proceed, which leads
 * through showContent to showPages, where the pages are shown or, if none were added, the screen
 * finishes at once. The next button, also pressed by an Outlet event, walks through the pages and
 * finishes after the last one.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import org.greenrobot.eventbus.Subscribe;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog.ConfirmDialogCallback;
import de.velrato.boschsi.chargeandpay.android.holder.Bill;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Outlet;
import de.velrato.boschsi.chargeandpay.android.holder.Receipt;
import de.velrato.boschsi.chargeandpay.android.holder.Station2;
import de.velrato.boschsi.chargeandpay.android.holder.Tariff;
import de.velrato.boschsi.chargeandpay.android.view.model.LabelHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.onboarding.adapter.PagerAdapterBase;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.util.ConsentType;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.shared.widgets.BlockUserSwipeViewPager;

import java.util.ArrayList;
import java.util.Set;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Response;

public abstract class OnboardingFragment extends ToolbarFragment
		implements View.OnClickListener, ConfirmDialogCallback {

	protected UserPreferences userSettings;
	/**
	 * Passed by reference to pagerAdapter. The consent checks append to it, and showPages notifies
	 * the adapter.
	 */
	protected ArrayList<Fragment> fragments;
	protected CircleIndicator pageIndicator;
	protected PagerAdapterBase pagerAdapter;
	protected BlockUserSwipeViewPager viewPager;
	protected Button nextButton;

	/**
	 * Optional target read from the arguments in onCreate. finishWithRedirect posts it, or posts
	 * Bill when it is null or empty.
	 */
	private String redirectTarget;
	/**
	 * Runs the delayed consent check, and its pending callbacks are cleared in onDestroy.
	 */
	private final Handler handler = new Handler();

	/**
	 * Puts the redirect string under the argument key that onCreate here reads.
	 */
	public static Fragment newRedirectInstance(String redirect) {
		Fragment fragment = new ConsentTermsFragment();
		Bundle args = new Bundle();
		args.putString("bundle_scn_mnu_itm_redct", redirect);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEvent receives Outlet events in
		// between.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new Receipt());
		userSettings = new UserPreferences(activity);
		fragments = new ArrayList<>();

		final Bundle args = getArguments();
		if (args != null && args.containsKey("bundle_scn_mnu_itm_redct")) {
			redirectTarget = args.getString("bundle_scn_mnu_itm_redct");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_home, container, false);
		bindToolbar(view);

		return view;
	}

	@Override
	protected void bindToolbar(final View view) {
		super.bindToolbar(view);
		viewPager = view.findViewById(R.id.onboardingViewPager);
		pageIndicator = view.findViewById(R.id.onboardingPageIndicator);
		nextButton = view.findViewById(R.id.buttonTariffConsentYes);
		nextButton.setOnClickListener(this);
		// The adapter holds the same fragments list, so pages added later appear once showPages
		// calls notifyDataSetChanged.
		pagerAdapter = new PagerAdapterBase(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().post(new MutableTextHolder());

        // Two seconds after the activity is created, the consent checks start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTariffConsent();
            }
        }, 2000);
    }

	@Override
	public void onDestroy() {
		// Drops the pending delayed check so that it cannot start network calls after the fragment
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().post(new Station2());
	}

	@Override
	public void onClick( final View v) {

		switch (v.getId()) {
			case R.id.buttonTariffConsentYes:
				goToNextPage();
				break;
			default:
				break;
		}

	}

	@Subscribe
	public void onEvent( Outlet event) {
		// Enables the button and clicks it in code, which runs goToNextPage through onClick.
		// MigrationFragment posts Outlet after the terms are accepted, and checkTariffConsent
		// posts it for an already accepted tariff.
		nextButton.setEnabled(true);
		nextButton.performClick();
	}

	/**
	 * Follows the same pattern as MigrationFragment's migrated set, but for the tariff users set,
	 * saved through saveNothing. A repeated username writes nothing.
	 */
	private void rememberUsernameInFirstSet(final UserPreferences userPreferences) {
		if (userPreferences != null && !TextUtils.isEmpty(userPreferences.getUsername())) {

			Set<String> loginFirstSet = userPreferences.getTariffUsers();
			if (!loginFirstSet.contains(userPreferences.getUsername())) {
				loginFirstSet.add(userPreferences.getUsername());
				userPreferences.saveNothing(loginFirstSet);
			}
		}
	}

	private void goToNextPage() {
		// check if there are more pages
		int current = viewPager.getCurrentItem();
		// Example: with two pages, index 0 moves to page 1, and index 1, the last, finishes with
		// the redirect.
		if (current == fragments.size() - 1) {
			finishWithRedirect(redirectTarget);
		} else {
			viewPager.setCurrentItem(current + 1, true);
		}
	}

	protected void finishWithRedirect(final String redirectTarget) {

		// Any IllegalStateException from onBackPressed is ignored so that the event below is still
		// posted.
		try {
			this.activity.onBackPressed();
		} catch (IllegalStateException ignore) {
		}

		// TextUtils.isEmpty treats null and an empty string alike, and both post Bill instead of a
		// LabelHolder.
		if (TextUtils.isEmpty(redirectTarget)) {
			EventBus.getDefault().post(new Bill());
		} else {
			EventBus.getDefault().post(new LabelHolder(redirectTarget));
		}

	}

	protected void showPages() {

		// check if there are consent pages to show
		if (fragments == null || fragments.isEmpty()) {
			EventBus.getDefault().post(new Invoice());
			finishWithRedirect(redirectTarget);
		} else {

			// fill the page indicator if more than one page will be shown
			if (fragments.size() > 1) {
				pageIndicator.setViewPager(viewPager);
				pageIndicator.setVisibility(View.VISIBLE);
			}

			// The pages were appended after the adapter was created, so it must be told to refresh
			// before they appear.
			pagerAdapter.notifyDataSetChanged();
			EventBus.getDefault().post(new Invoice());
		}

	}

	private void checkTariffConsent() {

		if (!userSettings.isTariffUser()) {

			// Asked only when the preferences do not already mark a tariff user.
			Call<OptInConsent> call = ServiceFactory.createApiService(activity).getOptInConsent(ConsentType.TARIFF.name());
			call.enqueue(new ErrorHandlingCallback<OptInConsent>(activity) {

				@Override
				public void onResponse(Call<OptInConsent> call, Response<OptInConsent> response) {
					EventBus.getDefault().post(new Invoice());
					super.onResponse(call, response);

					if (response != null && response.isSuccessful()) {
						OptInConsent consent = response.body();

						// show tariff consent view if it has not been accepted
						if (consent == null || !consent.isConsent()) {
							fragments.add(TariffConsentFragment.newInstance());
						} else {
							// If the tariff is already accepted, this posts Outlet, marks the
							// terms as shown and records the user in the tariff set.
							EventBus.getDefault().post(new Outlet());

							// remember that terms have been shown for this user
							userSettings.markTermsShown();
							rememberUsernameInFirstSet(userSettings);
						}
					}
					// Runs after every response, successful or not, so the privacy check follows.
					// Only onFailure stops the chain.
					checkPrivacyConsent();
				}

				@Override
				public void onFailure(Call<OptInConsent> call, Throwable t) {
					super.onFailure(call, t);
					EventBus.getDefault().post(new Invoice());
					// The chain stops here. The error dialog's onConfirm restarts from
					// checkTariffConsent, and its onCancel posts Tariff.
					showErrorDialog(getErrorMessage());
				}

			});
		} else {
			checkPrivacyConsent();
		}
	}

    /**
     * Sits between the checks and the display. Subclasses can override it or showContent to change
     * what follows the checks.
     */
    protected void proceed() {
        showContent();
    }

	protected void showContent() {
		showPages();
	}

    private void checkPrivacyConsent() {
        // Skipped when the preferences already mark a migrated user.
        if (!userSettings.isMigratedUser()) {

			Call<OptInConsent> call = ServiceFactory.createApiService(activity).getOptInConsent(ConsentType.TOC_DATA_PRIVACY.name());

            call.enqueue(new ErrorHandlingCallback<OptInConsent>(activity) {

                @Override
                public void onResponse(Call<OptInConsent> call, Response<OptInConsent> response) {
                    EventBus.getDefault().post(new Invoice());
                    super.onResponse(call, response);

                    if (response != null && response.isSuccessful()) {
                        OptInConsent consent = response.body();

						// show privacy consent view if it has not been accepted
						if (consent == null || !consent.isConsent()) {
							fragments.add(MigrationFragment.newInstance());
						}
                    }
					// proceed runs after every response, including an unsuccessful one, so the
					// pages collected so far are shown.
					proceed();
                }

                @Override
                public void onFailure(Call<OptInConsent> call, Throwable t) {
                    super.onFailure(call, t);
                    EventBus.getDefault().post(new Invoice());
                    showErrorDialog(getErrorMessage());
                }
            });
		} else {
			proceed();
        }
    }

    @Override
    public void onConfirm(final String identifier) {
        // Confirming the error dialog retries the whole chain from the tariff check.
        checkTariffConsent();
    }

    private void showErrorDialog(final String errorMessage) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(this,
                activity.getString(R.string.dialog_error),
                errorMessage,
				activity.getString(R.string.dialog_ok),
				activity.getString(R.string.dialog_cancel));
		dialog.show(getFragmentManager(), "dialog", isActivityResumed());
        // Not cancelable, so the dialog closes only through its buttons, which lead to onConfirm
        // or onCancel.
        dialog.setCancelable(false);
    }

	@Override
	public void onCancel() {
		// Cancelling the error dialog posts Tariff instead of retrying.
		EventBus.getDefault().post(new Tariff());
	}

}
