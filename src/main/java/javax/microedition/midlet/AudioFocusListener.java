package javax.microedition.midlet;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the music focus the game took from another player; gives it back once it is lost for good.
 */
final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	private final BaseActivity activity;

	AudioFocusListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Transient losses keep the request so focus can come back; only a permanent loss abandons
		// it.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		}
	}
}
