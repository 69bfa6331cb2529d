package com.welralin.common.swipetodismiss;

import android.widget.GridView;

/**
 * Swipe-to-dismiss for the rows of a GridView.
 */
public class SwipeDismissGridViewTouchListener extends SwipeDismissTouchListener<GridView> {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(GridView listView, int[] reverseSortedPositions);
    }

    private final DismissCallbacks callbacks;

    public SwipeDismissGridViewTouchListener(GridView listView, DismissCallbacks callbacks) {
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
