/*
 * Drives one MediaPlayer from a queue of SoundCommands. play, stop, changeVolume and forceStop
 * enqueue requests while holding the commandQueue lock, and processCommands, called repeatedly,
 * moves one command into currentCommand, runs it, and steps any volume fade over wall-clock time.
 * The completion listener locks the same queue when playback ends and resets the channel. Stop,
 * pause and fade commands act only after the running fade has finished.
 */
package com.solsatra.gllib.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

final class SoundChannel {
	MediaPlayer mediaPlayer;
	final Queue commandQueue;
	SoundHook soundHook;
	int currentSoundId;
	int priority;
	int currentVolume;
	int loops;
	private int pan;
	/**
	 * Fade endpoints and length in milliseconds, taken from the current command; fadeStartTime is
	 * when that command was polled.
	 */
	private int fadeFromVolume;
	private int fadeToVolume;
	int fadeTime;
	private long fadeStartTime;
	private long currentTime;
	/**
	 * Set when stop queues a stop command, and cleared when it runs or playback completes; isIdle
	 * counts it as busy.
	 */
	boolean stopping;
	/**
	 * True while any timed fade runs, upward or downward.
	 */
	boolean fadingOut;
	boolean paused;
	
	int channelNumber;
	private static Context appContext;
	
	SoundCommand currentCommand;
	private MediaPlayer.OnCompletionListener completionListener;
	
	static {
		// GLLib.context must already be set when this class is first loaded.
		appContext = GLLib.context.getApplicationContext();
	}
	
	SoundChannel(final int channelNumber) {
		currentSoundId = -1;
		priority = 0;
		currentVolume = 0;
		loops = 0;
		fadeStartTime = 0L;
		currentTime = 0L;
		currentCommand = null;
		commandQueue = new LinkedList();
		mediaPlayer = new MediaPlayer();
		this.channelNumber = channelNumber;
		
		log("Create channel number " + channelNumber);
		completionListener = new SoundCompletionListener(this);
		mediaPlayer.setOnCompletionListener(completionListener);
	}
	
	/**
	 * While a fade runs this mutes both sides and leaves the fade loop to raise the volume.
	 * Otherwise it jumps to the fade target and applies the stored pan.
	 */
	final void applyVolume() {
		if (fadingOut) {
			mediaPlayer.setVolume(0, 0);
			return;
		}
		
		currentVolume = fadeToVolume;
		applyPan(pan);
	}
	
	/**
	 * Compares only commandType against queued commands, not the current one, so a second play
	 * with a different volume is dropped while one is still waiting.
	 */
	private boolean containsCommand(SoundCommand sourceCommand) {
		Iterator command = commandQueue.iterator();
		while (command.hasNext()) {
			if (sourceCommand.commandType == ((SoundCommand)command.next()).commandType) {
				return true;
			}
		}
		return false;
	}
	
	final void log(String message) {
		if (FeatureFlags.sslEnabled) {
			GLLib.log("Channel: " + channelNumber + ": " + message, "GLSound", 3);
		}
	}
	
	/**
	 * The parameter is the pan value; SoundManager splits currentVolume into left and right gains.
	 */
	private void applyPan(int increment) {
		float adjustedVolume1 = SoundManager.leftVolume(currentVolume, increment);
		float adjustedVolume2 = SoundManager.rightVolume(currentVolume, increment);
		mediaPlayer.setVolume(adjustedVolume1, adjustedVolume2);
		log((new StringBuilder()).append("Set pan to ").append(increment).toString());
		log((new StringBuilder()).append("Left volume is ").append(adjustedVolume1).toString());
		log((new StringBuilder()).append("Right volume is ").append(adjustedVolume2).toString());
	}
	
	private static String commandName(int commandType) {
		switch (commandType) {
		case 0:
			return "PLAY";

		case 1:
			return "STOP";

		case 2:
			return "PAUSE";

		case 3:
			return "RESUME";

		case 4:
			return "FADE";
		}
		return "UNKNOWN COMMAND";
	}
	
	/**
	 * Replaces the running command outright and fades from the current volume to 0 over 50 ms; the
	 * stop itself runs once that fade ends.
	 */
	public final void forceStop() {
		log("Set force stop command");
		synchronized (commandQueue) {
			currentCommand = new SoundCommand(1, 0, 0, 0);
			fadeTime = 50;
			fadeFromVolume = currentVolume;
			fadeToVolume = 0;
			fadeStartTime = System.currentTimeMillis();
			fadingOut = true;
			commandQueue.clear();
		}
	}
	
	/**
	 * Active when a sound id is set, the player is playing or commands are waiting; an exception
	 * from the player is reported and yields false.
	 */
	public final boolean isActive() {
		boolean activeState = false;
		synchronized (commandQueue) {
			try {
				if (currentSoundId == -1
					&& !mediaPlayer.isPlaying()
					&& commandQueue.isEmpty()) {
					return activeState;
				}
				activeState = true;
			} catch (Exception ex) {
				GLLib.handleException();
			}

			return activeState;
		}
	}
	
	/**
	 * Unlike isActive, this ignores whether the player is playing but treats a pending stop as
	 * busy.
	 */
	public final boolean isIdle() {
		boolean idleState;
		synchronized (commandQueue) {
			if (currentSoundId == -1
				&& commandQueue.isEmpty()
				&& !stopping) {
				idleState = true;
			} else {
				idleState = false;
			}

			return idleState;
		}
	}
	
