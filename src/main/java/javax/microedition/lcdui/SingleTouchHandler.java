/*
 * Maps single-pointer Android touch events to pointerPressed, pointerDragged and pointerReleased
 * calls on a Canvas, and always returns true. startX and startY keep the last down or move
 * position so that the release can report it.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

final class SingleTouchHandler implements TouchEventHandler {
   private Canvas canvas;
   /**
    * This is the last game-space position from a down or move. It is -1 until the first one, so
    * when positions are sent, an up with no prior down releases at -1, -1.
    */
   private float startX;
   private float startY;
   private int lastAction;

   private SingleTouchHandler(Canvas canvas) {
      this.canvas = canvas;
      startX = -1;
      startY = -1;
      lastAction = -1;
   }

   SingleTouchHandler(Canvas canvas, byte unused) {
      this(canvas);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      /*
       * Translate and scale from device to game coordinates.
       */
      float x = ((float)event.getX() - Canvas.translateX) /
         Canvas.scaleX;
      // The offset is subtracted before scaling: device y 500, translateY 20 and scaleY 2 give a
      // game y of 240.
      float y = ((float)event.getY() - Canvas.translateY) /
         Canvas.scaleY;
      lastAction = event.getAction();
      new StringBuilder("Scale X = ").append(Canvas.scaleX)
         .append(" Y = ").append(Canvas.scaleY);
      new StringBuilder("Translate X = ").append(Canvas.translateX)
         .append(" Y = ").append(Canvas.translateY);
      new StringBuilder("Device X = ").append(event.getX())
         .append(" Y = ").append(event.getY());
      new StringBuilder("Game X = ").append(x).append(" Y = ").append(y);
      switch(lastAction) {
      case MotionEvent.ACTION_UP:
         if(canvas.sendReleasePosition) {
            canvas.pointerReleased((int)startX, (int)startY);
         } else {
            canvas.pointerReleased(-1, -1);
         }

         break;
      case MotionEvent.ACTION_MOVE:
         startX = x;
         startY = y;
         canvas.pointerDragged((int)x, (int)y);
         break;
      case MotionEvent.ACTION_DOWN:
         canvas.pointerPressed((int)x, (int)y);
         startX = x;
         startY = y;
         break;
      }
      return true;
   }
}
