/*
 * Scroll listener for the skin list; it reaches the list's adapter through the static
 * WidgetThemeSelectionActivity.adapter rather than through the AbsListView it is given.
 */
package com.zalrotra.d3flipclockweather.skinning.themes;

import android.app.Activity;
import android.widget.AbsListView;

/**
 * Redraws the skin rows when scrolling stops, while the list's adapter is there.
 */
final class WallpaperScrollListener implements AbsListView.OnScrollListener {

    final Activity activity;

    WallpaperScrollListener(Activity activity) {
        this.activity = activity;
    }

    public final void onScroll(AbsListView absListView, int i, int j, int k) {
    }

    public final void onScrollStateChanged(AbsListView absListView, int state) {
        // Only the idle state triggers a redraw; the null check covers a moment when no adapter is
        // set.
        if (state == SCROLL_STATE_IDLE && WidgetThemeSelectionActivity.adapter != null) {
            WidgetThemeSelectionActivity.adapter.notifyDataSetChanged();
        }
    }
}
