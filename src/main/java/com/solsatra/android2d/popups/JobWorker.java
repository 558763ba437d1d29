/*
 * Declares the worker type that the pool creates, fifteen at a time, passing itself to each.
 */
package com.solsatra.android2d.popups;

final class JobWorker
{
  JobWorker(JobPool paramJobPool) {}
}
