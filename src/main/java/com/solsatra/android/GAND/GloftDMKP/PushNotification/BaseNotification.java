/*
 * Holds the settings that each notification builder reads. The constructor gives them defaults:
 * auto-cancel on, when and number zero, and the rest null. Subclasses turn them into a
 * Notification in build.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public abstract class BaseNotification
{
    Context context;
    String message;
    String title;
    PendingIntent contentIntent;
    PendingIntent deleteIntent;
    long when;
    boolean autoCancel;
    /**
     * Count to show on the notification; every build shown here passes it on only when it is above
     * 1.
     */
    int number;
    String[] lines;
    
    public BaseNotification(Context context)
    {
        super();
        
        this.context = context;
        this.message = null;
        this.title = null;
        this.contentIntent = null;
        this.deleteIntent = null;
        this.when = (long) 0;
        this.autoCancel = true;
        this.number = 0;
        this.lines = null;
    }
    
    public abstract Notification build();
}
