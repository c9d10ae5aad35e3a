/*
 * Plays a one-time sequence of FancyShowCaseView overlays for a named case. collectItems gathers
 * the items of every sequence whose key contains the case name. showItems builds one overlay per
 * item whose view exists under rootView, queues them, and shows them. The shown state lives in
 * UserPreferences: a case counts as done once its name is saved there, which happens only after
 * the whole queue completes.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ShowCaseItem;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.DismissListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowCasePresenter {

    /**
     * One queue for the presenter's lifetime. Every showItems call that passes the shown check
     * adds overlays to this same queue and replaces its complete listener.
     */
    private FancyShowCaseQueue showCaseManager;
    private FancyShowCaseView currentShowCase;

    private Activity activity;
    private View rootView;

    public ShowCasePresenter(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        showCaseManager = new FancyShowCaseQueue();
    }

    public boolean isShown(String caseName) {
        // Reads the saved set on each call. A null set means nothing was shown yet.
        UserPreferences userPreferences = new UserPreferences(activity);
        Set<String> swStatus = userPreferences.getKeySwStatus();
        if (swStatus != null && swStatus.contains(caseName)) {
            return true;
        }
        return false;
    }

    public List<ShowCaseItem> collectItems(LinkedHashMap<String, ArrayList<ShowCaseItem>> sequences, String caseName) {
        List<ShowCaseItem> items = new ArrayList<>();
        for (Map.Entry<String, ArrayList<ShowCaseItem>> entry : sequences.entrySet()) {
            // Matches by substring, not by equality. "sw_map" selects both sw_map1 and sw_map2, in
            // the map's insertion order, while "sw_map1" selects only the first.
            if (entry.getKey().contains(caseName)) {
                for (ShowCaseItem item : entry.getValue()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Does nothing if the case was already shown. Items whose view is absent from rootView are
     * silently skipped, so the list may shrink to nothing. The overlays are shown one after another.
     */
    public void showItems(List<ShowCaseItem> items, String caseName) {
        if (!isShown(caseName)) {
            for (ShowCaseItem item : items) {
                if (rootView.findViewById(item.getViewId()) == null) continue;

                FancyShowCaseView.Builder showCase = new FancyShowCaseView.Builder(activity);
                showCase.focusOn(rootView.findViewById(item.getViewId()));
                showCase.title(activity.getString(item.getTitle()));
                showCase.focusShape(item.getType());
                // A factor of 0.9 makes the circle slightly smaller than its default size around
                // the view.
                showCase.focusCircleRadiusFactor(0.9);
                // The title is centred and then pushed toward the item's gravity, such as BOTTOM.
                showCase.titleStyle(R.style.ShowcaseTitle, Gravity.CENTER | item.getGravity());
                showCase.dismissListener(new DismissListener() {});
                currentShowCase = showCase.build();
                showCaseManager.add(currentShowCase);

            }
            // Once the last overlay is dismissed, the case is recorded and not shown again.
            showCaseManager.setCompleteListener(() -> new UserPreferences(activity).saveKeySwStatus(caseName));
            // Starts the first overlay; each later one appears when the previous one is dismissed.
            showCaseManager.show();
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ChargingPointDetailsFragment.class);
}
