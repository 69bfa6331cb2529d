/*
 * Binds the generic swipe-to-dismiss listener to GridView, so a screen can pass grid-typed
 * callbacks without naming the type parameter.
 */
package com.welralin.common.swipetodismiss;

import android.widget.GridView;

/**
 * Swipe-to-dismiss for the rows of a GridView.
 */
public class SwipeDismissGridViewTouchListener extends SwipeDismissTouchListener<GridView> {

    public interface DismissCallbacks extends Callbacks<GridView> {
    }

    public SwipeDismissGridViewTouchListener(GridView listView, DismissCallbacks callbacks) {
        super(listView, callbacks);
    }
}
