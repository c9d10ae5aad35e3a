/*
 * Shows two links, one to the general terms and one to the privacy policy. bindToolbar works out
 * both URLs once. It uses the saved account country and language when both are set, and otherwise
 * a lookup by type alone. It then makes this fragment the click listener of both views, and
 * onClick picks the URL by view id and opens it. onCreateView must find both views before calling
 * bindToolbar, because bindToolbar sets listeners on them.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.AppURL;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

public class PolicyConditionsFragment extends ToolbarFragment implements View.OnClickListener {

    private TextView gtcView;

    private String gtcUrl;

    private TextView privacyPolicyView;
    private String privacyPolicyUrl;

    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);
        setTitle(getString(R.string.infos_copyright));

        UserPreferences preferences = new UserPreferences(activity);
        // Both the account country and the account language must be non-empty; if either is
        // missing, the else branch looks the URLs up by type only.
        if (!TextUtils.isEmpty(preferences.getAccountCountry())
                && !TextUtils.isEmpty(preferences.getAccountLanguage())) {
            // One AppURL object is reused. Only the type changes between the two lookups, so both
            // URLs share the company flag, country and language.
            AppURL urlObject = new AppURL();
            urlObject.setCompanyUser(AppHelper.isCompanyUser(activity));
            urlObject.setUserCountry(preferences.getAccountCountry());
            urlObject.setUserLanguage(preferences.getAccountLanguage());
            urlObject.setType("GTC");
            gtcUrl = AppHelper.getLegalUrl(activity, urlObject);
            urlObject.setType("pp");
            privacyPolicyUrl = AppHelper.getLegalUrl(activity, urlObject);
        } else {
            gtcUrl = AppHelper.getLegalUrlByType(activity, "GTC");
            privacyPolicyUrl = AppHelper.getLegalUrlByType(activity, "pp");
        }
        // Both views were found in onCreateView just before bindToolbar was called; calling
        // bindToolbar earlier would meet null fields here.
        privacyPolicyView.setOnClickListener(this);
        gtcView.setOnClickListener(this);

        // Called last, so the navigation icon is set on the finished toolbar; subclasses override
        // it to pick a different icon.
        applyNavigationIcon();
    }

    @Override
    public void onClick(View v) {
        String url;
        int id = v.getId();
        // Any other view id returns without opening anything.
        if (id == R.id.gtcView) {
            url = gtcUrl;
        } else if (id == R.id.privacyPolicyView) {
            url = privacyPolicyUrl;
        } else {
            return;
        }
        this.openUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_policy_conditions, container, false);

        gtcView = root.findViewById(R.id.gtcView);
        privacyPolicyView = root.findViewById(R.id.privacyPolicyView);


        bindToolbar(root);
        return root;
    }

    /**
     * Returns the subclass that shows a back arrow instead of the close icon.
     */
    static public PolicyConditionsBackFragment newBackInstance() {
        return new PolicyConditionsBackFragment();
    }

    protected void applyNavigationIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_close_overlay);
    }

}
