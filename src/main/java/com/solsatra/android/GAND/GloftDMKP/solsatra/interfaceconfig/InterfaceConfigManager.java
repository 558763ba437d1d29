package com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader.ResourceLoader;

/**
 * Manager APIs getting settings for the popups
 *
 */
public class InterfaceConfigManager {
    /**
     * JSON keys and alignment values used in the interface config
     */
    public static final String TITLE_COLOR = "title_color";
    public static final String TITLE_TEXT_SIZE = "title_text_size";
    public static final String TITLE_ALIGN = "title_align";
    public static final String MESSAGE_COLOR = "message_color";
    public static final String MESSAGE_TEXT_SIZE = "message_text_size";
    public static final String MESSAGE_ALIGN = "message_align";
    public static final String PROGRESS_BAR_HEIGHT = "progress_bar_height";
    public static final String PROGRESS_BACKGROUND_COLOR = "progress_background_color";
    public static final String PROGRESS_TINT_COLOR = "progress_tint_color";
    public static final String BUTTON_TEXT_SIZE = "button_text_size";
    public static final String BUTTON_RADIUS = "button_radius";
    public static final String LEFT_BUTTON_BACKGROUND_COLOR = "left_button_background_color";
    public static final String LEFT_BUTTON_BORDER_COLOR = "left_button_border_color";
    public static final String LEFT_BUTTON_TEXT_COLOR = "left_button_text_color";
    public static final String RIGHT_BUTTON_BACKGROUND_COLOR = "right_button_background_color";
    public static final String RIGHT_BUTTON_BORDER_COLOR = "right_button_border_color";
    public static final String RIGHT_BUTTON_TEXT_COLOR = "right_button_text_color";
    public static final String FONT = "font";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String CENTER = "center";

    /**
     * Default resource folders and files
     */
    public static final String IMAGES_FOLDER = "gl_wp_images";
    public static final String STRINGS_FOLDER = "gl_wp_strings";
    public static final String FONTS_FOLDER = "gl_wp_fonts";
    public static final String DEFAULT_FONT_FILE = "gl_wp_roboto.ttf";

    /**
     * Define JSON Key used in config files
     */
    public static final String CONFIG_VERSION_KEY = "config_version";
    public static final String LOGO_SCREEN_KEY = "logo_screen";
    public static final String FULLSCREEN_DIALOG_KEY = "fullscreen_dialog";
    public static final String SIMPLE_POPUP_KEY = "simple_popup";
    public static final String UPDATING_KEY = "updating";
    public static final String DRM_KEY = "drm";
    public static final String SUBSCRIPTION_KEY = "subscription";
    public static final String TIME_CONTROL_KEY = "time_control";
    public static final String BACKGROUND_COLOR_KEY = "background_color";
    public static final String BACKGROUND_RADIUS_KEY = "background_radius";
    public static final String CONTENT_IMAGE_CONNECTION_KEY = "content_image_connection";
    public static final String CONTENT_IMAGE_ERROR_KEY = "content_image_error";
    public static final String CONTENT_IMAGE_LOCKED_KEY = "content_image_locked";
    public static final String CONTENT_IMAGE_HEIGHT_KEY = "content_image_height";
    public static final String CONTENT_IMAGE_ALIGN_KEY = "content_image_align";
    public static final String LOGO_IMAGE_KEY = "logo_image";
    public static final String LOGO_VIDEO_KEY = "logo_video";
    public static final String LOGO_HEIGHT_KEY = "logo_height";
    public static final String LOGO_ALIGN_KEY = "logo_align";
    public static final String ICON_HEIGHT_KEY = "icon_height";
    public static final String ICON_ALIGN_KEY = "icon_align";

    /**
     * Config file Tag used to print out log
     */
    public static String TAG = "InterfaceConfig";

    /**
     * Variables to store config_version and config for category: logo_screen
     */
    private static String configVersion = "";
    private static String logoBackgroundColor = "";
    private static String logoImage = "";
    private static String logoVideo = "";

