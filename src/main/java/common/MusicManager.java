/*
 * Keeps the scenes' long sounds playing across the screen's pauses. Each track is built through
 * the fluent setters and joins the shared static list when play runs, unless sounds are paused.
 * start opens a prepared player through SoundRequest.open and seeks to the saved position, which
 * is 0 until pause stores one. pause and resume act on every listed track, and clear releases them
 * all and empties the list.
 */
package common;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The long sounds of the scenes (ambient loops): music().load(name, folder), then gapless,
 * looped and volume, then play. pause releases the players and keeps their positions; resume
 * opens them again there.
 */
public final class MusicManager {

    /**
     * Shared by every track and guarded by its own lock; a track stays listed even when its player
     * failed to open, so each resume tries it again.
     */
    private static final List<MusicManager> tracks = new ArrayList<>();

    private String name;
    private String folder;
    private boolean gapless;
    private boolean looped;
    private float volume = 1f;
    private MediaPlayer player;
    /**
     * Milliseconds that start seeks to; only pause sets it.
     */
    private int position;

    private MusicManager() {
    }

    public static MusicManager music() {
        return new MusicManager();
    }

    public MusicManager load(String name, String folder) {
        this.name = name;
        this.folder = folder;
        return this;
    }

    public MusicManager gapless(boolean gapless) {
        this.gapless = gapless;
        return this;
    }

    public MusicManager looped(boolean looped) {
        this.looped = looped;
        return this;
    }

    public MusicManager volume(float volume) {
        this.volume = volume;
        return this;
    }

    public void play(Context context) {
        if (SoundSettings.isPaused()) {
            return;
        }
        synchronized (tracks) {
            tracks.add(this);
        }
        start(context);
        SoundLog.debug("[ani]", "playing " + name + (looped ? " looped" : ""));
    }

    private void start(Context context) {
        player = SoundRequest.open(context, folder, name);
        if (player == null) {
            return;
        }
        player.setVolume(volume, volume);
        // a gapless loop is the player's own; otherwise the sound starts again when it ends
        player.setLooping(looped && gapless);
        if (looped && !gapless) {
            player.setOnCompletionListener(mp -> {
                mp.seekTo(0);
                mp.start();
            });
        }
        player.seekTo(position);
        player.start();
    }

    public static void pause() {
        synchronized (tracks) {
            for (MusicManager track : tracks) {
                if (track.player != null) {
                    // Read before release, since a released player can no longer report where it
                    // was.
                    track.position = track.player.getCurrentPosition();
                    track.player.release();
                    track.player = null;
                }
            }
        }
    }

    public static void resume(Context context) {
        synchronized (tracks) {
            for (MusicManager track : tracks) {
                // Tracks released by pause, or whose player failed to open, start again from their
                // saved position; a track that still has a player is left alone.
                if (track.player == null) {
                    track.start(context);
                }
            }
        }
    }

    /**
     * Stops and forgets every track.
     */
    public static void clear() {
        synchronized (tracks) {
            for (MusicManager track : tracks) {
                if (track.player != null) {
                    track.player.release();
                }
            }
            tracks.clear();
        }
    }
}