	public final void processCommands() {
		synchronized (commandQueue) {
			// A new command is taken only when none is running, so a command that waits on a fade
			// keeps later ones queued.
			if (currentCommand == null && !commandQueue.isEmpty()) {
				currentCommand = (SoundCommand) commandQueue.poll();
				fadeTime = currentCommand.fadeTime;
				fadeFromVolume = currentCommand.fromVolume;
				fadeToVolume = currentCommand.toVolume;
				fadeStartTime = System.currentTimeMillis();
				// A command with zero fade time leaves fadingOut as it was.
				if (fadeTime != 0) {
					fadingOut = true;
				}
				log("Poll command " + commandName(currentCommand.commandType) + " with fading time " + currentCommand.fadeTime);
			}
			
			if (currentCommand != null) {
				log("Command = " + commandName(currentCommand.commandType));
				switch (currentCommand.commandType) {
				case 0:
					try {
						log("Execute play command with sound " + currentSoundId);
						// Plays the file named by the sound id plus ".snddmp" from the app's
						// private storage.
						FileInputStream streamFile = appContext
								.openFileInput((new StringBuilder()).append(currentSoundId).append(".snddmp").toString());
						try {
							mediaPlayer.setDataSource(streamFile.getFD());
						} finally {
							streamFile.close();
						}
						// The listener registered here starts playback and applies volume once
						// preparation is reported.
						mediaPlayer.setOnPreparedListener(new SoundPreparedListener(this));
						mediaPlayer.prepare();
						currentCommand = null;
					} catch (Exception ex) {
						GLLib.handleException();
						GLLib.handleError();
						// On failure every queued command is dropped and the player is reset to
						// its idle state.
						commandQueue.clear();
						currentCommand = null;
						mediaPlayer.reset();
					}
					break;

				case 1:
					if (!fadingOut) {
						log("Execute stop command");
						try {
							mediaPlayer.stop();
						} catch (Exception ex) {
							GLLib.handleException();
						}
						// Reset runs even if stop threw, so the player can take a new data source.
						mediaPlayer.reset();
						fadingOut = false;
						stopping = false;
						paused = false;
						currentCommand = null;
					}
					break;

				case 2:
					if (!fadingOut) {
						log("Execute pause command with sound " + currentSoundId);
						mediaPlayer.pause();
						paused = true;
						fadingOut = false;
						currentCommand = null;
					}
					break;

				case 3:
					log("Execute resume command with sound " + currentSoundId);
					// Resume does not wait on a fade; it applies the volume and starts at once.
					applyVolume();
					mediaPlayer.start();
					paused = false;
					currentCommand = null;
					break;

				case 4:
					if (!fadingOut) {
						// Once the fade is over, applyVolume pins currentVolume to the target.
						applyVolume();
						currentCommand = null;
					}
					break;
				}
			}
			if (fadingOut) {
				// A zero-length fade jumps straight to the target.
				if (fadeTime == 0) {
					applyVolume();
					fadingOut = false;
					log("Fade time is out. Set volume to " + currentVolume);
				} else {
					boolean volumeDecreases = fadeFromVolume >= fadeToVolume;
					currentTime = System.currentTimeMillis();
					currentVolume = GLLib
							.interpolate(fadeFromVolume, fadeToVolume, fadeTime, (int) (currentTime - fadeStartTime));
					// Stop fading once the target volume is reached or passed
					if ((volumeDecreases && currentVolume <= fadeToVolume)
							|| (!volumeDecreases && currentVolume >= fadeToVolume)) {
						// The overshoot is clamped: in a fade from 100 to 0, any computed value of
						// 0 or below ends the fade at exactly 0.
						currentVolume = fadeToVolume;
						fadingOut = false;
					}
					applyPan(pan);
				}
			}
		}
	}
	
	/**
	 * The request is ignored when the channel is inactive; otherwise the fade starts from the
	 * current volume.
	 */
	public final void changeVolume(int newVolume, int fadeDuration) {
		if (isActive()) {
			SoundCommand volumeCommand = new SoundCommand(4, fadeDuration, currentVolume, newVolume);
			synchronized (commandQueue) {
				if (!containsCommand(volumeCommand)) {
					log("Put change volume command");
					commandQueue.add(volumeCommand);
				}
			}
		}
	}
	
	/**
	 * The fade goes from 0 up to volume. Priority, loops and pan are stored now but used when the
	 * command runs; if a play is already queued, the whole call is ignored.
	 */
	public final void play(int volume, int loopCount, int identifier, int fadeDuration, int panValue) {
		SoundCommand playCommand = new SoundCommand(0, fadeDuration, 0, volume);
		synchronized (commandQueue) {
			if (!containsCommand(playCommand)) {
				log("Put play command");
				priority = identifier;
				loops = loopCount;
				pan = panValue;
				commandQueue.add(playCommand);
			}
		}
	}
	
	public final void stop(int fadeDuration) {
		// A paused channel stops without a fade, so the command runs on the next processCommands.
		int adjustedDuration = paused ? 0 : fadeDuration;
		SoundCommand stopCommand = new SoundCommand(1, adjustedDuration, currentVolume, 0);
		synchronized (commandQueue) {
			if (!containsCommand(stopCommand)) {
				log("Put stop command");
				// A queued play is cancelled. After the clear, isActive can only be true if the
				// player is still playing, so a stop is queued only then or while paused.
				currentSoundId = -1;
				commandQueue.clear();
				if (isActive() || paused) {
					log("Add stop command");
					stopping = true;
					commandQueue.add(stopCommand);
				}
			}
		}
	}
}