    /**
     * Variables to store config for category: fullscreen_dialog
     */
    private static int fullBackgroundRadius = -1;
    private static int fullLogoHeight = 0;
    private static String fullLogoAlign = "";
    private static int fullIconHeight = 0;
    private static String fullIconAlign = "";
    private static int fullTitleTextSize = 0;
    private static String fullTitleAlign = "";
    private static int fullMessageTextSize = 0;
    private static String fullMessageAlign = "";
    private static int fullProgressBarHeight = 0;
    private static int fullButtonTextSize = 0;
    private static int fullButtonRadius = -1;
    private static String fullFont = "";

    private static InterfaceConfig fullUpdatingConfig = null;
    private static InterfaceConfig fullDrmConfig = null;
    private static InterfaceConfig fullSubscriptionConfig = null;

    /**
     * Variables to store config for category: simple_popup
     */
    public static int simpleBackgroundRadius = -1;
    public static int simpleTitleTextSize = 0;
    public static int simpleMessageTextSize = 0;
    public static int simpleButtonTextSize = 0;
    public static String simpleFont = "";

    public static SimplePopupConfig simpleUpdatingConfig = null;
    public static SimplePopupConfig simpleDrmConfig = null;
    public static SimplePopupConfig simpleSubscriptionConfig = null;
    public static SimplePopupConfig simpleTimeControlConfig = null;


    /**
     * Variable to store whether the configs is loaded ot not
     */
    private static boolean loaded = false;

    /**
     * Stores default configs read from json file
     */
    private static JSONObject defaultJson = null;

    /**
     * Application context use for load configs
     */
    private static Context appContext = null;

    /**
     * Returns the interface configs for the simple popup's DRM dialog
     *
     * @return Simple P DRM config, or null if not configured
     */
    public static SimplePopupConfig getSimpleDrmConfig() {
        // May return null when the section was never loaded; callers must check.
        Logger.debug(TAG, "getSimpleP_DRMConfig:" + (simpleDrmConfig == null ? "null" : simpleDrmConfig.toString()));
        return simpleDrmConfig;
    }

    /**
     * Returns the interface configs for the simple popup's SUBSCRIPTION dialog
     *
     * @return Simple P Subscription config, or null if not configured
     */
    public static SimplePopupConfig getSimpleSubscriptionConfig() {
        // May return null when the section was never loaded; callers must check.
        Logger.debug(TAG, "getSimpleP_SubscriptionConfig:" + (simpleSubscriptionConfig == null ? "null" :
                simpleSubscriptionConfig.toString()));
        return simpleSubscriptionConfig;
    }

    /**
     * Returns the interface configs for the simple popup's TIME CONTROL dialog
     *
     * @return Simple P time control config, or null if not configured
     */
    public static SimplePopupConfig getSimpleTimeControlConfig() {
        // May return null when the section was never loaded; callers must check.
        Logger.debug(TAG, "getSimpleP_TimeControlConfig:" + (simpleTimeControlConfig == null ? "null" :
                simpleTimeControlConfig.toString()));
        return simpleTimeControlConfig;
    }

    /**
     * Reads int value from {#root} with {#key}. If the value is invalid or reading fails, retrieves default value
     * from default file with {#fallbackLocation} and {#key}
     *
     * @param root root JSONObject
     * @param key config key
     * @param fallbackLocation stores section hierarchy leading to root json section
     * @return int read value
     */
    public static int readInt(JSONObject root, String key, String[] fallbackLocation) {
        // Returns 0 when the key is absent; no default is looked up in that case.
        int ret = 0;
        try {
            if (root.has(key)) {
                ret = root.getInt(key);
                // Negative values are replaced by the value under the same key in the default
                // file.
                if (!InputValidator.getInstance().isNonNegative(ret)) {
                    logParseFailure(fallbackLocation, key, ret);
                    ret = getDefaultSection(fallbackLocation).getInt(key);
                }
            }
        } catch (Exception e) {
            // Reached when the value is not an int or the default lookup above threw; if the
            // default cannot be read here either, the value read last is returned.
            logParseFailure(fallbackLocation, key, ret);
            try {
                ret = getDefaultSection(fallbackLocation).getInt(key);
            } catch (JSONException ex) {
            }
        }

        return ret;
    }

