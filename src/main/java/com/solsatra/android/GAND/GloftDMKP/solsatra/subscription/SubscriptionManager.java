/*
 * Checks whether a game subscription is still valid, first against locally saved timing data and
 * then, when needed, against a subscription server. Callers first run needsOnlineValidation, which
 * also loads the client id, and run validateFromServer when it returns true. validateFromServer
 * builds a request from a template, sends it with httpGet, and RSA-decrypts the Base64 reply into
 * key/value pairs. applyResponse then stores those pairs, encrypted, in LocalStorage under keys
 * ending in the client id. The text and URL getters read the in-memory value first and fall back
 * to that saved data, and lastError records why the last check failed.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.subscription;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.storage.LocalStorage;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.AesCipher;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.AesEcbCipher;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.Base64Codec;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.HdidManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.RsaCipher;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.RsaCipherBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.interfaces.RSAPrivateKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * A single live instance is kept in a static field, while the client ids are static and shared by
 * every method that builds a storage key.
 */
public class SubscriptionManager {
    /**
     * Assigned by the constructor, so getInstance returns the most recently built manager, or null
     * if none has been built yet.
     */
    private static SubscriptionManager instance;
    private static String TAG = SubscriptionManager.class.getSimpleName();
    /**
     * Appended to every LocalStorage key, so each client id keeps its own saved record; an empty
     * id makes all keys share the bare prefix.
     */
    private static String subClientId = "";
    private static String shopPurchaseId = "";
    private final String igpCode;
    /**
     * URL template whose #CLIENT_ID#, #PUBLIC_KEY#, #PHONE_LANGUAGE# and #HDIDFV# placeholders are
     * filled in by validateFromServer.
     */
    private String requestTemplate;
    private String shopUrl;
    /**
     * These three texts and shopUrl start empty and are filled from a server reply, so the getters
     * can tell "not fetched this run" from fetched.
     */
    private String expirationText;
    private String licenseExpiredText;
    private String shopButtonText;
    /**
     * Read through getLastError after a check; validateFromServer also uses it to decide the saved
     * force-check flag.
     */
    private SubscriptionError lastError;

    public SubscriptionManager() {
        this.igpCode = GameConfig.getInstance().getValue("GAME-IGP-CODE");
        this.requestTemplate = "";
        this.shopUrl = "";
        this.expirationText = "";
        this.licenseExpiredText = "";
        this.shopButtonText = "";
        // Publishing the instance before the remaining fields are set means getInstance can return
        // an object whose template is still empty if it is read from another thread during
        // construction.
        instance = this;
        this.requestTemplate = FeatureConfig.getSubscriptionApi();
        this.lastError = SubscriptionError.ERROR_NONE;
    }

    public static SubscriptionManager getInstance() {
        return instance;
    }

