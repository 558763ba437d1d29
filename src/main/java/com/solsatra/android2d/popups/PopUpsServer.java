/*
 * Downloads and caches popup asset bundles. requestAsset adds an AssetJob to jobQueue. The
 * AssetJobRunner worker takes each job and calls checkAssetEtag, then downloadAsset when the
 * server etag differs from the cached one. Both methods start an asynchronous RmsStore request and
 * block in waitForCallback until onAssetCallback stores a result with the matching request type
 * and tag. Those results go into static fields that resetCallback clears, so only one request can
 * be outstanding at a time.
 */
package com.solsatra.android2d.popups;

import com.solsatra.android2d.popups.storage.LocalFileStore;
import com.solsatra.gllib.stream.RequestTypes;
import com.solsatra.gllib.stream.RmsStore;
import java.io.File;
import java.util.Vector;

public final class PopUpsServer
{
  boolean started = false;
  /**
   * Cleared to stop the worker loop; downloadAsset also skips unpacking when it is false.
   */
  boolean active = true;
  private static int callbackId = -1;
  private static String callbackTag;
  static String callbackEtag;
  static Exception callbackError = null;
  /**
   * Outcome set by waitForCallback: 0 for success, the HTTP code when it is above 200, or -1 when
   * an exception was reported.
   */
  static int callbackStatus = 0;
  static int callbackHttpCode = 0;
  Vector<AssetJob> jobQueue = new Vector<>();
  boolean hasQueuedJobs = false;
  Vector<String> pendingAssetIds = new Vector<>();
  Thread workerThread = null;
  
  public static void onAssetCallback(int requestType, String etag, String tag, int httpCode, Exception error)
  {
    // The prefix matches both the etag tag and the asset tag, so either request's result is
    // stored; waitForCallback then compares the exact tag.
    if (tag.startsWith("popuplib_getAsset"))
    {
      callbackId = requestType;
      callbackEtag = etag;
      callbackTag = tag;
      callbackHttpCode = httpCode;
      callbackError = error;
    }
  }
  
  // Asks the server for the asset's etag and tells whether it differs from the cached one.
  static boolean checkAssetEtag(PopUpsServer server, AssetJob job, JobPool pool)
  {
    boolean changed = false;
    if ((RmsStore.isNetworkAvailable()) && (job != null))
    {
      // The etag saved by an earlier successful download lives in <assetId>_etg inside the asset's
      // hashed directory; without that file the job keeps its initial etag.
      String etag = LocalFileStore.readFile(LocalFileStore.buildHashedPath("popup_lib_wd", job.assetId), job.assetId + "_etg");
      if (etag != null) {
        job.assetEtag = etag;
      }
      new StringBuilder("ThreadUpdate job asset id ").append(job.assetId);
      resetCallback();
      RmsStore.getAssetEtag(job.assetId, "popuplib_getAssetEtag");
      waitForCallback(RequestTypes.REQUEST_ASSET_ETAG, "popuplib_getAssetEtag");
      // Reads the raw HTTP code rather than callbackStatus, so a 302 counts as success here even
      // though waitForCallback records it as status 302.
      if ((callbackHttpCode != 302) && (callbackHttpCode != 200))
      {
        if (callbackError != null) {
          new StringBuilder("GetAssetEtag - FAILED ").append(callbackError.getMessage());
        }
      }
      else
      {
        etag = callbackEtag;
        // For example, a cached etag a1 and a server etag b2 differ, so the job takes b2 and the
        // method returns true; a null server etag returns false.
        if ((etag != null) && (job.assetEtag.compareTo(etag) != 0))
        {
          job.assetEtag = etag;
          changed = true;
          new StringBuilder("PopUpsServer::DoGetAssetEtagJob new etag does not match previously cached").append(job.assetId);
        }
        else if (pool != null)
        {
          new StringBuilder("PopUpsServer::DoGetAssetEtagJob etag match, no download required ").append(job.assetId);
        }
      }
    }
    return changed;
  }
  
