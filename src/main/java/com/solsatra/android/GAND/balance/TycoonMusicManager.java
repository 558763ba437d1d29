package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.sound.SoundManager;

/**
 * Singleton that plays the tycoon songs between stretches of ambient park music, after a wait
 * counted in frame time.
 */
public final class TycoonMusicManager {
    
    /**
     * The Classe's instance to do the singleton!
     */
    private static TycoonMusicManager instance;
    
    /**
     * Keeps track if the music has been paused.
     */
    public boolean paused;
    
    /**
     * Music state
     * 0 => Waiting
     * 1 => Playing
     */
    private int state;
    
    /**
     * Time waited before playing the Tycoon Music
     */
    private int elapsed;
    
    /**
     * Tycoon Song Index
     */
    private int songIndex;
    
    /**
     * Tycoon Song Id
     */
    private int songId;
    
    /**
     * Music constructor
     */
    private TycoonMusicManager() {
        state = 0;
        elapsed = 0;
        songIndex = 0;
        songId = 0;
    }
    
    /**
     * We get returns the Class's instance
     * or create a new one if none has been initiated.
     */
    public static TycoonMusicManager getInstance() {
        // The instance is created on the first call and reused after that; the constructor is
        // private, so this is the only way to get one.
        if (instance == null) {
            instance = new TycoonMusicManager();
        }
        
        return instance;
    }
    
    /**
     * Check if park music is playing
     */
    public static boolean isParkMusicPlaying() {
        // True while any of these four tracks plays; update() then holds off the tycoon timer.
        return Analytics.isSoundPlaying(20) || Analytics.isSoundPlaying(17) ||
                Analytics.isSoundPlaying(18) || Analytics.isSoundPlaying(19);
    }
    
    /**
     * Check if other screens can play Tycoon music
     */
    private static boolean canPlayTycoonMusic() {
        // Tycoon music may start only while none of these six screens is open.
        return !ScreenManager.isScreenOpen(113) && !ScreenManager.isScreenOpen(114) &&
               !ScreenManager.isScreenOpen(117) && !ScreenManager.isScreenOpen(115) &&
               !ScreenManager.isScreenOpen(116) && !ScreenManager.isScreenOpen(118);
    }
    
    /**
     * Play ambient park music
     */
    private static void playAmbientParkMusic() {
        /*
         Just play ambient music if it is not already playing
         */
        if (!Analytics.isSoundPlaying(24)) {
            /*
             Load ambient music audio track
             */
            Analytics.loadSound(24);
            
            /*
             * Debug
             */
            Log2.logTagged("< SOUND ENGINE >", "Ambient park music played");
            
            /*
             Play ambient music
             */
            Analytics.playSound(24);
        }
    }
    
    /**
     * Play the next tycoon song
     */
    private void startTycoonMusic() {
        // The step is 1 or 2, never 0 or 3, so the next index always differs from the current one
        // and stays in 0..2. For example, 2 + 2 = 4, and 4 % 3 = 1.
        songIndex = nextSongIndex(songIndex);
        // Song ids are therefore 12..14. update() rebuilds the id as 12 + songIndex, so both
        // places must use the same base.
        songId   = 12 + songIndex;
        
        /*
         Play tycoon song
         */
        Analytics.playMusic(songId, true);
        
        /*
         * Debug
         */
        Log2.logTagged("< SOUND ENGINE >", "CHANGEMUSIC: play tycoon " + songIndex + " Music enabled? " + Analytics.isMusicEnabled());
        Log2.logTagged("< SOUND ENGINE >", "CHANGEMUSIC: Music enabled? " + Analytics.isMusicEnabled() + " GLLib sound enable? " + FeatureFlags.soundEnabled + " GLSound sound enabled? " + SoundManager.isSoundEnabled());
        Log2.logTagged("< SOUND ENGINE >", "CHANGEMUSIC: Is tycoon song " + songIndex + " playing? " + Analytics.isSoundPlaying(songId));
        
        /*
         Song is now playing
         */
        state = 1;
    }
    
    /**
     * Check if the given track id is a music track
     */
    public static boolean isMusicTrack(int trackId) {
        // A track counts as music only for these four ids.
        return trackId == 15 || trackId == 17 ||
                trackId == 18 || trackId == 21;
    }
    
    /**
     * Get next song index
     */
    private static int nextSongIndex(int index) {
        return (index + Log2.randomBetween(1, 2)) % 3;
    }
    
