/*
 * Clears the keep-screen-on window flag and resets MIDlet.fullscreen, or does nothing if that flag
 * already says off; setFlags(0, mask) clears only the masked bit.
 */
package javax.microedition.midlet;

import android.view.WindowManager;

final class KeepScreenOffRunner implements Runnable {
	private MIDlet midlet;

	KeepScreenOffRunner(MIDlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public final void run() {
		if (MIDlet.fullscreen) {
			midlet.getWindow().setFlags(0,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			MIDlet.fullscreen = false;
		}
	}

}
