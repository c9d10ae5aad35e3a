/*
 * Subclass of FragmentNavigator that reacts to EventBus events by swapping fragments in
 * R.id.fragment_container of the activity inherited from the parent. Each @Subscribe handler maps
 * one event type to one fragment transaction, and the handlers run only while the instance is
 * registered with an EventBus. Every transaction is committed with commitAllowingStateLoss, so a
 * call made after the activity saved its state does not throw, but the change can be lost if the
 * activity is later restored.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.info.ExternalWebViewFragment;
import de.velrato.boschsi.chargeandpay.android.info.PlainScreenFragment;
import de.velrato.boschsi.chargeandpay.android.payment.BaseAddCardFragment;
import de.velrato.boschsi.chargeandpay.android.payment.GenericMessageFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment;
import de.velrato.boschsi.chargeandpay.android.view.model.Adyen3DSRedirectEvent;
import de.velrato.boschsi.chargeandpay.android.view.model.StationFilter2;
import de.velrato.boschsi.chargeandpay.android.view.model.Tariff;
import de.velrato.boschsi.chargeandpay.android.view.model.Vehicle;

public class FragmentNavigator2 extends FragmentNavigator {
    public FragmentNavigator2(Activity activity) {
        super(activity);
    }

    private void showAddCardFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The add-card screen is added on top of the current fragment rather than replacing it,
        // and its back stack entry is named after its tag, so back returns to the fragment
        // underneath.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(R.id.fragment_container, BaseAddCardFragment.newInstance(), "tag_add_card").addToBackStack("tag_add_card");
        transaction.commitAllowingStateLoss();
    }

    private void showAdyen3dsFragment(String url, String md, String pareq) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.animator.flip_right_in, R.animator.flip_right_out,  // enter, exit
                R.animator.flip_left_in, R.animator.flip_left_out   // popEnter, popExit
        );

        PlainScreenFragment fragment;
        // TextUtils.isEmpty is true for both null and "", so a missing pareq takes the first
        // branch. Both branches build the same fragment and differ only in how it enters the
        // container.
        boolean isAdditionalPayment = TextUtils.isEmpty(pareq);
        if (isAdditionalPayment) {
            fragment = ExternalWebViewFragment.newInstance(url, md, pareq);
            // With an empty pareq, the fragment replaces everything in the container under an
            // unnamed back stack entry, and back restores the fragments it replaced.
            transaction.replace(R.id.fragment_container, fragment).addToBackStack(null);
        } else {
            fragment = ExternalWebViewFragment.newInstance(url, md, pareq);
            // With a pareq present, the fragment is layered over the current one under
            // "tag_adyen_3ds_fragment", which serves as both tag and back stack name, so it can be
            // found or popped by that name.
            transaction.add(R.id.fragment_container, fragment, "tag_adyen_3ds_fragment").addToBackStack("tag_adyen_3ds_fragment");
        }

        transaction.commitAllowingStateLoss();
    }

    public void showPaymentFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds a GenericMessageFragment built with true under the tag and back stack name
        // "tag_payment", so back removes it again.
        transaction.setCustomAnimations(
                R.animator.flip_right_in, R.animator.flip_right_out,  // enter, exit
                R.animator.flip_left_in, R.animator.flip_left_out   // popEnter, popExit
        ).add(R.id.fragment_container, GenericMessageFragment.newInstance(true), "tag_payment").addToBackStack("tag_payment");
        transaction.commitAllowingStateLoss();
    }

    public void replacePaymentFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the container's content with a GenericMessageFragment built with false under
        // the same "tag_payment" tag. No back stack entry is added, so back cannot undo this
        // replace by itself.
        transaction.setCustomAnimations(
                R.animator.flip_right_in, R.animator.flip_right_out,  // enter, exit
                R.animator.flip_left_in, R.animator.flip_left_out   // popEnter, popExit
        ).replace(R.id.fragment_container, GenericMessageFragment.newInstance(false), "tag_payment");
        transaction.commitAllowingStateLoss();
    }

    @Subscribe
    public void onEvent(StationFilter2 event) {
        showAddCardFragment();
    }

    @Subscribe
    public void onEvent(Tariff tariff) {
        showPaymentFragment();
    }

    @Subscribe
    public void onEvent(Vehicle vehicle) {
        replacePaymentFragment();
    }

    @Subscribe
    public void onEvent(Adyen3DSRedirectEvent event) {
        // Forwards the redirect URL, md and pareq. An empty pareq selects the replace path in
        // showAdyen3dsFragment.
        showAdyen3dsFragment(event.getUrl(), event.getMd(), event.getPareq());
    }

    @Override
    public void showMapFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.animator.flip_right_in, R.animator.flip_right_out,  // enter, exit
                R.animator.flip_left_in, R.animator.flip_left_out   // popEnter, popExit
        ).replace(R.id.fragment_container, MapFragment.newInstance(), "map");
        transaction.commitAllowingStateLoss();
    }
}
