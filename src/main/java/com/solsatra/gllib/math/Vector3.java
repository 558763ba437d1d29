/*
 * Three-float vector whose public array callers may read or replace directly, with in-place set
 * and normalization.
 */
package com.solsatra.gllib.math;

import com.solsatra.gllib.GLUtil;

public final class Vector3 {
    public float[] values;

    /**
     * Starts at (0, 0, 0), since Java zero-fills new float arrays.
     */
    public Vector3() {
        this.values = new float[3];
    }

    public Vector3(float x, float y, float z) {
        this.values = new float[]{x, y, z};
    }

    /**
     * Divides each component by GLUtil.sqrtFloat of the sum of squares; if that is the square
     * root, (3, 0, 4) becomes (0.6, 0, 0.8).
     */
    public final void normalize() {
        float sqrtFloat = GLUtil.sqrtFloat((this.values[0] * this.values[0]) + (this.values[1] * this.values[1]) + (this.values[2] * this.values[2]));
        float[] fArr = this.values;
        fArr[0] = fArr[0] / sqrtFloat;
        fArr = this.values;
        fArr[1] = fArr[1] / sqrtFloat;
        fArr = this.values;
        fArr[2] = fArr[2] / sqrtFloat;
    }

    public final void set(float x, float y, float z) {
        this.values[0] = x;
        this.values[1] = y;
        this.values[2] = z;
    }

    @Override
    public final String toString() {
        return this.values[0] + ", " + this.values[1] + ", " + this.values[2];
    }
}
