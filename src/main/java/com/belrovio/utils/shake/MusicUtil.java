/*
 * Plays a raw sound resource once and frees the player when it finishes.
 */
package com.belrovio.utils.shake;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicUtil {

    /** Plays a raw sound once. */
    public static void playEasyMusic(Context context, int rawResId) {
        MediaPlayer player = MediaPlayer.create(context, rawResId);
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // plays.
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the native player, since no reference to it is
                // kept.
                mp.release();
            }
        });
        player.start();
    }
}
