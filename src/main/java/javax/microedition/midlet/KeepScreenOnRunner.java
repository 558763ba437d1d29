/*
 * Sets the keep-screen-on window flag once and records it in MIDlet.fullscreen, the static state
 * it shares with KeepScreenOffRunner, so repeated runs do nothing.
 */
package javax.microedition.midlet;

import android.view.WindowManager;

final class KeepScreenOnRunner implements Runnable {
	private MIDlet midlet;

	KeepScreenOnRunner(MIDlet midlet) {
		this.midlet = midlet;
	}

	@Override
	public final void run() {
		if (!MIDlet.fullscreen) {
			midlet.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			MIDlet.fullscreen = true;
		}
	}

}
