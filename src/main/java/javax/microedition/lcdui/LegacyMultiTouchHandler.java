/*
 * Turns Android touch events into per-pointer press, drag and release calls on a Canvas, decoding
 * the pointer index from raw action bits. Before each canvas call, dispatchPointer reflectively
 * selects the pointer id that the call refers to, so the selection and the call must stay paired
 * and in that order. Arrays indexed by pointer id are created on the first event. They keep each
 * pointer's last game-space position and a state: 0 pressed, 2 dragged, 1 released. Releases
 * report the stored position rather than the event's, so the arrays must be updated on every down
 * and move.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

import java.lang.reflect.Method;

final class LegacyMultiTouchHandler implements TouchEventHandler {
   private float[] pointerX;
   private float[] pointerY;
   private int[] pointerState;
   private Canvas canvas;
   private Method invoker;

   public LegacyMultiTouchHandler(Canvas canvas, Method invoker) {
      this.canvas = canvas;
      this.invoker = invoker;
   }

   // Tells the canvas which pointer the next pointer call belongs to.
   private void dispatchPointer(int pointer) {
      try {
         // Any reflection failure is dropped, so the canvas call that follows still runs.
         invoker.invoke(canvas, pointer);
      } catch(Exception e) {
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float x, y;
      int action, action_moves, idx;

      // The arrays are built lazily on the first event, and every slot starts at (-1, -1) in state
      // 1, so releasing a pointer whose position was never stored reports -1, -1.
      if(pointerX == null) {
         pointerX = new float[Canvas.MAX_POINTERS];
         pointerY = new float[Canvas.MAX_POINTERS];
         pointerState = new int[Canvas.MAX_POINTERS];

         for(int i = 0; i < Canvas.MAX_POINTERS; i++) {
            pointerX[i] = -1;
            pointerY[i] = -1;
            pointerState[i] = 1;
         }
      }

      action = event.getAction();
      // The pointer index sits in the bits above ACTION_POINTER_INDEX_SHIFT and the action kind in
      // the low byte: for a raw action of 0x0105, idx is 1 and the masked action is 5,
      // ACTION_POINTER_DOWN.
      idx = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 255;
      action_moves = action & MotionEvent.ACTION_MASK;
      // From here on, action holds the acting pointer's id, not the action code; the loops below
      // reuse action as an index and action_moves as the other pointer's id.
      action = event.getPointerId(idx);
      int numPointers = event.getPointerCount();
      // Device coordinates are divided by the scale and then the offset is subtracted: with x 300,
      // scaleX 2 and translateX 10, the game sees 140.
      x = event.getX(idx) / Canvas.scaleX - Canvas.translateX;
      y = event.getY(idx) / Canvas.scaleY - Canvas.translateY;
      switch(action_moves) {
      case MotionEvent.ACTION_DOWN:
         dispatchPointer(action);
         canvas.pointerPressed((int)x, (int)y);
         pointerX[action] = x;
         pointerY[action] = y;
         pointerState[action] = 0;
         // A down that already carries several pointers reports each of the other pointers as
         // pressed too.
         if(numPointers > 1) {
            for(action = 0; action < numPointers; action++) {
               if(action != idx) {
                  action_moves = event.getPointerId(action);
                  x = event.getX(action)/Canvas.scaleX -
                     Canvas.translateX;
                  y = event.getY(action)/Canvas.scaleY -
                     Canvas.translateY;
                  dispatchPointer(action_moves);
                  canvas.pointerPressed((int)x, (int)y);
                  pointerX[action_moves] = x;
                  pointerY[action_moves] = y;
                  pointerState[action_moves] = 0;
               }
            }
         }
         break;
      case MotionEvent.ACTION_POINTER_DOWN:
         dispatchPointer(action);
         canvas.pointerPressed((int)x, (int)y);
         pointerX[action] = x;
         pointerY[action] = y;
         pointerState[action] = 0;
         // When another finger lands, every pointer still down is reported as dragged to its
         // current position, which also refreshes the stored positions.
         for(action = 0; action < numPointers; action++) {
            if(action != idx) {
               action_moves = event.getPointerId(action);
               x = event.getX(action)/Canvas.scaleX -
                  Canvas.translateX;
               y = event.getY(action)/Canvas.scaleY -
                  Canvas.translateY;
               dispatchPointer(action_moves);
               canvas.pointerDragged((int)x, (int)y);
               pointerX[action_moves] = x;
               pointerY[action_moves] = y;
               pointerState[action_moves] = 2;
            }
         }
         break;
      case MotionEvent.ACTION_MOVE:
         dispatchPointer(action);
         canvas.pointerDragged((int)x, (int)y);
         pointerX[action] = x;
         pointerY[action] = y;
         pointerState[action] = 2;
         if(numPointers > 1) {
            for(action = 0; action < numPointers; action++) {
               if(action != idx) {
                  action_moves = event.getPointerId(action);
                  x = event.getX(action)/Canvas.scaleX -
                     Canvas.translateX;
                  y = event.getY(action)/Canvas.scaleY -
                     Canvas.translateY;
                  dispatchPointer(action_moves);
                  canvas.pointerDragged((int)x, (int)y);
                  pointerX[action_moves] = x;
                  pointerY[action_moves] = y;
                  pointerState[action_moves] = 2;
               }
            }
         }
         break;
      case MotionEvent.ACTION_POINTER_UP:
         dispatchPointer(action);
         // The release point is this pointer's last stored position; the event's own coordinates
         // are not used for a release.
         if(canvas.sendReleasePosition) {
            canvas.pointerReleased((int)pointerX[action],
                                     (int)pointerY[action]);
         } else {
            canvas.pointerReleased(-1, -1);
         }

         pointerState[action] = 1;
         for(action = 0; action < numPointers; action++) {
            if(action != idx) {
               action_moves = event.getPointerId(action);
               x = event.getX(action)/Canvas.scaleX -
                  Canvas.translateX;
               y = event.getY(action)/Canvas.scaleY -
                  Canvas.translateY;
               dispatchPointer(action_moves);
               canvas.pointerDragged((int)x, (int)y);
               pointerX[action_moves] = x;
               pointerY[action_moves] = y;
               pointerState[action_moves] = 2;
            }
         }
         break;
      case MotionEvent.ACTION_UP:
         dispatchPointer(action);
         if(canvas.sendReleasePosition) {
            canvas.pointerReleased((int)pointerX[action],
                                     (int)pointerY[action]);
         } else {
            canvas.pointerReleased(-1, -1);
         }
         pointerState[action] = 1;
         if(numPointers > 1) {
            // When the final up arrives while the event still counts several pointers, every other
            // slot not yet in state 1 is released as well, so no pointer stays pressed on the
            // canvas.
            for(int i = 0; i < Canvas.MAX_POINTERS; i++) {
               if(i != action &&
                  pointerState[i] != 1) {
                  dispatchPointer(i);
                  if(canvas.sendReleasePosition) {
                     canvas.pointerReleased((int)pointerX[i],
                                              (int)pointerY[i]);
                  } else {
                     canvas.pointerReleased(-1, -1);
                  }

                  pointerState[i] = 1;
               }
            }
         }
         break;
      }
      return true;
   }
}
