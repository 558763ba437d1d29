/*
 * Acts as a scroll bar element that never claims pointer hits, since contains always returns
 * false. Its hit rectangle is its bounds grown by a fixed margin. It is visible again after every
 * reset and enabled while state flag 4 is clear.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;

public final class ScrollBar extends GuiElement {
	
    ScrollBar(int type, short[] values, int state) {
        super(type, values, state);
        reset();
    }
    
    @Override
    public final boolean contains(float x, float y) {
        return false;
    }

    /**
     * Fills rect with the bar's bounds at the given offset, widened by the margin.
     */
    @Override
    public final void getRectOnGui(int[] rect, int x, int y) {
    	
        short[] values = this.values;
        // Example: bounds (10, 20), width slot 6 = 50, height slot 7 = 8 and offset (0, 0) give
        // {5, 15, 65, 33}.
        rect[0] = x + (int)bounds.x - thumbMargin;
        rect[1] = y + (int)bounds.y - thumbMargin;
        rect[2] = x + (int)bounds.x + values[6] + thumbMargin;
        rect[3] = y + (int)bounds.y + values[7] + thumbMargin;
    }

    /**
     * Enabled unless state flag 4 is set.
     */
    @Override
    public final boolean isEnabled() {
        return !Log2.hasFlag(state, 4);
    }

    @Override
    public final void reset() {
        super.reset();
        setVisible(true);
    }

    public final void setScrollPosition(int thumbPos) {
        int itemCount = getValue(10);
        int thumbSize = itemCount == 0 ? getValue(6) : getValue(7);
    }
    
    /**
     * Margin in pixels added on every side of the rectangle from getRectOnGui.
     */
    private static int thumbMargin = 5;
    
}
