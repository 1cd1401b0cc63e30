/*
 * A Runnable that holds a target object and an integer type code, and when run performs the UI
 * step that code selects on the activity reached through that target. Code 0 advances an animation
 * demo and reschedules it. Code 1 shows a server-error snackbar. Any code other than 0, 1 and 2
 * applies a forecast background image; WeatherFutureForecastActivity posts code 3 for this. The
 * target must be of the type that the chosen code casts it to.
 */
package com.zalrotra.weatherinterface;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotra.d3flipclockweather.premium.R;
import com.google.android.material.snackbar.Snackbar;

import core.ObjectChecks;

public final class DeferredTask implements Runnable {
    public final int type;
    public final Object target;

    public DeferredTask(Object task, int type) {
        this.type = type;
        target = task;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                AnimationDemoActivity.DemoTask demoTask = (AnimationDemoActivity.DemoTask) target;
                // The index wraps modulo 4, so it cycles 0, 1, 2, 3 and then back to 0 (3 + 1 = 4,
                // and 4 % 4 = 0).
                AnimationDemoActivity.setAnimationIndex(demoTask.outer, (AnimationDemoActivity.getAnimationIndex(demoTask.outer) + 1) % 4);
                AnimationDemoActivity.showAnimation(demoTask.outer, AnimationDemoActivity.getAnimationIndex(demoTask.outer));
                // Each step stores a new DemoTask and schedules it only while a timer exists, so a
                // null timer ends the cycle.
                AnimationDemoActivity.setDemoTask(demoTask.outer, demoTask.outer.new DemoTask());
                if (AnimationDemoActivity.getTimer(demoTask.outer) != null) {
                    AnimationDemoActivity.getTimer(demoTask.outer).schedule(AnimationDemoActivity.getDemoTask(demoTask.outer), AnimationDemoActivity.getInterval(demoTask.outer));
                }
                break;

            case 1:
                AppCompatActivity outer = ((WeatherForecastActivity.UpdateCallback) target).outer;
                String message2 = outer.getResources().getString(R.string.msg_unable_to_update_weather_server_error);
                try {
                    // A failure from findViewById or Snackbar.make, such as a missing coordinator
                    // layout, is printed and the message is not shown.
                    Snackbar snackbar = Snackbar.make(outer.findViewById(R.id.coordinatorLayout), message2, Snackbar.LENGTH_LONG);
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                ObjectChecks.check(target);
                int code = WeatherForecastActivity.Status.code;
                throw null;
            default:
                // The target must be a BackgroundThemeTask whose call step has already produced a
                // drawable.
                WeatherFutureForecastActivity.BackgroundThemeTask.applyBackground((WeatherFutureForecastActivity.BackgroundThemeTask) target);
                break;
        }
    }
}
