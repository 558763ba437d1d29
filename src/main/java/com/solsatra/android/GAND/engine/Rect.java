package com.solsatra.android.GAND.engine;

public final class Rect {
    int[] bounds = new int[4];
    private int[] center = new int[2];

    public final void setBounds(int i, int i2, int i3, int i4) {
        this.bounds[0] = i;
        this.bounds[1] = i2;
        this.bounds[2] = i3;
        this.bounds[3] = i4;
        // Integer halving: x 10 and width 5 give a center x of 12.
        this.center[0] = (i3 / 2) + i;
        this.center[1] = (i4 / 2) + i2;
    }
}
