/*
 * Integer and fixed-point math helpers kept as static state: thin abs/min/max wrappers,
 * fixed-point conversion scaled by FeatureFlags.fracBits, table-driven sine, cosine and log over
 * integer angles where a full turn is 1<<circleBits units, integer square roots and one shared
 * Random. Class initialization fixes the angle constants in text order. loadMathTables must then
 * fill sinTable and logTable before sin, cos or logFixed are called, and setRandomSeed must run
 * before randomRange.
 */
package com.solsatra.gllib;

import com.solsatra.gllib.math.Vec4;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.PackManager;

import java.util.Random;

public final class GLUtil {
	/** Milliseconds the server clock is ahead of the local one (GLLib.getServerTime). */
	public static long timeOffset;

	public static void setTimeOffset(long offset) { timeOffset = offset; }


	/**
	 * Created only by setRandomSeed; randomRange uses it without a null check, so a seed must be
	 * set first.
	 */
	private static Random random;
	
	public static final long absLong(long l) { return Math.abs(l); }
	public static final float absFloat(float value) { return (float) Math.abs(value); }
	public static final int absInt(int value) { return Math.abs(value); }
	public static final int abs(int value) { return absInt(value); }
	public static final float abs(float value) { return absFloat(value); }
	public static final float adjust(float value) { return absFloat(value); }
	public static final int scaleLength(int value) { return absInt(value); }
	public static final int min(int a, int b) { return Math.min(a, b); }
	/**
	 * When either argument is NaN the comparison is false and b is returned.
	 */
	public static final float min(float a, float b) {
		return a < b ? a : b;
	}
	public static final int max(int a, int b) { return Math.max(a, b); }
	public static final long max(long a, long b) { return Math.max(a, b); }
	public static final float max(float a, float b) {
		return a > b ? a : b;
	}
	/**
	 * Example: clampFloat(5, 0, 3) gives min(5,3)=3, then max(3,0)=3; if min exceeds max the
	 * result is min.
	 */
	public static final float clampFloat(float value, float min, float max) {
		return GLUtil.max(GLUtil.min(value, max), min);
	}
	/**
	 * Repeated multiplication, so an exponent of 0 or below gives 1 and large results wrap as Java
	 * int arithmetic does, e.g. pow(2,31) is Integer.MIN_VALUE.
	 */
	public static final int pow(int base, int exponent) {
		GLLib.debugAssert();
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}
	
	/**
	 * Each branch shifts val so the table index lands in 64..255 (0..255 below 256), then scales
	 * the entry by a power of two tied to that shift: left by 1..8 from 16384 up, right by 1..4
	 * below it. Example: 70000 is at least 65536 but below 262144, so the index is 70000>>10=68
	 * and the entry is doubled. Negative input gives 0, and logTable needs 256 entries.
	 */
	public static int logFixed(int val) 
	{
		int temp;

		if (val >= 65536) 
		{
			if (val >= 16777216) 
			{
				if (val >= 268435456) 
				{
					// The largest int shifted right by 24 is 127, so this branch stays inside the
					// table.
					if (val >= 1073741824) 
						temp = logTable[val>>24]<<8;
					else 
						temp = logTable[val>>22]<<7;
				} else 
				{
					if (val >= 67108864) 
						temp = logTable[val>>20]<<6;
					else 
						temp = logTable[val>>18]<<5;
				}
			} else 
			{
				if (val >= 1048576) 
				{
					if (val >= 4194304) 
						temp = logTable[val>>16]<<4;
					else 
						temp = logTable[val>>14]<<3;
				} else 
				{
					if (val >= 262144) 
						temp = logTable[val>>12]<<2;
					else 
						temp = logTable[val>>10]<<1;
				}
			}
		} else {
			if (val >= 256) {
				if (val >= 4096) {
					if (val >= 16384) 
						temp = (logTable[val>>8]);
					else 
						temp = (logTable[val>>6]>>1);
				} else {
					if (val >= 1024) 
						temp = (logTable[val>>4]>>2);
					else 
						temp = (logTable[val>>2]>>3);
				}
			} else {
				if (val >= 0) 
					temp = (logTable[val]>>4);
				else 
					temp = 0;
			}
		}
		return temp;
	}
	public final static int toFixed(int val) {
		// Shifts past the int range wrap, so val must fit in 31-fracBits bits.
		return val << FeatureFlags.fracBits;
	}

