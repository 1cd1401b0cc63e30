package app.weather;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short notice sound.
 */
public final class SoundPlayer {

    private SoundPlayer() {
    }

    /**
     * Starts the player and releases it when the sound ends. A null player (MediaPlayer.create
     * failed) is ignored.
     */
    public static void play(Context context, MediaPlayer player) {
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
