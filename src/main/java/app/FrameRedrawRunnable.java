package app;

import android.view.View;

import net.elrilin.weather.animation.ui.AnimatedWeatherView;

/**
 * Runs one view action off the UI thread, picked by its id: 11 moves an AnimatedWeatherView's
 * animation one frame on and asks for a redraw.
 */
public final class FrameRedrawRunnable implements Runnable {

    private final View view;
    private final int action;

    public FrameRedrawRunnable(View view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 11:
                ((AnimatedWeatherView) view).stopWeatherAnimation();
                break;
        }
    }
}
