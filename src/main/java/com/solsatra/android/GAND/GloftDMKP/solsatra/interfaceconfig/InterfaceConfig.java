/*
 * Holds the look of the full-screen popups as plain strings: background, title, message, progress
 * and button colours, plus the connection, error, locked and logo image names. Each field starts
 * as "" and changes only through its setter. Nothing here checks formats, so values must be
 * checked before setting; InputValidator has matching hex colour and image path checks. Every
 * getter logs the value it returns under logTag. getTitleRes is the exception: it stores nothing
 * and reads the app label from GameConfig's context.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

public class InterfaceConfig {

	/**
	 * The tag used by every getter's log line. It is public and not final, so other code can
	 * reassign it.
	 */
	public static String logTag = "InterfaceConfig";

	// FullScreenInterfaceConfig values
	private String bgColor = "";
	/**
	 * The three content images are set separately. Nothing here picks which one a popup shows.
	 */
	private String contentImageConnection  = "";
	private String contentImageError  = "";
	private String contentImageLocked = "";
	/**
	 * The logo name is kept apart from the three content images and has its own getter.
	 */
	private String logoImage = "";
	private String titleColor = "";
	private String messageColor = "";
	private String progressBgColor = "";
	private String progressTintColor = "";
	/**
	 * Each button has three independent colours (background, border and text), and the right
	 * button repeats the same trio.
	 */
	private String leftButtonBgColor = "";
	private String leftButtonBorderColor = "";
	private String leftButtonTextColor = "";
	private String rightButtonBgColor = "";
	private String rightButtonBorderColor = "";
	private String rightButtonTextColor = "";

	/**
	 * Getter log lines carry the "FullScreenInterfaceConfig" prefix plus a method name spelled
	 * differently from the Java getter, so search the log by that prefix.
	 */
	public String getBgColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getBGColor: " + bgColor);
		return bgColor;
	}

	/**
	 * Setters store the value as given, with no format check or logging.
	 */
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getContentImageConnection() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getContentImage_Connection: " + contentImageConnection);
		return contentImageConnection;
	}

	public void setContentImageConnection(String contentImage_Connection) {
		this.contentImageConnection = contentImage_Connection;
	}

	public String getContentImageError() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getContentImage_Error: " + contentImageError);
		return contentImageError;
	}

	public void setContentImageError(String contentImage_Error) {
		this.contentImageError = contentImage_Error;
	}

	public String getContentImageLocked() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getContentImage_Locked: " + contentImageLocked);
		return contentImageLocked;
	}

	public void setContentImageLocked(String contentImage_Locked) {
		this.contentImageLocked = contentImage_Locked;
	}

	public String getLogoImage() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getLogoImage: " + logoImage);
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getTitleColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getTitleColor: " + titleColor);
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getMessageColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getMessageColor: " + messageColor);
		return messageColor;
	}

	public void setMessageColor(String messageColor) {
		this.messageColor = messageColor;
	}

	/**
	 * The progress background and tint colours are stored apart, so either can be set without
	 * touching the other.
	 */
	public String getProgressBgColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getProgressBGColor: " + progressBgColor);
		return progressBgColor;
	}

	public void setProgressBgColor(String progress_bgColor) {
		this.progressBgColor = progress_bgColor;
	}

	public String getProgressTintColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getProgressTintColor: " + progressTintColor);
		return progressTintColor;
	}

	public void setProgressTintColor(String progress_tintColor) {
		this.progressTintColor = progress_tintColor;
	}

	public String getLeftButtonBgColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getLeftButtonBGColor: " + leftButtonBgColor);
		return leftButtonBgColor;
	}

	public void setLeftButtonBgColor(String left_button_bgColor) {
		this.leftButtonBgColor = left_button_bgColor;
	}

	public String getLeftButtonBorderColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getLeftButtonBorderColor: " + leftButtonBorderColor);
		return leftButtonBorderColor;
	}

	public void setLeftButtonBorderColor(String left_button_borderColor) {
		this.leftButtonBorderColor = left_button_borderColor;
	}

	public String getLeftButtonTextColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getLeftButtonTextColor: " + leftButtonTextColor);
		return leftButtonTextColor;
	}

	public void setLeftButtonTextColor(String left_button_textColor) {
		this.leftButtonTextColor = left_button_textColor;
	}

	public String getRightButtonBgColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getRightButtonBGColor: " + rightButtonBgColor);
		return rightButtonBgColor;
	}

	public void setRightButtonBgColor(String right_button_bgColor) {
		this.rightButtonBgColor = right_button_bgColor;
	}

	public String getRightButtonBorderColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getRightButtonBorderColor: " + rightButtonBorderColor);
		return rightButtonBorderColor;
	}

	public void setRightButtonBorderColor(String right_button_borderColor) {
		this.rightButtonBorderColor = right_button_borderColor;
	}

	public String getRightButtonTextColor() {
		Logger.info(logTag, "FullScreenInterfaceConfig - getRightButtonTextColor: " + rightButtonTextColor);
		return rightButtonTextColor;
	}

	public void setRightButtonTextColor(String right_button_textColor) {
		this.rightButtonTextColor = right_button_textColor;
	}

	/**
	 * Title of the full popups: the application's label.
	 */
	public int getTitleRes() {
		// Returns the label's resource id, not its text, so callers must resolve it to a string.
		// It depends on GameConfig.getInstance().getContext() already returning a context.
		return GameConfig.getInstance().getContext().getApplicationInfo().labelRes;
	}
}
