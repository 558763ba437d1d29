/*
 * Obtains a numeric global device id from a server and keeps it in memory and in an internal file.
 * start sends the first GET through a GlotHttp; the owner then calls update repeatedly with a time
 * value, which either polls the finished request in onCallback or, after a failure, runs
 * handleResponseCode to decide whether to retry. A valid id from the response is saved; if the
 * response carries none, the saved file is tried once, and otherwise the failure code is recorded
 * and retries are spaced by a growing delay. initialized, running and retryDelay are static, so
 * every instance shares them.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

public class GlobalDeviceIdManager {
	/**
	 * Set to STATE_ASSIGN_ID by requestGdid; onCallback only acts on a response while it holds
	 * that value.
	 */
	private int state;
	/**
	 * MODE_READ, set by sendGet, makes update poll onCallback; it is cleared to 0 once a response
	 * body parses as JSON.
	 */
	private int mode;

	/**
	 * Time passed to onCallback when a failure was recorded; isTooSoon measures retryDelay from
	 * it, in whatever units the caller uses for sysTime.
	 */
	private long lastRequestTime;
	String baseUrl;
	private String clientId;
	/**
	 * Response code of the last failed attempt, copied in onCallback and read by update while
	 * waiting is set.
	 */
	int resultCode;

	GlotHttp request = null;

	// device data
	private TrackingManager deviceInfo;
	private String deviceType = "";
	private String deviceVersion  = "";
	private String aid = "";
	private String sn = "";
	private String hdidfv = "";
	private String imei = "";
	private String mac = "";
	private String gdid = "";

	/**
	 * requested is set when a request is created and cleared once an id is resolved;
	 * requestIfMissing only resends while it is set, the id is unresolved and gdid is empty.
	 * waiting marks a recorded failure that handleResponseCode has not yet settled.
	 */
	boolean requested = false;
	boolean resolved = false;
	boolean waiting = false;
	boolean infoCollected = false;
	/**
	 * Lets onCallback read the saved file only until the first failed load.
	 */
	private boolean localLoadAllowed = true;

	/**
	 * Static, so only the first start across all instances sends a request; later calls return
	 * CODE_OK without sending.
	 */
	static boolean initialized = false;
	static boolean running = false;

	public static final int HTTP_CONFLICT = 409;
	public static final int HTTP_EXPECTATION_FAILED = 417;

	public static final int MODE_NONE = 0;
	public static final int MODE_READ = 1;

	public static final int STATE_ASSIGN_ID = 8001;

	/**
	 * Retry spacing in sysTime units: it starts at 15, grows by 5 per retry, and retrying stops
	 * once it reaches 300. Example: 15, 20, ... 300 allows 57 retries; the value is static and
	 * nothing in this class lowers it.
	 */
	public static final int MAX_DELAY = 5 * 60;
	public static final int BASE_DELAY = 15;
	public static final int DELAY_STEP = 5;
	static int retryDelay = BASE_DELAY;

	public static final int CODE_OK = 0;
	public static final int CODE_700 = 700;
	public static final int CODE_701 = 701;

	public static final int ERR_NO_MEMORY = -14;
	public static final int ERR_BUSY = -23;

	public static final String GDID_FILE = "glot_gdid";




	public GlobalDeviceIdManager() {

	}

	/**
	 * baseUrl and deviceInfo are replaced on every call, even when no request is sent. On the
	 * first call createRequest builds the GlotHttp that sendRequest then reuses through sendGet.
	 */
	public int start(TrackingManager deviceInfo, String clientID, String baseURL)
	{
		this.baseUrl = baseURL;
		this.deviceInfo = deviceInfo;

		int result = CODE_OK;

		if (!initialized)
		{
			if (running)
			{
				result = ERR_BUSY;
			}
			else
			{
				running = true;
				this.clientId = clientID;

				result = createRequest();
				sendRequest();

				initialized = true;
			}
		}

		return result;
	}

	/**
	 * Each call does one step: the retry decision for a recorded failure, or a poll of the pending
	 * response.
	 */
	public void update(long sysTime)
	{
		if (waiting)
		{
			this.handleResponseCode(resultCode, sysTime);
		}
		else
		{
			switch (mode)
			{
				case MODE_READ:
					onCallback(sysTime);
					break;
			}
		}
	}

	/**
	 * 409, or 417 once an id was resolved, drops the stored id and goes on to the retry step.
	 * Other codes below 500 or from 600 up, including 0 when no response code was read, end
	 * waiting with no retry. A 5xx code keeps waiting until retryDelay has passed since
	 * lastRequestTime, then retries while retryDelay is below MAX_DELAY.
	 */
	private void handleResponseCode(int resultCode, long sysTime)
	{
		if ((resultCode == HTTP_CONFLICT) || (resultCode == HTTP_EXPECTATION_FAILED && resolved))
		{
			gdid = "";
			resolved = false;
		}
		else if ((resultCode < 500) || (resultCode >= 600))
		{
			waiting = false;
			return;
		}
		else if(isTooSoon(sysTime))
		{
			return;
		}

		waiting = false;

		// The delay grows before the resend, so the next failure waits longer.
		if (retryDelay < MAX_DELAY)
		{
			retryDelay += DELAY_STEP;
			requestIfMissing();
		}
	}

	/**
	 * Each non-empty value is appended as name=value after the fixed cid and source fields,
	 * without further encoding, and the GET goes out through sendGet.
	 */
	private void requestGdid(final String deviceType, final String deviceVersion, final String idfv, final String idfa, final String aid, final String hdidfv, final String imei, final String sn, final String mac)
	{
		this.state = STATE_ASSIGN_ID;
		String url = baseUrl + "/assign_global_id/?";
		String params = "cid=" + clientId;

		params += "&source=JavaGlot_327";

		if (deviceType != null && deviceType != "") {
			params += "&device_type=" + deviceType;
		}

		if (deviceVersion != null && deviceVersion != "") {
			params += "&device_version=" + deviceVersion;
		}

		if (idfv != null && idfv != "") {
			params += "&idfv=" + idfv;
		}

		if (idfa != null && idfa != "") {
			params += "&idfa=" + idfa;
		}

		if (aid != null && aid != "") {
			params += "&aid=" + aid;
		}
		if (mac != null && mac != "") {
			params += "&mac=" + mac;
		}
		if (hdidfv != null && hdidfv != "") {
			params += "&hdidfv=" + hdidfv;
		}
		if (imei != null && imei != "") {
			params += "&imei=" + imei;
		}
		if (sn != null && sn != "") {
			params += "&sn=" + sn;
		}

		sendGet(url, params);
	}

	/**
	 * Accepts 1 to 20 ASCII digits. Example: "12345" passes, "12a" fails at 'a', and a 21-digit
	 * string fails the length check.
	 */
	private boolean isValidGdid(String value)
	{
		boolean result = false;
		char digit;
		if (value == null)
		{
			AppUtils.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, null!");
		}
		else
		{
			int len = value.length();

			if (value.isEmpty() || len > 20) //empty || too long
			{
				AppUtils.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, empty or too long! GDID: " + value);
			}
			else
			{
				result = true;
				for (int i = 0; i < len; i++)
				{
					digit = value.charAt(i);
					if(digit < '0' || digit > '9') //not numerical character
					{
						AppUtils.logDebug("********* GlobalDeviceIDManager: IsValidValue(): wrong gdid value, gdid contains non numerical character! GDID: " + value);
						result = false;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Example: retryDelay 20 and a failure recorded at 100 make every sysTime below 120 too soon.
	 */
	private boolean isTooSoon(long sysTime)
	{
		return (sysTime - lastRequestTime < retryDelay);
	}


	/**
	 * Runs once per instance; null identifiers become empty strings, so later concatenation and
	 * comparisons never meet null for them.
	 */
	private void collectDeviceInfo()
	{
		if (!infoCollected)
		{
			deviceType = "android";
			deviceVersion = deviceInfo.getOsVersion();
			aid = deviceInfo.getAndroidId();
			sn = deviceInfo.getDeviceSerial();
			hdidfv  = deviceInfo.getHdid();
			imei = deviceInfo.getDeviceIdentifier();
			mac = deviceInfo.getMacAddress();
			if (aid==null)aid="";
			if (hdidfv==null)hdidfv="";
			if (imei==null)imei="";
			if (sn==null)sn="";
			if (mac==null)mac="";

			infoCollected = true;
		}
	}

	/**
	 * While the request is still busy, m_response stays null and request is non-null, so the state
	 * switch records result code 0 and sets waiting; handleResponseCode then treats 0 as below 500
	 * and clears waiting, so polling resumes on the following update.
	 */
	private void onCallback(long sysTime)
	{
		String m_response = null;
		int resultCode=0;
		if (request != null) {

			if (!request.isBusy()) {
				resultCode = request.responseCode;
				// GlotHttp puts the response body text, or a redirect location, in redirectUrl; it
				// is parsed here as JSON with an optional "gdid" field.
				if(request.redirectUrl != null)
				{
					JSONObject temp;
					try {
						temp = new JSONObject(request.redirectUrl);
						if(temp.has("gdid"))
						{m_response = temp.getString("gdid");}
						else {m_response = null;}
						AppUtils.logDebug("********* m_response **********************************: " + m_response);
						AppUtils.logDebug("********* m_http **********************************: " + request);
						AppUtils.logDebug("********* temp **********************************: " + temp.toString());
						// Only a body that parses as JSON stops polling; a parse failure leaves
						// mode at MODE_READ.
						mode = 0;
					} catch (JSONException e) {
						AppUtils.logInfo(e.toString());
					} catch (Exception e) {
						AppUtils.logInfo(e.toString());
					}
				}

				// The request is released whether or not the body parsed, so later updates see
				// request == null.
				request.reset();
				request = null;
				Logger.log("GlotHTTP", "Destroyed");

			}
		}
		else
		{
			AppUtils.logDebug("********* GlobalDeviceIDManager: CallbackFunct(): m_http==null");
		}

		switch(state)
		{
			case STATE_ASSIGN_ID:
				if ((m_response != null && isValidGdid(m_response))) {
					gdid = m_response;
					resolved = true;
					requested = false;

					saveGlobalDeviceId();
					break;
				}
				// request is null here once the response has been consumed; the file is tried, and
				// a failed load disables further file reads for this instance.
				if (request == null && localLoadAllowed)
				{
					if (loadGlobalDeviceId()) {
						resolved = true;
						requested = false;
						AppUtils.logDebug("********* GlobalDeviceIDManager: CallbackFunct(): load from local success!");
						break;
					}
					localLoadAllowed = false;
				}

				// No id from server or file: record the failure for handleResponseCode, timed from
				// this call.
				resolved = false;
				this.resultCode = resultCode;
				lastRequestTime = sysTime;
				waiting = true;
				break;
			default:
				break;
		}
	}

	/**
	 * On success the request object exists before sendRequest runs, so sendGet reuses it rather
	 * than creating another.
	 */
	private int createRequest()
	{
		int result = CODE_OK;

		request = new GlotHttp();

		if(request != null)
		{
			requested = true;
		}
		else
		{
			requested = false;
			running = false;
			result = ERR_NO_MEMORY;
		}

		return result;
	}

	private void requestIfMissing()
	{
		if (requested && !resolved && gdid.equals("")) {
			sendRequest();
		}
	}

	/**
	 * Identifiers are collected on the first send and reused on retries; idfv and idfa are always
	 * passed empty.
	 */
	private int sendRequest()
	{
		collectDeviceInfo();

		requestGdid(deviceType, deviceVersion, "", "", aid, hdidfv, imei, sn, mac);
		return CODE_OK;
	}

	private void saveGlobalDeviceId()
	{
		// Any failure is only logged; the in-memory gdid stays resolved even if the file is not
		// written.
		try
		{
			// The id is stored in the form returned by deviceInfo.encrypt; loadGlobalDeviceId
			// reverses it with decryptGdid and validates it again.
			if(!AppUtils.writeInternalFile(GDID_FILE, deviceInfo.encrypt(gdid).getBytes()))
			{
				AppUtils.logDebug("GlobalDeviceIDManager.SaveGlobalDeviceIds: cannot save 'glot_gdid' file!!!");
			}
		}
		catch(Exception e)
		{
			AppUtils.logException(e);
		}
	}

	/**
	 * Returns true only if the file exists and its UTF-8 text decrypts to a valid id; any
	 * exception yields false and leaves gdid unchanged.
	 */
	private boolean loadGlobalDeviceId()
	{
		boolean result = false;
		try
		{
			byte[] data = AppUtils.readInternalFile(GDID_FILE);
			if (data != null)
			{
				String strData = AppUtils.decodeUtf8From(data, 0);
				String temp = deviceInfo.decrypt(strData);
				if (isValidGdid(temp))
				{
					gdid = temp;
					result = true;
				}
			}
			else
			{
				AppUtils.logDebug("GlobalDeviceIDManager.LoadGlobalDeviceIds: data == null!!!");
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}

		return result;
	}

	/**
	 * Reuses the existing request object when there is one; setting MODE_READ here is what makes
	 * update start polling.
	 */
	protected void sendGet(final String url, final String parameters) {
		if (request == null) {
			request = new GlotHttp();
		}

		mode = MODE_READ;

		request.sendByGet(url, parameters);

	}

	public boolean isInitialized(){
		return initialized;
	}

	public String getGdid(){
		return gdid;
	}
}
