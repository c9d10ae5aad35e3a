/*
 * Extends the base profile screen to handle company users too. loadCustomer keeps the offline
 * check and the holder post, then branches on AppHelper.isCompanyUser to fetch either the customer
 * or the company-car user. Company users get icons instead of edit listeners on their rows, and
 * their name and company details fill the name and address views. The fetched company user is kept
 * in companyUser, which fillCompanyDetails and updateCompanyViews read after a successful load.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.text.TextUtils;
import android.view.View;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.CustomerCompanyUser;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Payment;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;

import retrofit2.Response;

public class ProfileDetailsFragment extends BaseProfileFragment {

    /**
     * Null until a company-user load succeeds; set only on the company branch of loadCustomer.
     */
    protected CustomerCompanyUser companyUser;

    /**
     * Called by the drawer activity when the edit-profile or change-email screen is left, so the
     * profile shows the data saved there.
     */
    public void reloadProfile() {
        loadCustomer();
    }

    /**
     * Same offline guard as the base class: it hides details, shows the dialog and sends neither
     * request. The company check runs on every call, so each reload follows the current account
     * type.
     */
    @Override
    public void loadCustomer() {
        if (!NetworkUtils.isOnline(activity)) {
            profileDetailParent.setVisibility(View.GONE);
            ErrorDialog.newInstance(activity, activity.getString(R.string.dialog_no_internet))
                    .show(getFragmentManager(), "dialog", true);
            return;
        }

        EventBus.getDefault().post(textHolder);
        if (!AppHelper.isCompanyUser(activity)) {
            loadCustomerData();
        } else {
            loadCompanyUser();
        }
    }

    /**
     * Private users get the e-mail, name, address and no-information rows wired to onClick.
     * Company users get leading icons on those four rows and no listener, so tapping them does
     * nothing. Password and logout respond for both kinds of user.
     */
    @Override
    protected void setupClickListeners() {
        if (!AppHelper.isCompanyUser(activity)) {
            changeEmail.setOnClickListener(this);
            fullName.setOnClickListener(this);
            fullAddress.setOnClickListener(this);
            noInformation.setOnClickListener(this);

        } else {
            // Each drawable id goes in the left position; the zeros put no drawable at top, right
            // or bottom.
            changeEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bosch_ic_mail, 0, 0, 0);
            fullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bosch_ic_user, 0, 0, 0);
            fullAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bosch_ic_building, 0, 0, 0);
            noInformation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bosch_ic_user, 0, 0, 0);
        }
        changePassword.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Requires companyUser to be non-null. The address view is reused for company data: company,
     * employee number, cost center, contract number, formatted start date, formatted end date and
     * vehicle plate, seven lines joined by newlines in that order.
     */
    protected void fillCompanyDetails() {
        String userId = companyUser.getUserId();
        userName.setText(userId);
        userNameNoInfo.setText(userId);
        changeEmail.setText(companyUser.getEmail());

        fullName.setText(companyUser.getFirstName() + " " + companyUser.getLastName());

        List<String> addressParts = new ArrayList<>();
        addressParts.add(companyUser.getCompany());
        addressParts.add(companyUser.getEmployeeNumber());
        addressParts.add(companyUser.getCostCenter());
        addressParts.add(companyUser.getContractNumber());
        addressParts.add(companyUser.getFormattedStartDate());
        addressParts.add(companyUser.getFormattedEndDate());
        addressParts.add(companyUser.getVehiclePlate());

        fullAddress.setText(TextUtils.join("\n", addressParts));
    }

    /**
     * Same visibility switch, first-name saving and Payment post as updateProfileViews, but
     * without the incomplete-profile warning, which checks customer fields.
     */
    protected void updateCompanyViews() {
        final String firstName = companyUser.getFirstName();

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

            UserPreferences prefs = new UserPreferences(activity);
            prefs.saveFirstName(firstName.trim());

            EventBus.getDefault().post(new Payment());
        }
    }

    /**
     * Private-user request, handled exactly like the base loadCustomer after its offline guard.
     */
    private void loadCustomerData() {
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
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                profileDetailParent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the company-car user. Success with a body stores it and fills the company views;
     * success without a body only posts the Invoice holder. Failure posts the error message in a
     * NameHolder and hides the detail section, as in the customer path.
     */
    private void loadCompanyUser() {
        ServiceFactory.createApiService(activity).getCompanyCarUser().enqueue(new ErrorHandlingCallback<CustomerCompanyUser>(activity) {
            @Override
            public void onResponse(Call<CustomerCompanyUser> call, Response<CustomerCompanyUser> response) {
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    companyUser = response.body();
                    EventBus.getDefault().post(new Invoice());
                    if (companyUser != null) {
                        fillCompanyDetails();
                        updateCompanyViews();
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerCompanyUser> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                profileDetailParent.setVisibility(View.GONE);
            }
        });
    }
}
