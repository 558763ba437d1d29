package com.solsatra.net;

import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.stream.RmsStore;
import com.solsatra.callback.ResultCallback;
import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;
import com.solsatra.callback.net.json.JsonValidator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides services for gamedev. CAUTION: Only change if you know
 * what you are doing
 * 
 */
public final class OnlineUtils {

	
	private static Random random = new Random();
	private static int unusedCounter = 0;

	/** Default Mode */
	public static int defaultMode = 1;

	/** Current Mode */
	private static int currentMode = 0;

	/** site id */
	private static int siteId = -1;


	/**
	 * Determines when a passed object is empty. For example, an
	 * empty string ("").
	 * 
	 * Works with:
	 * <ul>
	 * <li>String</li>
	 * <li>JSONObject and JSONArray</li>
	 * <li>Any object which inherits from Object[] (for example Integer[] or
	 * String[]) </li>
	 * <li>Vector</li>
	 * </ul>
	 * 
	 * 
	 * @param object
	 *            object attribute represents the object to be evaluated
	 * @return returns true in case the object was empty and false is the object
	 *         has content
	 */
	public static boolean isEmpty(Object object){
		boolean empty = true;
		
		if(object == null){
			empty = true;
		} else if(object instanceof String){
			String s = (String)object;
			empty = isEmptyString(s);
			
		} else if(object instanceof Object[]){
			Object[] array = (Object[]) object;
			
			empty = isEmptyArray(array);
			
		} else if(object instanceof JSONObject){
			JSONObject jsonObject = (JSONObject) object;
			
			if(isEmptyString(jsonObject.toString())
				|| jsonObject.toString().replace(' ', '\u0000').equals("{}")){
				
				empty = true;
			} else {
				empty = false;
			}
			
		} else if(object instanceof Vector){
			Vector vector = (Vector) object;
			
			if(vector == null || vector.size()>0){
				empty = false;
			} else {
				empty = true;
			}
			
		} else if(object instanceof JSONArray){
			JSONArray jsonArray = (JSONArray) object;
			
			if(jsonArray == null || jsonArray.length()>0){
				empty = false;
			} else {
				empty = true;
			}
		} else {
			empty = false;
		}
		
		return empty;
	}

