/*
 * Shows support hotline numbers, one row per country. In onCreate, loadHotlines reads the bundled
 * hotlines.json asset with Gson and fills hotlineNumbers, which maps a localized country name to a
 * number and keeps entries sorted by that name. Later, bindToolbar inflates one hotline_list_child
 * row per map entry into telephoneLayout. A tap on a number passes it to dialPhone, which opens
 * the dialer.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.HotLine;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.Gson;

public class HotlineFragment extends SupportFragment {

    private List<HotLine> hotlines = new ArrayList<>();
    /**
     * Because this is a TreeMap, rows come out in alphabetical order of the localized name. Two
     * hotlines that resolve to the same name keep only the number put last.
     */
    TreeMap<String, String> hotlineNumbers = new TreeMap<>();
    private LinearLayout telephoneLayout;

    private void dialPhone(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to start
        // the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The number string is appended after the tel: scheme as it is, without encoding.
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    private void loadHotlines() {
        BufferedReader reader = null;
        try {
            // The asset is decoded as UTF-8, so localized text in the JSON reads the same on every
            // device. getActivity() is non-null here because this runs from onCreate, while the
            // fragment is attached.
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("hotlines.json"), Charset.forName("UTF-8")));

            Gson gson = new Gson();
            // Gson maps the top-level JSON array straight onto a HotLine array.
            HotLine[] result = gson.fromJson(reader, HotLine[].class);

            // Arrays.asList gives a fixed-size list backed by the array, and it replaces the empty
            // list set at construction.
            hotlines = Arrays.asList(result);

            for (HotLine hotline : hotlines) {
                // Each hotline becomes one map entry: the name AppHelper derives from its country
                // code maps to its hotline number.
                hotlineNumbers.put(AppHelper.getLocalizedSpinnerName(activity, hotline.getCountryCode(), "hotline"), hotline.getHotlineNumber());
            }

        } catch (IOException e) {
            // If the asset cannot be opened, the error is only logged and hotlineNumbers stays
            // empty, so bindToolbar builds no rows.
            Log.e(getClass().getSimpleName(), e.getMessage());
        } finally {
            try {
                // reader is still null when opening the asset failed, hence the check before
                // closing.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.e(HotlineFragment.class.getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);

        toolbar.setNavigationIcon(R.drawable.bosch_ic_back_left);

        telephoneLayout = rootView.findViewById(R.id.support_telephone_layout);
        // Rows need the activity's LayoutInflater, so they are only built while the fragment is
        // attached.
        if (getActivity() != null) {
            for (Map.Entry<String, String> entry : hotlineNumbers.entrySet()) {
                if (entry.getKey() != null) {
                    // attachToRoot is false, so the row takes telephoneLayout's layout params but
                    // is not added yet; addView below adds it once its texts are filled.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.hotline_list_child, telephoneLayout, false);
                    TextView country = view.findViewById(R.id.tvHotlineItemName);
                    country.setTextSize(16.f);
                    country.setText(entry.getKey());

                    TextView number = view.findViewById(R.id.tvHotlineItemNumber);
                    number.setTextSize(16.f);
                    number.setText(entry.getValue());
                    // Linkify marks the text up as a phone number, and links are set non-clickable
                    // so the tap goes to the listener set below.
                    number.setLinksClickable(false);
                    Linkify.addLinks(number, Linkify.PHONE_NUMBERS);
                    // The lambda captures this entry, so each row dials its own number.
                    number.setOnClickListener((clickedView) -> dialPhone(entry.getValue()));

                    telephoneLayout.addView(view);
                }
            }
        }

        // The inherited supportTelephoneView is hidden, leaving only the per-country rows in
        // telephoneLayout.
        supportTelephoneView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading runs in onCreate, which the fragment lifecycle runs before the view is created,
        // so the map is filled before bindToolbar reads it.
        loadHotlines();
    }
}
