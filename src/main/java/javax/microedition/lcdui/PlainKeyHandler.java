/*
 * Forwards Android key events to a Canvas as keyPressed and keyReleased calls. The menu and back
 * keys are mapped to Canvas.menuKey and Canvas.backKey, and other key codes are passed through
 * unchanged only when Canvas.passThroughKeys is set. Auto-repeat downs are dropped, so each press
 * yields one keyPressed. The return value is true for menu and back and false for every other key,
 * whether or not it was forwarded.
 */
package javax.microedition.lcdui;

import android.view.KeyEvent;

final class PlainKeyHandler implements KeyEventHandler {
   private Canvas canvas;

   private PlainKeyHandler(Canvas canvas) {
      this.canvas = canvas;
   }

   /**
    * The byte argument is not read; it only selects this constructor over the private one.
    */
   PlainKeyHandler(Canvas canvas, byte unused) {
      this(canvas);
   }

   @Override
   public final boolean onKeyEvent(KeyEvent event) {
      boolean usedMeta = true;
      int keyCode = event.getKeyCode();
      if(keyCode == KeyEvent.KEYCODE_MENU) {
         switch(event.getAction()) {
         case KeyEvent.ACTION_DOWN:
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
