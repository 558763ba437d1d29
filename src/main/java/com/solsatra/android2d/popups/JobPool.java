/*
 * Builds a fixed set of fifteen workers when the pool is constructed, passing the pool to each
 * one.
 */
package com.solsatra.android2d.popups;

final class JobPool
{
  private JobWorker[] workers = new JobWorker[15];
  
  JobPool(PopUpsServer paramPopUpsServer)
  {
    for (int i = 0; i < 15; i++) {
      this.workers[i] = new JobWorker(this);
    }
  }
}
