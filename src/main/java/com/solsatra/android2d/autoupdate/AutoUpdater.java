/*
 * Adds nothing to AutoUpdateManager beyond a public no-argument constructor.
 */
package com.solsatra.android2d.autoupdate;

import com.solsatra.android.GAND.GloftDMKP.AutoUpdateManager;

public final class AutoUpdater extends AutoUpdateManager
{

    public AutoUpdater()
    {
    }
}
