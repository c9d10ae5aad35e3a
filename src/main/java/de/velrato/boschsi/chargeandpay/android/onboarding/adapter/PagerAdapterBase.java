package de.velrato.boschsi.chargeandpay.android.onboarding.adapter;

import android.database.DataSetObserver;

/**
 * Calling n always throws AbstractMethodError.
 */
public class PagerAdapterBase extends j.k.a.a {

	protected void n(DataSetObserver observer) {
		throw new AbstractMethodError();
	}
}
