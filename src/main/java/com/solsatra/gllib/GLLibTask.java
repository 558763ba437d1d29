/*
 * Runnable wrapper whose run simply delegates to GLLib.runTask.
 */
package com.solsatra.gllib;

final class GLLibTask implements Runnable {
   @Override
   public final void run() {
      GLLib.runTask();
   }
}
