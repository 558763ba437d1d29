package com.solsatra.android2d.push;

import com.solsatra.android.GAND.GloftDMKP.PushNotification.PushNotifier;

/**
 * Adds nothing of its own; all behaviour comes from PushNotifier.
 */
public class PushHandler extends PushNotifier
{

    public PushHandler()
    {
    }
}
