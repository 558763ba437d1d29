/*
 * Draws a closed radial outline: each stored value is a radius percentage, and the points are
 * spread at equal angles around the element's position. The line color is built once, in the
 * constructor, from three entries of the element's data. Clearing the values through reset()
 * leaves nothing to draw.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.geometry.GlBatch;

import java.util.Vector;

public final class ChartLayer extends GuiElement {

    private int lineColor;
    private Vector pointValues = new Vector();


    public ChartLayer(int id, short[] data, int index) {
        super(id, data, index);
        // Packs values[7], values[8] and values[9] into red, green and blue under a fully opaque
        // alpha; for example 255, 128, 0 gives 0xFFFF8000.
        this.lineColor = (this.values[7] & 255) << 16 | -16777216 | (this.values[8] & 255) << 8 | this.values[9] & 255;
        this.setVisible(true);
    }

    // Draws the points as a closed polygon around the element's position; each value is a
    // radius in percent of values[6], the points spread evenly over the full circle.
    @Override
    public final boolean contains(float x, float y) {
        int count = this.pointValues.size();
        int maxRadius = this.values[6];
        GlBatch.setMode(0);
        GlBatch.setColor(255, 255, 255, 255);
        if(count > 0) {
            GLLib.setColor(this.lineColor);
            // The first point sits at angle 0; with a value of 50 and values[6] of 40 its radius
            // is 20.
            int firstRadius = ((Integer)this.pointValues.elementAt(0)).intValue() * maxRadius / 100;
            int firstX = (int)this.bounds.x + GLUtil.toInt(GLUtil.cos(0) * firstRadius);
            int firstY = (int)this.bounds.y + GLUtil.toInt(firstRadius * GLUtil.sin(0));
            int prevY = firstY;
            int prevX = firstX;

            // Starts at 1 because point 0 is already placed, and each pass draws the edge from the
            // previous point to the current one.
            for(int i = 1; i < count; ++i) {
                int value = ((Integer)this.pointValues.elementAt(i)).intValue();
                // Integer division places point i at i/count of the full turn, so four points land
                // at 0, a quarter, a half and three quarters.
                int angle = GLUtil.FULL_ANGLE * i / count;
                int radius = value * maxRadius / 100;
                int nextX = (int)this.bounds.x + GLUtil.toInt(GLUtil.cos(angle) * radius);
                int nextY = (int)this.bounds.y + GLUtil.toInt(radius * GLUtil.sin(angle));
                GLLib.drawLine(prevX, prevY, nextX, nextY);
                prevY = nextY;
                prevX = nextX;
            }

            // This last edge joins the final point back to the first, closing the outline. With a
            // single value it is a zero-length line.
            GLLib.drawLine(prevX, prevY, firstX, firstY);
        }

        // Returns false in every case, so this element never reports a hit.
        return false;
    }

    @Override
    public final void reset() {
        super.reset();
        this.pointValues.removeAllElements();
    }
}
