package com.zalrotra.weatherinterface;

import android.app.Activity;
import android.view.View;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * A Runnable that runs one of the screens' delayed steps, picked by type.
 */
final class DelayedTask implements Runnable {
    private final int type;
    private final Object target;

    DelayedTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            case 3:
                // the detail screen: the premium banner's display time is over, so it is hidden
                Activity activity = (Activity) target;
                View banner = activity.findViewById(R.id.adLayout);
                if (!activity.isFinishing() && banner != null) {
                    banner.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
