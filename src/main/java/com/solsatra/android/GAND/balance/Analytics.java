/*
 * Keeps all state in static fields shared by the whole game. Each request first updates per-id
 * bookkeeping (the played, looping and loaded tables) and reaches SoundManager only when init()
 * has started the engine and the relevant switches allow it; every engine call catches Throwable,
 * so a missing sound or engine only means silence. Music is remembered in currentMusic, and
 * resumeMusic restarts it whenever sound, music or the suspended state is switched back on.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.gllib.sound.SoundManager;

/**
 * The game's sound manager over gllib's SoundManager: sound ids are entries of the sound pack.
 * Plays one-shot and looping sounds, stops them (optionally with a fade), plays music, and keeps
 * the player's settings (sound/music/vibration switches and the music and effect volumes) that
 * RmsManager saves in the System record. Without the sound pack the engine stays uninitialized
 * and every call only updates this class's state.
 */
public final class Analytics {
    /** Pack holding the sound table and the sound files, and the pack with the sound names. */
    public static final String SOUND_PACK = "/snd";
    public static final String SOUND_NAMES_PACK = "/sndn";
    public static final int MAX_SOUNDS = 128;

    /**
     * Set on the first init() even when the engine fails to start, so a failed start is not
     * retried.
     */
    private static boolean initialized;
    /**
     * Set only by a successful init(); while false, every call skips the engine.
     */
    private static boolean engineReady;
    private static boolean soundEnabled = true;
    private static boolean musicEnabled = true;
    private static boolean sfxEnabled = true;
    private static boolean vibrationEnabled = true;
    /**
     * Checked only by playMusic; setMusicAllowed(false) also stops the current track.
     */
    private static boolean musicAllowed = true;
    /**
     * While true, play and playMusic record their request but nothing is heard, and applyEnabled
     * turns the engine off.
     */
    private static boolean suspended;
    private static boolean trackingEnabled = true;
    private static int musicVolume = 100;
    private static int sfxVolume = 100;
    /**
     * Last music id requested, -1 for none; stored before any check, so a blocked or out-of-range
     * request is still what resumeMusic tries later.
     */
    private static int currentMusic = -1;
    private static boolean currentMusicLoop;
    /**
     * Per-id tables for ids 0 to MAX_SOUNDS - 1: looping holds the loop flag of the last play and
     * is cleared by any stop, played marks ids played since the last reset(), loaded marks ids
     * handed to loadSound.
     */
    private static final boolean[] looping = new boolean[MAX_SOUNDS];
    private static final boolean[] played = new boolean[MAX_SOUNDS];
    private static final boolean[] loaded = new boolean[MAX_SOUNDS];
    private Analytics() {}

    /** Loading step INIT_SOUND_MANAGER: starts the engine on the sound pack when it is there. */
    public static void init() {
        // Later calls return here, so the engine is started at most once.
        if (initialized) return;
        initialized = true;
        try {
            SoundManager.initialize(SOUND_PACK, SOUND_NAMES_PACK);
            engineReady = true;
        } catch (Throwable t) {
            engineReady = false;
        }
        // Pushes the current sound switch and suspended state to the newly started engine.
        applyEnabled();
    }

    /** Boot step: music may start from now on. */
    public static void initMusic() { musicAllowed = true; }

    public static void loadSound(int id) {
        // An id already marked loaded returns at once, so a sound is sent to the engine once.
        if (id < 0 || id >= MAX_SOUNDS || loaded[id]) return;
        loaded[id] = true;
        if (!engineReady) return;
        try {
            SoundManager.loadSoundFile(SOUND_PACK, id);
        } catch (Throwable t) {
            // A failed load clears the mark so a later call tries again.
            loaded[id] = false;
        }
    }

