/*
 * Drives random lightning flashes over a weather scene. createView inflates layout_thunder, hides
 * the thunder image, prepares a blink animation and a 300 ms fade watched by a
 * ThunderFlashListener, and posts a ThunderFlashRunnable on a Handler after a random delay. The
 * static accessors together with nextSoundId and nextBitmap expose handler, runnable, animations,
 * sounds and random image choice to code outside the instance. onStop cancels the animations and
 * removes the pending flash, onResume reposts it after a fresh delay, and release stops everything
 * and drops the handler so nothing is rescheduled.
 */
package net.elrilin.weather.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

import common.AssetImages;
import com.zalrotra.d3flipclockweather.premium.R;
import common.ThunderFlashListener;
import common.ThunderFlashRunnable;
import androidx.lifecycle.LifecycleOwner;

@SuppressWarnings("unused") public class ThunderAnimation
    extends BaseAnimation {
    public static long startTime;
    /**
     * Shared by nextDelay, nextSoundId and nextBitmap.
     */
    private Random random = new Random();
    /**
     * The flash animation
     **/
    private Animation flashAnimation;
    /**
     * The blink animation
     **/
    private Animation blinkAnimation;
    /**
     * The flash timing events
     **/
    private Handler handler;
    /**
     * The same instance is posted and removed, so removeCallbacks in onStop matches it by
     * identity.
     */
    private Runnable flashRunnable;
    private int zOffset = 0;
    private String baseName;
    private int[] soundIds;
    private String folder;
    private String[] imageNames;
    /**
     * Inclusive bounds in seconds for the random wait before each posted flash; maxDelaySeconds
     * must be at least minDelaySeconds.
     */
    private int minDelaySeconds;
    private int maxDelaySeconds;
    private int repeatCount;
    private boolean enabled;
    private float alpha;

    /**
     * The arrays are kept as the builder's own instances, not copied again.
     */
    private ThunderAnimation(Builder builder) {
        // Save all values
        soundIds = builder.soundIds;
        baseName = builder.baseName;
        repeatCount = builder.repeatCount;
        minDelaySeconds = builder.minDelaySeconds;
        maxDelaySeconds = builder.maxDelaySeconds;
        enabled = builder.enabled;
        alpha = builder.alpha;
        imageNames = builder.imageNames;
        folder = builder.folder;
        zOffset = builder.zOffset;
    }

    public static Handler getHandler(ThunderAnimation animation) {
        return animation.handler;
    }

    public static Runnable getFlashRunnable(ThunderAnimation animation) {
        return animation.flashRunnable;
    }

    public static Animation getFlashAnimation(ThunderAnimation animation) {
        return animation.flashAnimation;
    }

    public static int[] getSoundIds(ThunderAnimation animation) {
        return animation.soundIds;
    }

    public static Animation getBlinkAnimation(ThunderAnimation animation) {
        return animation.blinkAnimation;
    }

    public static String getBaseName(ThunderAnimation animation) {
        return animation.baseName;
    }

    public static boolean isEnabled(ThunderAnimation animation) {
        return animation.enabled;
    }

    public static long getNextDelay(ThunderAnimation animation) {
        return animation.nextDelay();
    }

    /**
     * Must run on a thread with a Looper, because the no-argument Handler below binds to the
     * calling thread's looper.
     */
    final View createView(Context context, WeatherSoundPlayer soundEngine,
                          LifecycleOwner lifeCycleProvider) {
        // Add lifeCycleProvider to listen for start and stop signals
        registerLifecycle(lifeCycleProvider);

        // Inflate the XML layout
        View v = LayoutInflater.from(context).inflate(R.layout.layout_thunder, null);
        View fl = v.findViewById(R.id.fl_blink);
        ImageView thunder = v.findViewById(R.id.thunder);

        if (zOffset > 0) {
            v.setTranslationZ(zOffset);
        }

        // Insert the scene-defined transparency
        thunder.setAlpha(alpha);

        // Set the overlay image to 'invisible' until animated
        thunder.setVisibility(View.GONE);

        // Load the animations
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blinkanimation);
        // Fades the image from fully shown to transparent; the two passes together last about 600
        // ms.
        flashAnimation = new AlphaAnimation(1, 0);
        flashAnimation.setDuration(300); // duration - 300 ms
        flashAnimation.setInterpolator(new LinearInterpolator());// do not alter animation rate
        flashAnimation.setRepeatCount(1); // Repeat animation once

        // Begin animating by listening to the animation
        flashAnimation.setAnimationListener(
            new ThunderFlashListener(this, thunder, context, fl, soundEngine));

        // Set up the timing
        handler = new Handler();
        // Schedule the first flash after a random delay
        flashRunnable = new ThunderFlashRunnable(this, thunder);
        // Example with the default bounds 5 and 10: the first flash fires 5000 to 10000 ms after
        // the view is created.
        long delay = nextDelay();
        handler.postDelayed(flashRunnable, delay);

        // Return the layout
        return v;
    }

    private long nextDelay() {
        // nextInt(max - min + 1) spans 0..max-min, so adding min gives min..max inclusive, e.g. 5
        // and 10 give 5..10 seconds; max below min makes the bound zero or negative and nextInt
        // throws IllegalArgumentException.
        int delaySeconds = random.nextInt(maxDelaySeconds - minDelaySeconds + 1) + minDelaySeconds;
        // The multiplication happens in int and is widened to long on return.
        return delaySeconds * 1000;
    }

    /**
     * Stops through onStop while handler is still set, so the pending flash is removed before the
     * references are dropped.
     */
    public final void release() {
        onStop();
        flashAnimation = null;
        blinkAnimation = null;
        handler = null;
    }

    @Override void onStop() {
        if (flashAnimation != null) flashAnimation.cancel();
        if (blinkAnimation != null) blinkAnimation.cancel();
        if (handler != null) handler.removeCallbacks(flashRunnable);
    }

    /**
     * Schedules the next flash after a fresh random delay and cancels any flash still in progress;
     * after release the null handler means nothing is scheduled.
     */
    @Override void onResume() {
        if (handler != null) {
            handler.postDelayed(flashRunnable, nextDelay());
        }
        if (flashAnimation != null) {
            flashAnimation.cancel();
        }
    }

    public static int nextSoundId(ThunderAnimation animation) {
        // Picks a uniformly random entry; soundIds must be non-null and non-empty or this throws.
        return animation.soundIds[animation.random.nextInt(animation.soundIds.length)];
    }

    public static Bitmap nextBitmap(ThunderAnimation animation, Context context) {
        // Picks a random image name from the builder's list and loads it from folder.
        return AssetImages.loadBitmap(context, animation.folder,
                                   animation.imageNames[animation.random.nextInt(animation.imageNames.length)]);
    }

    @SuppressWarnings("unused") public static final class Builder {

        /**
         * The folder path relative to the assets folder
         **/
        String folder;
        public String baseName;
        int repeatCount;
        /**
         * The transparency value
         **/
        float alpha;
        public int zOffset = 0;

        public int minDelaySeconds;

        public int maxDelaySeconds;

        public boolean enabled;

        int[] soundIds;

        String[] imageNames;

        //** Constructor to initialize the builder with the ASSET file name(s)
        public Builder(String folder, String... imageNames) {
            baseName = null;
            minDelaySeconds = 5;
            maxDelaySeconds = 10;
            enabled = true;
            alpha = 0.7f;
            repeatCount = 0;
            this.folder = folder;
            this.imageNames = new String[imageNames.length];
            System.arraycopy(imageNames, 0, this.imageNames, 0, imageNames.length);
        }

        public final ThunderAnimation build() {
            return new ThunderAnimation(this);
        }
    }

}
