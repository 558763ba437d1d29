/*
 * Forwards each renderer callback straight to the canvas: surface creation (which clears the
 * released flag), size changes, and frames that Canvas.drawFrame may skip.
 */
package javax.microedition.lcdui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the canvas on the view's GL thread: surface events and one onDrawFrame per frame. The GL10
 * arguments are not used (the engine calls GLES20 itself), so a caller may pass null.
 */
public class CanvasRenderer implements GLSurfaceView.Renderer {
   private final Canvas canvas;

   public CanvasRenderer(Canvas canvas) {
      this.canvas = canvas;
   }

   @Override
   public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // Goes through surfaceCreated rather than onSurfaceCreated so the released flag is cleared
      // before the game's hook runs.
      canvas.surfaceCreated();
   }

   @Override
   public void onSurfaceChanged(GL10 gl, int width, int height) {
      canvas.onSurfaceChanged(width, height);
   }

   @Override
   public void onDrawFrame(GL10 gl) {
      canvas.drawFrame();
   }
}
