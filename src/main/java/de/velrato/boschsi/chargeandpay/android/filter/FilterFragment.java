/*
 * Builds the station filter screen and keeps an editable StationFilterState in step with its
 * widgets. onCreateView loads the stored filter twice, as savedFilter and currentFilter, fills in
 * a default filter when none exists, inflates the layout and calls bindToolbar. bindToolbar reads
 * currentFilter into each switch, plug view, price seek bar and power range bar, and attaches
 * listeners that write user changes back into it. onPause stores currentFilter and posts a
 * Contract event on the EventBus when hasFilterChanged reports a change. The price and power
 * widgets work on indices into the fixed priceSteps and powerSteps lists, and their end values are
 * stored as null.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.app.lib.widget.BoschSlider;
import com.bosch.si.boschapp.R;
import com.edmodo.rangebar.RangeBar;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.PlugType;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.StationFilterState;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Contract;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class FilterFragment extends ToolbarFragment {

	/**
	 * Price limits the seek bar can select. The seek bar runs from 0 to 6 and adds the first step
	 * back, so progress 3 stands for 5.
	 */
	public static final List<Integer> priceSteps = Arrays.asList(2, 3, 4, 5, 6, 7, 8);
	/**
	 * Charging power steps that the range bar thumbs point at by index. The first and last steps
	 * act as the open ends of the range.
	 */
	public static final List<Double> powerSteps = Arrays.asList(2.5, 3.6, 7.4, 11.0, 22.0, 43.0, 50.0, 75.0, 100.0);
	protected static final List<PlugType> plugTypes = Arrays.asList(PlugType.values());

	/**
	 * The smallest and largest power steps, 2.5 and 100.0. A capacity equal to one of them is
	 * stored as null, and a null capacity is read back as that step.
	 */
	protected static final double defaultMinCapacity = powerSteps.get(0);
	protected static final double defaultMaxCapacity = powerSteps.get(powerSteps.size() - 1);

	/**
	 * Top price step, 8. Choosing it stores a null max price, and a null max price puts the seek
	 * bar at the top.
	 */
	protected static final int maxPriceStep = priceSteps.get(priceSteps.size() - 1);



	protected SwitchCompat applyFilterSwitch;
	protected SwitchCompat onlyFreeSpotsSwitch;
	protected SwitchCompat restaurantsSwitch;
	protected SwitchCompat supermarketSwitch;
	/**
	 * Filter as loaded when the view was created; hasFilterChanged compares currentFilter against
	 * it.
	 */
	protected StationFilterState savedFilter;
	protected CheckedTextView[] plugTypeViews;
	protected SeekBar priceSeekBar;
	protected RangeBar powerRangeBar;
	/**
	 * Filter that the widgets edit. It is written to preferences on every pause.
	 */
	protected StationFilterState currentFilter;
	protected BoschSlider slider;
	protected LinearLayout priceLabels;
	protected LinearLayout powerLabels;

	protected boolean showRadius;

	/**
	 * Stores showRadius under the "state" key, which onCreateView reads back into showRadius and
	 * defaults to false when absent.
	 */
	public static FilterDetailsFragment newInstance(Boolean showRadius) {
		FilterDetailsFragment fragment = new FilterDetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("state", showRadius);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Counts as changed only if the filters differ and at least one of them is active. Editing
	 * plug types while the filter stays switched off before and after gives false, so no event is
	 * posted.
	 */
	protected boolean hasFilterChanged() {
		return !savedFilter.equals(currentFilter) && (savedFilter.isActive() || currentFilter.isActive());
	}

	protected void showErrorDialog(String description) {
		ErrorDialog.newInstance(activity, description).show(getFragmentManager(), "dialog", isActivityResumed());
	}

	@Override
	protected void bindToolbar(View view) {
		super.bindToolbar(view);

		applyFilterSwitch = view.findViewById(R.id.apply_filter);
		// The stored state is set before the listener is attached, so loading it does not run the
		// plug-type check below.
		applyFilterSwitch.setChecked(currentFilter.isActive());
		applyFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching on with no plug type checked shows the error and turns the switch back
				// off. isChecked is reset so the filter is stored as inactive too.
				if (isChecked && !hasPlugTypeChecked()) {
					showErrorDialog(getString(R.string.filter_switch_error));
					buttonView.setChecked(false);
					isChecked = false;
				}
				currentFilter.setActive(isChecked);
			}
		});

		onlyFreeSpotsSwitch = view.findViewById(R.id.only_show_free_spots);
		onlyFreeSpotsSwitch.setChecked(currentFilter.getFilter().isOnlyAvailable());
		onlyFreeSpotsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> currentFilter.getFilter().setOnlyAvailable(isChecked));

		restaurantsSwitch = view.findViewById(R.id.apply_restaurants);
		// The listener is attached before setChecked. When the stored value differs from the
		// layout's initial state, setting it also updates the icon and text color.
		restaurantsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			currentFilter.getFilter().setRestaurants(isChecked);
			if (isChecked) {
				restaurantsSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restaurant_map_small_selected, 0, 0, 0);
				restaurantsSwitch.setTextColor(getResources().getColor(R.color.color_black));
			} else {
				restaurantsSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restaurant_map_small, 0, 0, 0);
				restaurantsSwitch.setTextColor(getResources().getColor(R.color.color_text_secondary));
			}
		});
		restaurantsSwitch.setChecked(currentFilter.getFilter().getRestaurants());

		supermarketSwitch = view.findViewById(R.id.apply_supermarket);
		supermarketSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			currentFilter.getFilter().setSuperMarkets(isChecked);
			if (isChecked) {
				supermarketSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_poi_shopping_selected, 0, 0, 0);
				supermarketSwitch.setTextColor(getResources().getColor(R.color.color_black));
			} else {
				supermarketSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_poi_shopping, 0, 0, 0);
				supermarketSwitch.setTextColor(getResources().getColor(R.color.color_text_secondary));
			}
		});
		supermarketSwitch.setChecked(currentFilter.getFilter().getSuperMarkets());

		// Plug views are matched to a PlugType by id, both in the click listener and in
		// updatePlugTypeStates, so their order in this array does not matter.
		plugTypeViews = new CheckedTextView[]{
				view.findViewById(R.id.plug_type_1),
				view.findViewById(R.id.plug_type_2),
				view.findViewById(R.id.plug_type_3),
				view.findViewById(R.id.plug_combo),
				view.findViewById(R.id.plug_chademo),
				view.findViewById(R.id.plug_household)
		};
		View.OnClickListener plugTypeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(v instanceof CheckedTextView)) {
					return;
				}
				CheckedTextView view = (CheckedTextView) v;
				// The new state is the inverse of what the view shows now. updatePlugTypeStates
				// then sets the view itself from the filter.
				boolean state = !view.isChecked();
				PlugType plugType;
				switch (view.getId()) {
					case R.id.plug_chademo:
						plugType = PlugType.CHADEMO;
						break;
					case R.id.plug_combo:
						plugType = PlugType.CCS;
						break;
					case R.id.plug_household:
						plugType = PlugType.HOUSEHOLD;
						break;
					case R.id.plug_type_1:
						plugType = PlugType.TYPE_1;
						break;
					case R.id.plug_type_2:
						plugType = PlugType.TYPE_2;
						break;
					case R.id.plug_type_3:
						plugType = PlugType.TYPE_3;
						break;
					default:
						return;
				}
				if (state) {
					currentFilter.addPlugType(plugType);
				} else {
					currentFilter.removePlugType(plugType);
				}
				// An emptied list is replaced by null. updatePlugTypeStates treats null as no plug
				// types, so every view shows unchecked and an active filter is switched off with
				// an error.
				if (currentFilter.getFilter().getPlugTypes().isEmpty()) {
					currentFilter.getFilter().setPlugTypes(null);
				}
				updatePlugTypeStates();
			}
		};
		for (CheckedTextView plugTypeView : plugTypeViews) {
			plugTypeView.setOnClickListener(plugTypeListener);
		}
		// Sets the initial checked state, icons and colors of all six plug views from the loaded
		// filter.
		updatePlugTypeStates();

		priceLabels = view.findViewById(R.id.price_values);
		// One equal-width label per price step, with the first marked "≤" and the last "≥", giving
		// "≤ 2", "3" and so on up to "≥ 8".
		for (int i = 0; i < priceSteps.size(); i++) {
			int value = priceSteps.get(i);
			TextView textView = createLabelView(priceLabels.getContext());
			if (i == 0) {
				textView.setText("≤ ");
			} else if (i == priceSteps.size() - 1) {
				textView.setText("≥ ");
			}
			textView.append(String.valueOf(value));
			priceLabels.addView(textView);
			textView.setBackgroundResource(R.drawable.stub);
			textView.setTextColor(ContextCompat.getColor(activity, R.color.filter_seek_bar_text_color));
		}

		priceSeekBar = view.findViewById(R.id.price_range);
		// The seek bar range is the span between the first and last step, 8 − 2 = 6, so each
		// progress unit is one price step.
		priceSeekBar.setMax(priceSteps.get(priceSteps.size() - 1) - priceSteps.get(0));
		Integer maxPrice = currentFilter.getFilter().getMaxPrice();
		// A stored max price of 5 gives progress 3; null gives 6, the top position.
		priceSeekBar.setProgress((maxPrice == null ? maxPriceStep : currentFilter.getFilter().getMaxPrice()) - priceSteps.get(0));
		priceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 maps to 2, and progress 6 maps to 8, which is stored as null.
				int priceValue = progress + priceSteps.get(0);
				currentFilter.getFilter().setMaxPrice(priceValue == maxPriceStep ? null : priceValue);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Before Lollipop, a color filter tints the progress drawable with the primary theme
		// color.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int activeColor = ContextCompat.getColor(activity, R.color.color_theme_primary);
			priceSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_IN));
		}

		powerLabels = view.findViewById(R.id.power_values);
		for (int i = 0; i < powerSteps.size(); i++) {
			double value = powerSteps.get(i);
			TextView textView = createLabelView(powerLabels.getContext());
			if (i == 0) {
				textView.setText("≤ ");
			} else if (i == powerSteps.size() - 1) {
				textView.setText("≥ ");
			}
			// "0.#" prints at most one decimal and drops a trailing zero, so 2.5 stays "2.5" and
			// 11.0 becomes "11".
			textView.append(new DecimalFormat("0.#").format(value));
			textView.setBackgroundResource(R.drawable.stub);
			textView.setTextColor(ContextCompat.getColor(activity, R.color.filter_seek_bar_text_color));
			powerLabels.addView(textView);
		}

		powerRangeBar = view.findViewById(R.id.power_range);
		Double minCapacity = currentFilter.getFilter().getMinCapacity();
		Double maxCapacity = currentFilter.getFilter().getMaxCapacity();
		// Null capacities fall back to the end steps, so a filter without limits puts the thumbs
		// at both ends.
		if (minCapacity == null) {
			minCapacity = defaultMinCapacity;
		}
		if (maxCapacity == null) {
			maxCapacity = defaultMaxCapacity;
		}
		// A value that is not one of the steps would give an indexOf of -1, so the thumbs are left
		// where the layout puts them.
		if (powerSteps.contains(minCapacity) && powerSteps.contains(maxCapacity)) {
			powerRangeBar.setThumbIndices(powerSteps.indexOf(minCapacity), powerSteps.indexOf(maxCapacity));
		}
		// Thumb indices 2 and 5 store 7.4 and 43.0. Index 0 or 8 stores null for that end.
		powerRangeBar.setOnRangeBarChangeListener((rangeBar, leftThumbIndex, rightThumbIndex) -> {
			double minValue = powerSteps.get(leftThumbIndex);
			currentFilter.getFilter().setMinCapacity(minValue == defaultMinCapacity ? null : minValue);
			double maxValue = powerSteps.get(rightThumbIndex);
			currentFilter.getFilter().setMaxCapacity(maxValue == defaultMaxCapacity ? null : powerSteps.get(rightThumbIndex));
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.filter);
		setToolbarStyle(ToolbarStyle.BACK);
		AppHelper.hideKeyboard(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both reads come from the same stored filter. savedFilter is the baseline for
		// hasFilterChanged on pause.
		savedFilter = new UserPreferences(activity).getFilter();
		currentFilter = new UserPreferences(activity).getFilter();

		Bundle arguments = getArguments();
		if (arguments != null) {
			showRadius = arguments.getBoolean("state", false);
		}
		// Must run before bindToolbar, which reads fields of currentFilter.getFilter() and would
		// fail on a null filter.
		ensureFilterLoaded();
		View view = inflater.inflate(R.layout.fragment_filter, container, false);
		bindToolbar(view);
		return view;
	}

	@Override
	public void onPause() {
		// The filter is stored on every pause whether or not anything changed. Only the event
		// depends on hasFilterChanged.
		new UserPreferences(activity).saveFilter(currentFilter);
		if (hasFilterChanged()) {
			EventBus.getDefault().post(new Contract());
		}
		super.onPause();
	}

	/**
	 * Replaces the filter with one that has all three switches off and every PlugType selected.
	 */
	protected void resetFilter() {
		StationFilter filter = new StationFilter();
		filter.setOnlyAvailable(false);
		filter.setRestaurants(false);
		filter.setSuperMarkets(false);
		// A new ArrayList rather than the fixed-size list from Arrays.asList, so elements can be
		// added to and removed from it.
		List<PlugType> plugTypes = new ArrayList<>();
		plugTypes.addAll(FilterFragment.plugTypes);
		filter.setPlugTypes(plugTypes);
		currentFilter.setFilter(filter);
	}

	/**
	 * An existing filter is left untouched; only a missing one is reset.
	 */
	protected void ensureFilterLoaded() {
		if (currentFilter.getFilter() == null) {
			resetFilter();
		}
	}

	/**
	 * Reads the views' checked state, not the filter, so it reflects the last updatePlugTypeStates
	 * pass.
	 */
	protected boolean hasPlugTypeChecked() {
		for (CheckedTextView view : plugTypeViews) {
			if (view.isChecked()) {
				return true;
			}
		}
		return false;
	}

	protected TextView createLabelView(Context context) {
		TextView textView = new TextView(context);
		// Zero width with weight 1 gives every label an equal share of the row: one seventh for
		// the price labels and one ninth for the power labels.
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Redraws each plug view from the filter's plug list, then turns the apply switch off when
	 * none is checked.
	 */
	protected void updatePlugTypeStates() {
		List<PlugType> plugTypes = currentFilter.getFilter().getPlugTypes();
		// A null list is treated as empty, so every plug view is shown unchecked.
		if (plugTypes == null) {
			plugTypes = new ArrayList<>();
		}
		for (CheckedTextView view : plugTypeViews) {
			boolean state;
			int drawable;
			switch (view.getId()) {
				case R.id.plug_chademo:
					state = plugTypes.contains(PlugType.CHADEMO);
					drawable = state ? R.drawable.chademo_selected : R.drawable.chademo;
					break;
				case R.id.plug_combo:
					state = plugTypes.contains(PlugType.CCS);
					drawable = state ? R.drawable.combo_selected : R.drawable.combo;
					break;
				case R.id.plug_household:
					state = plugTypes.contains(PlugType.HOUSEHOLD);
					drawable = state ? R.drawable.haushaltsstecker_selected : R.drawable.haushaltsstecker;
					break;
				case R.id.plug_type_1:
					state = plugTypes.contains(PlugType.TYPE_1);
					drawable = state ? R.drawable.typ1_selected : R.drawable.typ1;
					break;
				case R.id.plug_type_2:
					state = plugTypes.contains(PlugType.TYPE_2);
					drawable = state ? R.drawable.typ2_selected : R.drawable.typ2;
					break;
				case R.id.plug_type_3:
					state = plugTypes.contains(PlugType.TYPE_3);
					drawable = state ? R.drawable.typ3_selected : R.drawable.typ3;
					break;
				default:
					return;
			}
			view.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			view.setChecked(state);
			view.setTextColor(ContextCompat.getColor(activity, state ? R.color.color_theme_primary : R.color.color_text_secondary));
		}
		// Also reached from the initial bind, so a stored active filter with no plug types is
		// switched off with an error as soon as the view is built.
		if (!hasPlugTypeChecked() && applyFilterSwitch.isChecked()) {
			showErrorDialog(getString(R.string.filter_switch_error));
			applyFilterSwitch.setChecked(false);
		}
	}
}
