/*
 * Runs a one-time license check and, if the license is neither valid nor eligible for free play,
 * marks it invalid and posts a dialog to the UI thread. A status of 2 leads to a no-connection
 * message built by MessageDialogTask, whose settings button ends the app. Any other failure posts
 * ShowDrmDialogTask, which calls back into showDrmDialog for a dialog whose only button kills the
 * app. Both paths hide the checking dialog first. The built dialogs are kept in messageDialog and
 * drmDialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import android.app.Activity;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder;
import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupDialog;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;
import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal.UniversalWrapper;

public class DrmChecker {

    static final String TAG = DrmChecker.class.getSimpleName();

    protected CheckListener license = null;
    /**
     * Set only when the license is invalid and free play does not apply, and never cleared
     * afterwards.
     */
    private boolean invalidLicense = false;
    Activity activity;
    /**
     * Only runDrmCheck changes this, and only to ST_DONE, so a second call on the same instance
     * skips the check and returns true at once.
     */
    private DrmState state = DrmState.ST_DRM_CHECK;
    private StringResources strings = StringResources.getInstance();
    PopupDialog messageDialog = null;
    AlertDialog2 drmDialog;

    public DrmChecker(Activity activity) {
        super();
        this.license = new CheckListener();
        this.activity = activity;
    }

    private void setState(DrmState newState) {
        state = newState;
        Logger.log(TAG, "Change state: " + state);
    }

    /**
     * Schedule DRM dialog to be shown on the UI thread
     */
    private void scheduleDrmDialog() {
        UniversalWrapper.getInstance().hideCheckingDialog();

        // runOnUiThread may be called from any thread; the dialog itself is built later in
        // showDrmDialog.
        activity.runOnUiThread(new ShowDrmDialogTask(this));
    }

    protected void showMessageDialog(final String title, final String message, final String buttonText) {

        UniversalWrapper.getInstance().hideCheckingDialog();
        // The task's constructor takes the message before the title, so the arguments are
        // reordered here on purpose.
        activity.runOnUiThread(new MessageDialogTask(this, message, title, buttonText));
    }

    public boolean getInvalidLicense() {
        return invalidLicense;
    }

    public boolean runDrmCheck() {

        // At most one pass: the only handled case always ends by moving to ST_DONE.
        while (state != DrmState.ST_DONE) {
            switch (state) {
            case ST_DRM_CHECK:
                if (!license.isLicenseValid()) {
                    if (license.isFreePlay()) {
                        Logger.log(TAG, "DRM: free play");
                        license.grantFreePlay();
                    }
                    else {
                        Logger.log(TAG, "DRM: invalid license");

                        invalidLicense = true;
                        // Status 2: no network connection
                        if (license.getStatus() == 2) {
                            // The title is empty, and the button label comes from GO_TO_SETTING.
                            showMessageDialog("", strings.getString("DRM_NO_INTERNET_MESSAGE"),
                                    strings.getString("GO_TO_SETTING"));

                        }
                        else {
                            scheduleDrmDialog();
                        }
                    }
                }
                Logger.log(TAG, "Finished DRM check!");
                setState(DrmState.ST_DONE);
                break;
            }
        }

        // Returns true even when the license is invalid; callers must read getInvalidLicense to
        // learn the outcome.
        return true;
    }

    /**
     * Show dialog on UI thread
     */
    public void showDrmDialog() {
        String appName = GameConfig.getInstance().getAppName();
        // The key comes from the license listener; any {GAME_NAME} in the text becomes the app
        // name, so "Buy {GAME_NAME}" with app name "Demo" reads "Buy Demo".
        String message = strings.getString(license.getLicenseMessageKey());
        String drmOkText = strings.getString("OK");
        message = message.replace("{GAME_NAME}", appName);

        PopupBuilder builder = new PopupBuilder(AppSettingsUtils.getContext(),
                InterfaceConfigManager.getFullDrmConfig());
        builder.setTitleRes(InterfaceConfigManager.getFullDrmConfig().getTitleRes())
                .setTitle(appName).setMessage(message).setRightButton(drmOkText, new KillAppListener(this));
        // Its right button is the only one set, and KillAppListener finishes the activity and
        // kills the process when it is pressed.
        drmDialog = builder.show();
    }
}
