/*
 * Static table of onboarding showcase sequences keyed by case name. Each entry is an ordered list
 * of ShowCaseItem values giving the title string, focus shape, title gravity and target view id.
 * ShowCasePresenter.collectItems reads the table by key substring, and overlays play in list
 * order.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.view.Gravity;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ShowCaseItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import me.toptas.fancyshowcase.FocusShape;

public class ShowCaseSequences extends Placeholder {

    /**
     * A LinkedHashMap, so a name matching several keys yields their items in this order. Each item
     * is an anonymous subclass whose initializer calls the setters.
     */
    public final static LinkedHashMap<String, ArrayList<ShowCaseItem>> showCaseSequences = new LinkedHashMap<String, ArrayList<ShowCaseItem>>() {{
        // Three overlays, shown in this order.
        put("sw_map1", new ArrayList<>(Arrays.asList(
                // my location
                new ShowCaseItem() {{
                    setTitle(R.string.title_poi);
                    setType(FocusShape.CIRCLE);
                    setGravity(Gravity.BOTTOM);
                    setViewId(R.id.floatingActionButtonMyLocation);
                }},
                // search
                new ShowCaseItem() {{
                    setTitle(R.string.title_search);
                    setType(FocusShape.ROUNDED_RECTANGLE);
                    setGravity(Gravity.BOTTOM);
                    setViewId(R.id.action_search);
                }},
                // toolbar
                new ShowCaseItem() {{
                    setTitle(R.string.title_toolbar);
                    setType(FocusShape.ROUNDED_RECTANGLE);
                    setGravity(Gravity.CENTER);
                    setViewId(R.id.action_filter);
                }}
        )));

        // Reuses the search title but focuses the loading progress container, with the title
        // placed at the top.
        put("sw_map2", new ArrayList<>(Arrays.asList(

                new ShowCaseItem() {{
                    setTitle(R.string.title_search);
                    setType(FocusShape.ROUNDED_RECTANGLE);
                    setGravity(Gravity.TOP);
                    setViewId(R.id.progressBarLoadingParent);
                }}
        )));

        // A single overlay that focuses the spot price view.
        put("sw_station1", new ArrayList<>(Arrays.asList(
                new ShowCaseItem() {{
                    setTitle(R.string.title_search);
                    setType(FocusShape.ROUNDED_RECTANGLE);
                    setGravity(Gravity.BOTTOM);
                    setViewId(R.id.tvSpotPrice);
                }}
        )));
    }};

}
