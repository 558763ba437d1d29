/*
 * When playback ends, this resets the owning SoundChannel to idle while holding the commandQueue
 * lock that processCommands uses. It resets the player, clears the flags, sets the sound id to -1,
 * and drops queued and current commands, so isActive then reports false and isIdle reports true.
 */
package com.solsatra.gllib.sound;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

	private SoundChannel channel;

	SoundCompletionListener(SoundChannel channel) {
		this.channel = channel;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		channel.log((new StringBuilder()).append("Completed playing sound ").append(channel.currentSoundId).toString());
		synchronized (channel.commandQueue) {
			SoundHook musicsource = channel.soundHook;
			int soundId = channel.currentSoundId;
			channel.mediaPlayer.reset();
			channel.fadingOut = false;
			channel.stopping = false;
			channel.paused = false;
			channel.currentSoundId = -1;
			channel.commandQueue.clear();
			channel.currentCommand = null;
			channel.fadeTime = 0;
		}
	}
}
