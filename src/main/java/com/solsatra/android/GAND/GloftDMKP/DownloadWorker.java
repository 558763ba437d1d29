/*
 * Downloads an update package over HTTP into DownloadConfig.downloadDirectory and then opens it
 * with the package installer. The loop reads 8 KB chunks, holds each one while ErrorDialogs.paused
 * is set, and writes it to the file. After each chunk it updates the shared DownloadProgress value
 * and posts a UI-thread task that copies it into the owner's dialog. On success it clears
 * DownloadConfig.busy, closes the dialog through DismissTask and starts the installer; any
 * exception goes to the owner's showError instead.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

/**
 * Downloads the update package from the owner's statusText URL into DownloadConfig.downloadDirectory,
 * keeping DownloadProgress and the dialog's bar current and waiting while the dialog is paused,
 * then hands the file to the package installer. Any failure goes to the owner's error dialog.
 */
final class DownloadWorker implements Runnable {
	private ErrorDialogs owner;
	private DialogCallback callback;

	DownloadWorker(ErrorDialogs owner, DialogCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void run() {
		HttpURLConnection conn = null;
		try {
			// The file name comes from the MIDlet-Name property with spaces removed; for example,
			// "My Game" becomes "MyGame.apk".
			String apkName = MIDlet.getProperty(MIDlet.activeMidlet, "MIDlet-Name").replaceAll(" ", "") + ".apk";
			// Characters outside letters, digits, dot and dash become underscores, and the
			// extension is swapped; for example, "MyGame.apk" becomes "MyGame.bin".
			String fname = apkName.replaceAll("[^a-zA-Z0-9.-]", "_").replaceAll(".apk", ".bin");
			File dir = new File(DownloadConfig.downloadDirectory);
			dir.mkdirs();
			File file = new File(dir, fname);
			conn = (HttpURLConnection) new URL(this.owner.statusText).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0;
			int n;
			while ((n = in.read(buf)) > 0) {
				// The check runs before every write, polling every 200 ms, so a paused dialog
				// stops the file from growing mid-download.
				while (ErrorDialogs.paused)
					Thread.sleep(200);
				out.write(buf, 0, n);
				done += n;
				// When the server sends no length, getContentLength is -1 and the percentage is
				// left alone; for example, 500 of 1000 bytes gives 50.0.
				if (total > 0)
					DownloadProgress.downloadProgress = done * 100.0f / total;
				ErrorDialogs.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog is read when the task runs, so an update posted after
						// DismissTask has cleared it does nothing.
						DownloadingDialog dialog = DownloadWorker.this.owner.progressDialog;
						if (dialog != null && dialog.progressBar != null) {
							dialog.progressBar.setProgress((int) DownloadProgress.downloadProgress);
							dialog.progressText.setText((int) DownloadProgress.downloadProgress + "%");
						}
					}
				});
			}
			out.close();
			in.close();
			// Busy is cleared before the installer starts, so a new download may begin while it is
			// showing.
			DownloadConfig.busy = false;
			ErrorDialogs.activity.runOnUiThread(new DismissTask(this.owner));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ErrorDialogs.activity.startActivity(install);
		} catch (Exception e) {
			this.owner.showError(this.callback);
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (conn != null)
				conn.disconnect();
		}
	}
}