    /**
     * Exact, case-sensitive match against a comma-separated list with no trimming: pid "34"
     * matches "12,34" but not "12, 34". An empty or null list always yields false.
     */
    private static boolean isPidInList(String str, String str2) {
        if (!TextUtils.isEmpty(str2)) {
            String[] split = str2.split(",");
            for (int i = 0; i < split.length; i++) {
                if (str.equals(split[i])) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores every text from the reply before deciding, then returns true only when the license is
     * not expired, the status is not "inactive" or "nothing", and current_date is not after
     * expiration_date.
     */
    private boolean applyResponse(Hashtable hashtable) {
        boolean z;
        String trim4 = GameConfig.getInstance().getValue("GAME-PRODUCT-ID");
        Logger.log(TAG, "gameProductID:" + trim4);
        String str = (String) hashtable.get("license_expired_pids");
        this.licenseExpiredText = (String) hashtable.get("license_expired_text");
        // The expired-PID list must be saved before the isLicenseExpired call further down,
        // because that method reads the list back from storage, not from this table.
        LocalStorage.getInstance().setValue("AYCE_LicenseExpiredText" + subClientId, AesEcbCipher.getInstance().encrypt(this.licenseExpiredText));
        LocalStorage.getInstance().setValue("AYCE_LicenseExpiredPids" + subClientId, AesEcbCipher.getInstance().encrypt(str));
        Logger.log(TAG, "license_expired_pids:" + str);
        Logger.log(TAG, "license_expired_text:" + this.licenseExpiredText);
        String str2 = (String) hashtable.get("current_date");
        String str3 = (String) hashtable.get("status");
        String str4 = (String) hashtable.get("expiration_date");
        String str5 = (String) hashtable.get("user_id");
        this.expirationText = (String) hashtable.get("expiration_text");
        this.shopButtonText = (String) hashtable.get("shop_button_text");
        LocalStorage.getInstance().setValue("AYCE_ExpireText" + subClientId, AesEcbCipher.getInstance().encrypt(this.expirationText));
        LocalStorage.getInstance().setValue("AYCE_ShopButtonText" + subClientId, AesEcbCipher.getInstance().encrypt(this.shopButtonText));
        if (!TextUtils.isEmpty(str5)) {
            // The server's user id is kept in plain SharedPreferences under "gdid", outside the
            // encrypted LocalStorage, and only when the reply carries a non-empty value.
            SharedPreferences.Editor edit = AppSettingsUtils.getContext().getSharedPreferences("GL_AYCE", 0).edit();
            edit.putString("gdid", str5);
            edit.commit();
        }
        Logger.log(TAG, "current_date:" + str2);
        Logger.log(TAG, "status:" + str3);
        Logger.log(TAG, "expiration_date:" + str4);
        Logger.log(TAG, "expiration_text:" + this.expirationText);
        Logger.log(TAG, "shop_button_text:" + this.shopButtonText);
        Logger.log(TAG, "user_id:" + str5);
        String str6 = (String) hashtable.get("shop_url");
        Logger.log(TAG, "shop_url:" + str6);
        String str7 = (String) hashtable.get("client");
        // The client id is appended with '&' if the URL already has a query string and with '?'
        // otherwise. A URL of ten characters or fewer is not copied into shopUrl, yet the current
        // shopUrl is still saved.
        if (!TextUtils.isEmpty(str6)) {
            if (str6.length() > 10) {
                if (str6.indexOf(63) >= 0) {
                    this.shopUrl = str6 + "&client_id=" + str7;
                } else {
                    this.shopUrl = str6 + "?client_id=" + str7;
                }
            }
            LocalStorage.getInstance().setValue("AYCE_ShopURL" + subClientId, AesEcbCipher.getInstance().encrypt(this.shopUrl));
        }
        if (isLicenseExpired()) {
            Logger.log(TAG, "Expired PID");
            z = false;
        } else if (!TextUtils.equals(str3, "inactive") && !TextUtils.equals(str3, "nothing")) {
            // parseTime returns 0 for an unparsable date, so a bad current_date compares as
            // earlier than any valid expiration date.
            long parseTime = parseTime(str2);
            long parseTime2 = parseTime(str4);
            if (parseTime <= parseTime2) {
                Logger.log(TAG, "Subscription success");
                this.lastError = SubscriptionError.ERROR_NONE;
                // Remaining subscription time is stored relative to the device uptime clock
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Converts the remaining wall-clock time into a deadline on the uptime clock. For
                // example, with the expiry one hour ahead (3,600,000 ms) and uptime at 50,000 ms,
                // the saved expire clock is 3,650,000.
                long j = (parseTime2 - parseTime) + elapsedRealtime;
                Logger.log(TAG, "curClockTime : " + elapsedRealtime);
                Logger.log(TAG, "expireClockTime : " + j);
                LocalStorage.getInstance().setValue("AYCE_CurrentTime" + subClientId, AesEcbCipher.getInstance().encrypt("" + elapsedRealtime));
                LocalStorage.getInstance().setValue("AYCE_ExpireTime" + subClientId, AesEcbCipher.getInstance().encrypt("" + j));
                LocalStorage.getInstance().setValue("AYCE_ExpireDate" + subClientId, AesEcbCipher.getInstance().encrypt(str4));
                LocalStorage.getInstance().setValue("AYCE_Status" + subClientId, AesEcbCipher.getInstance().encrypt(str3));
                z = true;
            } else if (TextUtils.equals(str3, "active") || TextUtils.equals(str3, "pending")) {
                Logger.log(TAG, "Subscription expired or pending");
                this.lastError = SubscriptionError.ERROR_USER_PENDING;
                z = false;
            } else {
                z = false;
            }
        } else {
            Logger.log(TAG, "Subscription inactive or nothing");
            this.lastError = SubscriptionError.ERROR_NO_SUBSCRIPTION;
            z = false;
        }
        return z;
    }

    /**
     * Decrypts an embedded constant with the game's IGP code as the key, so it depends on
     * GAME-IGP-CODE being loaded when the constructor ran.
     */
    private String decrypt(String str) {
        return AesCipher.getInstance().decrypt(str, this.igpCode);
    }

    public SubscriptionError getLastError() {
        return this.lastError;
    }

    /**
     * Order of lookup is the URL from this run's server reply, then APP-STORE-URL from the game
     * config, which is also saved for later runs, then the saved URL. It returns "" when none is
     * available.
     */
    public String getShopUrl() {
        String str;
        if (!TextUtils.isEmpty(this.shopUrl)) {
            Logger.log(TAG, "Shop URL from response server");
            str = this.shopUrl;
        } else {
            // The client id may not have been loaded yet if needsOnlineValidation has not run, and
            // it is needed to build the storage key.
            if (TextUtils.isEmpty(subClientId)) {
                subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            }
            String value = GameConfig.getInstance().getValue("APP-STORE-URL");
            if (!TextUtils.isEmpty(value)) {
                Logger.log(TAG, "Shop URL from APP-STORE-URL in content file");
                this.shopUrl = value.trim();
                LocalStorage.getInstance().setValue("AYCE_ShopURL" + subClientId, AesEcbCipher.getInstance().encrypt(this.shopUrl));
                str = this.shopUrl;
            } else {
                this.shopUrl = LocalStorage.getInstance().getValue("AYCE_ShopURL" + subClientId);
                if (!TextUtils.isEmpty(this.shopUrl)) {
                    this.shopUrl = AesEcbCipher.getInstance().decrypt(this.shopUrl).trim();
                    Logger.log(TAG, "Shop URL from saved data");
                    str = this.shopUrl;
                } else {
                    str = "";
                }
            }
        }
        return str;
    }

    /**
     * Sends a GET with device and game identification headers and returns the whole body as a
     * string. It returns null for any non-200 status or any exception, so callers must treat null
     * as a failed request.
     */
    public String httpGet(String str) {
        BufferedReader bufferedReader = null;
        String str2 = null;
        try {
            try {
                URL url = new URL(str);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Connection", "close");
                String serialKey = GameConfig.getInstance().getSerialKey();
                // The x-gl-d header is sent only when a serial key is configured.
                if (!serialKey.isEmpty()) {
                    httpURLConnection.setRequestProperty("x-gl-d", serialKey);
                }
                httpURLConnection.setRequestProperty("x-android-os-build-model", Build.MODEL);
                httpURLConnection.setRequestProperty("x-up-gl-subno", DeviceInfo.getInstance().getDefaultDeviceId());
                httpURLConnection.setRequestProperty("x-up-gl-hdidfv", HdidManager.getInstance().getHdid());
                httpURLConnection.setRequestProperty("x-up-gl-gamecode", GameConfig.getInstance().getValue("GAME-IGP-CODE"));
                if (httpURLConnection.getResponseCode() != 200) {
                    Logger.log(TAG, "Response from server has problem:" + httpURLConnection.getResponseCode());
                    if (0 != 0) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e2) {
                            Logger.log(TAG, "Response from server has problem:" + e2.toString());
                        }
                    }
                } else {
                    InputStream inputStream = null;
                    synchronized (httpURLConnection) {
                        inputStream = httpURLConnection.getInputStream();
                    }
                    // Copies the body in 16-byte reads until read returns -1, so an empty body
                    // yields "" rather than null.
                    byte[] bArr = new byte[16];
                    int i = 0;
                    while (i != -1) {
                        i = inputStream.read(bArr, 0, 16);
                        if (i != -1) {
                            byteArrayOutputStream.write(bArr, 0, i);
                        }
                    }
                    Logger.log(TAG, "HTTPS: run: received [\n" + byteArrayOutputStream.toString() + "\n]");
                    Logger.log(TAG, "HTTPS: run: total bytes read: [" + byteArrayOutputStream.size() + "]");
                    httpURLConnection.disconnect();
                    // The bytes are turned into text with the platform default charset through
                    // ByteArrayOutputStream.toString().
                    String byteArrayOutputStream2 = byteArrayOutputStream.toString();
                    if (0 != 0) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e3) {
                            Logger.log(TAG, "Response from server has problem:" + e3.toString());
                        }
                    }
                    return byteArrayOutputStream2;
                }
            } catch (Exception e4) {
                Logger.log(TAG, "Response from server has problem:" + e4.toString());
                if (0 != 0) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e5) {
                        Logger.log(TAG, "Response from server has problem:" + e5.toString());
                    }
                }
            }
            return str2;
        } catch (Throwable th) {
            if (0 != 0) {
                try {
                    bufferedReader.close();
                } catch (Exception e6) {
                    Logger.log(TAG, "Response from server has problem:" + e6.toString());
                }
            }
            throw th;
        }
    }

    /**
     * Compares only the year, month and day of a "y-M-d h:m:s" string with today's UTC date, and
     * returns true when today is later. A saved date of the 4th checked on the 5th of the same
     * month gives true, and the same day gives false.
     */
    public boolean isDatePassed(String str) {
        boolean z = true;
        Calendar instance2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int i = instance2.get(1);
        int i2 = instance2.get(2) + 1;
        int i3 = instance2.get(5);
        instance2.get(11);
        instance2.get(12);
        instance2.get(13);
        // A string without a space makes indexOf return -1 and substring throw. Non-numeric fields
        // throw from parseInt, including the time fields whose values are otherwise unused.
        int indexOf = str.indexOf(" ");
        String substring = str.substring(0, indexOf);
        String substring2 = str.substring(indexOf + 1);
        String[] split = substring.split("-");
        String[] split2 = substring2.split(":");
        int parseInt = Integer.parseInt(split[0]);
        int parseInt2 = Integer.parseInt(split[1]);
        int parseInt3 = Integer.parseInt(split[2]);
        Integer.parseInt(split2[0]);
        Integer.parseInt(split2[1]);
        Integer.parseInt(split2[2]);
        Logger.log(TAG, "Current date:" + i + "-" + i2 + "-" + i3);
        Logger.log(TAG, "Save date:" + parseInt + "-" + parseInt2 + "-" + parseInt3);
        // A later current year or a later month in the same year skips both branches and stays
        // true. An earlier year, an earlier month, or the same month with a day not past the saved
        // one sets false.
        if (i <= parseInt && (i != parseInt || i2 <= parseInt2)) {
            if (i != parseInt || i2 != parseInt2 || i3 <= parseInt3) {
                z = false;
            }
        }
        return z;
    }

    /**
     * Returns false only when all four saved values exist, the saved expiry date has not passed,
     * uptime lies between the saved current and expire clock values, and the saved force-check
     * flag is "no". Any exception, including a corrupt saved value, returns true.
     */
    public boolean needsOnlineValidation() {
        boolean z = true;
        Logger.log(TAG, "Check need online validation");
        try {
            // Loads the client ids that validateFromServer and the storage keys rely on, so this
            // method has to run before validateFromServer.
            subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            shopPurchaseId = GameConfig.getInstance().getValue("SHOP-PURCHASE-ID");
            Logger.log(TAG, "subClientID from content:" + subClientId);
            if (TextUtils.isEmpty(subClientId)) {
                subClientId = "";
            } else {
                String value = LocalStorage.getInstance().getValue("AYCE_CurrentTime" + subClientId);
                String value2 = LocalStorage.getInstance().getValue("AYCE_ExpireTime" + subClientId);
                String value3 = LocalStorage.getInstance().getValue("AYCE_ExpireDate" + subClientId);
                String value4 = LocalStorage.getInstance().getValue("AYCE_ForceCheck" + subClientId);
                if (!TextUtils.isEmpty(value3) && !TextUtils.isEmpty(value2) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value4)) {
                    String trim = AesEcbCipher.getInstance().decrypt(value).trim();
                    String trim2 = AesEcbCipher.getInstance().decrypt(value2).trim();
                    String trim3 = AesEcbCipher.getInstance().decrypt(value3).trim();
                    String trim4 = AesEcbCipher.getInstance().decrypt(value4).trim();
                    Logger.log(TAG, "Local save currentTime : " + trim);
                    Logger.log(TAG, "Local save expireTime : " + trim2);
                    Logger.log(TAG, "Local save expireDate : " + trim3);
                    Logger.log(TAG, "Check server status : " + trim4);
                    Logger.log(TAG, "Check date local");
                    if (!isDatePassed(trim3)) {
                        Logger.log(TAG, "Check time local");
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Logger.log(TAG, "curClockTime : " + elapsedRealtime);
                        // Outside the saved uptime window (e.g. after a reboot) a server check is forced
                        if (elapsedRealtime < Long.parseLong(trim) || elapsedRealtime > Long.parseLong(trim2)) {
                            LocalStorage.getInstance().setValue("AYCE_ForceCheck" + subClientId, AesEcbCipher.getInstance().encrypt("yes"));
                        } else if (trim4.compareTo("no") == 0) {
                            Logger.log(TAG, "Pass...Save current time local");
                            // Moving the saved lower bound forward on each pass means a later
                            // uptime below this value counts as out of the window.
                            LocalStorage.getInstance().setValue("AYCE_CurrentTime" + subClientId, AesEcbCipher.getInstance().encrypt("" + elapsedRealtime));
                            z = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "Exception:" + e.toString());
        }
        return z;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds. It returns 0 on ParseException, while other exceptions, such as a null
     * argument, reach the caller.
     */
    public long parseTime(String str) {
        long j = 0;
        try {
            j = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime();
        } catch (ParseException e) {
            Logger.log(TAG, "Exception:" + e.toString());
        }
        return j;
    }

    /**
     * Returns true only when a reply is received, decrypted and accepted by applyResponse. Missing
     * network or client id return false early with a matching lastError, and any exception sets
     * ERROR_SERVER_REPONSE_INVALID.
     */
    public boolean validateFromServer() {
        boolean z = false;
        Logger.log(TAG, "Validate from server");
        try {
            if (!DeviceInfo.getInstance().isConnected()) {
                Logger.log(TAG, "Do not have internet connection");
                this.lastError = SubscriptionError.ERROR_NO_NETWORK;
                return z;
            }
            // lastError is reset here, so an empty reply or a rejected status that does not set an
            // error leaves ERROR_NONE even though the method returns false.
            this.lastError = SubscriptionError.ERROR_NONE;
            if (TextUtils.isEmpty(subClientId)) {
                Logger.log(TAG, "Error!!! The clientID is not set when download build from server");
                this.lastError = SubscriptionError.ERROR_NO_SUB_CLIENT_ID;
                return z;
            }
            // The first decrypted constant is sent Base64-encoded as #PUBLIC_KEY#, and the second
            // is parsed as the RSA private key that decrypts the reply.
            String decrypt = decrypt("ffIMIxeGLyjSvd5P0w/ZtJ0gmkC1/AmE32A5psn8TWCeO3F7XC/Fhus19xi2VfMwQpikWb9Ldr7prxENx7jHHXwA2MudD/miH3pgDKJrOMOGahEhJJVTjIzksSLm8Cky62joi9bU/EEH60pVqKMAEfHgakCeNMIhZHslv1xWCHNS8g5CFPBe7dmCPO+SGz4swN0VjJtzIP8nzCq9BwYavsF2HQrCC5uOs2wYMivO7XRh0NzSUkx5nCMYxaiCn1FXUqdInw0HW0zftv1M4LercmrW2DPXRDT46mcejEldru+xS3UxZWLSAYAG0g3OqTWydO39eC1apI2NaLx85qpWznJb5palMp6Da5KOUJBXPTsAnoFR/2mHk29H/RAkBdJCQ06fAsvfli4JkxW7K6Waoh/GQc1R4/JPL5Hr6s/PcnlfxF5Yo1mMKfN2UPediLwEc1UgqmUqo4Wo8aq2UYtLvShZCb1q7YN75LyeihzSUrYAxGu7b2YuxO8rkKe6Dc+SbBHWhMIb9MaiRtDf/ZKjJwsxOk/Sboiu9eQlvXD23s3allFdcWHdETpUJaeE8XJ6HwZUy978gaWl+fOBMZcbQ2aKIIm2wBjGAW8+TMzRlPA=");
            String decrypt2 = decrypt("64wtta8f20CVPmUiMjG/V1SFY3WLlbOliHBikb50gJ2ZdwOU2ZLsrx4Wsnf6ja0c6axNM0oEZSMtll3mghsYvYFv06SAeIKFUm5Q6QiEJumdnkDygfQij5qUy76nHLYI4kUEegdQ6Z1b8g5TjV7Viwy3lqo9a12/l+P1XpLc5xtl67+v7CTFEIX7H9kys99p+kAiR799YPF9bHpZvLH7nYMh4lc4quyXqXC+y++Tzg08Y23JLX6+7tiXmytbpS178grpzz77/Z+JwGp60wLkBH5o1C6XuW4QTqWmQ9K/c2MOtcr1CAFUbSWLUK/HxNdSGI0aAp5zb6Eus+gTtisT32VbMShT9GY1izlPi0Vw7v0uqUvbPW0NjYHIaRMgBWzfCkJvUwxkdn86fK2eHCLVAXOCm3vwzkX92r+zAJxTmhUNkIvBUR2xt3qqZgKCC/uzy6TeqQ0TsSzqCDL0G/9QW+dHqUQXHr0WjFXR3rvV889EfVKndCx7J4qE7tmk/dbjjaddW3OkZz5Qn+QA2zQtqPIaNKq/2FIT+SK5D9sAd399vHxdJjxwkVj8h1LQKH4jrX9uoE2VI2wF0U+iszpsqc2M7PyTnNtJNHmN7yGHljG4bM8RZXAWAp4axas05V48gN1s/UFTdxDGm468b1youiCC9Fnrj86Y2cW8t1s0XPbkQEpGQKVQrWIVWdtrlN/phFCPUCCpbLwxnvniA+VMiDzzavoj75fwYvHwGXd52YB/7J9uahXMheCNHIJqvoWaAngTK4np7wQWofaHoDy2OQvwhbOiG8J97Jb1BBw4Muh513cFCvSQBtDc8MQxxKp8W9WDN0p4sRWDddtTHDM3scNMGVLSoPtcPILFJr0CnTtnc3uHoPT3GHY15O3X4zgKzjEmgXeUJgUMoI9d7oVSyu+INk8bg0FOCE6G/mfHrDGSmknm0UCruBx3nv1SHAdNnFPD7jZeuw6mrwzvykXhgbfJ/XXKE+fXN5vZpf2j3qeET7Y7LBlWqu/qMbiI53ps7NpkOyHsigCLfE0ODNq07zefVMWqzhepe09IMmobg97qNnIB4JzCEjivLU2fKz0D72nmyDbyn3vRKG2nToJuoZzDQMxlqJ1nBkGyoLBaN7q62vX78xKew56OVJyv4Hx4lrqJ/iWlcyXIeMWBoLbIVTiek0+5fF+4UKC5L6odQM8VGWpqZe1rP9ncufyn9JkJp7SXJjXVUzf7P8e8KtvGM/D1wfUmm/9NwCCsqaD+sn68YgOsMbj1Lnp9Vkl8AvMZsppjNKDKHEe87FzfnEoj3NaHHS43cO/NOGnOThKL4v34rroBNePdsexhtWZtzb0TlIor5NnKhwnhoAbN7f//av4w1HA5A1KUc1F/WVVaLO6025N7OGA3vXxtQgP0l0dU6fp9lOxtpmcCd2zOKUFN4nMAPyJ5Jz4EyBs7YFR/rOtHZ/wk2qPrFx4rng47NnX6Av5mxFnqZmzktPS8pX0J/x2yu4C4PngCFiUGTapIpmnkcC1bk6J7WNxM4bukXoAZI+hk4hlCRXmFpTbZCowCWZQmY2vPFXFvVgDWfH19reuXDwHd5IGV1BfM1gPGhpbmhvZrEotjcWRP63dHSWgSyqaBDOZotXoXyPUdM8fP5Y1pzZ65PMS5GUykaQoSdrjF+dWDw6u3CbsN7XptETbc0aGHIJ9yIoFOlOCRNHn/sE7VmPQm0q57dRvu3lTmAShCwvMkC0i+02HQgml3aZP7EAGnVhGwJEw/4NAWR3+wo6Gnp3uJ+8BITZ+cJ8cxWkXWbj6Mw2m13MrcFEW+fotNYrwyhIm4fTiPEsmDAmruzbQdUPuHLR9LjM0BqEMyYqkiv5L6gp1haoIGaS3fDndASoDd/WG/dF7dmHaDfzeCknDKCV2SNF/Yg94PcJ+7ODjTywC+eDgg6XsMp1C4dgG0gdB9WxKDT4G/txA/eyCzGlTgA4rRocoTs59Sj6geIO0I5l+9pXMd+SIjdyF3p5g1ZyKsd1TE5uOfBpPAmMwtdwBs6sSp1TaFOuqflSD0HuwMw9m4/o2ll1lC6H/Pk4T1a2l2ASKERv5RSU5Sgm5jPW7+hkAAkzy7EXHP959MCG7u9V2Hznyo5wbp0faRHzHV+y+R7IXiQZG33mDORWJGc8n335DMn91iEpFEFG1UjluKHQPhmqGNrs6VSYlo0Qhno06bvWhR6+Lpl6BWbiBU1TUeiR/DKuPyCXnLnot1cRiXO+1Lena1V/0wmBh7+XEon8RFPo+h+dpO55Nhhewu4qc=");
            String upperCase = DeviceInfo.getInstance().getLanguage2().toUpperCase();
            String encodeString = Base64Codec.newInstance().encodeString(decrypt);
            RSAPrivateKey parsePrivateKey = RsaCipher.parsePrivateKey(decrypt2);
            String replace = this.requestTemplate.replace("#CLIENT_ID#", subClientId).replace("#PUBLIC_KEY#", encodeString).replace("#PHONE_LANGUAGE#", upperCase).replace("#HDIDFV#", HdidManager.getInstance().getHdid());
            Logger.log(TAG, "Request:" + replace);
            String httpGet = httpGet(replace);
            Logger.log(TAG, "Result:" + httpGet);
            if (!TextUtils.isEmpty(httpGet)) {
                // The body is itself Base64 text. Base64.decode throws on malformed input, which
                // the outer catch turns into ERROR_SERVER_REPONSE_INVALID.
                byte[] decode = Base64.decode(httpGet, 0);
                int i = 0;
                String str = "";
                // The response is RSA-decrypted in blocks of 256 bytes
                while (i < decode.length) {
                    // The last chunk is cut at the end of the array, so a 600-byte reply is
                    // decrypted as 256, 256 and 88 bytes and the plaintexts are joined in order.
                    int i2 = i + 256 > decode.length ? decode.length : i + 256;
                    str = str + new RsaCipherBuilder(Arrays.copyOfRange(decode, i, i2)).withPrivateKey(parsePrivateKey).build().getResult();
                    i = i2;
                }
                Logger.log(TAG, "Message:" + str);
                // The message is a list of key:"value"; pairs, taken two entries at a time
                Hashtable hashtable = new Hashtable();
                // For example, 'k:"status";v:"active";' splits into 'k:"status' and 'v:"active'
                // (Java drops the trailing empty piece). The text after the last ':"' gives the
                // key "status" and the value "active". An odd final entry is ignored.
                String[] split = str.split("\";");
                int i3 = 0;
                while (i3 < split.length - 1) {
                    String[] split2 = split[i3].split(":\"");
                    int i4 = i3 + 1;
                    String[] split3 = split[i4].split(":\"");
                    hashtable.put(split2[split2.length - 1], split3[split3.length - 1]);
                    i3 = i4 + 1;
                }
                z = applyResponse(hashtable);
            } else {
                Logger.log(TAG, "Response from server has problem");
            }
        } catch (Exception e) {
            Logger.log(TAG, "Exception when check subscription:" + e.toString());
            e.printStackTrace();
            this.lastError = SubscriptionError.ERROR_SERVER_REPONSE_INVALID;
        }
        // The force-check flag follows lastError, not the return value, and it is written even
        // when the method returned early for no network or no client id.
        if (this.lastError == SubscriptionError.ERROR_NONE) {
            LocalStorage.getInstance().setValue("AYCE_ForceCheck" + subClientId, AesEcbCipher.getInstance().encrypt("no"));
        } else {
            LocalStorage.getInstance().setValue("AYCE_ForceCheck" + subClientId, AesEcbCipher.getInstance().encrypt("yes"));
        }
        return z;
    }

    /**
     * Reads the expired-PID list from storage, not from memory, and sets ERROR_LICENSE_EXPIRED as
     * a side effect when this game's product id is in it.
     */
    public boolean isLicenseExpired() {
        boolean z = false;
        String value = GameConfig.getInstance().getValue("GAME-PRODUCT-ID");
        String trim = AesEcbCipher.getInstance().decrypt(LocalStorage.getInstance().getValue("AYCE_LicenseExpiredPids" + subClientId)).trim();
        if (isPidInList(value, trim)) {
            Logger.log(TAG, "Game license is expired !!!!!!");
            this.lastError = SubscriptionError.ERROR_LICENSE_EXPIRED;
            z = true;
        }
        return z;
    }

    /**
     * Prefers the text from this run's server reply. Otherwise it reloads the client id from the
     * game config and returns the saved text, or "" when none was saved.
     */
    public String getLicenseExpiredText() {
        String value;
        if (TextUtils.isEmpty(this.licenseExpiredText)) {
            subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            String value2 = LocalStorage.getInstance().getValue("AYCE_LicenseExpiredText" + subClientId);
            if (!TextUtils.isEmpty(value2)) {
                value2 = AesEcbCipher.getInstance().decrypt(value2).trim();
            } else {
                value2 = "";
            }
            Logger.log(TAG, "License Expired PIDs Text from sharing local:" + value2);
            value = value2;
        } else {
            Logger.log(TAG, "License Expired PIDs Text from response server");
            value = this.licenseExpiredText;
        }
        return value;
    }

    /**
     * Same lookup order as getLicenseExpiredText: the value from this run's reply first, then the
     * saved copy for the configured client id, then "".
     */
    public String getShopButtonText() {
        String value;
        if (TextUtils.isEmpty(this.shopButtonText)) {
            subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            String value2 = LocalStorage.getInstance().getValue("AYCE_ShopButtonText" + subClientId);
            if (!TextUtils.isEmpty(value2)) {
                value2 = AesEcbCipher.getInstance().decrypt(value2).trim();
            } else {
                value2 = "";
            }
            Logger.log(TAG, "Button Text from sharing local:" + value2);
            value = value2;
        } else {
            Logger.log(TAG, "Button Text from response server");
            value = this.shopButtonText;
        }
        return value;
    }

    /**
     * Same lookup order as the other text getters, using the expiration text saved by
     * applyResponse.
     */
    public String getExpirationText() {
        String value;
        if (TextUtils.isEmpty(this.expirationText)) {
            subClientId = GameConfig.getInstance().getValue("SUB-CLIENT-ID");
            String value2 = LocalStorage.getInstance().getValue("AYCE_ExpireText" + subClientId);
            if (!TextUtils.isEmpty(value2)) {
                value2 = AesEcbCipher.getInstance().decrypt(value2).trim();
            } else {
                value2 = "";
            }
            Logger.log(TAG, "Expiration Text from sharing local:" + value2);
            value = value2;
        } else {
            Logger.log(TAG, "Expiration Text from response server");
            value = this.expirationText;
        }
        return value;
    }
}
