package com.solsatra.gllib.render;

/**
 * A clip region other than the screen clip rectangle (GlBatch.setClipShape); sprites test their
 * corners against it to cull.
 */
public class ClipShape {
    public float x, y, width, height;

    public ClipShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(float px, float py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
