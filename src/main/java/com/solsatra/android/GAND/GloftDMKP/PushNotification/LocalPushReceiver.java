/*
 * Handles the broadcasts that deliver scheduled local pushes. On boot it only notifies Label.
 * Otherwise it reads the alarm-content bundle and copies its string values into a JSON object.
 * When pushes are enabled, it either reschedules the push into the morning window or applies
 * per-type and daily caps before showing it. Icon, image and sound settings are handed to
 * PushNotifier through its static fields, and these must be set before the intent is created and
 * shown. The label id is then reported and the JSON copy is rebroadcast, and any exception ends
 * handling silently.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

import org.json.JSONObject;

public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Runs before the boot check, so Label is initialized on every path, including the
            // boot path.
            Label.ensureInitialized(context);

            // Sau khi máy boot
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                    || "android.intent.action.ACTION_BOOT_COMPLETED".equals(intent.getAction())) {
              Label.onBootCompleted();
              return;
            }
            boolean isEnabled = PushPreferences.isPushEnabled(context);
            Bundle extras = intent.getExtras();

            // Dữ liệu push gửi đi bằng broadcast
            JSONObject pushData = new JSONObject();

            if (extras != null) {

                // The extra's key is the package name plus ".alarm_content". If that bundle is
                // absent, nothing is counted, shown or broadcast.
                Bundle alarmContent = extras.getBundle(context.getPackageName() + ".alarm_content");

                if (alarmContent != null) {
                    String body = null;
                    String subject = null;
                    String type = null;
                    String lId = null;
                    String limit_time = null;
                    String url = null;
                    String infopush = null;

                    // Each key is both captured into the matching local variable (when recognized)
                    // and copied into pushData. The broadcast therefore also carries keys this
                    // method does not use, but only those whose getString value is non-null.
                    for (String key : alarmContent.keySet()) {
                        if (key.equals("body")) {
                            body = alarmContent.getString("body");
                        } else if (key.equals("subject")) {
                            subject = alarmContent.getString("subject");
                        } else if (key.equals("type")) {
                            type = alarmContent.getString("type");
                        } else if (key.equals("url")) {
                            url = alarmContent.getString("url");
                        } else if (key.equals("lID")) {
                            lId = alarmContent.getString("lID");
                        } else if (key.equals("infopush")) {
                            infopush = alarmContent.getString("infopush");
                        } else if (key.equals("limit_time")) {
                            limit_time = alarmContent.getString("limit_time");
                        }
                        try {
                            if (alarmContent.getString(key) != null) {
                                pushData.put(key, alarmContent.getString(key));
                            }
                        } catch (Exception e) {
                        }
                    }

                    // When pushes are disabled, the bundle is still read, but nothing is
                    // rescheduled, counted, shown or broadcast.
                    if (isEnabled) {
                        // limit_time
                        if (limit_time != null && limit_time.equals("1")) {
                            // Tinh thời gian do giờ hiện tại của máy đến 9h sáng
                            Calendar calendar = Calendar.getInstance();
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            int sec = calendar.get(Calendar.SECOND);

                            // Holds the delay in seconds until the next 9:00. The hours 9 through
                            // 13 are treated as inside the window, so 13:59 falls through to
                            // normal display. At 7:30:00 the delay is 32400 - 27000 = 5400 s. At
                            // 20:00:00 it is 32400 - 28800 + 43200 = 46800 s, which is 13 hours,
                            // reaching 9:00 the next day.
                            long timeStart = 9 * 60 * 60; // 9h sáng

                            // nếu giờ hiện tại ko nằm trong khoảng 9h sáng đến 1h chiều
                            if (hour < 9 || hour > 13) {
                                // chiều
                                if (hour > 12) {
                                    // trừ đi số giây hiện tại của máy khỏi thời gian bắt đầu, cộng thêm số giây của 12 giờ.
                                    timeStart = 9 * 60 * 60 - (sec + (((hour - 12) * 60 * 60) + (min * 60))) + 12 * 60 * 60;

                                } else {
                                    // sáng
                                    // trừ đi số giây hiện tại của máy
                                    timeStart -= (sec + ((hour * 60 * 60) + (min * 60)));
                                }

                                // Lên lịch gửi lại push với độ trễ đã tính
                                int groupId = -1;
                                // A missing or unparsable pn_group_ID leaves the group at -1, and
                                // no offset is applied to -1. For example, "305" with type
                                // "launch" becomes 204; with any other type it becomes 104.
                                String groupIdString = alarmContent.getString("pn_group_ID");
                                if (!PushNotifier.isEmpty(groupIdString)) {
                                    try {
                                        groupId = Integer.parseInt(groupIdString);
                                    } catch (Exception e) {
                                    }
                                }
                                if (groupId != -1) {
                                    if (type != null && type.equals("launch")) {
                                        groupId -= 101;
                                    } else {
                                        groupId -= 201;
                                    }
                                }
                                if (lId != null && lId.length() > 0) {
                                    Label.reportLabelId(lId);
                                }
                                // The delay is passed as a decimal string. Returning here means
                                // the rescheduled push uses none of the daily quotas below on this
                                // delivery.
                                PushNotifier.processPushData(context, alarmContent, "" + timeStart, groupId);
                                return;
                            }
                        }

                        // This string from Label.getTimeAfter("0") is what both caps store as the
                        // first-push time and compare with Label.isNewDay.
                        String currentDate = Label.getTimeAfter("0");

                        // Chống spam local push
                        if (infopush != null) {
                            // Per-type cap keyed by infopush. info_<id> is the allowed count, and
                            // 0 disables the cap. count_<id> and time_<id> track usage. For
                            // example, with info 2 and count already 2 on the same day, handling
                            // returns here.
                            SharedPreferences preferences = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            int pn_info = preferences.getInt("info_" + infopush, 0);
                            int pn_count = preferences.getInt("count_" + infopush, 0);
                            if (pn_info != 0) {
                                // lưu thời điểm push đầu tiên
                                if (pn_count == 0) {
                                    // The first counted push of a period records its time, so a
                                    // later push can tell whether a new day has started.
                                    editor.putString("time_" + infopush, currentDate);
                                    editor.commit();
                                }
                                String time_first_push = preferences.getString("time_" + infopush, currentDate);
                                // If the stored time fails Label.isValidTime, it is replaced with
                                // the current one. This restarts the period without resetting the
                                // count.
                                if (!Label.isValidTime(time_first_push)) {
                                    editor.putString("time_" + infopush, currentDate);
                                    editor.commit();
                                    time_first_push = currentDate;
                                }
                                // xét xem qua ngày khác hay k
                                if (Label.isNewDay(time_first_push, currentDate)) {
                                    editor.putInt("count_" + infopush, 0);
                                    editor.putString("time_" + infopush, currentDate);
                                    editor.commit();
                                    pn_count = 0;
                                }

                                // The count is raised and committed before display. A push that
                                // later exits for a missing type or body has still used a slot.
                                if (pn_count < pn_info) {
                                    pn_count++;
                                    editor.putInt("count_" + infopush, pn_count);
                                    editor.commit();
                                } else {
                                    return;
                                }
                            }
                        }


                        // Global daily cap on local pushes. The count and first time are read
                        // directly from "GLPN", but they are written through PushPreferences.
                        SharedPreferences preferences = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
                        int pn_local_count = preferences.getInt("pn_count_push_local", 0);
                        // lưu thời điểm push đầu tiên.
                        if (pn_local_count == 0) {
                            PushPreferences.setFirstPushTime(context, currentDate);
                        }

                        String time_first_push = preferences.getString("pn_time_first_push_local", Label.getTimeAfter("0"));

                        if (!Label.isValidTime(time_first_push)) {
                            PushPreferences.setFirstPushTime(context, currentDate);
                            time_first_push = currentDate;
                        }

                        // xét xem qua ngày khác hay k.
                        if (Label.isNewDay(time_first_push, currentDate)) {
                            PushPreferences.setPushCount(context, 0);
                            PushPreferences.setFirstPushTime(context, currentDate);
                            pn_local_count = 0;
                        }

                        // Allows four pushes per day. With the stored count at 4, the fifth push
                        // returns until Label.isNewDay resets the count to 0.
                        if (pn_local_count < 4) {
                            pn_local_count++;
                            PushPreferences.setPushCount(context, pn_local_count);
                        } else {
                            return;
                        }
                        // Both caps have already been incremented by this point.
                        if (type == null || body == null) {
                            return;
                        }

                        if (PushNotifier.isLocalPushDisabled()) { return; }

                        // These PushNotifier fields are static and shared between pushes. Each
                        // branch resets them when the key is absent, so an earlier push's icon,
                        // image or sound is not reused.
                        if (alarmContent.containsKey("customIcon")) {
                            PushNotifier.pushEnabled = true;
                            PushNotifier.pushToken = alarmContent.getString("customIcon");
                        } else {
                            PushNotifier.pushEnabled = false;
                            PushNotifier.pushToken = null;
                        }

                        if (alarmContent.containsKey("image")) {
                            PushNotifier.onlineEnabled = true;
                            PushNotifier.onlineToken = alarmContent.getString("image");
                            // Called only when an image key is present, after the image value has
                            // been stored.
                            PushImageHelper.loadFallbackImage(context);
                        } else {
                            PushNotifier.onlineEnabled = false;
                            PushNotifier.onlineToken = null;
                        }

                        if (alarmContent.containsKey("sound")) {
                            PushNotifier.customSoundEnabled = true;
                            PushNotifier.customSoundName = alarmContent.getString("sound");
                        } else {
                            PushNotifier.customSoundEnabled = false;
                            PushNotifier.customSoundName = null;
                        }

                        // A null intent skips the notification, but the label id is still reported
                        // and the data is still broadcast.
                        Intent launchIntent = PushNotifier.createIntent(context, type, url, alarmContent);
                        if (launchIntent != null) {
                            PushNotifier.showNotification(context, body, subject, type, launchIntent, alarmContent);
                        }

                        try {
                            if (lId != null && lId.length() > 0) {
                                Label.reportLabelId(lId);
                            }
                            // Other receivers of this action get the full copied bundle as a JSON
                            // string under get_broadcast_push. A failure here is swallowed, so it
                            // cannot undo a notification already shown.
                            Intent in = new Intent("com.solsatra.android.GAND.GloftDMKP_pushbroadcast");
                            in.putExtra("get_broadcast_push", pushData.toString());
                            context.sendBroadcast(in);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
