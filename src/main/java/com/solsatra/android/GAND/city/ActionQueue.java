/*
 * Keeps an ordered list of actors plus a current position, with repeat, interruptible and priority
 * settings fixed at construction. Items are appended by add and dropped together with the position
 * by clear or release. updateRange draws the inclusive slice named by activeRange and casts each
 * item there to TimedAction.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.Log2;
import java.util.Vector;

public final class ActionQueue {
    static int ITEM_LIMIT = 500;
    Vector items;
    boolean repeat = false;
    public int currentIndex = -1;
    boolean interruptible = false;
    int priority = -1;
    int[] activeRange;

    public ActionQueue(boolean repeat2, boolean interruptible2, int priority2) {
        this.items = new Vector();
        this.repeat = repeat2;
        this.interruptible = interruptible2;
        this.priority = priority2;
        this.activeRange = new int[2];
    }

    public final void setCurrent(int index) {
        Log2.checkState();
        this.currentIndex = index;
    }

    public final void add(Actor actor) {
        Log2.checkState();
        this.items.addElement(actor);
    }

    public final void clear() {
        this.currentIndex = -1;
        int i = this.items.size() - 1;
        while (i >= 0) {
            this.items.setElementAt(null, i);
            i--;
        }
        this.items.setSize(0);
    }

    public final boolean isEmpty() {
        // Both conditions must hold, so a queue with no items but a position still set by
        // setCurrent reads as non-empty.
        return this.items.size() == 0 && this.currentIndex == -1;
    }

    public final void updateRange() {
        Log2.checkState();
        for (int i = this.activeRange[0]; i <= this.activeRange[1]; i++) {
            ((TimedAction) this.items.elementAt(i)).drawState();
        }
    }

    public final void release() { clear(); }
}
