/*
 * Scroll observer that copies the source view's vertical scroll to the target view of the holder's
 * parent.
 */
package app.weather;

import android.view.ViewTreeObserver;

public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
	public final ScrollSyncView.ScrollSyncHolder scrollSource;

	public ScrollChangedListener(ScrollSyncView.ScrollSyncHolder scrollSource) {
		this.scrollSource = scrollSource;
	}

	// Keeps the target view vertically aligned with the source view.
	@Override
	public final void onScrollChanged() {
		// Skipped when either view is null; x is forced to 0, so any horizontal offset on the
		// target is dropped.
		if (ScrollSyncView.getScrollSource(scrollSource.parent) != null && ScrollSyncView.getScrollTarget(scrollSource.parent) != null) {
			ScrollSyncView.getScrollTarget(scrollSource.parent).scrollTo(0, ScrollSyncView.getScrollSource(scrollSource.parent).getScrollY());
		}
	}
}
