package common;

import android.view.View;
import android.widget.ImageView;

import net.elrilin.weather.animation.ThunderAnimation;

/**
 * One thunder flash of a ThunderAnimation: a bolt image shown and faded out; the flash's listener
 * plans the next.
 */
public final class ThunderFlashRunnable implements Runnable {

    private final ThunderAnimation animation;
    private final ImageView thunder;

    public ThunderFlashRunnable(ThunderAnimation animation, ImageView thunder) {
        this.animation = animation;
        this.thunder = thunder;
    }

    @Override
    public void run() {
        if (!ThunderAnimation.isEnabled(animation)) {
            return;
        }
        thunder.setImageBitmap(ThunderAnimation.nextBitmap(animation, thunder.getContext()));
        thunder.setVisibility(View.VISIBLE);
        thunder.startAnimation(ThunderAnimation.getFlashAnimation(animation));
    }
}
