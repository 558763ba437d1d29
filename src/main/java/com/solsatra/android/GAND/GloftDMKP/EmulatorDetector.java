/*
 * Decides whether the app runs on an emulator, using a lazily created singleton bound to the
 * activity that AppPaths returns on the first call. isEmulator first runs cheap checks: a CPU
 * vendor paired with a phone chipset name, and generic or SDK strings in Build fields. Only if
 * those find nothing does it run the slower file and Wi-Fi probes, in a fixed order. Every probe
 * catches its own exceptions and treats a failure as no match, so an unreadable file never flags
 * the device. A positive result is sticky: once detected is true, later calls skip every probe and
 * return true.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.solsatra.android.wrapper.AppPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public final class EmulatorDetector
{
  /**
   * Created on the first isEmulator call and never replaced, so it keeps the context of the
   * activity current at that moment.
   */
  private static EmulatorDetector instance = null;
  private static boolean checked = false;
  private static int checkCount = 0;
  /**
   * Matched against the text of the whole parsed /proc/cpuinfo map, keys and values together, so a
   * vendor name anywhere in it counts.
   */
  private final String[] cpuVendors = { "intel", "amd" };
  /**
   * Plain substrings of Build.HARDWARE, so the two-letter entries match any hardware name that
   * contains those letters anywhere.
   */
  private final String[] hardwareNames = { "qcom", "exynos", "universal", "hi", "mt" };
  /**
   * Each directory is listed without recursion, so only names of its direct children are compared.
   */
  private final String[] searchDirs = { "/", "/system/user/idc/", "/system/lib/hw/" };
  /**
   * Must stay lowercase, because the file names, file lines and SSID they are compared with are
   * lowercased before matching.
   */
  private final String[] emulatorNames = { "android_x86", "bluestacks", ".nox", ".memu" };
  private final String[] propFiles = { "/selinux_version", "/default.prop" };
  /**
   * Once set it is never cleared, which is what makes a positive result final for the life of the
   * singleton.
   */
  private boolean detected = false;
  private final Context mContext;
  
  private EmulatorDetector(Context context)
  {
    this.mContext = context;
  }
  
  /**
   * Only the SSID is lowercased, so name has to be lowercase. A missing Wi-Fi service or missing
   * connection info throws, which is caught and reported as no match.
   */
  private boolean checkSsid(String name)
  {
    try
    {
      String ssid = ((WifiManager)this.mContext.getSystemService("wifi")).getConnectionInfo().getSSID();
      log("ALL_LOG ssid --> " + ssid, 2);
      if (ssid.toLowerCase().contains(name)) {
        return true;
      }
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * listFiles returns null for a missing or unreadable directory; the resulting exception is
   * caught and the method returns false.
   */
  private boolean containsFileName(String dirPath, String fileName)
  {
    try
    {
      File[] files = new File(dirPath).listFiles();
      for (int i = 0; i < files.length; i++)
      {
        String name = files[i].getName();
        log("ALL_LOG FileName:" + name + " ContainsFilename = " + fileName, 2);
        if (name.toLowerCase().contains(fileName)) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * Returns true at the first line whose lowercase form contains text, and false at end of file or
   * on any read error.
   */
  private boolean fileContains(String path, String text)
  {
    try
    {
      FileReader fileReader = new FileReader(path);
      BufferedReader reader = new BufferedReader(fileReader);
      String line;
      do
      {
        line = reader.readLine();
        if (line == null)
        {
          reader.close();
          fileReader.close();
          return false;
        }
        log("ALL_LOG" + path + " data --> " + line, 2);
      } while (!line.toLowerCase().contains(text));
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  // Logging is disabled in this build.
  private void log(String message, int level) {}
  
  /**
   * The activity is checked on every call, even when the singleton already exists, so a call made
   * while no activity is available throws.
   */
  public static boolean isEmulator()
  {
    Activity activity = AppPaths.getActivity();
    if (activity == null) {
      throw new IllegalArgumentException("Context must not be null.");
    }
    if (instance == null) {
      instance = new EmulatorDetector(activity);
    }
    EmulatorDetector detector = instance;
    if (!detector.detected)
    {
      if (detector.hasEmulatorCpu())
      {
        detector.detected = true;
        detector.log("BASIC_LOG Check Proc " + detector.detected, 0);
      }
      // Any one substring is enough; a fingerprint that starts with "generic/" or a model named
      // "sdk_phone" flags the device.
      if ((Build.FINGERPRINT.toLowerCase().contains("generic")) || (Build.FINGERPRINT.toLowerCase().contains("unknown")) || (Build.MODEL.toLowerCase().contains("sdk")) || (Build.MODEL.toLowerCase().contains("emulator")) || (Build.BRAND.toLowerCase().contains("generic")) || (Build.DEVICE.toLowerCase().contains("generic")))
      {
        detector.detected = true;
        detector.log("BASIC_LOG Check Build Prop " + detector.detected, 0);
      }
    }
    // Reached only when both basic checks missed. The first advanced probe that matches stops the
    // chain, so the cheaper property-file reads run before the directory listings and the Wi-Fi
    // lookup.
    if (!detector.detected)
    {
      boolean found;
      if (detector.hasEmulatorProps())
      {
        detector.log("ADVANCED_LOG You device is using Emulator buildprint", 1);
        found = true;
      }
      else if (detector.hasEmulatorFiles())
      {
        detector.log("ADVANCED_LOG You device is using Emulator Filesystem", 1);
        found = true;
      }
      else if (detector.checkSsid("bluestacks"))
      {
        detector.log("ADVANCED_LOG You device is using Emulator wifiSSID", 1);
        found = true;
      }
      else
      {
        // detected is always false on this path, so found stays false here.
        found = detector.detected;
      }
      if (found)
      {
        detector.detected = true;
        detector.log("BASIC_LOG Check Advanced " + detector.detected, 0);
      }
    }
    return detector.detected;
  }
  
  // True only when the CPU info names one of the vendors and the hardware name matches a known chipset.
  private boolean hasEmulatorCpu()
  {
    // With a line such as "vendor_id : GenuineIntel", the map text contains "genuineintel" once
    // lowercased, which matches "intel".
    Map<String, String> cpuInfo = readCpuInfo();
    boolean vendorFound = false;
    for (String vendor : this.cpuVendors)
    {
      if (cpuInfo.toString().toLowerCase().contains(vendor))
      {
        log("ADVANCED_LOG isContainsEmuProc true", 1);
        vendorFound = true;
        break;
      }
    }
    boolean hardwareFound = false;
    for (String hardware : this.hardwareNames)
    {
      if (Build.HARDWARE.toLowerCase().contains(hardware))
      {
        log("ADVANCED_LOG isContainAndroidProc true", 1);
        hardwareFound = true;
        break;
      }
    }
    return vendorFound && hardwareFound;
  }
  
  /**
   * Lines are split at ": " and only lines that contain it are kept. On multi-core devices the
   * same keys repeat, so the last core's values overwrite the earlier ones.
   */
  private static Map<String, String> readCpuInfo()
  {
    Map<String, String> cpuInfo = new HashMap<>();
    try
    {
      Scanner scanner = new Scanner(new File("/proc/cpuinfo"));
      while (scanner.hasNextLine())
      {
        String[] parts = scanner.nextLine().split(": ");
        if (parts.length > 1) {
          cpuInfo.put(parts[0].trim(), parts[1].trim());
        }
      }
    }
    catch (Exception e)
    {
      Log.getStackTraceString(e);
    }
    return cpuInfo;
  }
  
  /**
   * Tries every emulator name against both property files, which is up to eight full file scans
   * when nothing matches.
   */
  private boolean hasEmulatorProps()
  {
    for (String name : this.emulatorNames)
    {
      for (String propFile : this.propFiles)
      {
        if (fileContains(propFile, name)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Lists the same three directories again for each name, which is up to twelve listings when
   * nothing matches.
   */
  private boolean hasEmulatorFiles()
  {
    for (String name : this.emulatorNames)
    {
      for (String dir : this.searchDirs)
      {
        if (containsFileName(dir, name)) {
          return true;
        }
      }
    }
    return false;
  }
}
