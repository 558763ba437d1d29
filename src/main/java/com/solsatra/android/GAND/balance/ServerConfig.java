/*
 * Reads the "URL-TEMPLATE-GAME" value from Log2's config once, when the class loads, and records
 * whether it is usable; also offers an ad flush that runs only when AdManager has an instance and
 * reports itself initialized.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;

public final class ServerConfig
{
    public static boolean enabled;
    private static String urlTemplate;
    private static boolean hasUrlTemplate;
    
    static {
        ServerConfig.enabled = false;
        ServerConfig.urlTemplate = Log2.getConfig().getValue("URL-TEMPLATE-GAME");
        // Usable means non-null, non-empty and not "0".
        ServerConfig.hasUrlTemplate = (ServerConfig.urlTemplate != null && ServerConfig.urlTemplate.length() != 0 && !"0".equals(ServerConfig.urlTemplate));
    }
    
    public static boolean isDebugMode() {
        return false;
    }
    
    public static void flushAds() {
        if (AdManager.getInstance() != null && AdManager.isInitialized()) {
            AdManager.flush();
        }
    }
}
