/*
 * Keeps one cached Display, tied to an activity, and one current Displayable for the whole
 * process. Setting a displayable records it at once, then swaps the activity's content view on the
 * UI thread.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

/**
 * The screen of the hosting activity; shows one Displayable at a time.
 */
public class Display {
   /**
    * Rebuilt by getDisplay whenever the owning activity differs, so only the latest activity's
    * display is kept.
    */
   private static Display display;
   private static Displayable currentDisplayable;
   private final Activity activity;

   private Display(Activity activity) {
      this.activity = activity;
   }

   /**
    * The display of the given MIDlet or activity; the running MIDlet's when it is neither.
    */
   public static Display getDisplay(Object owner) {
      // An owner that is not an Activity, a MIDlet included, falls back to MIDlet.activeMidlet;
      // that can be null, which yields a display that never shows views.
      Activity activity = owner instanceof Activity ? (Activity)owner : MIDlet.activeMidlet;
      if(display == null || display.activity != activity) {
         display = new Display(activity);
      }
      return display;
   }

   public static Displayable getCurrent() {
      return currentDisplayable;
   }

   public void setCurrent(final Displayable next) {
      // The static state is updated before the early return, so getCurrent and Canvas.current
      // reflect the call even when nothing can be shown.
      currentDisplayable = next;
      if(MIDlet.activeMidlet != null) {
         MIDlet.activeMidlet.canvas = next;
      }
      if(next instanceof Canvas) {
         Canvas.current = (Canvas)next;
      }
      if(next == null || activity == null) {
         return;
      }
      // Views may only be changed on the UI thread, so the swap is posted, and it runs after
      // setCurrent has returned.
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            View view = next.getView();
            if(view == null) {
               return;
            }
            // A view can have only one parent, and setContentView would fail on a view still
            // attached elsewhere, so it is detached first.
            if(view.getParent() instanceof ViewGroup) {
               ((ViewGroup)view.getParent()).removeView(view);
            }
            activity.setContentView(view);
            view.requestFocus();
         }
      });
   }
}
