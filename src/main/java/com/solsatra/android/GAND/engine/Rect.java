/*
 * Stores x, y, width and height, and caches the centre by integer division: x 10 with width 5
 * gives centre x 12.
 */
package com.solsatra.android.GAND.engine;

public final class Rect {
    int[] bounds = new int[4];
    private int[] center = new int[2];

    public final void setBounds(int x, int y, int width, int height) {
        this.bounds[0] = x;
        this.bounds[1] = y;
        this.bounds[2] = width;
        this.bounds[3] = height;
        this.center[0] = (width / 2) + x;
        this.center[1] = (height / 2) + y;
    }
}
