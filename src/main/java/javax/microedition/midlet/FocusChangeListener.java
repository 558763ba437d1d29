/*
 * Forwards focus changes of a watched extra window to App.handleWindowFocus, which decides whether
 * the app went to background.
 */
package javax.microedition.midlet;

import android.view.ViewTreeObserver;

final class FocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener
{
	private App app;
	
	FocusChangeListener(App app)
	{
		this.app = app;
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		app.handleWindowFocus(hasFocus);
	}
}
