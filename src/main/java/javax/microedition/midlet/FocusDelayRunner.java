/*
 * Holds a focus state captured when the event arrived and replays it to the App singleton when
 * PendingFocusRunner runs it.
 */
package javax.microedition.midlet;

final class FocusDelayRunner implements Runnable
{
	private boolean hasFocus;
	
	FocusDelayRunner(WindowCallbackWrapper wrapper, boolean hasFocus)
	{
		this.hasFocus = hasFocus;
	}
	
	@Override
	public final void run()
	{
		App.getInstance().handleWindowFocus(hasFocus);
	}
}
