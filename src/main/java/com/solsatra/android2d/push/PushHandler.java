package com.solsatra.android2d.push;

import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotificationManager;

/**
 * Adds nothing of its own; all behaviour comes from PushNotificationManager.
 */
public class PushHandler extends PushNotificationManager
{

    public PushHandler()
    {
    }
}
