/*
 * Holds one asset request: the id, a hashed key that isQueued compares along with the id to spot
 * duplicates, the etag checked against the server, and a finished flag the worker sets after
 * processing.
 */
package com.solsatra.android2d.popups;

import com.solsatra.android2d.popups.storage.LocalFileStore;

final class AssetJob
{
  String assetId;
  String assetKey;
  String assetEtag = "";
  boolean finished = false;
  
  AssetJob(PopUpsServer server, String assetId)
  {
    this.assetKey = LocalFileStore.hashName(assetId);
    this.assetId = assetId;
  }
}
