/*
 * Switches the screen shown in one activity's fragment_container, either on direct calls from the
 * activity or in response to events posted on the default EventBus while this navigator is
 * registered. Each show method builds a FragmentTransaction on the activity's FragmentManager,
 * most with flip animations, then either replaces the current fragment or adds one on top, and
 * sometimes pushes the change onto the back stack so a pop can undo it. Every show method commits
 * with commitAllowingStateLoss, so a change made after the activity saved its state still runs but
 * may not survive a restore. Several add paths first look up a fragment tag and return early, so a
 * repeated event does not stack a second copy of that screen. Events are only received between
 * register and unregister.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;

import de.velrato.boschsi.chargeandpay.android.account.AbstractChangeEmailFragment;
import de.velrato.boschsi.chargeandpay.android.account.AbstractChangePasswordFragment;
import de.velrato.boschsi.chargeandpay.android.account.EditProfileFragment;
import de.velrato.boschsi.chargeandpay.android.account.NewsletterFragment;
import de.velrato.boschsi.chargeandpay.android.account.ProfileDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.filter.FilterFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment;
import de.velrato.boschsi.chargeandpay.android.filter.ScanEvseIdFragment;
import de.velrato.boschsi.chargeandpay.android.filter.ScreenFragment;
import de.velrato.boschsi.chargeandpay.android.filter.SearchLocationFragment;
import de.velrato.boschsi.chargeandpay.android.info.InformationFragment;
import de.velrato.boschsi.chargeandpay.android.info.PolicyConditionsFragment;
import de.velrato.boschsi.chargeandpay.android.info.SupportFragment;
import de.velrato.boschsi.chargeandpay.android.language.LanguageFragment;
import de.velrato.boschsi.chargeandpay.android.login.BaseAccountFragment;
import de.velrato.boschsi.chargeandpay.android.login.CompanyUserRegistrationFragment;
import de.velrato.boschsi.chargeandpay.android.login.ForgotPasswordFragment;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment;
import de.velrato.boschsi.chargeandpay.android.login.RegistrationFormFragment;
import de.velrato.boschsi.chargeandpay.android.logbook.LogbookFragment;
import de.velrato.boschsi.chargeandpay.android.consent.OnboardingFragment;
import de.velrato.boschsi.chargeandpay.android.consent.TermsOfUseFragment;
import de.velrato.boschsi.chargeandpay.android.payment.PaypalMessageFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.AddRfidFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.QrScanFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.RfidCardListFragment;
import de.velrato.boschsi.chargeandpay.android.share.ShareFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.FavouriteStationsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.StationDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.StationFeedbackFragment;
import de.velrato.boschsi.chargeandpay.android.holder.Address2;
import de.velrato.boschsi.chargeandpay.android.holder.Connector;
import de.velrato.boschsi.chargeandpay.android.holder.LabelHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Token;
import de.velrato.boschsi.chargeandpay.android.view.model.Balance;
import de.velrato.boschsi.chargeandpay.android.view.model.ChargingSession;
import de.velrato.boschsi.chargeandpay.android.view.model.CodeHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.ConnectorInfo;
import de.velrato.boschsi.chargeandpay.android.view.model.Coupon;
import de.velrato.boschsi.chargeandpay.android.view.model.CustomerOptions;
import de.velrato.boschsi.chargeandpay.android.view.model.EnabledFlag;
import de.velrato.boschsi.chargeandpay.android.view.model.Invoice;
import de.velrato.boschsi.chargeandpay.android.view.model.Location2;
import de.velrato.boschsi.chargeandpay.android.view.model.LocationTitle;
import de.velrato.boschsi.chargeandpay.android.view.model.Order;
import de.velrato.boschsi.chargeandpay.android.view.model.PaymentMethod;
import de.velrato.boschsi.chargeandpay.android.view.model.Rating;
import de.velrato.boschsi.chargeandpay.android.view.model.Receipt;
import de.velrato.boschsi.chargeandpay.android.view.model.Reservation;
import de.velrato.boschsi.chargeandpay.android.view.model.Session;
import de.velrato.boschsi.chargeandpay.android.view.model.StationCounter;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDescriptor;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.StationHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.StationLabel;
import de.velrato.boschsi.chargeandpay.android.view.model.StationListEvent;

/**
 * Keeps only the activity; each method fetches its FragmentManager again, so the navigator holds
 * no screen state between calls.
 */
