/*
 * Mutable pair of float coordinates with a chainable set and a bracketed text form.
 */
package com.solsatra.android.GAND.engine;

import java.io.Serializable;

public final class Vector2 implements Serializable {

	public float x, y;

	static {
		new Vector2();
		new Vector2(0f, 1f);
		new Vector2(0f, -1f);
		new Vector2(-1f, 0f);
		new Vector2(1f, 0f);
	}

	public Vector2() {}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	};

	@Override
	public final String toString() {
		// x 1 and y 2 print as [1.0, 2.0].
		return "[" + x + ", " + y + "]";
	}

	public final Vector2 set(float x , float y) {
		this.x = x;
		this.y = y;
		return this;
	}
}
