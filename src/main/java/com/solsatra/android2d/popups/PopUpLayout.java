package com.solsatra.android2d.popups;

/**
 * Where a pop-up sits on the screen: each edge as a fraction of the screen size plus an offset in
 * pixels, and optionally an aspect ratio kept from the width or the height. All zero is the whole
 * screen.
 */
final class PopUpLayout {
    float left;
    float leftOffset;
    float right;
    float rightOffset;
    float top;
    float topOffset;
    float bottom;
    float bottomOffset;
    /**
     * Width divided by height; used only when it is above zero.
     */
    float aspectRatio;
    boolean keepAspectRatioUsingWidth;
    boolean keepAspectRatioUsingHeight;
}