    // ---- play ----
    public static void play(int id, boolean loop, int volume) {
        if (id < 0 || id >= MAX_SOUNDS) return;
        // Recorded before the switch checks, so hasLogged and isLoopingSound report the request
        // even when nothing is heard.
        played[id] = true;
        looping[id] = loop;
        if (!soundEnabled || !sfxEnabled || suspended || !engineReady) return;
        if (!loaded[id]) loadSound(id);
        try {
            // Scales the caller's volume by the effects setting in whole percent: volume 80 with
            // sfxVolume 50 gives 80 * 50 / 100 = 40. The second argument is 1 for a loop and 0 for
            // one shot.
            SoundManager.playSound(id, loop ? 1 : 0, volume * sfxVolume / 100, 0, false, 0, 0);
        } catch (Throwable t) {
            // a sound missing from the pack stays silent
        }
    }

    public static void play(int id) { play(id, false, 100); }
    public static void play(int id, boolean loop) { play(id, loop, 100); }
    /**
     * Argument order differs from the three-argument play: volume comes second, and any non-zero
     * loop means looping.
     */
    public static void play(int id, int volume, int loop) { play(id, loop != 0, volume); }
    public static void logEvent(int id) { play(id); }
    public static void logEvent(int id, boolean loop) { play(id, loop); }
    public static void trackEvent(int id) { play(id); }
    public static void track(int id) { play(id); }
    public static void playSfx(int id) { play(id); }
    public static void playSound(int id) { play(id); }
    public static void logStep(int id) { play(id); }
    public static void record(int id) { play(id); }
    public static void trackAction(int id) { play(id); }
    public static void trigger(int id) { play(id); }
    public static void trackStage(int id) { play(id); }
    public static void trackScreen(int id) { play(id); }
    public static void trackScreen(int id, boolean loop) { play(id, loop); }
    public static void logScreenView(int id) { play(id); }
    public static void send(int id, boolean loop) { play(id, loop); }
    public static void startEvent(int id, boolean loop) { play(id, loop); }
    public static void playLoop(int id, boolean loop) { play(id, loop); }
    public static void start(int id, boolean loop) { play(id, loop); }
    public static void trackState(int id, boolean loop) { play(id, loop); }
    public static void setState(int id, boolean loop) { play(id, loop); }
    public static void logFlag(int id, boolean loop) { play(id, loop); }
    public static void logEventWith(int id, int volume, int loop) { play(id, loop != 0, volume); }
    public static void playAtVolume(int id, int volume) { play(id, false, volume); }

    /** Plays the sound once per session. */
    public static void logEventOnce(int id) {
        // Only reset() clears played, so after its first play an id stays silent here until a new
        // game.
        if (!hasLogged(id)) play(id);
    }

    /** Loads the sound first if needed, then plays it once. */
    public static void begin(int id) {
        loadSound(id);
        play(id);
    }

    // ---- stop ----
    public static void stop(int id, int fadeMs) {
        if (id < 0 || id >= MAX_SOUNDS) return;
        looping[id] = false;
        if (!engineReady) return;
        try {
            // A fadeMs of zero or below stops at once, with a fade of 0 ms.
            if (fadeMs > 0) SoundManager.stopWithFade(id, fadeMs);
            else SoundManager.stopWithFade(id, 0);
        } catch (Throwable t) {
            // nothing playing
        }
    }

    public static void stop(int id) { stop(id, 0); }
    public static void stopSound(int id) { stop(id); }
    public static void stopLoop(int id) { stop(id); }
    public static void endEvent(int id) { stop(id); }
    public static void resetEvent(int id) { stop(id); }
    public static void logEventEnd(int id) { stop(id); }
    public static void logEventStop(int id) { stop(id); }
    public static void logTimedEvent(int id, int fadeMs) { stop(id, fadeMs); }
    public static void trackValue(int id, int fadeMs) { stop(id, fadeMs); }
    public static void endEventDelayed(int id, int fadeMs) { stop(id, fadeMs); }
    /** Stops the sound; with immediate false it fades out. */
    public static void setFlag(int id, boolean immediate) { stop(id, immediate ? 0 : 500); }
    public static void setEventFlag(int id, boolean immediate) { setFlag(id, immediate); }
    public static void setStateFlag(int id, boolean immediate) { setFlag(id, immediate); }
    public static void setStateFlag2(int id, boolean immediate) { setFlag(id, immediate); }
    public static void setQuestFlag(int id, boolean immediate) { setFlag(id, immediate); }
    public static void setNamedFlag(int id, boolean immediate) { setFlag(id, immediate); }

