/*
 * Parses the plain-text version response from VersionRequestTask into the shared UpdateChecker. It
 * either fills newVersion, downloadUrl, wrapperVersion and apkPath, or sets failed; either way it
 * sets done last.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

/**
 * The Class ResultHandler.
 */
class ResultHandler extends ResultCallback {

	/** The checker. */
	final UpdateChecker checker;

	/**
	 * Instantiates a new result handler.
	 *
	 * @param checker the checker
	 */
	ResultHandler(final UpdateChecker checker) {
		this.checker = checker;
	}

	/* (non-Javadoc)
	 * @see com.solsatra.android.GAND.GloftDMKP.solsatra.updater.ResultCallback#onResult(android.os.Bundle)
	 */
	@Override
	public void onResult(Bundle data) {
		String response = data.getString("RESULT");
		Logger.log("Updater", "Send new version request result:" + response);

		// The check matches "error" in any case and anywhere in the body, including the "error"
		// string VersionRequestTask returns on network failure. An empty body fails the
		// DOWNLOAD_URL check and also sets failed.
		if (!response.toLowerCase().contains("error")) {
			if (response.length() > "\\[DOWNLOAD_URL\\]=".length() && response.contains("[DOWNLOAD_URL]=")) {
				String[] split = response.split("\\[DOWNLOAD_URL\\]=");
				String old_part = split[0];
				String[] list = old_part.split("\\[WRAPPER_VERSION_AVAILABLE\\]=");
				String new_version_info = list[0];

				String[] list2 = new_version_info.split("=");
				this.checker.newVersion = list2[1].trim();
				String header_part = split[1];
				this.checker.downloadUrl = header_part;
				if (list.length > 1) {
					this.checker.wrapperVersion = list[1];
				}
				this.checker.apkPath = GameConfig.getInstance().getFilesDir() + "/update.apk";
				Logger.log("Updater", "New apk name: " + this.checker.apkPath);
			} else {
				this.checker.failed = true;
			}
		} else {
			this.checker.failed = true;
		}
		this.checker.done = true;
	}
}
