/*
 * GUI element with its own width and height, read from layout slots 6 and 7 at construction and
 * changed only through setSize and the methods that wrap it. It never reports a hit through
 * contains. containsPoint instead builds its on-screen rectangle in the shared scratch array and
 * tests the point against it.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;

public final class ImageWidget extends GuiElement
{
    int height;
    int width;
    
    ImageWidget(final int id, final short[] data, final int index) {
        super(id, data, index);
        this.width = data[6];
        this.height = data[7];
    }
    
    @Override
    public final boolean contains(final float x, final float y) {
        return false;
    }
    
    /**
     * Reads value slot 6, which is separate from the width field and is not changed by setSize.
     */
    public final int getFrameX() {
        return super.values[6];
    }
    
    public final int getFrameY() {
        return super.values[7];
    }
    
    public final void setWidth(final int width) { setSize(width, this.height); }
    public final void setHeight(final int height) { setSize(this.width, height); }

    public final int getHeight() { return this.height; }
    public final int getMaxHeight() { return getDefaultValue(7); }
    public final void setPanelHeight(final int height) { setSize(this.width, height); }
    public final int getContentWidth() { return this.width; }
    public final void resize(final int width, final int height) { setSize(width, height); }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
    
    public final boolean containsPoint(final int x, final int y) {
        this.getRectOnGui(scratch, 0, 0);
        return Log2.isInRect(x, y, scratch[0], scratch[1], scratch[2], scratch[3]);
    }
    
    @Override
    public final void getRectOnGui(final int[] rect, int offsetX, int offsetY) {
        // The top-left corner is bounds plus offset, and the opposite corner adds width and
        // height. For example, bounds x 10, offset 5 and width 20 give x from 15 to 35.
        offsetX = (int)(super.bounds.x + offsetX);
        offsetY = (int)(super.bounds.y + offsetY);
        rect[0] = offsetX;
        rect[1] = offsetY;
        rect[2] = offsetX + this.width;
        rect[3] = offsetY + this.height;
    }
    
    @Override
    public final int getWidth() {
        return this.width;
    }
}
