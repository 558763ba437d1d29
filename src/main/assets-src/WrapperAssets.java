// Writes the licence wrapper's asset files (GloftDMKP/solsatra) into the assets folder given as the
// only argument, from the plain texts below: the feature configs (AES, as interfaceconfig/FeatureConfig
// reads them with AppConfig.decryptionKey), content.bin (AES, as util/GameConfig reads it with
// "CONTENT_FILE_KEY"), the interface configs and the wrapper's texts
// (gl_wp_strings/EN.xml). Run: java WrapperAssets.java src/main/assets
// Every check the wrapper offers is switched on: updating, drm, subscription, tracking (with consent)
// and has_time_control. Hosts are placeholders (*.example); port 18480 is the wrapper services
// stand-in in stubs/example/wrapper/WrapperServices.java.
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WrapperAssets {

    static final String HOST = ".wrapper.example:18480";

    /**
     * Built by plain concatenation, so a lost quote or comma between pieces gives invalid JSON and
     * nothing here checks it. The #NAME# tokens are written as they stand; nothing in this file
     * replaces them.
     */
    static final String FEATURE_CONFIG = "{"
            + "\"config_version\":\"1\","
            + "\"updating\":{\"enable\":true,\"api\":\"http://update" + HOST + "/update?key=#KEY#&wrapper=#WRAPPER_VERSION#\"},"
            + "\"drm\":{\"enable\":true,\"api\":\"http://licence" + HOST
            + "/drm?key=#KEY#&game=#GAME_CODE#&hdidfv=#HDIDFV#&package=#PACKAGE#&version=#VERSION#&drm=#DRM_VERSION#\"},"
            + "\"subscription\":{\"enable\":true,\"api\":\"http://subscription" + HOST
            + "/subscription?client=#CLIENT_ID#&key=#PUBLIC_KEY#&lang=#PHONE_LANGUAGE#&hdidfv=#HDIDFV#\"},"
            + "\"tracking\":{\"enable\":true,\"tracking_type\":\"titan\",\"tracking_host\":\"http://tracking" + HOST + "/save/wrapper\","
            + "\"consent\":{\"required\":true,\"check_interval\":60,\"api\":\"http://consent" + HOST + "/consent?user=#USER_ID#\","
            + "\"ttl_on_failure\":1440}},"
            + "\"has_time_control\":true,"
            + "\"leaderboard\":{\"enable\":false}"
            + "}";

    // "KEY: value" lines; a value may hold at most one ':'.
    static final String CONTENT = String.join("\n",
            "MIDlet-Version: 1.7.3",
            "AYCE-WRAPPER-VERSION: 1.0.0",
            "GAME-IGP-CODE: DMKP",
            "GAME-GGI: 12345",
            "GAME-PRODUCT-ID: 2001",
            "GAME-PLATFORM: android",
            "GAME-SHOP: local",
            "OPERATION-ID: 1",
            "USER-ID: player1",
            "PARTNER-ID: 0",
            "SHOP-PURCHASE-ID: 3001",
            "SUB-CLIENT-ID: 4001",
            "SERVICE: wrapper",
            "ENVIRONMENT: local",
            "APP-PACKAGE-ID: com.solsatra.android.GAND.GloftDMKP",
            "APP-STORE-URL: http://store.wrapper.example/app");

    static final String SIMPLE = "{\"background_color\":\"#FFFFFF\",\"title_color\":\"#202020\",\"message_color\":\"#404040\"}";
    static final String FULL = "{\"background_color\":\"#FFFFFF\",\"title_color\":\"#202020\",\"message_color\":\"#404040\"}";
    /**
     * FULL is inlined for the three fullscreen_dialog keys and SIMPLE for the four simple_popup
     * keys. This JSON is written in plain text, not encrypted.
     */
    static final String INTERFACE_CONFIG = "{\"config_version\":\"1\","
            + "\"fullscreen_dialog\":{\"updating\":" + FULL + ",\"drm\":" + FULL + ",\"subscription\":" + FULL + "},"
            + "\"simple_popup\":{\"updating\":" + SIMPLE + ",\"drm\":" + SIMPLE + ",\"subscription\":" + SIMPLE
            + ",\"time_control\":" + SIMPLE + "}}";

    /**
     * Each pair is {name attribute, element text}. Both are appended without XML escaping, so
     * neither may hold '<', '&' or '"'. Placeholders such as {GAME_NAME} stay literal.
     */
    static final String[][] TEXTS = {
        {"OK", "OK"}, {"CANCEL", "Cancel"}, {"LATER", "Later"}, {"TRY_AGAIN", "Try again"},
        {"GO_TO_SETTING", "Settings"}, {"GO_TO_SHOP", "Shop"}, {"DOWNLOAD", "Download"},
        {"CHECKING_LICENSE", "Checking licence..."},
        {"DRM_INVALID_LICENSE", "This copy of {GAME_NAME} has no valid licence."},
        {"DRM_NO_INTERNET_MESSAGE", "{GAME_NAME} needs an Internet connection to check its licence."},
        {"SUB_NO_INTERNET_TITLE", "No connection"},
        {"SUB_NO_INTERNET_MESSAGE", "{GAME_NAME} needs an Internet connection to check your subscription."},
        {"SUB_ERROR", "The subscription could not be checked."},
        {"SUB_EXPIRED_TITLE", "Subscription expired"}, {"SUB_EXPIRED_MESSAGE", "Your subscription has expired."},
        {"SUB_EXPIRED_BUTTON", "Subscribe"}, {"SUB_PERIOD_IS_OVER", "Your subscription period is over."},
        {"SUB_GAME_NOT_AVAILABLE_TITLE", "Not available"},
        {"SUB_GAME_NOT_AVAILABLE_MESSAGE", "This game is not available with your subscription."},
        {"SUB_GAME_NOT_AVAILABLE_BUTTON", "OK"},
        {"UPDATE_CHECKING_NEW_VERSION", "Checking for updates..."}, {"UPDATE_AVAILABLE_TITLE", "Update"},
        {"UPDATE_AVAILABLE", "A new version is available."}, {"UPDATE_MANDATORY", "This update is required."},
        {"UPDATE_NOW", "Update"}, {"UPDATE_LATER", "Later"}, {"UPDATING", "Updating"},
        {"UPDATE_DOWNLOADING", "Downloading "}, {"UPDATE_FAIL", "Update failed"},
        {"UPDATE_FAIL_MESSAGE", "The update could not be downloaded."},
        {"UPDATE_NO_INTERNET_MESSAGE", "No Internet connection."},
        {"UPDATE_MOBILE_DATA_MESSAGE", "The update uses mobile data. Download anyway?"},
        {"KID_ERROR_QUERY_PROVIDER", "No player profile"},
        {"KID_OPEN_GAME_FROM_APP", "Please open the game from the family app."},
    };

    /**
     * Key derivation: the SHA-256 of the key's UTF-8 bytes is 32 bytes, or 64 lowercase hex
     * digits. Only the first 16 digits are kept, and their ASCII bytes form a 16-byte AES-128 key.
     * So only the first 8 digest bytes affect the key.
     */
    static String aes(String text, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // The mask turns the signed byte into 0..255, so each byte gives exactly two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        SecretKeySpec spec = new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.US_ASCII), "AES");
        // ECB with PKCS5 padding uses no IV. The same text and key always give the same output, so
        // the two feature config files come out byte-identical. The output is the input length
        // rounded up to a multiple of 16; a full extra block is added when the input is already a
        // multiple.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec);
        // The file holds Base64 text, one line, with no raw cipher bytes.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // mkdirs creates missing parents such as gl_wp_strings, and its result is ignored.
        // Files.write then creates the file or truncates an existing one.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        // With no argument this throws ArrayIndexOutOfBoundsException before any file is written.
        File dir = new File(args[0]);
        // Both feature config files are encrypted with this literal, so it must be the same string
        // a reader decrypts with.
        String configKey = "YOUR_CONFIG_DECRYPTION_KEY";
        write(dir, "gl_wp_feature_config_default.bin", aes(FEATURE_CONFIG, configKey));
        write(dir, "gl_wp_feature_config.bin", aes(FEATURE_CONFIG, configKey));
        // content.bin uses a different key string from the feature configs, so each file needs its
        // own key to be read.
        write(dir, "content.bin", aes(CONTENT, "CONTENT_FILE_KEY"));
        write(dir, "gl_wp_interface_config_default.json", INTERFACE_CONFIG);
        write(dir, "gl_wp_interface_config.json", INTERFACE_CONFIG);
        // The XML is assembled by hand: one indented text element per TEXTS entry, in array order.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<texts>\n");
        for (String[] t : TEXTS) {
            xml.append("  <text name=\"").append(t[0]).append("\">").append(t[1]).append("</text>\n");
        }
        // The closing root tag is appended before the write, so the file is complete or not
        // written at all.
        write(dir, "gl_wp_strings/EN.xml", xml.append("</texts>\n").toString());
    }
}
