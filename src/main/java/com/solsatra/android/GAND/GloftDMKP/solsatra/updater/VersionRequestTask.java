/*
 * Sends the version request on a background thread and passes the response body, as RESULT in a
 * Bundle, to a ResultCallback on the UI thread. The Bundle given to execute carries URL,
 * HTTPMethod and an optional serialKey; device and game identifiers are sent as headers. An
 * X-Mandatory header of "1" sets owner.mandatory. IO failures set owner.failed and return "error",
 * which ResultHandler treats as failure.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.DeviceInfo;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.HdidManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * The Class VersionRequestTask.
 */
class VersionRequestTask extends AsyncTask {
	
	/** The owner. */
	final UpdateChecker owner;
	
	/** The callback. */
	private ResultCallback callback;

	/**
	 * Instantiates a new version request task.
	 *
	 * @param owner the owner
	 * @param callback the callback
	 */
	VersionRequestTask(UpdateChecker owner, ResultCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	/**
	 * Fetch version
	 *
	 * @param params the params
	 * @return the string
	 */
	protected String fetchVersion(Bundle... params) {
		// HTTPMethod must be a name setRequestMethod accepts, such as "GET" or "POST". Otherwise
		// its ProtocolException, an IOException, yields "error".
		String urlToRead = params[0].getString("URL");
		String method = params[0].getString("HTTPMethod");
		// Without a serialKey, the x-gl-d header is sent with an empty value.
		String serialKey = params[0].getString("serialKey", "");
		Logger.log("Updater", "url= " + urlToRead);
		String result = "";
		try {
			URL url = new URL(urlToRead);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// setFollowRedirects is static, so it applies to every HttpURLConnection the process
			// creates afterward, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			conn.setRequestProperty("x-gl-d", serialKey);
			conn.setRequestProperty("x-android-os-build-model", Build.MODEL);
			conn.setRequestProperty("x-up-gl-subno", DeviceInfo.getInstance().getDefaultDeviceId());
			conn.setRequestProperty("x-up-gl-hdidfv", HdidManager.getInstance().getHdid());
			conn.setRequestProperty("x-up-gl-gamecode", GameConfig.getInstance().getValue("GAME-IGP-CODE"));
			conn.setRequestProperty("Accept", "application/com.solsatra.ecomm.android.iap-v1.1+plain");
			conn.setRequestMethod(method);
			// The first getResponseCode sends the request; the second call reuses the stored code.
			conn.getResponseCode();
			// The caller's Bundle is emptied here, so it cannot be reused for another execute.
			params[0].clear();
			int responseCode = conn.getResponseCode();
			String strMandatoryUpdate = conn.getHeaderField("X-Mandatory");
			if (strMandatoryUpdate != null && strMandatoryUpdate.equals("1")) {
				Logger.log("Updater", "X-Mandatory present");
				this.owner.mandatory = true;
			}
			Logger.log("Updater", "responseCode = " + String.valueOf(responseCode));
			Logger.log("Updater", "strMandatoryUpdate = " + strMandatoryUpdate);
			Logger.log("Updater", "mUpdateMandatory = " + this.owner.mandatory);
			InputStream is;
			// Any 2xx code reads the normal body. Other codes read the error body, and return ""
			// if there is none.
			if (responseCode / 100 == 2) {
				Logger.log("Updater", "Server response ok");
				is = conn.getInputStream();
			} else {
				Logger.log("Updater", "Server response error");
				is = conn.getErrorStream();
				if (is == null) {
					return result;
				}
			}


			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder response = new StringBuilder();
			String line;
			// readLine drops line breaks, so "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			result = response.toString();
			Logger.log("Updater", "responseBody= " + result);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			result = "error";
			this.owner.failed = true;
			e.printStackTrace();
		} catch (IOException e) {
			result = "error";
			this.owner.failed = true;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deliver result
	 *
	 * @param result the result
	 */
	protected void deliverResult(String result) {
		Bundle response = new Bundle();
		response.putString("RESULT", result);
		// Called from onPostExecute, so the callback runs on the UI thread.
		this.callback.onResult(response);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// The cast needs an actual Bundle[] passed to execute; only the first Bundle is read.
		return fetchVersion((Bundle[]) params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}
}