    public static void stopAll() {
        // Loop flags clear even without an engine, so isLoopingSound reads false for every id
        // afterwards.
        for (int i = 0; i < MAX_SOUNDS; i++) looping[i] = false;
        if (!engineReady) return;
        try {
            SoundManager.stopAll(0);
        } catch (Throwable t) {
            // nothing playing
        }
    }

    // ---- queries ----
    public static boolean isSoundPlaying(int id) {
        // Only negative ids are rejected here; larger ids go to the engine, and any exception
        // reads as not playing.
        if (!engineReady || id < 0) return false;
        try {
            return SoundManager.isSoundPlaying(id);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isPlaying(int id) { return isSoundPlaying(id); }
    public static boolean isActive(int id) { return isSoundPlaying(id); }
    public static boolean isEnabled(int id) { return isSoundPlaying(id); }
    public static boolean isLoopingSound(int id) { return id >= 0 && id < MAX_SOUNDS && looping[id]; }
    public static boolean hasLogged(int id) { return id >= 0 && id < MAX_SOUNDS && played[id]; }
    public static boolean isTracked(int id) { return id >= 0 && id < MAX_SOUNDS && loaded[id]; }

    // ---- music ----
    public static void playMusic(int id, boolean loop) {
        // A different track stops the old one first; asking again for the same id skips that stop.
        if (currentMusic >= 0 && currentMusic != id) stop(currentMusic);
        currentMusic = id;
        currentMusicLoop = loop;
        if (id < 0 || id >= MAX_SOUNDS) return;
        played[id] = true;
        looping[id] = loop;
        // Music also needs musicAllowed, and plays at musicVolume as is, without the per-call
        // volume that effects get.
        if (!soundEnabled || !musicEnabled || !musicAllowed || suspended || !engineReady) return;
        if (!loaded[id]) loadSound(id);
        try {
            SoundManager.playSound(id, loop ? 1 : 0, musicVolume, 0, false, 0, 0);
        } catch (Throwable t) {
            // music missing from the pack stays silent
        }
    }

    public static void resumeMusic() {
        // Without an engine isSoundPlaying is false, so playMusic runs and returns at its own
        // checks; nothing is heard.
        if (currentMusic >= 0 && !isSoundPlaying(currentMusic)) playMusic(currentMusic, currentMusicLoop);
    }

    public static void enableMusic() {
        musicEnabled = true;
        resumeMusic();
    }

    public static void setMusicAllowed(boolean allowed) {
        musicAllowed = allowed;
        if (!allowed && currentMusic >= 0) stop(currentMusic);
    }

    /**
     * Always false, so the two methods below are too.
     */
    public static boolean isUserMusicActive() { return false; }
    public static boolean isUserMusicOn() { return isUserMusicActive(); }
    public static boolean isUserMusicPlaying() { return isUserMusicActive(); }

    // ---- settings ----
    private static void applyEnabled() {
        if (!engineReady) return;
        try {
            // On only while sound is on and play is not suspended: soundEnabled true with
            // suspended true still turns it off.
            SoundManager.setEnabled(soundEnabled && !suspended);
        } catch (Throwable t) {
            // engine not started
        }
    }

    public static boolean isSoundEnabled() { return soundEnabled; }
    public static boolean isAudioEnabled() { return soundEnabled; }
    public static boolean isSoundMuted() { return !soundEnabled; }
    /**
     * Music reads as enabled only when the master sound switch is on as well.
     */
    public static boolean isMusicEnabled() { return soundEnabled && musicEnabled; }
    public static boolean isVibrationEnabled() { return vibrationEnabled; }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // Sounds stop before the engine is turned off, and on enable the engine is back on before
        // the music resumes.
        if (!enabled) stopAll();
        applyEnabled();
        if (enabled) resumeMusic();
    }

    public static void setEnabled(boolean enabled) { setSoundEnabled(enabled); }
    public static void setSoundOn(boolean on) { setSoundEnabled(on); }
    public static void toggleAudio() { setSoundEnabled(!soundEnabled); }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        if (!enabled) {
            // Only the music stops; effects and their loops keep playing.
            if (currentMusic >= 0) stop(currentMusic);
        } else {
            resumeMusic();
        }
    }

