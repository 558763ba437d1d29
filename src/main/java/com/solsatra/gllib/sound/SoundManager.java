/*
 * Static sound engine that plays sounds from a pack either through a SoundPool, with up to 20
 * tracked streams per sound, or through a fixed set of SoundChannel objects. initialize must run
 * first: it reads the sound table, sizes every per-sound array from it, creates the pool and
 * channels, optionally starts a polling thread, and registers SoundLifecycle. loadSoundFile then
 * writes each sound's bytes to a private ".snddmp" file and either loads it into the pool, where
 * SoundLoadListener later marks it ready, or marks it ready for channels at once. playSound routes
 * each sound by isSoundPool, and pollChannels runs channel commands from update or from the sound
 * thread, which waits while nothing plays until resumeThread wakes it.
 */
package com.solsatra.gllib.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.PackManager;

import java.io.File;
import java.io.FileOutputStream;

public final class SoundManager
  implements AudioManager.OnAudioFocusChangeListener, SoundHook, Runnable
{
  /**
   * Taken when the class loads, so GLLib.context must already be set before any member of this
   * class is touched.
   */
  private static Context context = GLLib.context.getApplicationContext();
  private static SoundManager s_instance;
  private static boolean s_isInitialized;
  private static SoundPool s_soundPool;
  private static AudioManager s_audioManager;
  /**
   * Written by pollChannels, which may run on the sound thread, and read by playSound on the
   * caller's thread, hence volatile; initialize resets it to false.
   */
  private static volatile boolean s_isSomeSoundPlaying = true;
  private static boolean s_threadPause;
  private static SoundChannel[] s_channels;
  private static Thread s_soundThread;
  /**
   * Pool sample id returned by SoundPool.load for each slot; package-visible so SoundLoadListener
   * can map a sample id back to its slot.
   */
  static int[] soundIds;
  /**
   * Per sound, a ring of 20 SoundPool stream ids filled by playSound; 0 marks an empty slot, and
   * stopStreams skips those.
   */
  private static int[][] streamIDs;
  /**
   * Marks ring slots that hold looping streams, which playSound skips when picking the next slot.
   */
  private static boolean[][] streamsAreLocked;
  /**
   * Ring cursor per sound; always read modulo 20 and reset to 0 by stopSound.
   */
  private static int[] streamsIdCounter;
  /**
   * Playback rate where 100000 is normal speed, turned into a SoundPool rate by toPlaybackRate.
   */
  private static int[] rates;
  private static boolean[] isSoundPool;
  /**
   * Set at once by loadSound for channel sounds, and by SoundLoadListener for pool sounds once
   * their load succeeds.
   */
  static boolean[] isSoundLoaded;
  /**
   * Volume and balance of the latest pool play of each sound; setVolume reuses the balance and
   * getVolume reports the volume.
   */
  private static int[] volume;
  private static int[] balance;
  /**
   * One row per sound from the pack: column 0 is used as the priority, 1 as the rep argument, 2
   * equal to 1 selects SoundPool in loadSoundFile, and 3 nonzero randomizes the pool rate on each
   * play.
   */
  private static byte[][] sounds;
  private static int soundsNumber;
  private static int s_bankId;
  private static boolean s_isSoundEnbled = FeatureFlags.useSound;
  /**
   * Set when another app already plays music; while set, playSound only accepts sounds whose name
   * in the text bank starts with "SFX".
   */
  private static boolean s_isUserMusicPlayed = false;
  private static final int channelsNumber;
  private static final int streamsNumberLimit;
  /**
   * Running total of bytes handed to the pool, added to only when sound debugging is on.
   */
  private static int allSoundsSize = 0;
  
  /**
   * Channel count and pool stream limit are fixed from flags when the class loads; "audio" is the
   * AudioManager service name.
   */
  static
  {
    channelsNumber = FeatureFlags.soundChannels;
    streamsNumberLimit = FeatureFlags.soundPoolStreams;
    s_audioManager = (AudioManager)context.getSystemService("audio");
  }
  
  /**
   * Stops everything and drops all per-sound arrays, so initialize can build them again; the
   * channel array is kept, but each channel's media player is released.
   */
  public static void release()
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("quit", "GLSound", 3);
    }
    // stopAll has to run before the flag below is cleared, because it and stopSound return at once
    // while not initialized; clearing the flag also ends the sound thread's run loop.
    stopAll(0);
    s_isInitialized = false;
    isSoundLoaded = null;
    isSoundPool = null;
    rates = null;
    s_soundPool.release();
    s_soundPool = null;
    soundIds = null;
    streamIDs = null;
    streamsIdCounter = null;
    streamsAreLocked = null;
    balance = null;
    volume = null;
    sounds = null;
    for (int i = 0; i < channelsNumber; i++) {
      s_channels[i].mediaPlayer.release();
    }
    GLLib.freeMemory();
  }
  
  /**
   * Stops every nonzero stream recorded in this sound's ring; a sound whose pool load has not
   * completed is only logged, so nothing is stopped.
   */
  private static void stopStreams(int id, int volumeLeft, int volumeRight)
  {
    if (!isSoundLoaded[id])
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("[SETSOUNDPOOLPARAMETER]Couldn't set parameter 0. Sound " + id + " is not loaded yet!", "GLSound", 6);
      }
      return;
    }
    for (int i = 0; i < streamIDs[id].length; i++) {
      if (streamIDs[id][i] != 0)
      {
        if (FeatureFlags.debugSound) {
          GLLib.log("Stopping stream " + streamIDs[id][i], "GLSound", 6);
        }
        s_soundPool.stop(streamIDs[id][i]);
      }
    }
  }
  
  /**
   * Writes the sound bytes to filesDir/<id>.snddmp unless that file exists, then either queues a
   * pool load of the file or marks the sound ready for channels; pool readiness only comes later
   * through SoundLoadListener.
   */
  private static void loadSound(byte[] soundData, int id, boolean convert)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if ((soundData == null) || (soundData.length <= 0))
    {
      GLLib.log("LoadSound: soundData is null. Sound " + id + " not available.", "GLSound", 6);
      return;
    }
    if (isLoaded(id))
    {
      GLLib.log("LoadSound: sound " + id + " is already loaded", "GLSound", 6);
      return;
    }
    if (id < 0)
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("dummy sound skipping", "GLSound", 3);
      }
      return;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("LoadSound for slot : " + id, "GLSound", 3);
    }
    // An existing dump is reused as is; initialize deletes all ".snddmp" files first, so each
    // session writes its dumps again.
    File fl = new File(context.getFilesDir(), id + ".snddmp");
    if (!fl.exists()) {
      try
      {
        FileOutputStream fos = context.openFileOutput(id + ".snddmp", Context.MODE_PRIVATE);
        fos.write(soundData);
        fos.flush();
        fos.close();
      }
      catch (Exception e)
      {
        // A write failure is reported through GLLib.onError and loading still goes on with the
        // same path.
        GLLib.onError();
      }
      if (FeatureFlags.debugSound)
      {
        GLLib.log("Create file : " + id + ".snddmp", "GLSound", 3);
        GLLib.log("Size : " + soundData.length, "GLSound", 3);
      }
    }
    if (convert)
    {
      isSoundPool[id] = convert;
      // Pool priority 1 is passed; the returned sample id is what SoundLoadListener later matches.
      soundIds[id] = s_soundPool.load(context.getFilesDir() + "/" + id + ".snddmp", 1);
      if (FeatureFlags.debugSound)
      {
        allSoundsSize += soundData.length;
        GLLib.log("Total size in SoundPool : " + allSoundsSize, "GLSound", 3);
        GLLib.log("Loading sound : " + id + " to SoundPool. Given soundID is " + soundIds[id], "GLSound", 3);
      }
    }
    else
    {
      isSoundLoaded[id] = true;
    }
  }
  
  /**
   * Returns the first channel whose current sound id matches, or null when none does.
   */
  private static final SoundChannel findChannelForSound(int id)
  {
    for (int i = 0; i < channelsNumber; i++) {
      if (s_channels[i].currentSoundId == id) {
        return s_channels[i];
      }
    }
    return null;
  }
  
  /**
   * Returns the first idle channel, or null when every channel is busy.
   */
  private static final SoundChannel findFreeChannel()
  {
    for (int i = 0; i < channelsNumber; i++) {
      if (s_channels[i].isIdle()) {
        return s_channels[i];
      }
    }
    return null;
  }
  
  /**
   * Returns the first channel whose priority equals the given value; playSound uses it to replace
   * a sound of equal priority.
   */
  private static final SoundChannel findChannelById(int cpid)
  {
    for (int i = 0; i < channelsNumber; i++) {
      if (s_channels[i].priority == cpid) {
        return s_channels[i];
      }
    }
    return null;
  }
  
  /**
   * Picks the channel to evict: the one with the largest priority value above the requested one,
   * and among equals the one with the larger or equal playback position. Example: request 2 with
   * channels at priorities 1, 3 (position 200) and 3 (position 800) gives the last channel; with
   * no channel above 2 it returns null.
   */
  private static final SoundChannel findOldestChannel(int id)
  {
    SoundChannel foundHoldChannel = null;
    int lowPriority = id;
    for (int i = 0; i < channelsNumber; i++) {
      if (lowPriority < s_channels[i].priority)
      {
        lowPriority = s_channels[i].priority;
        foundHoldChannel = s_channels[i];
      }
      else if (lowPriority == s_channels[i].priority)
      {
        // lowPriority only exceeds id after a channel has been stored, so foundHoldChannel is
        // never null in this branch.
        if (lowPriority > id) {
          if (foundHoldChannel.mediaPlayer.getCurrentPosition() <= s_channels[i].mediaPlayer.getCurrentPosition()) {
            foundHoldChannel = s_channels[i];
          }
        }
      }
    }
    return foundHoldChannel;
  }
  
  /**
   * Random rate for pool sounds with column 3 set, which toPlaybackRate turns into about 0.94 to
   * 1.06 times normal speed.
   */
  private static int randomRate()
  {
    return GLUtil.randomRange(94000, 106000);
  }
  
  /**
   * Runs each channel's queued commands and records whether any channel is active and not paused;
   * an exception is passed to GLLib.onError so later frames still poll. In thread mode, when
   * nothing plays, the calling sound thread then waits on its own Thread object.
   */
  private static void pollChannels()
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    // Cleared before the loop so that only channels seen as active and unpaused in this pass set
    // it again.
    s_isSomeSoundPlaying = false;
    try
    {
      for (int i = 0; i < channelsNumber; i++)
      {
        s_channels[i].processCommands();
        if ((s_isSomeSoundPlaying == false) && (s_channels[i].isActive()) && (!s_channels[i].paused)) {
          s_isSomeSoundPlaying = true;
        }
      }
    }
    catch (Exception e)
    {
      GLLib.onError();
    }
    if ((FeatureFlags.useSoundThread) && (!s_isSomeSoundPlaying))
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("s_ThreadPause = false, s_isSomeSoundPlaying = " + s_isSomeSoundPlaying, "GLSound", 6);
      }
      s_threadPause = false;
      // nothing is playing: park the sound thread until resumeThread() wakes it
      synchronized (s_soundThread)
      {
        try
        {
          if (FeatureFlags.debugSound) {
            GLLib.log("Pause thread", "GLSound", 6);
          }
          // Rechecked while holding the monitor: playSound sets the flag before resumeThread takes
          // the same monitor, so a play that lands before this block skips the wait, and one that
          // lands after it can only notify once wait has released the lock.
          if (!s_isSomeSoundPlaying) {
            s_soundThread.wait();
          }
        }
        catch (InterruptedException e)
        {
          GLLib.onError();
        }
      }
    }
  }
  
  /**
   * Wakes the sound thread parked in pollChannels; does nothing without the thread flag or before
   * initialize.
   */
  private static void resumeThread()
  {
    if (!FeatureFlags.useSoundThread) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    synchronized (s_soundThread)
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("Resume thread", "GLSound", 6);
      }
      s_soundThread.notify();
    }
  }
  
  /**
   * Clamps to SoundPool's rate range: 100000 gives 1.0, 30000 gives 0.5 and 250000 gives 2.0.
   */
  private static float toPlaybackRate(int rate)
  {
    if (rate < 50000) {
      return 0.5F;
    }
    if (rate > 200000) {
      return 2.0F;
    }
    return rate / 100000.0F;
  }
  
  /**
   * Turns a percent into a 0 to 1 gain, clamped: 75 gives 0.75, -5 gives 0 and 140 gives 1.
   */
  private static float percentToGain(int i)
  {
    if (i < 0) {
      return 0.0F;
    }
    if (i > 100) {
      return 1.0F;
    }
    return i / 100.0F;
  }
  
  public static boolean isSoundEnabled()
  {
    return s_isSoundEnbled;
  }
  
  /**
   * Requests focus and clears the user-music mark when no other app plays music; otherwise marks
   * user music so only "SFX" sounds play.
   */
  public static void resumeAfterFocus()
  {
    if (FeatureFlags.debugSound) {
      GLLib.log("ResumeNotify", "GLSound", 6);
    }
    // s_instance, the focus listener passed here, is only created when FeatureFlags.useSoundThread
    // is set.
    if (!s_audioManager.isMusicActive()) {
      s_audioManager.requestAudioFocus(s_instance, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      s_isUserMusicPlayed = false;
    } else {
      s_isUserMusicPlayed = true;
    }
  }
  
  /**
   * Deletes every ".snddmp" file in the app's files directory; any exception, including a null
   * listing, is only logged.
   */
  private static void cleanTempFiles()
  {
    try
    {
      File patchFile = new File(context.getFilesDir().getPath());
      File[] patchFiles = patchFile.listFiles();
      for (int i = 0; i < patchFiles.length; i++) {
        if ((patchFiles[i] != null) && (patchFiles[i].getName().endsWith(".snddmp")))
        {
          logSound("Cleaning temp file " + patchFiles[i]);
          patchFiles[i].delete();
        }
      }
    }
    catch (Exception e)
    {
      logSound("Error while cleaning temp files: " + e);
      e.printStackTrace();
    }
  }
  
  /**
   * Calls are ignored while already initialized; the steps run in order: read the pack, size
   * arrays, build the pool, thread and channels, request focus, register the lifecycle listener,
   * then clear old dumps.
   */
  public static void initialize(String patchname, String namesPack)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (s_isInitialized) {
      return;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("Init", "GLSound", 3);
    }
    // The names bank feeds the "SFX" check and the debug names in playSound.
    s_bankId = GLLib.loadTextPack(namesPack);
    PackManager.openPackFile(patchname, FeatureFlags.packOpenMode);
    // The length of this table fixes soundsNumber and the size of every per-sound array below.
    sounds = ((byte[][])PackManager.readArray(0));
    PackManager.reset();
    soundsNumber = sounds.length;
    
    isSoundPool = new boolean[soundsNumber];
    rates = new int[soundsNumber];
    balance = new int[soundsNumber];
    volume = new int[soundsNumber];
    // Every rate starts at normal speed, 1.0.
    GLLib.fill(rates, 100000);
    soundIds = new int[soundsNumber];
    
    // The last argument is SoundPool's sample-rate quality.
    s_soundPool = new SoundPool(streamsNumberLimit, AudioManager.STREAM_MUSIC, 100);
    // The listener completes pool loads by setting isSoundLoaded.
    s_soundPool.setOnLoadCompleteListener(new SoundLoadListener());
    
    // 20 ring slots per sound; playSound's modulo 20 and its 20 tries depend on this width.
    streamIDs = new int[soundsNumber][20];
    streamsAreLocked = new boolean[soundsNumber][20];
    streamsIdCounter = new int[soundsNumber];
    
    isSoundLoaded = new boolean[soundsNumber];
    
    // Set before the thread starts, because run loops only while this flag is true.
    s_isInitialized = true;
    // Only one thread is created; s_soundThread stays set until run exits.
    if ((FeatureFlags.useSoundThread) && (s_soundThread == null))
    {
      s_instance = new SoundManager();
      s_soundThread = new Thread(s_instance, "SoundThread");
      s_soundThread.start();
    }
    s_channels = new SoundChannel[channelsNumber];
    for (int i = 0; i < channelsNumber; i++)
    {
      s_channels[i] = new SoundChannel(i);
      // Without the sound thread s_instance is still null here, so every channel gets a null hook.
      s_channels[i].soundHook = s_instance;
    }
    s_isSomeSoundPlaying = false;
    if (FeatureFlags.debugSound) {
      GLLib.log("s_audioManager.isMusicActive() " + s_audioManager.isMusicActive(), "GLSound", 3);
    }
    // If music from elsewhere is already active, focus is not requested and only "SFX" sounds will
    // play.
    if (!s_audioManager.isMusicActive()) {
      s_audioManager.requestAudioFocus(s_instance, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    } else {
      s_isUserMusicPlayed = true;
    }
    GLLib.addListener(new SoundLifecycle());
    
    // Runs last, before any loadSoundFile, so dumps left from an earlier run are not reused.
    cleanTempFiles();
  }
  
  /**
   * Pool sounds stop all recorded streams and have their ring, locks and cursor cleared; channel
   * sounds are stopped on every channel holding them, with the fade time zeroed when fading is
   * turned off.
   */
  private static void stopSound(int soundID, int priority, int fadeOutTime)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if (soundID < 0)
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("dummy sound skipping", "GLSound", 3);
      }
      return;
    }
    if (isSoundPool[soundID])
    {
      stopStreams(soundID, -1, 0);
      
      GLLib.fill(streamIDs[soundID], 0);
      for (int i = 0; i < streamsAreLocked[soundID].length; i++) {
        streamsAreLocked[soundID][i] = false;
      }
      streamsIdCounter[soundID] = 0;
    }
    else
    {
      int fadeOutTimeout = fadeOutTime;
      if (!FeatureFlags.useSoundFade) {
        fadeOutTimeout = 0;
      }
      for (int i = 0; i < channelsNumber; i++) {
        if (s_channels[i].currentSoundId == soundID) {
          s_channels[i].stop(fadeOutTimeout);
        }
      }
    }
  }
  
  /**
   * Acts only on a change of state: enabling clears the user-music mark and wakes the thread;
   * disabling stops every sound before clearing the flag.
   */
  public static void setEnabled(boolean enabled)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if (FeatureFlags.debugSound)
    {
      GLLib.log("EnableSound: Is sound enabled = " + s_isSoundEnbled, "GLSound", 6);
      GLLib.log("EnableSound: Enable sound = " + enabled, "GLSound", 6);
      GLLib.log("EnableSound: Thread pause = " + false, "GLSound", 6);
    }
    if ((enabled) && (!s_isSoundEnbled))
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("EnableSound: s_isUserMusicPlayed = " + s_isUserMusicPlayed, "GLSound", 6);
      }
      if (s_isUserMusicPlayed) {
        s_isUserMusicPlayed = false;
      }
      s_isSoundEnbled = true;
      resumeThread();
    }
    else if ((!enabled) && (s_isSoundEnbled))
    {
      try
      {
        // Sounds are stopped, then the call sleeps 10 ms, the same interval the sound thread waits
        // between polls, before clearing the flag; if the sleep is interrupted the flag stays set.
        stopAll(0);
        Thread.sleep(10L);
        s_isSoundEnbled = false;
      }
      catch (InterruptedException e)
      {
        GLLib.onError();
      }
    }
  }
  
  /**
   * Plays with the pack's rep and priority columns, no fallback eviction and zero fade and
   * balance; returns a stream id for pool sounds, a channel number otherwise, or -1.
   */
  public static int playEffect(int soundID, int gain)
  {
    if ((!FeatureFlags.useSound) || (!s_isInitialized)) {
      return -1;
    }
    if ((!s_isSoundEnbled) && (!s_isUserMusicPlayed)) {
      return -1;
    }
    return playSound(soundID, sounds[soundID][1], gain, sounds[soundID][0], false, 0, 0);
  }
  
  /**
   * The first argument is the sound id and the second the fade time, passed on to stopSound.
   */
  public static final void stopWithFade(int loggable, int soundID)
  {
    stopSound(loggable, -1, soundID);
  }
  
  /**
   * A positive balance lowers only the left side: volume 80 with balance 25 gives left 80 -
   * 25*80/100 = 60, so 0.6, while the right stays 0.8.
   */
  static float leftVolume(int volumeLeft, int volumeRight)
  {
    if (volumeRight <= 0) {
      return percentToGain(volumeLeft);
    }
    return percentToGain(volumeLeft - Math.abs(volumeRight) * volumeLeft / 100);
  }
  
  /**
   * A negative balance lowers only the right side: volume 80 with balance -50 gives right 80 -
   * 50*80/100 = 40, so 0.4, while the left stays 0.8.
   */
  static float rightVolume(int volumeLeft, int volumeRight)
  {
    if (volumeRight >= 0) {
      return percentToGain(volumeLeft);
    }
    return percentToGain(volumeLeft - Math.abs(volumeRight) * volumeLeft / 100);
  }
  
  /**
   * Pool sounds apply the new volume with their stored balance to every slot in the ring; channel
   * sounds have each channel holding them change volume.
   */
  public static final void setVolume(int id, int i)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if (isSoundPool[id])
    {
      float volumeLeft = leftVolume(i, balance[id]);
      float volumeRight = rightVolume(i, balance[id]);
      for (int j = 0; j < streamIDs[id].length; j++) {
        s_soundPool.setVolume(streamIDs[id][j], volumeLeft, volumeRight);
      }
    }
    else
    {
      for (int j = 0; j < channelsNumber; j++) {
        if (s_channels[j].currentSoundId == id) {
          s_channels[j].changeVolume(i, 0);
        }
      }
    }
  }
  
  /**
   * Answers from the first channel whose current sound matches; SoundPool streams are not
   * consulted.
   */
  public static boolean isSoundPlaying(int soundID)
  {
    if ((!FeatureFlags.useSound) || (!s_isInitialized)) {
      return false;
    }
    SoundChannel channel = findChannelForSound(soundID);
    if (channel != null) {
      return channel.isActive();
    }
    return false;
  }
  
  /**
   * Stops with a 500 fade time.
   */
  public static final void stopSoundDefault(int soundID)
  {
    stopSound(soundID, -1, 500);
  }
  
  /**
   * rep 0 loops, any other value plays once; the pool priority is 15 - playPriority; stopTime
   * allows replacing a channel of equal priority; loop becomes the channel's fade time; s_stopTime
   * is the pool balance and the channel's last play argument.
   */
  public static int playSound(int id, int rep, int playVolume, int playPriority, boolean stopTime, int loop, int s_stopTime)
  {
    if (!FeatureFlags.useSound) {
      return -1;
    }
    if (!s_isInitialized) {
      return -1;
    }
    if ((!s_isSoundEnbled) && (!s_isUserMusicPlayed)) {
      return -1;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("sound name " + GLLib.getText(s_bankId, id), "GLSound", 3);
    }
    if ((s_isUserMusicPlayed) && (!GLLib.getText(s_bankId, id).startsWith("SFX"))) {
      return -1;
    }
    if (id < 0)
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("dummy sound skipping", "GLSound", 3);
      }
      return -1;
    }
    if (!isSoundLoaded[id])
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("[PLAY] Sound " + id + " is not loaded yet)!", "GLSound", 6);
      }
      return -1;
    }
    if (isSoundPool[id])
    {
      if (FeatureFlags.debugSound) {
        GLLib.log("Use SoundPool" + "", "GLSound", 3);
      }
      // Without column 3 the rate stays at its last stored value, normal speed unless randomized
      // before.
      if (sounds[id][3] != 0) {
        rates[id] = randomRate();
      }
      if (FeatureFlags.debugSound)
      {
        GLLib.log("Play SoundPool for sound " + soundIds[id], "GLSound", 6);
        GLLib.log("Volume " + percentToGain(playVolume), "GLSound", 6);
        GLLib.log("Priority " + (15 - playPriority), "GLSound", 6);
        GLLib.log("Loop " + (rep != 0 ? 0 : -1), "GLSound", 6);
        GLLib.log("Rate " + toPlaybackRate(rates[id]), "GLSound", 6);
      }
      balance[id] = s_stopTime;
      volume[id] = playVolume;
      float volumeLeft = leftVolume(playVolume, s_stopTime);
      float volumeRight = rightVolume(playVolume, s_stopTime);
      // A loop count of -1 repeats forever, 0 plays once; priority 15 - playPriority, so
      // playPriority 0 gives the highest pool priority, 15.
      int streamId = s_soundPool.play(soundIds[id], volumeLeft, volumeRight, 15 - playPriority, rep != 0 ? 0 : -1, toPlaybackRate(rates[id]));
      if (FeatureFlags.debugSound) {
        GLLib.log("StreamID " + streamId, "GLSound", 6);
      }
      // advance to the next of the 20 stream slots that is not held by a looping stream, reusing
      // one when all 20 are held
      int tries = 0;
      // Example: cursor 3 with slot 4 locked and slot 5 free moves to 5 and stores there; if all
      // 20 are locked, 20 steps bring it back to slot 3 mod 20, which is overwritten.
      while ((tries++ < 20) && (streamsAreLocked[id][(++streamsIdCounter[id] % 20)])) {}
      streamIDs[id][(streamsIdCounter[id] % 20)] = streamId;
      if (rep == 0) {
        streamsAreLocked[id][(streamsIdCounter[id] % 20)] = true;
      }
      return streamId;
    }
    if (!FeatureFlags.useSound) {
      return -1;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("Use MediaPlayer", "GLSound", 3);
    }
    // Channel choice: an idle one, else one with a larger priority value to evict, else, only when
    // stopTime is set, one with the same priority; otherwise the play is dropped with -1.
    SoundChannel channel = findFreeChannel();
    if (channel == null)
    {
      channel = findOldestChannel(playPriority);
      if (channel == null)
      {
        if (!stopTime) {
          return -1;
        }
        channel = findChannelById(playPriority);
        if (channel == null) {
          return -1;
        }
      }
    }
    // With fading turned off, the channel gets no fade time.
    int loopStopTime = loop;
    if (!FeatureFlags.useSoundFade) {
      loopStopTime = 0;
    }
    if (FeatureFlags.debugSound) {
      GLLib.log("Play: Channel[" + channel.channelNumber + "], " + "ID[" + id + "], " + "Loop[" + rep + "], " + "Volume[" + playVolume + "] and " + "Priority[" + playPriority + "]", "GLSound", 3);
    }
    // A reused channel is force-stopped before it takes the new sound id.
    if (channel.isActive()) {
      channel.forceStop();
    }
    channel.currentSoundId = id;
    channel.play(playVolume, rep, playPriority, loopStopTime, s_stopTime);
    // The first sound started wakes the sound thread parked in pollChannels.
    if ((s_isSoundEnbled) && (!s_isSomeSoundPlaying))
    {
      s_isSomeSoundPlaying = true;
      resumeThread();
    }
    return channel.channelNumber;
  }
  
  /**
   * The second argument is used as the volume; the sound plays with the pack's rep and priority
   * columns and 250 as the channel fade time.
   */
  public static int playSoundDelayed(int nextLevelID, int loop, int delay, int rep)
  {
    if ((!FeatureFlags.useSound) || (!s_isInitialized)) {
      return -1;
    }
    if ((!s_isSoundEnbled) && (!s_isUserMusicPlayed)) {
      return -1;
    }
    return playSound(nextLevelID, sounds[nextLevelID][1], loop, sounds[nextLevelID][0], false, 250, 0);
  }
  
  public static void loadSoundFile(String pname, int id)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    // Column 2 equal to 1 sends the sound through SoundPool; negative ids are never loaded.
    boolean isPool = (id >= 0) && (sounds[id][2] == 1);
    if ((FeatureFlags.useSound) && (s_isInitialized))
    {
      GLLib.trace();
      if (FeatureFlags.debugSound) {
        GLLib.log("LoadSound : " + id, "GLSound", 3);
      }
      if (id >= 0)
      {
        GLLib.trace();
        PackManager.openPack(pname);
        loadSound(PackManager.readResource(id), id, isPool);
      }
    }
  }
  
  /**
   * Without the sound thread this is the per-frame poll of the channels; with it, polling happens
   * in run and this only starts the thread when it is not alive. Nothing is polled while sound is
   * disabled.
   */
  public static void update()
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    if (!s_isSoundEnbled) {
      return;
    }
    if (FeatureFlags.useSoundThread)
    {
      if ((s_soundThread != null) && (!s_soundThread.isAlive())) {
        s_soundThread.start();
      }
    }
    else
    {
      pollChannels();
    }
  }
  
  private static void logSound(String msg)
  {
    if (FeatureFlags.debugSound) {
      GLLib.log(msg, "GLSound", 3);
    }
  }
  
  /**
   * Before initialize or after release the array is null, so this logs and answers false.
   */
  public static boolean isLoaded(int id)
  {
    if (isSoundLoaded != null) {
      return isSoundLoaded[id];
    }
    GLLib.log("Sound engine is not initialized!!!", "GLSound", 3);
    return false;
  }
  
  /**
   * Passes every sound id in the table through stopSound with the same fade time.
   */
  public static void stopAll(int fadeOutTime)
  {
    if (!FeatureFlags.useSound) {
      return;
    }
    if (!s_isInitialized) {
      return;
    }
    for (int i = 0; i < soundsNumber; i++) {
      stopSound(i, -1, fadeOutTime);
    }
  }
  
  /**
   * Pool sounds report their latest play volume, channel sounds the current volume of the first
   * matching channel, and anything else -1.
   */
  public static int getVolume(int loggable)
  {
    if ((!FeatureFlags.useSound) || (!s_isInitialized)) {
      return -1;
    }
    if (isSoundPool[loggable]) {
      return volume[loggable];
    }
    SoundChannel ch = findChannelForSound(loggable);
    if (ch != null) {
      return ch.currentVolume;
    }
    return -1;
  }
  
  /**
   * Focus changes are only logged when debugging; no sound is paused or resumed.
   */
  public final void onAudioFocusChange(int focusChange)
  {
    if (FeatureFlags.debugSound) {
      GLLib.log("s_listener = " + null, "GLSound", 6);
    }
  }
  
  /**
   * Polls channels every 10 ms while initialized; pollChannels may park this thread until
   * resumeThread.
   */
  public final void run()
  {
    while (s_isInitialized)
    {
      pollChannels();
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
        GLLib.onError();
      }
    }
    // Cleared on exit so a later initialize creates a fresh thread.
    s_soundThread = null;
  }
}
