/*
 * Mutable holder for everything a PopupBuilder2 needs to build one dialog. Fields start as empty
 * strings, false, zero or null; loadSettings then overwrites the styling fields from a
 * SimplePopupConfig, and the builder's setters overwrite single fields after that. An empty string
 * means not set: build() hides the matching view or skips the matching style.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.SimplePopupConfig;

public class PopupParams2 {
    /**
     * Starts as null rather than empty; build() treats both as no color.
     */
    public String backgroundColor = null;
    public boolean cancelable = false;
    public String contentImageAlign = "";
    public int contentImageHeight = 0;
    public Drawable contentImage = null;
    public String contentImageUrl = "";
    public final Context context;
    public CharSequence leftButtonText = "";
    public PopupCallback leftCallback;
    public String leftButtonTextColor = "";
    public CharSequence message = "";
    public String messageAlign = "";
    public String messageColor = "";
    public CharSequence rightButtonText = "";
    public PopupCallback rightCallback;
    public String rightButtonTextColor = "";
    public CharSequence title = "";
    public String titleAlign = "";
    public String titleColor = "";

    public PopupParams2(Context a_oContext) {
        this.context = a_oContext;
    }

    /**
     * Copies styling only; text, callbacks and cancelable keep their values, and contentImage is
     * cleared so a config-driven build starts without a Drawable.
     */
    final void loadSettings(SimplePopupConfig a_oSimplePopupSettings) {
        this.backgroundColor = a_oSimplePopupSettings.getBackgroundColor();
        this.contentImage = null;
        this.contentImageHeight = a_oSimplePopupSettings.getContentImageHeight();
        this.contentImageAlign = a_oSimplePopupSettings.getContentImageAlign();
        this.titleAlign = a_oSimplePopupSettings.getTitleAlign();
        this.titleColor = a_oSimplePopupSettings.getTitleColor();
        this.messageAlign = a_oSimplePopupSettings.getMessageAlign();
        this.messageColor = a_oSimplePopupSettings.getMessageColor();
        this.leftButtonTextColor = a_oSimplePopupSettings.getLeftButtonTextColor();
        this.rightButtonTextColor = a_oSimplePopupSettings.getRightButtonTextColor();
    }
}
