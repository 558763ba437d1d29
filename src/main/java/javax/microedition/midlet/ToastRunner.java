/*
 * Shows a short toast with the given message after cancelling the previous one held in the static
 * MIDlet.toast, so only the latest message stays visible.
 */
package javax.microedition.midlet;

import android.widget.Toast;

final class ToastRunner implements Runnable {
	private MIDlet midlet;
	private String message;

	ToastRunner(MIDlet midlet, String message) {
		this.midlet = midlet;
		this.message = message;
	}

	@Override
	public final void run() {
		if (MIDlet.toast != null) {
			MIDlet.toast.cancel();
		}

		MIDlet.toast = Toast.makeText(midlet.getApplicationContext(), this.message, Toast.LENGTH_SHORT);
		MIDlet.toast.show();
	}
}
