/*
 * Extends the app bar's coordinator behavior so that, once a RecyclerView has scrolled back to
 * where it was first flung, a stored fling is handed to the app bar. On the first fling from a
 * given RecyclerView, onNestedFling attaches a ScrollTracker and keeps it in a map. Each fling
 * stores its vertical velocity in the tracker and reports the fling as consumed while the
 * tracker's summed distance is above zero. The tracker adds up every dy. When the sum is zero or
 * less and the user is not dragging, it replays the stored velocity through onNestedFling as
 * unconsumed.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RecyclerViewAppBarBehavior extends AppBarLayout.Behavior {

    /**
     * Keyed by the RecyclerView itself and holding it strongly, so each list gets one tracker and
     * one scroll listener.
     */
    private Map<RecyclerView, ScrollTracker> scrollTrackers = new HashMap<>();

    public RecyclerViewAppBarBehavior() {
    }

    public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            if (scrollTrackers.get(recyclerView) == null) {
                ScrollTracker scrollTracker = new ScrollTracker(coordinatorLayout, child, this);
                scrollTrackers.put(recyclerView, scrollTracker);
                recyclerView.addOnScrollListener(scrollTracker);
            }

            scrollTrackers.get(recyclerView).setVerticalOffset(velocityY);
            // The incoming consumed value is overwritten. Example: after 300 px down and 300 px
            // back up the sum is 0, so the fling is passed on as not consumed.
            consumed = scrollTrackers.get(recyclerView).getScrolledDistance() > 0;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    private static class ScrollTracker extends RecyclerView.OnScrollListener {

        private WeakReference<AppBarLayout> appBarRef;
        private WeakReference<CoordinatorLayout> parentRef;
        private WeakReference<RecyclerViewAppBarBehavior> behaviorRef;

        /**
         * Counts from the moment the listener was attached at the first fling, not from the list's
         * top.
         */
        private int scrolledDistance = 0;
        private float verticalOffset;
        private boolean isDragging = false;

        public ScrollTracker(CoordinatorLayout parent, AppBarLayout appBar,
                             RecyclerViewAppBarBehavior behavior) {
            this.parentRef = new WeakReference<>(parent);
            this.appBarRef = new WeakReference<>(appBar);
            this.behaviorRef = new WeakReference<>(behavior);
        }

        public int getScrolledDistance() {
            return scrolledDistance;
        }

        public void setVerticalOffset(float verticalOffset) {
            this.verticalOffset = verticalOffset;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            this.isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            scrolledDistance += dy;
            // A weak reference turns null once its object has been collected; the replay then
            // stops.
            if (scrolledDistance <= 0 && !isDragging && appBarRef.get() != null && parentRef.get() != null && behaviorRef.get() != null) {
                behaviorRef.get().onNestedFling(parentRef.get(), appBarRef.get(), rv, 0f, verticalOffset, false);
            }
        }
    }
}
