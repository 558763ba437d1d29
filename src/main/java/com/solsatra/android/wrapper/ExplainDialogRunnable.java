/*
 * Builds and shows a non-cancelable explanation dialog for a set of permissions. Every string is
 * looked up through GamePermission.dialogStringIds at the current languageIndex. run() first
 * builds a message from per-permission texts, or from one custom text, then creates an
 * AlertDialog, shows it and swaps in the permissions_request_dialog layout, whose title, message
 * and buttons it fills in. The positive button requests the permissions again. The negative
 * button's listener depends on whether activity.getPermissionsToRequest returns null for the
 * pending permissions.
 */
package com.solsatra.android.wrapper;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

final class ExplainDialogRunnable implements Runnable {

    /**
     * Activity used for requestPermissions and getPermissionsToRequest; the strings and views
     * themselves come from the static GamePermission.activity.
     */
    final GamePermission activity;

    /**
     * Permissions this dialog explains and re-requests; each entry adds one paragraph to the
     * message.
     */
    final String[] permissions;

    @Override
    public final void run() {

        int i3 = 0;
        String message = "";
        new StringBuilder("Show explain dialog with language:").append(GamePermission.languageCodes[GamePermission.languageIndex]);
        // stays 1 unless a phone, SMS or notification permission is listed; then text 23 is appended
        int appendAllowText;
        // A custom message replaces all per-permission paragraphs with text 37 and also keeps the
        // closing text 23 out.
        if (AppPaths.isCustomMessage) {
            message = "" + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][37]);
            appendAllowText = 0;
        } else {
            appendAllowText = 1;
            // Each entry, recognized or not, is followed by a blank line pair; e.g. [CAMERA, X]
            // gives text 34 and then four newlines, since X matches no case.
            for (int i5 = 0; i5 < this.permissions.length; i5++) {
                if (this.permissions[i5].equals("android.permission.READ_PHONE_STATE")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][18]);
                    appendAllowText = 0;
                }
                if (this.permissions[i5].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][19]);
                }
                if (this.permissions[i5].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][20]);
                }
                if (this.permissions[i5].equals("android.permission.SEND_SMS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][21]);
                    appendAllowText = 0;
                }
                if (this.permissions[i5].equals("android.permission.GET_ACCOUNTS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][22]);
                }
                if (this.permissions[i5].equals("android.permission.CAMERA")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][34]);
                }
                if (this.permissions[i5].equals("android.permission.POST_NOTIFICATIONS")) {
                    message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][47]);
                    appendAllowText = 0;
                }
                message = message + "\n\n";
            }
        }
        TextView tv = new TextView(GamePermission.activity);
        // Opaque gray title bar with white (-1), centered, 20sp text.
        tv.setBackgroundColor(-7829368);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(-1);
        tv.setTextSize(20.0f);
        // Text 23 is added only when no custom message is used and none of READ_PHONE_STATE,
        // SEND_SMS or POST_NOTIFICATIONS is listed; e.g. [CAMERA] ends with text 23, [CAMERA,
        // SEND_SMS] does not.
        if (appendAllowText != 0) {
            message = message + GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][23]);
        }
        String cannotGoBackText = GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][24]);
        AlertDialog.Builder builder = new AlertDialog.Builder(GamePermission.activity);
        builder.setPositiveButton(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][3]), new ExplainPositiveListener(this));
        // This null test picks the title text (30 versus 4) and which negative listeners are
        // attached, both here on the builder and later on the layout's button.
        String[] requestedPermissions = this.activity.getPermissionsToRequest(GamePermission.pendingPermissions, 1);
        if (requestedPermissions == null) {
            tv.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
            builder.setNegativeButton(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]), new ExplainNegativeListener(this));
        } else {
            tv.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));
            builder.setNegativeButton(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]), new ExplainPendingNegativeListener(this));
        }
        builder.setIcon(GamePermission.activity.getDrawable(R.drawable.ic_launcher));
        builder.setCustomTitle(tv);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // Neither back nor outside touches dismiss the dialog; key events go to
        // ExplainBackKeyListener along with text 24.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new ExplainBackKeyListener(this, cannotGoBackText));
        // A transparent window background lets the custom layout supply the visible frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // The custom layout replaces the builder's content after show(), so every findViewById
        // below must follow this call, and the layout's buttons get their own listeners here.
        dialog.setContentView(R.layout.permissions_request_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.title_dialog);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message_content)).setText(message);
        ((ImageView) dialog.findViewById(R.id.game_icon)).setVisibility(View.GONE);
        Button negative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
        negative.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]));
        // Same null test as above, so the layout's title and negative listener match the
        // builder's.
        if (requestedPermissions == null) {
            title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
            // The last matching entry wins: [SEND_SMS, POST_NOTIFICATIONS] ends on text 30, while
            // [POST_NOTIFICATIONS, SEND_SMS] ends on text 45.
            while (true) {
                int i8 = i3;
                if (i8 >= this.permissions.length) {
                    break;
                }
                if (this.permissions[i8].equals("android.permission.READ_PHONE_STATE") || this.permissions[i8].equals("android.permission.SEND_SMS")) {
                    title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][45]));
                }
                if (this.permissions[i8].equals("android.permission.POST_NOTIFICATIONS")) {
                    title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
                }
                i3 = i8 + 1;
            }
            negative.setOnClickListener(new ExplainNegativeButtonListener(this));
        } else {
            title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));
            // Phone or SMS entries set text 4 again, so in this branch the title stays text 4 for
            // any list.
            while (true) {
                int i9 = i3;
                if (i9 >= this.permissions.length) {
                    break;
                }
                if (this.permissions[i9].equals("android.permission.READ_PHONE_STATE") || this.permissions[i9].equals("android.permission.SEND_SMS")) {
                    title.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));
                }
                i3 = i9 + 1;
            }
            negative.setOnClickListener(new ExplainPendingNegativeButtonListener(this));
        }
        // In both branches the positive button re-requests this.permissions through
        // ExplainPositiveButtonListener.
        Button positive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
        positive.setText(GamePermission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][3]));
        positive.setOnClickListener(new ExplainPositiveButtonListener(this));
    }

    ExplainDialogRunnable(GamePermission gamePermission, String[] permissions) {
        this.activity = gamePermission;
        this.permissions = permissions;
    }
}
