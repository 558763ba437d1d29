/*
 * Application class that owns the foreground/background state shared by the lifecycle tracker,
 * window listeners, screen-off receiver and memory trims. Each of these changes inForeground and
 * calls notifyForeground or notifyBackground only on an actual transition, which resumes or pauses
 * the TrackingManager if one exists. onCreate must run first: it publishes the singleton, builds
 * the API 18+ listeners and registers the lifecycle callbacks and screen-off receiver.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;

public class App extends Application
{
	private static App m_instance = null;
	public static App getInstance() { return m_instance; }
	
	final static int sdkVersion = Build.VERSION.SDK_INT;
	private ActivityLifecycleTracker lifecycleTracker;
	/**
	 * Created only on API 18+, where these ViewTreeObserver listener types exist; they stay null
	 * below that level.
	 */
	ViewTreeObserver.OnWindowAttachListener attachListener;
	ViewTreeObserver.OnWindowFocusChangeListener focusListener;
	boolean inForeground = false;
	Activity currentActivity = null;
	
	
	static void notifyForeground()
	{
		if (TrackingManager.getInstance() != null)
		{
			TrackingManager.getInstance().resume();
		} 
	}

	static void notifyBackground()
	{
		if (TrackingManager.getInstance() != null)
		{
			TrackingManager.getInstance().pause();
		}
	}
	
	final void handleWindowFocus(boolean windowHasFocus)
	{
		if (windowHasFocus && !inForeground)
		{
			inForeground = true;
			notifyForeground();
		}
		else if (!windowHasFocus && inForeground)
		{
			// A focus loss counts as going to background only when no window of the process holds
			// focus. If another window such as a dialog took focus, the listeners move onto the
			// top window so that its later focus loss is heard.
			if (!WindowViews.hasFocusedWindow())
			{
				inForeground = false;
				notifyBackground();
			}
			else if (sdkVersion >= 18)
			{
				View rootView = currentActivity.getWindow().getDecorView().getRootView();
				View topView = WindowViews.getTopWindowView();
				
				if (topView != null && topView != rootView)
				{
					ViewTreeObserver observer = topView.getViewTreeObserver();
					observer.addOnWindowAttachListener(attachListener);
					observer.addOnWindowFocusChangeListener(focusListener);
				}
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	   
		m_instance = this;
		lifecycleTracker = new ActivityLifecycleTracker(this);
		
		// The listeners are built before the lifecycle callbacks are registered, so the first
		// onActivityResumed can already attach them.
		if (sdkVersion >= 18)
		{
			attachListener = new AttachListener(this);
			focusListener = new FocusChangeListener(this);
		}

		registerActivityLifecycleCallbacks(lifecycleTracker);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			registerReceiver(new ScreenOffReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_EXPORTED);
		else
			registerReceiver(new ScreenOffReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN and higher levels mean the UI is no longer visible, so the app is
		// marked background once.
		if (inForeground && level >= TRIM_MEMORY_UI_HIDDEN)
		{
			inForeground = false;
			notifyBackground();
		}
	}
}
