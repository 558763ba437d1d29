package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

/**
 * Simple p config class defines fields for config of simple p
 *
 */
public class SimplePopupConfig {
    /**
     * Shares its log tag with InterfaceConfigManager, so its lines appear under the same tag.
     */
    public static String TAG = "InterfaceConfig";

    /**
     * Strings start as "" and the height as 0, matching what the readers return for an absent key.
     */
    private String backgroundColor = "";
    private String contentImageConnection = "";
    private String contentImageError = "";
    private String contentImageLocked = "";
    private int contentImageHeight = 0;
    private String contentImageAlign = "";
    private String titleAlign = "";
    private String titleColor = "";
    private String messageAlign = "";
    private String messageColor = "";
    private String leftButtonTextColor = "";
    private String rightButtonTextColor = "";

    /**
     * Returns the background color
     *
     * @return Background color
     */
    public String getBackgroundColor() {
        // Every getter logs its value at debug level on each call.
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getBGColor: " + backgroundColor);
        return backgroundColor;
    }

    /**
     * Sets content image height
     *
     * @param height Image height
     */
    public void setContentImageHeight(int height) {
        // No range check here; the parser only replaces negative values when the key is present.
        contentImageHeight = height;
    }

    /**
     * Sets background color
     *
     * @param backgroundColor Background color
     */
    public void setBackgroundColor(String backgroundColor) {
        // Stored as given, including "" for a key missing from the section.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the connection icon path
     *
     * @return Connection icon's path
     */
    public String getContentImageConnection() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getContentImage_Connection: " + contentImageConnection);
        return contentImageConnection;
    }

    /**
     * Sets connection icon's path
     *
     * @param path icon's path
     */
    public void setContentImageConnection(String path) {
        contentImageConnection = path;
    }

    /**
     * Returns error icon's path
     *
     * @return Error icon's path
     */
    public String getContentImageError() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getContentImage_Error: " + contentImageError);
        return contentImageError;
    }

    /**
     * Sets error icon's path
     *
     * @param path icon's path
     */
    public void setContentImageError(String path) {
        contentImageError = path;
    }

    /**
     * Returns locked icon's path
     *
     * @return locked icon's path
     */
    public String getContentImageLocked() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getContentImage_Locked: " + contentImageLocked);
        return contentImageLocked;
    }

    /**
     * Sets locked icon's path
     *
     * @param path icon's path
     */
    public void setContentImageLocked(String path) {
        contentImageLocked = path;
    }

    /**
     * Returns content image's height
     *
     * @return Image's height
     */
    public int getContentImageHeight() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getContentImageHeight: " + contentImageHeight);
        return contentImageHeight;
    }

    /**
     * Sets image alignment (left / right / center)
     *
     * @param align Image alignment
     */
    public void setContentImageAlign(String align) {
        // Stored unchecked; values are validated as alignments only by the parser.
        contentImageAlign = align;
    }

    /**
     * Returns image's alignment (left / right / center)
     *
     * @return Image's alignment
     */
    public String getContentImageAlign() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getContentImageAlign: " + contentImageAlign);
        return contentImageAlign;
    }

    /**
     * Sets title alignment (left / right / center)
     *
     * @param align Title alignment
     */
    public void setTitleAlign(String align) {
        titleAlign = align;
    }

    /**
     * Returns title align (left / right / center)
     *
     * @return Title alignment
     */
    public String getTitleAlign() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getTitleAlign: " + titleAlign);
        return titleAlign;
    }

    /**
     * Sets title color
     *
     * @param color Title color
     */
    public void setTitleColor(String color) {
        // Stored unchecked; values are validated as hex colors only by the parser.
        titleColor = color;
    }

    /**
     * Returns title color
     *
     * @return Title color
     */
    public String getTitleColor() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getTitleColor: " + titleColor);
        return titleColor;
    }

    /**
     * Sets message alignment (left / right / center)
     *
     * @param align Message alignment
     */
    public void setMessageAlign(String align) {
        messageAlign = align;
    }

    /**
     * Returns message alignment (left / right / center)
     *
     * @return Message alignment
     */
    public String getMessageAlign() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getMessageAlign: " + messageAlign);
        return messageAlign;
    }

    /**
     * Sets message color
     *
     * @param color Message color
     */
    public void setMessageColor(String color) {
        messageColor = color;
    }

    /**
     * Returns message color
     *
     * @return Message color
     */
    public String getMessageColor() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getMessageColor: " + messageColor);
        return messageColor;
    }

    /**
     * Sets left button's text color
     *
     * @param color left button's text color
     */
    public void setLeftButtonTextColor(String color) {
        leftButtonTextColor = color;
    }

    /**
     * Returns left button's text color
     *
     * @return left button's text color
     */
    public String getLeftButtonTextColor() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getLeftButtonTextColor: " + leftButtonTextColor);
        return leftButtonTextColor;
    }

    /**
     * Sets right button's text color
     *
     * @param color right button's text color
     */
    public void setRightButtonTextColor(String color) {
        rightButtonTextColor = color;
    }

    /**
     * Returns right button's text color
     *
     * @return right button's text color
     */
    public String getRightButtonTextColor() {
        Logger.debug(TAG, "SimplePopupInterfaceConfig - getRightButtonTextColor: " + rightButtonTextColor);
        return rightButtonTextColor;
    }

}
