/*
 * Keeps the application's foreground flag and focus tracking in step with activity lifecycle
 * events. On resume it marks the app foreground (notifying tracking only on a change) and wraps
 * the activity window's callback in a WindowCallbackWrapper so focus changes reach
 * App.handleWindowFocus. On API 18+ it also attaches the app's shared attach and focus listeners
 * to another top window. On pause it cancels any delayed focus event and restores the original
 * callback, so the next resume wraps afresh without nesting.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
	private App app;
	
	ActivityLifecycleTracker(App app)
	{
		this.app = app;
	}
	
	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		
	}

	@Override
	public final void onActivityDestroyed(Activity activity)
	{
	}
	
	@Override
	public final void onActivityPaused(Activity activity)
	{
		Window.Callback callback = activity.getWindow().getCallback();
		// Only a window wrapped in onActivityResumed has a pending runnable; clearing it under the
		// wrapper's lock stops a delayed focus loss from firing after the pause.
		if (callback instanceof WindowCallbackWrapper)
		{
			WindowCallbackWrapper wrappedCallback = (WindowCallbackWrapper) callback;
			synchronized (wrappedCallback)
			{
				wrappedCallback.pendingFocusRunnable = null;
			}
			// Restore the original callback w/o increasing the wrapping depth
			activity.getWindow().setCallback(wrappedCallback.delegate);
		}
	}
	
	@Override
	public final void onActivityResumed(Activity activity)
	{
		if (!app.inForeground)
		{
			app.inForeground = true;
			App.notifyForeground();
		}
		// Wrap the window callback if needed (only once per window)
		Window.Callback callback = activity.getWindow().getCallback();
		if (!(callback instanceof WindowCallbackWrapper))
		{
			WindowCallbackWrapper wrappedCallback = new WindowCallbackWrapper(callback);
			activity.getWindow().setCallback(wrappedCallback);
		}
		
		if (App.sdkVersion >= 18)
		{
			View rootView = activity.getWindow().getDecorView().getRootView();
			View currentRootView = app.currentActivity != null ?
					app.currentActivity.getWindow().getDecorView().getRootView() : null;
			View topView = WindowViews.getTopWindowView();
			
			// Listeners go only on a window that is neither this activity's nor the previous
			// one's, such as a dialog of this process, since activity windows report focus through
			// the wrapper.
			if (topView != null && topView != rootView && topView != currentRootView)
			{
				ViewTreeObserver observer = topView.getViewTreeObserver();
				observer.addOnWindowAttachListener(app.attachListener);
				observer.addOnWindowFocusChangeListener(app.focusListener);
			}
		}
		// Set last, so the check above still compares against the previously resumed activity.
		app.currentActivity = activity;
	}
	
	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}
	
	@Override
	public final void onActivityStarted(Activity activity)
	{
	}
	
	@Override
	public final void onActivityStopped(Activity activity)
	{
	}
}
