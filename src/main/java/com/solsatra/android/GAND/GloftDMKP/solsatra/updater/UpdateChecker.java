package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;

import java.io.File;

/**
 * The Class UpdateChecker.
 */
public class UpdateChecker {
	

	/** The listener. */
	com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2 listener;
	
	/** The package manager. */
	protected PackageManager packageManager;
	
	/** The apk path. */
	String apkPath;
	
	/** The new version. */
	String newVersion;
	
	/** The wrapper version. */
	String wrapperVersion;
	
	/** The package name. */
	String packageName;
	
	/** The download url. */
	String downloadUrl;
	
	/** The done marker. */
	volatile boolean done;
	
	/** The mandatory marker. */
	boolean mandatory;
	
	/** The failed marker. */
	boolean failed;
	
	/** The method. */
	HttpMethod method;
	
	/** The progress text. */
	String progressText;
	
	/** The temp path. */
	final String tempPath = GameConfig.getInstance().getFilesDir() + "/tmp";
	
	/** The strings. */
	StringResources strings;

	/** The download task. */
	private DownloadTask downloadTask;

	/**
	 * Instantiates a new update checker.
	 */
	public UpdateChecker() {
		// done is volatile so a poller on another thread sees it change. The other fields are
		// plain, so read them after isDone() returns true.
		this.mandatory = false;
		this.failed = false;
		this.method = HttpMethod.GET;
		this.newVersion = "";
		this.wrapperVersion = "";
		this.downloadUrl = "";
		this.strings = StringResources.getInstance();

		// A temp file left from an earlier run is removed, so it is never renamed as if it were a
		// finished download.
		File old_tmp = new File(this.tempPath);
		if (old_tmp.exists()) {
			old_tmp.delete();
		}
	}

	/**
	 * Gets the method
	 *
	 * @return the method
	 */
	public HttpMethod getMethod() {
		return this.method;
	}

	/**
	 * Sets the package manager
	 *
	 * @param pm the new package manager
	 */
	public void setPackageManager(PackageManager pm) {
		this.packageManager = pm;
	}

	/**
	 * Start download
	 *
	 * @param modal the modal
	 */
	public void startDownload(com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertDialog2 modal) {
		// apkPath must be set first, by setApkFileName, a successful checkForUpdate or
		// useSampleUpdate. If the file already exists, no download starts and done is true at
		// once.
		File apk = new File(this.apkPath);
		this.failed = false;
		if (!apk.exists()) {
			Logger.log("Updater", "Starting connection");
			this.listener = modal;
			// Cleared before execute, so a poller does not see the previous run's true.
			this.done = false;
			this.downloadTask = new DownloadTask(this);
			this.downloadTask.execute(new String[]{this.downloadUrl});
		} else {
			Logger.log("Updater", "No need to download");
			this.done = true;
		}
	}

	/**
	 * Sets the method
	 *
	 * @param method the new method
	 */
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * Sets the apk file name
	 *
	 * @param fileName the new apk file name
	 */
	public void setApkFileName(String fileName) {
		this.apkPath = GameConfig.getInstance().getFilesDir() + "/" + fileName;
	}

	/**
	 * Cancel download
	 */
	public void cancelDownload() {
		if (this.downloadTask != null) {
			// Stops the task at its next chunk; the task then marks the download failed and
			// deletes the temp file.
			this.downloadTask.cancel();
		}
	}

	/**
	 * Sets the download url
	 *
	 * @param url the new download url
	 */
	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	/**
	 * Checks if is failed
	 *
	 * @return true, if is failed
	 */
	public boolean isFailed() {
		return (this.failed);
	}

	/**
	 * Gets the package name
	 *
	 * @return the package name
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * Gets the apk path
	 *
	 * @return the apk path
	 */
	public String getApkPath() {
		return this.apkPath;
	}

	/**
	 * Gets the new version
	 *
	 * @return the new version
	 */
	public String getNewVersion() {
		return this.newVersion;
	}

	/**
	 * Gets the wrapper version
	 *
	 * @return the wrapper version
	 */
	public String getWrapperVersion() {
		return this.wrapperVersion;
	}

	/**
	 * Gets the download url
	 *
	 * @return the download url
	 */
	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	/**
	 * Checks if is done
	 *
	 * @return true, if is done
	 */
	public boolean isDone() {
		return this.done;
	}

	/**
	 * Checks if is mandatory
	 *
	 * @return true, if is mandatory
	 */
	public boolean isMandatory() {
		return this.mandatory;
	}

	/**
	 * Gets the progress text
	 *
	 * @return the progress text
	 */
	public String getProgressText() {
		return this.progressText;
	}

	/**
	 * Use sample update
	 *
	 * @return always true
	 */
	public boolean useSampleUpdate() {
		// Fills fixed values and sets done at once, with no network call.
		this.failed = false;
		this.newVersion = "9.9.9";
		this.wrapperVersion = "3.3.3";
		this.downloadUrl = "https://files.example/resources/sample_update.apk";
		this.apkPath = GameConfig.getInstance().getFilesDir() + "/update.apk";
		this.done = true;
		Logger.log("Updater", "New apk name: " + this.apkPath);
		return true;
	}

	/**
	 * Check for update; the result arrives asynchronously
	 *
	 * @return always true
	 */
	public boolean checkForUpdate() {
		this.failed = false;
		Logger.log("Updater", "Ask server if there is new version");
		String serialKey = GameConfig.getInstance().getSerialKey();

		// Cleared before the request; ResultHandler sets it again when the response arrives.
		this.done = false;

		Bundle data = new Bundle();
		String url = FeatureConfig.getUpdatingApi();
		String wrapperVersion = GameConfig.getInstance().getWrapperVersion();

		Logger.log("Updater", "Wrapper version is : " + wrapperVersion);
		// The configured API URL carries #KEY# and #WRAPPER_VERSION# placeholders.
		url = url.replace("#KEY#", serialKey);
		url = url.replace("#WRAPPER_VERSION#", wrapperVersion);
		data.putString("URL", url);
		// The version request is always GET; method only affects the download.
		data.putString("HTTPMethod", "GET");
		data.putString("serialKey", serialKey);
		Logger.log("Updater", "url: " + url);
		VersionRequestTask task = new VersionRequestTask(this, new ResultHandler(this));
		task.execute(new Bundle[]{data});
		return true;
	}

}
