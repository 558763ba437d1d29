/*
 * Builds a notification with the platform Notification.Builder from the inherited fields, using
 * the pn_status_icon drawable as small icon. Outside the quiet window from PushPreferences it
 * applies PushNotifier's custom raw sound when that resolves to a resource, and DEFAULT_ALL
 * otherwise.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.solsatra.android.GAND.GloftDMKP.R;

public final class PlatformNotification extends BaseNotification
{
    public PlatformNotification(Context context)
    {
        super(context);
    }
    
    @Override
    public final Notification build()
    {
        Notification.Builder builder = new Notification.Builder(context);
        
        // Required attributes
        
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.pn_status_icon);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);

        // Optional attributes
        
        builder.setTicker(title);
        builder.setAutoCancel(autoCancel);

        // In quiet time no sound or defaults are set, so the notification arrives without default
        // sound, vibration or lights.
        if (!PushPreferences.isQuietTime(context))
        {
	        if (PushNotifier.customSoundEnabled && PushNotifier.customSoundName != null)
	        {
	            try {
	            	// A result of 0 means no raw resource has that name, which falls back to
	            	// DEFAULT_ALL.
	            	if (context.getResources().getIdentifier(PushNotifier.customSoundName, "raw", context.getPackageName()) > 0)
	                {
	                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + PushNotifier.customSoundName);
		            	builder.setSound(soundUri);
	                    // DEFAULT_SOUND is omitted so the custom sound set just above stays in
	                    // effect.
	                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	                }
	                else
	                    builder.setDefaults(Notification.DEFAULT_ALL);
	            } catch (Exception e) {
	                builder.setDefaults(Notification.DEFAULT_ALL);
	                e.printStackTrace();
	            }
	        }
            else
                builder.setDefaults(Notification.DEFAULT_ALL);
        }
        
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), IconResources.getLargeIconId()));

        // Counts of 0 or 1 are not shown.
        if (number > 1)
            builder.setNumber(number);
        if (deleteIntent != null)
            builder.setDeleteIntent(deleteIntent);
        
        // getNotification, the deprecated form of build, produces the final Notification.
        return builder.getNotification();
    }
}
