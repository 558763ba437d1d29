/*
 * Downloads an update file on a background thread into the shared UpdateChecker's tempPath, then,
 * on the UI thread, renames it to apkPath and marks the checker done. All state passes through the
 * checker: this class reads its method, tempPath, apkPath and packageManager, and writes
 * packageName, failed, progressText and done. So tempPath and apkPath must be set before the task
 * is executed. Progress goes from downloadFile through publishProgress to onProgressUpdate, which
 * drives the checker's listener. cancel only sets a flag, and the copy loop checks that flag once
 * per chunk.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The Class DownloadTask.
 */
class DownloadTask extends AsyncTask {
	
	/** The checker. */
	final UpdateChecker checker;
	
	/** The cancelled. */
	private boolean cancelled = false;

	/**
	 * Instantiates a new download task.
	 *
	 * @param checker the checker
	 */
	DownloadTask(final UpdateChecker checker) {
		this.checker = checker;
	}

	/**
	 * Download file
	 *
	 * @param params the params
	 * @return the string
	 */
	protected String downloadFile(String... params) {
		String downloadURL = params[0];

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			Logger.log("Updater", "Do in background");

			URL url;
			if (this.checker.method == HttpMethod.POST) {
				Logger.log("Updater", "RequestUrl " + downloadURL);
				String body = downloadURL.split("\\?")[1];
				url = new URL(downloadURL.split("\\?")[0]);
				connection = (HttpURLConnection) url.openConnection();

				Logger.log("Updater", "Body = " + body);
				Logger.log("Updater", "Url = " + downloadURL.split("\\?")[0]);

				byte[] postData = body.getBytes(StandardCharsets.UTF_8);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("charset", "utf-8");
				connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
				connection.setUseCaches(false);

				// Writing the body through getOutputStream sends the request, and
				// try-with-resources closes that stream before the response code is read.
				try(DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
					wr.write(postData);
				}
			} else {
				url = new URL(downloadURL);
				connection = (HttpURLConnection) url.openConnection();
			}

			// This is a 3000 ms connect timeout; no read timeout is set, on this connection or on
			// the redirected one.
			connection.setConnectTimeout(3000);
			connection.connect();
			int status = connection.getResponseCode();
			Logger.log("Updater", "Status first call " + status);
			Logger.log("Updater", "value1: " + HttpURLConnection.HTTP_MOVED_TEMP);
			Logger.log("Updater", "value2: " + HttpURLConnection.HTTP_MOVED_PERM);
			Logger.log("Updater", "value3: " + HttpURLConnection.HTTP_SEE_OTHER);
			Logger.log("Updater", "location: " + connection.getHeaderField("Location"));
			// For 302, 301 or 303 the redirect is followed by hand. The Location must contain
			// ".apk", or the task marks the checker failed and writes nothing. Cookies from
			// Set-Cookie are forwarded to the new URL. Any other status falls through, and the
			// first response body is saved.
			if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER) {
				this.checker.packageName = connection.getHeaderField("Package-Name");
				String location = connection.getHeaderField("Location");
				if (!location.contains(".apk")) {
					this.checker.failed = true;
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
					return null;
				}
				Logger.log("Updater", "New URL: " + location);
				String cookies = connection.getHeaderField("Set-Cookie");

				url = new URL(location);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Cookie", cookies);
				connection.setConnectTimeout(3000);
				connection.connect();
			}

			// The percentage below is total*100/fileLength. For example, 524288 bytes of 2097152
			// gives 25.
			int fileLength = connection.getContentLength();
			Logger.log("Updater", "Lenght of file: " + fileLength);
			input = new BufferedInputStream(connection.getInputStream());
			output = new FileOutputStream(this.checker.tempPath);

			byte[] data = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// Cancellation is checked after each read but before that chunk is written. The
				// thrown exception reaches the catch, which deletes the partial file.
				if (this.cancelled) {
					throw new Exception("Stop downloading!");
				}
				total += count;
				// Integer division gives whole megabytes, so 1.5 MB of 10 MB shows " (1Mb/10Mb)".
				this.checker.progressText = " (" + (total / (1024 * 1024)) + "Mb/"
						+ fileLength / (1024 * 1024) + "Mb)";
				publishProgress(new String[]{"" + (int) (total * 100 / fileLength)});
				output.write(data, 0, count);
			}

			output.flush();
		} catch (Exception e) {
			// Deleting the partial temp file keeps onDownloadFinished from renaming it into
			// apkPath; onPostExecute still runs and sets done.
			this.checker.failed = true;
			File old_tmp = new File(this.checker.tempPath);
			if (old_tmp.exists()) {
				old_tmp.delete();
			}
			Logger.log("Updater", "Exception: " + e);
			Logger.logException(e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException ignored) {
				Logger.logException(ignored);
			}
		}
		return null;
	}

	/**
	 * Cancel
	 */
	public void cancel() {
		// Only the flag is set; AsyncTask.cancel is not called, so onPostExecute still runs after
		// the loop throws.
		this.cancelled = true;
	}

	/**
	 * On download finished
	 *
	 * @param result the result
	 */
	protected void onDownloadFinished(String result) {
		Logger.log("Updater", "Finished!");
		File temp = new File(this.checker.tempPath);
		File apk = new File(this.checker.apkPath);
		// The temp file exists only after a download that did not fail. If the redirect gave no
		// Package-Name header, the name is read from the archive itself, with flag value 1.
		if (temp.exists()) {
			temp.renameTo(apk);
			if (this.checker.packageName == null) {
				PackageInfo info = this.checker.packageManager.getPackageArchiveInfo(this.checker.apkPath, 1);
				if (info != null) {
					this.checker.packageName = info.applicationInfo.packageName;
				}
			}
		}
		// done is set whether or not the download worked, so callers must also check failed.
		this.checker.done = true;
	}

	/**
	 * On download progress
	 *
	 * @param progress the progress
	 */
	protected void onDownloadProgress(String... progress) {
		// progress[0] is the percentage string built in downloadFile. The label joins the
		// UPDATE_DOWNLOADING string with the checker's progress text.
		this.checker.listener.setProgress(Integer.parseInt(progress[0]));
		this.checker.listener.setProgressText(this.checker.strings.getString("UPDATE_DOWNLOADING") + this.checker.getProgressText());
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// The cast requires the caller to pass an actual String[] to execute, with the URL first.
		return downloadFile((String[]) params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		onDownloadFinished((String) result);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		//noinspection deprecation
		super.onPreExecute();
		Logger.log("Updater", "PreExecute");
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		onDownloadProgress((String[]) values);
	}
}
