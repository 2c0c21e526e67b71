package ru.valrelix.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * The sound effects player that the engine drives. It loads every file under assets/<folder>.
 */
public class SoundPlayer {
	private final SoundPool pool;

	public SoundPlayer(Context ctx, int max_streams, int priority, float left_volume, float right_volume, String folder) {
		pool = new SoundPool(max_streams, AudioManager.STREAM_MUSIC, 0);
		try {
			for (String name : ctx.getAssets().list(folder))
				pool.load(ctx.getAssets().openFd(folder + "/" + name), priority);
		} catch (IOException e) {
			L.D("SoundPlayer", "cannot load " + folder + ": " + e);
		}
	}
}
