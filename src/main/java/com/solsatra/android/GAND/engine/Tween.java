/*
 * Moves part of a target object from a captured start value to an end value over a duration,
 * writing the eased value back into the target on every step. A value-type id decides how start
 * and end are read from and written to the target (float, int, colour channels, Vec2 or Position),
 * and an easing id picks the curve. restart fixes both and resets repeats, reversal, channel and
 * the chain list, so chain, loopForever and channel changes must come after it. Tweener drives
 * update, which accumulates frame time, waits out the delay, handles repeats and finishing, then
 * eases and writes. On finishing, chained tweens recapture their start from their targets and
 * start, and then the listener is told.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.balance.FrameTimer;

import java.util.Vector;

public final class Tween
{
	// Constructors
	public Tween(Alpha from, Alpha to, float duration)
	{
		// Delegates down to restart as an integer-type tween with linear easing (id 0), no delay,
		// no listener and an absolute end.
		this(from, to, 0, duration);
	}
	
	private Tween(Alpha from, Alpha to, int easingMode, float duration)
	{
		this(from, to, 0, duration, 0.0f);
	}
	
	private Tween(Alpha from, Alpha to, int easingMode, float duration, float delay)
	{
		this(from, to, easingMode, duration, 0.0f, null);
	}
	
	private Tween(Alpha from, Alpha to, int easingMode, float duration, float delay, Tweenable listener)
	{
		this(from, to, easingMode, false, duration, delay, null);
	}
	
	private Tween(Alpha from, Alpha to, int easingMode, boolean relative, float duration, float delay, Tweenable listener)
	{
		restart(from, to, VALUE_TYPE_INTEGER, easingMode, false, duration, delay, listener);
	}
	
	/**
	 * Tweener.create builds one this way only when its pool is empty, then calls restart again
	 * with the real easing, delay, relative flag and listener.
	 */
	public Tween(Object target, Object endPoint, int valueType, float duration)
	{
		this(target, endPoint, valueType, 0, duration);
	}
	
	private Tween(Object target, Object endPoint, int valueType, int easingMode, float duration)
	{
		this(target, endPoint, valueType, 0, duration, 0.0f);
	}
	
	private Tween(Object target, Object endPoint, int valueType, int easingMode, float duration, float delay)
	{
		this(target, endPoint, valueType, easingMode, duration, 0.0f, null);
	}
	
	private Tween(Object target, Object endPoint, int valueType, int easingMode, float duration, float delay, Tweenable listener)
	{
		restart(target, endPoint, valueType, easingMode, false, duration, delay, null);
	}
	
	// Public Methods
	public void update(boolean honorPause)
	{
		// Tweener passes the city's pause state as honorPause, so the tween's own paused flag only
		// holds it back while the city is paused; otherwise it steps on every call.
		if (!honorPause || !paused) {
			step(FrameTimer.getDeltaTime());
		}
	}
	
	/**
	 * Delay and duration count from here because elapsed is zeroed, and restart leaves running and
	 * elapsed alone, so a tween from Tweener.create without autostart is skipped by Tweener.update
	 * until this runs.
	 */
	public void start()
	{
		running = true;
		elapsed = 0.0f;
	}
	
	/**
	 * Rebuilds all settings: repeat count back to 1, reversal off, channel to all axes, an empty
	 * chain list, and the start value recaptured from the target's current state.
	 */
	public void restart(Object target, Object endPoint, int valueType, int easingMode, boolean relative, float duration, float delay, Tweenable listener)
	{
		configure(target, endPoint, valueType, easingMode, relative, duration, delay, 1, false, listener);
	}	
	
	/**
	 * Returns the argument rather than this, so a.chain(b).chain(c) plays a, then b, then c; only
	 * tweens in Tweener's active list get stepped once started.
	 */
	public Tween chain(Tween tween)
	{
		chained.addElement(tween);
		return tween;
	}
	
	/**
	 * With repeatCount -1 step never finishes, and reversed makes restoreTarget swap start and end
	 * before each pass, giving an endless back-and-forth; call it after restart, which resets both
	 * fields.
	 */
	public void loopForever(int easingMode, boolean relative)
	{
		repeatCount = -1;
		reversed = true;
	}
	
	/**
	 * Linear blend: pos 250 of total 1000 from 0 to 100 gives 25; total must be nonzero, since
	 * float division by zero gives infinity or NaN rather than an exception.
	 */
	public static final float interpolate(float start, float end, float pos, float total)
	{
		return (end - start) * pos / total + start;
	}
	
	
	// Public Attributes
	public float elapsed;
	/**
	 * step overwrites this object's fields; Tweener.restartFor matches tweens to it by reference.
	 */
	public Object target;
	public Tweenable listener;
	/**
	 * Read only when update gets honorPause true.
	 */
	public boolean paused;		
	public boolean running;
	/**
	 * Once set, Tweener pools the tween on its next update unless persistent.
	 */
	public boolean finished;
	/**
	 * AXIS_ALL (0) writes both x and y of a Vec2 or Position target, AXIS_X (1) only x, AXIS_Y (2)
	 * only y; restart resets it to 0.
	 */
	public int channel;
	/**
	 * Set by Tweener.restartFor; the next step consumes it and jumps straight to the end value,
	 * skipping any remaining delay.
	 */
	public boolean restartPending;	
	
	// Private Methods
	
	private float easeLinear(float start, float end, float pos)
	{
		return interpolate(start, end, pos, duration);
	}		
	
	private float easeInQuad(float start, float end, float pos)
	{
		// Divides by durationSquared, which computeDeltas sets: 0 to 100 over 1000 gives 25 at pos
		// 500.
		return ((end - start) * pos * pos) / durationSquared + start;
	}
	
	private float easeOutQuad(float start, float end, float pos)
	{
		// Runs easeInQuad backwards in time with start and end swapped, so motion is fast then
		// slow: 0 to 100 over 1000 gives 100 - 25 = 75 at pos 500.
		return easeInQuad(end, start, duration - pos);
	}
	
	private float easeInOutQuad(float start, float end, float pos)
	{
		// The first half eases in from start toward the midpoint; the second mirrors time about
		// the half and eases from end toward the midpoint. For 0 to 100 over 1000, pos 250 gives
		// 12.5 and pos 750 gives 87.5.
		if (pos < duration / 2.0f) {
			float half = duration / 2.0f;
			return ((end + start) / 2.0f - start) * pos * pos / (half * half) + start;
		} else {
			float half = duration / 2.0f;
			float mirrored = half - (pos - half);
			return ((end + start) / 2.0f - end) * mirrored * mirrored / (half * half) + end;
		}					
	}
	
	private float easeCustomPolynomial(float start, float end, float pos)
	{		
		// Quintic curve in normalised time x whose coefficients sum to 1, so x = 1 lands exactly
		// on end; x = 0.5 gives about 0.906 of the way.
		float x = pos / duration;
		float x2 = x * x;
		float x3 = x2 * x;
		float x4 = x2 * x2;
		float x5 = x3 * x2;
		return	((polyCoefficients[4] * x5) +
				(polyCoefficients[3] * x4) +
				(polyCoefficients[2] * x3) +
				(polyCoefficients[1] * x2) +
				(polyCoefficients[0] * x)) * (end - start) + start;
	}

	private float easeOutBounce(float start, float end, float pos)
	{
		// Piecewise parabolas over normalised time: the first segment reaches end at t = 1/2.75,
		// and each later one dips back to 0.75, 0.9375 and then 0.984375 of the way and rises
		// again, ending exactly on end at t = 1.
		float c = end - start;
		float t = pos / duration;
		if (t < (1.0f / 2.75f)) {
			return c * (7.5625f * t * t) + start;
		}
		else if (t < (2.0f / 2.75f))
		{
			// The compound assignment shifts t to the segment centre and copies it into postFix,
			// so the product is 7.5625 times the shifted t squared.
			float postFix = t -= (1.5f / 2.75f);
			return c * (7.5625f * (postFix) * t + 0.75f) + start;
		}
		else if (t < (2.5 / 2.75))
		{
			float postFix = t -= (2.25f / 2.75f);
			return c * (7.5625f * (postFix) * t + 0.9375f) + start;
		}
		else
		{
			float postFix = t -= (2.625f / 2.75f);
			return c * (7.5625f * (postFix) * t + 0.984375f) + start;
		}
	}
	
	private float easeOutInQuad(float start, float end, float pos)
	{
		// Mirrors easeOutBounce in both time and value, so the bounces come early and pos 0 yields
		// start while pos duration yields end.
		return end - easeOutBounce(start, end, duration - pos) + start;
	}
	
	private float easeOutInBounce(float start, float end, float pos)
	{
		// Reaches the midpoint by half the duration using easeOutInQuad at double speed, then goes
		// on to end with easeOutBounce at double speed, each scaled by half: 0 to 100 gives 50 at
		// pos = duration / 2.
		if (pos < duration / 2.0f) {
			return easeOutInQuad(start, end, pos * 2.0f) * 0.5f + start * 0.5f;
		}
		else
		{
			return easeOutBounce(start, end, pos * 2.0f - duration) * 0.5f + end * 0.5f;
		}
	}	
		
	private void configure(Object target, Object endPoint, int valueType, int easingMode, boolean relative, float duration, float delay, int repeatCount, boolean reversed, Tweenable listener)
	{
		initialize(target, endPoint, valueType, easingMode, relative, duration, delay, 1, false, listener);	
	}
	
	
	private void initialize(Object target, Object endPoint, int valueType, int easingMode, boolean relative, float duration, float delay, int repeatCount, boolean reversed, Tweenable listener)
	{
		// target, valueType and relative have to be stored before captureStartValues, which reads
		// all three.
		this.target = target;
		this.valueType = valueType;
		this.relative = relative;
		finished = false;

		// Capture the start/end points of the animation
		captureStartValues(endPoint);
		
		easingId = easingMode;
		this.duration = duration;
		this.delay = delay;
		channel = 0;
		this.repeatCount = repeatCount;
		this.reversed = reversed;
		repeatCounter = 0;
		
		// Only ids 1 to 3 call computeDeltas, which recomputes durationSquared from the duration
		// just stored; easeInQuad, and through it easeOutQuad, divides by it.
		switch(easingId)
		{
			case EASE_IN_QUAD:
				computeDeltas();
				break;
			case EASE_OUT_QUAD:
				computeDeltas();
				break;
			case EASE_IN_OUT_QUAD:
				computeDeltas();
				break;
		}
		this.listener = listener;
		// A fresh list drops any chain left from an earlier use of a pooled tween.
		chained = new Vector();		
	}
	
	private void captureStartValues(Object endPoint)
	{
		// Copies the target's current value into a new start object, and sets end to endPoint
		// (absolute) or start plus endPoint (relative): a float target at 10 with endPoint 5 ends
		// at 15 when relative and at 5 otherwise. Float, int and colour ends are copied by field,
		// so later changes to endPoint do not move them.
		switch (valueType)
		{
			case VALUE_TYPE_FLOAT:
				startValue = new FloatTweenValue(0.0f);
				endValue = new FloatTweenValue(0.0f);
				((FloatTweenValue) startValue).value = ((FloatTweenValue) target).value;
				if (relative)
				{
					((FloatTweenValue) endValue).value =  ((FloatTweenValue) startValue).value + ((FloatTweenValue) endPoint).value;
				}
				else
				{
					((FloatTweenValue) endValue).value = ((FloatTweenValue) endPoint).value;
				}
				break;
			case VALUE_TYPE_INTEGER:
				startValue = new Alpha(0);
				endValue = new Alpha(0);			
				((Alpha) startValue).value = ((Alpha) target).value;
				if (relative)
				{
					((Alpha) endValue).value = ((Alpha) startValue).value + ((Alpha) endPoint).value;
				}
				else
				{
					((Alpha) endValue).value = ((Alpha) endPoint).value;
				}
				break;			
			case VALUE_TYPE_ANIMATION_TRACK:
				startValue = new AnimationTrack(0);
				endValue = new AnimationTrack(0);			
				((AnimationTrack) startValue).color = ((AnimationTrack) target).color;
				if (relative)
				{
					((AnimationTrack) endValue).color = ((AnimationTrack) startValue).color + ((AnimationTrack) endPoint).color;
				}
				else
				{
					((AnimationTrack) endValue).color = ((AnimationTrack) endPoint).color;
				}
				break;
			case VALUE_TYPE_VEC2:
				startValue = new Vec2();
				endValue = new Vec2();				
				((Vec2) startValue).set((Vec2) target);
				if (relative)
				{
					((Vec2) endValue).x = ((Vec2) startValue).x + ((Vec2) endPoint).x;
					((Vec2) endValue).y = ((Vec2) startValue).y + ((Vec2) endPoint).y;				
				}
				else
				{
					((Vec2) endValue).set((Vec2) endPoint);				
				}
				break;
			case VALUE_TYPE_POSITION:
				startValue = new Position();
				endValue = new Position();				
				((Position) startValue).set((Position) target);
				if (relative)
				{
					((Position) endValue).x = ((Position) startValue).x + ((Position) endPoint).x;
					((Position) endValue).y = ((Position) startValue).y + ((Position) endPoint).y;				
					((Position) endValue).z = ((Position) startValue).z + ((Position) endPoint).z;					
				}
				else
				{
					((Position) endValue).set((Position) endPoint);				
				}
				break;
			case VALUE_TYPE_NONE:
				startValue = endValue = null;
				break;								
		}		
	}
	
	private void computeDeltas()
	{
		switch(valueType)
		{
			case VALUE_TYPE_FLOAT:
				deltaX[0] = ((FloatTweenValue) endValue).value - ((FloatTweenValue) startValue).value;
				deltaY[0] = 0.0f;
				break;
			case VALUE_TYPE_INTEGER:
				deltaX[0] = ((Alpha) endValue).value - ((Alpha) startValue).value;
				deltaY[0] = 0.0f;
				break;			
			case VALUE_TYPE_ANIMATION_TRACK:
				deltaX[0] = ((AnimationTrack) endValue).getRed() - ((AnimationTrack) startValue).getRed();
				deltaY[0] = ((AnimationTrack) endValue).getGreen() - ((AnimationTrack) startValue).getGreen();
				deltaZ[0] = ((AnimationTrack) endValue).getBlue() - ((AnimationTrack) startValue).getBlue();
				deltaW[0] = ((AnimationTrack) endValue).getAlpha() - ((AnimationTrack) startValue).getAlpha();
				break;
			case VALUE_TYPE_VEC2:
				deltaX[0] = ((Vec2) endValue).x - ((Vec2) startValue).x;
				deltaY[0] = ((Vec2) endValue).y - ((Vec2) startValue).y;
				break;
			case VALUE_TYPE_POSITION:
				deltaX[0] = ((Position) endValue).x - ((Position) startValue).x;
				deltaY[0] = ((Position) endValue).y - ((Position) startValue).y;
				break;
			case VALUE_TYPE_NONE:
				deltaX[0] = deltaY[0] = 0.0f;
				break;				
		}
		// easeInQuad divides by this, so it must follow the current duration: 1000 gives
		// 1,000,000.
		durationSquared = duration * duration;
	}
	
	private void restoreTarget()
	{				
		// Zeroing elapsed makes step wait out the delay again before every repeated pass.
		elapsed = 0.0f;
		
		// Swapping every pass alternates direction, so 0 to 100 is followed by 100 to 0.
		if (reversed)
		{
			Object swap = endValue;
			endValue = startValue;			
			startValue = swap;
		}
		
		switch (valueType)
		{
			case VALUE_TYPE_FLOAT:
				((FloatTweenValue) target).value = ((FloatTweenValue) startValue).value;
				break;
			case VALUE_TYPE_INTEGER:
				((Alpha) target).value = ((Alpha) startValue).value;
				break;
			case VALUE_TYPE_ANIMATION_TRACK:
				((AnimationTrack) target).color = ((AnimationTrack) startValue).color;
				break;
			case VALUE_TYPE_VEC2:
				((Vec2) target).set((Vec2) startValue);
				break;
			case VALUE_TYPE_POSITION:
				((Position) target).set((Position) startValue);
				break;
			case VALUE_TYPE_NONE:
				startValue = null;
				break;			
		}
	}
	
	private void resetStartValues()
	{	
		// Only the start is recaptured, so a chained tween carries on from wherever the previous
		// one left its target. endValue stays as worked out at creation, including a relative end.
		switch (valueType)
		{
			case VALUE_TYPE_FLOAT:
				((FloatTweenValue) startValue).value = ((FloatTweenValue) target).value;
				break;
			case VALUE_TYPE_INTEGER:
				((Alpha) startValue).value = ((Alpha) target).value;
				break;
			case VALUE_TYPE_ANIMATION_TRACK:
				((AnimationTrack) startValue).color = ((AnimationTrack) target).color;
				break;				
			case VALUE_TYPE_VEC2:
				startValue = new Vec2();
				((Vec2) startValue).set((Vec2) target);
				break;
			case VALUE_TYPE_POSITION:
				startValue = new Position();
				((Position) startValue).set((Position) target);
				break;
			case VALUE_TYPE_NONE:
				startValue = null;
				break;			
		}
	}
	
	/**
	 * Works out lastElapsed (time into the current pass), reads up to four start and end
	 * components, eases each with the same curve, writes the results into the target, and on
	 * finishing starts the chain and calls the listener.
	 */
	private void step(int deltaTimeMillis)
	{
		float lastElapsed;
		boolean justFinished = false;
		float targetValueX = 0.0f, targetValueY = 0.0f, targetValueZ = 0.0f, targetValueW = 0.0f;
		float startValueX = 0.0f, endValueX = 0.0f, startValueY = 0.0f, endValueY = 0.0f, startValueZ = 0.0f, endValueZ = 0.0f, startValueW = 0.0f, endValueW = 0.0f;
		
		// A pending restart ends the tween at once at its end value, whatever the delay or repeat
		// state.
		if (restartPending)
		{
			restartPending = false;
			lastElapsed = duration;
			justFinished = true;
			finished = true;
			running = false;
		}
		else
		{
			// elapsed includes the delay: with delay 200 and duration 1000, a pass runs while
			// elapsed is above 200 and up to 1200.
			elapsed += deltaTimeMillis;
			
			if (elapsed > delay)
			{
				lastElapsed = elapsed - delay;
				// Past the end of a pass. A finite count finishes once repeatCounter reaches
				// repeatCount, so count 1 finishes on the first overshoot; -1 never finishes. A
				// repeat drops the overshoot and restarts at 0.
				if (lastElapsed > duration)
				{
					if (repeatCount != -1)
					{
						++repeatCounter;
						if (repeatCounter < repeatCount)
						{
							lastElapsed = 0.0f;
							restoreTarget();
						}
						else
						{
							lastElapsed = duration;
							// The chain and the listener fire only on the first finish, even if
							// step runs again afterwards.
							if (!finished)
							{
								justFinished = true;
								finished = true;
							}
							running = false;
						}				
					}
					else
					{
						lastElapsed = 0.0f;
						restoreTarget();
					}				
				}
			}
			else
			{
				// Still inside the delay, so the target is not written.
				return;
			}
		}
		
		// Get current values of the value type
		switch (valueType)
		{
			case VALUE_TYPE_FLOAT:
				startValueX = ((FloatTweenValue) startValue).value;
				endValueX = ((FloatTweenValue) endValue).value;				
				break;
			case VALUE_TYPE_INTEGER:
				startValueX = ((Alpha) startValue).value;
				endValueX = ((Alpha) endValue).value;
				break;			
			case VALUE_TYPE_ANIMATION_TRACK:
				startValueX = ((AnimationTrack) startValue).getRed();
				endValueX = ((AnimationTrack) endValue).getRed();
				startValueY = ((AnimationTrack) startValue).getGreen();
				endValueY = ((AnimationTrack) endValue).getGreen();
				startValueZ = ((AnimationTrack) startValue).getBlue();
				endValueZ = ((AnimationTrack) endValue).getBlue();
				startValueW = ((AnimationTrack) startValue).getAlpha();
				endValueW = ((AnimationTrack) endValue).getAlpha();			
				break;
			case VALUE_TYPE_VEC2:
				startValueX = ((Vec2) startValue).x;
				endValueX = ((Vec2) endValue).x;				
				startValueY = ((Vec2) startValue).y;
				endValueY = ((Vec2) endValue).y;
				break;
			case VALUE_TYPE_POSITION:
				startValueX = ((Position) startValue).x;
				endValueX = ((Position) endValue).x;				
				startValueY = ((Position) startValue).y;
				endValueY = ((Position) endValue).y;
				break;
			case VALUE_TYPE_NONE:
				break;			
		}		
		
		// All four components use the same id and time, so components a value type lacks just ease
		// from 0 to 0.
		switch (easingId)
		{
			case EASE_LINEAR:
				targetValueX = easeLinear(startValueX, endValueX, lastElapsed);
				targetValueY = easeLinear(startValueY, endValueY, lastElapsed);
				targetValueZ = easeLinear(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeLinear(startValueW, endValueW, lastElapsed);			
				break;
			case EASE_IN_QUAD:
				targetValueX = easeInQuad(startValueX, endValueX, lastElapsed);
				targetValueY = easeInQuad(startValueY, endValueY, lastElapsed);
				targetValueZ = easeInQuad(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeInQuad(startValueW, endValueW, lastElapsed);					
				break;
			case EASE_OUT_QUAD:
				targetValueX = easeOutQuad(startValueX, endValueX, lastElapsed);
				targetValueY = easeOutQuad(startValueY, endValueY, lastElapsed);
				targetValueZ = easeOutQuad(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeOutQuad(startValueW, endValueW, lastElapsed);
				break;
			case EASE_IN_OUT_QUAD:
				targetValueX = easeInOutQuad(startValueX, endValueX, lastElapsed);
				targetValueY = easeInOutQuad(startValueY, endValueY, lastElapsed);
				targetValueZ = easeInOutQuad(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeInOutQuad(startValueW, endValueW, lastElapsed);
				break;
			case 4:
			case 5:
			case 6:
				// These ids have no easing function; all values stay at zero
				break;
			case EASE_OUT_IN_BOUNCE:
				targetValueX = easeOutInBounce(startValueX, endValueX, lastElapsed);
				targetValueY = easeOutInBounce(startValueY, endValueY, lastElapsed);
				targetValueZ = easeOutInBounce(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeOutInBounce(startValueW, endValueW, lastElapsed);				
				break;
			case EASE_OUT_BOUNCE:
				targetValueX = easeOutBounce(startValueX, endValueX, lastElapsed);
				targetValueY = easeOutBounce(startValueY, endValueY, lastElapsed);
				targetValueZ = easeOutBounce(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeOutBounce(startValueW, endValueW, lastElapsed);					
				break;
			case EASE_OUT_IN_QUAD:
				targetValueX = easeOutInQuad(startValueX, endValueX, lastElapsed);
				targetValueY = easeOutInQuad(startValueY, endValueY, lastElapsed);
				targetValueZ = easeOutInQuad(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeOutInQuad(startValueW, endValueW, lastElapsed);
				break;
			case EASE_CUSTOM_POLYNOMIAL:
				targetValueX = easeCustomPolynomial(startValueX, endValueX, lastElapsed);
				targetValueY = easeCustomPolynomial(startValueY, endValueY, lastElapsed);
				targetValueZ = easeCustomPolynomial(startValueZ, endValueZ, lastElapsed);
				targetValueW = easeCustomPolynomial(startValueW, endValueW, lastElapsed);
				break;
			default:
				Log2.logTag("WARNING: ", "There is no easing function with ID " + easingId);
		}
		
		// Int and colour results are cast to int, which truncates toward zero, so 99.7 becomes 99.
		switch (valueType)
		{
			case VALUE_TYPE_FLOAT:
				((FloatTweenValue) target).value = targetValueX;
				break;
			case VALUE_TYPE_INTEGER:
				((Alpha) target).value = (int) targetValueX;
				break;
			case VALUE_TYPE_ANIMATION_TRACK:
				((AnimationTrack) target).setRed((int) targetValueX);
				((AnimationTrack) target).setGreen((int) targetValueY);				
				((AnimationTrack) target).setBlue((int) targetValueZ);
				((AnimationTrack) target).setAlpha((int) targetValueW);
				break;
			case VALUE_TYPE_VEC2:
				// Only the selected axis is written and the other keeps its value.
				if (channel == AXIS_X || channel == AXIS_ALL)
				{
					((Vec2) target).x = targetValueX;
				}
				if (channel == AXIS_Y || channel == AXIS_ALL)
				{
					((Vec2) target).y = targetValueY;
				}
				break;
			case VALUE_TYPE_POSITION:
				if (channel == AXIS_X || channel == AXIS_ALL)
				{
					((Position) target).x = targetValueX;
				}
				if (channel == AXIS_Y || channel == AXIS_ALL)
				{
					((Position) target).y = targetValueY;
				}
				break;
		}		
		
		// Chained tweens are started before the listener runs, so the listener already sees them
		// running.
		if (justFinished)
		{
			if (chained != null)
			{
				for (int i = 0; i < chained.size(); ++i)
				{
					((Tween) chained.elementAt(i)).resetStartValues();
					((Tween) chained.elementAt(i)).start();
				}			
			}
			if (listener != null)
			{
				listener.onTweenFinished(this);
			}
		}
	}
	
	// Easing ids
	private static final int EASE_LINEAR  			= 0;
	private static final int EASE_IN_QUAD			= 1;
	private static final int EASE_OUT_QUAD			= 2;
	private static final int EASE_IN_OUT_QUAD		= 3;
	private static final int EASE_CUSTOM_POLYNOMIAL	= 8;
	private static final int EASE_OUT_IN_QUAD		= 10;
	private static final int EASE_OUT_BOUNCE		= 11;
	private static final int EASE_OUT_IN_BOUNCE		= 12;
		
	private static final int VALUE_TYPE_NONE		= 0;
	private static final int VALUE_TYPE_POSITION	= 1;
	private static final int VALUE_TYPE_VEC2		= 2;
	private static final int VALUE_TYPE_FLOAT		= 3;
	private static final int VALUE_TYPE_INTEGER     = 4;
	private static final int VALUE_TYPE_ANIMATION_TRACK = 5;
	
	/**
	 * Coefficients of x through x^5, lowest power first, for easeCustomPolynomial.
	 */
	private float[] polyCoefficients = { 15.0f, -67.0f, 126.0f, -106.0f, 33.0f } ;
	
	private float duration;
	private float[] deltaX = { 1.0f, 1.0f };
	private float[] deltaY = { 1.0f, 1.0f };
	private float[] deltaZ = { 1.0f, 1.0f };
	private float[] deltaW = { 1.0f, 1.0f };
	private float delay;
	private int easingId;
	private Object startValue = null;
	private Object endValue = null;
	private int valueType;
	private boolean relative = false;
	/**
	 * 1 means a single pass; -1 repeats with no end.
	 */
	private int repeatCount = 1;
	private boolean reversed = false;
	private int repeatCounter = 0;		
	private float durationSquared = 1.0f;	
	private static final int AXIS_X = 1;
	private static final int AXIS_Y = 2;
	private static final int AXIS_ALL = 0;
	/**
	 * Tweens started when this one finishes; initialize replaces the list.
	 */
	private Vector chained;

	/** Kept out of the pool when finished, so its owner can run it again. */
	public boolean persistent;

	/**
	 * Same as chain; it returns the tween passed in, as do setNext and add.
	 */
	public Tween then(Tween tween)
	{
		return chain(tween);
	}

	public Tween setNext(Tween tween)
	{
		return chain(tween);
	}

	public void setRepeat(int easingMode, boolean relative)
	{
		loopForever(easingMode, relative);
	}

	/** Scale tween that runs when chained (not started here). */
	public static Tween scaleTo(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback)
	{
		return Tweener.create(start, goal, easeid, duration, delay, callback);
	}

	/**
	 * Unlike scaleTo, this starts the tween at once through Tweener.createStarted.
	 */
	public static Tween scaleFrom(Vec2 start, Vec2 goal, int easeid, float duration, float delay, Tweenable callback)
	{
		return Tweener.createStarted(start, goal, easeid, duration, delay, callback);
	}

	public Tween add(Tween tween)
	{
		return chain(tween);
	}
}