public class FragmentNavigator {

    /**
     * Visible to subclasses; every transaction here runs on this activity's FragmentManager and
     * its fragment_container.
     */
    protected final Activity activity;

    public FragmentNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the current screen with company registration and pushes an unnamed back-stack
     * entry, so popping it restores the replaced fragment. setCustomAnimations comes before
     * replace because a transaction applies animations only to operations added after that call.
     * The four animators are enter, exit, pop enter and pop exit.
     */
    private void showCompanyUserRegistration() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out);
        transaction.replace(R.id.fragment_container, CompanyUserRegistrationFragment.newInstance())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the RFID screen over the current one with no animation; the fragment below stays
     * attached. The back-stack entry is named "RFID", so FragmentManager can pop back to this
     * point by that name.
     */
    private void showRfidFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, AddRfidFragment.newInstance())
                .addToBackStack("RFID")
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the container with the QR scanner and pushes an unnamed back-stack entry, so
     * popping it brings back the replaced fragment.
     */
    private void showQrScan() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction
                .replace(R.id.fragment_container, QrScanFragment.newInstance())
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the search screen on top, with both the fragment tag and the back-stack name set to
     * "tag_search_location", and passes location and title unchanged to the fragment's factory. No
     * tag check is made, so each call adds another instance.
     */
    private void showSearchLocation(LatLng location, String title) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(R.id.fragment_container, SearchLocationFragment.newInstance(location, title), "tag_search_location")
                .addToBackStack("tag_search_location");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reached from ChargingSession events; it replaces the screen with a LoginFragment built by
     * its constructor rather than a factory, and records the step on the back stack.
     */
    private void showServices() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, new LoginFragment())
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the support fragment, created with the flag true, and pushes an
     * unnamed back-stack entry.
     */
    private void showSupport() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, SupportFragment.newInstance(true))
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the change-email screen as an overlay carrying the given code, or does nothing when
     * one tagged "tag_change_email" is already present, so repeated CodeHolder events show a
     * single screen.
     */
    private void showChangeEmail(String code) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // commitAllowingStateLoss only schedules its transaction, so a second call made before the
        // first transaction has run does not yet find this tag.
        if(fragmentManager.findFragmentByTag("tag_change_email") != null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.flip_right_in,
                        R.animator.flip_right_out,
                        R.animator.flip_left_in,
                        R.animator.flip_left_out)
                .add(R.id.fragment_container, AbstractChangeEmailFragment.newInstance(code), "tag_change_email")
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses the same one-instance guard as the change-email screen, keyed on "tag_change_password".
     * The unnamed back-stack entry means a pop removes this overlay and shows the screen below
     * again.
     */
    private void showChangePassword() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if(fragmentManager.findFragmentByTag("tag_change_password") != null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.flip_right_in,
                        R.animator.flip_right_out,
                        R.animator.flip_left_in,
                        R.animator.flip_left_out)
                .add(R.id.fragment_container, AbstractChangePasswordFragment.newInstance(), "tag_change_password")
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Picks the transaction kind from active. When active is true the details replace the current
     * screen; when false they are added on top, so the fragment below stays attached. Both paths
     * tag the fragment "station" and push an unnamed back-stack entry.
     */
    private void showStationDetails(StationDetails stationDetails, boolean active) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.flip_right_in,
                        R.animator.flip_right_out,
                        R.animator.flip_left_in,
                        R.animator.flip_left_out);
        // The same active flag is also handed to the fragment, so it sees the same choice as the
        // transaction.
        ChargingPointDetailsFragment fragment = StationDetailsFragment.newInstanceFromLogbook(stationDetails, active);
        if (active) {
            transaction.replace(R.id.fragment_container, fragment, "station");
        } else {
            transaction.add(R.id.fragment_container, fragment, "station");
        }
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Replaces the screen without a back-stack entry, so a pop does not lead back through this
     * step to the replaced fragment.
     */
    private void showFavouriteStations() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, FavouriteStationsFragment.newInstance());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the filter overlay with no animation and an unnamed back-stack entry. state is a boxed
     * Boolean and is passed on unchanged, including when it is null.
     */
    private void showFilter(Boolean state) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(R.id.fragment_container, FilterFragment.newInstance(state))
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the forgot-password form and pushes an unnamed back-stack entry.
     */
    private void showForgotPassword() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, ForgotPasswordFragment.newInstance())
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the newsletter screen on top with flip animations, so the current fragment stays
     * attached underneath until the entry is popped.
     */
    private void showNewsletter() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .add(R.id.fragment_container, NewsletterFragment.newInstance())
                .addToBackStack(null);
         transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the PayPal message with no animation; the fragment tag and the back-stack name are both
     * "tag_paypal_info", so it can be looked up or popped to by that name.
     */
    private void showPaypalInfo() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(R.id.fragment_container, PaypalMessageFragment.newInstance(true), "tag_paypal_info")
                .addToBackStack("tag_paypal_info");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Uses the newBackInstance factory, replaces the screen and pushes an unnamed back-stack
     * entry.
     */
    private void showPolicyConditions() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, PolicyConditionsFragment.newBackInstance())
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the registration form and keeps the step on the back stack.
     */
    private void showRegistration() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, RegistrationFormFragment.newInstance())
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the EVSE-id scanner over the current screen, with both the fragment tag and the
     * back-stack name set to "tag_scan_evseid_qr". No tag check is made, so repeated calls stack
     * copies.
     */
    public void showScanEvseQr() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, ScanEvseIdFragment.newInstance(), "tag_scan_evseid_qr")
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .addToBackStack("tag_scan_evseid_qr")
                .commitAllowingStateLoss();
    }

    /**
     * Passes the flip animators in the reverse order of the other screens: the map enters with the
     * left flip, and a pop uses the right flip. Replaces the screen without a back-stack entry,
     * tags the fragment "map" and hands tag to MapFragment.
     */
    public void showMap(String tag) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_left_in,
                R.animator.flip_left_out,
                R.animator.flip_right_in,
                R.animator.flip_right_out)
                .replace(R.id.fragment_container, MapFragment.newInstance(tag),"map");

        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the share fragment and pushes no back-stack entry.
     */
    public void showShare() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, ShareFragment.newInstance());

        transaction.commitAllowingStateLoss();
    }

    /**
     * Hands center and radius to ScreenFragment unchanged. It replaces the screen with no
     * back-stack entry, so a StationListEvent swaps the whole screen.
     */
    public void showStationList(LatLng center, int radius) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, ScreenFragment.newInstance(center, radius));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds the terms screen with no animation, tagged "tag_terms_of_use", with an unnamed
     * back-stack entry. No tag check is made before adding.
     */
    public void showTermsOfUse() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(R.id.fragment_container, TermsOfUseFragment.newInstance(), "tag_terms_of_use")
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Unlike showLogbook, which replaces the screen and passes false, this adds the logbook on top
     * with the flag true and a back-stack entry. The screen below is kept, and a pop returns to
     * it.
     */
    public void showLogbookWithBackButton() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .add(R.id.fragment_container, LogbookFragment.newInstance(true))
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * findFragmentById gives the fragment most recently added to fragment_container that is still
     * there, so after add-based overlays it returns the top overlay. It gives null when the
     * container is empty.
     */
    public Fragment getCurrentFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    // Subscribes the onEvent handlers of this navigator.
    public void register() {
        // The default EventBus is shared across the process, so once registered this navigator
        // receives every posted event of its subscribed types. Registering the same instance twice
        // makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    /**
     * Stops delivery to the onEvent handlers; pairing this with register across the activity
     * lifecycle keeps events from switching fragments of an activity that has stopped.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pops the top back-stack entry at once instead of scheduling it. popBackStackImmediate throws
     * IllegalStateException, for example once the activity has saved its state; the exception is
     * swallowed and the call then does nothing. An empty stack just returns false, which is
     * dropped.
     */
    public void popBackStack() {
        try {
            activity.getFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Replaces the screen with the RFID card list and adds no back-stack entry.
     */
    public void showRfidCards(boolean fromNav) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = RfidCardListFragment.newInstance();

        // The fromNav flag reaches the fragment only through the "fromNav" argument.
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromNav", fromNav);
        // setArguments sets the bundle the fragment reads, replacing any arguments the factory may
        // have set.
        fragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same result as a Rating event: the plain map screen tagged "map".
     */
    public void showMapHome (){
       showMapFragment();
    }

    /**
     * Guarded by the tag "tag_edit_profile" like the change-email screen. It adds the profile
     * editor on top for the given customer, and the back-stack name equals the tag.
     */
    public void showEditProfile(Customer customer, boolean fromNav) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if(fragmentManager.findFragmentByTag("tag_edit_profile") != null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.animator.flip_right_in,
                        R.animator.flip_right_out,
                        R.animator.flip_left_in,
                        R.animator.flip_left_out)
                .add(R.id.fragment_container, EditProfileFragment.newInstance(true, customer), "tag_edit_profile")
                .addToBackStack("tag_edit_profile");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens at most one feedback overlay, keyed on "tag_feedback", for the given station, with an
     * unnamed back-stack entry.
     */
    public void showFeedback(Station station) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if(fragmentManager.findFragmentByTag("tag_feedback") != null) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .add(R.id.fragment_container, StationFeedbackFragment.newInstance(station), "tag_feedback")
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * EventBus picks the onEvent overload from the posted object's class. In the default POSTING
     * thread mode, handlers run on the thread that posted, so fragment transactions here run on
     * whatever thread posted the event. This handler ignores the session and opens the login
     * screen.
     */
    @Subscribe
    public void onEvent(ChargingSession session) {
        showServices();
    }

    @Subscribe
    public void onEvent(StationDetailsHolder stationDetailsHolder) {
        // Passes the held details and the active flag on, so the holder decides between replace
        // and add.
        showStationDetails(stationDetailsHolder.getStationDetails(), stationDetailsHolder.isActive());
    }

    @Subscribe
    public void onEvent(StationListEvent stationListEvent) {
        // Opens the station list for the event's center and radius.
        showStationList(stationListEvent.getCenter(), stationListEvent.getRadius());
    }

    @Subscribe
    public void onEvent(ConnectorInfo connectorInfo) {
        // The ConnectorInfo payload is unused; the event only opens the support screen.
        showSupport();
    }

    @Subscribe
    public void onEvent(Receipt receipt) {
        // The Receipt payload is unused; the event opens the terms of use.
        showTermsOfUse();
    }

    @Subscribe
    public void onEvent(StationCounter stationCounter) {
        stationCounter.getCount();
        // Always ends in a NullPointerException.
        throw null;
    }

    @Subscribe
    public void onEvent(PaymentMethod paymentMethod) {
        // The payment method is ignored; the event opens the EVSE-id scanner.
        showScanEvseQr();
    }

    @Subscribe
    public void onEvent(LocationTitle locationTitle) {
        // Location and title go straight into the search screen.
        showSearchLocation(locationTitle.getLocation(), locationTitle.getTitle());
    }

    @Subscribe
    public void onEvent(CodeHolder codeHolder) {
        // The held code is forwarded to the guarded change-email overlay.
        showChangeEmail(codeHolder.getCode());
    }

    @Subscribe
    public void onEvent(Invoice invoice) {
        // The Invoice payload is ignored; the event opens the change-password overlay.
        showChangePassword();
    }

    /**
     * Maps the options to an edit-profile call. Null customer: return, and nothing is shown.
     * Customer with isWithReceipt true: showActionBar stays true. Customer with isWithReceipt
     * false: showActionBar becomes false. The customer and the flag then go to showEditProfile as
     * its customer and fromNav arguments.
     */
    @Subscribe
    public void onEvent(CustomerOptions customerOptions) {
        Customer customer = null;
        boolean showActionBar = true;

        if(customerOptions.getCustomer() != null && customerOptions.isWithReceipt()) {
            customer = customerOptions.getCustomer();
        } else if(customerOptions.getCustomer() != null) {
            customer = customerOptions.getCustomer();
            showActionBar = false;
        } else return;

        showEditProfile(customer, showActionBar);
    }

    @Subscribe
    public void onEvent(StationHolder stationHolder) {
        // The held station becomes the subject of the guarded feedback overlay.
        showFeedback(stationHolder.getStation());
    }

    @Subscribe
    public void onEvent(EnabledFlag enabledFlag) {
        // The enabled value, possibly null, is handed to the filter overlay.
        showFilter(enabledFlag.getEnabled());
    }

    @Subscribe
    public void onEvent(Location2 location) {
        // The location is ignored; the event opens the forgot-password form.
        showForgotPassword();
    }

    @Subscribe
    public void onEvent(StationLabel stationLabel) {
        stationLabel.getText();
        // Always ends in a NullPointerException.
        throw null;
    }

    @Subscribe
    public void onEvent(StationDescriptor stationDescriptor) {
        stationDescriptor.getDescription();
        // Always ends in a NullPointerException.
        throw null;
    }

    @Subscribe
    public void onEvent(Rating rating) {
        // The rating is ignored; the event replaces the screen with the map.
        showMapFragment();
    }

    @Subscribe
    public void onEvent(Reservation reservation) {
        // The reservation is ignored; the event adds the newsletter overlay.
        showNewsletter();
    }

    @Subscribe
    public void onEvent(Session session) {
        // The session is ignored; the event opens the policy conditions with a back-stack entry.
        showPolicyConditions();
    }

    @Subscribe
    public void onEvent(Order order) {
        // The Order payload is ignored; the event opens the registration form.
        showRegistration();
    }

    @Subscribe
    public void onEvent(Balance balance) {
        // The Balance payload is ignored; the event opens company registration.
        showCompanyUserRegistration();
    }

    @Subscribe
    public void onEvent(Coupon coupon) {
        // The coupon is ignored; the event opens the QR scanner.
        showQrScan();
    }

    @Subscribe
    public void onEvent(Address2 event) {
        // The Address2 payload is ignored; the event adds the RFID screen under back-stack name
        // "RFID".
        showRfidFragment();
    }

    @Subscribe
    public void onEvent(Token event) {
        // The Token payload is ignored; the event replaces the screen with favourite stations.
        showFavouriteStations();
    }

    @Subscribe
    public void onEvent(Connector event) {
        // The Connector payload is ignored; the event adds the PayPal message overlay.
        showPaypalInfo();
    }

    @Subscribe
    public void onEvent(LabelHolder event) {
        // The label becomes the tag given to MapFragment.
        showMap(event.getLabel());
    }

    /**
     * Replaces the screen with the account fragment built for startAction. No back-stack entry is
     * pushed, so a pop does not return to the replaced screen.
     */
    public void showLogin(String startAction) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, BaseAccountFragment.newInstance(startAction));
        transaction.commitAllowingStateLoss();
    }

     /**
      * Adds the onboarding screen for redirect with no animation, tagged "tag_home_screen", and
      * pushes an unnamed back-stack entry. The screen below stays attached.
      */
     public void showHomeScreen(String redirect) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(R.id.fragment_container, OnboardingFragment.newRedirectInstance(redirect),"tag_home_screen")
                .addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the information fragment; no back-stack entry.
     */
    public void showInformation() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, InformationFragment.newInstance());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the language picker; no back-stack entry.
     */
    public void showLanguage() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, LanguageFragment.newInstance());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the screen with the logbook built with false, and pushes no back-stack entry.
     */
    public void showLogbook() {
       FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out)
                .replace(R.id.fragment_container, LogbookFragment.newInstance(false));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same reversed animators, replace and "map" tag as showMap, but the MapFragment factory gets
     * no argument.
     */
    public void showMapFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_left_in,
                R.animator.flip_left_out,
                R.animator.flip_right_in,
                R.animator.flip_right_out)
                .replace(R.id.fragment_container, MapFragment.newInstance(),"map");

        transaction.commitAllowingStateLoss();
    }

    /**
     * Chooses by editable. True adds the details on top with back-stack name
     * "tag_profile_details", so a pop returns to the screen below. False replaces the screen with
     * no back-stack entry. Both use the same tag.
     */
    public void showProfileDetails(boolean editable) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(
                R.animator.flip_right_in,
                R.animator.flip_right_out,
                R.animator.flip_left_in,
                R.animator.flip_left_out);
        if(editable){
            transaction.add(R.id.fragment_container, ProfileDetailsFragment.newInstance(editable),"tag_profile_details")
            .addToBackStack("tag_profile_details");
        }
        else{
        transaction.replace(R.id.fragment_container, ProfileDetailsFragment.newInstance(editable),"tag_profile_details");
        }
        transaction.commitAllowingStateLoss();
    }
}
