/*
 * Moves the shared attach and focus listeners when a watched window is detached.
 */
package javax.microedition.midlet;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

final class AttachListener implements ViewTreeObserver.OnWindowAttachListener
{
	private App app;
	
	AttachListener(App app)
	{
		this.app = app;
	}
	
	@Override
	public final void onWindowAttached()
	{

	}
	
	@Override
	public final void onWindowDetached()
	{
		// Removes both listeners from every decor view first, so no window keeps a stale or
		// duplicate registration. It then re-adds them to the topmost window unless that is the
		// current activity's own window, which reports focus through its callback wrapper.
		List<View> windowViews = WindowViews.getWindowViews();
		int size = windowViews.size();

		for (int i = 0; i < size; i++)
		{
			ViewTreeObserver observer = windowViews.get(i).getViewTreeObserver();
			observer.removeOnWindowAttachListener(app.attachListener);
			observer.removeOnWindowFocusChangeListener(app.focusListener);
		}
		
		View rootView = app.currentActivity != null ?
				app.currentActivity.getWindow().getDecorView().getRootView() : null;
		View topView = WindowViews.getTopWindowView();
		
		if (topView != null && topView != rootView)
		{
			ViewTreeObserver observer = topView.getViewTreeObserver();
			observer.addOnWindowAttachListener(app.attachListener);
			observer.addOnWindowFocusChangeListener(app.focusListener);
		}
	}
}
