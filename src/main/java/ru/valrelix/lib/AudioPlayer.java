package ru.valrelix.lib;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The music player that the engine drives.
 */
public class AudioPlayer {
	private final MediaPlayer player = new MediaPlayer();

	public AudioPlayer(Context ctx, float left_volume, float right_volume) {
		player.setVolume(left_volume, right_volume);
	}
}
