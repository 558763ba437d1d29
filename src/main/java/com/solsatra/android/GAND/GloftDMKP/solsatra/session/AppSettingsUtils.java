/*
 * Static helpers that share one stored Context: setContext must run before any preference,
 * metadata or process lookup, since each of those goes through getContext. Preferences are read
 * from and written to private SharedPreferences files named by the caller, and each access is
 * logged. The class also holds a debug flag, turns the GameConfig server time into seconds, and
 * reads and writes text files in a GlotDebug folder on external storage. The log writer remembers
 * the last file name it was given.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class AppSettingsUtils {
    /**
     * Application-wide Context set by setContext; it stays null until then and is read by each
     * helper that calls the system.
     */
    private static Context context = null;

    /**
     * File name used by writeLog; writeLogFile replaces it with any non-empty name it is given.
     */
    public static String logFileName = "glot_log.txt";
    
    private static boolean debugMode = false;

    public static Context getContext() {
        // Only warns: the null is still returned, so callers fail later when they dereference it.
        if (context == null) {
            Logger.warn("SUtils", "getContext currentContext NOT PREVIOUSLY SET!!!");
        }
        return context;
    }

    public static String getMetaDataString(String key) {
        String value = "";
        try {
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            // A missing key or an absent metadata bundle throws here, and the catch returns the
            // empty string instead.
            value = ai.metaData.get(key).toString();
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    public static String getPreferenceString(String key, String defaultValue, String preferenceName) {
        // The default comes back when the key is absent; a key stored with another type makes
        // getString throw, and this method does not catch that.
        String ret = getContext().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE).getString(key, defaultValue);

        Logger.log("SUtils", "getPreferenceString(" + key + ", " + defaultValue + " " + ret + ", " + preferenceName + ")");

        return ret;
    }

    public static void setContext(Context newContext) {
        Logger.log("SUtils", "Set context");
        context = newContext;
    }

    public static void setPreference(String key, Object value, String preferenceName) {
        Logger.log("SUtils", "setPreferences(" + key + ", " + value + ", " + preferenceName + ")");
        
        SharedPreferences settings = getContext().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Only String, Integer, Boolean and Long values are stored; any other type, or null,
        // writes nothing, but the commit still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        }

        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    public static void setDebugMode(boolean bDebug) {
        debugMode = bDebug;
    }
    
    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean getPreferenceBoolean(String key, boolean defaultValue, String preferenceName) {
        boolean ret = false;
        try {
            ret = getContext().getSharedPreferences(preferenceName, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
            Logger.log("SUtils", "getPreferenceBoolean(" + key + ", " + defaultValue + " " + ret + ", " + preferenceName + ")");
        } catch (Exception e) {
            Logger.log("SUtils", "getPreferenceBoolean(" + key + ", " + defaultValue + " false, " + preferenceName + ")");
            // Any failure, such as a key stored with another type, yields false rather than
            // defaultValue.
            ret = false;
        }

        return ret;
    }

    /**
     * Whether a process of this package is running (the alarm may fire after the game ended).
     */
    public static boolean isGameRunning() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process whose name equals the package name exactly counts, so processes
                // with a suffixed name are not matched; a null list gives false.
                if (process.processName.equals(getContext().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long getPlayTimeSeconds() {
        long serverTime = GameConfig.getInstance().getServerTime();
        // Negative times clamp to zero before the value is treated as milliseconds: 125400 gives
        // 125, and -3000 gives 0.
        serverTime = serverTime < 0 ? 0 : serverTime; 
        long seconds = serverTime / 1000;     
        
        return seconds;        
    }
    
    public static String readDebugFile()
    {
        try
        {
            File dirGlotDebug = new File(Environment.getExternalStorageDirectory(), "GlotDebug");
            if (dirGlotDebug.exists())
            {
                File file = new File(dirGlotDebug, "QADEBUG.txt");
                if (file.exists())
                {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    StringBuilder text = new StringBuilder();

                    // Every line gets a newline appended, the last one included; null comes back
                    // if the folder or file is missing or reading fails.
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    
                    return text.toString();
                }
            }
        }
        catch (IOException e)
        {
        }
        
        return null;
    }
    
    public static void writeLog(String text)
    {
        // Appends to whichever file name writeLogFile last stored.
        writeLogFile(logFileName, true, text);
    }
    
    public static void writeLogFile(String fileName, boolean append, String text) {
        // A null or empty name makes the call do nothing and leaves logFileName unchanged.
        if (fileName != null && !fileName.equals("")) {
            logFileName = fileName;
            try
            {
                // Writes only when the GlotDebug folder already exists on external storage
                File dirGlotDebug = new File(Environment.getExternalStorageDirectory(), "GlotDebug");
                if (dirGlotDebug.exists())
                {
                    File file = new File(dirGlotDebug, logFileName);
                    FileWriter fileWriter = new FileWriter(file, append);
                    
                    // Each entry ends with a newline, and write errors are swallowed.
                    fileWriter.append(text + "\n");
                    fileWriter.flush();
                    fileWriter.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

}
