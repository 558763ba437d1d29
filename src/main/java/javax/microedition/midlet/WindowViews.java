package javax.microedition.midlet;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the decor views of all windows in the process by reflection on hidden framework classes;
 * any reflection failure yields an empty list.
 */
final class WindowViews
{
	// Different names for different Android versions
	private static final String DECOR_VIEW_CLASS_NAMES[] =
	{
			"com.android.internal.policy.DecorView",
			"com.android.internal.policy.impl.PhoneWindow$DecorView",
			"com.android.internal.policy.impl.PhoneWindow.DecorView",
			"com.android.internal.policy.PhoneWindow$DecorView",
			"com.android.internal.policy.PhoneWindow.DecorView",
	};
	
	/**
	 * Exact class match only, so subclasses are not counted. Names absent on this platform version
	 * are logged and skipped.
	 */
	private static boolean isDecorView(View view)
	{
		boolean result = false;
		Class<? extends View> viewClass = view.getClass();
		String classNames[] = DECOR_VIEW_CLASS_NAMES;
		int length = 5;
		
		for (int i = 0; i < length; i++)
		{
			String className = classNames[i];
			
			try
			{
				if (viewClass == Class.forName(className))
				{
					result = true;
					break;
				}
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	// Returns a list of the decor views of the windows in the current process
	public static List<View> getWindowViews()
	{
		ArrayList<View> viewList = new ArrayList<View>();
		
		try
		{
			Object obj;
			Field field;
			// From API level 17 the views are held by WindowManagerGlobal
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				Class<?> windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
				Method method = windowManagerClass.getMethod("getInstance");
				obj = method.invoke(null);
				// mViews is private, so access must be forced.
				field = obj.getClass().getDeclaredField("mViews");
				field.setAccessible(true);
				Object views = field.get(obj);
				// API 17 and 18 keep the views in an array, later versions in a list
				if (views instanceof View[])
				{
					for (View view : (View[]) views)
					{
						viewList.add(view);
					}
				}
				else
				{
					for (View view : (List<View>) views)
					{
						viewList.add(view);
					}
				}
			}
			else
			{
				// Below API 17 the views sit in a View[] on the static sWindowManager held by
				// WindowManagerImpl.
				Class<?> windowManagerClass = Class.forName("android.view.WindowManagerImpl");
				field = windowManagerClass.getDeclaredField("sWindowManager");
				field.setAccessible(true);
				obj = field.get(null);
				field = obj.getClass().getDeclaredField("mViews");
				field.setAccessible(true);
				View viewArray[] = (View[]) field.get(obj);
				int length = viewArray.length;
				
				for (int i = 0; i < length; i++)
				{
					viewList.add(viewArray[i]);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Keep only the decor views
		for (int j = viewList.size() - 1; j >= 0; j--)
		{
			View view = viewList.get(j);
			
			if (!isDecorView(view))
			{
				viewList.remove(view);
			}
		}
		
		return viewList;
	}
	
	// Returns the last decor view in the list, or null if there is none
	public static View getTopWindowView()
	{
		List<View> windowViews = getWindowViews();
		View view = null;
		
		// An empty list, including after a reflection failure, gives null; callers check for it.
		if (windowViews.size() > 0)
		{
			view = windowViews.get(windowViews.size() - 1);
		}
		
		return view;
	}
	
	public static boolean hasFocusedWindow()
	{
		List<View> windowViews = getWindowViews();
		// Order does not matter; any focused decor view counts. An empty list gives false, which
		// callers treat as background.
		for (int i = windowViews.size() - 1; i >= 0; i--)
		{
			View v = windowViews.get(i);
			
			if (v.hasWindowFocus()) {
				return true;
			}
		}
		
		return false;
	}
}
