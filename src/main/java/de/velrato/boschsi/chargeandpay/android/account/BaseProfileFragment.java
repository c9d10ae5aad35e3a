/*
 * Shows the signed-in customer's profile (user id, e-mail, name and address) and turns taps on its
 * rows into EventBus posts that other screens react to. onCreate reads the back-button flag from
 * the arguments. onCreateView inflates the layout, looks up the views in bindToolbar and wires
 * click listeners, and onViewCreated starts loadCustomer. loadCustomer fetches the customer
 * asynchronously through the API service. On success it stores the result in the shared customer
 * field and fills and shows the views; on failure it hides the detail section.
 * fillCustomerDetails, updateProfileViews and isProfileComplete all read that field, so they
 * belong after a successful load.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Payment;
import de.velrato.boschsi.chargeandpay.android.holder.Tariff;
import de.velrato.boschsi.chargeandpay.android.view.model.CodeHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.CustomerOptions;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;

import retrofit2.Response;

/**
 * Acts as its own confirm-dialog, switch and click listener, so each callback tells its source
 * apart by view id or by the switch's own state.
 */
public class BaseProfileFragment extends ToolbarFragment implements ConfirmDialog.ConfirmDialogCallback, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Read from the "bundle_has_back_button" argument in onCreate and false when no arguments were
     * set. When true, the toolbar gets the back style with a close icon and openEditProfile passes
     * true to CustomerOptions.
     */
    private boolean hasBackButton;

    /**
     * View references filled by bindToolbar; they stay null until onCreateView has run, so
     * setupClickListeners and every display method depend on that call coming first.
     */
    protected LinearLayout gotoProfile;
    protected View profileDetailParent;
    protected View noInformationParent;
    protected View personalInfoParent;
    protected View personalInfoAddress;
    protected TextView userName;
    protected TextView userNameNoInfo;
    private SwitchCompat resetHelpGuideSwitch;
    protected TextView fullName;
    protected TextView fullAddress;
    protected TextView changeEmail;
    protected TextView changePassword;
    protected TextView noInformation;
    protected TextView logout;
    protected TextView incompleteInfoWarning;

    /**
     * Created once in onCreate and posted on the EventBus at the start of every online load, the
     * same instance each time.
     */
    protected MutableTextHolder textHolder;
    /**
     * Body of the last successful customer response; null until then and replaced by each reload.
     */
    protected Customer customer;

    /**
     * Builds a ProfileDetailsFragment with the back-button flag stored under the same key that
     * onCreate reads.
     */
    public static ProfileDetailsFragment newInstance(boolean hasBackButton) {
        final Bundle args = new Bundle();
        args.putBoolean("bundle_has_back_button", hasBackButton);

        final ProfileDetailsFragment fragment = new ProfileDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for confirmation, with this fragment receiving the answer in onConfirm or onCancel.
     * setCancelable(false) keeps back presses and outside taps from closing the dialog without a
     * choice.
     */
    private void showLogoutDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(this, getString(R.string.menu_log_out), getString(R.string.logout_confirm),
                getString(R.string.menu_log_out), getString(R.string.dialog_cancel));
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "dialog", true);
    }

    /**
     * Posts the current customer wrapped in CustomerOptions; it is null if no load has succeeded
     * yet. The form with a true second argument is used only when this screen was opened with a
     * back button.
     */
    private void openEditProfile() {
        if (hasBackButton) {
            EventBus.getDefault().post(new CustomerOptions(customer, true));
        } else {
            EventBus.getDefault().post(new CustomerOptions(customer));
        }
    }

    /**
     * Looks up every view of the profile layout and registers this fragment on the goto-profile
     * row, the help-guide switch and the newsletter row. The remaining click listeners are set
     * afterwards in setupClickListeners. The back style and close icon apply only when the
     * back-button flag is set.
     */
    @Override
    protected void bindToolbar(final View view) {
        super.bindToolbar(view);
        if (hasBackButton) {
            setToolbarStyle(ToolbarStyle.BACK);
            toolbar.setNavigationIcon(R.drawable.bosch_ic_close);
        }

        this.gotoProfile = view.findViewById(R.id.linearLayoutGotoProfile);
        gotoProfile.setOnClickListener(this);
        profileDetailParent = view.findViewById(R.id.profileDetailParent);
        this.userName = view.findViewById(R.id.profileUserName);
        this.resetHelpGuideSwitch = view.findViewById(R.id.profileResetHelpGuideSwitch);
        resetHelpGuideSwitch.setOnCheckedChangeListener(this);
        this.fullName = view.findViewById(R.id.profileFullName);
        this.fullAddress = view.findViewById(R.id.profileFullAddress);
        noInformationParent = view.findViewById(R.id.profileNoInformationParent);
        this.incompleteInfoWarning = view.findViewById(R.id.warningMessageIncompleteProfileInformation);

        this.noInformation = view.findViewById(R.id.profileNoInformation);
        this.userNameNoInfo = view.findViewById(R.id.profileUserNameNoInfo);

        this.personalInfoParent = view.findViewById(R.id.profilePersonalInfoParent);
        this.personalInfoAddress = view.findViewById(R.id.profilePersonalInfoAddress);

        this.changeEmail = view.findViewById(R.id.profileChangeEmail);
        this.changePassword = view.findViewById(R.id.profileChangePassword);
        this.logout = view.findViewById(R.id.profileLogout);
        view.findViewById(R.id.profileNewsletter).setOnClickListener(this);
    }

    @Override
    public void onCancel() {
        // not implemented
    }

    /**
     * Runs when the logout dialog is confirmed; the id argument is ignored and a new Tariff holder
     * is posted on the EventBus.
     */
    @Override
    public void onConfirm(String id) {
        EventBus.getDefault().post(new Tariff());
    }

    /**
     * Routes by view id. The goto-profile, name, address and no-information rows all open profile
     * editing; e-mail, password and newsletter each post their own holder, and logout shows the
     * confirm dialog. Ids without a case do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayoutGotoProfile:
            case R.id.profileFullName:
            case R.id.profileFullAddress:
            case R.id.profileNoInformation:
                openEditProfile();
                break;

            case R.id.profileChangeEmail:
                // Passes the e-mail currently displayed, as set by fillCustomerDetails, inside a
                // CodeHolder.
                EventBus.getDefault().post(new CodeHolder(changeEmail.getText().toString()));
                break;

            case R.id.profileChangePassword:
                // Fully qualified because the imported Invoice is the holder-package class posted
                // after loads.
                EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.view.model.Invoice());
                break;

            case R.id.profileLogout:
                showLogoutDialog();
                break;

            case R.id.profileNewsletter:
                EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.view.model.Reservation());
                break;
        }
    }

    /**
     * Clears the stored switch status only when the user pressed the switch and it is now on. The
     * isPressed check ignores programmatic state changes, and switching it off does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (resetHelpGuideSwitch.isPressed() && resetHelpGuideSwitch.isChecked()) {
            new UserPreferences(activity).clearKeySwStatus();
        }
    }

    /**
     * The flag is read before super.onCreate; without arguments it keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            hasBackButton = bundle.getBoolean("bundle_has_back_button");
        }

        super.onCreate(savedInstanceState);
        setTitleResource(R.string.menu_profile);
        textHolder = new MutableTextHolder();
    }

    /**
     * bindToolbar has to run before setupClickListeners, because the latter uses the views the
     * former looked up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_details, container, false);
        bindToolbar(view);
        setupClickListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts a fresh load each time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadCustomer();
    }

    /**
     * When offline, hides the detail section, shows a no-internet error dialog and returns without
     * sending a request. Otherwise it posts textHolder and enqueues the customer request. The
     * views change only when a callback arrives, which can be well after this method returns.
     */
    public void loadCustomer() {
        if (!NetworkUtils.isOnline(activity)) {
            profileDetailParent.setVisibility(View.GONE);
            ErrorDialog.newInstance(activity, activity.getString(R.string.dialog_no_internet))
                    .show(getFragmentManager(), "dialog", true);
            return;
        }

        EventBus.getDefault().post(textHolder);
        // The superclass callback runs first in both paths. An Invoice holder is posted on success
        // and on failure. An unsuccessful HTTP response posts nothing here, and a successful one
        // with an empty body updates no views.
        ServiceFactory.createApiService(activity).getCustomer().enqueue(new ErrorHandlingCallback<Customer>(activity) {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    customer = response.body();
                    EventBus.getDefault().post(new Invoice());
                    if (customer != null) {
                        fillCustomerDetails();
                        updateProfileViews();
                    }
                }
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                // On failure, posts the callback's error message in a NameHolder and hides the
                // detail section.
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                profileDetailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires customer to be non-null. Writes the user id to both user-name views so either
     * layout section shows it. Builds the address as newline-joined lines: street and number,
     * postal code and city, plus a localized GTC name when the customer's country matches the
     * account country. Example: "Main St", "5", "12345", "Town" with no country match gives "Main
     * St 5\n12345 Town".
     */
    protected void fillCustomerDetails() {
        String userId = customer.getUserId();
        userName.setText(userId);
        userNameNoInfo.setText(userId);
        changeEmail.setText(customer.getEmail());

        fullName.setText(customer.getFirstName() + " " + customer.getSurname());

        List<String> addressParts = new ArrayList<>();
        addressParts.add(customer.getStreet() + " " + customer.getStreetNumber());
        addressParts.add(customer.getPostalCode() + " " + customer.getCity());

        String countryCode = new UserPreferences(activity).getAccountCountry();
        if (AppHelper.isSameNonEmptyValue(customer.getCountryCode(), countryCode)) {
            // An empty localized name adds no extra line.
            String gtcName = AppHelper.getLocalizedSpinnerName(activity, new UserPreferences(activity).getAccountCountry(), "GTC");
            if (!TextUtils.isEmpty(gtcName)) {
                addressParts.add(gtcName);
            }
        }

        fullAddress.setText(TextUtils.join("\n", addressParts));
    }

    /**
     * Registers this fragment on the six remaining clickable rows. It is called from onCreateView
     * after bindToolbar, and subclasses override it to change which rows respond.
     */
    protected void setupClickListeners() {
        changeEmail.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        fullName.setOnClickListener(this);
        fullAddress.setOnClickListener(this);
        noInformation.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * True only when every name, address, country and language field is non-empty and the
     * customer's country code equals the non-empty account country in preferences. A single empty
     * field or a country mismatch makes it false.
     */
    protected boolean isProfileComplete() {
        String countryCode = new UserPreferences(activity).getAccountCountry();
        String customerCountryCode = customer.getCountryCode();

        return customer != null
                && !TextUtils.isEmpty(customer.getFirstName())
                && !TextUtils.isEmpty(customer.getSurname())
                && !TextUtils.isEmpty(customer.getStreet())
                && !TextUtils.isEmpty(customer.getStreetNumber())
                && !TextUtils.isEmpty(customer.getPostalCode())
                && !TextUtils.isEmpty(customer.getCity())
                && !TextUtils.isEmpty(customer.getCountryName())
                && !TextUtils.isEmpty(customer.getCountryCode())
                && !TextUtils.isEmpty(customer.getLanguageCode())
                && AppHelper.isSameNonEmptyValue(customerCountryCode, countryCode);
    }

    /**
     * Uses the first name alone to choose between the personal-info sections and the
     * no-information section. A non-empty name is also trimmed, saved to preferences and followed
     * by a Payment holder post. The warning is decided separately, so a customer with a name but
     * no street still sees it.
     */
    protected void updateProfileViews() {
        String firstName = customer.getFirstName();

        if (TextUtils.isEmpty(firstName)) {
            // no information
            personalInfoParent.setVisibility(View.GONE);
            personalInfoAddress.setVisibility(View.GONE);
            noInformationParent.setVisibility(View.VISIBLE);
        } else {
            // show
            personalInfoParent.setVisibility(View.VISIBLE);
            personalInfoAddress.setVisibility(View.VISIBLE);
            noInformationParent.setVisibility(View.GONE);

            new UserPreferences(activity).saveFirstName(firstName.trim());

            EventBus.getDefault().post(new Payment());
        }

        if (isProfileComplete()) {
            incompleteInfoWarning.setVisibility(View.GONE);
        } else {
            incompleteInfoWarning.setVisibility(View.VISIBLE);
        }
    }
}
