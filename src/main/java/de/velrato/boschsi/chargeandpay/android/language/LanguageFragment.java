/*
 * Lets the user switch the app language between English and German. bindToolbar wires the en and
 * de buttons to changeLanguage and marks the current locale through updateCheckmark.
 * changeLanguage saves the choice, applies it to the activity and recreates the activity, so the
 * screen is rebuilt in the new language. The class is abstract, and newInstance returns its
 * LanguageBackFragment subclass.
 */
package de.velrato.boschsi.chargeandpay.android.language;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.BaseActivity;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

public abstract class LanguageFragment extends ToolbarFragment {

    protected Button enButton;
    protected Button deButton;

    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);

        enButton = rootView.findViewById(R.id.en);
        enButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageFragment.this.changeLanguage("en_US");
            }
        });

        deButton = rootView.findViewById(R.id.de);
        deButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageFragment.this.changeLanguage("de_DE");
            }
        });

        // Locale.toString gives forms such as "en_US", which is what updateCheckmark compares
        // against. Any other value, for example "en_GB", leaves both buttons unmarked.
        updateCheckmark(AppHelper.getLocale(activity).toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.txt_language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_language, container, false);
        bindToolbar(root);

        return root;
    }

    public static LanguageBackFragment newInstance() {
        return new LanguageBackFragment();
    }

    protected void updateCheckmark(String locale) {

        Button selectedButton;

        // The comparison ignores case, so "EN_us" also selects the English button.
        if (locale.equalsIgnoreCase("en_US")) {
            selectedButton = enButton;
        } else if (locale.equalsIgnoreCase("de_DE")) {
            selectedButton = deButton;
        } else {
            return;
        }

        // Only the selected button gets the checkmark on its right side, and the other button is
        // not cleared here. After a change the activity is recreated, so the views start out
        // unmarked again.
        selectedButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
    }

    protected void changeLanguage(String locale) {
        UserPreferences userPreferences = new UserPreferences(getActivity());
        userPreferences.saveLanguage(locale);
        ((BaseActivity) getActivity()).applyLocale();
        // Recreating comes after saving and applying the locale, so the rebuilt activity and its
        // fragments load resources in the new language.
        getActivity().recreate();
    }

}
