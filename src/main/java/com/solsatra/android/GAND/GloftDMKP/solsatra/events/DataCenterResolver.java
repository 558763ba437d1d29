/*
 * Resolves the tracking URL and gdid for an app by polling an HTTP config lookup. getEtsUrl
 * returns the cached URL, or marks the lookup pending and, outside Titan mode, calls fetchConfig.
 * isResolved then runs handleResponse on each poll until a reply is handled. Without a data
 * center, the data-center list is fetched first and the preferred one's URLs are requested next.
 * The redirect target, both request flags and enabled are static, so every instance shares them.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import android.os.Build;

import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCenterResolver {
	private static final String CONFIG_BASE_URL = "https://config-service.example/config/";
	
	public static final int STATE_NONE = 0;
	public static final int STATE_LOOKUP = 1;
	
	private int state;
	private String appId;
	private String etsUrl;
	private String gdid;
	private String dataCenter;

	private static String redirectUrl;
	/**
	 * Starts true; handleResponse sets it to false whenever the finished request returned HTTP
	 * 403.
	 */
	private static boolean enabled = true;
	private static boolean redirectPending = false;
	private static boolean fetchingDataCenters = false;
	
	GlotHttp httpClient = null;
	/**
	 * Used as is in Titan mode when no tracking host is configured; this class replaces neither
	 * placeholder.
	 */
	private String trackingUrlTemplate = "https://tracking#ENVIRONMENT#.#PARTNER_ID#.tracking-host.example/save/wrapper";
	
	public DataCenterResolver(String appId, String dataCenter) {
		state = STATE_NONE;
		this.appId = appId;
		this.dataCenter = dataCenter;
	}
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	public void fetchConfig() {
		// A stored 302 target takes priority over the data-center routes and is used once, with an
		// empty route.
		if (redirectPending && redirectUrl != null && !redirectUrl.isEmpty()) {
			sendRequest(redirectUrl, "");
			redirectPending = false;
		} else {
			if (dataCenter != null && !dataCenter.isEmpty()) {
				// For appId "12" and data center "eu" the route is "12/datacenters/eu/urls".
				String route = appId + "/datacenters/" + dataCenter + "/urls";
				sendRequest(CONFIG_BASE_URL, route);
			} else {
				// Tells handleResponse to parse the reply as the data-center array rather than the
				// URL object.
				fetchingDataCenters = true;
				String route = appId + "/datacenters";
				sendRequest(CONFIG_BASE_URL, route);
			}
		}
	}
	
	public void setDataCenter(String dataCenter) {
		if(dataCenter != null && !dataCenter.isEmpty()) {
			this.dataCenter = dataCenter;
		} else {
			AppUtils.logInfo("SetDataCenter failed. Null or empty dataCenter.");
		}
	}
	
	protected void sendRequest(String urlStr, String route)
	{
		if (httpClient == null)
		{
			httpClient = new GlotHttp();
		}
		httpClient.sendByGet(urlStr, route);
	}

	public void handleResponse()
	{
		if (FeatureConfig.isTitan())
		{
			if (httpClient == null)
				httpClient = new GlotHttp();

			if (!httpClient.isBusy())
			{
				if (FeatureConfig.getTrackingHost() != null
						&& !FeatureConfig.getTrackingHost().equals(""))
					etsUrl = FeatureConfig.getTrackingHost();
				else
					etsUrl = trackingUrlTemplate;
				if (etsUrl != null)
					state = STATE_NONE;

				enabled = (httpClient.responseCode != 403);
			}
		}
		else
		{
			// httpClient is non-null here because getEtsUrl, the only place that sets
			// STATE_LOOKUP, calls fetchConfig in this mode, and sendRequest creates the client.
			if (!httpClient.isBusy())
			{
				if (httpClient.redirectUrl != null)
				{
					if (httpClient.responseCode == HttpURLConnection.HTTP_MOVED_TEMP /*302*/)
					{
						redirectUrl = httpClient.redirectUrl;
						redirectPending = true;
						AppUtils.logDebug("REDIRECT TO URL: " + redirectUrl);
						// Going back to STATE_NONE with etsUrl still null makes the next getEtsUrl
						// call set STATE_LOOKUP again and follow the stored redirect.
						state = STATE_NONE;
					} else {
						try {
							// The reply body is read from the same redirectUrl field that carries
							// a 302 target.
							String responseStr = httpClient.redirectUrl;
							if(fetchingDataCenters) 
							{
								JSONArray arrayOfDCs = new JSONArray(responseStr);
								for(int i = 0; i < arrayOfDCs.length(); i++) {
									JSONObject dcObject = arrayOfDCs.getJSONObject(i);
									// Takes the first entry whose preferred flag is true; an entry
									// without a name sets dataCenter to "", which skips the
									// follow-up request.
									if(dcObject.has("preferred") && dcObject.getBoolean("preferred")) {
										dataCenter = dcObject.has("name") ? 
												dcObject.getString("name") : "";
										AppUtils.logDebug("data center received: "+dataCenter);
										break;
									}
								}
								fetchingDataCenters = false;
								if(dataCenter != null && !dataCenter.isEmpty()) {
									fetchConfig();
								}
							} else {
								JSONObject json = new JSONObject(responseStr);
	
								// getString throws when a key is missing and the catch only logs
								// it; if only gdid is missing, etsUrl is set but state stays
								// STATE_LOOKUP.
								etsUrl = json.getString("etsv2");
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
										&& etsUrl.startsWith("https"))
									etsUrl = etsUrl.replaceFirst("https", "http");
	
								String gdid_key = "gdid";
								gdid = json.getString(gdid_key);
								if (etsUrl != null || gdid != null)
									state = STATE_NONE;
							}
						} catch (JSONException e) {
							AppUtils.logInfo(e.toString());
						}
	
					}
				} else {
					if (httpClient.redirectUrl == null) {
						AppUtils.logInfo("RESPONSE NULL (" + CONFIG_BASE_URL + appId + ") - " + httpClient.responseCode);
					}
				}
				enabled = (httpClient.responseCode != 403);
			}
		}
	}
	
	public boolean isResolved() {
		switch (state) {
		case STATE_LOOKUP:
			handleResponse();
			break;
		}
		return (etsUrl != null);
	}
	
	public String getGdid() {
		return (gdid != null) ? gdid : "0"; 
	}

	public boolean hasDataCenter() {
		return (dataCenter != null && !dataCenter.isEmpty());
	}
	
	public String getEtsUrl() {
		if (etsUrl != null) {
			return etsUrl;
		}
		// Marks the lookup pending; in Titan mode no request is sent here, and handleResponse
		// fills etsUrl from FeatureConfig.
		state = STATE_LOOKUP; 
		
		if (!FeatureConfig.isTitan())
			fetchConfig();
		
		return "0";
	}
	
}
