/*
 * Aborts the owner's update download when the network connection type changes while that download
 * is running.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.updater;

import com.solsatra.android.GAND.GloftDMKP.solsatra.util.updater.ConnectionListener;

class DownloadProgressListener implements ConnectionListener {
   final UpdateManager owner;

   DownloadProgressListener(UpdateManager owner) {
      this.owner = owner;
   }

   @Override
   public void onConnectionChanged(int oldType, int newType) {
      // Connection changes outside an unfinished download are ignored, and the old and new types
      // are never inspected.
      if (!this.owner.versionInfo.isDone() && this.owner.state == UpdateState.ST_NEW_VERSION_DOWNLOAD) {
         this.owner.versionInfo.cancelDownload();
      }

   }
}
