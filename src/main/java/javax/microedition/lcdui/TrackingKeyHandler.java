/*
 * Forwards Android key events to a Canvas as keyPressed and keyReleased calls. Menu and back are
 * mapped to Canvas.menuKey and Canvas.backKey, and other codes are passed through only when
 * Canvas.passThroughKeys is set. Repeated downs are dropped, and true is returned only for menu
 * and back.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

final class TrackingKeyHandler implements KeyEventHandler {
   private Canvas canvas;

   private TrackingKeyHandler(Canvas canvas) {
      this.canvas = canvas;
   }

   /**
    * The byte argument is not read; it only selects this constructor over the private one.
    */
   TrackingKeyHandler(Canvas canvas, byte unused) {
      this(canvas);
   }

   @Override
   public final boolean onKeyEvent(KeyEvent event) {
      boolean usedMeta = true;
      int keyCode = event.getKeyCode();
      if(keyCode == KeyEvent.KEYCODE_MENU) {
         switch(event.getAction()) {
         case KeyEvent.ACTION_DOWN:
            // startTracking is called on every menu down, repeats included, so Android tracks the
            // key for long-press handling. Back and all other keys are not tracked.
            event.startTracking();
            // Repeated presses are ignored.
            if(event.getRepeatCount() == 0) {
               canvas.keyPressed(Canvas.menuKey);
            }

            break;
         case KeyEvent.ACTION_UP:
            canvas.keyReleased(Canvas.menuKey);
            break;
         }
      } else if(keyCode == KeyEvent.KEYCODE_BACK) {
         switch(event.getAction()) {
         case KeyEvent.ACTION_DOWN:
            if(event.getRepeatCount() == 0) {
               canvas.keyPressed(Canvas.backKey);
            }

            break;
         case KeyEvent.ACTION_UP:
            canvas.keyReleased(Canvas.backKey);
            break;
         }
      } else {
         // Other keys are forwarded when enabled but never reported as consumed.
         if(Canvas.passThroughKeys) {
            switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
               if(event.getRepeatCount() == 0) {
                  canvas.keyPressed(keyCode);
               }

               break;
            case KeyEvent.ACTION_UP:
               canvas.keyReleased(keyCode);
               break;
            }
         }
         usedMeta = false;
      }
      return usedMeta;
   }
}