  // Downloads the asset's zip, unpacks it and stores the new etag; removes the files on failure.
  static void downloadAsset(PopUpsServer server, AssetJob job, JobPool pool)
  {
    if (job != null)
    {
      resetCallback();
      RmsStore.getAsset(job.assetId, LocalFileStore.getBasePath() + LocalFileStore.buildHashedPath("popup_lib_wd", job.assetId) + "/" + job.assetId + ".zip", "popuplib_getAsset");
      waitForCallback(RequestTypes.REQUEST_ASSET, "popuplib_getAsset");
      // Any nonzero status, whether an HTTP code above 200 or a reported exception, removes the
      // whole hashed asset directory.
      if (callbackStatus == 0)
      {
        if (server.active)
        {
          boolean failed = true;
          if (LocalFileStore.unzip(LocalFileStore.buildHashedPath("popup_lib_wd", job.assetId), job.assetId + ".zip"))
          {
            // The etag is written only after a successful unzip, so the next check compares
            // against the version actually unpacked.
            LocalFileStore.writeFile(LocalFileStore.buildHashedPath("popup_lib_wd", job.assetId), job.assetId + "_etg", job.assetEtag);
            failed = false;
            new StringBuilder().append(job.assetId).append("downloaded and unpacked.");
          }
          if (failed) {
            deleteAssetFiles(job.assetId);
          }
        }
      }
      else
      {
        deleteAssetFiles(job.assetId);
      }
    }
  }
  
  private boolean isQueued(String assetId)
  {
    String assetKey = LocalFileStore.hashName(assetId);
    boolean found = false;
    // Scans the whole queue without stopping early. Only unfinished jobs whose key and id both
    // match count, so a finished job does not block a new request.
    for (int i = 0;; i++)
    {
      if (i < this.jobQueue.size())
      {
        AssetJob job = this.jobQueue.elementAt(i);
        if ((!job.finished) && (assetKey.compareTo(job.assetKey) == 0) && (assetId.compareTo(job.assetId) == 0))
        {
          found = true;
        }
      }
      else
      {
        return found;
      }
    }
  }
  
  public static void deleteAssetFiles(String paramString)
  {
    paramString = LocalFileStore.getBasePath() + LocalFileStore.buildHashedPath("popup_lib_wd", paramString);
    if (new File(paramString).exists())
    {
      // Removes the directory recursively through a shell command and waits for it to exit; errors
      // are caught and only formatted into a message.
      paramString = "rm -r " + paramString;
      try
      {
        Runtime.getRuntime().exec(paramString).waitFor();
        return;
      }
      catch (Exception e)
      {
        new StringBuilder("deleteFiles err:").append(e.toString());
      }
    }
  }
  
  private static void resetCallback()
  {
    // callbackHttpCode and callbackStatus are not cleared here; a matching onAssetCallback
    // overwrites the code before waitForCallback reads it.
    callbackId = -1;
    callbackEtag = "";
    callbackTag = "";
    callbackError = null;
  }
  
  // Polls until onAssetCallback reports the result of the given request.
  static void waitForCallback(int requestType, String tag)
  {
    boolean waiting = true;
    while (waiting)
    {
      // Keeps sleeping 100 ms until onAssetCallback records both the expected request type and the
      // exact tag; there is no timeout.
      if ((callbackId != requestType) || (!callbackTag.equals(tag)))
      {
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException e) {}
        continue;
      }
      // Any code above 200, including a 302 redirect, is reported as that code; for example, a 404
      // leaves callbackStatus at 404.
      if (callbackHttpCode > 200)
      {
        callbackStatus = callbackHttpCode;
        new StringBuilder("http error: ").append(tag).append(" errorcode:").append(callbackHttpCode);
        return;
      }
      if (callbackError != null)
      {
        callbackStatus = -1;
        return;
      }
      waiting = false;
    }
    callbackStatus = 0;
  }
  
  public final boolean requestAsset(String assetId)
  {
    boolean queued = false;
    // Nothing is queued before the worker sets started, and an asset already waiting in an
    // unfinished job is not queued twice.
    if ((this.started) && (!isQueued(assetId)))
    {
      if (ErrorLog.getInstance().hasActiveAsset())
      {
        // While ErrorLog reports an active asset, the id is only kept in pendingAssetIds and the
        // method returns false.
        this.pendingAssetIds.add(assetId);
      }
      else
      {
        this.jobQueue.add(new AssetJob(this, assetId));
        this.hasQueuedJobs = true;
        new StringBuilder("PopUpsServer::DownloadAsset %s added to queue ").append(assetId);
        queued = true;
      }
    }
    return queued;
  }
}
