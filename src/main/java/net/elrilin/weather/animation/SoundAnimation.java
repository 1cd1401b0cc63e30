package net.elrilin.weather.animation;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import common.SoundManager;
import common.SoundRequest;

/**
 * One sound of a scene for WeatherSoundPlayer: a large sound (an ambient loop) is played by the
 * player through MusicManager; any other starts here as a short sound and stops when the owner
 * pauses. Sounds start again only through WeatherSoundPlayer.resume().
 */
final class SoundAnimation extends BaseAnimation {
    final boolean largeSound;
    boolean running;
    private final String folder;
    private final String sound;
    private final int loop;
    private final float volume;
    private SoundRequest request;

    SoundAnimation(String folder, String sound, int loop, float volume, boolean largeSound) {
        this.folder = folder;
        this.sound = sound;
        this.loop = loop;
        this.volume = volume;
        this.largeSound = largeSound;
    }

    String getSound() {
        return sound;
    }

    int getLoop() {
        return loop;
    }

    float getVolume() {
        return volume;
    }

    void start(Activity activity, LifecycleOwner lifecycleOwner) {
        registerLifecycle(lifecycleOwner);
        request = SoundManager.sound().load(sound, folder);
        request.looped = loop != 0;
        request.volume = volume;
        request.play(activity);
        running = true;
    }

    @Override void onStop() {
        running = false;
        request.stop();
    }

    @Override void onResume() {
    }
}
