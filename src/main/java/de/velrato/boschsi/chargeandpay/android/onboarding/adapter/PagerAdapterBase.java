/*
 * ViewPager adapter over a fixed list of fragments. instantiateItem adds each page to the pager's
 * container through the fragment manager the first time it is needed and returns the fragment
 * itself as the page key. destroyItem does nothing, so pages stay added once shown.
 * isViewFromObject matches a view to the page whose root view it is.
 */
package de.velrato.boschsi.chargeandpay.android.onboarding.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Calling setViewPagerObserver always throws AbstractMethodError.
 */
public class PagerAdapterBase extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final List<Fragment> pages;

	/** Pages are the given fragments, added to the pager's views through the fragment manager. */
	public PagerAdapterBase(FragmentManager fragmentManager, List<Fragment> pages) {
		this.fragmentManager = fragmentManager;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in. That list is kept by reference.
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page = pages.get(position);
		if (!page.isAdded()) {
			// commitNow adds the fragment at once, so its view exists when the pager calls
			// isViewFromObject. Allowing state loss lets the commit run even after state has been
			// saved.
			fragmentManager.beginTransaction().add(container.getId(), page).commitNowAllowingStateLoss();
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only when the view is exactly the page fragment's root view.
		return ((Fragment) object).getView() == view;
	}

	protected void setViewPagerObserver(DataSetObserver observer) {
		throw new AbstractMethodError();
	}
}
