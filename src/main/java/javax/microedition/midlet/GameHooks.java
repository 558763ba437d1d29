package javax.microedition.midlet;

import com.solsatra.android2d.socialnetwork.FacebookManager;

/**
 * Lifecycle hook points of the MIDlet. The social layer (FacebookManager) answers the ones it has; onCreate starts its
 * SDK, whose callbacks then take the activity results. The others have no work to do.
 */
public final class GameHooks extends FacebookManager {
	public static void onStartHook() {
	}

	public static void onStopHook() {
	}

	public static void onDestroyHook() {
	}

	public static void onRestart() {
	}

	public static void onCreate() {
		initSdk();
	}

	public static void onNewIntent() {
	}

	public static void onSaveInstanceState() {
	}

	public static void onConfigurationChanged() {
	}

	public static void onWindowFocusChanged() {
	}
}
