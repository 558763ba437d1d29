/*
 * Each instance belongs to one canvas and picks its touch and key handlers once, at construction.
 * Surface callbacks queue the canvas's background and foreground transitions.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The Android view of a Canvas: a GLES 2 surface whose renderer runs the canvas's frames. Touches
 * and keys go to the canvas through its handlers; gaining the surface queues the return to the
 * foreground, losing it the move to the background.
 */
public class CanvasView extends GLSurfaceView {
   private final Canvas canvas;
   private final CanvasRenderer renderer;
   private final TouchEventHandler touchHandler;
   private final KeyEventHandler keyHandler;

   public CanvasView(Context context, Canvas canvas) {
      super(context);
      this.canvas = canvas;
      // Taken from the canvas now, so later changes to MAX_POINTERS do not affect an existing
      // view.
      touchHandler = canvas.createTouchHandler();
      keyHandler = canvas.createKeyHandler();
      renderer = new CanvasRenderer(canvas);
      // The client version has to be set before setRenderer, which starts the GL thread with that
      // context version.
      setEGLContextClientVersion(2);
      setRenderer(renderer);
      // Focusable in touch mode too, so the view can keep key focus after touches;
      // Display.setCurrent requests focus for it.
      setFocusable(true);
      setFocusableInTouchMode(true);
   }

   public CanvasRenderer getRenderer() {
      return renderer;
   }

   public boolean handleKeyEvent(KeyEvent event) {
      return keyHandler.onKeyEvent(event);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return touchHandler.onTouchEvent(event);
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      // The GL surface is set up by super first; only then is the return to the foreground queued.
      super.surfaceCreated(holder);
      canvas.queueTransition(false);
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Queued before super tears the surface down, so the background transition is requested
      // while the surface still exists.
      canvas.queueTransition(true);
      super.surfaceDestroyed(holder);
   }
}
