/*
 * Gives the wrapper a public constructor for an AlertDialog built from just a context.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert dialog the wrapper can build directly (AlertDialog's own constructor is protected).
 */
public class SimpleAlertDialog extends AlertDialog {
   public SimpleAlertDialog(Context context) {
      super(context);
   }
}
