/*
 * Maps Android touch events to per-pointer press, drag and release calls on a Canvas using the
 * masked-action API, and skips any pointer id at or above Canvas.MAX_POINTERS. Each canvas call is
 * preceded by dispatchPointer, which reflectively selects the pointer id that the call concerns.
 * Arrays indexed by id are created on the first event. They track the last game-space position and
 * a state of 0 pressed, 2 dragged or 1 released, and releases read the stored position. A move is
 * also turned into a release while AppPaths reports ready. A cancel releases pointers and returns
 * false.
 */
package javax.microedition.lcdui;

import android.view.MotionEvent;

import com.solsatra.android.wrapper.AppPaths;

import java.lang.reflect.Method;

final class MultiTouchHandler implements TouchEventHandler {
   private float[] pointerX;
   private float[] pointerY;
   private int[] pointerState;
   private Canvas canvas;
   private Method invoker;

   public MultiTouchHandler(Canvas canvas, Method invoker) {
      this.canvas = canvas;
      this.invoker = invoker;
   }

   // Tells the canvas which pointer the next pointer call belongs to.
   private void dispatchPointer(int pointer) {
      try {
         // Reflection failures are dropped, so the canvas call after it still runs.
         invoker.invoke(canvas, pointer);
      } catch(Exception e) {
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float x, y;
      int action, action_moves, idx;

      // Every slot starts released at (-1, -1), so when positions are sent, releasing an id that
      // was never stored reports -1, -1.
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

      action = event.getActionMasked();
      idx = event.getActionIndex();
      // action_moves holds the acting pointer's id. The loops below reuse action, or action_moves
      // in the move case, for the other pointers' ids.
      action_moves = event.getPointerId(idx);
      int numPointers = event.getPointerCount();
      // Game coordinates come from dividing by the scale and then subtracting the offset: y 480
      // with scaleY 2 and translateY 20 gives 220.
      x = event.getX(idx) / Canvas.scaleX - Canvas.translateX;
      y = event.getY(idx) / Canvas.scaleY - Canvas.translateY;
      switch(action) {
      case MotionEvent.ACTION_DOWN:
         // Ids at or above MAX_POINTERS are skipped, so they never index the arrays and reach no
         // canvas call.
         if (action_moves < Canvas.MAX_POINTERS)
         {
            dispatchPointer(action_moves);
            canvas.pointerPressed((int)x, (int)y);
            pointerX[action_moves] = x;
            pointerY[action_moves] = y;
            pointerState[action_moves] = 0;
         }
         if (numPointers > 1) {
            for (int i = 0; i < numPointers; i++) {
               if (i != idx) {
                  action = event.getPointerId(i);
                  x = event.getX(i)/Canvas.scaleX - Canvas.translateX;
                  y = event.getY(i)/Canvas.scaleY - Canvas.translateY;
                  if (action < Canvas.MAX_POINTERS) {
                     dispatchPointer(action);
                     canvas.pointerPressed((int)x, (int)y);
                     pointerX[action] = x;
                     pointerY[action] = y;
                     pointerState[action] = 0;
                  }
               }
            }
         }
         break;
         
      case MotionEvent.ACTION_POINTER_DOWN:
         if (action_moves < Canvas.MAX_POINTERS)
         {
            dispatchPointer(action_moves);
            canvas.pointerPressed((int)x, (int)y);
            pointerX[action_moves] = x;
            pointerY[action_moves] = y;
            pointerState[action_moves] = 0;
         }

         // A new finger makes every other pointer be reported as dragged to its current place.
         for (int i = 0; i < numPointers; i++) {
            if (i != idx) {
               action = event.getPointerId(i);
               x = event.getX(i)/Canvas.scaleX - Canvas.translateX;
               y = event.getY(i)/Canvas.scaleY - Canvas.translateY;
               if (action < Canvas.MAX_POINTERS) {
                  dispatchPointer(action);
                  canvas.pointerDragged((int)x, (int)y);
                  pointerX[action] = x;
                  pointerY[action] = y;
                  pointerState[action] = 2;
               }
            }
         }
         break;
         
      case MotionEvent.ACTION_MOVE:
         if (action_moves < Canvas.MAX_POINTERS)
         {
            dispatchPointer(action_moves);
            canvas.pointerDragged((int)x, (int)y);
            pointerX[action_moves] = x;
            pointerY[action_moves] = y;
            pointerState[action_moves] = 2;
         }
         if (numPointers > 1) {
            for (int i = 0; i < numPointers; i++) {
               if (i != idx) {
                  action_moves = event.getPointerId(i);
                  x = event.getX(i)/Canvas.scaleX - Canvas.translateX;
                  y = event.getY(i)/Canvas.scaleY - Canvas.translateY;
                  if (action_moves < Canvas.MAX_POINTERS) {
                     dispatchPointer(action_moves);
                     canvas.pointerDragged((int)x, (int)y);
                     pointerX[action_moves] = x;
                     pointerY[action_moves] = y;
                     pointerState[action_moves] = 2;
                  }
               }
            }
         }
         // A pending release request turns this move into a release.
         if (AppPaths.isReady())
         {
            // The release targets action_moves, which after the loop holds the id of the last
            // other pointer visited, not the acting one. For example, with pointers 0 and 1 and
            // idx 0, pointer 1 is released, and when that id is in range the loop's last
            // dispatchPointer has already selected it.
            if (canvas.sendReleasePosition)
            {
               canvas.pointerReleased((int)pointerX[action_moves], (int)pointerY[action_moves]);
            }
            else
            {
               canvas.pointerReleased(-1, -1);
            }
            pointerState[action_moves] = 1;
            // Clearing the flag means one ready signal produces one release.
            AppPaths.setReady(false);
         }
         break;
      case MotionEvent.ACTION_CANCEL:
      {
         StringBuilder sb = new StringBuilder();
         sb.append("Canvas FroyoMotionHandler cancel ");
         sb.append(action_moves);
         sb.append(" numPointers:");
         sb.append(numPointers);

         // A cancel always reports -1, -1, whatever sendReleasePosition says. It releases other
         // pointers not yet in state 1 only when the event counts more than one pointer.
         if (action_moves < Canvas.MAX_POINTERS) {
            dispatchPointer(action_moves);
            canvas.pointerReleased(-1, -1);
            pointerState[action_moves] = 1;
         }
         if (numPointers > 1) {
            for (int i = 0; i < Canvas.MAX_POINTERS; i++) {
               if (i != action_moves && pointerState[i] != 1) {
                  dispatchPointer(i);
                  canvas.pointerReleased(-1, -1);
                  pointerState[i] = 1;
               }
            }
         }
         // A cancelled gesture is reported as not handled.
         return false;
      }
      case MotionEvent.ACTION_POINTER_UP:
         if (action_moves < Canvas.MAX_POINTERS) {
            dispatchPointer(action_moves);
            // The release reports the pointer's last stored position, not the coordinates carried
            // by this event.
            if (canvas.sendReleasePosition) {
               canvas.pointerReleased((int)pointerX[action_moves], (int)pointerY[action_moves]);
            } else {
               canvas.pointerReleased(-1, -1);
            }
            pointerState[action_moves] = 1;
         }
         // The pointers left down are reported as dragged to their current positions.
         for (int i = 0; i < numPointers; i++) {
            if (i != idx) {
               action = event.getPointerId(i);
               x = event.getX(i)/Canvas.scaleX - Canvas.translateX;
               y = event.getY(i)/Canvas.scaleY - Canvas.translateY;
               if (action < Canvas.MAX_POINTERS) {
                  dispatchPointer(action);
                  canvas.pointerDragged((int)x, (int)y);
                  pointerX[action] = x;
                  pointerY[action] = y;
                  pointerState[action] = 2;
               }
            }
         }
         break;
         
      case MotionEvent.ACTION_UP:
         if (action_moves < Canvas.MAX_POINTERS) {
            dispatchPointer(action_moves);
            if (canvas.sendReleasePosition) {
               canvas.pointerReleased((int)pointerX[action_moves], (int)pointerY[action_moves]);
            } else {
               canvas.pointerReleased(-1, -1);
            }
            pointerState[action_moves] = 1;
         }
         // When the final up event still counts several pointers, every other slot not in state 1
         // is released too, so the canvas is left with no pressed pointer.
         if (numPointers > 1) {
            for (int i = 0; i < Canvas.MAX_POINTERS; i++) {
               if (i != action_moves && pointerState[i] != 1) {
                  dispatchPointer(i);
                  if (canvas.sendReleasePosition) {
                     canvas.pointerReleased((int)pointerX[i], (int)pointerY[i]);
                  } else {
                     canvas.pointerReleased(-1, -1);
                  }
                  pointerState[i] = 1;
               }
            }
         }
         break;
      }
      
      // Every case except cancel reports the event as handled, including actions that match no
      // case.
      return true;
   }
}
