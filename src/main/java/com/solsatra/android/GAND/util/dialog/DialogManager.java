package com.solsatra.android.GAND.util.dialog;

import com.solsatra.android.GAND.screens.ScreenManager;
import java.util.Vector;

/**
 * The popup queue: in-game popups wait here ordered by priority (higher first, equal ones in
 * arrival order) and come up one at a time through the screens' dialog layer. Not the state
 * machine (state.DialogManager).
 */
public final class DialogManager {
    /**
     * Held in priority order, highest first. The popup being shown is taken out of here, so it
     * sits in current and not in the queue.
     */
    private static final Vector queue = new Vector();
    private static PopupDialog current;

    private DialogManager() {
    }

    /** Empties the queue (loading step 42, each new game). */
    public static void init() {
        queue.removeAllElements();
        current = null;
    }

    /** Queues a popup; it comes up when nothing else is shown (see showNext). */
    public static void add(PopupDialog dialog) {
        // A popup that is already shown or already queued is not added a second time.
        if (dialog == null || dialog == current || queue.contains(dialog)) {
            return;
        }
        int i = 0;
        // Skips past every popup of equal or higher priority, so equal priorities keep arrival
        // order. E.g. with priorities 5, 3, 3 queued, a new 3 goes in at index 3.
        while (i < queue.size() && ((PopupDialog) queue.elementAt(i)).priority >= dialog.priority) {
            i++;
        }
        queue.insertElementAt(dialog, i);
    }

    /** Queues a popup and brings the queue up at once. A modal popup goes before all others. */
    public static void show(PopupDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog.modal) {
            // Removed first so a modal popup that is already queued is not held twice. It goes to
            // the front whatever its priority, but it still waits if another popup is shown.
            queue.removeElement(dialog);
            queue.insertElementAt(dialog, 0);
        } else {
            add(dialog);
        }
        showNext();
    }

    /** Takes a popup out of the queue; if it is the one shown, it is closed. */
    public static void remove(PopupDialog dialog) {
        // Unlike dismiss, this does not bring up the next popup.
        queue.removeElement(dialog);
        if (dialog != null && dialog == current) {
            close();
        }
    }

    /** Closes a popup (or drops it from the queue) and brings up the next one. */
    public static void dismiss(PopupDialog dialog) {
        if (dialog == null) {
            return;
        }
        queue.removeElement(dialog);
        // Only closing the shown popup moves the queue on. Dropping a queued popup leaves the
        // shown one up.
        if (dialog == current) {
            close();
            showNext();
        }
    }

    /** Shows the first queued popup unless one is already shown. */
    public static void showNext() {
        if (current != null || queue.isEmpty()) {
            return;
        }
        current = (PopupDialog) queue.elementAt(0);
        // The popup leaves the queue as it comes up, so a later add of the same popup is refused
        // while it is current.
        queue.removeElementAt(0);
        DialogContent c = current.content;
        ScreenManager.showDialog(c == null ? null : c.title, c == null ? null : c.message, current, null);
    }

    private static void close() {
        PopupDialog shown = current;
        // current is cleared before the screens' dialogs are closed. They are closed only when a
        // popup was actually shown.
        current = null;
        if (shown != null) {
            ScreenManager.closeDialogs();
        }
    }
}
