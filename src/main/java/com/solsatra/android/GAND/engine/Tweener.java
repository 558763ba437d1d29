/*
 * Each public create overload maps its value class to one of Tween's value-type ids and funnels
 * into one builder. The builder reuses a pooled tween or builds a new one, restarts it with the
 * target, end, easing, duration, delay and listener, appends it to the active list and starts it
 * only on request. update steps running tweens under the current city's pause state and pools
 * finished ones, while restartFor flags tweens on a target so they jump to their end. The many
 * named wrappers below forward to either the stopped or the started path.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.balance.CityManager;

import java.util.Vector;

/**
 * Static registry. Active tweens advance once per update, and finished ones are pooled and
 * handed out again by create.
 */
public final class Tweener {
	/**
	 * create appends here; update removes finished tweens that are not persistent.
	 */
	private static Vector activeTweens;
	/**
	 * create takes from the end, so the most recently finished tween is reused first.
	 */
	private static Vector pooledTweens;

	static {
		activeTweens = new Vector();
		pooledTweens = new Vector();
	}


	// METHOD # 1 - restartFor
	public static void restartFor(Object target) {
		
		Vector tweens = activeTweens;
		Object obj = target;

		// Only flags tweens, matching by reference and not by equals; each flagged tween jumps to
		// its end, firing its chain and listener, on its next step during a later update, not
		// here.
		for(int i = tweens.size() - 1; i >= 0; i--) {
			
			Tween t = (Tween)tweens.elementAt(i);
			
			// Tweens not yet started and finished ones are left alone, but ones still waiting out
			// their delay are flagged.
			if(t.running && !t.finished && obj == t.target) {				
				t.restartPending = true;				
			}
		}
	}

