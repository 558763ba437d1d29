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
}