	public final static int fromFixed(int val) {
		// Adding half a unit before the arithmetic shift rounds to nearest with halves going up:
		// with fracBits 8, 384 (1.5) gives (128+384)>>8 = 2 and -384 gives -256>>8 = -1.
		return ((1 << (FeatureFlags.fracBits - 1)) + val) >> FeatureFlags.fracBits;
	}
	/**
	 * Field initializers and the static block run in text order. circleUnits must stay above
	 * FULL_ANGLE, which is exactly 1<<circleBits.
	 */
	private static int circleUnits = 1 << FeatureFlags.circleBits,
	quarterTurn = 0,
	halfTurn  = 0,
	threeQuarterTurn  = 0;
	private static int fixedOne = 1 << FeatureFlags.fracBits;
	/**
	 * Computed during class initialization through degreesToAngle, which already sees circleUnits
	 * because its initializer comes earlier; 360*circleUnits/360 equals circleUnits.
	 */
	public static final int FULL_ANGLE  = degreesToAngle(360);
	/**
	 * Multiplies before dividing, truncating: with circleBits 10, 90 gives 92160/360 = 256 and 1
	 * gives 2. val*circleUnits must fit in an int, which for 360 holds while circleBits is at most
	 * 22.
	 */
	public static int degreesToAngle(int val) {
		return val * circleUnits / 360;
	}
	private static int shiftScale = 0;
	public static float piValue = 3.1415927f;

	
	static
	{
		new Vec4();
		new Vec4();
		// Cached circle unit parameters
		quarterTurn = degreesToAngle(90);
		halfTurn = degreesToAngle(180);
		threeQuarterTurn = degreesToAngle(270);
		shiftScale = 0x6487ED51 >> (29-FeatureFlags.fracBits);
		int fracBits = FeatureFlags.fracBits;
		divFixed(180<<FeatureFlags.fracBits, shiftScale);
		
		divFixed(1<<FeatureFlags.circleBits, 360);
		
		int[][] test = new int[2][2];
	}
	
	/**
	 * Both tables stay null until loadMathTables runs.
	 */
	private static int[] sinTable;
	private static int[] logTable;
	
	//cos table
	public final static int cos(int angle) {
		GLLib.debugAssert();
		// The difference may be negative, which sin's mask wraps: with FULL_ANGLE 1024 and angle
		// 300, 256-300 = -44 masks to 980.
		return sin(quarterTurn - angle);
	}
	
	/**
	 * The mask relies on FULL_ANGLE being a power of two. sinTable needs quarterTurn+1 entries.
	 */
	public static int sin(int arg)
	{   
		GLLib.debugAssert();
		int temp = arg & (FULL_ANGLE -1);
		int specialNum = 0;
		// Folds each quadrant onto the first: with FULL_ANGLE 1024, 600 becomes -sinTable[88] and
		// 900 becomes -sinTable[124].
		if (temp <= quarterTurn) {
			specialNum = sinTable[temp];
		} else if (temp < halfTurn) {
			temp = halfTurn - temp;
			specialNum = sinTable[temp];
		} else if (temp <= threeQuarterTurn) {
			temp -= halfTurn;
			specialNum = -sinTable[temp];
		} else {
			temp = FULL_ANGLE - temp;
			specialNum = -sinTable[temp];
		}
		return specialNum;
	}
	
