/*
 * Builds and shows one of two localized permission dialogs when run. A redirect dialog appears
 * when GamePermission still reports permissions to request; otherwise a rationale dialog appears,
 * with a message that depends on the requested permissions and the telephony grant flags. All text
 * comes from GamePermission.dialogStringIds, indexed first by GamePermission.languageIndex and
 * then by a string slot. Each dialog is built with AlertDialog.Builder, shown, then switched to
 * the permissions_request_dialog layout, whose buttons get their own View listeners. Every button
 * listener reaches GamePermission through the permission field, sets a result code and finishes
 * it.
 */
package com.solsatra.android.wrapper;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftDMKP.R;

/**
 * PermissionRationaleDialog - Shows the permission dialog: a redirect dialog
 * while permissions are still to be requested, otherwise a rationale dialog
 * explaining the requested permissions.
 */
final class PermissionRationaleDialog implements Runnable {
    /**
     * The host GamePermission: its activity supplies strings and context, and the button listeners
     * use it to set the result code and finish.
     */
    final GamePermission permission;
    /**
     * The permissions being explained. The rationale branch reads element 0 directly, so the array
     * must be non-empty whenever that branch runs.
     */
    private String[] permissions;

    PermissionRationaleDialog(GamePermission gamePermission, String[] requested) {
        this.permission = gamePermission;
        this.permissions = requested;
    }