    /**
     * Parses fullscreen JSON interface config to {InterfaceConfig} instance
     *
     * @param configSection JSONObject interface config section
     * @param fallbackLocation stores section hierarchy leading to that section (e.g.
     * [fullscreen_dialog, updating])
     * @return new {InterfaceConfig} instance
     */
    public static InterfaceConfig parseFullConfig(JSONObject configSection, String[] fallbackLocation) {
        // Every field is read from this section only, so a key missing here becomes "" rather than
        // the default-file value.
        InterfaceConfig ret = new InterfaceConfig();
        ret.setBgColor(readString(configSection, BACKGROUND_COLOR_KEY, fallbackLocation, ValueType.COLOR));
        ret.setContentImageConnection(readString(configSection,
                CONTENT_IMAGE_CONNECTION_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setContentImageError(readString(configSection,
                CONTENT_IMAGE_ERROR_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setContentImageLocked(readString(configSection,
                CONTENT_IMAGE_LOCKED_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setLogoImage(readString(configSection, LOGO_IMAGE_KEY, fallbackLocation, ValueType.IMAGE));
        ret.setTitleColor(readString(configSection, TITLE_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setMessageColor(readString(configSection, MESSAGE_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setProgressBgColor(readString(configSection,
                PROGRESS_BACKGROUND_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setProgressTintColor(readString(configSection, PROGRESS_TINT_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setLeftButtonBgColor(readString(configSection,
                LEFT_BUTTON_BACKGROUND_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setLeftButtonBorderColor(readString(configSection,
                LEFT_BUTTON_BORDER_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setLeftButtonTextColor(readString(configSection, LEFT_BUTTON_TEXT_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setRightButtonBgColor(readString(configSection,
                RIGHT_BUTTON_BACKGROUND_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setRightButtonBorderColor(readString(configSection,
                RIGHT_BUTTON_BORDER_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setRightButtonTextColor(readString(configSection,
                RIGHT_BUTTON_TEXT_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        return ret;
    }

    /**
     * Returns the interface configs's version
     *
     * @return String that represents the config version
     */
    public static String getConfigVersion() {
        Logger.debug(TAG, "getConfigVersion: " + configVersion);
        return configVersion;
    }

    /**
     * Reads string value from {#root} with {#key}. If reading fails, retrieves default value from default file with
     * {#fallbackLocation} and {#key}
     *
     * @param root root JSONObject
     * @param key config key
     * @param fallbackLocation stores section hierarchy leading to root json section
     * @param type key value type eg: img, color, align, etc
     * @return String read value
     */
    public static String readString(JSONObject root, String key, String[] fallbackLocation, ValueType type) {
        // Returns "" when the key is absent; the default file is consulted only for a present
        // value that fails validation for its type.
        String ret = "";
        try {
            if (root.has(key)) {
                ret = root.getString(key);
                // NONE and SIZE have no case, so such values are returned as read.
                switch (type) {
                    case COLOR:
                        if (!InputValidator.getInstance().isHexColor(ret)) {
                            logParseFailure(fallbackLocation, key, ret);
                            ret = getDefaultSection(fallbackLocation).getString(key);
                        }
                        break;
                    case IMAGE:
                        if (!InputValidator.getInstance().isImagePath(ret)) {
                            logParseFailure(fallbackLocation, key, ret);
                            ret = getDefaultSection(fallbackLocation).getString(key);
                        }
                        break;
                    case ALIGN:
                        if (!InputValidator.getInstance().isAlignment(ret)) {
                            logParseFailure(fallbackLocation, key, ret);
                            ret = getDefaultSection(fallbackLocation).getString(key);
                        }
                        break;
                    case FONT:
                        if (!InputValidator.getInstance().isFontPath(ret)) {
                            logParseFailure(fallbackLocation, key, ret);
                            ret = getDefaultSection(fallbackLocation).getString(key);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Returns default section using fallback location. e.g fallbackLocation[0] -> defaultJson._fallbackLocation[0]
     *
     * @param fallbackLocation stores section hierarchy leading to section (e.g. [fullscreen_dialog, updating])
     * @return JSONObject default section
     *
     * @throws JSONException if parsing is failed
     */
    private static JSONObject getDefaultSection(String[] fallbackLocation) throws JSONException {
        // The default file is parsed lazily and cached in defaultJson until loadConfig clears it
        // at the end of a pass.
        JSONObject ret = loadDefaultJson(appContext);
        for (int i = 0; i < fallbackLocation.length; i++) {
            // Walks one level per entry, e.g. [fullscreen_dialog, updating] gives
            // defaultJson.fullscreen_dialog.updating; a missing level throws JSONException.
            ret = ret.getJSONObject(fallbackLocation[i]);
        }
        return ret;
    }

    /**
     * Loads the interface configs from assets/gl_wp_interface_config_default.json, then from
     * assets/gl_wp_interface_config.json
     *
     */
    public static synchronized void load(Context context) {
        // The order matters: the default file fills the fields first, then the main file
        // overwrites only the sections it contains.
        loadConfig(context, true);
        loadConfig(context, false);
    }

    /**
     * Parses interface json configs into the static fields of {InterfaceConfigManager}
     *
     * @param context application context
     * @param loadDefault
     *     <li>true -> load gl_wp_interface_config_default.json</li>
     * <li>false -> load gl_wp_interface_config.json</li>
     */
    private static void loadConfig(Context context, boolean loadDefault) {
        // Once the main file has been loaded, later calls change nothing, including the default
        // pass.
        if (loaded) {
            return;
        }

        // Needed by getDefaultSection while this pass parses; cleared again at the end.
        appContext = context;

        String configFileName;
        if (loadDefault) {
            configFileName = "gl_wp_interface_config_default.json";
        } else {
            configFileName = "gl_wp_interface_config.json";
        }
        byte[] mByteOut = ResourceLoader.readAsset(context.getApplicationContext(), configFileName);
        if (mByteOut == null) {
            Logger.error(TAG, String.format("Cannot read '%s' files.", configFileName));
            // Go on with an empty config so that the state below is still reset
            mByteOut = new byte[0];
        }
        String jsonConfig = new String(mByteOut);
        Logger.debug(TAG, "Json config value: " + jsonConfig);

        try {
            JSONObject root = new JSONObject(jsonConfig);

            if (root.has(CONFIG_VERSION_KEY)) {
                configVersion = root.getString(CONFIG_VERSION_KEY);
            }

            // Each section is assigned only when present, so a section missing from the main file
            // keeps the values set by the default pass.
            if (root.has(LOGO_SCREEN_KEY)) {
                JSONObject logoScreenObj = root.getJSONObject(LOGO_SCREEN_KEY);
                String[] fallbackLocation = {LOGO_SCREEN_KEY};
                logoBackgroundColor = readString(logoScreenObj,
                        BACKGROUND_COLOR_KEY,
                        fallbackLocation,
                        ValueType.COLOR);
                logoImage = readString(logoScreenObj, LOGO_IMAGE_KEY, fallbackLocation, ValueType.IMAGE);
                logoVideo = readString(logoScreenObj, LOGO_VIDEO_KEY, fallbackLocation, ValueType.NONE);
            }

            if (root.has(FULLSCREEN_DIALOG_KEY)) {
                JSONObject fullscreenConfigObj = root.getJSONObject(FULLSCREEN_DIALOG_KEY);
                String[] fallbackLocation = {FULLSCREEN_DIALOG_KEY};
                // Within a present section every key is reread, so a key the main file omits
                // resets ints to 0 and strings to "" over the default-pass value.
                fullBackgroundRadius = readInt(fullscreenConfigObj, BACKGROUND_RADIUS_KEY, fallbackLocation);
                fullLogoHeight = readInt(fullscreenConfigObj, LOGO_HEIGHT_KEY, fallbackLocation);
                fullLogoAlign = readString(fullscreenConfigObj, LOGO_ALIGN_KEY, fallbackLocation, ValueType.ALIGN);
                fullIconHeight = readInt(fullscreenConfigObj, ICON_HEIGHT_KEY, fallbackLocation);
                fullIconAlign = readString(fullscreenConfigObj, ICON_ALIGN_KEY, fallbackLocation, ValueType.ALIGN);
                fullTitleTextSize = readInt(fullscreenConfigObj, TITLE_TEXT_SIZE, fallbackLocation);
                fullTitleAlign = readString(fullscreenConfigObj, TITLE_ALIGN, fallbackLocation, ValueType.ALIGN);
                fullMessageTextSize = readInt(fullscreenConfigObj, MESSAGE_TEXT_SIZE, fallbackLocation);
                fullMessageAlign = readString(fullscreenConfigObj, MESSAGE_ALIGN, fallbackLocation, ValueType.ALIGN);
                fullProgressBarHeight = readInt(fullscreenConfigObj, PROGRESS_BAR_HEIGHT, fallbackLocation);
                fullButtonTextSize = readInt(fullscreenConfigObj, BUTTON_TEXT_SIZE, fallbackLocation);
                fullButtonRadius = readInt(fullscreenConfigObj, BUTTON_RADIUS, fallbackLocation);
                fullFont = readString(fullscreenConfigObj, FONT, fallbackLocation, ValueType.FONT);

                // UPDATING
                if (fullscreenConfigObj.has(UPDATING_KEY)) {
                    fullUpdatingConfig = parseFullConfig(
                            fullscreenConfigObj.getJSONObject(UPDATING_KEY),
                            new String[]{FULLSCREEN_DIALOG_KEY, UPDATING_KEY});
                }

                // DRM
                if (fullscreenConfigObj.has(DRM_KEY)) {
                    fullDrmConfig = parseFullConfig(
                            fullscreenConfigObj.getJSONObject(DRM_KEY),
                            new String[]{FULLSCREEN_DIALOG_KEY, DRM_KEY});
                }

                // SUBSCRIPTION
                if (fullscreenConfigObj.has(SUBSCRIPTION_KEY)) {
                    fullSubscriptionConfig = parseFullConfig(
                            fullscreenConfigObj.getJSONObject(SUBSCRIPTION_KEY),
                            new String[]{FULLSCREEN_DIALOG_KEY, SUBSCRIPTION_KEY});
                }
            }

            if (root.has(SIMPLE_POPUP_KEY)) {
                JSONObject simplePObj = root.getJSONObject(SIMPLE_POPUP_KEY);
                String[] fallbackLocation = {SIMPLE_POPUP_KEY};
                simpleBackgroundRadius = readInt(simplePObj, BACKGROUND_RADIUS_KEY, fallbackLocation);
                simpleTitleTextSize = readInt(simplePObj, TITLE_TEXT_SIZE, fallbackLocation);
                simpleMessageTextSize = readInt(simplePObj, MESSAGE_TEXT_SIZE, fallbackLocation);
                simpleButtonTextSize = readInt(simplePObj, BUTTON_TEXT_SIZE, fallbackLocation);
                simpleFont = readString(simplePObj, FONT, fallbackLocation, ValueType.FONT);

                if (simplePObj.has(UPDATING_KEY)) {
                    simpleUpdatingConfig = parseSimpleConfig(simplePObj.getJSONObject(UPDATING_KEY),
                            new String[]{SIMPLE_POPUP_KEY, UPDATING_KEY});
                }

                if (simplePObj.has(DRM_KEY)) {
                    simpleDrmConfig = parseSimpleConfig(simplePObj.getJSONObject(DRM_KEY),
                            new String[]{SIMPLE_POPUP_KEY, DRM_KEY});
                }

                if (simplePObj.has(SUBSCRIPTION_KEY)) {
                    simpleSubscriptionConfig = parseSimpleConfig(simplePObj.getJSONObject(SUBSCRIPTION_KEY),
                            new String[]{SIMPLE_POPUP_KEY, SUBSCRIPTION_KEY});
                }

                if (simplePObj.has(TIME_CONTROL_KEY)) {
                    simpleTimeControlConfig = parseSimpleConfig(simplePObj.getJSONObject(TIME_CONTROL_KEY),
                            new String[]{SIMPLE_POPUP_KEY, TIME_CONTROL_KEY});
                }
            }
        } catch (Exception ex) {
            Logger.debug(TAG, "Parse interface config json FAIL!!!");
            Logger.logException(ex);
        }

        // Only the main-file pass marks loading as done, so the default pass alone does not block
        // a later load.
        if (!loadDefault) {
            loaded = true;
        }

        // Clearing the cache makes the main-file pass reread the default file from the assets.
        defaultJson = null;
        appContext = null;
        // Validator state is reset after every pass.
        InputValidator.resetInstance();
    }

    /**
     * Logs parsing error
     *
     * @param fallbackLocation stores section hierarchy leading to that section (e.g. [fullscreen_dialog, updating])
     * @param key value key
     * @param fallbackValue the value that failed to parse
     */
    private static void logParseFailure(String[] fallbackLocation, String key, Object fallbackValue) {
        String logMsg = "Parse fail at [";
        for (int i = 0; i < fallbackLocation.length; i++) {
            logMsg += fallbackLocation[i] + ", ";
        }
        // Example output: "Parse fail at [simple_popup, drm, ] get 'title_color' value is 'x',
        // it'll be used by default".
        logMsg += "] get '" + key + "' value is '" + fallbackValue;
        logMsg += "', it'll be used by default";
        Logger.debug(TAG, logMsg);
    }

    /**
     * Parses simple p json interface config to {SimplePopupConfig} instance
     *
     * @param configSection JSONObject interface config section
     * @param fallbackLocation stores section hierarchy leading to config section (e.g. [simple_popup, updating])
     * @return {SimplePopupConfig} instance
     */
    public static SimplePopupConfig parseSimpleConfig(
            JSONObject configSection, String[] fallbackLocation) {
        // Like parseFullConfig, keys missing from configSection stay "" or 0 instead of taking the
        // default-file value.
        SimplePopupConfig ret = new SimplePopupConfig();
        ret.setBackgroundColor(readString(configSection,
                BACKGROUND_COLOR_KEY,
                fallbackLocation,
                ValueType.COLOR));
        ret.setContentImageConnection(readString(configSection,
                CONTENT_IMAGE_CONNECTION_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setContentImageError(readString(configSection,
                CONTENT_IMAGE_ERROR_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setContentImageLocked(readString(configSection,
                CONTENT_IMAGE_LOCKED_KEY,
                fallbackLocation,
                ValueType.IMAGE));
        ret.setContentImageHeight(readInt(configSection, CONTENT_IMAGE_HEIGHT_KEY, fallbackLocation));
        ret.setContentImageAlign(readString(configSection,
                CONTENT_IMAGE_ALIGN_KEY,
                fallbackLocation,
                ValueType.ALIGN));
        ret.setTitleAlign(readString(configSection, TITLE_ALIGN, fallbackLocation, ValueType.ALIGN));
        ret.setTitleColor(readString(configSection, TITLE_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setMessageAlign(readString(configSection, MESSAGE_ALIGN, fallbackLocation, ValueType.ALIGN));
        ret.setMessageColor(readString(configSection, MESSAGE_COLOR, fallbackLocation, ValueType.COLOR));
        ret.setLeftButtonTextColor(readString(configSection,
                LEFT_BUTTON_TEXT_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        ret.setRightButtonTextColor(readString(configSection,
                RIGHT_BUTTON_TEXT_COLOR,
                fallbackLocation,
                ValueType.COLOR));
        return ret;
    }

    /**
     * Returns the logo screen's background color
     *
     * @return Logo's background color
     */
    public static String getLogoBackgroundColor() {
        Logger.debug(TAG, "getLogoS_BGColor: " + logoBackgroundColor);
        return logoBackgroundColor;
    }

    /**
     * Retrieves json object from assets/gl_wp_interface_config_default.json
     *
     * @param context application context
     * @return JSONObject represents config json file
     */
    private static JSONObject loadDefaultJson(Context context) {
        // Returns the cached object until loadConfig sets it back to null.
        if (defaultJson != null) {
            return defaultJson;
        }
        byte[] mByteOut = ResourceLoader.readAsset(context.getApplicationContext(), "gl_wp_interface_config_default.json");
        if (mByteOut == null) {
            Logger.error(TAG, String.format("Cannot read '%s' files.", "gl_wp_interface_config_default.json"));
            // Callers get null here and on a parse failure below, since defaultJson stays null.
            return null;
        }
        String defaultConfig = new String(mByteOut);

        try {
        	defaultJson = new JSONObject(defaultConfig);
        }
        catch (Exception ex) {
        	
        }
        
        return defaultJson;
    }

    /**
     * Returns the logo screen's image
     *
     * @return Logo's image
     */
    public static String getLogoImage() {
        Logger.debug(TAG, "getLogoS_Img: " + logoImage);
        return logoImage;
    }

    /**
     * Returns the logo screen's video
     *
     * @return Logo's video
     */
    public static String getLogoVideo() {
        Logger.debug(TAG, "getLogoS_Video: " + logoVideo);
        return logoVideo;
    }

    /**
     * Returns the fullscreen dialog's background radius
     *
     * @return Background radius
     */
    public static int getFullBackgroundRadius() {
        Logger.debug(TAG, "getFullS_BGRadius: " + fullBackgroundRadius);
        return fullBackgroundRadius;
    }

    /**
     * Returns the fullscreen dialog's logo height
     *
     * @return Logo's height
     */
    public static int getFullLogoHeight() {
        Logger.debug(TAG, "getFullS_LogoHeight: " + fullLogoHeight);
        return fullLogoHeight;
    }

    /**
     * Returns the fullscreen dialog's logo alignment
     *
     * @return Logo's align
     */
    public static String getFullLogoAlign() {
        Logger.debug(TAG, "getFullS_LogoAlign: " + fullLogoAlign);
        return fullLogoAlign;
    }

    /**
     * Returns the fullscreen dialog's icon height
     *
     * @return Content Icon's height
     */
    public static int getFullIconHeight() {
        Logger.debug(TAG, "getFullS_IconHeight: " + fullIconHeight);
        return fullIconHeight;
    }

    /**
     * Returns the fullscreen dialog's icon alignment
     *
     * @return Icon align
     */
    public static String getFullIconAlign() {
        Logger.debug(TAG, "getFullS_IconAlign: " + fullIconAlign);
        return fullIconAlign;
    }

    /**
     * Returns the fullscreen dialog's title text size
     *
     * @return Title text size
     */
    public static int getFullTitleTextSize() {
        Logger.debug(TAG, "getFullS_TitleTextSize: " + fullTitleTextSize);
        return fullTitleTextSize;
    }

    /**
     * Returns the fullscreen dialog's title alignment
     *
     * @return Title alignment
     */
    public static String getFullTitleAlign() {
        Logger.debug(TAG, "getFullS_TitleAlign: " + fullTitleAlign);
        return fullTitleAlign;
    }

    /**
     * Returns the fullscreen dialog's message text size
     *
     * @return Message text size
     */
    public static int getFullMessageTextSize() {
        Logger.debug(TAG, "getFullS_MessageTextSize: " + fullMessageTextSize);
        return fullMessageTextSize;
    }

    /**
     * Returns the fullscreen dialog's message alignment
     *
     * @return Message text alignment
     */
    public static String getFullMessageAlign() {
        Logger.debug(TAG, "getFullS_MessageAlign: " + fullMessageAlign);
        return fullMessageAlign;
    }

    /**
     * Returns the fullscreen dialog's progress bar height
     *
     * @return Content ProgressBar's height
     */
    public static int getFullProgressBarHeight() {
        Logger.debug(TAG, "getFullS_ProgressBarHeight: " + fullProgressBarHeight);
        return fullProgressBarHeight;
    }

    /**
     * Returns the fullscreen dialog's button text size
     *
     * @return Button text size
     */
    public static int getFullButtonTextSize() {
        Logger.debug(TAG, "getFullS_ButtonTextSize: " + fullButtonTextSize);
        return fullButtonTextSize;
    }

    /**
     * Returns the fullscreen dialog's button radius
     *
     * @return Button's radius
     */
    public static int getFullButtonRadius() {
        Logger.debug(TAG, "getFullS_ButtonRadius: " + fullButtonRadius);
        return fullButtonRadius;
    }

    /**
     * Returns the fullscreen dialog's font, looked up first in the fonts folder, then in the assets root
     *
     * @return Font typeface, or null if it cannot be created
     */
    public static Typeface getFullFont() {
        Logger.debug(TAG, "getFullS_Font: " + fullFont);
        // An empty font setting falls back to the bundled default file name.
        String fontFile = fullFont;
        if (TextUtils.isEmpty(fontFile)) {
            fontFile = DEFAULT_FONT_FILE;
        }

        Typeface tf = null;
        try {
            // First tries the fonts folder, e.g. "gl_wp_fonts/gl_wp_roboto.ttf".
            tf = Typeface.createFromAsset(GameConfig.getInstance().getContext()
                    .getAssets(), FONTS_FOLDER + "/" + fontFile);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (tf == null) {
            // Second try uses the same name at the assets root; null is returned if both fail.
            try {
                tf = Typeface.createFromAsset(GameConfig.getInstance().getContext()
                        .getAssets(), fontFile);
                Logger.debug(TAG, "typeFace: OK");
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return tf;
    }

    /**
     * Returns the interface configs for the fullscreen Updating dialog
     *
     * @return Full Updating config
     */
    public static InterfaceConfig getFullUpdatingConfig() {
        Logger.debug(TAG, "getFullS_UpdatingConfig" + (fullUpdatingConfig == null ? "null" : fullUpdatingConfig.toString
                ()));
        // Never null: a fresh empty config is returned when this section was not loaded, and it is
        // not stored.
        return fullUpdatingConfig == null ? new InterfaceConfig() : fullUpdatingConfig;
    }

    /**
     * Returns the interface configs for the fullscreen DRM dialog
     *
     * @return Full DRM config
     */
    public static InterfaceConfig getFullDrmConfig() {
        Logger.debug(TAG, "getFullS_DRMConfig:" + (fullDrmConfig == null ? "null" : fullDrmConfig.toString()));
        // Never null: a fresh empty config is returned when the section was not loaded.
        return fullDrmConfig == null ? new InterfaceConfig() : fullDrmConfig;
    }

    /**
     * Returns the interface configs for the fullscreen SUBSCRIPTION dialog
     *
     * @return Full Subscription config
     */
    public static InterfaceConfig getFullSubscriptionConfig() {
        Logger.debug(TAG, "getFullS_SubscriptionConfig:" + (fullSubscriptionConfig == null ? "null" :
                fullSubscriptionConfig.toString()));
        // Never null: a fresh empty config is returned when the section was not loaded.
        return fullSubscriptionConfig == null ? new InterfaceConfig() : fullSubscriptionConfig;
    }

    /**
     * Returns the simple popup's background radius
     *
     * @return Simple background radius
     */
    public static int getSimpleBackgroundRadius() {
        Logger.debug(TAG, "getSimpleP_BGRadius: " + simpleBackgroundRadius);
        return simpleBackgroundRadius;
    }

    /**
     * Returns the simple popup's title text size
     *
     * @return Simple title text size
     */
    public static int getSimpleTitleTextSize() {
        Logger.debug(TAG, "getSimpleP_TitleTextSize: " + simpleTitleTextSize);
        return simpleTitleTextSize;
    }

    /**
     * Returns the simple popup's message text size
     *
     * @return Simple message text size
     */
    public static int getSimpleMessageTextSize() {
        Logger.debug(TAG, "getSimpleP_MessageTextSize: " + simpleMessageTextSize);
        return simpleMessageTextSize;
    }

    /**
     * Returns the simple popup's button text size
     *
     * @return Simple button text size
     */
    public static int getSimpleButtonTextSize() {
        Logger.debug(TAG, "getSimpleP_ButtonTextSize: " + simpleButtonTextSize);
        return simpleButtonTextSize;
    }

    /**
     * Returns the simple popup's font, looked up first in the fonts folder, then in the assets root
     *
     * @return Simple font typeface, or null if it cannot be created
     */
    public static Typeface getSimpleFont() {
        Logger.debug(TAG, "getSimpleP_Font: " + simpleFont);
        String fontFile = simpleFont;
        // An empty font setting falls back to the bundled default file name.
        if (TextUtils.isEmpty(fontFile)) {
            fontFile = DEFAULT_FONT_FILE;
        }

        Typeface tf = null;
        try {
            // Lookup order is the fonts folder first, then the assets root; null if neither works.
            tf = Typeface.createFromAsset(GameConfig.getInstance().getContext()
                    .getAssets(), FONTS_FOLDER + "/" + fontFile);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(GameConfig.getInstance().getContext()
                        .getAssets(), fontFile);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return tf;
    }

    /**
     * Returns the interface configs for the simple popup's Updating dialog
     *
     * @return Simple Updating config, or null if not configured
     */
    public static SimplePopupConfig getSimpleUpdatingConfig() {
        Logger.debug(TAG, "getSimpleP_UpdatingConfig:" + (simpleUpdatingConfig == null ? "null" :
                simpleUpdatingConfig.toString()));
        // Unlike the fullscreen getters, this may return null when the section was never loaded.
        return simpleUpdatingConfig;
    }

}
