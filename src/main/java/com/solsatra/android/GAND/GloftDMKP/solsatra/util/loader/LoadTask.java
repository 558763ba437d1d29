/*
 * A unit of work that the load and write runnables execute on their own threads.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

interface LoadTask {
    void execute();
}
