package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that cannot make the requested state change.
 */
public class MIDletStateChangeException extends Exception {
	/**
	 * Carries no message; the caller learns only that the change was refused.
	 */
	public MIDletStateChangeException() {
	}
}
