package common;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.elrilin.weather.animation.ThunderAnimation;
import net.elrilin.weather.animation.WeatherSoundPlayer;

/**
 * Follows a thunder flash: at its start the sky blinks and a thunder sound plays (through the
 * scene's sound player, which keeps it quiet while sounds are off); at its end the bolt hides
 * and the next flash is planned after a random delay.
 */
public final class ThunderFlashListener implements Animation.AnimationListener {

    private final ThunderAnimation animation;
    private final ImageView thunder;
    private final View blink;
    private final WeatherSoundPlayer soundEngine;

    public ThunderFlashListener(ThunderAnimation animation, ImageView thunder, Context context, View blink,
                                WeatherSoundPlayer soundEngine) {
        this.animation = animation;
        this.thunder = thunder;
        this.blink = blink;
        this.soundEngine = soundEngine;
    }

    @Override
    public void onAnimationStart(Animation flash) {
        ThunderAnimation.startTime = SystemClock.uptimeMillis();
        blink.setVisibility(View.VISIBLE);
        blink.startAnimation(ThunderAnimation.getBlinkAnimation(animation));
        soundEngine.playSound(ThunderAnimation.getBaseName(animation) + ThunderAnimation.nextSoundId(animation) + ".wav",
                0, 1f, false);
    }

    @Override
    public void onAnimationEnd(Animation flash) {
        thunder.setVisibility(View.GONE);
        blink.setVisibility(View.INVISIBLE);
        Handler handler = ThunderAnimation.getHandler(animation);
        if (handler != null) {
            handler.postDelayed(ThunderAnimation.getFlashRunnable(animation), ThunderAnimation.getNextDelay(animation));
        }
    }

    @Override
    public void onAnimationRepeat(Animation flash) {
    }
}
