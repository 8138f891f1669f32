package com.bravivo.android.idioms.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one raw sound as a short effect on the ring stream, the stream whose volume the effects
 * bar of VolumeActivity sets. Each screen releases its effects in onDestroy.
 */
public class SoundEffectsManager {

	private SoundPool soundPool;
	private int soundId;

	public SoundEffectsManager(Context ctx, int rawResourceId) {
		soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		soundId = soundPool.load(ctx, rawResourceId, 1);
	}

	public void play() {
		soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
	}

	public void release() {
		soundPool.release();
	}
}
