package common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * One short sound of a scene, from SoundManager.sound().load(name, folder): set looped and volume,
 * then play it. folder is an installed asset pack's folder (an absolute path) or a folder inside
 * the app's assets.
 */
public final class SoundRequest {

    public boolean looped;
    public float volume = 1f;

    private final String name;
    private final String folder;
    private MediaPlayer player;

    SoundRequest(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    public void play(Context context) {
        if (SoundSettings.isPaused()) {
            return;
        }
        initialize(context);
        if (player == null) {
            return;
        }
        player.setLooping(looped);
        player.setVolume(volume, volume);
        if (!looped) {
            player.setOnCompletionListener(mp -> stop());
        }
        player.start();
        SoundManager.getInstance().add(this);
        SoundLog.debug("[ani]", "playing " + name);
    }

    /**
     * Opens the sound again, ready to start.
     */
    public void initialize(Context context) {
        release();
        player = open(context, folder, name);
    }

    public void stop() {
        SoundManager.getInstance().remove(this);
    }

    void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * A prepared player of the sound, or null when it can't be opened.
     */
    static MediaPlayer open(Context context, String folder, String name) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (AssetImages.isPackFolder(folder)) {
                player.setDataSource(new File(folder, name).getPath());
            } else {
                try (AssetFileDescriptor fd = context.getAssets().openFd(AssetImages.assetName(folder, name))) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            }
            player.prepare();
            return player;
        } catch (IOException | RuntimeException e) {
            SoundLog.error("[ani]", "cannot play " + name + ": " + e);
            player.release();
            return null;
        }
    }
}
