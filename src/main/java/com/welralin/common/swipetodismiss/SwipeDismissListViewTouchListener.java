/*
 * Binds the generic swipe-to-dismiss listener to ListView, so a screen can pass list-typed
 * callbacks without naming the type parameter.
 */
package com.welralin.common.swipetodismiss;

import android.widget.ListView;

/**
 * Swipe-to-dismiss for the rows of a ListView.
 */
public class SwipeDismissListViewTouchListener extends SwipeDismissTouchListener<ListView> {

    public interface DismissCallbacks extends Callbacks<ListView> {
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        super(listView, callbacks);
    }
}
