/*
 * Refreshes the theme list adapter each time the list stops scrolling, and ignores scroll
 * positions.
 */
package com.zalrotra.d3flipclockweather.skinning.externalthemes;

import android.widget.AbsListView;

final class ThemeListScrollListener implements AbsListView.OnScrollListener {
    final ExternalThemeSelectionActivity activity;

    ThemeListScrollListener(ExternalThemeSelectionActivity externalthemeSelectionactivity1) {
        activity = externalthemeSelectionactivity1;
    }

    public final void onScroll(AbsListView absListview, int i, int j, int k) {
    }

    public final void onScrollStateChanged(AbsListView absListview, int i) {
        // The adapter is null after release, so this check avoids notifying a cleared adapter.
        if (ExternalThemeSelectionActivity.getAdapter(activity) != null) {
            switch (i) {
                default:
                    break;

                // State 0 is AbsListView.SCROLL_STATE_IDLE. Touch and fling states go to the
                // default branch and do nothing.
                case 0:
                    ExternalThemeSelectionActivity.getAdapter(activity).notifyDataSetChanged();
                    break;
            }
        }
    }
}
