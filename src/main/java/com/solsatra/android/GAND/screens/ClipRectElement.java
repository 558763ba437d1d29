/*
 * A GUI element that sets the GLLib clip region instead of hit-testing. Its contains method saves,
 * restores or sets the clip, using the element's bounds and the size held in values[6] and
 * values[7], and then reports true.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.gllib.GLLib;

public final class ClipRectElement extends GuiElement {
    /**
     * Shared by every instance, so a restore applies whichever clip any ClipRectElement saved
     * last.
     */
    private static int[] rectBackup = new int[4];

    public ClipRectElement(int layerId, short[] data, int uiParam) {
        super(layerId, data, uiParam);
        reset();
    }

    public final int getWidth() {
        return this.values[6];
    }

    public final int getHeight() {
        return this.values[7];
    }

    public final void reset() {
        super.reset();
        setVisible(true);
    }

    // values[9] saves the current clip, values[10] restores it, values[8] clips relative to the given offset
    public final boolean contains(float x, float y) {
        boolean screenCoords;
        boolean z;
        boolean z2 = false;
        if (this.values[9] != 0) {
            screenCoords = true;
        } else {
            screenCoords = false;
        }
        if (screenCoords) {
            rectBackup[0] = GLLib.getClipX();
            rectBackup[1] = GLLib.getClipY();
            rectBackup[2] = GLLib.getClipWidth();
            rectBackup[3] = GLLib.getClipHeight();
        }
        if (this.values[8] != 0) {
            z = true;
        } else {
            z = false;
        }
        if (this.values[10] != 0) {
            z2 = true;
        }
        // Restore takes precedence over both clip modes; with values[9] and values[10] both set,
        // the clip just saved is written straight back unchanged.
        if (z2) {
            GLLib.setClip(rectBackup[0], rectBackup[1], rectBackup[2], rectBackup[3]);
        } else if (z) {
            GLLib.clipRect((int) (this.bounds.x + x), (int) (this.bounds.y + y), this.values[6], this.values[7]);
        } else {
            GLLib.setClip((int) this.bounds.x, (int) this.bounds.y, this.values[6], this.values[7]);
        }
        return true;
    }
}
