/*
 * Callback a Tween calls when it finishes, after starting its chained tweens.
 */
package com.solsatra.android.GAND.engine;

public interface Tweenable
{
	public void onTweenFinished(Tween tween);
}
