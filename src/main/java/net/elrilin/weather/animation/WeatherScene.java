package net.elrilin.weather.animation;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.weather.WeatherAnimationConfig;

/**
 * The view-based layers that an AnimatedWeatherView lays over its canvas for a config: a sun
 * with a spinning ray ring and a blinking halo when the config has a sun, a fog bank at the
 * bottom when it has fog, thunder flashes with their sounds when it has thunder, and the looped
 * rain sound when it has rain. Images come from the config's asset-pack folder, else the app's
 * assets; sounds from its "sounds" folder. The layers follow the activity's pause and resume;
 * sounds play only while enabled.
 */
public final class WeatherScene {

    private final FrameLayout view;
    private final Lifecycle lifecycle;
    private final WeatherSoundPlayer soundPlayer;
    private final List<BaseAnimation> layers = new ArrayList<>();

    /**
     * activity must be a LifecycleOwner; width and height are the scene's size in pixels.
     */
    public WeatherScene(Activity activity, WeatherAnimationConfig config, int width, int height) {
        LifecycleOwner owner = (LifecycleOwner) activity;
        lifecycle = owner.getLifecycle();
        view = new FrameLayout(activity);
        String folder = config.assetPath;
        soundPlayer = new WeatherSoundPlayer(activity, owner, folder + "sounds");
        // quiet until setSoundEnabled(true)
        soundPlayer.pause();
        float density = activity.getResources().getDisplayMetrics().density;

        if (config.sun != null) {
            PlanetAnimation.Builder sun = new PlanetAnimation.Builder(folder, "sun_rays.png");
            sun.overlayName = "sun_halo.png";
            sun.width = width / 3;
            sun.alignRight = true;
            sun.leftOffset = width / 12;
            sun.topOffset = height / 10;
            sun.rotationSeconds = 40;
            sun.blinkSeconds = 3;
            PlanetAnimation planet = sun.build();
            layers.add(planet);
            view.addView(planet.createView(activity, width, height, owner));
        }
        if (config.fogParticles != null || config.mistFreezing != null) {
            StaticObjectAnimation.Builder fog = new StaticObjectAnimation.Builder(folder, "fog_bank.png");
            fog.bottomAligned = true;
            fog.ratioNumerator = 1;
            fog.ratioDenominator = 3;
            fog.alpha = 0.8f;
            StaticObjectAnimation bank = fog.build();
            layers.add(bank);
            view.addView(bank.createView(activity, (int) (width / density), (int) (height / density), density, owner));
        }
        if (config.thunder != null) {
            ThunderAnimation.Builder flash = new ThunderAnimation.Builder(folder, "thunder_1.png");
            flash.baseName = "thunder_";
            flash.soundIds = new int[]{1, 2};
            ThunderAnimation thunder = flash.build();
            layers.add(thunder);
            view.addView(thunder.createView(activity, soundPlayer, owner));
        }
        if (config.rain != null || config.rainSplashBack != null) {
            soundPlayer.soundAnimations = new SoundAnimation[]{
                    new SoundAnimation(folder + "sounds", "rain.wav", 1, 0.6f, true)};
        }
    }

    public View getView() {
        return view;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        if (soundEnabled) {
            soundPlayer.resume();
        } else {
            soundPlayer.pause();
        }
    }

    /**
     * Stops the layers and their sounds and takes the scene off the screen.
     */
    public void release() {
        soundPlayer.pause();
        lifecycle.removeObserver(soundPlayer);
        for (BaseAnimation layer : layers) {
            lifecycle.removeObserver(layer);
            if (layer instanceof PlanetAnimation) ((PlanetAnimation) layer).release();
            if (layer instanceof StaticObjectAnimation) ((StaticObjectAnimation) layer).release();
            if (layer instanceof ThunderAnimation) ((ThunderAnimation) layer).release();
        }
        if (view.getParent() != null) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
