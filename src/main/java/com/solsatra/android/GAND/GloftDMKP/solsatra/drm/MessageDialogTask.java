/*
 * DrmChecker.showMessageDialog posts this to the UI thread. The builder uses the simple DRM
 * config, and the button gets a GoToSettingsListener holding this task, through which the listener
 * reaches checker.activity. The shown dialog is written back to checker.messageDialog.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

import android.text.Html;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.PopupBuilder2;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

/**
 * Builds and shows the no-connection dialog on the UI thread; the message is interpreted as HTML
 * once the game name has been inserted.
 */
class MessageDialogTask implements Runnable {

    final DrmChecker checker;
    final String message, title, buttonText;

    MessageDialogTask(DrmChecker checker, String message, String title, String buttonText) {
        this.checker = checker;
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
    }

    @Override
    public void run() {
        PopupBuilder2 dialogBuilder;
        dialogBuilder = new PopupBuilder2(AppSettingsUtils.getContext(),
                InterfaceConfigManager.getSimpleDrmConfig());
        String appName = GameConfig.getInstance().getAppName();

        String messageStr = message.replace("{GAME_NAME}", appName);

        // The title color is taken from the simple updating config, not from the simple DRM config
        // passed to the builder.
        dialogBuilder.setTitleColor(InterfaceConfigManager.getSimpleUpdatingConfig().getTitleColor());

        dialogBuilder.setTitle(title).setMessage(Html.fromHtml(messageStr)).setRightButton(buttonText,
                new GoToSettingsListener(this));

        checker.messageDialog = dialogBuilder.show();
    }
}
