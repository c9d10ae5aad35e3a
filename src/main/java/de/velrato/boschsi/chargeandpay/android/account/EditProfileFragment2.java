/*
 * Edit-profile screen that binds the name and address inputs using the layout-or-field lookup,
 * hides the PayPal button, and switches to a back-arrow toolbar when opened with the back-button
 * flag. Two subscribed holder events change the toolbar: one sets back navigation titled with the
 * profile string, and the other reruns the normal toolbar setup.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import org.greenrobot.eventbus.Subscribe;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.holder.Card;
import de.velrato.boschsi.chargeandpay.android.holder.Vehicle;

public class EditProfileFragment2 extends EditProfileFragment {

    /**
     * Set in onCreate after super.onCreate. bindToolbar reads it, so it is still false if the
     * toolbar is bound before onCreate finishes.
     */
    private boolean hasBackButton;

    /**
     * For each of the six name and address ids, a TextInputLayout is kept as the layout and its
     * EditText becomes the input. Otherwise the view itself is the input and the layout is null.
     */
    @Override
    protected void initNameViews(View view) {
        firstNameLayout = view.findViewById(R.id.profile_edit_firstname) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_firstname) : null;
        firstNameInput = firstNameLayout != null ? firstNameLayout.getEditText() : view.findViewById(R.id.profile_edit_firstname);

        surnameLayout = view.findViewById(R.id.profile_edit_surname) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_surname) : null;
        surnameInput = surnameLayout != null ? surnameLayout.getEditText() : view.findViewById(R.id.profile_edit_surname);

        streetLayout = view.findViewById(R.id.profile_edit_street) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_street) : null;
        streetInput = streetLayout != null ? streetLayout.getEditText() : view.findViewById(R.id.profile_edit_street);

        houseNumberLayout = view.findViewById(R.id.profile_edit_houseno) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_houseno) : null;
        houseNumberInput = houseNumberLayout != null ? houseNumberLayout.getEditText() : view.findViewById(R.id.profile_edit_houseno);

        postalCodeLayout = view.findViewById(R.id.profile_edit_zipcode) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_zipcode) : null;
        postalCodeInput = postalCodeLayout != null ? postalCodeLayout.getEditText() : view.findViewById(R.id.profile_edit_zipcode);

        cityLayout = view.findViewById(R.id.profile_edit_city) instanceof TextInputLayout ? view.findViewById(R.id.profile_edit_city) : null;
        cityInput = cityLayout != null ? cityLayout.getEditText() : view.findViewById(R.id.profile_edit_city);
    }

    /**
     * Each time the toolbar is bound, the PayPal button is also hidden and setupValidation is
     * called.
     */
    @Override
    protected void bindToolbar(final View view) {
        super.bindToolbar(view);
        if (hasBackButton) {
            setToolbarStyle(ToolbarStyle.BACK);
            toolbar.setNavigationIcon(R.drawable.bosch_ic_back_left);
        }

        paypalButton.setVisibility(View.GONE);

        setupValidation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            hasBackButton = bundle.getBoolean("bundle_has_back_button");
        }
    }

    /**
     * On a Vehicle holder, sets back navigation titled with the profile string; the holder's
     * contents are not read.
     */
    @Override
    @Subscribe
    public void onEvent(Vehicle holder) {
        Log.d("", "onEvent Close");
        setBackNavigation(R.string.menu_profile);
    }

    /**
     * On a Card holder, runs onSetupToolbar again; the card itself is not read.
     */
    @Override
    @Subscribe
    public void onEvent(Card card) {
        Log.d("", "onEvent Open");
        onSetupToolbar();
    }
}
