/*
 * Builds a notification with the support library's NotificationCompat builder from the inherited
 * fields, using the launcher mipmap as small icon. Sound and defaults are set only outside the
 * quiet window kept by PushPreferences. A custom raw sound named in PushNotifier is used when it
 * resolves to a resource; otherwise, or on any exception, DEFAULT_ALL is used.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solsatra.android.GAND.GloftDMKP.R;

public final class CompatNotification extends BaseNotification
{
    public CompatNotification(Context context)
    {
        super(context);
    }
    
    @Override
    public final Notification build()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        // Required attributes
        
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);

        // Optional attributes
        
        builder.setTicker(title);
        builder.setAutoCancel(autoCancel);

        // Inside the quiet window neither defaults nor sound are set, so the notification gets no
        // default sound, vibration or lights.
        if (!PushPreferences.isQuietTime(context))
        {
	        if (PushNotifier.customSoundEnabled && PushNotifier.customSoundName != null)
	        {
	            try {
	            	// getIdentifier returns 0 when no raw resource has that name, so a missing
	            	// custom sound falls back to DEFAULT_ALL.
	            	if (context.getResources().getIdentifier(PushNotifier.customSoundName, "raw", context.getPackageName()) > 0)
	                {
	                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + PushNotifier.customSoundName);
		            	
		            	// Plays the custom sound on the default audio stream.
		            	builder.setSound(soundUri, Notification.STREAM_DEFAULT);
	                    // DEFAULT_SOUND is left out of the flags, so the custom sound URI set just
	                    // above is not replaced by the default sound.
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

        // Counts of 0 or 1 are left unset, so the number shows only when several pushes are
        // stacked.
        if (number > 1)
        	builder.setNumber(number);
        if (deleteIntent != null)
        	builder.setDeleteIntent(deleteIntent);
        
        return builder.build();
    }
}
