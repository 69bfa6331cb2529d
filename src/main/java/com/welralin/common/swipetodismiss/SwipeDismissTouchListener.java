/*
 * Implements swipe-to-dismiss on an AbsListView as a touch listener. ACTION_DOWN picks the row
 * under the finger and starts a VelocityTracker. ACTION_MOVE drags and fades that row once the
 * movement passes touch slop. ACTION_UP and ACTION_CANCEL hand over to finishSwipe, which either
 * slides the row out and reports it or slides it back, then clears the per-gesture state. The
 * listener from makeScrollListener has to be set on the same list, or paused never changes.
 */
package com.welralin.common.swipetodismiss;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Swipe a row of a list or grid sideways to dismiss it. A row whose position canDismiss refuses
 * does not move; a row swiped past half its width, or flung, slides out and is reported.
 */
public class SwipeDismissTouchListener<T extends AbsListView> implements View.OnTouchListener {

    /** Asked whether a row may go, and told which rows went, highest position first. */
    public interface Callbacks<T> {
        boolean canDismiss(int position);

        void onDismiss(T listView, int[] reverseSortedPositions);
    }

    private final T listView;
    private final Callbacks<T> callbacks;
    /**
     * minFlingVelocity is in pixels per second, to match computeCurrentVelocity(1000) below, and
     * is 16 times the platform minimum.
     */
    private final int slop, minFlingVelocity, animationTime;
    private boolean paused, swiping;
    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;

    /**
     * Package-private, so screens build it through the ListView and GridView subclasses.
     */
    SwipeDismissTouchListener(T listView, Callbacks<T> callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Swipes are ignored while the list scrolls. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; a fling or the idle state clears the
                // flag.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused)
                    return false;
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // Every down returns false, which leaves the list free to handle taps and scrolls;
                // the listener only records the row.
                if (position == AbsListView.INVALID_POSITION || !callbacks.canDismiss(position))
                    return false;
                downPosition = position;
                // getChildAt counts only the visible children, hence the offset from the first
                // visible position; the result can be null, which the move and finish steps check.
                downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                downX = event.getRawX();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null || paused)
                    return false;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Once past slop, swiping stays true until finishSwipe, even if the finger comes
                // back.
                if (Math.abs(deltaX) > slop)
                    swiping = true;
                if (swiping && downView != null) {
                    downView.setTranslationX(deltaX);
                    // Fades to nothing at half the list's width: with a width of 1000, a drag of
                    // 250 gives alpha 0.5, and any drag of 500 or more is clamped to 0.
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / listView.getWidth()));
                    // Consuming the move keeps the list from also scrolling during the drag.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null)
                    return false;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float finalDeltaX = event.getRawX() - downX;
                // Either enough distance or a fast enough sideways velocity dismisses the row; the
                // side it slides out to follows the sign of the drag.
                boolean dismiss = swiping && (Math.abs(finalDeltaX) > listView.getWidth() / 2f
                        || Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity);
                finishSwipe(dismiss, finalDeltaX);
                // A gesture that never passed slop returns false, so the list still treats it as a
                // tap.
                return swiping;
            case MotionEvent.ACTION_CANCEL:
                finishSwipe(false, 0);
                return false;
            default:
                return false;
        }
    }

    private void finishSwipe(boolean dismiss, float deltaX) {
        final View view = downView;
        // Copied to locals because the fields are cleared below, before the animation ends.
        final int position = downPosition;
        if (view != null) {
            if (dismiss) {
                view.animate().translationX(deltaX > 0 ? listView.getWidth() : -listView.getWidth()).alpha(0)
                        .setDuration(animationTime).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The row view is reset before the callback because the list
                                // reuses row views for other positions.
                                view.setTranslationX(0);
                                view.setAlpha(1);
                                // Reports one position at a time, as a one-element array.
                                callbacks.onDismiss(listView, new int[]{position});
                            }
                        });
            } else {
                view.animate().translationX(0).alpha(1).setDuration(animationTime);
            }
        }
        // Runs at the end of every gesture, with or without a row, so the next ACTION_DOWN starts
        // clean; the tracker is recycled once and then dropped.
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }
}
