/*
 * Draws a filled rectangle from colours packed out of the element's values array. computeColors
 * builds both colours and decides whether to blend, and contains does the drawing from that cached
 * state. setAlpha rewrites alpha values and recomputes the colours, and getRectOnGui reports the
 * area from the same width and height values.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;

// Solid or two-color gradient background rectangle
public final class BlendSprite extends GuiElement
{

    /**
     * First colour as ARGB from values 8 to 11; for example 255, 10, 20, 30 gives 0xFF0A141E.
     */
    private int colorA;
    /**
     * Second colour, with values 13 to 15 in the top three bytes and values[16] in the low byte.
     */
    private int colorB;
    /**
     * True when the two packed colours differ, which selects the gradient path.
     */
    private boolean blendEnabled;

    public BlendSprite(int id, short[] data, int visibleFlags)
    {
        super(id, data, visibleFlags);
        this.computeColors();
        // Initial visibility comes from flag 17.
        this.setVisible(this.isFlagSet(17));
    }

    private void computeColors()
    {
        int r = this.values[9] & 0xFF, g = this.values[10] & 0xFF, b = this.values[11] & 0xFF;
        this.alpha = this.values[8] & 0xFF;
        this.colorA = this.alpha << 24 | r << 16 | g << 8 | b;
        r = this.values[13] & 0xFF;
        g = this.values[14] & 0xFF;
        b = this.values[15] & 0xFF;
        this.colorB = this.values[16] & 0xFF | b << 8 | g << 16 | r << 24;
        if (this.colorA == this.colorB)
        {
            this.blendEnabled = false;
        } else
        {
            this.blendEnabled = true;
        }
    }

    @Override
    public final boolean contains(float x, float y)
    {
        int drawX = (int) ((float) this.bounds.x + x);
        int drawY = (int) ((float) this.bounds.y + y);
        int w = this.values[6];
        int h = this.values[7];
        // Locked elements draw with blend mode 2 at their alpha; others draw opaque in mode 0.
        if (this.locked)
        {
            GlBatch.setBlendMode(2);
            GlBatch.setColor(255, 255, 255, this.alpha);
        } else
        {
            GlBatch.setBlendMode(0);
            GlBatch.setColor(255, 255, 255, 255);
        }
        if (!this.blendEnabled)
        {
            int alphaLoc = this.values[8] & 0xFF;
            // The flat fill is skipped when the alpha is 0.
            if (alphaLoc == 255)
            {
                GLLib.setColor(this.colorA);
                GLLib.fillRect(drawX, drawY, w, h);
            } else if (alphaLoc > 0)
            {
                GLLib.setColor(this.colorA);
                GLLib.fillRect(drawX, drawY, w, h);
            }
        } else
        {
            int gradientType = 16;
            // values[12] selects the gradient type: 0 gives 8, 1 gives 32, 2 gives 4, and anything
            // else 16.
            switch (this.values[12])
            {
            case 0:
                gradientType = 8;
                break;
            case 1:
                gradientType = 32;
                break;
            case 2:
                gradientType = 4;
                break;
            }
            GLLib.fillGradientRect(drawX, drawY, w, h, this.colorA, this.colorB,
                    gradientType);
        }
        return false;
    }

    @Override
    public final void getRectOnGui(int[] rect, int xOfs, int yOfs)
    {
        // Right and bottom add width values[6] and height values[7]; bounds (10, 20) with size 50
        // by 30 give [10, 20, 60, 50].
        int l = (int) ((float) this.bounds.x + xOfs);
        int t = (int) ((float) this.bounds.y + yOfs);
        rect[0] = l;
        rect[1] = t;
        rect[2] = l + this.values[6];
        rect[3] = t + this.values[7];
    }

    @Override
    public final void setAlpha(int a)
    {
        // Writes the alpha into values 8 and 13, then rebuilds both colours, which can also change
        // blendEnabled.
        this.values[8] = (short) a;
        this.values[13] = (short) a;
        this.computeColors();
    }
}
