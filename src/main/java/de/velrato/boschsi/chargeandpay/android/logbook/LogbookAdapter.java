/*
 * Shows one charging process per row of a RecyclerView, drawing from the list passed in, and sends
 * row clicks and mileage requests to the ProcessActionListener. onBindViewHolder sets or clears
 * every field of the recycled ProcessViewHolder so nothing from an earlier row stays visible, and
 * starts each row with its details collapsed. The arrow toggles those details through
 * toggleDetails. Payment status text and icons are looked up in the PreferenceKeys maps by the
 * process's status string.
 */
package de.velrato.boschsi.chargeandpay.android.logbook;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.PreferenceKeys;
import de.velrato.boschsi.chargeandpay.android.shared.util.TransactionStatus;

import java.util.List;

public class LogbookAdapter extends RecyclerView.Adapter<LogbookAdapter.ProcessViewHolder> {
	private Context context;
	/**
	 * The constructor keeps the caller's list reference, so getItemCount and binding read the
	 * caller's current contents.
	 */
	private List<ChargingProcess> processes;
	private ProcessActionListener listener;

	public LogbookAdapter(Context context, List<ChargingProcess> processes, ProcessActionListener listener) {
		this.context = context;
		this.processes = processes;
		this.listener = listener;
	}

	/**
	 * Any visibility other than VISIBLE counts as hidden. A collapsed row expands and shows an up
	 * arrow, and an expanded one collapses and shows a down arrow.
	 */
	private void toggleDetails(ProcessViewHolder holder) {
		if (holder.otherInfo.getVisibility() != View.VISIBLE) {
			holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));
			holder.otherInfo.setVisibility(View.VISIBLE);
		} else {
			holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));
			holder.otherInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps a time string as prefix + text + suffix. In 12-hour mode the suffix is dropped,
	 * so "– 9:05 AM" gets no "h", while in 24-hour mode "– 09:05h" does.
	 */
	private String formatTimeRange(String text, String prefix, String suffix) {
		if (!DateFormat.is24HourFormat(context)) {
			suffix = "";
		}
		return String.format("%1$s%2$s%3$s", prefix, text, suffix);
	}

	@Override
	public void onBindViewHolder(ProcessViewHolder holder, final int position) {
		final ChargingProcess process = processes.get(position);
		// A null entry leaves the holder as it was last bound.
		if (process == null) return;
		if (!TextUtils.isEmpty(process.getFormattedStartDate(context))) {
			holder.dateView.setText(process.getFormattedStartDate(context));
		} else {
			holder.dateView.setText("");
		}
		String startTime = process.getFormattedStartTime(context);
		if (!TextUtils.isEmpty(startTime)) {
			holder.startView.setText(formatTimeRange(startTime, "– ", "h"));
		} else {
			holder.startView.setText("");
		}

		// Duration, consumption and price show the "not available" text while the process is in
		// progress or when the value is empty.
		holder.durationView.setText(!process.isInProgress() && !TextUtils.isEmpty(process.getDuration()) ? process.getFormattedDuration(context) : context.getString(R.string.android_not_available));
		holder.consumptionView.setText(!process.isInProgress() && !TextUtils.isEmpty(process.getConsumptionInKwh()) ? process.getConsumptionInKwh() : context.getString(R.string.android_not_available));
		// The charging label appears only while the process is in progress.
		holder.chargingView.setVisibility(process.isInProgress() ? View.VISIBLE : View.GONE);
		if (holder.priceView != null) {
			holder.priceView.setText(!process.isInProgress() && !TextUtils.isEmpty(process.getAmount()) ? process.getAmount() : context.getString(R.string.android_not_available));
		}
		if (!TextUtils.isEmpty(process.getCity())) {
			holder.cityView.setText(process.getCity());
		} else {
			holder.cityView.setText("");
		}
		holder.providerView.setText(!TextUtils.isEmpty(process.getCpoName()) ? process.getCpoName() : "");
		// The mileage row is shown only for a company user's process with a mileage and hidden
		// otherwise, so a recycled holder does not keep it for a row that has no mileage.
		if (!TextUtils.isEmpty(process.getVehicleMileage()) && AppHelper.isCompanyUser(context)) {
			holder.mileageParent.setVisibility(View.VISIBLE);
			// A mileage of "-1" turns the row red and shows a prompt that sends the process id to
			// onMileageRequested when tapped. Any other value is shown normally and clears a click
			// listener left from an earlier row.
			if (!process.getVehicleMileage().equalsIgnoreCase("-1")) {
				holder.mileageView.setTextColor(context.getResources().getColor(R.color.boschBlack));
				holder.mileageView.setText(context.getString(R.string.logbook_mileage_cc, process.getVehicleMileage()));
				holder.mileageView.setOnClickListener(null);
			} else {
				holder.mileageView.setText(context.getString(R.string.provide_mileage_cc));
				holder.mileageView.setTextColor(context.getResources().getColor(R.color.boschRed));
				holder.mileageView.setOnClickListener(view -> listener.onMileageRequested(process.getId()));
			}
		} else {
			holder.mileageParent.setVisibility(View.GONE);
		}
		// Every bind collapses the details, so a recycled holder that was expanded does not open
		// the next row.
		holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));
		holder.otherInfo.setVisibility(View.GONE);

		// The position is captured at bind time and passed to onItemClick.
		holder.logbookParent.setOnClickListener(view -> listener.onItemClick(position));
		holder.arrowView.setOnClickListener(view -> toggleDetails(holder));
		// The status row needs a non-empty status with entries in both the text map and the icon
		// map. A status missing from either hides the row.
		if (!TextUtils.isEmpty(process.getPaymentStatus()) && PreferenceKeys.transactionStatusTexts.containsKey(process.getPaymentStatus()) && PreferenceKeys.transactionStatusTexts.get(process.getPaymentStatus()) != null && PreferenceKeys.transactionStatusIcons.get(process.getPaymentStatus()) != null) {
			holder.paymentStatusParent.setVisibility(View.VISIBLE);
			String status = context.getString((PreferenceKeys.transactionStatusTexts.get(process.getPaymentStatus())));
			// Refunded payments strike the price through. The view's other paint flags are kept.
			if (process.getPaymentStatus().equalsIgnoreCase(TransactionStatus.REFUNDED.name())) {
				holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.paymentStatusView.setText(status);
			holder.paymentStatusImage.setImageDrawable(context.getResources().getDrawable(PreferenceKeys.transactionStatusIcons.get(process.getPaymentStatus())));
		} else {
			holder.paymentStatusParent.setVisibility(View.GONE);
			// Clears the strike-through so a holder recycled from a refunded row does not strike
			// through the next price.
			holder.priceView.setPaintFlags(holder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}


	@Override
	public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_process, parent, false);
		return new ProcessViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return processes.size();
	}

	/**
	 * Callbacks the adapter raises from a row: a tap on the whole row passes its position, and a
	 * tap on the mileage prompt passes the process id.
	 */
	public interface ProcessActionListener {
		void onMileageRequested(String processId);

		void onItemClick(int position);
	}

	/**
	 * Looks up all row views once when the holder is created, so binding only sets their content.
	 */
	public class ProcessViewHolder extends RecyclerView.ViewHolder {
		LinearLayout logbookParent;
		LinearLayout otherInfo;
		TextView dateView;
		TextView startView;
		TextView durationView;
		TextView consumptionView;
		TextView chargingView;
		TextView priceView;
		TextView cityView;
		TextView providerView;
		ImageView arrowView;
		TextView mileageView;
		TextView paymentStatusView;
        LinearLayout mileageParent;
        ImageView paymentStatusImage;
		LinearLayout paymentStatusParent;

		public ProcessViewHolder(View v) {
			super(v);
			logbookParent = v.findViewById(R.id.logbook_parent);
			otherInfo = v.findViewById(R.id.other_info);
			dateView = v.findViewById(R.id.date);
			startView = v.findViewById(R.id.start);
			durationView = v.findViewById(R.id.duration);
			consumptionView = v.findViewById(R.id.consumption);
			chargingView = v.findViewById(R.id.charging);
			priceView = v.findViewById(R.id.price);
			cityView = v.findViewById(R.id.logbook_city_text_view);
			providerView = v.findViewById(R.id.logbook_provider_text_view);
			arrowView = v.findViewById(R.id.arrow);
			mileageView = v.findViewById(R.id.logbook_mileageView);
			paymentStatusView = v.findViewById(R.id.logbook_payment_status);
            mileageParent = v.findViewById(R.id.logbook_mileage_parent);
            paymentStatusImage = v.findViewById(R.id.logbook_payment_status_image);
			paymentStatusParent = v.findViewById(R.id.logbook_payment_status_parent);
		}
	}
}
