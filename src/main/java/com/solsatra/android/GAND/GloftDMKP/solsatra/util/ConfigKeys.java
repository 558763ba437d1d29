/*
 * Declares the string keys under which GameConfig stores the entries parsed from its decrypted
 * content file. The lookups in getValue are exact and case-sensitive, so each constant must match
 * the key text in that file, including its hyphens and, for MIDLET_VERSION, its mixed case.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util;

public interface ConfigKeys {
	final static String APP_PACKAGE_ID = "APP-PACKAGE-ID";
	final static String APP_STORE_URL = "APP-STORE-URL";
	final static String AYCE_WRAPPER_VERSION = "AYCE-WRAPPER-VERSION";
	final static String ENVIRONMENT = "ENVIRONMENT";
	final static String GAME_IGP_CODE = "GAME-IGP-CODE";
	final static String GAME_GGI = "GAME-GGI";
	final static String GAME_PLATFORM = "GAME-PLATFORM";
	final static String GAME_PRODUCT_ID = "GAME-PRODUCT-ID";
	final static String GAME_SHOP = "GAME-SHOP";
	final static String GAME_SPACE = "GAME-SPACE";
	final static String MIDLET_VERSION = "MIDlet-Version";
	final static String OPERATION_ID = "OPERATION-ID";
	final static String USER_ID = "USER-ID";
	final static String PARTNER_ID = "PARTNER-ID";
	final static String SERVICE = "SERVICE";
	final static String SHOP_PURCHASE_ID = "SHOP-PURCHASE-ID";
	final static String SUB_CLIENT_ID = "SUB-CLIENT-ID";
}
