package com.solsatra.gllib.ui;

import com.solsatra.gllib.RenderSurface;

/**
 * A touch spot at (x, y) updated by RenderSurface.updateButtons: a release of pointer 0 within
 * radius of it tells the listener. A button with a lifetime expires when it runs out.
 */
public class Button {
    public int x, y;
    public int radius = 32;
    public int lifetime = -1;
    private final ButtonListener listener;
    private boolean expired;

    public Button(int x, int y, ButtonListener listener) {
        this.x = x;
        this.y = y;
        this.listener = listener;
    }

    /**
     * Counts down only while lifetime is positive, so the default -1 (or 0) never expires. Once
     * expired the button stays expired and stops reporting releases.
     */
    public void update(int elapsed) {
        if (lifetime > 0) {
            lifetime -= elapsed;
            if (lifetime <= 0) {
                expired = true;
            }
        }
        if (!expired && listener != null && RenderSurface.isPointerReleased(0)) {
            int dx = RenderSurface.getPointerX(0) - x;
            int dy = RenderSurface.getPointerY(0) - y;
            // Squared distance avoids a square root. With radius 32, a release 20 across and 24
            // down (400 + 576 = 976 <= 1024) counts.
            if (dx * dx + dy * dy <= radius * radius) {
                listener.onButtonReleased(this);
            }
        }
    }

    public boolean isExpired() {
        return expired;
    }
}