	/**
	 * This function tries to convert the object into a valid json array and
	 * return it. In case the object is not valid, then null is
	 * returned.
	 * 
	 * @param object
	 *            String, JSONObject or JSONArray which tries to be converted into Json array
	 * @return null if there was an error or the array
	 */
	public static JSONArray getJsonArrayFromResult(Object object) {
		try {
			if (object instanceof String) {
				return parseJsonArray((String) object);

			} else if (object instanceof JSONObject) {
				return extractJsonArray((JSONObject) object);

			} else if (object instanceof JSONArray) {
				return (JSONArray) object;

			} else {
				GLLib.debugLog("OnlineUtils.getJSonArrayFromJSONResult: ERROR:"
						+ " The object " + object
						+ " is NOT a valid JSON");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static JSONArray extractJsonArray(JSONObject jsonObject) {
		JSONArray jArray;
		try {
			jArray = jsonObject.getJSONArray("json");
			return jArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Returns a system wide identifier (system ID) for the current device.
	 * Information returned depends on the implementation.
	 * 
	 * @return The system ID.
	 */
	public static String getSystemId(){
		return RmsStore.getSystemId();
	}
	
	/**
	 * This Functions converts json objects into hashteables. It is important to
	 * notice that only the first level hach will be casted into a hash table
	 * 
	 * @param jsonObject
	 * @return hashtable with the items of json object
	 */
	public static Hashtable toHashtable(JSONObject jsonObject) {
		Hashtable hash = new Hashtable();

		Iterator iterator = jsonObject.keys();

		if (iterator != null) {
			while (iterator.hasNext()) {
				String text = (String) iterator.next();

				try {
					hash.put(text, jsonObject.get(text));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return hash;
	}

	/**
	 * Gets the locale of the device in only two letters format.
	 * 
	 * @return Locale in format.
	 */
	public static String getLocaleCode() {
		String locale = null;
		String siteCode = null;

		
		if (siteId != -1) {
			siteCode = getGLLib().getSiteCode(siteId);

			if (siteCode != null
					&& siteCode.toLowerCase().equals("br")) {
				locale = "PT";

			} else if (siteCode != null
					&& siteCode.toLowerCase().equals("es_latam")) {
				locale = "ES";

			} else if (siteCode != null) {

				locale = siteCode;

			} 
		}

		if (locale == null) {

			if (getGLLib().getDefaultSiteId() != -1) {
				 siteCode = getGLLib().getSiteCode(
						getGLLib().getDefaultSiteId());

				if (siteCode != null
						&& siteCode.toLowerCase().equals("br")) {
					locale = "PT";

				} else if (siteCode != null
						&& siteCode.toLowerCase().equals("es_latam")) {
					locale = "ES";

				} else if (siteCode != null) {

					locale = siteCode;

				} 
			} 

		}

		if (locale == null) {

			locale = GLLib.getAppProperty("microedition.locale");

			if (locale != null) {
				locale = locale.toLowerCase();

				if (locale.startsWith("es")) {
					if (locale.equals("es")
							|| locale.equals("es_es")) {
						locale = "ES";
					} else {
						locale = "ES_LATAM";
					}
				} else if (locale != null && locale.length() > 2) {
					locale = locale.substring(0, 2);
					locale = locale.toUpperCase();

				}
			} else {
				locale = "EN";
			}
		}

		return locale;
	}

	/**
	 * Checks if the given string is contained in the original string passed as
	 * parameter.
	 * 
	 * 
	 * @param originalString
	 *            original string which will be used to check for more entries
	 * @param stringToCheck
	 *            string that will be searched
	 * @return true if and only if the strig "stringToCheck" is included in the
	 *         string originalString. Returns false in any other case.
	 */
	public static boolean contains(String originalString, String stringToCheck){
		
		return originalString != null && stringToCheck != null
				&& originalString.indexOf(stringToCheck) >= 0;
	}

	
	/**
	 * Returns a Vector with the parts of the given string between the
	 * separators; empty parts are skipped.
	 * 
	 * @param string
	 *            the string that is going to be splitted
	 * @param split
	 *            character or string that tells where the string must be
	 *            divided
	 * @return Vector with the splitted parts. If there is no split then the
	 *         vector will contain a single entry, which will be the given
	 *         string. For example when "hola mundo", "o" is the input then the
	 *         output will be ["h", "la mund"]. If the input is null
	 *         or empty an empty vector is returned.
	 */
	public static Vector split(String theString, final String split){
		
		// Populating the Vector's

		final Vector stringsVector;

		if (isEmptyString(theString)) {
			stringsVector = new Vector(0);

		} else {
			stringsVector = new Vector();

			while (theString.length() > 0) {

				final int splitIndex = theString.indexOf(split);

				if (splitIndex == -1) {
					stringsVector.addElement(theString);
					break;
				} else if (theString.startsWith(split)) {
					theString = theString.substring(split.length()); // Clean
																		// fordward
																		// the
																		// string
				} else {
					stringsVector
							.addElement(theString.substring(0, splitIndex)); // Add
																				// the
																				// part
																				// before
																				// the
																				// separator
					theString = theString.substring(splitIndex
							+ split.length());
				}
			}
		}
		
		return stringsVector;
	}
	/**
	 * Gets the name of the game space for the current application.
	 */
	public static String getGameSpace() {
		return GLLib.getAppProperty("GAME-SPACE");
	}
	
	/**
	 * Retrieves the IGP code from Java Descriptor
	 * @return IGP code from Java Descriptor
	 */
	public static String getIgpCode() {
		return GLLib.getAppProperty("GAME-IGP-CODE");
	}

	/**
	 * Gets the resolution of the device.
	 * 
	 * @return screen resolution.
	 */
	public static String getScreenResolution() {
		String s = null;
		
		try {
			s = GLLib.getScreenWidth()
					+ "x" + GLLib.getScreenHeight();
		} catch (Throwable t) {
		}
		
		return s;
	}
	
	/**
	 * 
	 * Returns the "download.code" system property, or null if it is not set.
	 * 
	 */

	public static String getDownloadCode(){
		try{
			String code = System.getProperty("download.code");
			if(code == null || code.length() == 0){
				return null;
			}
			return code;
		} catch(Throwable e)
		{
			return null;
		}
	}

	/**
	 * Gets the current date in format.
	 * 
	 * @return current date.
	 */
	public static String getCurrentDateString() {
		
		return formatDate(new Date(), "yyyy-MM-dd_HH:mm:ss");
	}
	
	/**
	 * Enables the user location on the Java wrapper (Android only).
	 *  
	 */
	public static void enableUserLocation(){
		
		if(isAndroid()){
			
			GLLib.debugLog("OnlineUtils: enableGetUserLocation()");
			
			try{
			
				AppPaths.enableLocation();
				
			}catch(Throwable t){
				
				GLLib.debugLog("Exception enabling user location");
			}
		}
	}

	/**
	 * Disables the user location on the Java wrapper (Android only).
	 *  
	 */
	public static void disableUserLocation(){
		
		if(isAndroid()){
			
			GLLib.debugLog("OnlineUtils: disableGetUserLocation()" );
			
			try{
				
				AppPaths.disableLocation();
				
			}catch(Throwable t){
				
				GLLib.debugLog("Exception disabling user location");
			}			
		}
	}
	
	/**
	 * @return true in case the device is android and false otherwise
	 */
	public static boolean isAndroid(){
		return System.getProperty("AndroidID") != null ||
			   "Dalvik".equals(System.getProperty("java.vm.name")) ||
			    System.getProperty("android.openssl.version") != null;
	}
	
	/**
	 * NETWORK
	 */	
	
	
	/**
	 * Is a pseudo-chache, to avoid checking the network state multiple times 
	 */
	private static long connectionCheckDeadline =  0;
	
	
	/**
	 * Keeps the "state" of the network if the "deadline" is not over
	 */
	private static boolean cachedConnected = false;	
	
	
	/**
	 * Returns true if the network is connected to the Internet, this
	 * method uses a 250 ms. cache
	 * 
	 * @return return true if connected to the Internet
	 */
	public static boolean isNetworkConnected() {
		
		boolean connected = false;
		
		
		if (GLLib.currentTimeMillis() > connectionCheckDeadline) {
			connected = checkNetworkConnection();
		}
		else
		{
			connected = cachedConnected;
		}
		
		return connected;
	}
	
	private static boolean checkNetworkConnection() {
		
		boolean connected = false;
		
		
		if (isAndroid()) {
			if (GLLib.platformRequest("isConnectedMobile") || GLLib.platformRequest("isConnectedWifi")) {
				connected = true;
			}
		} else {
			try { 
				javax.microedition.io.HttpConnection checkConnection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open("http://www.game-publisher.example"); 
				try {
					checkConnection.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				connected = true;
			} catch (Exception e) { 
				connected = false; 
			}
		}
		
		//Actualizamos la cache
		cachedConnected = connected;
		
		//Actualizamos el indicador de tiempo
		connectionCheckDeadline = GLLib.currentTimeMillis() + 250;
		
		return connected;
	}		
	
	/**
	 * LOCAL PUSH NOTIFICATION
	 * 
	 */

	private static Hashtable localPushes = null;
	
	/***
	 * Determine if Local Push Notifications can be sent in the current device
	 * 
	 * @return true if the device supports Local Push Notification and false otherwise
	 */
	
	public static boolean isLocalPushEnabled()
	{
		boolean enabled = false;
		
		if(!isAndroid())
			GLLib.debugLog("OnlineUtils: isLocalPushNotificationEnabled()==false => Maybe trying to send local Push Notification but not in Android device ?");
		else
		{
			try
			{
				// Check if wrapper supports PUSH NOTIFICATION
				Class.forName("com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier");
				
				enabled = PushNotifier.isLocalEnabled();
			}
			catch(ClassNotFoundException cnfe)
			{
				GLLib.debugLog("OnlineUtils: ***************************** ERROR ==> PushNotification not found in path. Did you add PUSH_NOTIFICATION support in Java Wrapper config ??? ******************************");
			}
		}
		
		return enabled;
	}
	
	/**
	 * @return  the ids of the local pushes sent, by game type, or null if
	 *          local pushes are not enabled
	 * 
	 */
	
	public static JSONObject getLocalPushData()
	{
		if(isLocalPushEnabled())
		 return toJsonObject(localPushes);
		return null;
	}

	
	/**
	 * Returns the country code of the device that will be used in case the SIM
	 * code is not available
	 * 
	 * @return two letters country code
	 */
	public static String getCountry() {
		String country = getRegionCountry();

		if (country != null && country.length() >= 2) {
			GLLib.debugLog("OnlineUtils: Getting SIM country: " + country);

		} else {

			country = getDeviceCountry();

			if (country != null && country.length() >= 2) {
				GLLib.debugLog("OnlineUtils: Getting country from locale: "
						+ country);
			} else {
				country = "US";

				GLLib.debugLog("OnlineUtils: Getting empty country: "
						+ country);
			}
		}
		return country;
	}
	
	/**
	 * Gets the country from the SIM code
	 * 
	 * @return sim code of country
	 */
	public static String getRegionCountry() {

		return GLLib.getAppProperty("microedition.locale.simcountry");
	}
	
	/**
	 * Gets the country of the device using the locale.
	 * 
	 * @return the part after the "_".
	 */
	public static String getDeviceCountry() {
		String result = GLLib.getAppProperty("microedition.locale");

		if (result == null) {
			return null;

		} else {
			final int index = result.indexOf('_');

			if (index >= 0 && result.length() > (index + 1)) {
				result = result.substring(index + 1);
			}
		}
		return result;
	}

	/**
	 * Gets the version of the midlet.
	 * 
	 * @return midlet version.
	 */
	public static String getMidletVersion() {

		return GLLib.getAppProperty("MIDlet-Version");
	}
	
	/**
	 * Gets the model of the device.
	 * @return model of device
	 */
	public static String getDeviceModel() {
		String s = GLLib.getAppProperty("microedition.device");
		if (s == null && !isAndroid())
			return "GLEMULATOR";
		return s;
	}
	
	
	/** True while the player is a child (under 13): set from the age gate. */
	private static boolean childMode = false;

	public static void enableChildMode() {
		childMode = true;
	}

	public static void disableChildMode() {
		childMode = false;
	}

	public static boolean hasElapsed(long date, long deltaMillis) {
		return isTimeExpired(date, deltaMillis);
	}

	/** The device's anonymous federation user name. */
	public static String getAnonymousAccount() {
		return RmsStore.createAnonymousUsername();
	}

	/** Accounts are kept in the app's preferences only on Android. */
	public static boolean shouldStoreAccounts() {
		return isAndroid();
	}

	/** Gets the maker of the device. */
	public static String getDeviceVendor() {
		return android.os.Build.MANUFACTURER;
	}

	/**
	 * Return the platform firmware.
	 * 
	 * @return
	 */
	public static String getFirmwareVersion() {
		return GLLib.getAppProperty("microedition.device.firmware");
	}
	/**
	 * Gets the current instance of the gllib MIDlet or creates a new on if it
	 * wasn't created
	 * 
	 * @return instance of gllib
	 */
	private static GLLib getGLLib() {
		if (GLLib.instance != null) {
			return GLLib.instance;
		}
		return new NullGLLib(null, null);		
	}
	
	
	/**
	 * gets the GAME-SHOP value, as specified in the java
	 * descriptor
	 */
	
	public static String getGameShop() {		
				
		return GLLib.getAppProperty("GAME-SHOP");
	}
	
	
	/**
	 * gets the GAME-PRODUCT-ID value, as specified in the java
	 * descriptor
	 */
	
	public static String getProductId() {
		
		return GLLib.getAppProperty("GAME-PRODUCT-ID");
	}
	/**
	 * gets the GAME-GGI value, as specified in the java
	 * descriptor
	 */
		
	public static String getGameGgi() {
		return GLLib.getAppProperty("GAME-GGI");
	}

	
	// ****************************************************************************************
	// PRIVATE METHODS
	// ****************************************************************************************

	/**
	 * This method reads information from a stream and converts it to a string
	 * 
	 * @param stream
	 *            Contains the intput stream from which information will be
	 *            converted
	 * @param contentLenght
	 *            Content lenght in case the stream size should be used
	 *            instead of -1. Set -1 otherwise
	 * @return String resulting from the stream reading
	 */
	private static String readStream(InputStream stream, int contentLength) {
		
		String result = null;
		

		try {
			if (contentLength == -1) {
				final ByteArrayOutputStream theBuffer = new ByteArrayOutputStream();
				

				int ch;
				while ((ch = stream.read()) != -1) {
					theBuffer.write(ch);
				}
				
				result = new String(theBuffer.toByteArray());
				

				theBuffer.close();
			} else {
				final byte buffer[] = new byte[contentLength];
				// a single read may return only part of the content
				int offset = 0;
				while (offset < contentLength) {
					int count = stream.read(buffer, offset, contentLength - offset);
					if (count == -1) {
						break;
					}
					offset += count;
				}
				result = new String(buffer); 
			}
			

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (stream != null) {
				try {
					stream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Sends the http request and returns the response as a String
	 * 
	 * @param request
	 *            HTTP request
	 * @return returns the response in a string format
	 */
	private static String sendHttpRequest(String request, 
			Hashtable requestParams, String contentType, String requestType) {

		javax.microedition.io.HttpConnection connection = null;
		String url = request;

		String result = null;
		
		try {
			connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(request);
			connection.setRequestMethod(requestType);
			connection.setRequestProperty("Content-Type", contentType);
			DataOutputStream output = null;
			if (requestParams != null && !requestParams.isEmpty()) {
				String content = "";
				Enumeration vEnum = requestParams.keys();
				while (vEnum.hasMoreElements()) {
					String name = (String) vEnum.nextElement();
					content += (name + "=" + (String) requestParams.get(name));
					if (vEnum.hasMoreElements()) {
						content += "&";
					}
				}
				if ("GET".equals(requestType)) {
					connection.close();
					url += ("?" + content);
					connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
					connection.setRequestMethod(requestType);
					connection.setRequestProperty("Content-Type", contentType);
				}
				else if ("POST".equals(requestType)){
	
					output = connection.openDataOutputStream();
					output.writeBytes(content);
					output.flush();
					output.close();
				}			
			}
			
			if (connection.getResponseCode() == 200) {
				result = readStream(connection.openInputStream(),
						(int) connection.getLength());

			} else {
				GLLib.debugLog("OnlineUtils: Access to URL "
								+ url
								+ " wasn't successful. HTTP Response Code: "
								+ connection.getResponseCode());
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
		return result;
	}
	
	
	/**
	 * This function converts a calendar object into a string that is
	 * proprietary format of solsatra
	 * 
	 * @param date
	 * @return string with the formated date
	 */
	public static String formatCalendar(Calendar theCalendar) {
		final StringBuffer sb = new StringBuffer();
		
		// Take the current TimeZone
		TimeZone tz = theCalendar.getTimeZone();
		
		//Passing to UTC
		theCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		sb.append( theCalendar.get(Calendar.YEAR)).append("-")
		.append( (theCalendar.get(Calendar.MONTH)+1)).append("-")
		.append( theCalendar.get(Calendar.DAY_OF_MONTH)).append(" ")
		.append( theCalendar.get(Calendar.HOUR_OF_DAY)).append(":")
		.append( theCalendar.get(Calendar.MINUTE)).append(":")
		.append( theCalendar.get(Calendar.SECOND)).append("Z");
		
		//Resetting the TimeZone
		theCalendar.setTimeZone(tz);
		
		return sb.toString();
	}
	
	
	/**
	 * Gets a date as string using the
	 * parameters
	 * 
	 * @param date
	 *            contains the date from which the string will be created
	 * @param format
	 *            contains the format to be used
	 * @return String resulting from converting the date to a string
	 */
	private static String formatDate(Date date, String format) {
		String dateString = "_NULL_DATE";

		try {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(format,
					Locale.ENGLISH);
			
			dateString = dateFormat.format(date);

		} catch (Exception e) {
			GLLib.debugLog("OnlineUtils: getFormattedDate: ERROR WHEN FORMATTING DATE. PROBABLY BAD DATE FORMAT OR NO CORRECT DATE OBJECT");
			e.printStackTrace();
		}

		return dateString;
	}
	
	
	/**
	 * These URL's the ones which will be returned
	 * 
	 * @param isTracked
	 *            when set to true then the returned URL will contain
	 *            tracking information for page views
	 * @param isHelp
	 *            when set to true then the URL returned will the "HELP" and
	 *            not the FAQ
	 * @param locale
	 *            is the current locale (EN, PT, BR, ES)
	 */
	
	public static String buildCcUrl(boolean isTracked, boolean isHelp,
			String locale, boolean regenerateSession, int menu_id) {

		String localeToUse = isEmptyString(locale) ? getLocaleCode()
				: locale;
		
		GLLib.debugLog("OnlineUtils: Before generating CC URL: " + isTracked
				+ ", " + isHelp
				+ ", " + localeToUse );
		
		GLLib.debugLog("OnlineUtils: Before generating CC Base URL: "
				+ GLLib.getAppProperty("URL-SUPPORT"));
		
		String target = GLLib.getCcUrl(isTracked,isHelp, isHelp?0:1,
					currentMode == defaultMode ? 2
							: 1
							, localeToUse, menu_id);
		// retry with the flag disabled when no URL was built
		if(target==null){
			boolean enablehier = FeatureFlags.enableHierarchy;
			FeatureFlags.enableHierarchy = false;
			target = GLLib.getCcUrl(isTracked,isHelp, isHelp?0:1,
					currentMode == defaultMode ? 2
							: 1
							, localeToUse, menu_id);
			FeatureFlags.enableHierarchy = enablehier;
		}		
		
		GLLib.debugLog("OnlineUtils: CC URL: " + target);
		GLLib.platformRequest(target);
		return target;
	}
	
	
	/////////// LOCAL PUSH
	
	public static void sendLocalPush(String gameType,String subject,String body ,String ticker , String sound,Hashtable data,int delay)
	{
		// Check if we can send LOCAL PUSH NOTIFICATION 
		if(isLocalPushEnabled())
		{
			data.put("type", "launch");
			data.put("game_type",gameType!=null?gameType:"NoTypeSet");
			data.put("subject",subject!=null?subject:"No String Set");
			data.put("body",body!=null?body:"No String Set");
			
			StringBuffer sb = new StringBuffer();
			sb.append("OnlineUtils: Sending LOCAL Push Notification of type ");
			sb.append(gameType);
			sb.append(" with subject: ");
			sb.append(subject);
			sb.append(" body: ");
			sb.append(body);
			sb.append(" and delay of: ");
			sb.append(delay);
			

			GLLib.debugLog(sb.toString());
			// Add Notification and get id
			
			String id = PushNotifier.processPushHashtable(data, Integer.toString(delay),"",false);
			if(localPushes == null)
				localPushes = new Hashtable();
			
			if(id != null)
				localPushes.put(gameType, id);
		}		
	}
	

	
	/**
	 * Sends an HTTP request with the specified parameters
	 * @param url URL to where to send the HTTP Request
	 * @param requestParams Parameters for the HTTP request
	 * @param contentType Content type for the HTTP request
	 * @param requestType Type of the HTTP request (i.e GET, POST, etc)
	 * @return The response string from the server
	 */
	private static String httpRequest(String url, Hashtable requestParams, String contentType, String requestType)
	{
		
		String result = null;
		
		URL urlToUse = null;
		HttpURLConnection connection = null;
		
		try
		{
			
			DataOutputStream output = null;
		
		
			if (requestParams != null && !requestParams.isEmpty())
			{
				String content = "";
				Enumeration vEnum = requestParams.keys();
				while (vEnum.hasMoreElements()) {
					String name = (String) vEnum.nextElement();
					content += (name + "=" + (String) requestParams.get(name));
					if (vEnum.hasMoreElements()) {
						content += "&";
					}
				}			
				
				if ("GET".equals(requestType))
				{
					url += ("?" + content);
				}
				else if ("POST".equals(requestType))
				{
					urlToUse = new URL(url);
					connection = (HttpURLConnection) urlToUse.openConnection(); 
					connection.setDoOutput(true);   
					output = new DataOutputStream(connection.getOutputStream() );
					output.writeBytes(content);
					output.flush();
					output.close();
				}
			
			}
			
			if(urlToUse == null || connection == null)
				connection = (HttpURLConnection) new URL(url).openConnection(); 
			connection.setRequestMethod(requestType);
			connection.setRequestProperty("Content-Type", contentType);			
			
			result = readStream(new BufferedInputStream(connection.getInputStream()) , connection.getContentLength());
			
		}
		catch (IOException io)
		{
			io.printStackTrace();
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
			
		}
		return result;
	}
	
	
	/**
	 * Converts a Hashtable into a JSONObject.
	 * 
	 * @param hash
	 * @return an empty JSONObject in case of a null hashtable, or the
	 *         hashtable converted to a JSONObject
	 */
	public static JSONObject toJsonObject(Hashtable hash) {

		JSONObject json = null;

		if (hash == null) {
			json = new JSONObject();

		} else {
			Enumeration keys = hash.keys();

			json = new JSONObject();

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Object element = hash.get(key);

				try {
					json.put(key, element);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * 
	 * @param object
	 * @return true, if the object is null or its length is zero
	 */
	private static boolean isEmptyString(String object) {
		boolean empty = false;

		if (object == null) {
			empty = true;

		} else if (object.length() <= 0) {
			empty = true;
		}

		return empty;
	}

	
	/**
	 * Checks if the array given as a parameter is empty
	 * 
	 * @param array
	 * @return true if the array is null or its length <= 0
	 */
	private static boolean isEmptyArray(Object[] array) {
		boolean empty = false;

		if (array == null) {
			empty = true;

		} else if (array.length <= 0) {
			empty = true;
		}

		return empty;
	}
	
	/**
	 * This function tries to convert the string into a valid json array and
	 * return the object. In case the string is not valid, then null is
	 * returned.
	 * 
	 * @param jsonString
	 *            string which tries to be converted into Json array
	 * @return null if there was an error or the array
	 */
	private static JSONArray parseJsonArray(String jsonString) {
		JSONArray jArray = null;
		try {
			
			if (JsonValidator.isJson(jsonString)) {
				JSONObject jsonObject = new JSONObject(jsonString);
				jArray = extractJsonArray(jsonObject);
			} else {
				GLLib.debugLog("OnlineUtils.getJSonArrayFromJSONResult:"
						+ " ERROR: The string "
						+ jsonString
						+ " is NOT a valid JSON");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jArray;
	}
	
	/**
	 * Sends a GET request to the given URL, using HttpURLConnection on
	 * Android and the platform connection otherwise.
	 * 
	 * @param url
	 *            URL to request
	 * @return the response string, or null in case of error
	 */
	public static String httpGet(String url) {
		return isAndroid() ? httpRequest(url, null, "//text plain", "GET")
				: sendHttpRequest(url, null, "//text plain", "GET");
	}
	
	/**
	 * Converts a GLLib generated URL to a Java Wrapper URL that will open an in-game Webview
	 * @param url URL generated from GLLib
	 * 
	 * @return Java Wrapper URL ready to use
	 */
	public static String toWrapperString(String url)
	{
		String wrapperURL = AppPaths.toWrapperUrl(url);
		
		GLLib.platformRequest(wrapperURL);
		return wrapperURL;
	}
	
	/**
	 * Gets the part of the text before the first ':'.
	 * 
	 * @return the prefix, or null if there is no ':'
	 */
	public static String getPrefix(String text) {
		String prefix = null;

		if (contains(text, ":")) {
			prefix = text.substring(0, text.indexOf(":"));
		}

		return prefix;
	}

	/**
	 * Gets the part of the text after the first ':'.
	 * 
	 * @return the suffix, or null if there is no ':'
	 */
	public static String getSuffix(String text) {
		String suffix = null;

		if (contains(text, ":")) {
			suffix = text.substring(text.indexOf(":") + 1);
		}

		return suffix;
	}

	
	/**
	 * Receives a string with an ISO 8601 string date and parses it to a
	 * calendar object
	 * 
	 * @param isoDate
	 *            String to parse in the format YYYY-MM-DD HH:MM:SS
	 * @return The calendar object with those parameters, null in case of an
	 *         error
	 */
	public static Calendar parseIsoDate(String isoDate) {

		// 0123456789012345678
		// yyyy-MM-dd HH:mm:ss
		Calendar response = null;

		try {
			final int year = Integer.valueOf(isoDate.substring(0, 4))
					.intValue();
			final int month = Integer.valueOf(isoDate.substring(5, 7))
					.intValue() - 1; // Month is 0 based
			final int day = Integer.valueOf(isoDate.substring(8, 10))
					.intValue();

			final int hour = Integer.valueOf(isoDate.substring(11, 13))
					.intValue();
			final int min = Integer.valueOf(isoDate.substring(14, 16))
					.intValue();
			final int sec = Integer.valueOf(isoDate.substring(17, 19))
					.intValue();

			response = Calendar.getInstance();

			response.setTimeInMillis(0);

			response.setTimeZone(TimeZone.getTimeZone("UTC"));
			response.set(Calendar.YEAR, year);
			response.set(Calendar.MONTH, month);
			response.set(Calendar.DAY_OF_MONTH, day);
			response.set(Calendar.HOUR_OF_DAY, hour);
			response.set(Calendar.MINUTE, min);
			response.set(Calendar.SECOND, sec);

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}

	/**
	 * Converts a date in RFC822 format to a Calendar object (including TimeZone
	 * support. This format handles dates in as follows:<br>
	 * "Mon, 15 Aug 2011 11:12:19 UTC<br>
	 * "Wed, 24 Aug 2011 10:17:45 CDT"<br>
	 * "Sun, 21 Aug 2011 07:15:44 -0500"<br>
	 * 
	 * 
	 * @param rfcDate
	 *            string to be parsed in rfc822 format
	 * @return gregorian calendar object resulting from the date, null in case
	 *         of error
	 */
	public static Calendar parseRfcDate(String rfcDate) {
		// 01234567890123456789012345678
		// "Sun, 21 Aug 2011 07:15:44 z"

		Calendar date = Calendar.getInstance();

		try {
			boolean useSimple = true;

			try {
				// this lookup fails, so the manual parsing below is used
				Class.forName("java.text.SimpleDateFormatt");

				SimpleDateFormat inputFormat = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
				date.setTime(inputFormat.parse(rfcDate));

			} catch (Exception cnfe) {

				useSimple = false;
			}

			if (!useSimple) {
				final int year = Integer.valueOf(rfcDate.substring(12, 16));
				final int month = monthIndex(rfcDate.substring(8, 11));
				final int day = Integer.valueOf(rfcDate.substring(5, 7));

				final int hour = Integer.valueOf(rfcDate.substring(17, 19));
				final int min = Integer.valueOf(rfcDate.substring(20, 22));
				final int sec = Integer.valueOf(rfcDate.substring(23, 25));

				String tzid = rfcDate.substring(26);

				date.setTimeZone(TimeZone.getTimeZone(tzid));

				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, month);
				date.set(Calendar.DAY_OF_MONTH, day);
				date.set(Calendar.HOUR_OF_DAY, hour);
				date.set(Calendar.MINUTE, min);
				date.set(Calendar.SECOND, sec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}


	/**
	 * Determines the month index of the month given as a paramether
	 * 
	 * @param month
	 *            first three letters of the month like Jan, Feb, etc..
	 * @return index of the month that was received
	 */
	private static int monthIndex(String month) {
		final String[] months = new String[] { "Jan", "Feb", "Mar", "Apr",
				"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

		int monthId = -1;

		for (int i = 0; i < months.length; ++i) {

			if (months[i].equals(month)) {
				monthId = i;
				break;
			}
		}
		return monthId;
	}
	
	
	/**
	 * This function determine if the value given as a parameter with respect to
	 * the current time is more than the amount of the delta value.
	 * 
	 * 
	 * @param date
	 *            represents the past date
	 * @param deltaMillis
	 *            is the difference in milliseconds
	 * @return true in current time is (value - date) > deltaMillis
	 */
	public static boolean isTimeExpired(long date, long deltaMillis) {

		// Getting the current time in millis
		long current = GLLib.currentTimeMillis();

		return ((current - date) > deltaMillis);
	}
	
	
	/**
	 * This function performs an HTTP asynchronous request
	 * 
	 * @param url
	 *            of the http request
	 * @param resultCallback
	 *            object to be called back
	 */
	
	public static void requestAsync(String url, ResultCallback resultCallback) {
		
		HttpThread httpThread = new HttpThread(url, resultCallback);
		httpThread.start();
	}
	
	
	/**
	 * Converts an array of strings into a string where the strings are
	 * separated by ",".
	 * 
	 * @param stringArray
	 *            array of string to be separated by comas. For example it
	 *            converts ["a", "b", "c"] to the string "a,b,c"
	 * @return string representation of the string array
	 */
	public static String joinWithComma(String[] stringArray) {

		String toReturn = null;

		if (isEmptyArray(stringArray) == false) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < stringArray.length; ++i) {

				sb.append(stringArray[i]);

				if ((i + 1) < stringArray.length) {
					sb.append(",");
				}
			}
			toReturn = sb.toString();
		}

		return toReturn;
	}
	
		
	/**
	 * Sets the site id used to look up the site code for the locale.
	 * 
	 * @param siteParamId
	 */
	public static void setSiteId(int siteParamId) {
		siteId = siteParamId;
	}

	
	public static void checkPermissions(int requestId) throws Exception {

		StringBuffer errorString = new StringBuffer(
				"Missing the following permissions in GLLibConfig: ");

		switch (requestId) {

		// FEDERATION
		case 100:
			if (!FeatureFlags.federation_useJanus_Authorize) {
				errorString.append(" federation_useJanus_Authorize");
			}
			// falls through
			
		case 101:
			if (!FeatureFlags.federation_useJanus_Link) {
				errorString.append(" federation_useJanus_Link");
			}

			break;
			
		case 103:
			if (!FeatureFlags.federation_useJanus_AccountInfo) {
				errorString.append(" federation_useJanus_AccountInfo");
			}
			
			break;

		case 200:
			// always reported as missing
			errorString.append(" federation_useAnubis");

			break;

		case 300:
			if (!FeatureFlags.federation_useHestia_Config) {
				errorString.append(" federation_useHestia_Config");
			}

			break;

		case 301:
			// always reported as missing
			errorString.append(" federation_useKairos");

			break;

		case 400:
			if (!FeatureFlags.federation_useOlympus_MyScores) {
				errorString.append(" federation_useOlympus_MyScores");
			}
			break;

		case 401:
			// always reported as missing
			errorString.append(" federation_useOlympus_ClearLeaderboard");
			break;

		case 500:
			if (!FeatureFlags.useStandardProfile_ANDROID) {
				errorString.append(" useStandardProfile_ANDROID");
			}
			
			
			if (!FeatureFlags.federation_useSeshat_StandardProfile) {
				errorString.append(" federation_useSeshat_StandardProfile");
			}
			
			break;

		case 600:
			if (!FeatureFlags.useSaveGameLib_ANDROID) {
				errorString.append(" useSaveGameLib_ANDROID");
			}

			if (!FeatureFlags.federation_useSeshat_Storage) {
				errorString.append(" federation_useSeshat_Storage");
			
			}
			
			if (!FeatureFlags.federation_useJanus_Authorize) {
				errorString.append(" federation_useJanus_Authorize");
			
			}
			
			if (!FeatureFlags.federation_useHermes_Messages) {
				errorString.append(" federation_useHermes_Messages");
			
			}
			
			break;

		
		case 700:
			if (!FeatureFlags.federation_useHermes_Messages) {
				errorString.append(" federation_useHermes_Messages");

			}
			
			break;
			
		case 701:
			if (!FeatureFlags.federation_useHermes_RegisterDevice) {
				errorString.append(" federation_useHermes_RegisterDevice");

			}
			
			break;

		// USERS
		case 801:
			if (!FeatureFlags.federation_useOsiris_Connections) {
				errorString.append(" federation_useOsiris_Connections");
			}
			break;

			case 802: 
			if (!FeatureFlags.federation_useOsiris_Requests) {
				errorString.append(" federation_useOsiris_Requests");
			}
			break;

		case 803:
			// always reported as missing
			errorString.append(" federation_useOsiris_Groups");
			
			break;

		case 804:
			// always reported as missing
			errorString.append(" federation_useOsiris_Events");
			break;

		case 805:
			if (!FeatureFlags.federation_useOsiris_Profile) {
				errorString.append(" federation_useOsiris_Profile");
			}
			break;

			// STORAGE
		case 901:
			if (!FeatureFlags.federation_useSeshat_Storage) {
				errorString.append(" federation_useSeshat_Storage");
			}
			break;
			
			
		default:
			throw new Exception("FederationWorker: fedRequestGlobalType" +
					" of type "+requestId+" wasn't recognized as a valid"
					+ " Request Type Code");

		}

		if (!"Missing the following permissions in GLLibConfig: ".equals(errorString.toString())) {
			throw new Exception(errorString.toString());
		}
	}
	

	/**
	 * Returns a random number between 0 and 9999; the argument is not used.
	 * 
	 * @param max
	 * @return
	 */
	
	public static int randomNumber(int max)
	{
		return random.nextInt(10000);
	}

	/**
	 * Sets the current Mode
	 * 
	 * @param newMode
	 */

	public static void setCurrentMode(int newMode)
	{
		currentMode = newMode;
	}
	
}