	private static int divFixed(int numerator, int divisor) {
		GLLib.debugAssert();
		// Divides with one extra fraction bit in long arithmetic, adds 1 and halves to round to
		// nearest; with fracBits 8, divFixed(1,3) is ((512/3)+1)>>1 = 85. The cast comes before
		// the final shift, so the quotient must fit in an int; divisor 0 throws
		// ArithmeticException.
		return (int) ((((long) numerator << (FeatureFlags.fracBits + 1)) / divisor) + 1) >> 1;
	}
	 
	/**
	 * This must run before sin or logFixed. Array 1 becomes the sine table and array 0 the
	 * log table.
	 */
	public static void loadMathTables(String str,int numS,int numL)
	{
		GLLib.debugAssert();
		PackManager.openPackFile(str, FeatureFlags.packCacheEnabled);
	
		sinTable = (int[])PackManager.readArray(1);
		logTable = (int[])PackManager.readArray(0);
		
		// Reset comes only after both reads, which need the opened pack.
		PackManager.reset();
		
	}
	
	/** Integer square root (Newton steps), 0 for values at or below 0. */
	public static int sqrt(int x)
	{
		if (x <= 0)
			return 0;
		// Newton iteration from x itself, stopping once the estimate stops falling: sqrt(10) goes
		// 10, 5, 3 and returns 3, the floor of the root.
		int result = x;
		int next = (result + 1) >> 1;
		while (next < result) {
			result = next;
			next = (result + x / result) >> 1;
		}
		return result;
	}

	/** Fixed-point value to int (rounded), as fromFixed. */
	public final static int toInt(int val) {
		return fromFixed(val);
	}

	/** Angle in fixed circle units (FULL_ANGLE a turn) to degrees. */
	public static int angleToRotation(int angle) {
		// Multiplies first and truncates: with FULL_ANGLE 1024, 256 gives 90 and 100 gives 35.
		return angle * 360 / FULL_ANGLE;
	}

	/** value, but not above max. */
	public static int limit(int value, int max) {
		return Math.min(value, max);
	}

	/** value, but not below min. */
	public static int clampMin(int min, int value) {
		return Math.max(min, value);
	}

	public static int multiply(int a, int b) {
		// No fixed-point rescale, so two fixed values multiplied here carry twice fracBits
		// fraction bits.
		return a * b;
	}

	public static final float sqrtFloat(float x)
	{
		return (float)Math.sqrt((double)x);
	}
	public static int vectorMagnitude(int x, int tolerence, int max)
	{
		// Returns the integer root of x*x + tolerence*tolerence by 30 Newton steps from 1: 3 and 4
		// give 25, then 13, 7, 5, 5.
		x = x*x + tolerence*tolerence;

		if(x == 0)
			return 0;

		int result=1;

		// iterate a few times to get good accuracy
		for(int i=0;i<30;i++)
		{
			result = (result + x/result) >> 1;
		}

		return result;
	}
   
	public static final void setRandomSeed(long seed)
	{
		if (random == null) {
			random = new Random(seed); 
		} else {
			random.setSeed(seed);
		}
	}
	/**
	 * Doubles until the power reaches value: 5 gives 8, 8 gives 8, and anything at or below 1
	 * gives 1.
	 */
	public static int nextPowerOfTwo(int value)
	{	// smallest power of two not below value
	 int shift=0;
	 
		 while (value > (1<<shift) ) {
			 shift++;
		 }
	 return 1 << (shift ) ;
 }
	
	public static int randomRange(int min, int max) {
		GLLib.debugAssert();
		GLLib.debugAssert();
		if(max != min) {
			int number = random.nextInt();
			int range = max-min;
			// For min below max the result lies in [min, max): with min 5, max 10 and a draw of
			// -13, 13%5=3 gives 8. Equal bounds return max without drawing.
			return ((number < 0) ? -number%range : number%range)+min;
		} 
		return max;
	}
	
	public static boolean isClose(long a, long b, int tolerance) {
		// The comparison is strict, so a tolerance of 0 never matches.
		return Math.abs(a-b)<tolerance;
	}

}
