/*
 * Computes a pop-up's pixel rectangle once, at construction: each edge is a screen fraction plus a
 * pixel offset, and the right and bottom edges are measured inward from the far side.
 */
package com.solsatra.android2d.popups;

/**
 * The rectangle a PopUpLayout gives on a screen of the given size.
 */
final class PopUpFrame {
    final float x;
    final float y;
    final float width;
    final float height;

    PopUpFrame(PopUpLayout layout, int screenWidth, int screenHeight) {
        x = layout.left * screenWidth + layout.leftOffset;
        y = layout.top * screenHeight + layout.topOffset;
        float w = screenWidth - (layout.right * screenWidth + layout.rightOffset) - x;
        float h = screenHeight - (layout.bottom * screenHeight + layout.bottomOffset) - y;
        if (layout.aspectRatio > 0.0F) {
            // With aspect ratio 2 and width 400, height becomes 200; width wins when both keep
            // flags are set.
            if (layout.keepAspectRatioUsingWidth) h = w / layout.aspectRatio;
            else if (layout.keepAspectRatioUsingHeight) w = h * layout.aspectRatio;
        }
        width = w;
        height = h;
    }
}
