package javax.microedition.midlet;

import com.solsatra.android2d.socialnetwork.FacebookManager;

/**
 * Lifecycle hook points; their bodies are empty, so calling them has no effect.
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
