/*
 * Runs the audio controls: components 6 and 7 are the on and off buttons, slider 11 sets effects
 * volume and slider 9 sets music volume. onEnter fetches the buttons and loads the current
 * settings into the sliders. Each onShow copies slider changes into Analytics, and onCommand
 * handles the buttons. Settings are saved with RmsManager.saveMask(1) after a toggle and whenever
 * the layer hides.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.sound.SoundManager;

import com.solsatra.android.GAND.balance.StringTable;
/**
 * OPTIONS 界面
 * <br>Audio on/off toggle buttons and the sound effect / music volume sliders.
 */
public final class Shop extends GUILayer
{	
    /**
     * Fetched in onEnter, which must run before refreshToggles or any toggle command.
     */
    private Button2 toggleOn;
    private Button2 toggleOff;
    /**
     * True while a music slider drag is in progress across onShow calls; it makes the track start
     * once and the drag finish once.
     */
    private boolean sliderPressed;
    /**
     * Set when onShow applies a new effects volume; the next onCommand plays a sample at that
     * level.
     */
    private boolean pendingSound;
    /**
     * Set when a music drag ends while user music is playing; cleared on each onEnter.
     */
    public boolean musicResumed;

    public static Shop getInstance()
    {
        return (Shop)ScreenManager.getLayer(115);
    }

    public Shop(int p_layer_type, short[][] button_group)
    {
    	super(p_layer_type, button_group);
    	sliderPressed = false;
    	pendingSound = false;
        musicResumed = false;
    }

    /**
     * Show the sound on/off state of a Button2
     *   Refresh the Sound toggle buttons' normal frame, hover frame, hover disabled frame
     */
    private static void setButtonFrames(Button2 button, boolean on)
    {
        if (on)
        {
            button.setNormalFrame(16);//声音和音乐的开关
            button.setHoverFrame(7);
            button.setDisabledFrame(7);
        }
        else
        {
            button.setNormalFrame(1);//声音和音乐的开关
            button.setHoverFrame(17);
            button.setDisabledFrame(17);
        }
    }

    /**
     * Show the state of the sound on/off settings buttons
     */
    private void refreshToggles()
    {
        boolean on = Analytics.isAudioEnabled();
        	// The two buttons always get opposite states, so exactly one of them looks selected.
        	setButtonFrames(toggleOn, on);
        	setButtonFrames(toggleOff, !on);
    }

    private static void ensureSoundOn()
    {
    	// Track 1 starts looped only if it is not already playing, so repeated calls do not
    	// restart it.
    	if (!Analytics.isPlaying(1))
        {
            Analytics.play(1, true);
        }
    }

    @Override
    public final boolean onKeyEvent(int key, int... pos)
    {
        boolean flag = false;
        if (key == -1)
        {
            // Back runs the Close command, key 3 is consumed with no action, and any other key is
            // left unhandled.
            onCommand(3);
            flag = true;
        }
        else
        {
            if (key == 3)
            {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final void onCommand(int cmd)
    {
        // Runs before the switch, so whichever command comes next, Close included, first plays the
        // pending effects sample.
        if(pendingSound)
        {
        	pendingSound=false;
        	Analytics.setSfxVolume(getSlider(11).getValue());
        	Analytics.playSound(31);
        }
    	switch (cmd)
        {
            case 3:     // Close
                Analytics.playSound(28);
                activateLayer(false);
                break;
            case 6:     // Sounds ON
                // Each toggle acts only when the state differs, so pressing the already-selected
                // button does nothing. Only switching audio on plays a confirmation sound.
                if (!Analytics.isAudioEnabled())
                {
                	Analytics.toggleAudio();
                	refreshToggles();
                	Analytics.playSound(31);
                    Log2.logTag("LayerOptions", "Audio switched ON: SoundManager.GetAudioEnabled? " + Analytics.isAudioEnabled());
                    Log2.logTag("LayerOptions", "Music enabled? " + Analytics.isMusicEnabled() + " GLLib sound enable? " + FeatureFlags.pushEnabled + " GLSound sound enabled? " + SoundManager.isSoundEnabled());
                    RmsManager.saveMask(1);
                }
                break;
            case 7:    // Sounds OFF
                if (Analytics.isAudioEnabled())
                {
                    Analytics.toggleAudio();
                    refreshToggles();
                    Log2.logTag("LayerOptions", "Audio switched OFF: SoundManager.GetAudioEnabled? " + Analytics.isAudioEnabled());
                    Log2.logTag("LayerOptions", "Music enabled? " + Analytics.isMusicEnabled() + " GLLib sound enable? " + FeatureFlags.pushEnabled + " GLSound sound enabled? " + SoundManager.isSoundEnabled());
                    RmsManager.saveMask(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEnter()
    {
        setFlag2(true);
        musicResumed = false;
        toggleOn = getComponent(6);
        toggleOff = getComponent(7);
        //sfx
        getSlider(11).setValue(Analytics.getSfxVolume());
        //music
        Slider bgmSlider = getSlider(9);
        bgmSlider.setValue(Analytics.getMusicVolume());
        // The music slider shows 0 while user music is playing and the stored volume otherwise.
        if (Analytics.isUserMusicPlaying())
        {
            bgmSlider.setValue(0);
        }
        else
        {
            bgmSlider.setValue(Analytics.getMusicVolume());
        }
        refreshToggles();
        // Language 17 reverses the direction of both sliders.
        getSlider(11).setReversed(17 == StringTable.getLanguage());
        getSlider(9).setReversed(17 == StringTable.getLanguage());
    }

    @Override
    public final void onHide()
    {
        RmsManager.saveMask(1);
    }

    @Override
    public final void onShow()
    {
        Slider slider = getSlider(11);
        int value;
        // Any difference between the slider and the stored effects volume is applied at once.
        if ((value = slider.getValue()) != Analytics.getSfxVolume())
        {
            Analytics.setSfxVolume(value);
            if (!pendingSound)
            {
                pendingSound=true;
            }
        }
        slider = getSlider(9);
        // Music volume follows the slider only while it is held and moved. The first such update
        // starts track 1 and marks the drag.
        if (slider.isHeld() && (value = slider.getValue()) != Analytics.getMusicVolume())
        {
            Analytics.setMusicVolume(value);
            if (!sliderPressed)
            {
                Log2.logTag("< SOUND ENGINE >", "Execute sound for slider");
                ensureSoundOn();
                sliderPressed = true;
                Log2.logTag("< SOUND ENGINE >", "Slider pressed? " + sliderPressed);
            }
        }
        else
        {
            // This branch also runs while the slider is held but not moved, so one drag can end
            // and restart several times. When a drag ends, the final value is applied; if user
            // music is playing, music is enabled and track 1 is started.
            if (sliderPressed)
            {
                Analytics.setMusicVolume(slider.getValue());
                sliderPressed = false;
                Log2.logTag("< SOUND ENGINE >", "Slider used while playing user music? " + musicResumed);
                if (Analytics.isUserMusicPlaying())
                {
                    musicResumed = true;
                    Analytics.enableMusic();
                    Log2.logTag("< SOUND ENGINE >", "Music is enabled while user music is playing");
                    ensureSoundOn();
                }
            }
        }
    }
}
