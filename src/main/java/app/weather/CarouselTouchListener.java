/*
 * Forwards every touch on a view to ViewPagerCarouselView.handleTouch for its carousel.
 */
package app.weather;

import android.view.MotionEvent;
import android.view.View;

import com.zalrotra.weatherinterface.carouselview.ViewPagerCarouselView;

public final class CarouselTouchListener implements View.OnTouchListener {
	public final ViewPagerCarouselView carousel;

	public CarouselTouchListener(ViewPagerCarouselView carousel) {
		this.carousel = carousel;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		ViewPagerCarouselView.handleTouch(carousel, motionEvent);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
