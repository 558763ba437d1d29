/*
 * Holds four floats that toString prints comma-separated, e.g. "1.0, 2.0, 3.0, 4.0".
 */
package com.solsatra.gllib.math;

public final class Vec4 {
	public float[] values=new float[4];

	@Override
	public final String toString() {
		return this.values[0]+", "+values[1]+", "+values[2]+", "+values[3];
	}
}
