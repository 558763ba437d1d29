/*
 * Builds a notification with the platform builder and an expanded style. Big text is the default;
 * it is replaced by a big picture when online mode has a token and PushImageHelper holds a bitmap,
 * or else by an inbox list when more than one line is set. On newer platforms it picks a
 * PushNotifier channel (default or silent, by the quiet window), then switches to the custom
 * channel when a custom raw sound resolves. Outside quiet time the custom sound or DEFAULT_ALL is
 * applied, as in the other builders.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.solsatra.android.GAND.GloftDMKP.R;

public final class StyledNotification extends BaseNotification
{
     public StyledNotification(Context context)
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
        // Fallback expanded style; a later setStyle replaces it, since the builder keeps a single
        // style.
        builder.setStyle(new Notification.BigTextStyle().bigText(message));

        // Optional attributes
        
        builder.setTicker(title);
        builder.setAutoCancel(autoCancel);
        // SDK_INT above M means Nougat or later, where the time is hidden unless requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            builder.setShowWhen(true);
        // Above N_MR1 means Oreo or later, where a channel is needed; the channel chosen here may
        // be replaced by the custom one below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
        {
            if (!PushPreferences.isQuietTime(context))
            	builder.setChannelId(PushNotifier.channelDefault);
        	else
        		builder.setChannelId(PushNotifier.channelSilent);
        }

        // getBitmap is called twice, once for this check and once for the picture itself.
        if (PushNotifier.onlineEnabled && PushNotifier.onlineToken != null && PushImageHelper.getBitmap() != null)
        {
            Notification.BigPictureStyle pictureStyle = new Notification.BigPictureStyle();
            pictureStyle.setBigContentTitle(title);
            pictureStyle.setSummaryText(message);
            pictureStyle.bigPicture(PushImageHelper.getBitmap());
            builder.setStyle(pictureStyle);
        }
        else
            if (lines != null && lines.length > 1)
            {
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                // Lines are added last to first, so lines of a, b, c show in the inbox as c, b, a.
                for (int i = lines.length - 1; i >= 0; i--)
                    inboxStyle.addLine(lines[i]);
                builder.setStyle(inboxStyle);
            }
        
        // The quiet window is read from preferences again here; in quiet time no sound or defaults
        // are set.
        if (!PushPreferences.isQuietTime(context))
        {
	        if (PushNotifier.customSoundEnabled && PushNotifier.customSoundName != null)
	        {
	            try {
	            	if (context.getResources().getIdentifier(PushNotifier.customSoundName, "raw", context.getPackageName()) > 0)
	                {
	                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + PushNotifier.customSoundName);
	                    builder.setSound(soundUri);
	                    builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
	                    // On Oreo and later the channel, not setSound, decides the sound played,
	                    // so the custom channel replaces the one chosen above.
	                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
		            		builder.setChannelId(PushNotifier.channelCustom);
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
        
        return builder.build();
    }
}
