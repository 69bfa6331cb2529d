package com.welralin.common.scroll;

import android.widget.AbsListView;

import com.welralin.common.scroll.interfaces.IEndlessScroll;

/**
 * Scroll listener of the paged interview lists. It starts from a range such as "0-50" and, when
 * the list nears its end while isLoading is false, asks the delegate for the next range of the
 * same length ("50-100", "100-150", ...). It asks again only once the list has grown.
 */
public class EndlessScroll implements AbsListView.OnScrollListener {

    /** Rows left below the visible ones when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    public IEndlessScroll delegate;
    public boolean isLoading;

    private final String firstRange;
    private String currentRange;
    private int previousTotal;

    public EndlessScroll(String firstRange) {
        this.firstRange = firstRange;
        resetEndlessScroll();
    }

    public void resetEndlessScroll() {
        currentRange = firstRange;
        previousTotal = 0;
        isLoading = false;
    }

    /** The range after "start-end": "end-(2*end-start)". */
    static String nextRange(String range) {
        String[] bounds = range.split("-");
        int start = Integer.parseInt(bounds[0].trim());
        int end = Integer.parseInt(bounds[1].trim());
        return end + "-" + (end + end - start);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isLoading || delegate == null || totalItemCount <= previousTotal)
            return;
        if (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotal = totalItemCount;
            currentRange = nextRange(currentRange);
            isLoading = true;
            delegate.onLoadMore(currentRange);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
