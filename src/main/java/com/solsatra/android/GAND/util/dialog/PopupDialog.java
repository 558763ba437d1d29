package com.solsatra.android.GAND.util.dialog;

import com.solsatra.android.GAND.screens.listener.StateListener;

/**
 * One in-game popup waiting in the popup queue (DialogManager): its text (DialogContent), its
 * priority (a higher one is shown first) and how it behaves while shown.
 */
public final class PopupDialog implements StateListener {
    /** Blocks the game while shown (shown even over other popups). */
    public final boolean modal;
    /** Goes away by itself once the content's action has run. */
    public final boolean autoClose;
    /** The player may close it (a close button). */
    public final boolean closable;
    /**
     * A higher value comes up first; equal values come up in arrival order.
     */
    public final int priority;
    /** Kind flags of the caller (8 = character collection, 64 = age prompt). */
    public final int flags;
    public final DialogContent content;

    public PopupDialog(boolean modal, boolean autoClose, boolean closable, int priority, int flags, DialogContent content) {
        this.modal = modal;
        this.autoClose = autoClose;
        this.closable = closable;
        this.priority = priority;
        this.flags = flags;
        this.content = content;
    }

    /** The player confirmed the popup: its action runs, then the next popup comes up. */
    public void onOpen() {
        // A popup without content is simply dismissed.
        if (content != null) {
            content.run();
        }
        // The action runs while this popup is still current, so popups it queues wait. They come
        // up through this dismiss, after this one is closed.
        DialogManager.dismiss(this);
    }

    /** The player closed the popup. */
    public void onClose() {
        DialogManager.dismiss(this);
    }
}
