package com.solsatra.gllib.render;

/**
 * A clip region other than the screen clip rectangle (GlBatch.getClip); sprites test their
 * corners against it to cull.
 */
public class ClipShape {
    public float x, y, width, height;

    public boolean contains(float px, float py) {
        // The test is half-open: the left and top edges count as inside, the right and bottom
        // edges do not.
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
