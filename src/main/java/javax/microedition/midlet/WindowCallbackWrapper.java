/*
 * Window.Callback decorator that ActivityLifecycleTracker installs on resume and removes on pause.
 * Every callback is passed straight to the original delegate; window focus changes are also
 * reported to App.handleWindowFocus so the app can tell foreground from background. On API 25 a
 * focus loss is deferred by 100 ms through PendingFocusRunner, and a pause inside that gap clears
 * pendingFocusRunnable and drops the event.
 */
package javax.microedition.midlet;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public final class WindowCallbackWrapper implements Window.Callback
{
	// Original callback that every call is forwarded to
	Window.Callback delegate;
	// Delayed focus change still to be delivered; cleared when the activity pauses
	Runnable pendingFocusRunnable = null;
	
	/**
	 * The callback must be non-null, as every method below calls it without a check.
	 */
	public WindowCallbackWrapper(Window.Callback callback)
	{
		this.delegate = callback;
	}
	
	@Override
	public final boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		return delegate.dispatchGenericMotionEvent(event);
	}
	
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		return delegate.dispatchKeyEvent(event);
	}
	
	@Override
	public final boolean dispatchKeyShortcutEvent(KeyEvent event)
	{
		return delegate.dispatchKeyShortcutEvent(event);
	} 
	
	@Override
	public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		return delegate.dispatchPopulateAccessibilityEvent(event);
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event)
	{
		return delegate.dispatchTouchEvent(event);
	}
	
	@Override
	public final boolean dispatchTrackballEvent(MotionEvent event)
	{
		return delegate.dispatchTrackballEvent(event);
	}
	
	@Override
	public final void onActionModeFinished(ActionMode mode)
	{
		delegate.onActionModeFinished(mode);
	}
	
	@Override
	public final void onActionModeStarted(ActionMode mode)
	{
		delegate.onActionModeStarted(mode);
	}
	
	@Override
	public final void onAttachedToWindow()
	{
		delegate.onAttachedToWindow();
	}
	
	@Override
	public final void onContentChanged()
	{
		delegate.onContentChanged();
	}
	
	@Override
	public final boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		return delegate.onCreatePanelMenu(featureId, menu);
	}
	
	@Override
	public final View onCreatePanelView(int featureId)
	{
		return delegate.onCreatePanelView(featureId);
	}
	
	@Override
	public final void onDetachedFromWindow()
	{
		delegate.onDetachedFromWindow();
	}
	
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return delegate.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public final boolean onMenuOpened(int featureId, Menu menu)
	{
		return delegate.onMenuOpened(featureId, menu);
	}
	
	@Override
	public final void onPanelClosed(int featureId, Menu menu)
	{
		delegate.onPanelClosed(featureId, menu);
	}
	
	@Override
	public final boolean onPreparePanel(int featureId, View v, Menu menu)
	{
		return delegate.onPreparePanel(featureId, v, menu);
	}
	
	@Override
	public final boolean onSearchRequested()
	{
		return delegate.onSearchRequested();
	}
	
	@Override
	public final boolean onSearchRequested(SearchEvent searchEvent)
	{
		return delegate.onSearchRequested(searchEvent);
	}
	
	@Override
	public final void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
	{
		delegate.onWindowAttributesChanged(attrs);
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		// Only a focus loss on API 25 is deferred; gaining focus, and any event on other levels,
		// is reported at once. Example: on API 25, false stores a FocusDelayRunner(false) and
		// posts a PendingFocusRunner; if the activity pauses within 100 ms, the runnable is nulled
		// and App never sees this loss.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && !hasFocus)
		{
			// On API level 25, focus loss is handled after a short delay
			pendingFocusRunnable = new FocusDelayRunner(this, hasFocus);
			Looper mainLooper = Looper.getMainLooper();
			// Bound to the main looper so the delayed check runs on the UI thread, where focus and
			// lifecycle callbacks also run.
			Handler mainHandler = new Handler(mainLooper);
			mainHandler.postDelayed(new PendingFocusRunner(this), 100);
		}
		else
		{
			// Relies on App.onCreate having published the singleton.
			App.getInstance().handleWindowFocus(hasFocus);
		}
		
		// The delegate is told after the app's handling in both branches, so the activity still
		// receives every focus event.
		delegate.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback)
	{
		return delegate.onWindowStartingActionMode(callback);
	}
	
	@Override
	public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type)
	{
		return delegate.onWindowStartingActionMode(callback, type);
	}
}
