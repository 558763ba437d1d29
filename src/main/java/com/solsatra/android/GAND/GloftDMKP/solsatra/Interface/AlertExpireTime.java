/*
 * Shows the block notice from the starting intent's extras: title, description, button text and
 * kid name, plus an optional image from the kids app. It reloads the wrapper settings and game
 * config first, then logs the error type. It builds a non-cancelable PopupBuilder2 popup with the
 * simple time-control config, and its one button dismisses the popup and finishes the activity.
 * The image URI may be set beforehand through setAssetProviderUri, and a URI passed in the extras
 * replaces it.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.timelimit.KidProfileWrapper;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.io.InputStream;

/**
 * Shown when the parental profile blocks the game (time limit, blocked game, no kid profile); the
 * TimeLimitController starts it and ends the game process. Its only button closes it.
 */
public class AlertExpireTime extends Activity {

    private static final String TAG = "AlertExpireTime";

    /**
     * Static, so it can be set before the activity exists, and it survives across instances.
     */
    private static Uri assetProviderUri = null;

    public static void setAssetProviderUri(Uri uri) {
        assetProviderUri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started in a fresh process: the wrapper's settings are loaded again here.
        AppSettingsUtils.setContext(this);
        GameConfig.getInstance().init(getApplicationContext());

        // Missing extras give an empty bundle, so the defaults apply: an empty title and an "OK"
        // button.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString(KidProfileWrapper.KEY_ERROR_MESSAGE, "");
        String message = extras.getString(KidProfileWrapper.KEY_ERROR_MESSAGE_DES, "");
        String okText = extras.getString(KidProfileWrapper.KEY_BTN_OK_TEXT, "OK");
        String kidName = extras.getString(KidProfileWrapper.KEY_KID_NAME, "");
        Uri assetUri = extras.getParcelable(KidProfileWrapper.KEY_ASSET_PROVIDER_URI);
        // Replaces the stored URI only when the extra is present; otherwise an earlier
        // setAssetProviderUri value is used.
        if (assetUri != null) {
            assetProviderUri = assetUri;
        }
        Logger.log(TAG, "type " + extras.getInt(KidProfileWrapper.KEY_ERROR_TYPE) + " for '" + kidName + "'");

        PopupBuilder2 builder = new PopupBuilder2(this, InterfaceConfigManager.getSimpleTimeControlConfig());
        Drawable image = loadAssetImage();
        if (image != null) {
            builder.setContentImage(image);
        }
        builder.setTitle(title).setMessage(message)
                .setCancelable(false).setRightButton(okText, new PopupCallback() {
                    @Override
                    public void onPopupAction(PopupDialog popupDialog) {
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                        // Finishes whether or not a popup was passed.
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * The image the kids app offers through its asset provider, when it gave one.
     */
    private Drawable loadAssetImage() {
        if (assetProviderUri == null) {
            return null;
        }
        try {
            InputStream in = getContentResolver().openInputStream(assetProviderUri);
            try {
                // Returns null when the data cannot be decoded, so the popup is shown without an
                // image.
                return Drawable.createFromStream(in, assetProviderUri.toString());
            } finally {
                // Closes the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // Any failure to open or read the URI is logged and treated as having no image.
            Logger.log(TAG, "No asset image: " + e);
            return null;
        }
    }
}
