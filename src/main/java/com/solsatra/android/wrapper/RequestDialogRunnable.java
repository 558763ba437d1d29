/*
 * Shows the first, non-cancelable permission request dialog, whose only action is to request
 * this.permissions. run() builds a message from one localized paragraph per recognized permission,
 * or from a single custom text. It then creates and shows an AlertDialog, replaces its content
 * with the permissions_request_dialog layout, and fills in the title, the message and the positive
 * button. The layout's negative button is hidden, and the back key goes to BackKeyListener, which
 * passes text 24 to AppPaths.handleExit.
 */
package com.solsatra.android.wrapper;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

final class RequestDialogRunnable implements Runnable {

    /**
     * Activity on which the positive buttons call requestPermissions; the strings and views come
     * from the static GamePermission.activity.
     */
    final GamePermission activity;

    final String[] permissions;

    @Override
    public final void run() {
        int i = 0;
        String message = "";
        new StringBuilder("Show begin explain dialog with language:").append(GamePermission.languageCodes[GamePermission.languageIndex]);
        int i2;
        // With a custom message, text 38 is the whole body, and neither per-permission paragraphs
        // nor blank lines are added.
        if (AppPaths.isCustomMessage) {
            message = "" + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][38]);
        } else {
            i2 = 0;
            // Paragraph ids here (25 to 29, 35, 46) differ from the explain dialog's. Every entry
            // ends with a blank line pair even when it matches nothing, so [CAMERA, X] yields text
            // 35 followed by four newlines.
            while (i2 < this.permissions.length) {
                if (this.permissions[i2].equals("android.permission.READ_PHONE_STATE")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][25]);
                }
                if (this.permissions[i2].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][26]);
                }
                if (this.permissions[i2].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][27]);
                }
                if (this.permissions[i2].equals("android.permission.SEND_SMS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][28]);
                }
                if (this.permissions[i2].equals("android.permission.GET_ACCOUNTS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][29]);
                }
                if (this.permissions[i2].equals("android.permission.CAMERA")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][35]);
                }
                if (this.permissions[i2].equals("android.permission.POST_NOTIFICATIONS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][46]);
                }
                i2++;
                message = message + "\n\n";
            }
        }
        TextView tv = new TextView(GamePermission.activity);
        // Builder title text 30; the layout title set after setContentView starts from the same
        // text but can change.
        tv.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
        tv.setBackgroundColor(-7829368);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(-1);
        tv.setTextSize(20.0f);
        String cannotGoBackText = GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][24]);
        // The builder's positive button (text 31) requests the permissions through
        // RequestClickListener.
        AlertDialog dialog = new AlertDialog.Builder(GamePermission.activity).setPositiveButton(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][31]), new RequestClickListener(this)).setIcon(GamePermission.activity.getDrawable(R.drawable.ic_launcher)).setCustomTitle(tv).setMessage(message).create();
        // Back and outside touches cannot dismiss the dialog, so the back key reaches only the key
        // listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // cannotGoBackText is the exit text passed on when the back key is pressed.
        dialog.setOnKeyListener(new BackKeyListener(this, cannotGoBackText));
        // Transparent window background so the custom layout supplies the visible frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // Replaces the shown dialog's content with the custom layout; the view lookups below
        // depend on this call coming first.
        dialog.setContentView(R.layout.permissions_request_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.title_dialog);
        title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
        // Any READ_PHONE_STATE or SEND_SMS entry switches the title to text 44, and otherwise it
        // stays text 30; e.g. [CAMERA] keeps 30, while [CAMERA, SEND_SMS] gets 44.
        while (true) {
            int i5 = i;
            if (i5 >= this.permissions.length) {
                break;
            }
            if (this.permissions[i5].equals("android.permission.READ_PHONE_STATE") || this.permissions[i5].equals("android.permission.SEND_SMS")) {
                title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][44]));
            }
            i = i5 + 1;
        }
        ((TextView) dialog.findViewById(R.id.tv_dialog_message_content)).setText(message);
        ((Button) dialog.findViewById(R.id.btn_dialog_negative)).setVisibility(View.GONE);
        // The layout's positive button needs its own listener, which requests the same permissions
        // with request code 0.
        Button positive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
        positive.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][31]));
        positive.setOnClickListener(new RequestButtonClickListener(this));
    }

    /**
     * Both references are stored as given; run() only reads the permissions array.
     */
    RequestDialogRunnable(GamePermission gamePermission, String[] permissions) {
        this.activity = gamePermission;
        this.permissions = permissions;
    }
}
