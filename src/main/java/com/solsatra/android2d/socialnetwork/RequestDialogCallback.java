/*
 * Reports a game request dialog outcome to GameLauncher.onRequestResult: 0 sent to at least one
 * recipient, 1 cancelled, 2 error, 3 sent to nobody.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.solsatra.android.GAND.GloftDMKP.GameLauncher;

import java.util.List;

final class RequestDialogCallback implements FacebookCallback {
  public final void onCancel() {
    GameLauncher.onRequestResult(1, "Request cancelled");
  }
  
  public final void onError(FacebookException e) {
    GameLauncher.onRequestResult(2, "Request error");
  }
  
  public final void onSuccess(Object result) {
    GameRequestDialog.Result res = (GameRequestDialog.Result)result;
    // A null result or null recipient list reports nothing at all.
    if (res != null) {
      String id = res.getRequestId();
      List<String> recipients = res.getRequestRecipients();
      if (recipients != null) {
        // An empty list still counts as sent, but with code 3.
        if (!recipients.isEmpty()) {
          String[] arr = new String[recipients.size()];
          for (int i = 0; i < recipients.size(); i++)
            arr[i] = recipients.get(i); 
          for (String r : recipients);
          GameLauncher.onRequestResult(0, "Request sent");
        } else {
          GameLauncher.onRequestResult(3, "Request sent no friend");
        } 
      } 
    } 
  }
}
