/*
 * Runs 100 ms after a focus loss and, under the wrapper's lock, delivers the pending focus
 * runnable unless onActivityPaused has cleared it in the meantime.
 */
package javax.microedition.midlet;

final class PendingFocusRunner implements Runnable
{
	private WindowCallbackWrapper wrapper;
	
	PendingFocusRunner(WindowCallbackWrapper wrapper)
	{
		this.wrapper = wrapper;
	}
	
	@Override
	public final void run()
	{
		synchronized (wrapper)
		{
			if (wrapper.pendingFocusRunnable != null)
			{
				wrapper.pendingFocusRunnable.run();
			}
		}
	}
}
