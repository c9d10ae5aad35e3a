/*
 * Turns taps and long presses on RecyclerView items into ItemClickCallback calls carrying the
 * touched child view and its adapter position. Every intercepted touch event is fed to a
 * GestureDetector, while interception always returns false. The RecyclerView therefore keeps
 * scrolling and its children still receive their own touches.
 */
package de.velrato.boschsi.chargeandpay.android.payment.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * On click listener for recycler view items.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private ItemClickCallback listener;

    public RecyclerItemClickListener(final Context context, final RecyclerView recyclerView, final ItemClickCallback callback) {

        this.listener = callback;
        // A click is reported from onSingleTapConfirmed, which GestureDetector calls only once the
        // double-tap timeout passes without a second tap, so clicks arrive slightly after the
        // finger lifts.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(final MotionEvent e) {
                // A press over empty space finds no child and reports nothing; for a child being
                // removed, getChildAdapterPosition can return RecyclerView.NO_POSITION.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
                return super.onSingleTapConfirmed(e);
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent e) {
        // The detector only observes; returning false lets the event continue to the RecyclerView
        // and its children.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView view, final MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

    }

    /**
     * Item click callback interface.
     */
    public interface ItemClickCallback {
        /**
         * Long press on recycler view.
         *
         * @param view Touched view.
         * @param pos  Position in view.
         */
        void onItemLongClick(View view, int pos);

        /**
         * Click on recycler view.
         *
         * @param view Touched view.
         * @param pos  Position in view.
         */
        void onItemClick(View view, int pos);
    }
}
