/*
 * Tracks whether this displayable is shown, and turns changes of that state into show and hide
 * callbacks for subclasses.
 */
package javax.microedition.lcdui;

import java.util.Vector;

/**
 * Something the Display can show. It owns the Android view that stands for it and the commands
 * listed in the options menu.
 */
public abstract class Displayable {
   public Vector<Command> commands = new Vector<Command>();
   private boolean shown;

   /**
    * The Android view shown while this displayable is current; created on first use.
    */
   public abstract CanvasView getView();

   public void onSizeChanged(int w, int h) {
   }

   /**
    * Reason 0 comes from the activity's pause/resume, 1 from window focus. The show/hide
    * notifications go out only on a change.
    */
   public void setShown(int reason, boolean shown) {
      // A repeated call with the same state does nothing, so a pause and a focus loss arriving
      // together give one onHideNotify. The reason argument does not affect the result.
      if(this.shown == shown) {
         return;
      }
      this.shown = shown;
      if(shown) {
         onShowNotify();
      } else {
         onHideNotify();
      }
   }

   public void setFocused(boolean focused) {
   }

   public void onShowNotify() {
   }

   public void onHideNotify() {
   }
}
