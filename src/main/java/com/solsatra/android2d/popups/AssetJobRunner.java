/*
 * Background worker loop that processes queued asset jobs one at a time. Each pass drops finished
 * jobs from the head of the queue, checks the first remaining job's etag, and downloads the asset
 * only when that etag changed. Every job is marked finished whatever the outcome, so the next pass
 * removes it. The loop polls every 100 ms and ends only when active turns false.
 */
package com.solsatra.android2d.popups;

final class AssetJobRunner
  implements Runnable
{
  PopUpsServer server;
  private PopUpsServer owner;
  
  AssetJobRunner(PopUpsServer owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    JobPool localJobPool = new JobPool(this.owner);
    // requestAsset refuses jobs until this flag is set, so nothing is queued before the worker is
    // running.
    this.owner.started = true;
    while (this.server.active)
    {
      AssetJob localAssetJob = null;
      if (this.server.hasQueuedJobs)
      {
        // Drop finished jobs from the head of the queue
        while ((!this.server.jobQueue.isEmpty()) && (this.server.jobQueue.firstElement().finished)) {
          this.server.jobQueue.remove(0);
        }
        if (!this.server.jobQueue.isEmpty()) {
          localAssetJob = this.server.jobQueue.firstElement();
        }
        // Stays true while the job just taken is still in the queue; it becomes false only after
        // that job is finished and pruned on a later pass.
        this.server.hasQueuedJobs = !this.server.jobQueue.isEmpty();
      }
      if (localAssetJob != null)
      {
        if ((PopUpsServer.checkAssetEtag(this.server, localAssetJob, localJobPool)) && (this.server.active)) {
          PopUpsServer.downloadAsset(this.server, localAssetJob, localJobPool);
        }
        // Set even when the etag matched or the download failed, so a job is never retried; a new
        // requestAsset call is needed.
        localAssetJob.finished = true;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException localInterruptedException) {}
    }
  }
}
