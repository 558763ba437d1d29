package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.Base64Codec;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.HdidManager;

/**
 * Process-wide tracker reached through getInstance(). The send settings it reads but does not
 * declare (minSendInterval, retryInterval, useBinary, sessionTimeoutSec, GLOT_MESSAGE_LIMIT and
 * others) come from its superclass NetConfig.
 */
public class TrackingManager
  extends NetConfig
{
  /**
   * Marks ciphertext produced by encryptWithKey. decryptWithKey strips it, and readDeviceInfo and
   * validateEvent test for it to tell encrypted text from plain; those methods spell the same
   * literal rather than use this constant.
   */
  protected static final String ENCRYPTED_PREFIX = "JavaGLOTv3Encrypted";
  /**
   * Crash status values that checkCrash passes to generateCustomBiEvents: normal for a session
   * that was closed, crash for one that was still open.
   */
  public static final int STATUS_NORMAL = 100006;
  public static final int STATUS_CRASH = 100005;
  public static final String ZERO_VALUE = "0";
  public static final String REFERRER_KEY = "referrer";
  public static final String RESEND_REFERRER_KEY = "rsend_referrer";
  public static final int CODE_OK = 0;
  /**
   * Status codes returned by readMarkers and readInstallInfo: 0 when the file was read,
   * RESULT_NO_DATA when it does not exist, RESULT_IO_ERROR when reading or parsing threw.
   */
  public static final int RESULT_NO_DATA = -100;
  public static final int RESULT_IO_ERROR = -101;
  public static final int RESULT_ERR_102 = -102;
  public static final int RESULT_ERR_103 = -103;
  public static final int RESULT_OK = 0;
  public static final int RESULT_NO_DATA_2 = -100;
  public static final int RESULT_IO_ERROR_2 = -101;
  public static final int RESULT_ERR_102_2 = -102;
  public static final int RESULT_ERR_103_2 = -103;
  public static final int RESULT_ERR_104 = -104;
  public static final int RESULT_ERR_105 = -105;
  public static final int RESULT_ERR_106 = -106;
  public static final int RESULT_ERR_107 = -107;
  public static final int RESULT_ERR_108 = -108;
  public static final int CODE_109 = 109;
  /**
   * Codes that getConnectivityCode returns outside Titan mode, one per DeviceInfo connectivity
   * type, with CONNECTIVITY_OTHER for types it does not map.
   */
  public static final int CONNECTIVITY_6 = 152145;
  public static final int CONNECTIVITY_7 = 152146;
  public static final int CONNECTIVITY_8 = 152147;
  public static final int CONNECTIVITY_2 = 152150;
  public static final int CONNECTIVITY_4 = 152143;
  public static final int EVENT_CODE_162005 = 162005;
  public static final int EVENT_NOT_IN_DESCRIPTOR = 3;
  /**
   * Error code that checkSpam reports when one event type is counted too often within one spam
   * window.
   */
  public static final int EVENT_SPAM_DETECTED = 153001;
  public static final int EVENT_TOO_FEW_PARAMS = 131767;
  public static final int EVENT_CONTROL_CHARS = 131768;
  public static final int EVENT_CODE_989 = 989;
  public static final int EVENT_CODE_990 = 990;
  public static final int EVENT_CODE_991 = 991;
  public static final int EVENT_CODE_992 = 992;
  public static final int EVENT_CODE_993 = 993;
  public static final int EVENT_CODE_994 = 994;
  public static final int EVENT_CODE_995 = 995;
  public static final int EVENT_CODE_996 = 996;
  public static final int EVENT_CODE_997 = 997;
  public static final int EVENT_CODE_998 = 998;
  public static final int EVENT_CODE_999 = 999;
  public static final int EVENT_CODE_1500 = 1500;
  public static final int EVENT_CODE_1402 = 1402;
  public static final int EVENT_CODE_1403 = 1403;
  public static final int EVENT_CODE_1404 = 1404;
  public static final int EVENT_CODE_1405 = 1405;
  public static final int EVENT_CODE_1407 = 1407;
  public static final int EVENT_CODE_1408 = 1408;
  public static final int EVENT_CODE_1409 = 1409;
  public static final int GAME_CODE = 234359;
  public static final int EVENT_CODE_234360 = 234360;
  public static final int EVENT_CODE_160040 = 160040;
  public static final int CONNECTIVITY_0 = 152141;
  public static final int CONNECTIVITY_OTHER = 152148;
  public static final int CONNECTIVITY_1 = 152142;
  public static final int CONNECTIVITY_5 = 152144;
  /**
   * Codes that getConnectivityCode returns in Titan mode; only connectivity types 0, 1, 6, 7 and 8
   * get their own code there.
   */
  public static final int TITAN_CONNECTIVITY_6 = 10039;
  public static final int TITAN_CONNECTIVITY_7 = 10040;
  public static final int TITAN_CONNECTIVITY_8 = 10041;
  public static final int TITAN_CONNECTIVITY_1 = 10042;
  public static final int TITAN_CONNECTIVITY_OTHER = 10043;
  public static final int TITAN_CONNECTIVITY_0 = 10044;
  public static final int EVENT_CODE_131755 = 131755;
  public static final int TYPE_ZERO = 0;
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  /**
   * Error codes passed to reportError when the descriptor cannot be parsed or when a persisted
   * file cannot be read back or written.
   */
  public static final int EVENT_DESCRIPTOR_ERROR = 131754;
  public static final int EVENT_CODE_131769 = 131769;
  public static final int EVENT_TOKEN_RESET = 131756;
  public static final int EVENT_DEVICE_RESET = 131757;
  public static final int EVENT_TIME_RESET = 131758;
  public static final int EVENT_TOKEN_WRITE_ERROR = 131760;
  public static final int EVENT_DEVICE_WRITE_ERROR = 131761;
  public static final int EVENT_TIME_WRITE_ERROR = 131762;
  public static final int EVENT_CODE_131770 = 131770;
  public static final int EVENT_TOO_EARLY = 131765;
  public static final int EVENT_TOO_MANY_PARAMS = 131766;
  public static final int EVENT_CODE_234361 = 234361;
  public static final int EVENT_CODE_238952 = 238952;
  public static final int EVENT_CODE_238951 = 238951;
  public static final String MSG_EVENTS_DESCRIPTOR_INVALID = "[Manager]: Events descriptor could not be acquired! Game provided invalid eventsJSON parameter!";
  public static final String MSG_SESSION_RESET = "[Manager]: Session identifier was reset due to broken file!";
  public static final String MSG_TOKEN_RESET = "[Manager]: Token was reset due to broken file!";
  public static final String MSG_DEVICE_RESET = "[Manager]: Device (identifiers) were reset due to broken file!";
  public static final String MSG_TIME_RESET = "[Manager]: Entire time in game flag has been reset due to broken file!";
  public static final String MSG_TIME_RESET_ALT = "[Manager]: Entire time in game flag has been reset due to broken file!";
  public static final String MSG_TOKEN_WRITE_ERROR = "[Manager]: Token cannot be written to file!";
  public static final String MSG_DEVICE_WRITE_ERROR = "[Manager]: Device (identifiers) cannot be written to file!";
  public static final String MSG_TIME_WRITE_ERROR = "[Manager]: Entire time in game flag cannot be written to file!";
  public static final String MSG_NO_SPACE = "[Manager]: Not enouhg space on device!";
  public static final String MSG_TOO_EARLY = "[Manager]: Too early for tracking. Invoke [OnResume] before event type: ";
  public static final String MSG_TOO_MANY_PARAMS = "[Manager]: Too many parameters for event type: ";
  public static final String MSG_TOO_FEW_PARAMS = "[Manager]: Too few parameters for event type: ";
  public static final String MSG_NOT_IN_DESCRIPTOR = "[Manager]: Cannot find in descriptor (EventsJson.java), event type:  ";
  public static final String MSG_TIME_FORWARD_NETWORK = "[Manager]: Detected time moved > forwards from network!";
  public static final String MSG_TIME_BACK_NETWORK = "[Manager]: Detected time moved < bacwards from network!";
  public static final String MSG_TIME_FORWARD_MONOTONIC = "[Manager]: Detected time moved > forwards from monotonic!";
  public static final String MSG_TIME_BACK = "[Manager]: Detected time moved < backwards!";
  public static final String MSG_SPAM = "[Manager]: (!) Detected spam with event of type: ";
  public static final String MSG_CONTROL_CHARS = "[Manager]: (!) Parameter with control characters for event type: ";
  public static final String MSG_INVALID_PACKAGE = "[Manager]: (!) Sending isolated invalid package over the network!";
  /**
   * Name of the internal file holding the device info lines; readDeviceInfo and saveDeviceInfo use
   * the same name as a literal.
   */
  public static final String DEVICE_FILE = "device";
  /**
   * Matches the "Binary/327" user agent and the version line logged in initialize.
   */
  public static final String VERSION = "327";
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;
  public static final int EVENT_CODE_51885 = 51885;
  /**
   * Event ids passed to generateCustomBiEvents: the session id goes with a launch status and a
   * crash status, the init id with zeros.
   */
  public static final int EVENT_SESSION = 51856;
  public static final int EVENT_INIT = 51922;
  public static final int EVENT_CODE_51936 = 51936;
  /**
   * Events of this type are dropped at once by addEvent, addEventParsed and sendEventAsync, before
   * any other check.
   */
  public static final int EVENT_IGNORED = 51935;
  /**
   * Launch statuses set by checkTimeState (first launch, continued, clock backward) and passed by
   * resume (resumed) to the session event.
   */
  public static final int STATUS_FIRST_LAUNCH = 100002;
  public static final int STATUS_CONTINUED = 100003;
  public static final int STATUS_RESUMED = 100004;
  public static final int STATUS_CLOCK_BACKWARD = 106370;
  private static final String TRACKING_TAG = "GLOT_TRACKING";
  /**
   * Static codes written by the create overloads; only the partner overload sets secondaryCode and
   * partnerId, and addAutomaticParams reads partnerId in Titan mode.
   */
  private static String igpCode;
  private static String secondaryCode;
  private static String partnerId;
  private static int gameGgi;
  static String gameVersion;
  /**
   * Holds the ETS url from the data center resolver once pumpEvents or flushEvents finds one other
   * than "0"; it stays "0" before that.
   */
  protected static String serverConfig = "0";
  /**
   * Reused by saveTimeData: five big-endian longs at offsets 0, 8, 16, 24 and 32 for
   * lastRealtimeMs, serverTimeSeconds, totalSeconds, sessionStartMs and lastSeconds; loadTimeData
   * reads the same offsets.
   */
  private byte[] timeBuffer = new byte[40];
  /**
   * Install wall-clock time in seconds and a random id from 1 to 999999, read from
   * glot_install_info or created on the first run by writeInstallInfo.
   */
  private long installTimeSeconds = 0L;
  private long installRandomId = 0L;
  protected EventSynchronizer eventSynchronizer;
  protected EventSender eventSender;
  /**
   * Milliseconds accumulated by tickElapsed since the last periodic save; reaching 5000 writes the
   * time file and resets it.
   */
  long batchTimerMs;
  private GlobalDeviceIdManager gdidManager;
  private GlotHttp locateConnection;
  /**
   * SystemClock.elapsedRealtime() at the last tick. checkTimeState first zeroes it, then loads the
   * saved value, so 0 after loading means no time file existed.
   */
  private long lastRealtimeMs = -1L;
  /**
   * Kept only in the marker file, at offsets 13 and 21; readMarkers loads them and saveMarkers
   * writes them back.
   */
  protected long savedMarkerA = -1L;
  protected long savedMarkerB = -1L;
  // Events that may still be added while the game is paused
  private static final int[] KNOWN_EVENTS = {
    165062, 51852, 51806, 51814, 51816, 51907, 51927, 205737, 51909, 209318, 180437, 187101, 193503, 193595, 193597, 51854, 171435, 222353, 222356, 219672, 219666, 209296, 235901, 235900, 235899, 235898,
    225261, 303609, 319319, 10001 };
  /**
   * State of the pumpEvents machine: 0 waits for the config and queues sends, 1 starts the GDID
   * manager, 2 polls it for a GDID, 3 waits for the federation token.
   */
  private int phase = 0;
  /**
   * Starts true; initFederated and initFederatedPartner set it false. While true and not in Titan
   * mode, phase 3 of pumpEvents waits until a token is set.
   */
  private static boolean federated = true;
  /**
   * Static, so it survives onDestroy and a later create; set only through setFedAccessToken.
   */
  private static String fedAccessToken = null;
  /**
   * GDID value taken from the data center resolver in pumpEvents when the config loads; phases 1
   * and 2 only ask the GDID manager when it is not "0".
   */
  private String serverGdid = null;
  /**
   * False until the resolver gives an ETS url. While it is false, pumpEvents and flushEvents may
   * still use dataCenterResolver; once it is true they have set that field to null.
   */
  protected boolean configLoaded = false;
  protected DataCenterResolver dataCenterResolver;
  private boolean initialized = false;
  private boolean paused = false;
  private long pauseStartMs;
  /**
   * encryptWithKey and decryptWithKey return null for text equal to this.
   */
  private static String emptyText = "";
  /**
   * Set from the debug config's INSTANTMODE. It forces delayCounter to -1 after each event and on
   * resume, and turns off event counting and spam checks.
   */
  protected boolean instantMode = false;
  /**
   * Defaults to "N/A" and may be changed by setBillingStore. Only the non-Titan device file stores
   * it, as its last line.
   */
  private String billingStore = "N/A";
  protected boolean sendPaused = false;
  protected boolean batchDisabled = false;
  // Network switches of the sender: networkEnabled is cleared when the sender finishes;
  // trackingEnabled follows the feature config; the server sets eraseData with its "disable
  // tracking and erase" answer.
  protected boolean networkEnabled = true;
  protected boolean trackingEnabled = false;
  protected boolean eraseData = false;
  private String downloadCode;
  private String gdid = null;
  /**
   * Wall-clock ms of the last locate request; requestLocate sends at most one every 180000 ms.
   */
  private long lastLocateMs;
  private String clientId;
  private String wrapperLabel;
  /**
   * Milliseconds ticked since the last spam check; when it reaches defaultDelay, checkSpam runs
   * and it starts again from 0.
   */
  private int sendTickMs;
  private int defaultCode;
  private String userAgent;
  private String macAddress;
  private int gameCode;
  private String hdid;
  private String deviceId;
  private String anonId;
  private String androidId = "";
  private int channelId;
  /**
   * Set by checkTimeState to first launch, continued or clock backward, and passed to the session
   * event by checkCrash.
   */
  private int launchStatus;
  /**
   * Refreshed by every isReadyToSend call; requestLocate sends nothing while it is true.
   */
  private boolean offline;
  /**
   * Set once the current elapsedRealtime reading is below the saved one, as after a reboot, since
   * that clock counts from boot.
   */
  private boolean clockRewound = false;
  private boolean disabledFlag;
  /**
   * Defaults to true. The non-Titan device file stores it as "1" or "0" so deviceInfoChanged can
   * spot a change in isSignatureValid.
   */
  private boolean signatureFlag = true;
  private boolean deviceFlag = false;
  private String deviceCountry = "";
  private String mccMnc = "";
  /**
   * Seconds played since the previous save, set by checkTimeState and resume and raised by
   * applyLocateResult; getPlayMinutes rounds it up to minutes.
   */
  private long playedSeconds;
  /**
   * Length of the previous session in seconds, set by checkTimeState and resume; checkCrash zeroes
   * it after a crash.
   */
  private long pauseSeconds;
  /**
   * elapsedRealtime ms when the current session started; ses_t and the GDID update time are
   * measured from it, and it is saved at offset 24 of the time file.
   */
  long sessionStartMs;
  /**
   * Total seconds counted across runs, carried in the time file and advanced by tickElapsed,
   * checkTimeState and applyLocateResult.
   */
  private long totalSeconds;
  /**
   * Copied from minSendInterval; the ms wait between send attempts in phase 0 and between spam
   * checks.
   */
  protected int defaultDelay;
  private int markerValue = 0;
  private String platform = "";
  private String language = "";
  private String deviceModel;
  private String osVersion = "";
  /**
   * Byte 8 of the marker file. pause and onDestroy set it; startTracking and resume clear it. If
   * it is still false when the next start reads it, checkCrash reports a crash.
   */
  private boolean sessionClosed;
  /**
   * While true, every add method and queueBatchEvent drop events without queuing them.
   */
  protected boolean sendingBlocked = false;
  /**
   * Session id kept at offset 30 of the marker file. startTracking adds 1, as does resume after a
   * pause of 3 s or more, and advanceSession.
   */
  private int sessionId;
  /**
   * Sub-second ms carried by tickElapsed between calls; always below 1000 after a tick that
   * reaches a full second.
   */
  private long msRemainder;
  /**
   * Server time in seconds. It is 0 until a locate result arrives, then tickElapsed advances it by
   * whole seconds.
   */
  protected long serverTimeSeconds;
  /**
   * After parseEventDescriptor, the inner "events" object, keyed by the event type written as a
   * decimal string.
   */
  protected JSONObject eventsJson;
  /**
   * Last token handed out by nextToken; saved at offset 0 of the marker file after each
   * non-batched event, so numbering continues across runs.
   */
  private long tokenCounter;
  /**
   * Milliseconds left before phase 0 acts. A value of -1 makes the next pumpEvents act at once.
   */
  protected int delayCounter;
  /**
   * Game time in ms, advanced by every pumpEvents and flushEvents call and saved at offset 9 of
   * the marker file as an int.
   */
  private int gameTimeMs;
  /**
   * Set once a locate result has been applied; until then phase 0 keeps calling ensureLocate.
   */
  private boolean stsReceived;
  private long lastSeconds;
  /**
   * serverTimeSeconds at the moment a locate result arrives; applyLocateResult measures the clock
   * jump against it.
   */
  private long stsBaseSeconds;
  private static TrackingManager instance = null;
  /**
   * Count of added events per type since the last checkSpam; create replaces it with a new map,
   * and recordEventType fills it.
   */
  private static HashMap eventCounts;
  
  public static int getGameGgi()
  {
    return gameGgi;
  }
  
  public static String getServerConfig()
  {
    return serverConfig;
  }
  
  public static String getGameVersion()
  {
    return gameVersion;
  }
  
  public static boolean isFederated()
  {
    return federated;
  }
  
  public static TrackingManager getInstance()
  {
    return instance;
  }
  
  private void releasePause()
  {
  }
  
  /**
   * Clears federated, so phase 3 no longer waits for a token, then creates the tracker without an
   * anon id.
   */
  public static TrackingManager initFederated(String clientId, String igpCode, String eventsJson, String eventsUrl)
  {
    federated = false;
    return create(clientId, igpCode, null, eventsJson, eventsUrl);
  }
  
  /**
   * Returns the existing instance unchanged when there is one, so later arguments are ignored
   * until onDestroy clears it.
   */
  public static TrackingManager create(String clientId, String igpCode, String anonId, String eventsJson, String eventsUrl)
  {
    if (instance != null) {
      return instance;
    }
    // The instance is stored before initialize runs because initialize reaches it through
    // getInstance and passes it to EventSynchronizer and EventSender.
    instance = new TrackingManager();
    TrackingManager.igpCode = igpCode;
    eventCounts = new HashMap();
    // An anon id with control characters is left out, and getAnonId later reports "0" for it.
    if (!instance.initialized)
    {
      if (AppUtils.containsControlChars(anonId)) {
        AppUtils.logDebug("anonID contains control characters!");
      } else {
        instance.anonId = anonId;
      }
      instance.initialize(clientId, eventsJson, eventsUrl);
    }
    return instance;
  }
  
  /**
   * Same as initFederated, but also passes the partner id used by the Titan automatic fields and a
   * secondary code.
   */
  public static TrackingManager initFederatedPartner(String clientId, String igpCode, String eventsJson, String eventsUrl, String secondaryCode, String partnerId)
  {
    federated = false;
    return create(clientId, igpCode, null, eventsJson, eventsUrl, secondaryCode, partnerId);
  }
  
  /**
   * Same as the five-argument create, but also stores secondaryCode and partnerId. Both stay
   * unchanged when an instance already exists.
   */
  public static TrackingManager create(String clientId, String igpCode, String anonId, String eventsJson, String eventsUrl, String secondaryCode, String partnerId)
  {
    if (instance != null) {
      return instance;
    }
    instance = new TrackingManager();
    TrackingManager.igpCode = igpCode;
    TrackingManager.secondaryCode = secondaryCode;
    // Static, so a tracker created later without these values keeps the old ones.
    TrackingManager.partnerId = partnerId;
    eventCounts = new HashMap();
    if (!instance.initialized)
    {
      if (AppUtils.containsControlChars(anonId)) {
        AppUtils.logDebug("anonID contains control characters!");
      } else {
        instance.anonId = anonId;
      }
      instance.initialize(clientId, eventsJson, eventsUrl);
    }
    return instance;
  }
  
  /**
   * Returns the prefix plus Base64 of the XxteaCipher output, or null for null or empty text or
   * when an exception reaches the outer catch. decryptWithKey reverses it with the same gameCode.
   */
  private String encryptWithKey(String text, int gameCode)
  {
    String encryptedData = null;
    if ((text != null) && (!text.equals(emptyText)))
    {
      try
      {
        // Four-int key from the code in wrapping int arithmetic; code 5 gives {5, 25, -6, 21210}.
        int[] gameKey = { gameCode, gameCode * gameCode, ~gameCode, gameCode * 4242 };
        // Pads short text with NUL characters to 8 chars, so "ab" becomes "ab" and six NULs;
        // decryptWithKey's trim() removes them again.
        for (int i = text.length(); i < 8; i++) {
          text = text + '\000';
        }
        byte[] result = null;
        try
        {
          // An exception from the cipher step is swallowed here, which leaves result null for the
          // Base64 step.
          result = AppUtils.intsToBytes(XxteaCipher.encrypt(AppUtils.bytesToInts(text.getBytes(), false, null), gameKey), false, null);
        }
        catch (Exception e) {}
        encryptedData = "JavaGLOTv3Encrypted" + new String(Base64Codec.newInstance().encodeWhole(result));
      }
      catch (Exception e)
      {
        AppUtils.logException(e);
      }
    }
    return encryptedData;
  }
  
  /**
   * Order matters: the config and debug settings come first, the client id must be parsed before
   * any device file is decrypted, and the synchronizer exists before the sender starts.
   * initialized is set only at the end.
   */
  private void initialize(String clientId, String eventsJson, String eventsUrl)
  {
    if (initialized) {
      return;
    }
    // Started by the game without the wrapper's launcher (which loads the config first).
    if (!GameConfig.getInstance().isInitialized()) {
      GameConfig.getInstance().init(com.solsatra.android.wrapper.AppPaths.getContext().getApplicationContext());
    }
    // The first send attempt waits retryInterval ms; later attempts wait defaultDelay.
    defaultDelay = minSendInterval;
    delayCounter = retryInterval;
    phase = 0;
    // Runs before the markers are read, so a per-session log file name comes from loadSessionId.
    loadDebugConfig();
    userAgent = "Binary/327";
    trackingEnabled = FeatureConfig.hasTracking();
    deviceId = getDeviceId();
    hdid = HdidManager.getInstance().getHdid();
    // Without an HDID, initialize stops here with initialized still false, so the add methods drop
    // events, except the defaultProductId type where they allow it.
    if ((hdid == null) || (hdid.equals("")))
    {
      AppUtils.logInfo("Initialize !!!!!!!!!!!!!! Using ETSv2 but has wrong HDIDFV.");
      return;
    }
    // Null when the device reports no MAC or an all-zero one.
    macAddress = readMacAddress();
    downloadCode = readDownloadCode();
    androidId = DeviceInfo.getInstance().getAndroidId();
    // One tracker per process: under a Titan config it takes the wrapper's game key, as when the wrapper starts it.
    this.clientId = FeatureConfig.isTitan() ? GameConfig.getInstance().getGameKey() : clientId;
    channelId = readChannelId();
    // Sets gameGgi and gameVersion. encrypt and decrypt use gameGgi as their key, and every
    // event's "ver" comes from gameVersion.
    parseGameInfo(this.clientId);
    AppUtils.logAtLevel("**************************************** GLOTv3 Initialize **********************************************", 1);
    AppUtils.logAtLevel("GLOTv3 VERSION: 327", 1);
    AppUtils.logAtLevel("m_clientID: " + this.clientId, 1);
    AppUtils.logAtLevel("Max number of events per message: " + GLOT_MESSAGE_LIMIT, 1);
    AppUtils.logAtLevel("Max lengh of one message: " + maxMessageLength, 1);
    AppUtils.logAtLevel("Valid time (day) of serverconfig: " + serverConfigValidDays, 1);
    AppUtils.logAtLevel("Connection retry: " + retryCount, 1);
    AppUtils.logAtLevel("Default time to connect to server: " + minSendInterval, 1);
    AppUtils.logAtLevel("Time to connect to server the first time after game start: " + retryInterval, 1);
    AppUtils.logAtLevel("Request timeout: " + readTimeout, 1);
    AppUtils.logAtLevel("Using game ggi: " + gameGgi, 1);
    AppUtils.logAtLevel("Using game version: " + gameVersion, 1);
    AppUtils.logAtLevel("Using device mac: " + macAddress, 1);
    AppUtils.logAtLevel("Using PHD device identifier for vendor: " + ((hdid != null) && (hdid != "") ? hdid : "N/A"), 1);
    AppUtils.logAtLevel("Using device identifier: " + deviceId, 1);
    AppUtils.logAtLevel("Using Download Code: " + downloadCode, 1);
    AppUtils.logAtLevel("Using IGP Code: " + igpCode, 1);
    AppUtils.logAtLevel("Using Injected IGP Code: " + getInjectedIgp(), 1);
    if (FeatureConfig.isTitan())
    {
      AppUtils.logAtLevel("Using Partner: " + partnerId, 1);
      wrapperLabel = "frontend:wrapper";
    }
    else
    {
      AppUtils.logAtLevel("Using ETS version: ETSv2", 1);
    }
    // Must exist before pumpEvents reaches phase 1, which asks it for the GDID.
    gdidManager = new GlobalDeviceIdManager();
    // Called for its side effect: it sets offline before startTracking, and checkTimeState's
    // locate request skips when offline.
    isReadyToSend();
    // Restores time and markers, creates the synchronizer and sender, and parses the descriptor;
    // its return value is not used here.
    startTracking(eventsJson);
    // Install info is written only when the file does not exist. After a read error the values
    // stay 0 and are not rewritten.
    if (readInstallInfo() == RESULT_NO_DATA) {
      writeInstallInfo();
    }
    // Created after startTracking; until it resolves an ETS url, no events are sent.
    dataCenterResolver = new DataCenterResolver(this.clientId, eventsUrl);
    // The synchronizer is started before the sender.
    eventSynchronizer.start();
    eventSender.start();
    // Set after startTracking so that deviceInfoChanged below compares the stored values with the
    // current game code.
    gameCode = getGameCode();
    defaultCode = getDefaultCode();
    // In Titan mode the device event is sent only when the device info differs from the saved
    // file; otherwise the call just refreshes and saves the file.
    if (FeatureConfig.isTitan())
    {
      if (deviceInfoChanged()) {
        // Positional values: play time in seconds, a fresh UUID, the default product id, the
        // platform, then language, model, OS version and MCC/MNC as just refreshed.
        sendEvent(AppConfig.defaultProductId, new Object[] { Long.valueOf(AppSettingsUtils.getPlayTimeSeconds()), UUID.randomUUID().toString(), Integer.valueOf(AppConfig.defaultProductId), "Android", language, deviceModel, osVersion, mccMnc });
      }
    }
    else
    {
      deviceInfoChanged();
      generateCustomBiEvents(EVENT_INIT, 0, 0, 0);
    }
    // Set last, so add methods called during initialize still see an uninitialized tracker.
    initialized = true;
    Logger.log("[GLOTv3]", "Initialized");
  }
  
  private boolean isLowerCase(char c)
  {
    return (c >= 'a') && (c <= 'z');
  }
  
  /**
   * Only logs its arguments and returns true; callers pass the session event with launch status
   * and crash status, or the init event with zeros.
   */
  private boolean generateCustomBiEvents(int eventId, int m, int n, int extra)
  {
    AppUtils.logDebug("GenerateCustomBIAutomaticEvents " + eventId + ":" + m + ":" + n + ":" + extra);
    return true;
  }
  
  /**
   * Returns false only when checkSignature gives "false", "False" or "FALSE". Any other value,
   * including "null", counts as valid.
   */
  private boolean isSignatureValid()
  {
    // String concatenation means result is never null here, so the null test cannot fire.
    String result = "" + GameConfig.getInstance().checkSignature();
    if ((result == null) || ((result.compareTo("false") != 0) && (result.compareTo("False") != 0) && (result.compareTo("FALSE") != 0))) {
      return true;
    }
    return false;
  }
  
  private int getGameCode()
  {
    return GAME_CODE;
  }
  
  private int getDefaultCode()
  {
    return 0;
  }
  
  private String getDeviceId()
  {
    return "";
  }
  
  /**
   * Treats an all-zero MAC as no MAC and returns null.
   */
  private String readMacAddress()
  {
    String mac=DeviceInfo.getInstance().getMacAddress2();
    if(mac!=null&&mac.compareTo("00:00:00:00:00:00")!=0){
      return mac;
    }else{
      return null;
    }
  }
  
  /**
   * Restores the saved clock state and classifies this start by comparing the boot-relative clock
   * with the saved lastRealtimeMs, then rebases both session timers to now and saves.
   */
  private boolean checkTimeState()
  {
    long upTime = elapsedRealtimeMs();
    boolean result = true;
    // Zeroes the fields first so that, when the time file is missing, loadTimeData leaves them at
    // 0 and the first-launch branch runs.
    serverTimeSeconds = 0L;
    stsReceived = false;
    lastRealtimeMs = 0L;
    totalSeconds = 0L;
    lastSeconds = 0L;
    // Loads the five saved values; a read failure is reported, and fields not yet read stay 0.
    loadTimeData();
    // Overwrites the loaded lastSeconds with the current wall-clock seconds.
    updateTimestamp();
    // elapsedRealtime counts from boot, so a reading at or above the saved one means the same
    // boot. With saved 500000 and now 620000, the launch is continued with 120 s played.
    if (upTime >= lastRealtimeMs)
    {
      if (lastRealtimeMs > 0L)
      {
        launchStatus = STATUS_CONTINUED;
        // With sessionStartMs 200000 and saved 500000, pauseSeconds = 300000 / 1000 + 1 = 301.
        playedSeconds = ((upTime - lastRealtimeMs) / 1000L);
        if (sessionStartMs > 0L)
        {
          pauseSeconds = ((lastRealtimeMs - sessionStartMs) / 1000L + 1L);
        }
        long diff = (upTime - lastRealtimeMs) / 1000L;
        if (serverTimeSeconds > 0L) {
          serverTimeSeconds += diff;
        }
        totalSeconds += diff;
      }
      else
      {
        // lastRealtimeMs still 0 means no time file, so this is treated as the first launch, and
        // total time starts from the current uptime in seconds.
        launchStatus = STATUS_FIRST_LAUNCH;
        playedSeconds = 0L;
        sessionStartMs = 0L;
        pauseSeconds = 0L;
        serverTimeSeconds = 0L;
        totalSeconds = (upTime / 1000L);

        AppUtils.logDebug("FIRST LAUNCH DETECTED !!!!!!!!!!!!!!!!");
      }
    }
    else
    {
      // A reading below the saved one, such as saved 900000 and now 60000 after a reboot, counts
      // the whole current uptime (60 s) as played and adds it to the totals.
      clockRewound = true;
      launchStatus = STATUS_CLOCK_BACKWARD;
      playedSeconds = (upTime / 1000L);
      if ((lastRealtimeMs > 0L) && (sessionStartMs > 0L))
      {
        pauseSeconds = ((lastRealtimeMs - sessionStartMs) / 1000L + 1L);
      }
      long diff = upTime / 1000L;
      if (serverTimeSeconds > 0L) {
        serverTimeSeconds += diff;
      }
      totalSeconds += diff;
    }
    // Asks the time server for the current time; requests are spaced at least 180 s apart and
    // skipped while offline.
    ensureLocate();
    // Both timers restart at now, so the next tick measures from here and ses_t starts near 0.
    lastRealtimeMs = upTime;
    sessionStartMs = upTime;

    // Saved at once so that a crash before the first 5-second save still leaves the new base on
    // disk.
    saveTimeData();
    return result;
  }
  
  /**
   * Returns the ms since the previous tick and moves whole seconds from msRemainder into
   * serverTimeSeconds and totalSeconds. It saves every 5000 ms and applies a finished locate
   * answer.
   */
  private int tickElapsed()
  {
    long currentTime = elapsedRealtimeMs();

    int gap = 0;
    // A negative clock reading is replaced by a fixed 50 ms step.
    if (currentTime < 0L)
    {
      gap = 50;
      lastRealtimeMs += gap;
    }
    else
    {
      gap = (int)(currentTime - lastRealtimeMs);
      lastRealtimeMs = currentTime;
    }
    // Example: remainder 800 plus a 450 ms gap gives 1250, so 1 s is added and 250 ms is carried.
    msRemainder += gap;
    // Below one second nothing is added, but pollLocate still runs.
    if (msRemainder >= 1000L)
    {
      if (serverTimeSeconds > 0L) {
        serverTimeSeconds += msRemainder / 1000L;
      } else {
        requestLocate();
      }
      totalSeconds += msRemainder / 1000L;

      // Adds the whole remainder, fraction included, before the modulo, so the 5-second save
      // counts real ms.
      batchTimerMs += msRemainder;
      msRemainder %= 1000L;

      // Limits time-file writes to about one every 5 s of ticks.
      if (batchTimerMs >= 5000L)
      {
        saveTimeData();
        batchTimerMs = 0L;
      }
    }
    // Refreshes lastSeconds every tick, so each save stores the current wall clock.
    updateTimestamp();
    // Applies a server time answer as soon as the locate connection reports one, and saves at
    // once.
    if (pollLocate())
    {
      applyLocateResult();
      saveTimeData();
    }
    return gap;
  }
  
  private void updateTimestamp()
  {

    lastSeconds = (System.currentTimeMillis() / 1000L);
  }
  
  private long elapsedRealtimeMs()
  {
    return SystemClock.elapsedRealtime();

  }
  
  /**
   * Writes timeBuffer to glot_save_time. A failed write or any exception reports the time write
   * error; a successful write reports nothing.
   */
  private void saveTimeData()
  {
    boolean error = true;
    try{
        AppUtils.writeLongBE(lastRealtimeMs, timeBuffer, 0);
        AppUtils.writeLongBE(serverTimeSeconds, timeBuffer,  8);
        AppUtils.writeLongBE(totalSeconds, timeBuffer, 16);
        AppUtils.writeLongBE(sessionStartMs, timeBuffer, 24);
        AppUtils.writeLongBE(lastSeconds, timeBuffer, 32);
        AppUtils.logDebug("SAVE LAST up time " + lastRealtimeMs + "/" + sessionStartMs + "/" + totalSeconds);
        if(!AppUtils.writeInternalFile("glot_save_time", timeBuffer))
        {
            AppUtils.logDebug("TrackingManager.SaveTimeData: can't save file!");
        }
        else{
            error = false;
        }

       }
    catch(Exception e)
    {
        AppUtils.logInfo("SAVE TIME" + e.getMessage());

        AppUtils.logException(e);
    }

    if (error) {
      reportError(EVENT_TIME_WRITE_ERROR, MSG_TIME_WRITE_ERROR, getDefaultText());
    }
  }
  
  /**
   * A missing file is not an error, and the fields keep the values checkTimeState set. An
   * exception reports a time reset, and values read before it stay loaded.
   */
  private void loadTimeData()
  {
      boolean error = false;
      try{
          byte[] data = AppUtils.readInternalFile("glot_save_time");
          // The file is read at fixed offsets 0 to 39, the same layout saveTimeData writes.
          if(data!=null){
                 lastRealtimeMs = AppUtils.readLongBE(data, 0);
                 serverTimeSeconds = AppUtils.readLongBE(data, 8);
                 totalSeconds = AppUtils.readLongBE(data, 16);
                 sessionStartMs = AppUtils.readLongBE(data, 24);
                 lastSeconds = AppUtils.readLongBE(data, 32);
                 AppUtils.logDebug("LOAD LAST up time " + lastRealtimeMs + "/" + sessionStartMs + "/" + totalSeconds);
          }else{
              AppUtils.logDebug("TrackingManager.LoadTimeData: data == null !!!");

          }
       }
    catch(Exception e)
    {
        AppUtils.logInfo("LOAD SAVED TIME" + e.getMessage());
        error = true;
    }

    // Only an exception counts as an error; a missing file does not.
    if (error) {
      reportError(EVENT_TIME_RESET, MSG_TIME_RESET_ALT, getDefaultText());
    }
  }

  /**
   * Install time is taken from the wall clock in seconds, with a random id from 1 to 999999.
   */
  private void updateInstallInfo()
  {
    this.installTimeSeconds = currentTimeSeconds();
    this.installRandomId = generateRandomId();
  }
  
  private long currentTimeSeconds()
  {
    return System.currentTimeMillis() / 1000L;
  }
  
  /**
   * Creates fresh install info and writes it; a failure is reported with the time write error
   * code.
   */
  private void writeInstallInfo()
  {
    boolean error = true;
    updateInstallInfo();
    try{
      // Layout: install seconds as a big-endian long at 0, random id at 8; readInstallInfo reads
      // the same offsets.
      byte[] data=new byte[16];
      AppUtils.writeLongBE(this.installTimeSeconds, data, 0);
      AppUtils.writeLongBE(this.installRandomId, data, 8);
      AppUtils.logDebug("SAVE INSTALL INFO: " + this.installTimeSeconds + "/" + this.installRandomId);
      if(!AppUtils.writeInternalFile("glot_install_info", data))
        {
         AppUtils.logDebug("TrackingManager.WriteInstallInfo: can't save file!");
        }
        else{
          error = false;
        }
     }
    catch(Exception e)
      {
      AppUtils.logInfo("SAVE INSTALL INFO" + e.getMessage());
      AppUtils.logException(e);
      }
    if (error)
    {
      reportError(EVENT_TIME_WRITE_ERROR, MSG_TIME_WRITE_ERROR, getDefaultText());
    }
  }
  
  /**
   * Returns 0 after loading both values, RESULT_NO_DATA when the file does not exist (initialize
   * then writes it), or RESULT_IO_ERROR on an exception.
   */
  private int readInstallInfo()
  {
    int ret = 0;
    try
    {
      byte[] save_time_file = AppUtils.readInternalFile("glot_install_info");
      if (save_time_file != null)
      {
        this.installTimeSeconds = AppUtils.readLongBE(save_time_file, 0);
        this.installRandomId = AppUtils.readLongBE(save_time_file, 8);
        AppUtils.logDebug("SAVE INSTALL INFO: " + this.installTimeSeconds + "/" + this.installRandomId);
      }
      else
      {
        AppUtils.logDebug("TrackingManager.ReadInstallInfo: data == null !!!");
        ret = RESULT_NO_DATA;
      }
    }
    catch (Exception e)
    {
      AppUtils.logException(e);
      ret = RESULT_IO_ERROR;
    }
    return ret;
  }
  
  /**
   * Starts a server time request unless offline, or unless the last one was under 180000 ms ago by
   * the wall clock; a call 100 s after the last request returns, one at 180 s proceeds.
   */
  private void requestLocate()
  {
      // lastLocateMs 0 means no request yet, so the first call always passes the throttle.
      if ((offline) || ((lastLocateMs != 0L) && (System.currentTimeMillis() - lastLocateMs < 180000L)))
          return;
      lastLocateMs = System.currentTimeMillis();
      if (locateConnection == null) {
          locateConnection = new GlotHttp();
      }
      if (!locateConnection.isBusy()) {
          // A connection that is still busy is left alone and no second request is started.
          locateConnection.sendByGet("http://time-server.example:20000", "/locate/auth");
      }
  }
  
  /**
   * Returns true when the locate connection is idle and has a redirectUrl; it then records the
   * current server time as the base for the jump. An idle connection without one is closed and
   * dropped.
   */
  private boolean pollLocate()
  {
    if ((this.locateConnection != null) && (!this.locateConnection.isBusy())) {
      // The connection is kept in this case, because applyLocateResult reads and resets it next.
      if (this.locateConnection.redirectUrl != null)
      {
        this.stsBaseSeconds = this.serverTimeSeconds;
        return true;
      }
      // Dropping it lets the next requestLocate create a new connection.
      this.locateConnection.close();
      this.locateConnection = null;
    }
    return false;
  }
  
  /**
   * Takes the server time in ms from the connection's contentLength, sets serverTimeSeconds to it
   * in seconds and drops the connection. Unless this is a first launch, it adds the jump since the
   * base to played and total time.
   */
  private void applyLocateResult()
  {
    // Whole seconds; for example 1700000000500 ms gives 1700000000.
    long stsGet = this.locateConnection.contentLength / 1000L;
    this.locateConnection.reset();
    this.locateConnection = null;
    this.serverTimeSeconds = stsGet;
    // Example: base 1000 and a new value of 1030 give a 30 s jump, added to playedSeconds and
    // totalSeconds.
    long diff = this.serverTimeSeconds - this.stsBaseSeconds;
    AppUtils.logDebug("Get new STS  " + this.serverTimeSeconds);
    this.stsReceived = true;
    // A base below 1 means no earlier server time, so the first answer only sets the clock and
    // adds nothing.
    if (this.stsBaseSeconds < 1L)
    {
      this.stsBaseSeconds = 0L;
    }
    else
    {
      // On a first launch the totals already start from the uptime, so the jump is not added.
      if (this.launchStatus != STATUS_FIRST_LAUNCH)
      {
        AppUtils.logDebug("Get new STS. Time different with old value: " + diff);
        this.playedSeconds += diff;

        this.totalSeconds += diff;
      }
    }
  }
  
  /**
   * Reads the 34-byte marker file: token long at 0, closed flag byte at 8, game time int at 9, two
   * longs at 13 and 21, a byte at 29 and the session id int at 30.
   */
  private int readMarkers()
  {
    int ret = 0;
    try
    {
      byte[] fileContent = AppUtils.readInternalFile("File_marker");
      if (fileContent != null)
      {
        this.tokenCounter = AppUtils.readLongBE(fileContent, 0);
        // Any non-zero byte counts as closed.
        this.sessionClosed = (fileContent[8] != 0);
        this.gameTimeMs = AppUtils.readIntBE(fileContent, 9);
        this.savedMarkerA = AppUtils.readLongBE(fileContent, 13);
        this.savedMarkerB = AppUtils.readLongBE(fileContent, 21);
        // The byte is sign-extended, so a saved 200 reads back as -56.
        this.markerValue = fileContent[29];
        this.sessionId = AppUtils.readIntBE(fileContent, 30);
        AppUtils.logDebug("LOAD Marker " + this.sessionClosed + "/" + this.tokenCounter);
        AppUtils.logAtLevel("ReadMarkers, Session ID:" + this.sessionId, 1);
      }
      else
      {
        AppUtils.logDebug("TrackingManager.ReadMarkers: data == null !!!");
        ret = RESULT_NO_DATA;
      }
    }
    catch (Exception exception)
    {
      AppUtils.logException(exception);
      ret = RESULT_IO_ERROR;
    }
    return ret;
  }
  
  /**
   * Goes through requestLocate, so the offline check and the 180 s spacing still apply.
   */
  private void ensureLocate()
  {
    requestLocate();
  }
  
  /**
   * Takes the download.code system property; null or empty becomes "N/A".
   */
  private String readDownloadCode()
  {
    String code = System.getProperty("download.code");
    if (code == null) {
      code = "N/A";
    } else if (code.equals("")) {
      code = "N/A";
    }
    return code;
  }
  
  /**
   * When an injected IGP is set, the injectedserialkey property replaces the download code; null
   * or empty still becomes "N/A".
   */
  private String getDownloadCodeOrInjected()
  {
    String code = System.getProperty("download.code");
    // getInjectedIgp already maps a missing property to "N/A", so the switch happens only for a
    // real value.
    if (!getInjectedIgp().equals("N/A")) {
      code = System.getProperty("injectedserialkey");
    }
    if (code == null) {
      code = "N/A";
    } else if (code.equals("")) {
      code = "N/A";
    }
    return code;
  }
  
  private String getInjectedIgp()
  {
    String code = System.getProperty("injectedigp");
    if (code == null) {
      code = "N/A";
    } else if (code.equals("")) {
      code = "N/A";
    }
    return code;
  }
  
  /**
   * Loads the saved device info into the fields, reads the current values, and on any difference
   * stores the new ones, saves the file and returns true. Titan mode compares six fields; other
   * modes also compare flags, game code and billing store.
   */
  private boolean deviceInfoChanged()
  {
    boolean ret = false;
    // Taken before readDeviceInfo replaces billingStore with the saved value, so a store set
    // through setBillingStore shows up as a change and is restored below.
    String billingStoreCache = billingStore;
    
    String newdeviceCountry = "";
    // Its result is ignored; with no file the fields keep their current values and the comparison
    // runs against them.
    readDeviceInfo();
    newdeviceCountry = com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo.getInstance().getMccMnc();
    String newdeviceCountry1 = com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo.getInstance().getCountryCode();
    
    

    String newlanguage = com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo.getInstance().getLanguage2();

    String newdeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
    String newosVersion = Build.VERSION.RELEASE.toUpperCase();
    
    boolean newsignatureFlag = isSignatureValid();
    int newgameCode = getGameCode();
    // Normalises the current values the way they are saved: an empty, null or "0" MCC/MNC becomes
    // "N/A", as does an empty, null or "XX" country or language.
    if ((newdeviceCountry == null) || (newdeviceCountry.isEmpty()) || (newdeviceCountry.equals("0"))) {
      newdeviceCountry = "N/A";
    }
    if ((newdeviceCountry1 == null) || (newdeviceCountry1.isEmpty()) || (newdeviceCountry1.equals("XX"))) {
      newdeviceCountry1 = "N/A";
    }
    if ((newlanguage == null) || (newlanguage.isEmpty()) || (newlanguage.equals("XX"))) {
      newlanguage = "N/A";
    }


    // Always "Android"; only the Titan layout stores it.
    String platform = "Android";
    boolean isToReset = FeatureConfig.isTitan();
    if (isToReset) {
      if ((platform == null) || (platform.isEmpty()) || (platform.equals("XX"))) {
        newlanguage = "N/A";
      }
    }
    boolean folding = FeatureConfig.isTitan();
    // In Titan mode a difference in any of MCC/MNC, country, platform, language, model or OS
    // version rewrites the file.
    if (folding)
    {
      if ((!newdeviceCountry.equals(mccMnc)) || (!newdeviceCountry1.equals(deviceCountry)) || (!platform.equals(this.platform)) || (!newlanguage.equals(language)) || (!newdeviceModel.equals(deviceModel)) || (!newosVersion.equals(osVersion)))
      {
        mccMnc = newdeviceCountry;
        deviceCountry = newdeviceCountry1;
        this.platform = platform;
        language = newlanguage;
        deviceModel = newdeviceModel;
        osVersion = newosVersion;

        saveDeviceInfo();
        ret = true;
        AppUtils.logDebug("Detect new Device infor !!!!!!! : \n" + mccMnc + "\n" + deviceCountry + "\n" + this.platform +  "\n" + language + "\n" + deviceModel + "\n" + osVersion);
      }
      else
      {
        AppUtils.logDebug("Device infor: \n" + mccMnc + "\n" + deviceCountry + "\n" + this.platform + "\n" + language + "\n" + deviceModel + "\n" + osVersion);
      }
    }
    else if ((!newdeviceCountry.equals(mccMnc)) || (!newdeviceCountry1.equals(deviceCountry)) || (!newlanguage.equals(language)) || (!newdeviceModel.equals(deviceModel)) || (!newosVersion.equals(osVersion)) || (false != deviceFlag) || (newsignatureFlag != signatureFlag) || (newgameCode != gameCode) || (!billingStoreCache.equals(billingStore)))
    {
      // A stored deviceFlag of true counts as a change and is reset to false; a new signature
      // result, game code or billing store also triggers a rewrite.
      mccMnc = newdeviceCountry;
      deviceCountry = newdeviceCountry1;
      language = newlanguage;
      deviceModel = newdeviceModel;
      osVersion = newosVersion;
      deviceFlag = false;
      signatureFlag = newsignatureFlag;
      gameCode = newgameCode;
      // Restores the billing store captured before the read, so the saved file holds the current
      // store.
      billingStore = billingStoreCache;
      saveDeviceInfo();
      ret = true;
      AppUtils.logDebug("Detect new Device infor !!!!!!! : \n" + mccMnc + "\n" + deviceCountry + "\n" + language + "\n" + deviceModel + "\n" + osVersion + "\n" + deviceFlag + "\n" + gameCode);
    }
    else
    {
      AppUtils.logDebug("Device infor: \n" + mccMnc + "\n" + deviceCountry + "\n" + language + "\n" + deviceModel + "\n" + osVersion + "\n" + deviceFlag + "\n" + gameCode);
    }
    return ret;
  }
  
  /**
   * Returns true after loading the saved lines into the fields. A missing file returns false
   * without a report; an exception reports a device reset and returns false.
   */
  private boolean readDeviceInfo()
  {
    boolean hasError = false;
    try
    {
      byte[] deviceInfor = AppUtils.readInternalFile("device");
      if (deviceInfor != null)
      {
        String result = AppUtils.decodeUtf8From(deviceInfor, 0);
        // Files written by saveDeviceInfo carry the prefix and are decrypted with the gameGgi key;
        // a file without it is read as plain text.
        if (result.startsWith("JavaGLOTv3Encrypted")) {
          result = decrypt(result);
        }
        result = new String(result.getBytes("UTF-8"));
        
        // Lines split on '\n'. Titan: MCC/MNC, country, platform, language, model, OS. Other
        // modes: MCC/MNC, country, language, model, OS, device flag, signature flag, billing
        // store.
        mccMnc = AppUtils.getLine(result, 0, '\n');
        deviceCountry = AppUtils.getLine(result, 1, '\n');
        boolean isTitan = FeatureConfig.isTitan();
        int indexOfValue = 2;
        // The layout depends on the current mode, so a file saved in the other mode is read with
        // shifted fields.
        if (isTitan)
        {
          platform = AppUtils.getLine(result, 2, '\n');
          indexOfValue++;
        }
        language = AppUtils.getLine(result, indexOfValue++, '\n');
        deviceModel = AppUtils.getLine(result, indexOfValue++, '\n');
        osVersion = AppUtils.getLine(result, indexOfValue++, '\n');
        // Flags are true only when their line is exactly "1".
        if (!isTitan)
        {
          deviceFlag = (AppUtils.getLine(result, indexOfValue++, '\n').compareTo("1") == 0);
          signatureFlag = (AppUtils.getLine(result, indexOfValue++, '\n').compareTo("1") == 0);
          billingStore = AppUtils.getLine(result, indexOfValue++, '\n');
        }
        return true;
      }
      AppUtils.logDebug("TrackingManager.ReadDeviceInfor: data = null");
    }
    catch (Exception exception)
    {
      AppUtils.logInfo("TrackingManager.ReadDeviceInfor: " + exception.toString());
      hasError = true;
    }
    // Only an exception reports an error; a missing file does not.
    if (hasError) {
      reportError(EVENT_DEVICE_RESET, MSG_DEVICE_RESET, getDefaultText());
    }
    return false;
  }
  
  /**
   * Builds the device lines in the layout readDeviceInfo expects, encrypts them with the gameGgi
   * key and writes the "device" file. A failed write or an exception reports a device write error.
   */
  private void saveDeviceInfo()
  {
    boolean error = true;
    try
    {
      String device;
      // The Titan layout has platform as its third line and no trailing flags.
      if (FeatureConfig.isTitan())
      {
        device = mccMnc + '\n' + deviceCountry + '\n' + platform + '\n' + language + '\n' + deviceModel + '\n' + osVersion;

      }
      else
      {
        // Non-Titan example: "N/A\nN/A\nN/A\nMaker Model\n11\n0\n1\nN/A" for unknown MCC, country
        // and language, flag 0, a valid signature and no store.
        device = mccMnc + '\n' + deviceCountry + '\n' + language + '\n' + deviceModel + '\n' + osVersion + '\n';
        device = device + (deviceFlag ? "1" : "0");
        device = device + '\n' + (signatureFlag ? "1" : "0");
        device = device + '\n' + billingStore;

      }
      // encrypt returns null for empty text, but the device string always contains separators, so
      // it is never empty here.
      byte[] encrypted = encrypt(new String(device.getBytes("UTF-8"))).getBytes();
      if (!AppUtils.writeInternalFile("device", encrypted))
      {
        AppUtils.logDebug("TrackingManager.SaveDeviceInfor: DEVICEID_FILE_CANNOT_BE_WRITTEN");
        reportError(EVENT_DEVICE_WRITE_ERROR, MSG_DEVICE_WRITE_ERROR, getDefaultText());
      }
      else
      {
        error = false;
      }
    }
    catch (Exception exception)
    {
      AppUtils.logInfo("TrackingManager.SaveDeviceInfor: " + exception.toString());
    }
    if (error) {
      reportError(EVENT_DEVICE_WRITE_ERROR, MSG_DEVICE_WRITE_ERROR, getDefaultText());
    }
  }
  
  /**
   * Reads the QA debug file and applies its "GLOT" section: file logging, log file mode, log level
   * and instant mode. A missing key throws a JSONException that skips the rest of the section.
   */
  private void loadDebugConfig()
  {
    String data = AppSettingsUtils.readDebugFile();
    try
    {
      if (data != null)
      {
        JSONObject jTraceConfig = new JSONObject(data);
        // A debug file without a "GLOT" section leaves logging and instant mode unchanged.
        if (!jTraceConfig.has("GLOT"))
        {
          AppUtils.logDebug("Cannot get QA DEBUG INFO for GLOT!!!");
        }
        else
        {
          JSONObject jDebugConfig = jTraceConfig.getJSONObject("GLOT");
          // LOG 1 turns on debug logging and creates the GlotDebug/gv3 folder on external storage.
          if (jDebugConfig.getInt("LOG") == 1)
          {
            int mode = 0;
            AppUtils.debugEnabled = true;
            File sdCard = new File(Environment.getExternalStorageDirectory() + "/GlotDebug/gv3");
            if (!sdCard.exists()) {
              sdCard.mkdirs();
            }
            try
            {
              // MULTIPLE_FILES gives a log file per session; CONTINUOUS_FILE appends to one file;
              // any other value, or a missing key, leaves mode 0 with a single file that is not
              // appended to.
              String modeStr = jDebugConfig.getString("LOG_FILE_MODE");
              if (modeStr.equals("MULTIPLE_FILES")) {
                mode = 1;
              } else if (modeStr.equals("CONTINUOUS_FILE")) {
                mode = 2;
              }
              String file_prefix = "glot_log.txt";
              if (mode == 1)
              {
                // This runs inside initialize before the markers are loaded, and getSessionId
                // rereads the marker file to get its value.
                int sessionId = getInstance().getSessionId();
                // A stored id of 0 or less names the file after loadSessionId() + 1, the id
                // startTracking is about to assign; stored 7 gives glot_log_8.txt.
                if (sessionId <= 0) {
                  sessionId = getInstance().loadSessionId() + 1;
                }
                file_prefix = "glot_log_" + sessionId + ".txt";
              }
              // Only the continuous mode passes true to writeLogFile.
              if (mode == 2) {
                AppSettingsUtils.writeLogFile(file_prefix, true, emptyText);
              } else {
                AppSettingsUtils.writeLogFile(file_prefix, false, emptyText);
              }
            }
            catch (Exception e)
            {
            }
          }
          AppUtils.logAtLevel(jDebugConfig.toString(), 1);
          // If LEVEL is missing, the JSONException skips the INSTANTMODE check below.
          AppUtils.logLevel = jDebugConfig.getInt("LEVEL");
          // Instant mode makes each added event and each resume trigger a send attempt on the next
          // pump, and turns off spam counting.
          if (jDebugConfig.getInt("INSTANTMODE") == 1)
          {
            AppUtils.logAtLevel("DETECT INSTANT MODE ", 1);
            instantMode = true;
          }
        }
      }
    }
    catch (JSONException exception)
    {
      AppUtils.logException(exception);
    }
  }
  
  /**
   * Strips the prefix if present, decodes the Base64, decrypts with the key built from gameCode
   * and trims. Returns null for null or empty text or when an exception reaches the outer catch.
   */
  private String decryptWithKey(String text, int gameCode)
  {
    String decryptedData = null;
    if ((text != null) && (!text.equals(emptyText)))
    {
      try
      {
        // Must match encryptWithKey's key for the same gameCode, or the output is unreadable.
        int[] gameKey = { gameCode, gameCode * gameCode, ~gameCode, gameCode * 4242 };
        String cipherText = text;
        if (text.startsWith("JavaGLOTv3Encrypted")) {
          // Text without the prefix is taken as bare Base64.
          cipherText = text.substring("JavaGLOTv3Encrypted".length());
        }
        byte[] result = Base64Codec.newInstance().decodeBytes(cipherText);
        byte[] decryptedResult = null;
        try
        {
          decryptedResult = AppUtils.intsToBytes(XxteaCipher.decrypt(AppUtils.bytesToInts(result, false, null), gameKey), false, null);
        }
        catch (Exception e) {}
        // trim() drops the NUL padding added by encryptWithKey, but also any leading or trailing
        // whitespace in the original text.
        decryptedData = new String(decryptedResult).trim();
      }
      catch (Exception e)
      {
        AppUtils.logException(e);
      }
    }
    return decryptedData;
  }
  
  /**
   * Queues an event whose descriptor has a positive batch size. Returns false for a null event or
   * on any exception, and true when queued or while sending is blocked.
   */
  boolean queueBatchEvent(TrackingEvent event)
  {
    // Reports success while blocked although nothing is queued.
    if (sendingBlocked == true) {
      return true;
    }
    if (event == null) {
      return false;
    }
    try
    {
      int eventId = event.eventType;
      JSONObject batchData = new JSONObject();

      // Every descriptor param must be present in data; a missing one makes data.get throw, and
      // the method returns false.
      JSONObject data = event.json.getJSONObject("data");
      JSONObject eventdes = eventsJson.getJSONObject("" + eventId);
      JSONArray params = eventdes.getJSONArray("params");
      int length = params.length();
      for (int i = 0; i < length; i++)
      {
        JSONObject paramDes = params.getJSONObject(i);
        String prm = paramDes.getString(useBinary ? "k" : "p");

        Object value = data.get(prm);
        if ((value instanceof Integer)) {
          batchData.put(prm, ((Integer)value).intValue());
        } else if ((value instanceof Float)) {
          batchData.put(prm, ((Float)value).floatValue());
        } else {
          batchData.put(prm, value.toString());
        }
      }
      // Each batched event enters the queue with a count of 1.
      data.put("count", 1);
      // Outside Titan mode, batch events (subtype 2) get a uuid and data fields but no token or
      // timestamps; addEventParams adds a missing uuid later.
      addAutomaticParams(event);
      AppUtils.logDebug("Add new batched event " + eventId + ": " + event.toString());
      eventSynchronizer.queueEvent(event, true, false);

    }
    catch (Exception e)
    {
      AppUtils.logInfo("PUSH BATCH EVENT" + e.getMessage());
      return false;
    }
    return true;
  }
  
  /**
   * True only for "ver", the key under which addEvent and addEventParsed store the game version.
   */
  public static boolean isVersionParam(String param)
  {
    return param.equals("ver");
  }
  
  public static void logIgnored(String message)
  {
  }
  
  /**
   * Linear scan of KNOWN_EVENTS; only these types may be added while paused.
   */
  private boolean isKnownEvent(int eventId)
  {
    boolean isKnown = false;
    for (int i = 0; i < KNOWN_EVENTS.length; i++) {
      if (KNOWN_EVENTS[i] == eventId)
      {
        isKnown = true;
        break;
      }
    }
    return isKnown;
  }
  
  /**
   * Emits the session event and returns true when the marker file shows the previous session was
   * never closed.
   */
  private boolean checkCrash(int markerResult)
  {
    boolean hasCrashed = false;
    int crashStatus = STATUS_NORMAL;
    // With no marker file, this start is a first launch: game time starts at 0 and no crash is
    // reported.
    if (markerResult == RESULT_NO_DATA)
    {
      gameTimeMs = 0;
      generateCustomBiEvents(EVENT_SESSION, 0, STATUS_FIRST_LAUNCH, STATUS_NORMAL);
    }
    else
    {
      // pause and onDestroy set the flag; still false means the process ended without either, so
      // the session is reported as crashed and its pause time zeroed.
      if (!sessionClosed)
      {
        AppUtils.logAtLevel("CRASH DETECED ***************** GENERATE AUTOMATIC BI CRASHED EVENT *****************", 1);
        pauseSeconds = 0L;
        crashStatus = STATUS_CRASH;
      }
      generateCustomBiEvents(EVENT_SESSION, 0, launchStatus, crashStatus);
      hasCrashed = crashStatus == STATUS_CRASH;
    }
    return hasCrashed;
  }
  
  /**
   * Splits the client id on ':' and takes the GGI and game version by position; a non-numeric GGI
   * throws NumberFormatException out of initialize.
   */
  private boolean parseGameInfo(String config)
  {
    String suffix = null;
    String[] fieldInfo = config.split(":");
    // A six-field id has one extra leading field, so every position moves up by one.
    int i = fieldInfo.length == 6 ? 1 : 0;
    // Example: "a:1234:v2:x:y" has five fields, so i becomes 1 and gameGgi = 1234; a non-Titan
    // version then comes from field 2.
    gameGgi = Integer.parseInt(fieldInfo[(i += 1)]);
    // A Titan key (system:ggi:pid:wrapper_version:game_version, as addAutomaticParams reads it) ends with the version.
    gameVersion = fieldInfo[FeatureConfig.isTitan() ? 4 : (i += 1)];
    if (suffix != null)
    {
      suffix = suffix.toLowerCase();
      int len = suffix.length();
      for (int j = 0; j < len; j++)
      {
        char letter = suffix.charAt(j);
        if (isLowerCase(letter)) {
          gameVersion = (gameVersion + letter);
        }
      }
    }
    return true;
  }
  
  /**
   * The descriptor must have a top-level "events" object. If it does not, eventsJson is left
   * as the outer object, or unchanged on a parse error.
   */
  private boolean parseEventDescriptor(String eventsJson)
  {
    boolean isValid = false;
    try
    {
      this.eventsJson = new JSONObject(eventsJson);
      if (this.eventsJson.has("events"))
      {
        // From here on, event lookups use the type as a string key, for example "1234".
        this.eventsJson = this.eventsJson.getJSONObject("events");
        isValid = true;
      }
      else
      {
        AppUtils.logInfo("eventParameters in incorrect format. Please add the correct setup file or tracking WILL NOT WORK \n");
      }
    }
    catch (JSONException ex)
    {
      AppUtils.logInfo("eventParameters in incorrect format. Please add the correct setup file or tracking WILL NOT WORK (2)\n");
    }
    return isValid;
  }
  
  /**
   * Order matters: the clock state is restored first, the markers are read before the session id
   * is raised, the descriptor is parsed before events arrive, and the crash check reads the flag
   * before it is cleared and saved.
   */
  private int startTracking(String eventsJson)
  {
    configLoaded = false;
    // Its result is always true and is not checked.
    checkTimeState();
    // Loads sessionClosed and sessionId from the previous run; the return code decides the
    // first-launch branch in checkCrash.
    int markerResult = readMarkers();

    // Raises the stored id, so a fresh file gives session 1 and stored 7 gives 8.
    sessionId += 1;
    // Both receive the static instance, which create has already set.
    eventSynchronizer = new EventSynchronizer(instance);
    eventSender = new EventSender(instance);
    // Loads TrackingConfigManager's saved config before any event is checked.
    TrackingConfigManager.loadConfig();
    // A bad descriptor is only reported; the tracker keeps running, and events whose type is not
    // found are reported as missing.
    if (!parseEventDescriptor(eventsJson)) {
      reportError(EVENT_DESCRIPTOR_ERROR, MSG_EVENTS_DESCRIPTOR_INVALID, getDefaultText());
    }
    // Its return value is not used here.
    checkCrash(markerResult);
    // Marks this session open and saves it, so ending the process without pause or onDestroy shows
    // up as a crash at the next start.
    sessionClosed = false;
    saveMarkers();
    return markerResult;
  }
  
  /**
   * Instances are made through create so that only one exists per process.
   */
  protected TrackingManager() {}

  /**
   * Passed as the event-type argument to every reportError call.
   */
  public static String getDefaultText()
  {
      return "N/A";
  }
  
  protected String getUserAgent()
  {

    return userAgent;

  }
  
  public String getMacAddress()
  {

    return macAddress;
  }
  
  public boolean isInitialized()
  {
    return initialized;
  }
  
  /**
   * Stops the synchronizer, finishes the sender, saves the time and a closed marker, then clears
   * initialized and the singleton so the next create builds a new tracker. Does nothing when not
   * initialized.
   */
  public void onDestroy()
  {
    AppUtils.logAtLevel("OnDestroy() >>>> called!", 1);
    if (!initialized)
    {
      AppUtils.logAtLevel("OnDestroy() >>>> return!", 1);
      return;
    }
    AppUtils.logAtLevel("OnDestroy() EXIT THE GAME !", 1);

    // The synchronizer is stopped before the sender finishes its network work.
    eventSynchronizer.stop();
    eventSender.finishNetwork();


    saveTimeData();
    // Saved as closed so the next start reports a normal end, not a crash.
    sessionClosed = true;
    saveMarkers();
    initialized = false;
    
    AppUtils.logStackTrace();
    // Static fields such as fedAccessToken, gameGgi and igpCode stay set for the next create.
    instance = null;

  }
  
  /**
   * Ends a pause. A pause under 3 s keeps the session; a longer one raises the session id and, for
   * a closed session, records the previous session length and starts new session timers.
   */
  public void resume()
  {
    AppUtils.logAtLevel("OnResume() >>> called", 1);
    // Only acts after pause(); a second resume returns here.
    if (!paused)
    {
      AppUtils.logDebug("[Manager]: --- AUT has resumed but not previously paused! Application implementation bug!");
      return;
    }
    paused = false;
    isReadyToSend();
    releasePause();
    long currentTimeMs = elapsedRealtimeMs();
    long pauseTotalMs = currentTimeMs - pauseStartMs;
    // Rounded up to whole seconds: 2000 ms gives 2 s, a short pause; 2001 ms gives 3 s, a new
    // session.
    long pauseTotalS = (pauseTotalMs + 999L) / 1000L;
    if (!initialized) {
      return;
    }
    // A short pause reopens the same session, and the marker file is saved open again.
    if (pauseTotalS < 3L) {
      sessionClosed = false;
      saveMarkers();
      return;
    }
    // The id is raised even when the session was not marked closed.
    sessionId += 1;
    AppUtils.logAtLevel("OnResume() RESUME THE GAME, Session ID:" + sessionId, 1);
    if (sessionClosed)
    {
      // Session length from start to the last tick, rounded up: 61001 ms gives 62 s.
      pauseSeconds = ((lastRealtimeMs - sessionStartMs + 999L) / 1000L);
      sessionStartMs = elapsedRealtimeMs();
      // Whole seconds since the last tick, which usually covers the pause; 95400 ms gives 95. The
      // tick also advances the totals.
      playedSeconds = tickElapsed() / 1000;
      // Titan mode sends a device event only on a device info change; other modes log a resumed
      // session and an init event.
      if (FeatureConfig.isTitan())
      {
        if (deviceInfoChanged())
        {
          long playSeconds = AppSettingsUtils.getPlayTimeSeconds();
          String uuid = UUID.randomUUID().toString();
          int install_id = AppConfig.defaultProductId;
          sendEventAsync(AppConfig.defaultProductId, new Object[] { Long.valueOf(playSeconds), uuid, Integer.valueOf(install_id), "Android", language, deviceModel, osVersion, mccMnc });
        }
      }
      else
      {
        generateCustomBiEvents(EVENT_SESSION, 0, STATUS_RESUMED, STATUS_NORMAL);
        generateCustomBiEvents(EVENT_INIT, 0, 0, 0);
      }
    }
    sessionClosed = false;
    saveMarkers();
    if (eventSender != null) {
      // Clears the sender's batch flag on each resume.
      eventSender.batchPromoted = false;
    }
    // In instant mode, sending is attempted on the next pump after resume.
    if (instantMode) {
      delayCounter = -1;
    }
  }
  
  /**
   * Marks the tracker paused and records the start time even before initialization, so resume can
   * still measure the pause. When initialized, it saves a closed session with the current time.
   */
  public void pause()
  {
    if (paused) {
      return;
    }
    paused = true;
    // resume compares elapsedRealtime against this value to size the pause.
    pauseStartMs = elapsedRealtimeMs();
    if (!initialized)
      {
        return;
      }
      AppUtils.logAtLevel("OnPause() GAME PAUSED", 1);
    // Saved closed, so a process killed while paused counts as a clean exit at the next start.
    sessionClosed = true;
    saveTimeData();
    saveMarkers();
    AppUtils.logStackTrace();
  }
  
  public boolean isOnline()
  {
    return isConnected();
  }
  
  /**
   * Maps DeviceInfo's connectivity type to the event code for the current mode; example: type 2
   * gives CONNECTIVITY_2 outside Titan mode but TITAN_CONNECTIVITY_OTHER in Titan mode.
   */
  protected int getConnectivityCode()
  {
    // The Titan switch has no default assignment, so unmapped types keep this value.
    int connectivity = TITAN_CONNECTIVITY_OTHER;
    int connectivityType = DeviceInfo.getInstance().getCurrentConnectivityType();
    if (FeatureConfig.isTitan())
    {
      switch (connectivityType)
      {
      case 0: 
        connectivity = TITAN_CONNECTIVITY_0;
        break;
      case 1: 
        connectivity = TITAN_CONNECTIVITY_1;
        break;
      case 6: 
        connectivity = TITAN_CONNECTIVITY_6;
        break;
      case 7: 
        connectivity = TITAN_CONNECTIVITY_7;
        break;
      case 8: 
        connectivity = TITAN_CONNECTIVITY_8;
        break;
      default: 
        break;
      }
    }
    else
    {
      // Outside Titan mode, types 0, 1, 2, 4, 5, 6, 7 and 8 have their own codes; type 3 and the
      // rest fall to CONNECTIVITY_OTHER.
      switch (connectivityType)
      {
      case 0: 
        connectivity = CONNECTIVITY_0;
        break;
      case 1: 
        connectivity = CONNECTIVITY_1;
        break;
      case 2: 
        connectivity = CONNECTIVITY_2;
        break;
      case 4: 
        connectivity = CONNECTIVITY_4;
        break;
      case 5: 
        connectivity = CONNECTIVITY_5;
        break;
      case 6: 
        connectivity = CONNECTIVITY_6;
        break;
      case 7: 
        connectivity = CONNECTIVITY_7;
        break;
      case 8: 
        connectivity = CONNECTIVITY_8;
        break;
      // Outside Titan mode, unmapped types go to CONNECTIVITY_OTHER, not the Titan value set
      // before the switch.
      default: 
        connectivity = CONNECTIVITY_OTHER;
      }
    }
    return connectivity;
  }
  
  protected boolean isConnected()
  {
    return DeviceInfo.getInstance().isConnected();
  }

  /**
   * Must be called repeatedly: each call ticks the clocks and steps the phase machine. It returns
   * the ms since the last call even when tracking is off, and is synchronized so concurrent pumps
   * do not interleave.
   */
  public synchronized int pumpEvents()
  {
    // The tick and game time advance before the initialized check, so time keeps counting after
    // onDestroy.
    int dt = tickElapsed();
    gameTimeMs += dt;
    // Nothing is queued until initialize has finished.
    if (!initialized) {
      return dt;
    }
    if (!DataCenterResolver.isEnabled())
    {
      return dt;
    }
    // Once the resolver is ready, the first send attempt skips its remaining delay. The resolver
    // is only used while configLoaded is false, since it is set to null once the config loads.
    if ((!configLoaded) && (dataCenterResolver.isResolved())) {
      delayCounter = -1;
    }
    // Spam counts are checked and cleared every defaultDelay ms of ticks.
    sendTickMs += dt;
    if (sendTickMs >= defaultDelay)
    {
      checkSpam();
      sendTickMs = 0;
    }
    // Only one phase runs per call, so moving from phase 1 through 2 and 3 takes at least one pump
    // each.
    switch (phase)
    {
    case 0: 
      // In phase 0, the counter runs down by each tick; with defaultDelay 30000 a send attempt
      // happens about every 30 s.
      delayCounter -= dt;
      if (delayCounter < 0)
      {
        // When not ready (offline, disabled or paused sending), both branches below just wait
        // another defaultDelay.
        if (isReadyToSend())
        {
          if (!stsReceived) {
            ensureLocate();
          }
          TrackingEvent event;
          // Until the config loads, each attempt asks the resolver again; "0" means not yet, and
          // the attempt is retried after defaultDelay.
          if (!configLoaded)
          {
            String etsUrl = dataCenterResolver.getEtsUrl();

            // A url other than "0" ends the config wait, and the resolver's GDID value is kept for
            // phases 1 and 2.
            if (etsUrl.compareTo("0") != 0)
            {
              configLoaded = true;
              serverConfig = etsUrl;
              serverGdid = dataCenterResolver.getGdid();
              // Dropped after use, so setDataCenter fails from here on.
              dataCenterResolver = null;
              AppUtils.logDebug("Server config loaded: " + etsUrl);
              AppUtils.logDebug("Server GDID: " + serverGdid);
            }
            else
            {
              delayCounter = defaultDelay;
            }
          }
          else if ((gdid == null) || (gdid.equals(""))) {
            // After the config, a GDID is fetched once before any send is queued.
            phase = 1;
          } else {
            // getFedAccessToken gives "N/A" for a missing token, so phase 3 is entered here only
            // when the stored token is the empty string.
            String wt = getFedAccessToken();
            if ((wt == null) || (wt.equals("")))
            {
              phase = 3;
            }
            else
            {
              // Each attempt queues a TrackingEvent(0, 3) with the synchronizer and then waits
              // defaultDelay again.
              event = new TrackingEvent(0, 3);
              eventSynchronizer.queueEvent(event, true, false);
              delayCounter = defaultDelay;
            }
          }
        }
        else if ((!disabledFlag) && (!offline))
        {
          // A disabled or offline tracker also waits a full defaultDelay before checking again.
          delayCounter = defaultDelay;
        }
        else
        {
          delayCounter = defaultDelay;
        }
      }
      break;
    case 1: 
      // A GDID manager that starts with 0 and already has an id goes straight to phase 3; every
      // other result falls through to phase 2.
      if ((serverGdid.compareTo("0") != 0) && (gdidManager != null))
      {
        if (FeatureConfig.isTitan())
        {
          // Titan mode starts the manager with the wrapper label, other modes with the client id.
          if (gdidManager.start(instance, wrapperLabel, serverGdid) == 0)
          {
            String gid = gdidManager.getGdid();
            if ((gid != null) && (gid != ""))
            {
              gdid = gid;
              AppUtils.logDebug("GDID: " + gdid);
              phase = 3;
              break;
            }
          }
        }
        else if (gdidManager.start(instance, clientId, serverGdid) == 0)
        {
          String gid = gdidManager.getGdid();
          if ((gid != null) && (gid != ""))
          {
            gdid = gid;
            AppUtils.logDebug("GDID: " + gdid);
            phase = 3;
            break;
          }
        }
      }
      // Also reached when the resolver gave "0" for the GDID or the start gave no id.
      phase = 2;
      break;
    case 2: 
      // Polls on every pump until the manager is initialized and returns an id; until then the
      // machine stays in phase 2.
      if ((serverGdid.compareTo("0") != 0) && (gdidManager != null) && (gdidManager.isInitialized()))
      {
        // Seconds since sessionStartMs rounded up, passed to the manager on each poll.
        long pauseTotalS = (elapsedRealtimeMs() - sessionStartMs + 999L) / 1000L;
        gdidManager.update(pauseTotalS);
        String gid = gdidManager.getGdid();
        if ((gid != null) && (gid != ""))
        {
          if (FeatureConfig.isTitan())
          {
            // In Titan mode the id is also written to the GL_AYCE preferences under "gdid";
            // commit() writes synchronously.
            SharedPreferences prefs = GameConfig.getInstance().getContext().getSharedPreferences("GL_AYCE", 0);
            SharedPreferences.Editor editor = prefs.edit();
            AppUtils.logDebug("Start game at time:" + gid);
            editor.putString("gdid", gid);
            
            editor.commit();
          }
          gdid = gid;
          AppUtils.logDebug("GDID: " + gdid);
          phase = 3;
        }
      }
      break;
    case 3: 
      // Titan mode does not wait for a federation token.
      if (FeatureConfig.isTitan())
      {
        phase = 0;
        break;
      }
      // Only a federated tracker waits here; getFedAccessToken returns "N/A" when no token is set,
      // so "N/A" also lets it go on to phase 0.
      if (isFederated())
      {
        if (getAnonId().equals("0")) {
          AppUtils.logInfo("Warning!!! ... Try to get fed_access_token but the anon_id has wrong value");
        }
        String wt = getFedAccessToken();
        if ((wt == null) || (wt == ""))
        {
          AppUtils.logDebug("Waiting for fed_access_token...");
        }
        else
        {
          phase = 0;
        }
      }
      else
      {
        phase = 0;
      }
      break;
    default: 
      break;
    }
    return dt;
  }
  
  /**
   * A simpler pump: the same tick, config wait and spam check as pumpEvents, but only phase 0. It
   * neither records serverGdid nor fetches a GDID or token, and queues a send each defaultDelay
   * once the config loads.
   */
  public int flushEvents()
  {
    int dt = tickElapsed();
    gameTimeMs += dt;
    if (!initialized) {
      return dt;
    }
    if (!DataCenterResolver.isEnabled())
    {
      return dt;
    }
    if ((!configLoaded) && (dataCenterResolver.isResolved())) {
      delayCounter = -1;
    }
    sendTickMs += dt;
    if (sendTickMs >= defaultDelay)
    {
      checkSpam();
      sendTickMs = 0;
    }
    // Only phase 0 is handled; in any other phase this returns after the tick.
    TrackingEvent event;
    switch (phase)
    {
    case 0: 
      delayCounter -= dt;
      if (delayCounter < 0)
      {
        if (isReadyToSend())
        {
          if (!stsReceived) {
            ensureLocate();
          }
          if (!configLoaded)
          {
            String etsUrl = dataCenterResolver.getEtsUrl();
            if (etsUrl.compareTo("0") != 0)
            {
              configLoaded = true;
              serverConfig = etsUrl;
              dataCenterResolver = null;
              AppUtils.logDebug("Server config loaded: " + serverConfig);
            }
            else
            {
              delayCounter = defaultDelay;
            }
          }
          else
          {
            // Same send request as pumpEvents phase 0, without the GDID and token checks.
            event = new TrackingEvent(0, 3);
            eventSynchronizer.queueEvent(event, true, false);
            delayCounter = defaultDelay;
          }
        }
        else
        {
          delayCounter = defaultDelay;
        }
      }
      break;
    }
    return dt;
  }
  
  /**
   * Pre-increments, so the first token after a fresh marker file is 1. The value reaches disk on
   * the next saveMarkers.
   */
  protected long nextToken()
  {
    tokenCounter += 1L;
    return tokenCounter;
  }
  
  /**
   * A non-positive wall clock gives 0; otherwise whole seconds, e.g. 1700000000999 ms gives
   * 1700000000.
   */
  protected long currentUnixSeconds()
  {
    long unixMs = System.currentTimeMillis();
    return unixMs <= 0L ? 0L : unixMs / 1000L;
  }
  
  /**
   * GameConfig's server time in ms converted to seconds, or 0 when it is not positive; used for
   * ts_local.
   */
  protected long getServerTimeSeconds()
  {
    long sts = GameConfig.getInstance().getServerTime();
    return sts <= 0L ? 0L : sts / 1000L;
  }
  
  /**
   * Refreshes the offline flag as a side effect, then reports readiness: connected and neither
   * disabled nor paused for sending.
   */
  protected boolean isReadyToSend()
  {
     // Network not connected, abort
      if(!isConnected())
      {
          offline=true;
          return false;
      }
      else
      {
          offline=false;
      }
      
      // disabledFlag and sendPaused are only read here, never set in this class.
      if(disabledFlag || sendPaused)
      {
          return false;
      }
      
      return true;
  }
  
  protected long getTotalSeconds()
  {
    return totalSeconds;
  }
  
  /**
   * Reads only the session id at offset 30, without changing any field. Returns 0 when the file is
   * missing, and also on an exception, after reporting a token reset.
   */
  public int loadSessionId()
  {
    int id = 0;
    try
    {
      byte[] fileContent = AppUtils.readInternalFile("File_marker");
      if (fileContent != null)
      {
        id = AppUtils.readIntBE(fileContent, 30);
        AppUtils.logDebug("sessionId: " + id);
      }
      else
      {
        AppUtils.logDebug("TrackingManager.LoadSessionId: data == null !!!");
      }
    }
    catch (Exception exception)
    {
      AppUtils.logDebug("TrackingManager.LoadSessionId: data == null!!!");
      reportError(EVENT_TOKEN_RESET, MSG_TOKEN_RESET, getDefaultText());
      id = 0;
    }
    return id;
  }
  
  /**
   * Rewrites all 34 bytes of the marker file in the layout readMarkers reads. Returns 0 on
   * success, or RESULT_IO_ERROR after reporting a token write error.
   */
  protected int saveMarkers()
  {
    try
    {
      byte[] fileContent = new byte[34];
      AppUtils.writeLongBE(tokenCounter, fileContent, 0);
      boolean _sessionClosed = sessionClosed;
      if (_sessionClosed) {
        fileContent[8] = 1;
      } else {
        fileContent[8] = 0;
      }
      AppUtils.writeIntBE(gameTimeMs, fileContent, 9);
      AppUtils.writeLongBE(savedMarkerA, fileContent, 13);
      AppUtils.writeLongBE(savedMarkerB, fileContent, 21);
      // Only the low 8 bits are kept, so 300 is stored as 44.
      fileContent[29] = ((byte)markerValue);
      AppUtils.writeIntBE(sessionId, fileContent, 30);
      AppUtils.logDebug("SAVE MARKER " + _sessionClosed);
      // Each non-batched event calls this, so the token counter and game time are saved after
      // every such event.
      if (AppUtils.writeInternalFile("File_marker", fileContent)) {
        return 0;
      }
      AppUtils.logDebug("TrackingManager.SaveMarker: cannot save 'File_marker' file!!!");
    }
    catch (Exception exception)
    {
      AppUtils.logInfo("SAVE MARKER" + exception.getMessage());
      AppUtils.logException(exception);
    }
    reportError(EVENT_TOKEN_WRITE_ERROR, MSG_TOKEN_WRITE_ERROR, getDefaultText());
    return RESULT_IO_ERROR;
  }
  
  /**
   * Reloads the saved markers over the in-memory ones, raises the session id and saves, so the
   * next events carry the new id.
   */
  public void advanceSession()
  {
    readMarkers();
    sessionId += 1;
    saveMarkers();
  }
  
  public String getMccMnc()
  {
    return mccMnc;
  }
  
  /**
   * Encrypts with a key parsed from a decimal string; "42" gives the key {42, 1764, -43, 178164}.
   * A non-numeric key is logged and null returned.
   */
  public String encryptString(String data, String encryptionKey)
  {
    String encryptedData = null;
    try
    {
      // Integer.parseInt throws NumberFormatException for text such as "abc", which the catch
      // turns into a null result.
      int policy = Integer.parseInt(encryptionKey);
      encryptedData = encryptWithKey(data, policy);
    }
    catch (Exception exception)
    {
      AppUtils.logException(exception);
    }
    return encryptedData;
  }
  
  /**
   * Counts one added event of this type for checkSpam. Skipped in instant mode and for the default
   * product id type.
   */
  void recordEventType(int id)
  {
    if (instantMode) {
      return;
    }
    // The default product id type is never counted, so it can never raise a spam error.
    if (id == AppConfig.defaultProductId) {
      return;
    }
    if (eventCounts.containsKey(id))
    {
      Integer num = (Integer)eventCounts.get(id);
      eventCounts.put(id, num.intValue() + 1);
    }
    else
    {
      eventCounts.put(id, 1);
    }
  }
  
  /**
   * Checks a game event against its descriptor entry, converts the JSON params to the declared
   * types, then queues it as a batch event or as a normal one with automatic fields. Failures are
   * reported or logged, never thrown as JSONException.
   */
  public void addEvent(int eventType,String eventParametersJson)
  {
    if (eventType == EVENT_IGNORED) {
      return;
    }
    // The default product id type passes even before initialization, while every other type needs
    // an initialized tracker.
    if ((!initialized) && (eventType != AppConfig.defaultProductId))
    {
      AppUtils.logDebug("Adding event " + eventType + " failed! Please make sure that OnDestroy was not called!");
      return;
    }
    // While paused, only KNOWN_EVENTS types may be added; any other is reported as too early and
    // dropped.
    if ((paused) && (initialized) && (!isKnownEvent(eventType)))
    {
      reportError(EVENT_TOO_EARLY, "[Manager]: Too early for tracking. Invoke [OnResume] before event type: " + eventType, getDefaultText());
      return;
    }
    if (sendingBlocked == true)
    {
      AppUtils.logDebug("BLOCKED ADDING from server !!!!!!!!!!");
      return;
    }
    try
    {
      // Descriptor entries are keyed by the type as a string, e.g. "1234"; a missing key reports
      // EVENT_NOT_IN_DESCRIPTOR.
      if (eventsJson.has("" + eventType))
      {
        JSONObject eventDesc = null;
        try
        {
          eventDesc = eventsJson.getJSONObject("" + eventType);
        }
        catch (JSONException exception)
        {
          AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Invalid event parameters\t" + eventType);
          eventDesc = null;
        }
        if (eventDesc == null) {
          return;
        }
        // An entry with "dis" is logged and dropped.
        if (eventDesc.has("dis"))
        {
          AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Event disabled:\t" + eventType);
        }
        else
        {
          TrackingEvent event = new TrackingEvent();
          event.eventSubtype = 0;
          // Subtype 0 is normal, 2 is batched (a positive batch_size, or pointcut_batch_size when
          // batch_size is absent), and 1 is priority.
          if ((eventDesc.has("batch_size")) || (eventDesc.has("pointcut_batch_size")))
          {
            int  batch_size = 0;
            try
            {
              if (eventDesc.has("batch_size")) {
                batch_size = eventDesc.getInt("batch_size");
              } else {
                batch_size = eventDesc.getInt("pointcut_batch_size");
              }
            }
            catch (JSONException exception)
            {
              AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!invalid batch_size");
              batch_size = 0;
            }
            if (batch_size > 0)
            {
              event.eventSubtype = 2;
            }
          }
          // Checked after the batch size, so "prio": 1 overrides batching and the event is sent as
          // a priority event.
          if (eventDesc.has("prio")) {
            try
            {
              boolean identify = false;
              identify = eventDesc.getInt("prio") == 1;
              if (identify) {
                event.eventSubtype = 1;
              }
            }
            catch (JSONException exception) {}
          }
          // Resulting shape: {"type": type, "data": {"ver": gameVersion, key: value, ...}}, before
          // the automatic fields are added.
          JSONObject eventJson = event.json;
          event.eventType = eventType;
          eventJson.put("type", event.eventType);
          JSONObject data = new JSONObject();
          data.put("ver", gameVersion);
          eventJson.put("data", data);
          // Malformed game JSON throws a JSONException that the outer catch logs, and the event is
          // dropped.
          JSONObject parameters = new JSONObject(eventParametersJson);
          JSONArray params = eventDesc.getJSONArray("params");
          int length = params.length();
            // The game must give exactly one value per descriptor param, disabled ones included,
            // unless the descriptor lists none; 3 declared and 2 given reports too few.
            if ((length == parameters.length()) || (length == 0))
            {
              if (length != 0) {
                for (int i = 0; i < length; i++) {
                  JSONObject paramDes = (JSONObject)params.get(i);
                  // Params marked "dis", or without the key needed for the current binary mode,
                  // are skipped but still count in the length check.
                  if ((!paramDes.has("dis")) && (paramDes.has(useBinary ? "k" : "p")))
                  {
                    String parameterValue;
                    String parameterKey = paramDes.getString(useBinary ? "k" : "p");
                    // The value is looked up by the "p" name, but stored under "k" in binary mode;
                    // a missing name throws, and the outer catch drops the event.
                    String name = paramDes.getString("p");
                    String metric_type = "NAN";
                    if (paramDes.has("metric_type")) {
                      metric_type = paramDes.getString("metric_type");
                    }
                    int encrypt = 0;
                    if (paramDes.has("encrypt"))
                    {
                      parameterValue = paramDes.getString("encrypt");
                      encrypt = parameterValue.compareTo("yes") == 0 ? 1 : 0;
                    }
                    // The casts below expect Integer or Long, Number, and String; the catch here
                    // handles only NumberFormatException.
                    Object raw = parameters.get(name);
                    parameterValue = paramDes.getString("type");
                    try
                    {
                      if ((parameterValue.compareTo("int") == 0) || (parameterValue.compareTo("dimension") == 0) || (metric_type.compareTo("int") == 0))
                      {
                        // A Long is narrowed with intValue(), so values outside the int range
                        // wrap.
                        data.put(parameterKey, raw instanceof Long ?
                                               ((Long) raw).intValue() :
                                               ((Integer) raw).intValue());
                      }
                      else if ((parameterValue.compareTo("float") == 0) || (metric_type.compareTo("float") == 0))
                      {
                        // Rounds the value to two decimals
                        data.put(parameterKey, Float.valueOf((int) ((((Number) raw).floatValue() + 0.005) * 100.0) / 100.0F));
                      }
                      else
                      {
                        if (encrypt != 0)
                        {
                          // Strings in params marked "encrypt": "yes" are stored encrypted with
                          // the gameGgi key; a null result becomes "N/A".
                          String string = encrypt((String)raw);
                          if (string == null) {
                            string = "N/A";
                          }
                          data.put(parameterKey, string);
                        }
                        else
                        {
                          // An empty string is sent as "N/A".
                          data.put(parameterKey, ((String)raw).isEmpty() ? "N/A" : (String)raw);
                        }
                      }
                    }
                    catch (NumberFormatException num)
                    {
                      AppUtils.logInfo("Parse numeric parameter " + raw.toString());
                      data.put(parameterKey, raw.toString());
                    }
                  }
                }
              } else {
                AppUtils.logInfo("Event has no params !!!!\t" + eventType);
              }
              // Batch events skip recordEventType and saveMarkers, so they are not counted for
              // spam.
              if (event.eventSubtype == 2)
              {
                queueBatchEvent(event);
                if (instantMode) {
                  delayCounter = -1;
                }
              }
              else
              {
                // Adds token, timestamps, uuid and session fields, or in Titan mode the client
                // block, before queuing.
                addAutomaticParams(event);
                if ((event.eventSubtype == 1) || (instantMode)) {
                  delayCounter = -1;
                }
                AppUtils.logAtLevel("Add new event " + eventType + ":" + event.toString(), 1);
                eventSynchronizer.queueEvent(event, true, false);
                recordEventType(event.eventType);
                // Saves the token counter just advanced, so numbering survives a crash.
                saveMarkers();
              }
            }
            else
            {
              AppUtils.logInfo("AddEvent ERROR Too many or too few event parameter " + eventType + ". Expected: " + length + ", received: " + parameters.length());
              // Both counts are in the report, e.g. "Expected: 3, received: 2".
              if (parameters.length() < length) {
                reportError(EVENT_TOO_FEW_PARAMS, MSG_TOO_FEW_PARAMS + eventType + ". Expected: " + length + ", received: " + parameters.length(), getDefaultText());
              } else if (parameters.length() > length) {
                reportError(EVENT_TOO_MANY_PARAMS, MSG_TOO_MANY_PARAMS + eventType + ". Expected: " + length + ", received: " + parameters.length(), getDefaultText());
              }
            }
          }
      }
      else
      {
        // Unknown types are logged and reported; the event is dropped.
        AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Event DOES NOT EXIST:\t" + eventType);
        reportError(EVENT_NOT_IN_DESCRIPTOR, MSG_NOT_IN_DESCRIPTOR + eventType, getDefaultText());
      }
    }
    catch (JSONException ex)
    {
      // Any other JSON error drops the event with a log line that includes the raw params.
      AppUtils.logInfo("Addevent Unknown json error !!!\t"+eventType+" jsonParams: "+ eventParametersJson);

    }
  }
  
  /**
   * Checks only initialization, then persists the event on a new thread through PersistEventTask,
   * which receives this tracker, the type and the positional params.
   */
  public void sendEvent(int eventType, Object[] jparams)
  {
    AppUtils.logDebug("AddEventForTitan " + eventType);
    if ((!initialized) && (eventType != AppConfig.defaultProductId))
    {
      AppUtils.logDebug("Adding event " + eventType + " failed! Please make sure that OnDestroy was not called!");
      return;
    }
    // A new thread per call, so the event is handled after this method returns.
    new Thread(new PersistEventTask(this,eventType,jparams)).start();
  }
  
  /**
   * Builds a structured event from the whole eventsJson used as one descriptor with "client_id",
   * "general" and "events" sections. Positional values are filled in under the names those
   * sections list.
   */
  public void addEventWithParams(int eventType, Object[] generalParamValue, Object[] clientParamValues,Object[] eventParamValues)
  {
    AppUtils.logDebug("==================AddEvent======================= " + eventType + " ");
    if (!initialized)
    {
      AppUtils.logDebug("Adding event " + eventType + " failed! Please make sure that OnDestroy was not called!");
      return;
    }
    // While paused, unknown types are only logged and dropped; unlike addEvent, no too-early error
    // is reported.
    if ((paused) && (initialized))
    {
      if (!isKnownEvent(eventType))
      {
        AppUtils.logDebug("Adding event " + eventType + " failed! IsIgnoredEventAddedInOnPause!");
        return;
      }
    }
    if (sendingBlocked == true)
    {
      AppUtils.logDebug("BLOCKED ADDING from server !!!!!!!!!!");
      return;
    }
    try
    {
      if (eventsJson!=null)
      {
          // The whole descriptor object is used, not an entry looked up by eventType.
          JSONObject eventDesc = eventsJson;
          
              if(!eventDesc.has("dis"))
              {
             
                  TrackingEvent event = new TrackingEvent();
                  event.eventSubtype = 0;
                  if ((eventDesc.has("batch_size")) || (eventDesc.has("pointcut_batch_size")))
                  {
                      int batch_size = 0;
                      try
                      {
                          if (eventDesc.has("batch_size")) {
                              batch_size = eventDesc.getInt("batch_size");
                          } else {
                              batch_size = eventDesc.getInt("pointcut_batch_size");
                          }
                      }
                      catch (JSONException jex)
                      {
                          AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!invalid batch_size");
                          batch_size = 0;
                      }
                      if (batch_size > 0)
                      {
                          event.eventSubtype = 2;
                      }
                  }
                  
                  if (eventDesc.has("prio")) {
                      try
                      {
                          boolean identify = false;
                          identify = eventDesc.getInt("prio") == 1;
                          if (identify) {
                              event.eventSubtype = 1;
                          }
                      }
                      catch (JSONException exception) {}
                  }
                  
                  JSONObject eventJson = event.json;
                  event.eventType = eventType;
                  eventJson.put("type", event.eventType);
                  // Lengths come from the value arrays. A longer array than the descriptor's param
                  // list makes getJSONObject throw, and the outer catch drops the event.
                  int generalParamLen = generalParamValue.length;
                  int eventparamLen = clientParamValues.length;
                  JSONObject clientJson = new JSONObject();
                  JSONObject clientIdDes = eventDesc.getJSONObject("client_id");
                  JSONArray clientParams = clientIdDes.getJSONArray("params");
                  
                  // generalParamValue values go into the client_id object under the names listed
                  // in client_id.params, by position.
                  for(int i=0;i<generalParamLen;i++)
                  {
                      JSONObject temp = clientParams.getJSONObject(i);
                      String name= temp.getString("name");
                      Object value = generalParamValue[i];
                      clientJson.put(name,value);
                  }
                  
                  eventJson.put("client_id",clientJson);
                  JSONObject generalJson = eventDesc.getJSONObject("general");
                  JSONArray generalParams = generalJson.getJSONArray("params");
                  
                  // clientParamValues values go on the top level of the event under the names
                  // listed in general.params, by position.
                  for(int i=0;i<eventparamLen;i++)
                  {
                      JSONObject temp = generalParams.getJSONObject(i);
                      String name= temp.getString("name");
                      Object value = clientParamValues[i];
                      eventJson.put(name,value);
                  }
                  
                  JSONArray eventarray = new JSONArray();
                  eventJson.put("events",eventarray);
                  JSONArray eventdata = eventDesc.getJSONArray("events");
                  int eventsTotalParams=eventdata.length();
                  
                  if (eventsTotalParams != 0) {
                      for (int i = 0; i < eventsTotalParams; i++)
                      {
                          JSONObject eventParamDes = eventdata.getJSONObject(i);
                          JSONArray params_data = eventParamDes.getJSONArray("params");
                          Object data;
                          JSONObject temp=new JSONObject();
                          // Every entry of "events" reads from eventParamValues starting at index
                          // 0, so entries listing the same names get the same values.
                          for(int j=0;j<params_data.length();j++)
                          {
                              String name=params_data.getJSONObject(j).getString("name");
                              data=eventParamValues[j];
                              temp.put(name,data);
                          }
                          
                          eventarray.put(i,temp);
                      }
                  }
                  else
                  {
                      AppUtils.logInfo("Event has no params !!!!\t" + eventType);
                  }
                  
                  // Same queuing as addEvent. Outside Titan mode, addAutomaticParams fails at the
                  // "data" lookup because this shape has none, after adding token, timestamps and
                  // uuid.
                  if (event.eventSubtype == 2)
                  {
                      queueBatchEvent(event);
                      if (instantMode)
                      {
                          delayCounter = -1;
                      }
                  }
                  else
                  {
                      addAutomaticParams(event);
                      if ((event.eventSubtype == 1) || (instantMode)) {
                          delayCounter = -1;
                      }
                      AppUtils.logAtLevel("Add new event " + eventType + ":" + event.toString(), 1);
                      eventSynchronizer.queueEvent(event, true, false);
                      recordEventType(event.eventType);
                      saveMarkers();
                  }
              }
              else
              {
                  AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Event disabled:\t" + eventType);
              }
      }
    }catch(JSONException ex)
    {
        AppUtils.logInfo("Addevent Unknown json error !!!\t"+eventType+" jsonParams: ");
    }
  }
  
    /**
     * Like addEvent, but the values come as strings in descriptor order and are parsed by declared
     * type; any value with control characters cancels the whole event with a report.
     */
    public void addEventParsed(int eventType, String text[])
  {
      if(eventType==EVENT_IGNORED) return;
      
      if(!initialized && (eventType!=AppConfig.defaultProductId))
      {
          AppUtils.logDebug("Adding event "+eventType+" failed! Please make sure that OnDestroy was not called!");
          return;
      }
      
      // Unlike addEventWithParams, a paused add of an unknown type is reported as too early.
      if(paused && initialized && !isKnownEvent(eventType))
      {
          reportError(EVENT_TOO_EARLY,MSG_TOO_EARLY + eventType,getDefaultText());
          return;
      }
      
      if(sendingBlocked==true)
      {
          AppUtils.logDebug("BLOCKED ADDING from server !!!!!!!!!!");
          return;
      }
      
      try {
          JSONObject eventDesc=null;
          if(eventsJson.has(""+eventType)){
              try
              {
                  eventDesc = eventsJson.getJSONObject(""+eventType);
              }
              catch(JSONException jex){
                  AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Invalid event parameters\t" + eventType);
                  eventDesc=null;
              }
                          if(eventDesc!=null){
          
                              if(eventDesc.has("dis"))
                              {
                                  AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Event disabled:\t" + eventType);
                              }
                              else
                              {
                                  TrackingEvent event = new TrackingEvent();
                                  event.eventSubtype = 0;
                                  if (eventDesc.has("batch_size") || eventDesc.has("pointcut_batch_size"))
                                  {
                                      int batch_size=0;
                                      try
                                      {
                                          if (eventDesc.has("batch_size")) {
                                              batch_size =eventDesc.getInt("batch_size");
                                          }
                                          else {
                                              batch_size = eventDesc.getInt("pointcut_batch_size");
                                          }
                                          
                                      }
                                      catch(JSONException jex){
                                          AppUtils.logInfo("AddEvent !!!!!!!!!!!!!!invalid batch_size");
                                          batch_size=0;
                                      }
                                      
                                      if(batch_size>0) {
                                          event.eventSubtype = 2;
                                      }
                                  }
                                  
                                  if (eventDesc.has("prio"))
                                  {
                                      try
                                      {
                                          boolean identify = false;
                                          identify = eventDesc.getInt("prio") == 1;
                                          if(identify)
                                          {
                                              event.eventSubtype = 1;
                                          }
                                      }
                                      catch(JSONException jex){
                                          
                                      }
                                  }
                                  
                                  JSONObject json = event.json;
                                  event.eventType = eventType;
                                  json.put("type", event.eventType);
                                  JSONObject data = new JSONObject();
                                  data.put("ver", gameVersion);
                                  json.put("data", data);
                                  JSONArray params = eventDesc.getJSONArray("params");
                                  int length = params.length();
                                    // text.length must equal the number of descriptor params,
                                    // disabled ones included, unless the descriptor lists none.
                                    if ((length == text.length) || (length == 0))
                                      {
                                          
                                          if (length != 0)
                                          {
                                              
                                              if ((AppUtils.debugEnabled == true) && (eventType == 168904)) {
                                                  
                                                  String zoro_00_value = text[0];
                                                      long currentTime = Long.parseLong(zoro_00_value.substring(zoro_00_value.lastIndexOf('|')+1));
                                                       AppUtils.logDebug("Adding ZORO EVENT with ts value: " + currentTime
                                                       +" ->>> " + AppUtils.formatTimestamp(currentTime));
                                              }
                                              
                                              for (int i = 0; i < length; i++)
                                              {
                                                  String key;
                                                  String value;
                                                  
                                                  JSONObject paramDes = (JSONObject)params.get(i);
                                                  // Skipped params still use up their position, so
                                                  // text[i] always matches descriptor param i.
                                                  boolean hidden = false;
                                                  if (paramDes.has("dis"))
                                                  {
                                                      hidden = true;
                                                  }
                                                  else if (!paramDes.has(useBinary ? "k" : "p"))
                                                  {
                                                      hidden = true;
                                                  }
                                                  
                                                  if(hidden == false)
                                                  {
                                                      key = paramDes.getString(useBinary ? "k" : "p");
                                                      String type="NAN";
                                                      if (paramDes.has("metric_type"))
                                                      {
                                                          type = paramDes.getString("metric_type");
                                                      }
                                                      
                                                      int encrypt = 0;
                                                      if (paramDes.has("encrypt"))
                                                      {
                                                          value = paramDes.getString("encrypt");
                                                          encrypt = value.compareTo("yes") == 0 ? 1 : 0;
                                                      }
                                                      
                                                      // Values are matched to params by position, not by
                                                      // name.
                                                      value = text[i];
                                                      
                                                      // Control characters cancel the whole event, with
                                                      // the values already converted thrown away.
                                                      if (AppUtils.containsControlChars(value))
                                                      {
                                                          reportError(EVENT_CONTROL_CHARS, MSG_CONTROL_CHARS + eventType, getDefaultText());
                                                          return;
                                                      }
                                                      
                                                      String paramType = paramDes.getString("type");
                                                      try {
                                                          if ((paramType.compareTo("int") == 0) || (paramType.compareTo("dimension") == 0) || (type.compareTo("int") == 0)) {
                                                              
                                                              // An "INT:" prefix is removed, so "INT:42" is stored
                                                              // as 42.
                                                              if (value.startsWith("INT:")){
                                                                  value = value.substring(4);
                                                              }
                                                              data.put(key, Integer.parseInt(value));
                                                          } else if ((paramType.compareTo("float") == 0) || (type.compareTo("float") == 0)) {
                                                              
                                                              // A "FLOAT:" prefix is removed; "FLOAT:2.499"
                                                              // becomes (2.504 × 100) truncated to 250, stored as
                                                              // 2.5, and -1.234 becomes -1.22 because the cast
                                                              // truncates toward zero.
                                                              if (value.startsWith("FLOAT:")) {
                                                                  value = value.substring(6);
                                                              }
                                                              // Rounds the value to two decimals
                                                              float new_float = (int) ((Float.parseFloat(value) + 0.005) * 100.0) / 100.0F;
                                                              data.put(key, Float.valueOf(new_float));
                                                          }
                                                          else {
                                                              if (encrypt != 0) {
                                                                  String string = encrypt(value);
                                                                  if (string == null) {
                                                                      string = "N/A";
                                                                  }
                                                                  data.put(key, string);
                                                              } else {
                                                                  data.put(key, value.isEmpty() ? "N/A" : value);
                                                              }
                                                          }
                                                      }
                                                      catch(NumberFormatException num)
                                                      {
                                                          // A value that fails to parse as a number, such as
                                                          // "12a" for an int param, is kept as its raw string.
                                                          AppUtils.logInfo("Parse numeric parameter "+value);
                                                          data.put(key, value);
                                                      }
                                                  }
                                                  
                                              }
                                          }
                                          else
                                          {
                                              
                                              AppUtils.logInfo("Event has no params !!!!");
                                              
                                          }
                                          // Queued the same way as in addEvent: batch events skip
                                          // the token and spam counting, all others get the
                                          // automatic fields and a saved marker.
                                          if(event.eventSubtype==2)
                                          {
                                              queueBatchEvent(event);
                                              if(instantMode){
                                                  delayCounter = -1;
                                              }
                                              
                                          }else{
                                              addAutomaticParams(event);
                                              
                                              if(event.eventSubtype==1 || instantMode)
                                              {
                                                  delayCounter = -1;
                                              }
                                              
                                              
                                              AppUtils.logAtLevel("Add new event " + eventType + ":" + event.toString(),1);
                                              eventSynchronizer.queueEvent(event,true,false);
                                              
                                              recordEventType(event.eventType);
                                              
                                              saveMarkers();
                                              
                                          }
                                          
                                      }
                                      else
                                      {
                                          // The error names both counts, e.g. "Expected: 4,
                                          // received: 5" reports too many.
                                          AppUtils.logInfo("AddEvent ERROR Too many or too few event parameter "+eventType+". Expected: "+length+", received: "+text.length);
                                          
                                          if(text.length<length)
                                          {
                                              reportError(EVENT_TOO_FEW_PARAMS,MSG_TOO_FEW_PARAMS+eventType+". Expected: "+length+", received: "+text.length,getDefaultText());
                                          }else if(text.length>length){
                                              reportError(EVENT_TOO_MANY_PARAMS,MSG_TOO_MANY_PARAMS+eventType+". Expected: "+length+", received: "+text.length,getDefaultText());
                                          }
                                      }
                          }
                      }
          }
              else{
                  AppUtils.logInfo("AddEvent !!!!!!!!!!!!!! Event DOES NOT EXIST:\t"+eventType);
                  reportError(EVENT_NOT_IN_DESCRIPTOR,MSG_NOT_IN_DESCRIPTOR+eventType,getDefaultText());
              }
      }
      catch (JSONException ex)
      {
          AppUtils.logInfo("Addevent Unknown json error !!!");

      }
  }
  
  /**
   * Adds the fields each event carries. Titan mode adds a client block from the client id and
   * account values; other modes add a token and timestamps (except for batch events), a uuid, and
   * connectivity, game time and session fields in data.
   */
  protected void addAutomaticParams(TrackingEvent event)
  {
      try
      {
          if (FeatureConfig.isTitan())
          {
              JSONObject clientJson = new JSONObject();
              event.json.put("client_id", clientJson);
              // Titan client id layout: system, ggi, pid, wrapper version, game version;
              // "android:1234:5:1.0:2.3" gives ggi 1234, pid 5, wrapper "1.0", game "2.3".
              String[] parts = clientId.split(":");
              clientJson.put("system", parts[0]);
              clientJson.put("ggi",Integer.parseInt(parts[1]));
              clientJson.put("pid",Integer.parseInt(parts[2]));
              clientJson.put("wrapper_version", parts[3]);
              clientJson.put("game_version",parts[4]);
              clientJson.put("config_version", InterfaceConfigManager.getConfigVersion());
              event.json.put("partner_id", partnerId);
              event.json.put("sent_at", AppSettingsUtils.getPlayTimeSeconds());
              event.json.put("device_country", deviceCountry);
              event.json.put("connectivity", getConnectivityCode());
              // A non-numeric OPERATION-ID throws; the catch logs it, and user_id is then never
              // added.
              event.json.put("operation_id", Integer.parseInt(GameConfig.getInstance().getValue("OPERATION-ID")));
              event.json.put("user_id", GameConfig.getInstance().getValue("USER-ID"));
          }
          else
          {
              // Batch events (subtype 2) get no token or timestamps here.
              int eventSubtype = event.eventSubtype;
              if (eventSubtype != 2)
              {
                  long nextToken = nextToken();
                  event.json.put("token", "" + nextToken);
                  long ts = currentUnixSeconds();
                  long tsLocal = getServerTimeSeconds();
                  event.json.put("ts", ts);
                  event.json.put("ts_local", tsLocal);
              }
              // Every event gets a fresh random uuid.
              String uuid = UUID.randomUUID().toString();
              event.json.put("uuid", uuid);

              JSONObject data = event.json.getJSONObject("data");
              int connectivity = getConnectivityCode();
              data.put("connectivity", connectivity);
              // Game time as (ms + 999) / 1000 in float; 1500 ms gives 2.499.
              float gt = (gameTimeMs + 999.0F) / 1000.0F;
              data.put("gt", Float.valueOf(gt));
              data.put("ses_id", sessionId);
              // Seconds since the session started, in the same form; a zero result is replaced by
              // 1.
              float tr = (elapsedRealtimeMs() - sessionStartMs + 999.0F) / 1000.0F;
              if (tr == 0.0F) {
                  tr = 1.0F;
              }
              data.put("ses_t", Float.valueOf(tr));
          }
      }
      catch (Exception e)
      {
          AppUtils.logInfo("When adding automatic event params]" + e.getMessage());
          AppUtils.logException(e);
      }
  }
  
  /**
   * Fills the per-event params an event still lacks when its package is sent: events promoted
   * from the batch store carry a token and timestamps but no uuid yet.
   */
  void addEventParams(JSONObject event)
  {
    try
    {
      if (!event.has("uuid")) {
        event.put("uuid", UUID.randomUUID().toString());
      }
    }
    catch (JSONException e)
    {
      AppUtils.logException(e);
    }
  }
  
  /**
   * Passes the server's events config response to TrackingConfigManager.
   */
  public void resyncConfig(String eventsJsonResponse)
  {
    TrackingConfigManager.resyncJsonConfig(eventsJsonResponse);
  }
  
  
  /**
   * Prepares a stored event for sending: adds the prefix to encrypted params, fills in any missing
   * token, uuid, timestamps and session fields, turns string numbers into ints and removes "sts".
   * A JSONException stops it partway and keeps the changes already made.
   */
  public void validateEvent(JSONObject json)
  {
    try
    {
      JSONObject data = json.getJSONObject("data");
      
      int eventType = json.getInt("type");
      
      JSONObject des = eventsJson.getJSONObject(""+eventType);
      JSONArray params = des.getJSONArray("params");
      int len =params.length();
      // Encrypted parameters must carry the encryption prefix
      for(int i=0;i<len;i++)
      {
        // Any param with an "encrypt" entry gets the prefix, so "abc" becomes the prefix followed
        // by "abc"; values that already have it are left alone.
        JSONObject temp = (JSONObject)params.get(i);
        if(temp.has("encrypt"))
        {
          
          String key= temp.getString(useBinary?"k":"p");
          String name = data.getString(key);
          if(!name.startsWith("JavaGLOTv3Encrypted"))
          {
            name = "JavaGLOTv3Encrypted"+name;
          }
          data.put(key,name);
        }
      }
      
      // A missing token takes the next counter value, which is saved with the next marker write.
      if(!json.has("token"))
      {
        json.put("token",nextToken()+"");
      }
      
      if(!json.has("uuid"))
      {
        json.put("uuid",UUID.randomUUID().toString());
      }
      
      if(!json.has("ts_local"))
      {
        json.put("ts_local",getServerTimeSeconds());
      }
      
      if(!json.has("ts"))
      {
        json.put("ts",currentUnixSeconds());
      }
      // A string ts such as "1700000000" is turned into an int.
      if(json.get("ts") instanceof String){
        
        json.put("ts",Integer.parseInt(json.getString("ts")));
      }
      
      if(!data.has("ses_id"))
      {
        data.put("ses_id",sessionId);
      }
      
      // String ses_id, ses_t and connectivity values are parsed as ints, so a string ses_t loses
      // any fraction.
      if(data.get("ses_id") instanceof String)
      {
        data.put("ses_id",Integer.parseInt(data.getString("ses_id")));
      }
      
      if(!data.has("gt"))
      {
        data.put("gt",Float.valueOf((gameTimeMs + 999.0F) / 1000.0F));
      }
      
      if(!data.has("ses_t"))
      {
        float tr = (elapsedRealtimeMs() - sessionStartMs + 999.0F) / 1000.0F;
        tr =  (tr == 0.0F) ? 1.0F : tr;
        data.put("ses_t",tr);
      }
      
      if(data.get("ses_t") instanceof String)
      {
        data.put("ses_t",Integer.parseInt(data.getString("ses_t")));
      }
      
      if(!data.has("connectivity"))
      {
        data.put("connectivity",getConnectivityCode());
      }
      
      if(data.get("connectivity") instanceof String)
      {
        data.put("connectivity",Integer.parseInt(data.getString("connectivity")));
      }
      
      // "sts" is removed from data before sending.
      if(data.has("sts"))
      {
        data.remove("sts");
        
      }
      
    }
    catch(JSONException ex)
    {
      AppUtils.logInfo("Error while validating the event !!!\t"+json.toString());
    }
  }
  
  /**
   * Only logs the error code, message and event text, and returns true; no error event is queued.
   */
  protected boolean reportError(int code,String message,String eventType)
  {
    AppUtils.logDebug("GenerateAutomaticEventOfError "+code+":"+eventType+": "+message);
    return true;
  }
  
  public String getDeviceCountry()
  {
    return deviceCountry;
  }
  
  
  /**
   * Decrypts with a key parsed from a decimal string; a non-numeric key, or any failure, gives
   * null.
   */
  public String decryptString(String data, String encryptionKey)
  {
    String decryptedData = null;
    
    try
    {
      int policy = Integer.parseInt(encryptionKey);
      decryptedData = decryptWithKey(data, policy);
    }
    catch (Exception exception)
    {
      AppUtils.logException(exception);
    }
    return decryptedData;
  }
  
  
  /**
   * Applies the same checks as addEvent (ignored type, initialization, pause, block), then hands
   * the event to a FlushEventTask on a new thread.
   */
  public void sendEventAsync(int eventType,Object[] eventParams)
  {
    AppUtils.logDebug("AddEvent "+eventType);
    
    if (eventType == EVENT_IGNORED) {
      return;
    }
    if ((!initialized) && (eventType != AppConfig.defaultProductId))
    {
      AppUtils.logDebug("Adding event " + eventType + " failed! Please make sure that OnDestroy was not called!");
      return;
    }
    // While paused, types outside KNOWN_EVENTS are reported as too early and dropped.
    if ((paused) && (initialized))
    {
      if (!isKnownEvent(eventType))
      {
        reportError(EVENT_TOO_EARLY, "[Manager]: Too early for tracking. Invoke [OnResume] before event type: " + eventType, getDefaultText());
        return;
      }
    }
    if (sendingBlocked == true)
    {
      AppUtils.logDebug("BLOCKED ADDING from server !!!!!!!!!!");
      return;
    }
    // A new thread per call, so the event is handled after this method returns.
    new Thread(new FlushEventTask(this, eventType, eventParams)).start();
  }
  
  /**
   * Whether the event is turned off is decided by TrackingConfigManager's loaded config.
   */
  public boolean isEventDeactivated(int eventType)
  {
    return TrackingConfigManager.isEventDeactivated(eventType);
  }
  
  public String getLanguage()
  {
    return language;
  }
  
  /**
   * Only works before the config loads, since pumpEvents and flushEvents null the resolver
   * afterwards.
   */
  public void setDataCenter(String custom)
  {
    if (dataCenterResolver != null) {
      dataCenterResolver.setDataCenter(custom);
    } else {
      AppUtils.logInfo("SetDataCenter failed. Null Config.");
    }
  }
  
  public String getDeviceModel()
  {
    return deviceModel;
  }
  
  public String getOsVersion()
  {
    return osVersion;
  }
  
  /**
   * Null or empty is ignored. The new store reaches the device file at the next deviceInfoChanged,
   * which sees it differ from the saved value.
   */
  public void setBillingStore(String store)
  {
    if ((store == null) || (store.isEmpty())) {
      return;
    }
    billingStore = store;
    AppUtils.logDebug("Fed billing store name updated: " + billingStore);
  }
  
  /**
   * Keyed by gameGgi, so text encrypted before parseGameInfo runs uses a different key from text
   * encrypted after it.
   */
  public String encrypt(String data)
  {
    return encryptWithKey(data, gameGgi);
  }
  
  public boolean isDeviceFlag()
  {
    return deviceFlag;
  }
  
  public String decrypt(String data)
  {
    return decryptWithKey(data, gameGgi);
  }
  
  public boolean isClockRewound()
  {
    return clockRewound;
  }
  
  /**
   * Rounds up to whole minutes: 61 s gives 2, 60 gives 1, 0 gives 0.
   */
  public long getPlayMinutes()
  {
    return (long)Math.ceil(playedSeconds / 60.0F);
  }
  
  public long getPauseSeconds()
  {
    return pauseSeconds;
  }
  
  /**
   * Rereads the marker file and overwrites the in-memory token counter, game time and flags with
   * the saved values before returning the saved session id.
   */
  public int getSessionId()
  {
    readMarkers();
    return sessionId;
  }
  
  public String getAndroidId()
  {
    return androidId;
  }
  
  public String getDeviceSerial()
  {
    return com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo.getInstance().getDeviceSerial();
  }
  
  /**
   * A new Random per call; the result is from 1 to 999999.
   */
  public int generateRandomId()
  {
    Random rndNumberGenerator = new Random();
    // nextInt(999999) gives 0 to 999998, so adding 1 keeps 0 out.
    return rndNumberGenerator.nextInt(999999) + 1;
  }
  
  public String getDownloadCode()
  {
    return downloadCode;
  }
  
  public String getInjectedIgpCode()
  {
    return getInjectedIgp();
  }
  
  public long getInstallTime()
  {
    return installTimeSeconds;
  }
  
  public long getInstallRandomId()
  {
    return installRandomId;
  }
  
  /**
   * Runs every defaultDelay ms from pumpEvents. A type counted more often than sessionTimeoutSec
   * in that window raises a spam error. The counts are then cleared.
   */
  void checkSpam()
  {
    if (instantMode) {
      return;
    }
    for (Map.Entry<Integer, Integer> mp : (Set<Map.Entry<Integer, Integer>>)eventCounts.entrySet())
    {
      int event_type = mp.getKey().intValue();
      int eventsOfType = mp.getValue().intValue();
      // Example: with sessionTimeoutSec 10, eleven events of one type in the window give one spam
      // report for that type.
      if (eventsOfType > sessionTimeoutSec)
      {
        AppUtils.logDebug("TrackingManager.DetectSpamOfEventTypes: Spam detected with event type: " + event_type + ", amount: " + eventsOfType);
        reportError(EVENT_SPAM_DETECTED, MSG_SPAM + event_type, getDefaultText());
      }
    }
    // Counts are cleared after every check, reported or not, so each window starts from zero.
    eventCounts.clear();
  }
  
  public String getDeviceIdentifier()
  {
    return deviceId;
  }
  
  public String getHdid()
  {
    return hdid;
  }
  
  public String getGdid()
  {
    return gdid;
  }
  
  /**
   * Replaces a null or empty anon id with "0" and stores it; phase 3 logs a warning when it sees
   * "0".
   */
  protected String getAnonId()
  {
    if ((anonId == null) || (anonId.equals("")))
    {
      anonId = "0";
    }
    return anonId;
  }

  protected String getClientId()
  {
    return clientId;
  }
  
  /**
   * Returns "N/A" instead of null, so callers that test for null or empty only catch a token
   * stored as the empty string.
   */
  protected String getFedAccessToken()
  {
    return fedAccessToken == null ? "N/A" : fedAccessToken;
  }
  
  /**
   * Keeps the federation access token the game hands over once it is signed in; a token with
   * control characters is refused.
   */
  public static void setFedAccessToken(String token)
  {
    if (AppUtils.containsControlChars(token)) {
      AppUtils.logInfo("m_fedAccessToken contains control characters!");
    } else {
      fedAccessToken = token;
    }
  }
  
  /**
   * Reads the CHANNEL_ID metadata as an int, or 0 when it is missing or empty; non-numeric text
   * throws NumberFormatException out of initialize.
   */
  protected int readChannelId()
  {
    String metaDataValue=GameConfig.getInstance().getMetaData("CHANNEL_ID");
    if(metaDataValue!=null&&!metaDataValue.isEmpty())
    {
      return Integer.parseInt(metaDataValue);
    }
    else
    {
      return 0;
    }
    
  }
  
}
