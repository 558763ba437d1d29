/*
 * Runnable that logs, prepares customer care through DmkOnline, and then builds the customer care
 * URL through OnlineUtils.
 */
package com.solsatra.android.GAND.social;

final class CustomerCareOpener implements Runnable
{
    @Override
    public final void run()
    {
        com.solsatra.android.GAND.engine.Log2.info("BanningAndVersioning", "Opening customer care...");
        DmkOnline.prepareCustomerCare();
        com.solsatra.net.OnlineUtils.buildCcUrl(false, false, null, true, 0);
    }
}
