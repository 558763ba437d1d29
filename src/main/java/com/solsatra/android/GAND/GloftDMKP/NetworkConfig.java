/*
 * Holds static, mutable networking settings. The only use in this code is
 * HttpEventSender.reuseWindow, which copies idleTimeout once when that class loads.
 */
package com.solsatra.android.GAND.GloftDMKP;

public class NetworkConfig
{
  public static int maxBatchSize = 99;
  public static int connectTimeout = 5000;
  public static int maxQueueSize = 20;
  public static int maxRetryCount = 3;
  public static int resetIntervalMs = 300000;
  public static int retryDelayMs = 3000;
  public static boolean DEBUG = false;
  public static boolean verbose = false;
  public static int idleTimeout = 5000;
  public static boolean secure = false;
  public static int pollIntervalSec = 60;
}