    /**
     * Check if other song is playing
     */
    public boolean isOtherSongPlaying() {
        // Park music counts as another song as well, so it also blocks the tycoon timer.
        return Analytics.isSoundPlaying(15) || Analytics.isSoundPlaying(21) || TycoonMusicManager.isParkMusicPlaying();
    }
    
    /**
     * Is Game music paused
     */
    public boolean isMusicPaused() {
        // && binds tighter than ||, so this is true when the current city exists and is paused, or
        // music is disabled, or the local pause flag is set. A null city never counts as paused.
        return CityManager.getCurrentCity() != null && CityManager.getCurrentCity().paused || !Analytics.isMusicEnabled() || this.paused;
    }
    
    /**
     * Check if Music can be played
     */
    public final void tryStartTycoonMusic() {
        /*
         Check if sound is enabled
         */
        /*
         * Check if other screens play tycoon music
         */
        if(!Analytics.isSoundMuted() && canPlayTycoonMusic()) {
            // When the mute or screen check fails, state stays 0 and elapsed stays at 40000 or
            // more, so the start is retried every frame until it succeeds.
            startTycoonMusic();
        }
    }
    
    /**
     * Update music state
     */
    public final void update() {
        /*
         Check if music is paused or another song is playing
         */
        if(!isMusicPaused() && !isOtherSongPlaying()) {
            // Nothing here runs while music is paused or another song plays, so the wait does not
            // advance during that time.
            switch (state) {
                case 0:
                    /*
                     Elapsed time
                     */
                    if(elapsed >= 40000) { /*40 seconds*/
                        tryStartTycoonMusic();
                    } else {
                        // Frame time is added only below the threshold. elapsed can end up a
                        // little past 40000, which the >= test still accepts.
                        elapsed += GLLib.getFrameTime();
                    }
                    break;
                case 1:
                    /*
                     Check if last song ended
                     */
                    if(!Analytics.isSoundPlaying(12 + songIndex)) {
                        /*
                         Reset timer
                         */
                        resetTimer();
                    }
                    break;
            }
        }
    }
    
    /**
     * This only sets the flag. update() stops stepping until resume() clears it.
     */
    public final void pause() {
        paused = true;
        /*
         * Debug
         */
        Log2.logTagged("< SOUND ENGINE >", "PAUSE: Music is paused? " + isMusicPaused() + " Or another song is being played? " + isOtherSongPlaying() + " Music enabled? " + Analytics.isMusicEnabled());
    }
    
    /**
     * Clears the flag, then starts ambient music directly or restarts the full 40 s wait.
     */
    public final void resume() {
        paused = false;
        
        /*
         * Debug
         */
        Log2.logTagged("< SOUND ENGINE >", "RESUME: Music is paused? " + isMusicPaused() + " Or another song is being played? " + isOtherSongPlaying() + " Music enabled? " + Analytics.isMusicEnabled());
        
        Log2.logTagged("< SOUND ENGINE >", "RESUME: Ambient park music played");

        /*
         Check if tycoon music should be started
         */
        if(isMusicPaused() || isOtherSongPlaying()) {
            /*
             * Debug
             */
            Log2.logTagged("< SOUND ENGINE >", "RESUME: No Tycoon music my friend");
            /*
             * Start ambient music
             */
            Analytics.playSound(24);
        } else {
            /*
             * Debug
             */
            Log2.logTagged("< SOUND ENGINE >", "RESUME: Tycoon music will start soon");
            /*
             Reset timer to 40 second until next song
             */
            resetTimer();
        }
    }
    
    /**
     * Reset music time
     */
    public final void resetTimer() {
        /*
         * Debug
         */
        Log2.logTagged("< SOUND ENGINE >", "RESET: reset tycoon music timer " + songIndex);
        
        /*
         Re-set music state - waiting for next song
         */
        state = 0;
        
        /*
         Restart the wait until next song
         */
        elapsed = 0;
        
        /*
         * Debug
         */
        Log2.logTagged("< SOUND ENGINE >", "RESET: waiting tycoon time");
        
        // Play ambient park music
        playAmbientParkMusic();
    }

    /** The player's own music was playing when the city started, so the game's music stays off. */
    public boolean inMenuMode;

    public static void resumeMusic() { getInstance().resume(); }
    public static void pauseMusic() { getInstance().pause(); }
}
