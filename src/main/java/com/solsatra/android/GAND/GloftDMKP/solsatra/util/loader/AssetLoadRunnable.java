/*
 * Runs a LoadTask on the thread it is started on; loadAsset starts one on a new thread for each
 * asset read.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

class AssetLoadRunnable implements Runnable {

    final ResourceReader owner;
    final LoadTask task;

    AssetLoadRunnable(ResourceReader iOwner, LoadTask iTask) {
        owner = iOwner;
        task = iTask;
    }

    @Override
    public void run() {
      task.execute();
    }
}
