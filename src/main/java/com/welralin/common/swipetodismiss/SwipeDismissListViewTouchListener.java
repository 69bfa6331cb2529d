package com.welralin.common.swipetodismiss;

import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a ListView.
 */
public class SwipeDismissListViewTouchListener extends SwipeDismissTouchListener<ListView> {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final DismissCallbacks callbacks;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        super(listView);
        this.callbacks = callbacks;
    }

    @Override
    protected boolean canDismiss(int position) {
        return callbacks.canDismiss(position);
    }

    @Override
    protected void onDismiss(int[] reverseSortedPositions) {
        callbacks.onDismiss(listView, reverseSortedPositions);
    }
}
