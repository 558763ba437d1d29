/*
 * Runnable that fills the URL placeholders with the serial key and carrier data, POSTs the URL,
 * and parses the reply as text. The version sits between "[VERSION_AVAILABLE]=" and
 * "[DOWNLOAD_URL]", and the link starts at the first "http". It records updateStatus and
 * downloadLink in AutoUpdateManager and in preferences. checkDone is set on every exit, including
 * exceptions, for callers polling isCheckDone.
 */
package com.solsatra.android.GAND.GloftDMKP;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

import com.solsatra.android.GAND.GloftDMKP.solsatra.updater.UpdateManager;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android.wrapper.WrapperConfig;

final class VersionCheckTask implements Runnable {
	private String url;

	VersionCheckTask(String url) {
		this.url = url;
	}

	public final void run() {
		try {
			String appVersion = MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Version"); // MIDlet-Version

			String SERIALKEY = AppPaths.getSerialKey();
			String updateDataURL = url.replace("SERIALKEY", SERIALKEY);
			AutoUpdateManager.collectSimInfo();
			updateDataURL = updateDataURL.replace("NETWORK_COUNTRY_ISO", AutoUpdateManager.networkCountryIso);
			// Each _NAME placeholder is replaced before its shorter prefix. Swapping the order
			// would turn NETWORK_OPERATOR_NAME into the operator code followed by "_NAME".
			updateDataURL = updateDataURL.replace("NETWORK_OPERATOR_NAME", AutoUpdateManager.networkOperatorName);
			updateDataURL = updateDataURL.replace("NETWORK_OPERATOR", AutoUpdateManager.networkOperator);
			updateDataURL = updateDataURL.replace("SIM_COUNTRY_ISO", AutoUpdateManager.simCountryIso);
			updateDataURL = updateDataURL.replace("SIM_OPERATOR_NAME", AutoUpdateManager.simOperatorName);
			updateDataURL = updateDataURL.replace("SIM_OPERATOR", AutoUpdateManager.simOperator);
			updateDataURL = updateDataURL.replace("IS_NETWORK_ROAMING", AutoUpdateManager.isNetworkRoaming + "");

			// Only spaces are escaped; other characters in carrier names go into the URL
			// unchanged.
			updateDataURL = updateDataURL.replaceAll(" ", "%20");
			URL urlObj = new URL(updateDataURL);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) urlObj.openConnection(); 
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setConnectTimeout(15000);
			httpUrlConnection.setReadTimeout(15000);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpUrlConnection.connect();
			String answer = "";
			// Any other response code leaves answer empty, and either branch below then saves
			// status 0 and an empty link.
			if (httpUrlConnection.getResponseCode() == 200) {
				answer = AutoUpdateManager.readStream(httpUrlConnection.getInputStream());
			}

			String version = "";
			int start_pos = answer.indexOf("[VERSION_AVAILABLE]=")
					+ "[VERSION_AVAILABLE]=".length();
			int end_pos = answer.indexOf("[DOWNLOAD_URL]");
			if (start_pos >= 0 && end_pos >= 0)
				version = answer.substring(start_pos, end_pos);
			// An update is recognized only when the stored status is positive, the reply is not
			// "0" and contains no "Error", and the version is empty or newer than appVersion
			// according to compareVersions.
			int t = AutoUpdateManager.getUpdateStatus();
			if (t > 0 && !answer.equals("0") && !answer.contains("Error")
					&& (version == "" || UpdateManager.compareVersions(version, appVersion) > 0)) {
				if (answer.indexOf("http") >= 0) {
					// The link runs from the first "http" to the end of the reply, so
					// "[DOWNLOAD_URL]httpABC" gives "httpABC".
					AutoUpdateManager.downloadLink = answer.substring(answer.indexOf("http"));
					if (WrapperConfig.wifiOnly) {

					}
					AutoUpdateManager.updateStatus = AutoUpdateManager.getUpdateStatus();

				} else {

					AutoUpdateManager.downloadLink = "";
					AutoUpdateManager.updateStatus = -1;
				}
			}
			else 
			{
				t = AutoUpdateManager.getUpdateStatus();
				AutoUpdateManager.updateStatus = 0;

				if (answer.contains("http"))
					AutoUpdateManager.downloadLink = answer.substring(answer.indexOf("http"));
				else
					AutoUpdateManager.downloadLink = "";
			}
			
			// Negative values are stored as 0, so -1 is saved as 0.
			int updateStatus = (AutoUpdateManager.updateStatus < 0 ? 0 : AutoUpdateManager.updateStatus);
			AppPaths.setPreference("PREFERENCE_UPATE_STATUS_" + appVersion,
					Integer.valueOf(updateStatus), "AUTOUPDATE");

			AutoUpdateManager.saveDownloadLink(AutoUpdateManager.downloadLink);
			AutoUpdateManager.checkDone = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AutoUpdateManager.checkDone = true;
		} catch (SocketTimeoutException e) {
			AutoUpdateManager.checkDone = true;
			e.printStackTrace();
		} catch (IOException e) {
			AutoUpdateManager.checkDone = true;
			e.printStackTrace();
		} catch (Exception e) {
			AutoUpdateManager.checkDone = true;
			e.printStackTrace();
		}
	}
}
