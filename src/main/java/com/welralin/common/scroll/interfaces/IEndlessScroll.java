package com.welralin.common.scroll.interfaces;

/**
 * Told by EndlessScroll when the list nears its end, with the range of the next page.
 */
public interface IEndlessScroll {
    void onLoadMore(String range);
}
