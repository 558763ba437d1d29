package com.solsatra.android.GAND.GloftDMKP;

import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.cu;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.Base64Codec;
import com.solsatra.android.wrapper.NativeUtils;
import com.solsatra.online.federation.FederationSession;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingManager extends NetworkConfig {

    String osRelease = "";
    String platformCode = "";
    String sdkVersion;
    String vendorId;
    String deviceId;
    String deviceMac;
    String gameKey;

    protected TrackingManager() {
    }

    static String encryptString(String plainText, int ggi) {
        String returnValue = null;
        try {
            if (plainText == null || plainText.equals("")) return returnValue;
            int[] key = {ggi, ggi * ggi, ~ggi, ggi * 4242};
            while (plainText.length() < 8) plainText += "\u0000";
            byte[] value;
            try {
                value = AppUtils.toByteArray(android.support.a.a_2.a(AppUtils.toIntArray(plainText.getBytes(Charset.forName("UTF-8")), false, null), key), false, null);
            } catch (Exception e) {
                value = null;
            }

            returnValue = "JavaGLOTv3Encrypted" + new String(Base64Codec.encode(value));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return returnValue;
    }

    static String decryptString(String src, int ggi) {
        try {
            if (src == null || src.equals("")) {
                return null;
            }
            int[] key = {ggi, ggi * ggi, ~ggi, ggi * 4242};
            String tmpStr = src.startsWith("JavaGLOTv3Encrypted") ? src.substring("JavaGLOTv3Encrypted".length()) : src;
            byte[] rawData = Base64Codec.decode(tmpStr);
            byte[] unpackedArray = null;
            try {
                int[] words = AppUtils.toIntArray(rawData, false, null);
                if (words != null) {
                    int last = words.length - 1;
                    if (last > 0) {
                        // XXTEA decryption rounds
                        int y = words[0];
                        for (int sum = (52 / (last + 1) + 6) * -1640531527; sum != 0; sum -= -1640531527) {
                            int e = sum >>> 2 & 3;
                            int p;
                            for (p = last; p > 0; p--) {
                                int prev = words[p - 1];
                                y = words[p] - ((y ^ sum) + (prev ^ key[p & 3 ^ e])
                                        ^ (prev >>> 5 ^ y << 2) + (y >>> 3 ^ prev << 4));
                                words[p] = y;
                            }
                            int prev = words[last];
                            y = words[0] - ((key[p & 3 ^ e] ^ prev) + (y ^ sum)
                                    ^ (prev >>> 5 ^ y << 2) + (y >>> 3 ^ prev << 4));
                            words[0] = y;
                        }
                    }
                }
                unpackedArray = AppUtils.toByteArray(words, false, null);
            } catch (Exception e1) {
            }
            return new String(unpackedArray, Charset.forName("UTF-8")).trim();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    private static boolean isKnownEventType(int eventType) {
        boolean returnValue = false;
        for (int evtId : knownEventIds) {
            if (evtId == eventType) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    private static boolean isLowerAsciiLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    protected static long currentTimeSeconds() {
        long currTime = System.currentTimeMillis();
        if (currTime <= 0) {
            currTime = 0L;
        }
        return currTime / 1000L;
    }

    public static boolean isVersionKey(String key) {
        return key.equals("ver");
    }

    private static TrackingManager instance = null;

    public static void forwardLog(String json) {
        HestiaConfigManager.resyncJsonConfig(json);
    }

    public static void setFedAccessToken(String token) {
        if (AppUtils.hasControlCharacters(token))
            AppUtils.logInfo("m_fedAccessToken contains cotrol characters!");
        else
            instance.fedAccessToken = token;
    }

    protected static String serverConfig = "";
    private static String platformToken = "";
    private static boolean fedTokenRequired = true;
    static int gameGgi = 0;
    private static String gameVersion;
    private static String igpCode;
    private static HashMap<Integer, Integer> eventTypeCounts = null;

    public static TrackingManager initialize(String gameKey, String pIgpCode, String pAnonId, String optionalGamePresets, String pEventsJSON) {
        if (instance != null) return instance;
        AppPaths.init();
        instance = new TrackingManager();
        igpCode = pIgpCode;
        eventTypeCounts = new HashMap<>();
        if (!instance.started) {
            if (AppUtils.hasControlCharacters(pAnonId))
                AppUtils.logInfo("anonID contains control characters!");
            else
                instance.anonId = pAnonId;
            if (!instance.started) {
                instance.defaultConnectTime = NetworkConfig.connectPeriod;
                instance.sendCountdown = NetworkConfig.firstConnectDelay;
                instance.gdidState = 0;
                instance.loadQaDebugConfig();
                instance.sdkVersion = "Binary/330";
                instance.deviceId = "";
                instance.vendorId = AppPaths.getHdidfv();

                if (instance.vendorId != null && !instance.vendorId.equals("")) {
                    instance.deviceMac = null;
                    String vDC = System.getProperty("download.code");
                    if (vDC == null)
                        vDC = "N/A";
                    else if (vDC.equals(""))
                        vDC = "N/A";

                    instance.downloadCode = vDC;

                    instance.platformCode = AppPaths.getPlatformCode();
                    instance.gameKey = gameKey;
                    String channelIdString = AppPaths.getConfigValue("CHANNEL_ID");
                    instance.channelId = channelIdString != null ? Integer.parseInt(channelIdString) : 0;
                    instance.parseGameInfo(instance.gameKey);

                    AppUtils.logAtLevel("**************************************** GLOTv3 Initialize **********************************************", 1);
                    AppUtils.logAtLevel("GLOTv3 VERSION: 330", 1);

                    AppUtils.logAtLevel("Max number of events per message: " + NetworkConfig.maxEventsPerMessage, 1);
                    AppUtils.logAtLevel("Max lengh of one message: " + NetworkConfig.maxMessageLength, 1);
                    AppUtils.logAtLevel("Valid time (day) of serverconfig: " + NetworkConfig.serverConfigValidDays, 1);
                    AppUtils.logAtLevel("Connection retry: " + NetworkConfig.connectionRetries, 1);
                    AppUtils.logAtLevel("Default time to connect to server: " + NetworkConfig.connectPeriod, 1);
                    AppUtils.logAtLevel("Time to connect to server the first time after game start: " + NetworkConfig.firstConnectDelay, 1);
                    AppUtils.logAtLevel("Request timeout: " + NetworkConfig.requestTimeout, 1);

                    AppUtils.logAtLevel("Using game ggi: " + gameGgi, 1);
                    AppUtils.logAtLevel("Using game version: " + gameVersion, 1);

                    AppUtils.logAtLevel("Using device mac: " + instance.deviceMac, 1);
                    AppUtils.logAtLevel("Using PHD device identifier for vendor: " + (instance.vendorId == null || instance.vendorId == "" ? "N/A" : instance.vendorId), 1);

                    AppUtils.logAtLevel("Using device identifier: " + instance.deviceId, 1);
                    AppUtils.logAtLevel("Using Download Code: " + instance.downloadCode, 1);

                    AppUtils.logAtLevel("Using IGP Code: " + igpCode, 1);
                    AppUtils.logAtLevel("Using Injected IGP Code: " + getInjectedIgp(), 1);
                    AppUtils.logAtLevel("Using ETS version: ETSv2", 1);

                    instance.gdidManager = new GlobalDeviceIdManager();

                    instance.isReadyToSend();

                    instance.useAltFlow = EmulatorDetector.isEmulator();

                    instance.serverConfigLoaded = false;

                    long currentTime = SystemClock.elapsedRealtime();
                    instance.serverTime = 0L;
                    instance.serverTimeReceived = false;
                    instance.lastElapsedMillisSaved = 0L;
                    instance.totalPlaySeconds = 0L;

                    instance.lastClockSeconds = 0L;
                    instance.lastSessionSeconds = 0L;
                    instance.lastSessionEnd = 0L;

                    instance.loadTimeData();
                    instance.updateClock();

                    if (currentTime >= instance.lastElapsedMillisSaved) {
                        if (instance.lastElapsedMillisSaved > 0L) {
                            if (!instance.useAltFlow)
                                instance.launchType = 100003;
                            else
                                instance.launchType = 343555;
                            long timebtwsess = (currentTime - instance.lastElapsedMillisSaved);
                            instance.timeBetweenSessions = timebtwsess / 1000L;

                            if (instance.sessionStartMillis > 0L)
                                instance.timeSpent = (instance.lastElapsedMillisSaved - instance.sessionStartMillis) / 1000L + 1L;

                            timebtwsess = timebtwsess / 1000L;
                            if (instance.serverTime > 0L) {
                                instance.serverTime += timebtwsess;
                            }
                            instance.totalPlaySeconds += timebtwsess;
                        } else {
                            if (!instance.useAltFlow)
                                instance.launchType = 100002;
                            else
                                instance.launchType = 343551;
                            instance.timeBetweenSessions = 0L;
                            instance.sessionStartMillis = 0L;
                            instance.timeSpent = 0L;
                            instance.serverTime = 0L;
                            instance.totalPlaySeconds = currentTime / 1000L;
                            AppUtils.logInfo("FIRST LAUNCH DETECTED !!!!!!!!!!!!!!!!");
                        }
                    } else {
                        if (!instance.useAltFlow)
                            instance.launchType = 106370;
                        else
                            instance.launchType = 350116;
                        instance.timeBetweenSessions = currentTime / 1000L;
                        if (instance.lastElapsedMillisSaved > 0L && instance.sessionStartMillis > 0L) {
                            instance.timeSpent = (instance.lastElapsedMillisSaved - instance.sessionStartMillis) / 1000L + 1L;
                        }
                        long clockms = (currentTime / 1000L);
                        if (instance.serverTime > 0L) {
                            instance.serverTime += clockms;
                        }
                        instance.totalPlaySeconds += clockms;
                    }
                    instance.requestServerTime();

                    instance.lastElapsedMillisSaved = currentTime;
                    instance.sessionStartMillis = currentTime;

                    instance.saveTimeData();
                    int markerStatus = instance.readMarkers();
                    ++instance.sessionId;

                    instance.eventSender = new EventSynchronizer(instance);
                    instance.eventStore = new EventSender(instance);

                    HestiaConfigManager.getConfigFromFile();

                    if (!instance.parseEventDescriptor(pEventsJSON)) {
                        instance.addErrorEvent(131754, "[Manager]: Events descriptor could not be acquired! Game provided invalid eventsJSON parameter!", "N/A");
                    }

                    if (markerStatus == -100) { // 1st time game starts
                        instance.sessionTimeSeconds = 0;
                        if (!instance.useAltFlow)
                            instance.addAutomaticEvent(51856, 0, 100002, 100006);
                        else
                            instance.addAutomaticEvent(51856, 0, 343551, 100006);
                    } else {
                        final int ctype = instance.crashDetected ? 100006 : 100005;
                        if (!instance.crashDetected) {
                            AppUtils.logAtLevel("CRASH DETECED ***************** GENERATE AUTOMATIC BI CRASHED EVENT *****************", 1);
                            instance.timeSpent = 0L;
                        }
                        instance.addAutomaticEvent(51856, 0, instance.launchType, ctype);
                    }
                    instance.crashDetected = false;
                    instance.saveMarkers();
                    if (instance.readInstallInfo() == -100)
                        instance.writeInstallInfo();
                    instance.serverConfigRequest = new ConfigLoader(instance.gameKey, optionalGamePresets);
                    instance.eventSender.startSync();
                    instance.eventStore.startNetwork();

                    instance.deviceInfoHash = getDeviceTypeCode();
                    final String flagEnableCRMStr = MIDlet.a(AppPaths.getContext(), "IAP-EnableCRM");
                    final int iapCode = flagEnableCRMStr != null ? (flagEnableCRMStr.equals("1") ? 238952 : (flagEnableCRMStr.equals("0") ? 238951 : 0)) : 0;
                    instance.iapCode = iapCode;
                    instance.updateDeviceInfo();

                    final Object[] deviceInforParams = {iapCode, instance.hardwareId, instance.secondaryId, "Android", instance.tertiaryId, instance.deviceModel, instance.debugOff ? 1 : 0, instance.deviceFingerprint, instance.osRelease, "330", instance.rooted ? 1 : 0, instance.deviceInfoHash};
                    instance.addEvent(51905, deviceInforParams);

                    instance.addAutomaticEvent(51922, 0, 0, 0);

                    instance.started = true;
                } else
                    AppUtils.logDebug("Initialize !!!!!!!!!!!!!! Using ETSv2 but has wrong HDIDFV.");
            }
        }
        return instance;
    }

    private boolean parseGameInfo(String ggi) {
        String[] ggiParts = ggi.split(":");

        int ggi_tag_exists = (ggiParts.length == 6) ? 1 : 0;

        gameGgi = Integer.parseInt(ggiParts[1 + ggi_tag_exists]);
        gameVersion = ggiParts[2 + ggi_tag_exists];

        String deviceInfo = MIDlet.bzr;

        if (deviceInfo != null) {
            deviceInfo = deviceInfo.toLowerCase();
            for (int i = 0, len = deviceInfo.length(); i < len; ++i) {
                char ch = deviceInfo.charAt(i);
                if (isLowerAsciiLetter(ch)) {
                    gameVersion += ch;
                }
            }
        }
        return true;
    }

    private boolean parseEventDescriptor(String strEventParameters) {
        try {
            eventDescriptor = new JSONObject(strEventParameters);
            if (!eventDescriptor.has("events")) {
                AppUtils.logDebug("eventParameters in incorrect format. Please add the correct setup file or tracking WILL NOT WORK \n");
                return false;
            }
            eventDescriptor = eventDescriptor.getJSONObject("events");
            return true;

        } catch (JSONException e) {
            AppUtils.logDebug("eventParameters in incorrect format. Please add the correct setup file or tracking WILL NOT WORK (2)\n");
        }
        return false;
    }

    private void countEventType(int evtType) {
        if (instantMode || evtType == 51905) return;
        if (!eventTypeCounts.containsKey(evtType)) {
            eventTypeCounts.put(evtType, 1);
        } else {
            Integer n = (Integer) eventTypeCounts.get(evtType);
            eventTypeCounts.put(evtType, n + 1);
        }
    }

    private static final int[] knownEventIds = {
            165062, 51852, 51806, 51814, 51816, 51907, 51927, 205737,
            51909, 209318, 180437, 187101, 193503, 193595, 193597, 51854,
            171435, 222353, 222356, 219672, 219666, 209296, 235901,
            235900, 235899, 235898, 225261, 254523, 255057, 51820
    };

    private boolean addAutomaticEvent(int evtType, int unused, int launchFlag, int crashFlag) {
        try {
            cu event = new cu(evtType, 0);
            JSONObject payload = event.dP;
            payload.put("type", evtType);

            JSONObject eventData = new JSONObject();
            if (evtType == 51856) {
                eventData.put("launch_type", launchFlag);
                eventData.put("crash_detection", crashFlag);
                long now = System.currentTimeMillis() / 1000L;
                long btwsss = (long) Math.ceil(timeBetweenSessions / 60.0F);
                if (now < lastSessionSeconds) {
                    btwsss = 0L;
                }
                eventData.put("time_between_sessions", ((launchFlag == 106370 || launchType == 350116) && now > lastSessionEnd) ? (long) ((float) btwsss + ((float) (now - lastSessionEnd) / 60.0F)) : btwsss);

                if (crashFlag == 100006)
                    eventData.put("time_spent", timeSpent);
                else
                    eventData.put("time_spent", 0);

                if (MIDlet.a(AppPaths.getContext(), "GAME-SHOP").equals("googleplay"))
                    eventData.put("igp_code", "N/A");
                else
                    eventData.put("igp_code", igpCode);
                eventData.put("download_code", downloadCode);
                eventData.put("channel_id", channelId);
            } else if (evtType == 51922) {
                MIDlet.a(AppPaths.getContext(), "GAME-SHOP");
                eventData.put("igp_code", igpCode);
                eventData.put("injected_igp", getInjectedIgp());
                String vDC = System.getProperty("download.code");
                if (!getInjectedIgp().equals("N/A"))
                    vDC = System.getProperty("injectedserialkey");
                if (vDC == null)
                    vDC = "N/A";
                else if (vDC.equals(""))
                    vDC = "N/A";
                eventData.put("download_code", vDC);
                eventData.put("target_sdk", AppPaths.getTargetSdk());
            }
            eventData.put("ver", gameVersion);
            payload.put("data", eventData);
            appendCommonParams(event);
            AppUtils.logAtLevel("Add automatic event " + evtType + ": \t" + event, 1);
            this.eventSender.enqueue(event, false);
            if (event.dO == 1)
                sendCountdown = -1;
            saveMarkers();
            return true;
        } catch (JSONException e) {
            AppUtils.logDebug("JSON exception on auto generated BI event !!!" + e.getMessage());
        }
        return false;
    }

    public final void addEvent(int evtType, String[] params) {
        try {
            if (evtType == 51935) {
                return;
            }

            if (!started && evtType != 51905) {
                AppUtils.logInfo("Adding event " + evtType + " failed! Please make sure that OnDestroy was not called!");
            } else {
                if (paused && started && !TrackingManager.isKnownEventType(evtType)) {
                    addErrorEvent(131765, "[Manager]: Too early for tracking. Invoke [OnResume] before event type: " + evtType, "N/A");
                    return;
                }

                if (blockedFromServer) {
                    AppUtils.logInfo("BLOCKED ADDING from server !!!!!!!!!!");
                    return;
                }

                if (eventDescriptor.has("" + evtType)) {
                    JSONObject eventDef;
                    try {
                        eventDef = eventDescriptor.getJSONObject("" + evtType);
                    } catch (JSONException e) {
                        AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Invalid event parameters\t" + evtType);
                        eventDef = null;
                    }

                    if (eventDef == null) {
                        return;
                    }

                    if (eventDef.has("dis")) {
                        AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Event disabled:\t" + evtType);
                        return;
                    }

                    cu payloadWrapper = new cu();
                    payloadWrapper.dO = 0;
                    if (eventDef.has("batch_size") || eventDef.has("pointcut_batch_size")) {
                        int batchSize = 0;
                        try {
                            if (eventDef.has("batch_size")) {
                                batchSize = eventDef.getInt("batch_size");
                            } else {
                                batchSize = eventDef.getInt("pointcut_batch_size");
                            }
                        } catch (JSONException e) {
                            AppUtils.logDebug("AddEvent !!!!!!!!!!!!!!invalid batch_size");
                        }
                        if (batchSize > 0) {
                            payloadWrapper.dO = 2;
                        }
                    }

                    if (eventDef.has("prio")) {
                        try {
                            boolean isPrio = eventDef.getInt("prio") == 1;
                            if (isPrio) {
                                payloadWrapper.dO = 1;
                            }
                        } catch (JSONException e) {
                        }
                    }

                    JSONObject sessionData = payloadWrapper.dP;
                    payloadWrapper.id = evtType;
                    sessionData.put("type", payloadWrapper.id);
                    JSONObject eventData = new JSONObject();
                    eventData.put("ver", gameVersion);
                    sessionData.put("data", eventData);

                    JSONArray eventParams = eventDef.getJSONArray("params");
                    int paramsTotal = eventParams.length();

                    if (paramsTotal != params.length && paramsTotal != 0) {
                        AppUtils.logDebug("AddEvent ERROR Too many or too few event parameter " + evtType + ". Expected: " + paramsTotal + ", received: " + (params.length));
                        if ((params.length) < paramsTotal) {
                            addErrorEvent(131767, "[Manager]: Too few parameters for event type: " + evtType + ". Expected: " + paramsTotal + ", received: " + (params.length), "N/A");
                            return;
                        }
                        if ((params.length) > paramsTotal) {
                            addErrorEvent(131766, "[Manager]: Too many parameters for event type: " + evtType + ". Expected: " + paramsTotal + ", received: " + (params.length), "N/A");
                        }
                        return;
                    }
                    if (paramsTotal == 0) {
                        AppUtils.logDebug("Event has no params !!!!");
                    } else {
                        if (AppUtils.debugEnabled && evtType == 168904) {
                            String tm1 = params[0];
                            tm1 = tm1.substring(tm1.lastIndexOf('|') + 1);
                            long tm2 = Long.parseLong(tm1);
                            AppUtils.logInfo("Adding ZORO EVENT with ts value: " + tm2 + " ->>> " + AppUtils.formatTimestamp(tm2));
                        }

                        for (int j = 0; j < paramsTotal; j++) {
                            JSONObject paramInfo;
                            paramInfo = (JSONObject) eventParams.get(j);
                            if (paramInfo.has("dis"))
                                continue;

                            if (!paramInfo.has("p"))
                                continue;

                            String paramNameStr = paramInfo.getString("p");
                            String paramMetrics = paramInfo.has("metric_type") ? paramInfo.getString("metric_type") : "NAN";
                            boolean paramIsEncrypted = paramInfo.has("encrypt") ? paramInfo.getString("encrypt").compareTo("yes") == 0 : false;
                            String paramValue = params[j];
                            if (AppUtils.hasControlCharacters(paramValue)) {
                                addErrorEvent(131768, "[Manager]: (!) Parameter with control characters for event type: " + evtType, "N/A");
                                AppUtils.logInfo("GLOT_PARAMETER_CONTAINS_CONTROL_CHARACTERS \"" + paramValue + "\"");
                                return;
                            }
                            String paramType = paramInfo.getString("type");
                            try {
                                if (paramType.compareTo("int") == 0 || paramType.compareTo("dimension") == 0 || paramMetrics.compareTo("int") == 0) {
                                    if (paramValue.startsWith("INT:"))
                                        paramValue = paramValue.substring("INT:".length());
                                    eventData.put(paramNameStr, Integer.parseInt(paramValue));
                                } else if (paramType.compareTo("float") == 0 || paramMetrics.compareTo("float") == 0) {
                                    if (paramValue.startsWith("FLOAT:"))
                                        paramValue = paramValue.substring("FLOAT:".length());
                                    float f_tmp = Float.parseFloat(paramValue);
                                    eventData.put(paramNameStr, Float.valueOf((int) ((f_tmp + 0.005) * 100.0) / 100.0F));
                                } else if (paramIsEncrypted) {
                                    String encryptedStringValue = encryptString(paramValue, gameGgi);
                                    if (encryptedStringValue == null)
                                        encryptedStringValue = "N/A";
                                    eventData.put(paramNameStr, encryptedStringValue);
                                } else {
                                    if (paramValue.isEmpty())
                                        paramValue = "N/A";
                                    eventData.put(paramNameStr, paramValue);
                                }
                            } catch (NumberFormatException ee) {
                                AppUtils.logDebug("Parse numeric parameter " + paramValue);
                                eventData.put(paramNameStr, paramValue);
                            }
                        }
                    }

                    if (payloadWrapper.dO == 2) {
                        addBatchedEvent(payloadWrapper);
                        if (instantMode)
                            sendCountdown = -1;
                    } else {
                        appendCommonParams(payloadWrapper);
                        if (payloadWrapper.dO == 1 || instantMode)
                            sendCountdown = -1;

                        AppUtils.logAtLevel("Add new event " + evtType + ":" + payloadWrapper.toString(), 1);
                        this.eventSender.enqueue(payloadWrapper, false);
                        countEventType(payloadWrapper.id);
                        saveMarkers();
                    }
                } else {
                    AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Event DOES NOT EXIST:\t" + evtType);
                    addErrorEvent(3, "[Manager]: Cannot find in descriptor (EventsJson.java), event type:  " + evtType, "N/A");
                }
            }
        } catch (JSONException e) {
            AppUtils.logDebug("Addevent Unknown json error !!!");
        }
    }

    public final void addEvent(int evtType, Object[] params) {
        if (evtType == 51935) {
            return;
        }

        if (!started && evtType != 51905) {
            AppUtils.logInfo("Adding event " + evtType + " failed! Please make sure that OnDestroy was not called!");
        } else {
            if (paused && started && !TrackingManager.isKnownEventType(evtType)) {
                addErrorEvent(131765, "[Manager]: Too early for tracking. Invoke [OnResume] before event type: " + evtType, "N/A");
                return;
            }
            if (blockedFromServer) {
                AppUtils.logInfo("BLOCKED ADDING from server !!!!!!!!!!");
                return;
            }
            try {
                if (!eventDescriptor.has("" + evtType)) {
                    AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Event DOES NOT EXIST:\t" + evtType);
                    addErrorEvent(3, "[Manager]: Cannot find in descriptor (EventsJson.java), event type:  " + evtType, "N/A");
                    return;
                }
                JSONObject eventDef;
                try {
                    eventDef = eventDescriptor.getJSONObject("" + evtType);
                } catch (JSONException e) {
                    AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Invalid event parameters\t" + evtType);
                    eventDef = null;
                }
                if (eventDef == null) {
                    return;
                }

                if (eventDef.has("dis")) {
                    AppUtils.logDebug("AddEvent !!!!!!!!!!!!!! Event disabled:\t" + evtType);
                    return;
                }

                cu packageWrapper = new cu();
                packageWrapper.dO = 0;
                if (eventDef.has("batch_size") || eventDef.has("pointcut_batch_size")) {
                    int batchSize = 0;
                    try {
                        if (eventDef.has("batch_size")) {
                            batchSize = eventDef.getInt("batch_size");
                        } else {
                            batchSize = eventDef.getInt("pointcut_batch_size");
                        }
                    } catch (JSONException e) {
                        AppUtils.logDebug("AddEvent !!!!!!!!!!!!!!invalid batch_size");
                    }
                    if (batchSize > 0) {
                        packageWrapper.dO = 2;
                    }
                }

                if (eventDef.has("prio")) {
                    try {
                        boolean isPrio = eventDef.getInt("prio") == 1;
                        if (isPrio) {
                            packageWrapper.dO = 1;
                        }
                    } catch (JSONException e) {
                    }
                }
                JSONObject sessionData = packageWrapper.dP;
                packageWrapper.id = evtType;
                sessionData.put("type", packageWrapper.id);
                JSONObject eventData = new JSONObject();
                eventData.put("ver", gameVersion);
                sessionData.put("data", eventData);
                JSONArray eventParams = eventDef.getJSONArray("params");
                int paramsTotal = eventParams.length();

                if (paramsTotal != params.length && paramsTotal != 0) {
                    AppUtils.logDebug("AddEvent ERROR Too many or too few event parameter " + evtType + ". Expected: " + paramsTotal + ", received: " + params.length);
                    if (params.length < paramsTotal) {
                        addErrorEvent(131767, "[Manager]: Too few parameters for event type: " + evtType + ". Expected: " + paramsTotal + ", received: " + params.length, "N/A");
                    } else if (params.length > paramsTotal) {
                        addErrorEvent(131766, "[Manager]: Too many parameters for event type: " + evtType + ". Expected: " + paramsTotal + ", received: " + params.length, "N/A");
                    }
                    return;
                }
                if (paramsTotal == 0) {
                    AppUtils.logDebug("Event has no params !!!!" + "\t" + evtType);
                } else {

                    if (AppUtils.debugEnabled && evtType == 168904) {
                        String tm1 = (String) params[0];
                        tm1 = tm1.substring(tm1.lastIndexOf('|') + 1);
                        long tm2 = Long.parseLong(tm1);
                        AppUtils.logInfo("Adding ZORO EVENT with ts value: " + tm2 + " ->>> " + AppUtils.formatTimestamp(tm2));
                    }

                    for (int j = 0; j < paramsTotal; j++) {
                        JSONObject paramInfo;
                        paramInfo = (JSONObject) eventParams.get(j);
                        if (paramInfo.has("dis"))
                            continue;

                        if (!paramInfo.has("p"))
                            continue;

                        String paramNameStr = paramInfo.getString("p");
                        String paramMetrics = paramInfo.has("metric_type") ? paramInfo.getString("metric_type") : "NAN";
                        boolean paramIsEncrypted = paramInfo.has("encrypt") ? paramInfo.getString("encrypt").compareTo("yes") == 0 : false;
                        Object paramValue = params[j];
                        String paramType = paramInfo.getString("type");
                        try {
                            if (paramType.compareTo("int") == 0 || paramType.compareTo("dimension") == 0 || paramMetrics.compareTo("int") == 0) {
                                eventData.put(paramNameStr, ((Integer) paramValue).intValue());
                            } else if (paramType.compareTo("float") == 0 || paramMetrics.compareTo("float") == 0) {
                                float f_tmp = ((Number) paramValue).floatValue();
                                eventData.put(paramNameStr, Float.valueOf((int) ((f_tmp + 0.005) * 100.0) / 100.0F));
                            } else if (paramIsEncrypted) {
                                if (AppUtils.hasControlCharacters((String) paramValue)) {
                                    addErrorEvent(131768, "[Manager]: (!) Parameter with control characters for event type: " + evtType, "N/A");
                                    AppUtils.logInfo("GLOT_PARAMETER_CONTAINS_CONTROL_CHARACTERS2 \"" + (String) paramValue + "\"");
                                    return;
                                }
                                String encryptedStringValue = encryptString((String) paramValue, gameGgi);
                                if (encryptedStringValue == null)
                                    encryptedStringValue = "N/A";
                                eventData.put(paramNameStr, encryptedStringValue);
                            } else {
                                if (AppUtils.hasControlCharacters((String) paramValue)) {
                                    addErrorEvent(131768, "[Manager]: (!) Parameter with control characters for event type: " + evtType, "N/A");
                                    AppUtils.logInfo("GLOT_PARAMETER_CONTAINS_CONTROL_CHARACTERS3 \"" + (String) paramValue + "\"");
                                    return;
                                }

                                String strValue = ((String) paramValue).isEmpty() ? "N/A" : (String) paramValue;
                                eventData.put(paramNameStr, strValue);
                            }
                        } catch (NumberFormatException ee) {
                            AppUtils.logDebug("Parse numeric parameter " + paramValue.toString());
                            eventData.put(paramNameStr, paramValue.toString());
                        }
                    }
                }

                if (packageWrapper.dO == 2) {
                    addBatchedEvent(packageWrapper);
                    if (instantMode) {
                        sendCountdown = -1;
                    }
                } else {
                    appendCommonParams(packageWrapper);
                    if (packageWrapper.dO == 1 || instantMode) {
                        sendCountdown = -1;
                    }
                    AppUtils.logAtLevel("Add new event " + evtType + ":" + packageWrapper.toString(), 1);
                    this.eventSender.enqueue(packageWrapper, false);
                    countEventType(packageWrapper.id);
                    saveMarkers();
                }
            } catch (JSONException e) {
                AppUtils.logDebug("Addevent Unknown json error !!!" + "\t" + evtType);
            }
        }
    }

    private boolean addBatchedEvent(cu batchEvent) {
        boolean returnValue = false;
        if (blockedFromServer) {
            returnValue = true;
        } else {
            try {
                int eventType = batchEvent.id;
                JSONObject eventParams = new JSONObject();
                JSONObject pack0 = batchEvent.dP.getJSONObject("data");
                JSONObject refEvent = eventDescriptor.getJSONObject("" + eventType);
                JSONArray params = refEvent.getJSONArray("params");
                int total = params.length();
                for (int i = 0; i < total; ++i) {
                    JSONObject param = params.getJSONObject(i);
                    String key = param.getString("p");

                    Object x = pack0.get(key);
                    if (x instanceof Integer) {
                        eventParams.put(key, ((Integer) x).intValue());
                    } else if (x instanceof Float) {
                        eventParams.put(key, ((Float) x).floatValue());
                    } else {
                        eventParams.put(key, x.toString());
                    }
                }
                pack0.put("count", 1);

                appendCommonParams(batchEvent);

                AppUtils.logInfo("Add new batched event " + eventType + ": " + batchEvent.toString());
                this.eventSender.enqueue(batchEvent, false);
                returnValue = true;
            } catch (Exception e) {
                AppUtils.logDebug("PUSH BATCH EVENT" + e.getMessage());
            }
        }
        return returnValue;
    }

    public final boolean addErrorEvent(int erroCode, String message, String eventName) {
        boolean returnCode = false;
        try {
            cu errorEvent = new cu(51885, 0);
            JSONObject payload = errorEvent.dP;
            payload.put("type", 51885);

            JSONObject args = new JSONObject();
            args.put("error_tracker_id", erroCode);
            args.put("glot_version", "330");
            args.put("error_reason", message);
            args.put("event_or_package_uuid", eventName);
            payload.put("data", args);

            if (erroCode == 131765) {
                long now = currentTimeSeconds();
                long serverNow = getServerTime();
                payload.put("ts", now);
                payload.put("ts_local", serverNow);

                String uuid = UUID.randomUUID().toString();
                while (!AppUtils.isValidUuid(uuid)) {
                    uuid = UUID.randomUUID().toString();
                }
                payload.put("uuid", uuid);

            } else {
                appendCommonParams(errorEvent);
            }

            AppUtils.logAtLevel("Add automatic event: ERROR_EVENT:\t" + errorEvent, 1);
            if (this.eventSender != null)
                this.eventSender.enqueue(errorEvent, false);
            returnCode = true;
        } catch (JSONException e) {
            AppUtils.logDebug("JSON exception on auto generated BI event !!!" + e.getMessage());
        }
        return returnCode;
    }

    // append mandatory event arguments
    public final void validateEvent(JSONObject html5Event) {
        try {
            ///////// append metric key with "encrypted" tag if required /////////
            JSONObject rawEventData = html5Event.getJSONObject("data");

            try {
                int eventType = html5Event.getInt("type");
                JSONObject eventDeclaration = eventDescriptor.getJSONObject("" + eventType);
                JSONArray params = eventDeclaration.getJSONArray("params");
                int cntParams = params.length();

                for (int i = 0; i < cntParams; ++i) {
                    JSONObject param = (JSONObject) params.get(i);
                    if (param.has("encrypt")) {
                        String encryptedParamName = param.getString("p");
                        String encryptedParamValue = rawEventData.getString(encryptedParamName);
                        // add tag to the parameter value
                        if (!encryptedParamValue.startsWith("JavaGLOTv3Encrypted"))
                            encryptedParamValue = "JavaGLOTv3Encrypted" + encryptedParamValue;
                        rawEventData.put(encryptedParamName, encryptedParamValue);
                    }
                }
            } catch (JSONException e) {
                AppUtils.logDebug("Error while validating checking for binary the event !!!\t" + e.toString());
                AppUtils.logDebug("Error while validating checking for binary the event !!!\t" + html5Event.toString());
            }

            ///////// add the rest of the mandatory arguments /////////
            if (html5Event.has("token") == false) {
                long token = nextEventCounter();
                html5Event.put("token", "" + token);
            }
            if (html5Event.has("uuid") == false) {
                String uuid = UUID.randomUUID().toString();
                html5Event.put("uuid", uuid);
            }
            if (html5Event.get("uuid") instanceof String) {
                String uuid = (String) html5Event.get("uuid");
                while (!AppUtils.isValidUuid(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    html5Event.put("uuid", uuid);
                }
            }
            if (html5Event.has("ts_local") == false) {
                long serverNow = getServerTime();
                html5Event.put("ts_local", serverNow);
            }
            if (html5Event.get("ts_local") instanceof String) {
                long serverNow = Long.parseLong(html5Event.getString("ts_local"));
                html5Event.put("ts_local", serverNow);
            }
            if (html5Event.has("ts") == false) {
                long now = currentTimeSeconds();
                html5Event.put("ts", now);
            }
            if (html5Event.get("ts") instanceof String) {
                long ts = Long.parseLong(html5Event.getString("ts"));
                html5Event.put("ts", ts);
            }

            if (rawEventData.has("ses_id") == false) {
                rawEventData.put("ses_id", sessionId);
            }
            if (rawEventData.get("ses_id") instanceof String) {
                int sesId = Integer.parseInt(rawEventData.getString("ses_id"));
                rawEventData.put("ses_id", sesId);
            }
            if (rawEventData.has("gt") == false) {
                float time_in_game = (sessionTimeSeconds + 999.0F) / 1000.0F;
                rawEventData.put("gt", Float.valueOf(time_in_game));
            }
            if (rawEventData.has("ses_t") == false) {
                float micro = (SystemClock.elapsedRealtime() - this.sessionStartMillis + 999.0F) / 1000.0F;
                if (micro == 0)
                    micro = 1;
                rawEventData.put("ses_t", micro);
            }
            if (rawEventData.get("ses_t") instanceof String) {
                int sesT = Integer.parseInt(rawEventData.getString("ses_t"));
                rawEventData.put("ses_t", sesT);
            }

            if (rawEventData.has("connectivity") == false) {
                int conn = getConnectivity();
                rawEventData.put("connectivity", conn);
            }
            if (rawEventData.get("connectivity") instanceof String) {
                int conn = Integer.parseInt(rawEventData.getString("connectivity"));
                rawEventData.put("connectivity", conn);
            }
            if (rawEventData.has("sts")) {
                rawEventData.remove("sts");
            }
        } catch (JSONException e) {
            AppUtils.logDebug("Error while validating the event !!!\t" + e.toString());
            AppUtils.logDebug("Error while validating the event !!!\t" + html5Event.toString());
        }
    }

    protected final void appendCommonParams(cu event) {
        try {
            if (event.dO != 2) {
                long token = nextEventCounter();
                long now = currentTimeSeconds();
                long serverNow = getServerTime();

                event.dP.put("token", "" + token);
                event.dP.put("ts", now);
                event.dP.put("ts_local", serverNow);
            }
            String guid;
            do {
                guid = UUID.randomUUID().toString();
            } while (!AppUtils.isValidUuid(guid));
            event.dP.put("uuid", guid);

            JSONObject data = event.dP.getJSONObject("data");
            data.put("connectivity", getConnectivity());
            data.put("gt", Float.valueOf((this.sessionTimeSeconds + 999.0F) / 1000.0F));
            data.put("ses_id", sessionId);
            float micro = (SystemClock.elapsedRealtime() - this.sessionStartMillis + 999.0F) / 1000.0F;
            if (micro == 0)
                micro = 1;
            data.put("ses_t", Float.valueOf(micro));
        } catch (Exception e) {
            AppUtils.logDebug("When adding automatic event params]" + e.getMessage());
            AppUtils.logException(e);
        }
    }

    protected final String getAnonId() {
        if (anonId == null || anonId.equals(""))
            anonId = "0";
        return anonId;
    }

    private static int getDeviceTypeCode() {
        int devType = AppPaths.getDeviceType();
        if (devType == 0) {
            return 234359;
        } else if ((devType != 1) && (devType != 5) && (devType != -2)) {
            return 234360;
        }
        return 234361;
    }

    public static String getStoreIgp() {
        if (MIDlet.a(AppPaths.getContext(), "GAME-SHOP").equals("googleplay")) {
            // Google Play
            String storeIgp = AppPaths.getStoreIgp();
            if (storeIgp.equals(""))
                storeIgp = "N/A";
            return storeIgp;
        } else
            return "N/A";
    }

    public static boolean isFedTokenRequired() {
        return fedTokenRequired;
    }

    private String fedAccessToken = null;

    protected final String getFedAccessToken() {
        // update FedToken
        if (fedAccessToken == null || fedAccessToken.equals("")) {
            String fedToken = FederationSession.getFedAccessToken();
            if (AppUtils.hasControlCharacters(fedToken))
                AppUtils.logInfo("m_fedAccessToken contains cotrol characters!");
            else
                fedAccessToken = fedToken;
        }
        return fedAccessToken;
    }

    private String hardwareId = "";
    private String secondaryId = "";
    private String tertiaryId = "";
    private String deviceFingerprint = "N/A";
    private boolean rooted = false;
    private String deviceModel;
    private String downloadCode;
    private String anonId;
    private int channelId;
    private int iapCode;
    private boolean useAltFlow = false;
    protected boolean instantMode = false;
    private boolean debugOff = true;

    protected boolean suppressEvents = false;

    public static TrackingManager getInstance() {
        return instance;
    }

    private boolean updateDeviceInfo() {
        String previousFingerprint = deviceFingerprint;
        readDeviceInfo();
        String hwId = AppPaths.getHardwareId();
        String secId = AppPaths.getSecondaryId();
        if (secId.equals("")) {
            secId = AppPaths.getSecondaryIdFallback();
        }
        String terId = AppPaths.getTertiaryId();
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        String release = Build.VERSION.RELEASE.toUpperCase();
        boolean isRooted = NativeUtils.CheckRoot();
        boolean debugFlagOff = isDebugFlagOff();
        int deviceType = getDeviceTypeCode();
        if (hwId == null || hwId.isEmpty() || hwId.equals("0")) {
            hwId = "N/A";
        }
        if (secId == null || secId.isEmpty() || secId.equals("XX")) {
            secId = "N/A";
        }
        if (terId == null || terId.isEmpty() || terId.equals("XX")) {
            terId = "N/A";
        }
        if (hwId.equals(hardwareId) && secId.equals(secondaryId) && terId.equals(tertiaryId) && model.equals(deviceModel)
                && release.equals(osRelease) && isRooted == rooted && debugFlagOff == debugOff
                && deviceType == deviceInfoHash && previousFingerprint.equals(deviceFingerprint)) {
            AppUtils.logInfo("Device infor: \n" + hardwareId + "\n" + secondaryId + "\n" + tertiaryId + "\n" + deviceModel + "\n" + osRelease + "\n" + rooted + "\n" + deviceInfoHash);
            return false;
        }
        hardwareId = hwId;
        secondaryId = secId;
        tertiaryId = terId;
        deviceModel = model;
        osRelease = release;
        rooted = isRooted;
        debugOff = debugFlagOff;
        deviceInfoHash = deviceType;
        deviceFingerprint = previousFingerprint;
        saveDeviceInfo();
        AppUtils.logInfo("Detect new Device infor !!!!!!! : \n" + hardwareId + "\n" + secondaryId + "\n" + tertiaryId + "\n" + deviceModel + "\n" + osRelease + "\n" + rooted
                + "\n" + deviceInfoHash);
        return true;
    }

    private boolean readDeviceInfo() {
        boolean reportError = true;
        try {
            byte[] data = AppUtils.readInternalFile("device");
            if (data != null) {
                String stored = AppUtils.readString(data, 0);
                String plain = stored.startsWith("JavaGLOTv3Encrypted") ? decryptString(stored, gameGgi) : stored;
                String info = new String(plain.getBytes(Charset.forName("UTF-8")));
                hardwareId = AppUtils.splitField(info, 0, '\n');
                secondaryId = AppUtils.splitField(info, 1, '\n');
                tertiaryId = AppUtils.splitField(info, 2, '\n');
                deviceModel = AppUtils.splitField(info, 3, '\n');
                osRelease = AppUtils.splitField(info, 4, '\n');
                rooted = AppUtils.splitField(info, 5, '\n').compareTo("1") == 0;
                debugOff = AppUtils.splitField(info, 6, '\n').compareTo("1") == 0;
                deviceFingerprint = AppUtils.splitField(info, 7, '\n');
                return true;
            }
            AppUtils.logInfo("TrackingManager.ReadDeviceInfor: data = null");
            reportError = false;
        } catch (Exception e) {
            AppUtils.logDebug("TrackingManager.ReadDeviceInfor: " + e.toString());
        }
        if (reportError) {
            addErrorEvent(131757, "[Manager]: Device (identifiers) were reset due to broken file!", "N/A");
        }
        return false;
    }

    private void saveDeviceInfo() {
        boolean failed = true;
        try {
            byte[] bytes = new StringBuilder().append(hardwareId).append("\n").append(secondaryId).append("\n").append(tertiaryId).append("\n")
                    .append(deviceModel).append("\n").append(osRelease).append("\n").append(rooted ? "1" : "0").append("\n")
                    .append(debugOff ? "1" : "0").append("\n").append(deviceFingerprint).toString().getBytes(Charset.forName("UTF-8"));
            if (!AppUtils.writeInternalFile("device", encryptString(new String(bytes, Charset.forName("UTF-8")), gameGgi).getBytes(Charset.forName("UTF-8")))) {
                AppUtils.logInfo("TrackingManager.SaveDeviceInfor: DEVICEID_FILE_CANNOT_BE_WRITTEN");
                addErrorEvent(131761, "[Manager]: Device (identifiers) cannot be written to file!", "N/A");
            } else {
                failed = false;
            }
        } catch (Exception e) {
            AppUtils.logDebug("TrackingManager.SaveDeviceInfor: " + e.toString());
        }
        if (failed) {
            addErrorEvent(131761, "[Manager]: Device (identifiers) cannot be written to file!", "N/A");
        }
    }

    private void loadQaDebugConfig() {

        String jsonCfg = AppPaths.getQaDebugConfig();
        JSONObject o;
        try {
            if (jsonCfg != null) {
                o = new JSONObject(jsonCfg);
                if (!o.has("GLOT")) {
                    AppUtils.logInfo("Cannot get QA DEBUG INFO for GLOT!!!");
                    return;
                }
                o = o.getJSONObject("GLOT");

                if (o.getInt("LOG") == 1) {
                    AppUtils.debugEnabled = true;

                    File logDirectory = new File(Environment.getExternalStorageDirectory() + "/GlotDebug/gv3");
                    if (!logDirectory.exists()) {
                        logDirectory.mkdirs();
                    }

                    try {
                        String mode = o.getString("LOG_FILE_MODE");
                        int n = 0;
                        if (mode.equals("MULTIPLE_FILES")) {
                            n = 1;
                        } else if (mode.equals("CONTINUOUS_FILE")) {
                            n = 2;
                        }

                        String fileName = "glot_log.txt";

                        if (n == 1) {
                            int sesId = instance.sessionId;
                            if (sesId <= 0) sesId = 1 + instance.loadSessionId();
                            fileName = "glot_log_" + sesId + ".txt";
                        }

                        if (n == 2) { // continuous log file to the end
                            AppPaths.openLogFile(fileName, true, "");
                        } else { // overwrite log file from the beginning
                            AppPaths.openLogFile(fileName, false, "");
                        }
                    } catch (Exception ee) {
                    }
                }

                AppUtils.logAtLevel(o.toString(), 1);
                AppUtils.logLevel = o.getInt("LEVEL");
                int instantMode = o.getInt("INSTANTMODE");
                if (instantMode == 1) {
                    AppUtils.logAtLevel("DETECT INSTANT MODE ", 1);
                    this.instantMode = true;
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
    }

    private static boolean isDebugFlagOff() {
        Object p = AppPaths.getDebugFlag();
        String v = "" + p;
        return v == null
                || v.compareTo("false") != 0
                && v.compareTo("False") != 0
                && v.compareTo("FALSE") != 0;
    }

    private static String getInjectedIgp() {
        String vIGP = System.getProperty("injectedigp");
        if (vIGP == null)
            vIGP = "N/A";
        else if (vIGP.equals(""))
            vIGP = "N/A";

        return vIGP;
    }

    public static String getGdid() {
        if (platformToken == null || platformToken.equals(""))
            platformToken = FederationSession.getPlatformToken();
        return platformToken;
    }

    private GlobalDeviceIdManager gdidManager;
    private void refreshFedToken(){
        String fedToken = FederationSession.getFedAccessToken();
        if (AppUtils.hasControlCharacters(fedToken))
            AppUtils.logInfo("m_fedAccessToken contains cotrol characters!");
        else if (fedAccessToken != null && fedToken != null && !fedAccessToken.equals(fedToken) || fedAccessToken == null)
            fedAccessToken = fedToken;
    }
    public static int getGgi() {
        return gameGgi;
    }

    public static String getServerConfig() {
        return serverConfig;
    }

    public static String getGameVersion() {
        return gameVersion;
    }

    protected static int getConnectivity() {
        int returnValue = 0;
        switch (AppPaths.getConnectionType()) {
            case 0:
                returnValue = 152141;
                break;
            case 1:
                returnValue = 152142;
                break;
            case 2:
                returnValue = 152150;
                break;
            case 4:
                returnValue = 152143;
                break;
            case 5:
                returnValue = 152144;
                break;
            case 6:
                returnValue = 152145;
                break;
            case 7:
                returnValue = 152146;
                break;
            case 8:
                returnValue = 152147;
                break;
            case 10:
                returnValue = 353606;
                break;
            case 11:
                returnValue = 160040;
                break;
            default:
                returnValue = 152148;
        }
        return returnValue;
    }

    protected static boolean isOnline() {
        boolean online = AppPaths.isNetworkAvailable();
        return online;
    }

    // tick count
    private int spamCheckTimer;

    // default connection time
    protected int defaultConnectTime;
    // countdown until the next send attempt
    protected int sendCountdown;

    private String serverGdid = null;
    private int gdidState = 0;
    public String gdid = null;
    private ConfigLoader serverConfigRequest;
    protected JSONObject eventDescriptor;

    // Memory flag, disappears after game restart
    protected boolean serverConfigLoaded = false;
    private boolean started = false;
    // time manager
    protected long serverTime;
    private long previousServerTime;

    private long timeBetweenSessions;
    private long totalPlaySeconds;
    private long msRemainder;
    private long msSinceSave;

    protected static long getServerTime() {
        long sts = AppPaths.getServerTimeMillis();
        if (sts <= 0)
            sts = 0;
        return sts / 1000;
    }

    private long sessionStartMillis;
    private long timeSpent;

    private long lastElapsedMillisSaved = -1L;
    private void saveTimeData() {
        // save entire time in game
        boolean failed = true;
        try {
            AppUtils.writeLong(
                    lastElapsedMillisSaved
                    , timeBuffer, 0);
            AppUtils.writeLong(serverTime
                    , timeBuffer, 8);
            AppUtils.writeLong(totalPlaySeconds
                    , timeBuffer, 16);
            AppUtils.writeLong(sessionStartMillis
                    , timeBuffer, 24);
            AppUtils.writeLong(lastSessionSeconds
                    , timeBuffer, 32);
            AppUtils.writeLong(lastClockSeconds
                    , timeBuffer, 40);
            AppUtils.logInfo("SAVE LAST up time " + (lastElapsedMillisSaved) + "/" + sessionStartMillis + "/" + totalPlaySeconds);

            if (!AppUtils.writeInternalFile("glot_save_time", timeBuffer)) {
                AppUtils.logInfo("TrackingManager.SaveTimeData: can't save file!");
            } else {
                failed = false;
            }
        } catch (Exception ex) {
            AppUtils.logDebug("SAVE TIME" + ex.getMessage());
            AppUtils.logException(ex);
        }
        if (failed) {
            addErrorEvent(131762, "[Manager]: Entire time in game flag cannot be written to file!", "N/A");
        }
    }

    private int deviceInfoHash;

    private void loadTimeData() {
        // load entire time in game
        boolean failed = false;
        try {
            final byte[] data = AppUtils.readInternalFile("glot_save_time");
            if (data != null) {
                lastElapsedMillisSaved = AppUtils.readLong(data, 0);
                serverTime = AppUtils.readLong(data, 8);
                totalPlaySeconds = AppUtils.readLong(data, 16);
                sessionStartMillis = AppUtils.readLong(data, 24);
                lastSessionSeconds = AppUtils.readLong(data, 32);
                lastClockSeconds = AppUtils.readLong(data, 40);
                lastSessionEnd = AppUtils.readLong(data, 32);
                AppUtils.logInfo("LOAD LAST up time " + (lastElapsedMillisSaved) + "/" + sessionStartMillis + "/" + totalPlaySeconds);
            } else
                AppUtils.logInfo("TrackingManager.LoadTimeData: data == null !!!");
        } catch (Exception ex) {
            AppUtils.logDebug("LOAD SAVED TIME" + ex.getMessage());
            failed = true;
        }
        if (failed) {
            addErrorEvent(131758, "[Manager]: Entire time in game flag has been reset due to broken file!", "N/A");
        }
    }

    private boolean serverTimeReceived;

    private HttpEventSender authRequest;

    private void updateClock() {
        lastSessionSeconds = System.currentTimeMillis() / 1000L;
        lastClockSeconds = NativeUtils.getClockMillis() / 1000L;
    }

    private long lastAuthRequestMs;
    private boolean networkDown;
    private int markerState = 0;
    private long markerTimestampA = -1L;
    private long markerTimestampB = -1L;
    private int launchType;
    private int sessionTimeSeconds;

    private byte[] timeBuffer = new byte[48];

    private long lastClockSeconds;
    long installTime = 0L;
    long installNonce = 0L;

    protected final boolean isReadyToSend() {
        boolean ready = false;
        if (!paused) {
            if (!AppPaths.isNetworkAvailable()) {
                networkDown = true;
            } else {
                networkDown = false;
                if (!sendingDisabled)
                    ready = true;
            }
        }
        return ready;
    }

    private void generateInstallInfo() {
        installTime = AppPaths.getInstallTime();
        installNonce = new Random().nextInt(999999) + 1;
    }

    private void writeInstallInfo() {
        boolean failed = true;
        generateInstallInfo();
        try {
            byte[] data = new byte[16];
            AppUtils.writeLong(installTime
                    , data, 0);
            AppUtils.writeLong(installNonce
                    , data, 8);
            AppUtils.logInfo("SAVE INSTALL INFO: " + installTime + "/" + installNonce);

            if (!AppUtils.writeInternalFile("glot_install_info", data)) {
                AppUtils.logInfo("TrackingManager.WriteInstallInfo: can't save file!");
            } else {
                failed = false;
            }
        } catch (Exception ex) {
            AppUtils.logDebug("SAVE INSTALL INFO" + ex.getMessage());
            AppUtils.logException(ex);
        }
        if (failed) {
            addErrorEvent(131762, "[Manager]: Entire time in game flag cannot be written to file!", "N/A");
        }
    }

    private int readInstallInfo() {
        int returnValue = 0;
        try {
            byte[] data = AppUtils.readInternalFile("glot_install_info");
            if (data != null) {
                installTime = AppUtils.readLong(data, 0);
                installNonce = AppUtils.readLong(data, 8);
                AppUtils.logInfo("SAVE INSTALL INFO: " + (installTime) + "/" + (installNonce));
            } else {
                AppUtils.logInfo("TrackingManager.ReadInstallInfo: data == null !!!");
                returnValue = -100;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            returnValue = -101;
        }
        return returnValue;
    }

    private void requestServerTime() {
        if (networkDown || lastAuthRequestMs != 0 && (System.currentTimeMillis() - lastAuthRequestMs) < 3 * 60 * 1000)
            return;

        lastAuthRequestMs = System.currentTimeMillis();

        if (authRequest == null)
            authRequest = new HttpEventSender();

        if (!authRequest.running)
            authRequest.connect("https://time-auth.example", "/locate/auth");
    }

    private boolean isServerTimeReady() {
        if (authRequest != null && !authRequest.running) {
            if (authRequest.response != null) {
                previousServerTime = serverTime;
                return true;
            }
            authRequest.disconnect();
            authRequest = null;
        }
        return false;
    }

    private void applyServerTime() {
        long stsMs = authRequest.contentLength;
        stsMs /= 1000L;
        authRequest.reset();
        authRequest = null;
        serverTime = stsMs;
        long timeDiff = this.serverTime - this.previousServerTime;

        AppUtils.logInfo("Get new STS  " + this.serverTime);
        this.serverTimeReceived = true;
        if (previousServerTime < 1L) {
            previousServerTime = 0L;
        } else if (launchType != 100002 && launchType != 343551) {
            AppUtils.logInfo("Get new STS. Time different with old value: " + timeDiff);
            timeBetweenSessions += timeDiff;
            this.totalPlaySeconds += timeDiff;
        }
    }

    private int loadSessionId() {
        int returnValue = 0;
        try {
            final byte[] data = AppUtils.readInternalFile("File_marker");
            if (data != null) {
                int sessionId = AppUtils.readInt(data, 30);
                returnValue = sessionId;
                AppUtils.logInfo("sessionId: " + sessionId);
            } else
                AppUtils.logInfo("TrackingManager.LoadSessionId: data == null !!!");
        } catch (Exception ex) {
            AppUtils.logInfo("TrackingManager.LoadSessionId: data == null!!!");
            addErrorEvent(131756, "[Manager]: Token was reset due to broken file!", "N/A");
        }
        return returnValue;
    }

    private int readMarkers() {
        int returnValue = 0;
        try {
            byte[] data = AppUtils.readInternalFile("File_marker");
            if (data != null) {
                this.eventCounter = AppUtils.readLong(data, 0);
                this.crashDetected = (data[8] != 0);
                this.sessionTimeSeconds = AppUtils.readInt(data, 9);
                this.markerTimestampA = AppUtils.readLong(data, 13);
                this.markerTimestampB = AppUtils.readLong(data, 21);
                this.markerState = data[29];
                sessionId = AppUtils.readInt(data, 30);

                AppUtils.logInfo("LOAD Marker " + this.crashDetected + "/" + this.eventCounter);
            } else {
                AppUtils.logInfo("TrackingManager.ReadMarkers: data == null !!!");
                returnValue = -100;
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            returnValue = -101;
        }
        return returnValue;
    }

    protected final int saveMarkers() {
        try {
            byte[] data = new byte[34];
            AppUtils.writeLong(eventCounter, data, 0);
            data[8] = (byte) (crashDetected ? 1 : 0);
            AppUtils.writeInt(sessionTimeSeconds, data, 9);
            AppUtils.writeLong(markerTimestampA, data, 13);
            AppUtils.writeLong(markerTimestampB, data, 21);
            data[29] = (byte) markerState;
            AppUtils.writeInt(sessionId, data, 30);
            AppUtils.logInfo("SAVE MARKER " + crashDetected);
            if (AppUtils.writeInternalFile("File_marker", data)) {
                return 0;
            }
            AppUtils.logInfo("TrackingManager.SaveMarker: cannot save 'File_marker' file!!!");
        } catch (Exception e) {
            AppUtils.logDebug("SAVE MARKER" + e.getMessage());
            AppUtils.logException(e);
        }
        addErrorEvent(131760, "[Manager]: Token cannot be written to file!", "N/A");
        return -101;
    }

    private int updateTimers() {
        int unnoticedMs = 0;
        final long systemElapsedMs = SystemClock.elapsedRealtime();
        if (systemElapsedMs < 0) {
            unnoticedMs = 50;
            lastElapsedMillisSaved += 50;
        } else {
            unnoticedMs = (int) (systemElapsedMs - lastElapsedMillisSaved);
            lastElapsedMillisSaved = systemElapsedMs;
        }

        msRemainder += unnoticedMs;

        if (msRemainder >= 1000) {
            if (serverTime > 0L)
                serverTime = serverTime + (msRemainder / 1000L);
            else
                requestServerTime();

            totalPlaySeconds = totalPlaySeconds + (msRemainder / 1000L);
            msSinceSave += msRemainder;
            msRemainder %= 1000;

            // save every 5 seconds
            if (msSinceSave >= 5000) {
                saveTimeData();
                msSinceSave = 0L;
            }
        }

        updateClock();

        if (isServerTimeReady()) {
            applyServerTime();
            saveTimeData();
        }
        return unnoticedMs;
    }

    public final void onDestroy() {
        AppUtils.logAtLevel("OnDestroy() >>>> called!", 1);
        if (!started) {
            AppUtils.logAtLevel("OnDestroy() >>>> return!", 1);
        } else {
            AppUtils.logAtLevel("OnDestroy() EXIT THE GAME !", 1);
            EventSynchronizer synchronizer = eventSender;
            synchronizer.stopRequested = true;
            if (synchronizer.syncThread != null) {
                try {
                    synchronizer.syncThread.join();
                } catch (Exception e) {
                }
            }
            synchronizer.syncThread = null;
            eventStore.stopNetwork();
            saveTimeData();
            crashDetected = true;
            saveMarkers();
            started = false;
            AppUtils.flushLog();
        }
    }

    public final void resume() {
        onResume();
    }

    public final void pause() {
        onPause();
    }

    public final void onResume() {
        AppUtils.logAtLevel("trk OnResume() >>> called", 1);
        if (!paused) {
            AppUtils.logInfo("[Manager]: --- AUT has resumed but not previously paused! Application implementation bug!");
        } else {
            paused = false;
            isReadyToSend();
            refreshFedToken();
            long pausedSeconds = (SystemClock.elapsedRealtime() - pauseStartMillis + 999L) / 1000L;
            if (started && pausedSeconds >= 3L) {
                sessionId++;
                AppUtils.logAtLevel("OnResume() RESUME THE GAME, Session ID:" + sessionId, 1);
                if (crashDetected) {
                    timeSpent = (lastElapsedMillisSaved - sessionStartMillis + 999L) / 1000L;
                    sessionStartMillis = SystemClock.elapsedRealtime();
                    timeBetweenSessions = updateTimers() / 1000;
                    if (!useAltFlow)
                        addAutomaticEvent(51856, 0, 100004, 100006);
                    else
                        addAutomaticEvent(51856, 0, 343557, 100006);
                    addAutomaticEvent(51922, 0, 0, 0);
                    if (updateDeviceInfo()) {
                        addEvent(51905, new Object[]{iapCode, hardwareId, secondaryId, "Android", tertiaryId, deviceModel,
                                debugOff ? 1 : 0, deviceFingerprint, osRelease, "330", rooted ? 1 : 0, deviceInfoHash});
                    }
                }
                crashDetected = false;
                saveMarkers();
                if (eventStore != null) {
                    eventStore.suspended = false;
                }
                if (instantMode) {
                    sendCountdown = -1;
                }
            } else {
                if (started) {
                    crashDetected = false;
                    saveMarkers();
                }
                AppUtils.logInfo("[Manager]: --- AUT has resumed but delay < 3 seconds! Application implementation bug!");
            }
        }
    }

    public final void onPause() {
        if (!paused) {
            paused = true;
            pauseStartMillis = SystemClock.elapsedRealtime();
            if (started) {
                AppUtils.logAtLevel("trk OnPause() GAME PAUSED", 1);
                crashDetected = true;
                saveTimeData();
                saveMarkers();
                AppUtils.flushLog();
            }
        }
    }

    // gdidState: 0 = send / load server config, 1 = request GDID, 2 = poll GDID, 3 = wait for fed access token
    public final int update() {
        int elapsedMs = updateTimers();
        sessionTimeSeconds += elapsedMs;
        if (started && ConfigLoader.canConnect()) {
            if (!serverConfigLoaded && serverConfigRequest.shouldRequestNow()) {
                sendCountdown = -1;
            }
            spamCheckTimer += elapsedMs;
            if (spamCheckTimer >= defaultConnectTime) {
                if (!instantMode) {
                    for (Map.Entry<Integer, Integer> entry : eventTypeCounts.entrySet()) {
                        int eventType = entry.getKey().intValue();
                        int count = entry.getValue().intValue();
                        if (count > NetworkConfig.spamThreshold) {
                            AppUtils.logInfo("TrackingManager.DetectSpamOfEventTypes: Spam detected with event type: " + eventType
                                    + ", amount: " + count);
                            addErrorEvent(153001, "[Manager]: (!) Detected spam with event of type: " + eventType, "N/A");
                        }
                    }
                    eventTypeCounts.clear();
                }
                spamCheckTimer = 0;
            }
            switch (gdidState) {
                case 0:
                    sendCountdown -= elapsedMs;
                    if (sendCountdown < 0) {
                        if (isReadyToSend()) {
                            if (!serverTimeReceived) {
                                requestServerTime();
                            }
                            if (!serverConfigLoaded) {
                                ConfigLoader loader = serverConfigRequest;
                                if (loader.dataCenter == null || loader.dataCenter.isEmpty()) {
                                    AppUtils.logInfo("DataCenter is not set");
                                    sendCountdown = defaultConnectTime;
                                    break;
                                }
                                String config = serverConfigRequest.getConfig();
                                if (config.compareTo("0") != 0) {
                                    serverConfigLoaded = true;
                                    serverConfig = config;
                                    ConfigLoader loaded = serverConfigRequest;
                                    serverGdid = loaded.serverGdid != null ? loaded.serverGdid : "0";
                                    serverConfigRequest = null;
                                    AppUtils.logInfo("Server config loaded: " + config);
                                    AppUtils.logInfo("Server GDID: " + serverGdid);
                                    break;
                                }
                                sendCountdown = defaultConnectTime;
                                break;
                            }
                            if (gdid != null && !gdid.equals("")) {
                                String token = getFedAccessToken();
                                if (token != null && !token.equals("")) {
                                    cu sendRequest = new cu(0, 3);
                                    eventSender.enqueue(sendRequest, false);
                                    sendCountdown = defaultConnectTime;
                                    break;
                                }
                                gdidState = 3;
                                break;
                            }
                            gdidState = 1;
                            break;
                        }
                        sendCountdown = defaultConnectTime;
                    }
                    break;
                case 1: {
                    if (serverGdid.compareTo("0") != 0 && gdidManager != null) {
                        int initResult = 0;
                        GlobalDeviceIdManager manager = gdidManager;
                        String key = gameKey;
                        manager.serverGdid = serverGdid;
                        manager.trackingManager = instance;
                        if (!GlobalDeviceIdManager.initialized) {
                            if (GlobalDeviceIdManager.initializing) {
                                initResult = -23;
                            } else {
                                GlobalDeviceIdManager.initializing = true;
                                manager.gameKey = key;
                                manager.httpRequest = new HttpEventSender();
                                if (manager.httpRequest != null) {
                                    manager.canRequest = true;
                                    initResult = 0;
                                } else {
                                    manager.canRequest = false;
                                    GlobalDeviceIdManager.initializing = false;
                                    initResult = -14;
                                }
                                manager.sendRequest();
                                GlobalDeviceIdManager.initialized = true;
                            }
                        }
                        if (initResult == 0) {
                            String id = gdidManager.gdid;
                            if (id != null && id != "") {
                                gdid = id;
                                AppUtils.logInfo("GDID: " + gdid);
                                gdidState = 3;
                                break;
                            }
                        }
                    }
                    gdidState = 2;
                    break;
                }
                case 2: {
                    if (serverGdid.compareTo("0") != 0 && gdidManager != null && GlobalDeviceIdManager.isReady()) {
                        long sessionSeconds = (SystemClock.elapsedRealtime() - sessionStartMillis + 999L) / 1000L;
                        GlobalDeviceIdManager manager = gdidManager;
                        String receivedGdid = null;
                        checkRequest: {
                            if (manager.requestFailed) {
                                int status = manager.lastStatusCode;
                                if (status != 409 && (status != 417 || !manager.gdidLoaded)) {
                                    if (status < 500 || status >= 600) {
                                        manager.requestFailed = false;
                                        break checkRequest;
                                    }
                                    if (sessionSeconds - manager.failureTime < GlobalDeviceIdManager.retryDelay) {
                                        break checkRequest;
                                    }
                                } else {
                                    manager.gdid = "";
                                    manager.gdidLoaded = false;
                                }
                                manager.requestFailed = false;
                                if (GlobalDeviceIdManager.retryDelay < 300) {
                                    GlobalDeviceIdManager.retryDelay += 5;
                                    if (manager.canRequest && !manager.gdidLoaded && manager.gdid.equals("")) {
                                        manager.sendRequest();
                                    }
                                }
                            } else if (manager.state == 1) {
                                int status;
                                if (manager.httpRequest != null) {
                                    if (!manager.httpRequest.running) {
                                        status = manager.httpRequest.responseCode;
                                        if (manager.httpRequest.response != null) {
                                            try {
                                                JSONObject response = new JSONObject(manager.httpRequest.response);
                                                receivedGdid = response.has("gdid") ? response.getString("gdid") : null;
                                                manager.state = 0;
                                            } catch (JSONException e) {
                                                AppUtils.logDebug(e.toString());
                                            } catch (Exception e) {
                                                AppUtils.logDebug(e.toString());
                                            }
                                        } else {
                                            receivedGdid = null;
                                        }
                                        manager.httpRequest.reset();
                                        manager.httpRequest = null;
                                    } else {
                                        status = 0;
                                    }
                                } else {
                                    AppUtils.logInfo("********* GlobalDeviceIDManager: CallbackFunct(): m_http==null");
                                    status = 0;
                                }
                                if (manager.requestType == 8001) {
                                    if (receivedGdid != null && GlobalDeviceIdManager.isValidGdid(receivedGdid)) {
                                        manager.gdid = receivedGdid;
                                        manager.gdidLoaded = true;
                                        manager.canRequest = false;
                                        manager.saveGdid();
                                    } else {
                                        boolean loadedLocally = false;
                                        if (manager.httpRequest == null && manager.localLoadAllowed) {
                                            if (manager.loadGdid()) {
                                                manager.gdidLoaded = true;
                                                manager.canRequest = false;
                                                AppUtils.logInfo("********* GlobalDeviceIDManager: CallbackFunct(): load from local success!");
                                                loadedLocally = true;
                                            } else {
                                                manager.localLoadAllowed = false;
                                            }
                                        }
                                        if (!loadedLocally) {
                                            manager.gdidLoaded = false;
                                            manager.lastStatusCode = status;
                                            manager.failureTime = sessionSeconds;
                                            manager.requestFailed = true;
                                        }
                                    }
                                }
                            }
                        }
                        String id = gdidManager.gdid;
                        if (id != null && id != "") {
                            gdid = id;
                            AppUtils.logInfo("GDID: " + gdid);
                            gdidState = 3;
                        }
                    }
                    break;
                }
                case 3:
                    if (fedTokenRequired) {
                        if (getAnonId().equals("0")) {
                            AppUtils.logDebug("Warning!!! ... Try to get fed_access_token but the anon_id has wrong value");
                        }
                        String token = getFedAccessToken();
                        if (token != null && token != "") {
                            gdidState = 0;
                            break;
                        }
                        AppUtils.logInfo("Waiting for fed_access_token...");
                        break;
                    }
                    gdidState = 0;
                    break;
                default:
                    break;
            }
        }
        return elapsedMs;
    }

    protected boolean sendingDisabled = false;

    // Persistent memory flags
    private long eventCounter;
    private boolean crashDetected;
    protected boolean blockedFromServer = false;

    protected EventSynchronizer eventSender;
    private EventSender eventStore;
    private long lastSessionSeconds;
    private long lastSessionEnd;

    protected final long nextEventCounter() {
        return ++eventCounter;
    }

    private int sessionId;

    private boolean paused = false;
    private long pauseStartMillis;

}
