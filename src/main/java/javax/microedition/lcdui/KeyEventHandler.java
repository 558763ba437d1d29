package javax.microedition.lcdui;

import android.view.KeyEvent;

/**
 * Turns Android key events into canvas key calls; returns whether the event was consumed.
 */
interface KeyEventHandler {
   /**
    * Called once per Android key event; true means the canvas consumed it.
    */
   boolean onKeyEvent(KeyEvent event);
}
