/*
 * Holds the settings PopupBuilder reads when building a dialog: texts, images, colors given as
 * strings, button callbacks and flags. The builder's constructor creates it with a context and
 * then calls loadSettings. The config values from loadSettings overwrite the field defaults, and
 * later builder setters overwrite those in turn.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Interface;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfig;

/**
 * Holds all customizable {@link AlertDialog2} properties
 *
 */

public class PopupParams
{
    private static final String COLOR_DEF_VALUE = "";
    private static final String FONT_DEF_VALUE = "";
    public final Context context;

    // Background
    public String backgroundColor = null;

    // Content Image
    public Drawable contentImage = null;
    /**
     * Used only when contentImage is null. The builder's setters clear whichever of the two
     * sources is not being set, so one source wins.
     */
    public String contentImageUrl = "";

    // Content Image
    public boolean contentCropToFill = false;

    // Logo Image
    public Drawable logoImage = null;
    /**
     * loadSettings fills this from the config logo image. build prefers a logoImage drawable and
     * hides the logo only when both are empty.
     */
    public String logoImageUrl = "";

    // Game Image
    public Drawable gameImage = null;
    /**
     * -1 means no resource. build checks this before gameImage, so a resource id wins over a
     * drawable.
     */
    public int gameImageRes = -1;

    // Title
    public CharSequence title = "";
    public String titleFont = FONT_DEF_VALUE;
    /**
     * Color strings are parsed with Color.parseColor only when non-empty; null or empty keeps the
     * layout's default color.
     */
    public String titleColor = COLOR_DEF_VALUE;

    // Message
    public CharSequence message = "";
    public String messageFont = FONT_DEF_VALUE;
    public String messageColor = COLOR_DEF_VALUE;

    // Progress Bar
    public boolean showProgress = false;
    public String progressBackgroundColor = COLOR_DEF_VALUE;
    public String progressColor = COLOR_DEF_VALUE;

    // Buttons
    public CharSequence rightButtonText = "";
    public String rightButtonColor = COLOR_DEF_VALUE;
    public String rightButtonStrokeColor = COLOR_DEF_VALUE;
    public String rightButtonTextColor = COLOR_DEF_VALUE;
    /**
     * When both button texts are empty, the button row is hidden. When only the left text is
     * empty, the left button and spacer are hidden and the right button takes the long width.
     */
    public CharSequence leftButtonText = "";
    public String leftButtonColor = COLOR_DEF_VALUE;
    public String leftButtonStrokeColor = COLOR_DEF_VALUE;
    public String leftButtonTextColor = COLOR_DEF_VALUE;
    /**
     * Each callback is attached only when its button's text is non-empty.
     */
    public DialogActionListener rightCallback;
    public DialogActionListener leftCallback;

    public boolean cancelable = false;

    public PopupParams(Context context)
    {
        this.context = context;
    }

    /**
     * Copies each config value as it is, including null, which build treats like an empty string.
     */
    final void loadSettings(InterfaceConfig interfaceConfig)
    {
        this.backgroundColor = interfaceConfig.getBgColor();

        this.logoImageUrl = interfaceConfig.getLogoImage();

        this.titleColor = interfaceConfig.getTitleColor();

        this.messageColor = interfaceConfig.getMessageColor();

        this.progressBackgroundColor = interfaceConfig.getProgressBgColor();
        this.progressColor = interfaceConfig.getProgressTintColor();

        this.rightButtonColor = interfaceConfig.getRightButtonBgColor();
        this.rightButtonStrokeColor = interfaceConfig.getRightButtonBorderColor();
        this.rightButtonTextColor = interfaceConfig.getRightButtonTextColor();

        this.leftButtonColor = interfaceConfig.getLeftButtonBgColor();
        this.leftButtonStrokeColor = interfaceConfig.getLeftButtonBorderColor();
        this.leftButtonTextColor = interfaceConfig.getLeftButtonTextColor();
    }
}