	// METHOD # 2 - update
	public static void update() {
		
		// With no current city nothing counts as paused.
		boolean pause = CityManager.getCurrentCity() != null ? CityManager.getCurrentCity().isPaused() : false;
		Vector activeTweens = Tweener.activeTweens;
		Vector pooledTweens = Tweener.pooledTweens;

		// Walking backwards keeps the indices still to visit valid when removeElementAt shifts
		// later elements down.
		for(int i = activeTweens.size() - 1; i >= 0; i--) {
			
			Tween t = (Tween)activeTweens.elementAt(i);
			
			// A tween that finishes during a step stays in the list until the next call moves it;
			// persistent ones stay here, finished and skipped, until restarted.
			if(t.finished) {				
				if (!t.persistent) {
					activeTweens.removeElementAt(i);
					pooledTweens.addElement(t);
				}
			} else {
				// Created but unstarted tweens are skipped until start or a chain sets them
				// running.
				if(t.running) {
					t.update(pause);
				}
			}				
		}
	}	
	
	
	/**
	 * Public create overloads leave the tween stopped but already in the active list, so a later
	 * start or a chain begins it.
	 */
	public static Tween create(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback, false);
	}
	
	public static Tween create(Position start, Position goal, int easeid, float duration, float delay) {
		return create(start, goal, easeid, duration, delay, null);
	}	
	
	public static Tween create(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return create(start, goal, easeid, duration, delay, null);
	}
	
	public static Tween create(FloatTweenValue initial, FloatTweenValue end, int easeid, float duration, float delay, Tweenable callback) {
		return create(initial, end, easeid, duration, delay, callback, false);
	}
	
	public static Tween create(Alpha from, Alpha to, int easeid, float duration, float delay) {
		return create(from, to, easeid, duration, delay, null, false);
	}

	
	public static Tween create(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback, false);
	}	

	public static Tween create(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		// 1 is Tween's Position id; relative true makes goal an offset from the target's current
		// value.
		return create(start, goal, 1, easeid, relative, duration, delay, callback, false);
	}

	public static Tween create(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback, false);
	}
	
	public static Tween create(Alpha from, Alpha to, int easeid, float duration, float delay, Tweenable callback) {
		return create(from, to, easeid, duration, delay, callback, false);
	}
		
	/**
	 * The literal ids passed here and below must match Tween's private value-type constants:
	 * Position 1, Vec2 2, float 3, Alpha 4, AnimationTrack 5.
	 */
	private static Tween create(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(start, goal, 2, easeid, duration, delay, callback, autostart);
	}

	private static Tween create(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(start, goal, 1, easeid, duration, delay, callback, autostart);
	}
			
	private static Tween create(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(start, goal, 3, easeid, duration, delay, callback, autostart);
	}
	
	private static Tween create(Alpha start, Alpha goal, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(start, goal, 4, easeid, duration, delay, callback, autostart);
	}
	
	private static Tween create(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(start, goal, 5, easeid, duration, delay, callback, autostart);
	}
	
	private static Tween create(Object target, Object initialValue, int valTypeId, int easeid, float duration, float delay, Tweenable callback, boolean autostart) {
		return create(target, initialValue, valTypeId, easeid, false, duration, delay, callback, autostart);
	}
	
	
	/**
	 * The returned object may have been handed out before, so a non-persistent tween must not be
	 * used after it finishes, because the next create may reconfigure it.
	 */
	private static Tween create(Object target, Object finalValue, int valTypeId, int easeid, boolean relative, float duration, float delay, Tweenable callback, boolean autostart) 
	{
		Tween tween;
		Vector pooledTweens = Tweener.pooledTweens;
		
		if(pooledTweens.isEmpty()) {
			tween = new Tween(target, finalValue, valTypeId, duration);
		} else {
			tween = (Tween)pooledTweens.lastElement();
			pooledTweens.removeElementAt(pooledTweens.size() - 1);
		}

		// restart applies the requested easing, relative flag, delay and listener over the linear,
		// no-delay setup a fresh constructor leaves.
		tween.restart(target, finalValue, valTypeId, easeid, relative, duration, delay, callback);
		// Appended even when not started, so update can find it once it is started.
		activeTweens.addElement(tween);
		
		if(autostart) {
			tween.start();			
		}
		
		return tween;
	}
	
		

	/**
	 * createStarted overloads are create with autostart, so the delay counts from this call.
	 */
	public static Tween createStarted(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay, null);
	}

	public static Tween createStarted(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay, null);
	}
	
	public static Tween createStarted(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback, true);
	}


	public static Tween createStarted(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start,goal,easeid,duration,delay,callback,true);
	}
	
	public static Tween createStarted(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return create(start, goal, 1, easeid, relative, duration, delay, callback, true);
	}
	
	public static Tween createStarted(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback, true);
	}		

	public static Tween createStarted(FloatTweenValue initial, FloatTweenValue end, int easeid, float duration, float delay, Tweenable callback) {
		return create(initial, end, easeid, duration, delay, callback, true);
	}
		
	/**
	 * Tweens still held elsewhere stop being stepped, and create builds new ones until finished
	 * tweens refill the pool.
	 */
	public static void clearAll() {
		pooledTweens.removeAllElements();
		activeTweens.removeAllElements();
	}

	// The game names each tween by what it animates; all are create (chained, started by the tween
	// before) or createStarted (running now).

	public static Tween start(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween start(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween start(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, relative, duration, delay, callback);
	}

	public static Tween start(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween start(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween start(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	/**
	 * create followed by start, which is the same as createStarted.
	 */
	public static Tween start(Alpha start, Alpha goal, int easeid, float duration, float delay, Tweenable callback) {
		Tween tween = create(start, goal, easeid, duration, delay, callback);
		tween.start();
		return tween;
	}

	public static Tween startTween(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tween(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween tween(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tween(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, relative, duration, delay, callback);
	}

	public static Tween tween(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween tween(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tween(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tween(Alpha start, Alpha goal, int easeid, float duration, float delay) {
		Tween tween = create(start, goal, easeid, duration, delay);
		tween.start();
		return tween;
	}

	public static Tween tween(Alpha start, Alpha goal, int easeid, float duration, float delay, Tweenable callback) {
		Tween tween = create(start, goal, easeid, duration, delay, callback);
		tween.start();
		return tween;
	}

	/**
	 * This Position overload stays stopped, while the Vec2 overload below is started.
	 */
	public static Tween tweenLinked(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, relative, duration, delay, callback);
	}

	public static Tween tweenLinked(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween animate(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween animate(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, relative, duration, delay, callback);
	}

	public static Tween moveTo(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween moveTo(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tweenTo(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween tweenTo(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	/**
	 * Unlike Tween.scaleTo, this one starts the tween at once.
	 */
	public static Tween scaleTo(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween scaleFrom(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tweenColor(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	public static Tween tweenScaleStart(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}

	public static Tween applyTween(Position start, Position goal, int easeid, float duration, float delay) {
		return createStarted(start, goal, easeid, duration, delay);
	}

	/**
	 * createTween, createMove, appendTween, queue and tweenScale all leave the tween stopped, as
	 * create does.
	 */
	public static Tween createTween(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return create(start, goal, easeid, duration, delay);
	}

	public static Tween createTween(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback);
	}

	public static Tween createMove(Position start, Position goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback);
	}

	public static Tween createPositionTween(Position start, Position goal, int easeid, boolean relative, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, relative, duration, delay, callback);
	}

	public static Tween appendTween(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay) {
		return create(start, goal, easeid, duration, delay);
	}

	public static Tween queue(AnimationTrack start, AnimationTrack goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback);
	}

	public static Tween tweenScale(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback) {
		return create(start, goal, easeid, duration, delay, callback);
	}

	/** Stops the running tweens of target (each jumps to its end). */
	public static void cancel(Object target) {
		restartFor(target);
	}

	/**
	 * Same as cancel: the tweens finish at their end value on their next step and are not removed
	 * here.
	 */
	public static void stop(Object target) {
		restartFor(target);
	}

	/**
	 * create followed by start, so it runs from this call.
	 */
	public static Tween fadeTo(Alpha start, Alpha goal, int easeid, float duration, float delay, Tweenable callback) {
		Tween tween = create(start, goal, easeid, duration, delay, callback);
		tween.start();
		return tween;
	}

	public static Tween startValue(FloatTweenValue start, FloatTweenValue goal, int easeid, float duration, float delay, Tweenable callback) {
		return createStarted(start, goal, easeid, duration, delay, callback);
	}
}
