/*
 * Plays scene sounds and keeps them in step with an Android lifecycle. The constructor registers
 * it as an observer; ON_PAUSE calls pause, which marks sound paused, pauses MusicManager and
 * SoundManager and stops running SoundAnimations. resume clears both managers, then startAll
 * resumes them and replays each configured animation, large sounds through MusicManager and others
 * through their own start. ON_STOP re-initializes SoundManager engines on old platform levels.
 */
package net.elrilin.weather.animation;

import android.app.Activity;
import android.os.Build;

import common.MusicManager;
import common.SoundLog;
import common.SoundManager;
import common.SoundRequest;
import common.SoundSettings;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

@SuppressWarnings("unused") public class WeatherSoundPlayer
    implements LifecycleObserver {
    private String soundFolder;
    /**
     * Assigned from outside the class; null entries are skipped by startAll and pause.
     */
    SoundAnimation[] soundAnimations;
    /**
     * While true, playSound returns without playing.
     */
    private boolean paused = false;
    private boolean started = false;
    private LifecycleOwner lifecycleOwner;
    private Activity activity;

    WeatherSoundPlayer(Activity activity, LifecycleOwner lifeCycle, String soundFolder) {
        lifeCycle.getLifecycle().addObserver(this);
        this.lifecycleOwner = lifeCycle;
        this.soundFolder = soundFolder;
        this.activity = activity;
    }

    public final void playSound(String sound, int loop, float volume, boolean largeSound) {
        // Volumes above 1 are mapped onto a logarithmic 0..1 scale
        if (volume > 1f) {
            // Example: 90 maps to 1 - ln 10 / ln 100 = 0.5, 50 to about 0.15 and 99 to 1; at 100
            // the log of zero makes the result infinite, and above 100 it is NaN.
            volume = (float) (1 - Math.log(100 - volume) / Math.log(100));
        }
        if (paused) {
            return;
        }
        // A non-zero loop turns on both looping and gapless playback for music; short sounds only
        // loop.
        if (largeSound) {
            MusicManager.music().load(sound, soundFolder).gapless(loop != 0).looped(loop != 0)
                .volume(volume).play(activity);
        } else {
            SoundRequest r = SoundManager.sound().load(sound, soundFolder);
            r.looped = loop != 0;
            r.volume = volume;
            r.play(activity);
        }
    }

    /**
     * The ON_RESUME handler is empty, so within this class sound restarts only when this is
     * called.
     */
    public final void resume() {
        paused = false;
        MusicManager.clear();
        SoundManager.clear();
        startAll();
    }

    @SuppressWarnings("unused") @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE) private void onPause() {
        pause();
    }

    @SuppressWarnings("unused") @OnLifecycleEvent(Lifecycle.Event.ON_RESUME) private void onResume() {
    }

    private void startAll() {
        MusicManager.resume(activity);
        SoundManager.resume();
        SoundSettings.setPaused(false, activity);
        paused = false;
        started = true;
        if (soundAnimations != null && soundAnimations.length > 0) {
            for (SoundAnimation foregroundAnimation : soundAnimations) {
                if (foregroundAnimation != null) {
                    // Large sounds go through playSound on the music path with the animation's
                    // sound, loop and volume; the rest start themselves with the activity and
                    // lifecycle owner.
                    if (foregroundAnimation.largeSound) {
                        playSound(foregroundAnimation.getSound(),
                                  foregroundAnimation.getLoop(),
                                  foregroundAnimation.getVolume(),
                                  foregroundAnimation.largeSound);
                    } else {
                        foregroundAnimation.start(activity, lifecycleOwner);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused") @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) protected void onDestroy() {
    }

    @SuppressWarnings("unused") @OnLifecycleEvent(Lifecycle.Event.ON_STOP) protected void onStop() {
        if (activity != null &&
            activity.getApplicationContext() != null) {
            SoundManager.getInstance();
            // Only on API levels up to GINGERBREAD_MR1 is each of engineCount engines
            // re-initialized with the application context; count and each advance together, so
            // both index the same engine.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 &&
                SoundManager.instance.engines != null) {
                SoundLog.debug("[ani]", "RE-INITIALIZING: The HXSoundEngine instances are being re-initialized.");
                int[] initArray = new int[SoundManager.instance.engineCount];
                int count = 0;
                for (int each = 0; each < initArray.length; each++) {
                    SoundManager.instance.engines.get(count)
                        .initialize(activity.getApplicationContext());
                    SoundLog.debug("[ani]", "LOADING: Loading HXSoundEngine (" + count + ") with list of sound resources.");
                    count++;
                }
            }
        } else {
            SoundLog.error("[ani]", "ERROR: reinitialize(): Context cannot be null.");
        }
    }

    public final void pause() {
        paused = true;
        started = false;
        SoundSettings.setPaused(true, activity);
        MusicManager.pause();
        SoundManager.pause();
        if (soundAnimations != null && soundAnimations.length > 0) {
            for (SoundAnimation foregroundAnimation : soundAnimations) {
                // Only animations marked running are stopped; the others are left as they are.
                if (foregroundAnimation != null && foregroundAnimation.running) {
                    foregroundAnimation.onStop();
                }
            }
        }
    }
}
