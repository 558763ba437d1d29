/*
 * Obtains and keeps the device's global id (gdid). assignGlobalId copies device fields from
 * deviceInfo once, builds an assign_global_id query from the fields that are not empty, and starts
 * it on a reused HttpEventSender. baseUrl, clientId and deviceInfo must therefore be set before
 * assignGlobalId runs. saveGdid and loadGdid keep the id in the internal file glot_gdid, encrypted
 * with TrackingManager.gameGgi, and loadGdid accepts only a value that passes isValidGdid.
 */
package com.solsatra.android.GAND.GloftDMKP;

import java.nio.charset.Charset;

public final class GlobalDeviceIdManager
{
  static boolean ready = false;
  static boolean enabled = false;
  static int maxRetries = 15;
  int attempts;
  String clientId;
  String gdid = "";
  TrackingManager deviceInfo;
  String baseUrl;
  int port;
  long timestamp;
  int state;
  boolean waiting = false;
  boolean failed = false;
  HttpEventSender httpTask = null;
  private String deviceType = "";
  private String deviceVersion = "";
  private String androidId = "";
  private String serialNumber = "";
  private String hdIdfv = "";
  private String imei = "";
  private String macAddress = "";
  boolean pending = false;
  private boolean initDone = false;
  boolean active = true;
  
  /**
   * Accepts 1 to 20 ASCII digits. For example, "12345" passes, while "12a", an empty string and
   * any 21-digit string fail, and each failure is logged.
   */
  static boolean isValidGdid(String value)
  {
    if (value == null)
    {
      AppUtils.logInfo("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, null!");
      return false;
    }
    int length = value.length();
    if ((!value.isEmpty()) && (length <= 20))
    {
      for (int i = 0; i < length; i++)
      {
        char c = value.charAt(i);
        if ((c < '0') || (c > '9'))
        {
          AppUtils.logInfo("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, gdid contains non numerical character! GDID: " + value);
          return false;
        }
      }
      return true;
    }
    AppUtils.logInfo("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, empty or too long! GDID: " + value);
    return false;
  }
  
  /**
   * Each optional parameter is added only when it has a value. With clientId "7" and only imei
   * "123" set, the query is "cid=7&source=JavaGlot_330&imei=123", and send joins it to the URL as
   * written.
   */
  private void buildAssignUrl(String deviceType, String deviceVersion, String idfv, String idfa, String androidId, String hdIdfv, String imei, String serialNumber, String macAddress)
  {
    this.port = 8001;
    String url = this.baseUrl + "/assign_global_id/?";
    String clientParam = "cid=" + this.clientId;
    String query = clientParam + "&source=JavaGlot_330";
    if ((deviceType != null) && (deviceType != "")) {
      query = query + "&device_type=" + deviceType;
    }
    if ((deviceVersion != null) && (deviceVersion != "")) {
      query = query + "&device_version=" + deviceVersion;
    }
    if (idfv != "") {
      query = query + "&idfv=" + idfv;
    }
    if (idfa != "") {
      query = query + "&idfa=" + idfa;
    }
    if ((androidId != null) && (androidId != "")) {
      query = query + "&aid=" + androidId;
    }
    if ((macAddress != null) && (macAddress != "")) {
      query = query + "&mac=" + macAddress;
    }
    if ((hdIdfv != null) && (hdIdfv != "")) {
      query = query + "&hdidfv=" + hdIdfv;
    }
    if ((imei != null) && (imei != "")) {
      query = query + "&imei=" + imei;
    }
    if ((serialNumber != null) && (serialNumber != "")) {
      query = query + "&sn=" + serialNumber;
    }
    send(url, query);
  }
  
  /**
   * One sender is created on first use and reused afterwards. If it is still busy, its connect
   * returns without starting this request, so the caller has to try again.
   */
  private void send(String url, String query)
  {
    if (this.httpTask == null) {
      this.httpTask = new HttpEventSender();
    }
    // state is set to 1 before connect is called, whether or not the sender actually starts the
    // request.
    this.state = 1;
    this.httpTask.connect(url, query);
  }
  
  /**
   * Runs its copy only once per instance, guarded by initDone. androidId and serialNumber are
   * always empty, and any null coming from deviceInfo becomes "", so buildAssignUrl leaves those
   * parameters out.
   */
  private void initDeviceInfo()
  {
    if (!this.initDone)
    {
      this.deviceType = "android";
      this.deviceVersion = this.deviceInfo.osRelease;
      this.androidId = "";
      this.serialNumber = "";
      this.hdIdfv = this.deviceInfo.vendorId;
      this.imei = this.deviceInfo.deviceId;
      this.macAddress = this.deviceInfo.deviceMac;
      if (this.androidId == null) {
        this.androidId = "";
      }
      if (this.hdIdfv == null) {
        this.hdIdfv = "";
      }
      if (this.imei == null) {
        this.imei = "";
      }
      if (this.serialNumber == null) {
        this.serialNumber = "";
      }
      if (this.macAddress == null) {
        this.macAddress = "";
      }
      this.initDone = true;
    }
  }
  
  public static boolean isReady()
  {
    return ready;
  }
  
  /**
   * idfv and idfa are always passed empty, and the method returns 0 whatever happens to the
   * request.
   */
  int assignGlobalId()
  {
    initDeviceInfo();
    buildAssignUrl(this.deviceType, this.deviceVersion, "", "", this.androidId, this.hdIdfv, this.imei, this.serialNumber, this.macAddress);
    return 0;
  }
  
  /**
   * Encrypts gdid, writes the result as UTF-8 bytes, and logs a failed write or an exception
   * instead of throwing.
   */
  void saveGdid()
  {
    try
    {
      if (!AppUtils.writeInternalFile("glot_gdid", TrackingManager.encryptString(this.gdid, TrackingManager.gameGgi).getBytes(Charset.forName("UTF-8")))) {
        AppUtils.logInfo("GlobalDeviceIDManager.SaveGlobalDeviceIds: cannot save 'glot_gdid' file!!!");
      }
    }
    catch (Exception e)
    {
      AppUtils.logException(e);
    }
  }
  
  /**
   * gdid is changed only when the stored value decrypts to a valid id. A missing file, a bad value
   * or an exception leaves gdid as it was and returns false.
   */
  boolean loadGdid()
  {
    boolean loaded = false;
    try
    {
      byte[] data = AppUtils.readInternalFile("glot_gdid");
      if (data != null)
      {
        String encrypted = AppUtils.decodeUtf8From(data, 0);
        String decrypted = TrackingManager.decryptString(encrypted, TrackingManager.gameGgi);
        if (isValidGdid(decrypted))
        {
          this.gdid = decrypted;
          loaded = true;
        }
      }
      else
      {
        AppUtils.logInfo("GlobalDeviceIDManager.LoadGlobalDeviceIds: data == null!!!");
      }
    }
    catch (Exception e)
    {
      AppUtils.logException(e);
    }
    return loaded;
  }
}