    public static void setMusicOn(boolean on) { setMusicEnabled(on); }

    /**
     * Only gates later play() calls; sounds already playing keep going.
     */
    public static void setSfxEnabled(boolean enabled) { sfxEnabled = enabled; }

    public static void setVibrationEnabled(boolean enabled) { vibrationEnabled = enabled; }

    public static int getMusicVolume() { return musicVolume; }
    public static int getSfxVolume() { return sfxVolume; }

    public static void setMusicVolume(int volume) {
        // Clamped to 0..100 (150 becomes 100, -5 becomes 0), and the current track takes the new
        // volume at once.
        musicVolume = Math.max(0, Math.min(100, volume));
        if (currentMusic >= 0) setVolume(currentMusic, musicVolume);
    }

    /**
     * Clamped like the music volume, but only applies to effects started after the change.
     */
    public static void setSfxVolume(int volume) { sfxVolume = Math.max(0, Math.min(100, volume)); }

    public static void setVolume(int id, int volume) {
        // Unlike the table-backed calls, only negative ids are rejected.
        if (!engineReady || id < 0) return;
        try {
            SoundManager.setVolume(id, volume);
        } catch (Throwable t) {
            // sound not loaded
        }
    }

    public static void setTracking(boolean enabled) { trackingEnabled = enabled; }
    public static void setTrackingEnabled(boolean enabled) { trackingEnabled = enabled; }
    public static void setTrackingForced(boolean forced) { if (forced) trackingEnabled = true; }

    // ---- lifecycle ----
    /** Once per frame: lets the engine advance fades and finished channels. */
    public static void flush() {
        if (!engineReady) return;
        try {
            SoundManager.update();
        } catch (Throwable t) {
            // engine not started
        }
    }

    public static void setSuspended(boolean value) {
        // A repeated value returns early, so stopAll and resumeMusic run only on a change.
        if (suspended == value) return;
        suspended = value;
        if (value) stopAll();
        applyEnabled();
        if (!value) resumeMusic();
    }

    public static void setActive(boolean active) { setSuspended(!active); }
    public static void pauseAll() { setSuspended(true); }
    public static void resumeAll() { setSuspended(false); }
    public static void pauseSounds() { pauseAll(); }
    public static void resumeSounds() { resumeAll(); }
    public static void onPause() { pauseAll(); }
    public static void onResume() { resumeAll(); }
    /** Channel 0 carries the music. */
    public static void startChannel(int channel) { if (channel == 0) resumeMusic(); }
    /**
     * Stops the current track but keeps currentMusic, so startChannel(0) can restart it.
     */
    public static void stopChannel(int channel) { if (channel == 0 && currentMusic >= 0) stop(currentMusic); }

    /** New game: settings back to their defaults. */
    public static void reset() {
        // currentMusic clears after the stop, so no later resume restarts the old track;
        // musicAllowed, suspended and the loaded marks are kept.
        stopAll();
        currentMusic = -1;
        soundEnabled = true;
        musicEnabled = true;
        sfxEnabled = true;
        vibrationEnabled = true;
        musicVolume = 100;
        sfxVolume = 100;
        // Clearing played lets logEventOnce play each id again.
        for (int i = 0; i < MAX_SOUNDS; i++) played[i] = false;
        applyEnabled();
    }
}