    @Override
    public final void run() {
        // The rationale body in the non-telephony case, built one slot per recognised permission;
        // it stays empty if no entry matches.
        String details = "";
        // A non-null result selects the redirect dialog; null selects the rationale dialog.
        String[] permissionsToRequest = this.permission.getPermissionsToRequest(GamePermission.pendingPermissions, 1);
        // Slot 24 is the text passed to AppPaths.handleBackKey when the back key is pressed on
        // either dialog.
        String backKeyMessage = this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][24]);
        String message = "";
        new StringBuilder("Show redirect dialog with language:").append(GamePermission.languageCodes[GamePermission.languageIndex]);
        int i;
        AlertDialog dialog;
        TextView dialogTextView;
        ImageView iconGLView;
        Button btnNegative;
        Button btnPositive;
        if (permissionsToRequest != null) {
            TextView titleView = new TextView(this.permission.activity);
            titleView.setBackgroundColor(-7829368);
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(-1);
            titleView.setTextSize(20.0f);
            titleView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));
            // The redirect body is slot 11 alone, appended to the empty message.
            message += this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][11]);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.permission.activity);
            PermissionCancelListener permissionCancelListener = new PermissionCancelListener(this);
            // Builder buttons: the positive (slot 0) sets result 0 and the negative (slot 1) sets
            // result -2. The custom layout buttons below use the same codes through
            // OkButtonListener and CancelButtonListener.
            AlertDialog.Builder redirectBuilder = builder
                    .setPositiveButton(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][0]), new PermissionAcceptListener(this))
                    .setNegativeButton(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]),
                            permissionCancelListener)
                    .setIcon(GamePermission.activity.getDrawable(R.drawable.ic_launcher))
                    .setCustomTitle(titleView).setMessage(message);
            dialog = redirectBuilder.create();
            // Neither back presses nor outside touches dismiss the dialog, so it closes only when
            // a button listener finishes GamePermission.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The back key listener calls AppPaths.handleBackKey and does not consume the key, and
            // because the dialog is not cancelable it stays open.
            dialog.setOnKeyListener(new PermissionBackKeyListener(this, backKeyMessage));

            i = WrapperConfig.screenWidth;

            i = WrapperConfig.screenHeight;

            // A transparent window background keeps the default dialog frame from drawing around
            // the custom layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // setContentView comes after show(), once the alert has installed its own layout, so
            // the custom layout replaces it and the findViewById calls below resolve ids in that
            // layout.
            dialog.show();
            dialog.setContentView(R.layout.permissions_request_dialog);

            dialogTextView = (TextView) dialog.findViewById(R.id.title_dialog);
            // Slot 4 is the default title, and the loop below overrides it with the last match
            // winning: slot 45 for READ_PHONE_STATE or SEND_SMS, slot 30 for POST_NOTIFICATIONS.
            // For {SEND_SMS, POST_NOTIFICATIONS} the title ends as slot 30; for {CAMERA} it stays
            // slot 4.
            dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));

            for (i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][45]));
                } else if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][45]));
                }
                if (this.permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
                }
            }

            ((TextView) dialog.findViewById(R.id.tv_dialog_message_content)).setText(message);
            iconGLView = (ImageView) dialog.findViewById(R.id.game_icon);
            // GONE removes the game icon from the layout.
            iconGLView.setVisibility(View.GONE);

            // On the custom layout the negative button sends -2 and the positive sends 0, matching
            // the builder buttons.
            btnNegative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
            btnNegative.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]));
            btnNegative.setOnClickListener(new CancelButtonListener(this));

            btnPositive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
            btnPositive.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][0]));
            btnPositive.setOnClickListener(new OkButtonListener(this));

        } else {
            // The telephony rationale picks a single slot from the two grant flags. Neither
            // granted gives 36; phone granted without SMS gives 15; SMS granted without phone
            // gives 12; both granted leaves the message empty.
            if (AppPaths.telephonyRationale) {
                if (!AppPaths.phoneGranted && !AppPaths.smsGranted) {
                    message = "" + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][36]);
                } else if (AppPaths.phoneGranted) {
                    if (!AppPaths.smsGranted) {
                        message = "" + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][15]);
                    }
                } else {
                    message = "" + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][12]);
                }
            } else {
                // Appends one slot per recognised permission in array order, plus a blank-line
                // separator after every entry, recognised or not. The separator is left out on API
                // 35 and later when the first permission is SEND_SMS. Example below API 35 with
                // {CAMERA, SEND_SMS}: slot 33, "\n\n", slot 15, "\n\n".
                for (i = 0; i < this.permissions.length; i++) {
                    if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][12]);
                    }
                    if (this.permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][13]);
                    }
                    if (this.permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][14]);
                    }
                    if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][15]);
                    }
                    if (this.permissions[i].equals("android.permission.GET_ACCOUNTS")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][16]);
                    }
                    if (this.permissions[i].equals("android.permission.CAMERA")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][33]);
                    }
                    if (this.permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
                        details = details + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][48]);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM || !this.permissions[0].equals("android.permission.SEND_SMS")) {
                        details = details + "\n\n";
                    }
                }
                // In the non-telephony case the body is exactly the joined details, before the
                // footer below is added.
                message = details;
            }

            TextView titleView = new TextView(this.permission.activity);
            titleView.setBackgroundColor(-7829368);
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(-1);
            titleView.setTextSize(20.0f);
            titleView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));

            // Footer slot 17 is appended unless the first permission is POST_NOTIFICATIONS, so a
            // notifications-first request ends with its own text.
            if (!this.permissions[0].equals("android.permission.POST_NOTIFICATIONS")) {
                message += "\n\n" + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][17]);
            }

            // On API 35 and later, a request whose first permission is SEND_SMS also gets slot 49
            // appended after the footer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && this.permissions[0].equals("android.permission.SEND_SMS")) {
                message += "\n\n" + this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][49]);
            }


            android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(this.permission.activity);
            GrantClickListener grantClickListener = new GrantClickListener(this);
            // Builder buttons: the positive (slot 0) sets result 1 through GrantClickListener, and
            // the negative (slot 1) sets result -1 through DismissClickListener.
            AlertDialog.Builder rationaleBuilder = builder2
                    .setPositiveButton(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][0]), grantClickListener)
                    .setNegativeButton(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]),
                            new DismissClickListener(this))
                    .setIcon(GamePermission.activity.getDrawable(R.drawable.ic_launcher))
                    .setCustomTitle(titleView).setMessage(message);
            dialog = rationaleBuilder.create();

            // The same non-cancelable setup as the redirect dialog, so only a button closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The same back key handling as the redirect dialog, through RationaleBackKeyListener
            // with the slot 24 text.
            dialog.setOnKeyListener(new RationaleBackKeyListener(this, backKeyMessage));


            i = WrapperConfig.screenWidth;
            i = WrapperConfig.screenHeight;

            // The same transparent background and show-then-setContentView order as the redirect
            // branch, so the lookups below find the custom views.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            dialog.setContentView(R.layout.permissions_request_dialog);

            dialogTextView = (TextView) dialog.findViewById(R.id.title_dialog);
            dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));

            for (i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][44]));
                } else if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][44]));
                }
            }

            ((TextView) dialog.findViewById(R.id.tv_dialog_message_content)).setText(message);
            // The layout's game icon is hidden, as in the redirect dialog.
            iconGLView = (ImageView) dialog.findViewById(R.id.game_icon);
            iconGLView.setVisibility(View.GONE);

            btnNegative = (Button) dialog.findViewById(R.id.btn_dialog_negative);
            btnNegative.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][1]));

            // The title shown in the rationale layout is decided here and in the loop below. It is
            // slot 4 by default, slot 45 when READ_PHONE_STATE or SEND_SMS appears, and slot 30
            // when POST_NOTIFICATIONS appears, with the last matching entry winning. For
            // {READ_PHONE_STATE} the title is slot 45.
            dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][4]));

            for (i = 0; i < this.permissions.length; i++) {
                if (this.permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][45]));
                } else if (this.permissions[i].equals("android.permission.SEND_SMS")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][45]));
                }
                if (this.permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
                    dialogTextView.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][30]));
                }
            }

            // The custom negative button sends -1 like DismissClickListener, and the positive
            // below sends 1 like GrantClickListener.
            btnNegative.setOnClickListener(new SkipClickListener(this));

            btnPositive = (Button) dialog.findViewById(R.id.btn_dialog_positive);
            btnPositive.setText(this.permission.activity.getString(GamePermission.dialogStringIds[GamePermission.languageIndex][0]));
            btnPositive.setOnClickListener(new PermissionGrantListener(this));
        }
    }
}
