/*
 * Volume settings screen with two seek bars, bound to the music stream and the ring stream. Each
 * bar takes its range and start position from the AudioManager. Every progress change, whether
 * from the user or from code, is written straight back to its stream, which plays a sound and
 * shows the system volume UI.
 */
package com.bravivo.android.idioms.common;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

public class VolumeActivity extends Activity {

	private SeekBar volumeBarVoice;
	private SeekBar volumeBarSoundEffects;

	private AudioManager amanager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_settings);

		volumeBarVoice = (SeekBar) findViewById(R.id.sb_voiceVolumebar);
		volumeBarSoundEffects = (SeekBar) findViewById(R.id.sb_soundEffectsVolumebar);

		amanager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Voice Volumebar
		volumeBarVoice.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Arrow keys move the bar one volume step at a time.
		volumeBarVoice.setKeyProgressIncrement(1);
		// The listener is attached after the initial setProgress, so loading the current volume
		// does not write it back.
		volumeBarVoice.setProgress(amanager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBarVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				amanager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			}
		});

		// Sound Effects VolumeBar
		volumeBarSoundEffects.setMax(amanager.getStreamMaxVolume(AudioManager.STREAM_RING));
		volumeBarSoundEffects.setKeyProgressIncrement(1);
		volumeBarSoundEffects.setProgress(amanager.getStreamVolume(AudioManager.STREAM_RING));
		volumeBarSoundEffects.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				amanager.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			}
		});
	}

}
