package app.weather;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The carousel pager's scroller: every page change takes the same, slower time, so an automatic
 * step glides instead of jumping.
 */
public final class CarouselScroller extends Scroller {

    private static final int SCROLL_DURATION_MILLIS = 800;

    public CarouselScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION_MILLIS);
    }
}
