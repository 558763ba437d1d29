/*
 * Once the player is prepared, this enables looping when the channel's loops is 0, starts
 * playback, and applies the channel's volume and pan, muted while a fade runs.
 */
package com.solsatra.gllib.sound;

import android.media.MediaPlayer;

final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {

	private SoundChannel channel;

	SoundPreparedListener(SoundChannel channel) {
		this.channel = channel;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {
		boolean loopEnabled = channel.loops == 0;
		mediaplayer.setLooping(loopEnabled);
		mediaplayer.start();
		channel.applyVolume();
	}
}
