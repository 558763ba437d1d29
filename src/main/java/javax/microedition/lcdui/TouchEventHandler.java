package javax.microedition.lcdui;

import android.view.MotionEvent;

/**
 * Turns Android touch events into canvas pointer calls.
 */
interface TouchEventHandler {
   /**
    * Returns true when the event was consumed, as Android's touch handlers do.
    */
   boolean onTouchEvent(MotionEvent event);
}
