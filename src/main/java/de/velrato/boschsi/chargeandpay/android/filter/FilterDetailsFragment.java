/*
 * Extends the shared filter screen with price and power range controls, point-of-interest toggles
 * and an optional radius slider, and writes each user change straight into currentFilter's filter
 * object. bindToolbar runs after the base class has bound its views. It styles the toggles, hides
 * every range label and then shows only those at the current pin or seek positions. It fills the
 * min and max captions from the first and last entries of priceSteps and powerSteps, and installs
 * listeners that map slider indices back to step values. updatePlugTypeStates redraws the plug
 * type toggles from the stored plug list and turns the apply switch off when none is selected.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.PlugType;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterDetailsFragment extends FilterFragment {

    /**
     * Captions for the two ends of the price and power ranges, filled in bindRangeViews from the
     * first and last step values.
     */
    private TextView priceMinView;

    private TextView priceMaxView;

    private TextView powerMinView;

    private TextView powerMaxView;

    /**
     * Containers for the two range controls; bindRangeViews makes both visible.
     */
    private RelativeLayout priceRangeLayout;

    private RelativeLayout powerRangeLayout;

    /**
     * Hides the children of labelBar, looping as many times as priceLabels has children; it is
     * only called with priceLabels, so the loop bound and the bar match.
     */
    private void resetPriceLabels(LinearLayout labelBar) {
        for (int i = 0; i < priceLabels.getChildCount(); i++) {
            View label = labelBar.getChildAt(i);
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides every child of labelBar so that callers can then show only the labels at the selected
     * positions.
     */
    private void resetLabels(LinearLayout labelBar) {
        for (int i = 0; i < labelBar.getChildCount(); i++) {
            View label = labelBar.getChildAt(i);
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the range containers and captions and must run before those fields are read;
     * priceSteps and powerSteps each need at least one entry, since get(0) and get(size - 1) are
     * read.
     */
    private void bindRangeViews(View rootView) {
        priceRangeLayout = rootView.findViewById(R.id.price_range_layout);
        powerRangeLayout = rootView.findViewById(R.id.power_range_layout);

        priceRangeLayout.setVisibility(View.VISIBLE);
        powerRangeLayout.setVisibility(View.VISIBLE);

        priceMaxView = rootView.findViewById(R.id.tv_price_max);
        powerMaxView = rootView.findViewById(R.id.tv_power_max);
        powerMinView = rootView.findViewById(R.id.tv_power_min);
        priceMinView = rootView.findViewById(R.id.tv_price_min);

        // Power steps are formatted for the default locale, so a step of 3.7 reads 3,7 under a
        // German locale, while price steps are printed with String.valueOf alone.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        priceMinView.setText(String.valueOf(priceSteps.get(0)));
        priceMaxView.setText(String.valueOf(priceSteps.get(priceSteps.size() - 1)));
        powerMinView.setText(String.valueOf(format.format(powerSteps.get(0))));
        powerMaxView.setText(String.valueOf(format.format(powerSteps.get(powerSteps.size() - 1))));
    }

    @Override
    protected void bindToolbar(View view) {
        // The base binding runs first so that the switches, toolbar, label bars and range widgets
        // used below are already set.
        super.bindToolbar(view);
        // A selected toggle gets the selected icon and black text, an unselected one the plain
        // icon and the secondary text color.
        if (currentFilter.getFilter().getSuperMarkets()) {
            supermarketSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_poi_shopping_selected, 0, 0, 0);
            supermarketSwitch.setTextColor(getResources().getColor(R.color.color_black));
        } else {
            supermarketSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_poi_shopping, 0, 0, 0);
            supermarketSwitch.setTextColor(getResources().getColor(R.color.color_text_secondary));
        }
        if (currentFilter.getFilter().getRestaurants()) {
            restaurantsSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restaurant_map_small_selected, 0, 0, 0);
            restaurantsSwitch.setTextColor(getResources().getColor(R.color.color_black));
        } else {
            restaurantsSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restaurant_map_small, 0, 0, 0);
            restaurantsSwitch.setTextColor(getResources().getColor(R.color.color_text_secondary));
        }
        // With showRadius the range section is shown, both apply buttons are hidden and the slider
        // is bound to the stored range.
        if (showRadius) {
            View rangeParent = view.findViewById(R.id.range_parent);
            rangeParent.setVisibility(View.VISIBLE);
            View applyRestaurantsButton = view.findViewById(R.id.apply_restaurants);
            applyRestaurantsButton.setVisibility(View.GONE);
            View applySupermarketButton = view.findViewById(R.id.apply_supermarket);
            applySupermarketButton.setVisibility(View.GONE);
            slider = view.findViewById(R.id.radius_range);
            slider.setVisibility(View.VISIBLE);
            // The stored range is unboxed into setProgress, so it must be non-null whenever
            // showRadius is set.
            Integer initialValue = currentFilter.getFilter().getRangeInMeters();
            slider.setProgress(initialValue);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes after the listener is installed reach the filter; the initial
                    // setProgress above runs before it and writes nothing back.
                    currentFilter.getFilter().setRangeInMeters(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        toolbar.setNavigationIcon(R.drawable.bosch_ic_close);


        // All labels are hidden first; the lines after bindRangeViews then show only the ones at
        // the current positions.
        resetLabels(powerLabels);
        resetPriceLabels(priceLabels);

        bindRangeViews(view);

        // The labels at the two pins' current indices are shown, so powerLabels needs a child for
        // every index the range bar can report.
        powerLabels.getChildAt(powerRangeBar.getLeftIndex()).setVisibility(View.VISIBLE);
        powerLabels.getChildAt(powerRangeBar.getRightIndex()).setVisibility(View.VISIBLE);

        powerRangeBar.setOnRangeBarChangeListener(new com.edmodo.rangebar.RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(com.edmodo.rangebar.RangeBar rangeBar, int leftPinIndex, int rightPinIndex) {
                // The right index is clamped to the last step, so a bar with more ticks than
                // powerSteps entries maps its extra ticks to the final step; with 5 steps, an
                // index of 5 becomes 4.
                if (rightPinIndex >= powerSteps.size()) {
                    rightPinIndex = powerSteps.size() - 1;
                }

                // the default bounds are stored as null
                double minCapacity = powerSteps.get(leftPinIndex);
                // If the left pin lands on a step equal to defaultMinCapacity, the filter gets
                // null for the minimum; any other step is stored as its value.
                currentFilter.getFilter().setMinCapacity(minCapacity == defaultMinCapacity ? null : minCapacity);
                double maxCapacity = powerSteps.get(rightPinIndex);
                currentFilter.getFilter().setMaxCapacity(maxCapacity == defaultMaxCapacity ? null : powerSteps.get(rightPinIndex));
                // The two pin labels are shown, and the loop below hides every other label, so
                // only the pin labels stay visible.
                TextView label = (TextView) powerLabels.getChildAt(leftPinIndex);
                label.setVisibility(View.VISIBLE);
                label = (TextView) powerLabels.getChildAt(rightPinIndex);
                label.setVisibility(View.VISIBLE);

                for (int i = 0; i < powerLabels.getChildCount(); i++) {
                    TextView labelToSet = (TextView) powerLabels.getChildAt(i);
                    if (i != leftPinIndex && i != rightPinIndex) {
                        labelToSet.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        // Shows the label for the seek bar's starting position before any change arrives.
        priceLabels.getChildAt(priceSeekBar.getProgress()).setVisibility(View.VISIBLE);
        priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // the highest price step is stored as null
                int maxPrice = priceSteps.get(0) + progress;
                // The price is the first step plus the progress, not a lookup in priceSteps. With
                // a first step of 5 and progress 3 it is 8, stored as 8 unless it equals
                // maxPriceStep.
                currentFilter.getFilter().setMaxPrice(maxPrice == maxPriceStep ? null : maxPrice);
                // The label at the progress index is shown and all others are hidden, so
                // priceLabels needs one child per seek position.
                TextView label = (TextView) priceLabels.getChildAt(progress);
                label.setVisibility(View.VISIBLE);
                for (int i = 0; i < priceLabels.getChildCount(); i++) {
                    TextView labelToSet = (TextView) priceLabels.getChildAt(i);
                    if (i != progress) {
                        labelToSet.setVisibility(View.INVISIBLE);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void updatePlugTypeStates() {
        // A missing plug list counts as empty, which leaves every toggle unchecked.
        List<PlugType> selected = currentFilter.getFilter().getPlugTypes();
        if (selected == null) {
            selected = new ArrayList<>();
        }
        for (CheckedTextView checkedTextView : plugTypeViews) {
            boolean checked;
            int drawableId;
            // Each known view id maps to one PlugType and a selected or plain icon. An unknown id
            // returns from the whole method, which skips the remaining views and the check after
            // the loop.
            switch (checkedTextView.getId()) {
                case R.id.plug_type_1:
                    checked = selected.contains(PlugType.TYPE_1);
                    drawableId = checked ? R.drawable.typ1_selected : R.drawable.typ1;
                    break;
                case R.id.plug_type_2:
                    checked = selected.contains(PlugType.TYPE_2);
                    drawableId = checked ? R.drawable.typ2_selected : R.drawable.typ2;
                    break;
                case R.id.plug_type_3:
                    checked = selected.contains(PlugType.TYPE_3);
                    drawableId = checked ? R.drawable.typ3_selected : R.drawable.typ3;
                    break;
                case R.id.plug_combo:
                    checked = selected.contains(PlugType.CCS);
                    drawableId = checked ? R.drawable.combo_selected : R.drawable.combo;
                    break;
                case R.id.plug_chademo:
                    checked = selected.contains(PlugType.CHADEMO);
                    drawableId = checked ? R.drawable.chademo_selected : R.drawable.chademo;
                    break;
                case R.id.plug_household:
                    checked = selected.contains(PlugType.HOUSEHOLD);
                    drawableId = checked ? R.drawable.haushaltsstecker_selected : R.drawable.haushaltsstecker;
                    break;
                default:
                    return;
            }
            checkedTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            checkedTextView.setChecked(checked);
            // Checked toggles use black text, unchecked ones the secondary text color.
            checkedTextView.setTextColor(ContextCompat.getColor(activity, checked ? R.color.boschBlack : R.color.color_text_secondary));
        }
        // This check runs only while the apply switch is on; the error dialog is shown before the
        // switch is cleared.
        if (!hasPlugTypeChecked() && applyFilterSwitch.isChecked()) {
            // without a selected plug type the filter is switched off again
            showErrorDialog(getString(R.string.filter_switch_error));
            applyFilterSwitch.setChecked(false);
        }
    }
}
