/*
 * Refresh hook that reopens its CooldownElement for the stored index by passing that index to
 * setTargetId.
 */
package com.solsatra.android.GAND.screens;

public final class CooldownResetListener implements Refreshable {
    private int index;
    private CooldownElement owner;

    public CooldownResetListener(CooldownElement owner2, int index2) {
        this.owner = owner2;
        this.index = index2;
    }

    public final void refresh() {
        this.owner.setTargetId(this.index);
    }
}
