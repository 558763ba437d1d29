package javax.microedition.lcdui;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP Canvas hosted in an Android view. The screen adapter sets the static scale, offset and
 * logical size before the game starts; the view turns touches and keys into the pointer and key
 * calls below (in game coordinates), and its renderer calls the frame hooks once a frame.
 */
public abstract class Canvas extends Displayable {
   public static Canvas current;

   public static float scaleX = 1.0F;
   public static float scaleY = 1.0F;
   public static float translateX = 0.0F;
   public static float translateY = 0.0F;
   public static int screenWidth;
   public static int screenHeight;
   public static int MAX_POINTERS = 1;
   public static int backKey = -7;
   public static int menuKey = -8;
   public static boolean passThroughKeys = false;
   public static boolean filter = false;
   private static boolean releasePosition = false;
   /**
    * 0 while in the foreground, 1 once the background transition has run.
    */
   public static int runState = 0;

   /**
    * Pending transitions for CommandQueueRunner: true goes to the background, false returns.
    */
   public final ArrayList<Boolean> commandQueue = new ArrayList<Boolean>();
   public boolean running;
   public boolean sendReleasePosition;
   private CanvasView view;
   private boolean paused;
   private boolean surfaceReleased;

   protected Canvas() {
      sendReleasePosition = releasePosition;
   }

   public static void setScale(float sx, float sy) {
      scaleX = sx;
      scaleY = sy;
   }

   public static void setTranslate(int x, int y, int w, int h) {
      translateX = x;
      translateY = y;
      screenWidth = w;
      screenHeight = h;
   }

   public static void setSize(int w, int h) {
      screenWidth = w;
      screenHeight = h;
   }

   /**
    * Bitmap filtering when the game is drawn scaled.
    */
   public static void setFilter(boolean b) {
      filter = b;
   }

   /**
    * Whether a release reports the last pointer position instead of (-1, -1).
    */
   public static void setSendReleasePosition(boolean b) {
      releasePosition = b;
      if(current != null) {
         current.sendReleasePosition = b;
      }
   }

   public static void setBackKey(int key) {
      backKey = key;
   }

   public static void setMenuKey(int key) {
      menuKey = key;
   }

   @Override
   public CanvasView getView() {
      if(view == null) {
         Activity activity = MIDlet.activeMidlet != null ? MIDlet.activeMidlet : MIDlet.currentActivity;
         if(activity == null) {
            return null;
         }
         view = new CanvasView(activity, this);
      }
      return view;
   }

   TouchEventHandler createTouchHandler() {
      Method invoker = null;
      try {
         invoker = getClass().getMethod("setPointerIndex", int.class);
      } catch(Exception e) {
      }
      if(MAX_POINTERS > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
         return new MultiTouchHandler(this, invoker);
      }
      if(MAX_POINTERS > 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
         return new LegacyMultiTouchHandler(this, invoker);
      }
      return new SingleTouchHandler(this, (byte)0);
   }

   KeyEventHandler createKeyHandler() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
         return new TrackingKeyHandler(this, (byte)0);
      }
      return new PlainKeyHandler(this, (byte)0);
   }

   /**
    * Queues a transition (true = to background, false = back to the foreground) and starts a
    * runner unless one is working. The view calls it when its surface is created or destroyed.
    */
   public void queueTransition(boolean background) {
      boolean start;
      synchronized(commandQueue) {
         commandQueue.add(Boolean.valueOf(background));
         start = !running;
         running = true;
      }
      if(start) {
         new Thread(new CommandQueueRunner(this)).start();
      }
   }

   public void pauseCanvas() {
      paused = true;
   }

   /**
    * Back to the foreground. The view queues this once its surface is created again, which may be
    * before the background transition has released the old one, so the surface counts as there.
    */
   public void resumeCanvas() {
      paused = false;
      surfaceReleased = false;
   }

   public void releaseSurface() {
      surfaceReleased = true;
   }

   final void surfaceCreated() {
      surfaceReleased = false;
      onSurfaceCreated();
   }

   final void drawFrame() {
      if(!paused && !surfaceReleased) {
         onDrawFrame();
      }
   }

   /** A new drawing surface (and GL context) exists. */
   public void onSurfaceCreated() {
   }

   /** The drawing surface has this device size. */
   public void onSurfaceChanged(int w, int h) {
   }

   /** One frame. */
   public void onDrawFrame() {
   }

   /** Called before each multi-touch pointer call with the id of its pointer. */
   public void setPointerIndex(int id) {
   }

   public void keyPressed(int keyCode) {
   }

   public void keyReleased(int keyCode) {
   }

   public void pointerPressed(int x, int y) {
   }

   public void pointerDragged(int x, int y) {
   }

   public void pointerReleased(int x, int y) {
   }
}
