package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert dialog the wrapper can build directly (AlertDialog's own constructor is protected).
 */
public class a_2 extends AlertDialog {
   /**
    * The dialog takes the default alert theme of the given context.
    */
   public a_2(Context context) {
      super(context);
   }
}
