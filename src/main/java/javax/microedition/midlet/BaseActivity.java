/*
 * Base activity that registers a receiver for one custom broadcast action while it exists.
 * Whenever it resumes or regains window focus, it asks for music audio focus unless
 * MIDlet.keepMusicOfPlayer is set. The AudioManager is fetched lazily from the AppPaths context
 * and cached in a field. Focus is requested only when music is already active, with a listener
 * bound to this activity.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.wrapper.AppPaths;

public class BaseActivity extends Activity
{
	private static final String MEDIA_ALL_ACTIVITIES_RUNNING = "com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GAND.GloftDMKP";
	private static IntentFilter musicFilter;
	
	private BroadcastReceiver mediaReceiver = new MusicReceiver(this);
	/**
	 * Lets onDestroy unregister only after onCreate registered, and at most once; unregistering an
	 * unknown receiver throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	private AudioManager audioManager;
	
	static {
		musicFilter = new IntentFilter();
		musicFilter.addAction(MEDIA_ALL_ACTIVITIES_RUNNING);
	}
	
	public final boolean isMusicPlaying()
	{
		boolean flag;
		 
		// Any failure, such as a null context from AppPaths, makes the result false instead of
		// throwing.
		try {
			if (audioManager == null)
				audioManager = (AudioManager) AppPaths.getContext().getSystemService(Context.AUDIO_SERVICE);
			
			flag = audioManager.isMusicActive();
		} catch (Exception e) {
			flag = false;
		}
		
		return flag;
	}

	public final void requestMusicFocus()
	{
		// Errors are swallowed, so a missing context or service leaves audio focus unchanged.
		try {
			if (audioManager == null)
				audioManager = (AudioManager) AppPaths.getContext().getSystemService(Context.AUDIO_SERVICE);
			
			if (audioManager.isMusicActive()) {
				audioManager.requestAudioFocus(new AudioFocusListener(this), AudioManager.STREAM_MUSIC,
	                 AudioManager.AUDIOFOCUS_GAIN);
			}
		} catch (Exception e){}
	}
	
	@Override
	public void onCreate(Bundle icicle)
	{
		receiverRegistered = false;
		super.onCreate(icicle);
		
		receiverRegistered = true;
		// From API 34, registering for a non-system broadcast takes an explicit export flag; older
		// levels use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			this.registerReceiver(mediaReceiver, musicFilter, Context.RECEIVER_EXPORTED);
		else
			this.registerReceiver(mediaReceiver, musicFilter);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (receiverRegistered)
		{
			receiverRegistered = false;
			this.unregisterReceiver(mediaReceiver);
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		new StringBuilder().append("m_keepMusicOfPlayer = ").append(MIDlet.keepMusicOfPlayer);
		
		// Unlike the helper methods there is no try block here; a null context is checked for
		// first instead.
		if (!MIDlet.keepMusicOfPlayer &&
			AppPaths.getContext() != null) {
			if (audioManager == null)
				audioManager = (AudioManager) AppPaths.getContext().getSystemService(Context.AUDIO_SERVICE);
			
			if (audioManager.isMusicActive())
				audioManager.requestAudioFocus(new AudioFocusListener(this), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Only regaining focus triggers the music check; a focus loss does nothing here.
		if (!hasFocus)
			return;
		
		new StringBuilder().append("m_keepMusicOfPlayer = ").append(MIDlet.keepMusicOfPlayer);
		
		if (!MIDlet.keepMusicOfPlayer &&
			AppPaths.getContext() != null) {
			if (audioManager == null)
				audioManager = (AudioManager) AppPaths.getContext().getSystemService(Context.AUDIO_SERVICE);
			
			if (audioManager.isMusicActive())
				audioManager.requestAudioFocus(new AudioFocusListener(this), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}
}
