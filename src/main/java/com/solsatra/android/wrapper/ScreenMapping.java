package com.solsatra.android.wrapper;

/**
 * One candidate game activity with its design size, and how that size is placed on the screen:
 * scale and offset from design (or logical) pixels to device pixels.
 */
final class ScreenMapping {
    String name;
    int width;
    int height;
    int logicalWidth;
    int logicalHeight;
    int offsetX;
    int offsetY;
    float scaleX = 1.0F;
    float scaleY = 1.0F;

    ScreenMapping(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
        // The logical size starts equal to the design size, so fitToLogicalResolution has a size
        // to work with from the start.
        this.logicalWidth = width;
        this.logicalHeight = height;
    }

    /** Turns the design size to the screen's orientation when asked to follow it. */
    private int[] designFor(int screenW, int screenH, boolean followOrientation) {
        // Swaps only when design and screen disagree on landscape; a square screen counts as
        // portrait.
        if (followOrientation && (width > height) != (screenW > screenH)) {
            return new int[] {height, width};
        }
        return new int[] {width, height};
    }

    /**
     * Largest uniform scale that fits the design on the screen, centred. Quality: above 1 the
     * scale is kept to whole steps of 0.5 so pixels stay even.
     */
    void fitToScreen(int screenW, int screenH, boolean followOrientation) {
        int[] d = designFor(screenW, screenH, followOrientation);
        float scale = Math.min((float) screenW / d[0], (float) screenH / d[1]);
        if (scale > 1.0F) {
            // Example: an 800x480 design on 1920x1080 fits at min(2.4, 2.25) = 2.25, floored to
            // 2.0; offsets become (1920-1600)/2 = 160 and (1080-960)/2 = 60.
            scale = (float) Math.floor(scale * 2.0F) / 2.0F;
        }
        place(screenW, screenH, d, scale);
    }

    /** Largest uniform scale that fits the design on the screen, centred. */
    void fitToScreenNoQuality(int screenW, int screenH, boolean followOrientation) {
        int[] d = designFor(screenW, screenH, followOrientation);
        place(screenW, screenH, d, Math.min((float) screenW / d[0], (float) screenH / d[1]));
    }

    /** The logical canvas fills the screen: one scale per axis, no offset. */
    void fitToLogicalResolution(int screenW, int screenH, boolean followOrientation) {
        // The axes scale independently, so the aspect ratio is not kept; followOrientation has no
        // effect here.
        scaleX = (float) screenW / logicalWidth;
        scaleY = (float) screenH / logicalHeight;
        offsetX = 0;
        offsetY = 0;
    }

    private void place(int screenW, int screenH, int[] d, float scale) {
        scaleX = scale;
        scaleY = scale;
        // The cast truncates, so an odd leftover of one pixel leaves the image half a pixel left
        // of centre.
        offsetX = (int) ((screenW - d[0] * scale) / 2.0F);
        offsetY = (int) ((screenH - d[1] * scale) / 2.0F);
    }
}
