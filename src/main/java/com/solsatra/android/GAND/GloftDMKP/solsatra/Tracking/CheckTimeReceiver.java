/*
 * Tracks play time by polling: an alarm fires this receiver about every 5 seconds while the game
 * runs. Each run compares this process's importance with the start and pause times kept in the
 * "GL_AYCE" preferences. Coming back to the foreground after a pause stores a new start time and
 * reports a resume. Going to the background stores a pause time and reports the time since the
 * last start. Once the game no longer runs, it reports the final time, clears both times and
 * cancels the alarm. Each time is rounded to 30-second steps, converted to seconds, and passed to
 * GlotJobService (API 26 and up) or GlotService, or sent through the shared static TrackingManager
 * when isBlock is false.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.TrackingManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.events.EventSchemas;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.InterfaceConfigManager;
import com.solsatra.android.GAND.GloftDMKP.solsatra.session.AppSettingsUtils;
import com.solsatra.android.GAND.GloftDMKP.solsatra.wrapper.universal.UniversalWrapper;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * Check time of session
 */

public class CheckTimeReceiver extends BroadcastReceiver {
    private static String logTag = CheckTimeReceiver.class.getSimpleName();
    /**
     * Step size for roundToInterval, 30 seconds in milliseconds; it is also the default time spent
     * when no start time is stored.
     */
    public static final long ROUND_INTERVAL_MS = 30000;
    /**
     * Job ids for reportSessionWithUser. The counter lives only in memory, so it restarts at 0 in
     * each new process, and JobScheduler replaces a pending job that has the same id.
     */
    private static int jobIdCounter = 0;
    private static final String trackingKey = "YOUR_TRACKING_APP_ID";
    /**
     * Shared by every receiver instance and by both report methods. onReceive creates it once per
     * process (with a partner id on the isTitan path), and later polls call resume and pause on
     * that same instance.
     */
    public static TrackingManager glotTracker = null;
    /**
     * Reloaded from config on every onReceive and passed on to reportSessionWithUser.
     */
    private String subClientId = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // GameConfig must be ready before the getValue calls below, because an alarm can start
        // this receiver in a process where nothing has initialized it yet.
        if (!GameConfig.getInstance().isInitialized()) {
            GameConfig.getInstance().init(context.getApplicationContext());
        }
        if (AppSettingsUtils.getContext() == null) AppSettingsUtils.setContext(context);
        String clientId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getGameKey();
        String igpCode = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("GAME-IGP-CODE");
        subClientId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("SUB-CLIENT-ID");
        // Built only when missing, so the session id held by the tracker carries over from poll to
        // poll in the same process.
        if(glotTracker == null){
            if(com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan()){
                glotTracker = TrackingManager.create(clientId, igpCode, "0", EventSchemas.getEventSchema(), "", "", GameConfig.getInstance().getValue("PARTNER-ID"));
            }else {
                glotTracker = TrackingManager.create(clientId, igpCode, "0", EventSchemas.getEventSchema(), "");
            }
        }
        try {
            // On BOOT_COMPLETED only the setup above runs: no times are read and no alarm is set.
            if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                String packageName = context.getPackageName();
                Logger.debug(logTag, "onReceive: " + packageName);
                SharedPreferences pref = context.getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE);
                // Both values are elapsedRealtime readings in milliseconds, and 0 means unset.
                // Each write below sets one of them and zeroes the other, or removes both.
                long startTime = pref.getLong("START_TIME_AYCE", 0);
                long pauseTime = pref.getLong("PAUSE_TIME_AYCE", 0);
                // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT keeps a single
                // PendingIntent for request code 1000.
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= 23) {
                    flag |= PendingIntent.FLAG_IMMUTABLE;
                }
                // The same request code and the same explicit intent are used on every run, so
                // this matches the PendingIntent the alarm was set with, and cancel then set
                // replaces the alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1000, new Intent(context, CheckTimeReceiver.class), flag);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // If both times are 0, nothing is reported and no alarm is set, so polling stops
                // until a time is stored again.
                if (startTime != 0 || pauseTime != 0) {
                    if (AppSettingsUtils.isGameRunning()) {
                        // isAppInForeground returns true when the importance is anything other
                        // than IMPORTANCE_FOREGROUND, so this branch runs while the process is in
                        // the foreground.
                        if (!isAppInForeground()) {
                            Logger.debug(logTag, "Package name " + packageName + " is running foreground");
                            // A stored pause time here means the game has returned from the
                            // background.
                            if (pauseTime != 0) {
                                // This case resume action
                                if (FeatureConfig.hasTracking()){
                                    long time = getElapsedTime();
                                    Logger.debug(logTag, "Resumed game at time:" + time);
                                    // Auto save start time
                                    PrefsStore.getDefault().put("START_TIME_AYCE", time).put("PAUSE_TIME_AYCE", 0L).commit();
                                    if(glotTracker != null) {
                                        glotTracker.resume();
                                        if (com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan()) {
                                            // A resume reports 0 time, with monthlyProductId as
                                            // the interaction type. The play time itself is
                                            // reported at the next pause or stop.
                                            reportSessionWithUser(context, com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig.monthlyProductId, 0, true, "valid", "active", subClientId);
                                        } else {
                                            reportSession(context, AppConfig.monthlyProductId, 0, true, "valid", "active");
                                        }
                                    }
                                }
                            } else {
                                // Runs on every foreground poll while no pause time is stored, not
                                // only on the first one.
                                Logger.debug(logTag, "First launch");
                                
                                if(FeatureConfig.hasTracking())
                                {
                                    UniversalWrapper.getInstance().getSession().startSession();
                                }
                            }

                        } else {
                            if (FeatureConfig.hasTracking()){
                                Logger.debug(logTag, "Package name " + packageName + " is running background");
                                // Only the first background poll after play records a pause. Later
                                // polls find pauseTime set and only log it.
                                if (pauseTime == 0) {
                                    // Handle to pause action
                                    long time = getElapsedTime();
                                    Logger.debug(logTag, "Paused game at time:" + time);
                                    // Auto save pause time
                                    PrefsStore.getDefault().put("PAUSE_TIME_AYCE", time).put("START_TIME_AYCE", 0L).commit();
                                    // Worked example: start 100000 and now 165000 give 65000 ms,
                                    // which rounds to 60000 and is reported as 60 seconds.
                                    long timeSpent = ROUND_INTERVAL_MS;
                                    if (startTime == 0) {
                                        Logger.debug(logTag, "START_TIME_AYCE is empty, use default time spent!");
                                    } else
                                        timeSpent = (time - startTime);
                                    Logger.debug(logTag, "Time spent: " + timeSpent);
                                    timeSpent = roundToInterval(timeSpent);
                                    // The pause state is committed before this point. If pause or
                                    // the report throws, the exception is caught below, and the
                                    // next poll finds pauseTime set and does not report again.
                                    glotTracker.pause();
                                    if (com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan()) {
                                        reportSessionWithUser(context, AppConfig.yearlyProductId, timeSpent, true, "valid", "active", subClientId);
                                    } else {
                                        reportSession(context, AppConfig.yearlyProductId, timeSpent, true, "valid", "active");
                                    }
                                } else {
                                    Logger.debug(logTag, "pauseTime: " + pauseTime);
                                }
                            }
                        }
                        Logger.debug(logTag, "Package name " + packageName + " is living");
                        // Cancelling and then setting keeps at most one pending alarm. The next
                        // check comes about 5 seconds later on the elapsed clock and wakes the
                        // device; setAndAllowWhileIdle lets the alarm fire while the device is
                        // idle on API 23 and up.
                        alarmManager.cancel(pendingIntent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, pendingIntent);
                        }
                    } else {
						// Handle to stop game case
                        long time = getElapsedTime();
                        Logger.debug(logTag, "Package name " + packageName + " closed at time: " + time);
                        // With no start time, a session that ended paused counts 0 and any other
                        // counts one 30-second step; with a start time, the real difference is
                        // used. Example: start 0 with pause 50000 gives 0.
                        long timeSpent = pauseTime != 0 ? 0 : ROUND_INTERVAL_MS;
                        if (startTime == 0) {
                            Logger.debug(logTag, "START_TIME_AYCE is empty, use default time spent!");
                        } else
                            timeSpent = (time - startTime);
                        Logger.debug(logTag, "Time spent:" + timeSpent);
                        timeSpent = roundToInterval(timeSpent);
                        //Handle stop game case
                        PrefsStore.getDefault().remove(new String[]{"PAUSE_TIME_AYCE", "START_TIME_AYCE"});
                        if(com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig.isTitan()) {
                            reportSessionWithUser(context, com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.AppConfig.lifetimeProductId, timeSpent, true, "valid", "active", subClientId);
                        }else
                            reportSession(context, AppConfig.lifetimeProductId, timeSpent, true, "valid", "active");
                        // No new alarm is set here, so polling ends with the session.
                        alarmManager.cancel(pendingIntent);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends this run after logging, including one from Long.parseLong in the
            // report methods. In the running branch the reports come before the alarm is set, so
            // an exception there also leaves no alarm for the next poll.
            Logger.debug(logTag, e.getMessage());
        }
    }

    //Round time to the nearest 30 second interval (in millisecond)
    private long roundToInterval(long time_ms) {
        long result;
        Logger.debug(logTag, "Before round:" + time_ms);
        long totalSec = time_ms / 1000;
        long roundInterval = totalSec / 30;
        long last = (totalSec % 30);
        if (last <= 10) { //Should round the time to down into the interval
            result = roundInterval * ROUND_INTERVAL_MS;
        } else {
            result = roundInterval * ROUND_INTERVAL_MS + ROUND_INTERVAL_MS;
        }

        Logger.debug(logTag, "After round:" + result);

        return result;
    }

    /**
     * Reads identifiers from GameConfig and sends one session record, with iType as the
     * interaction type and totalTime cut to whole seconds. Every call in onReceive passes isBlock
     * true, so the record goes to GlotJobService or GlotService under the keys "wrapperVersion"
     * and "wrapperConfigVersion", which GlotJobService reads when isTitan() is false.
     */
    private void reportSession(Context context, int iType, long totalTime, boolean isBlock, String validity, String state){
        String clientId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getGameKey();
        String igpCode = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("GAME-IGP-CODE");
        String purchaseId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("SHOP-PURCHASE-ID");
        String version = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("AYCE-WRAPPER-VERSION");
        int ggi = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getInt("GAME-GGI");
        int proId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getInt("GAME-PRODUCT-ID");
        String gameVersion = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("MIDlet-Version");
        String partnerId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("PARTNER-ID");
        String operationId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("OPERATION-ID");
        String wrapperConfigVersion = InterfaceConfigManager.getConfigVersion();
        // This only logs a warning; the report goes ahead whatever the partner id is.
        if (TextUtils.isEmpty(partnerId) || partnerId.equals("0")) {
            Logger.warn(logTag, "PARTNER_ID: " + partnerId);
        }
        // Throws NumberFormatException when SHOP-PURCHASE-ID is missing or not a number, before
        // anything is sent or scheduled.
        long pId = Long.parseLong(purchaseId);
        // Integer division drops the fraction; for example, 65000 ms becomes 65.
        int actualTime = (int) (totalTime / 1000);
        if (!isBlock) {
            //Add custom tracking
            if (glotTracker == null) {
                glotTracker = TrackingManager.create(clientId, igpCode, "N/A", EventSchemas.getEventSchema(), "mdc");
            }
            if (glotTracker != null) {
                Logger.debug(logTag, "trackSession " + glotTracker.getSessionId() + "ClientID: " + clientId + " IGPCode: " + igpCode + "PurchaseId: " + purchaseId + " Interaction: " + iType + " timeSpent: " + totalTime);
                // The array order is the field order of the event schema passed to
                // TrackingManager.create; changing the order changes which field each value lands
                // in.
                glotTracker.sendEventAsync(AppConfig.primaryProductId, new Object[]{wrapperConfigVersion, "valid", iType, pId, glotTracker.getSessionId(), "active", actualTime, version});
                Logger.debug(logTag, "End trackSession");
            } else {
                Logger.debug(logTag, "trackSession Can not get GLOT instance");
            }

        } else {
            Logger.debug(logTag, "Start report tracking");
            // API 26 and up limit starting services from the background, so the report goes
            // through a JobScheduler job there and through startService below.
            if (Build.VERSION.SDK_INT > 25) {
                SharedPreferences pref = context.getSharedPreferences("GL_AYCE", Context.MODE_PRIVATE);
                // The job id is persisted so ids keep growing across processes: it is read from
                // "GL_AYCE", incremented, and written back through PrefsStore before the job is
                // built.
                int num = pref.getInt("JOB_ID_AYCE", 0);
                int numResult = num + 1;
                PrefsStore.getDefault().put("JOB_ID_AYCE", numResult).commit();
                ComponentName serviceName = new ComponentName(context, GlotJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(numResult, serviceName);
                PersistableBundle extras = new PersistableBundle();
                extras.putString("clientId", clientId);
                extras.putString("igpCode", igpCode);
                extras.putInt("iType", iType);
                extras.putLong("purchaseId", pId);
                extras.putInt("playTime", actualTime);
                extras.putString("wrapperVersion", version);
                extras.putString("wrapperConfigVersion", wrapperConfigVersion);
                builder.setExtras(extras);
                // The job runs between 0.5 and 2 seconds after scheduling, whatever other
                // constraints apply.
                builder.setMinimumLatency(500); // wait at least
                builder.setOverrideDeadline(2000); // maximum delay
                Logger.debug(logTag, "Scheduling job");
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {
                Intent service = new Intent(context, GlotService.class);
                service.putExtra("clientId", clientId);
                service.putExtra("igpCode", igpCode);
                service.putExtra("iType", iType);
                service.putExtra("purchaseId", pId);
                service.putExtra("playTime", actualTime);
                service.putExtra("wrapperVersion", version);
                service.putExtra("wrapperConfigVersion", wrapperConfigVersion);
                context.startService(service);
            }
        }
    }

    /**
     * Variant for alpha tracking that also sends partner, operation, user and service fields; the
     * job extras use keys such as "ayceVersion" and "partnerID" that GlotJobService reads only
     * when isTitan() holds.
     */
    private static void reportSessionWithUser(Context context, int iType, long totalTime, boolean isBlock, String validity, String state, String subClientId) {
        // Follows the same routing as reportSession but sends more fields, takes its job id from
        // the in-memory jobIdCounter, and uses a deadline of 1 second instead of 2.
        String clientId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getGameKey();
        String igpCode = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("GAME-IGP-CODE");
        String purchaseId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("SHOP-PURCHASE-ID");
        String version = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("AYCE-WRAPPER-VERSION");
        int ggi = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getInt("GAME-GGI");
        int proId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getInt("GAME-PRODUCT-ID");
        String gameVersion = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("MIDlet-Version");
        String partnerId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("PARTNER-ID");
        String operationId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("OPERATION-ID");
        String userId = com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig.getInstance().getValue("USER-ID");
        if (TextUtils.isEmpty(partnerId) || partnerId.equals("0")) {
            // An empty or "0" partner id becomes "tim" before it reaches tracker creation or the
            // extras.
            partnerId = "tim";
        }
        long pId = Long.parseLong(purchaseId);
        int actualTime = (int) (totalTime / 1000);
        String service = "alpha-tracking";
        if (!isBlock) {
            //Add custom tracking
            if (glotTracker == null) {
                // Created here only when onReceive has not already created it; this one carries
                // the service name and partner id.
                glotTracker = TrackingManager.create(clientId, igpCode, "0", EventSchemas.getEventSchema(), "", service, partnerId);
            }
            if (glotTracker != null) {
                Logger.debug(logTag, "trackSession " + glotTracker.getSessionId() + " ClientID: " + clientId + " IGPCode: " + igpCode + "PurchaseId: " + purchaseId + " Interaction: " + iType + " timeSpent: " + totalTime + "  operationID: " + operationId + "    userID: " + userId);
                //10001 Issue Entitlement
                glotTracker.sendEvent(10001, new Object[]{AppSettingsUtils.getPlayTimeSeconds(), UUID.randomUUID().toString(), 10001, purchaseId, iType, glotTracker.getSessionId(), actualTime, "valid", "active", subClientId});
                Logger.debug(logTag, "End trackSession");
            } else {
                Logger.debug(logTag, "trackSession Can not get GLOT instance");
            }
        } else {
            Logger.debug(logTag, "Start report tracking");
            if (Build.VERSION.SDK_INT > 25) {
                ComponentName serviceName = new ComponentName(context, GlotJobService.class);
                // The post-increment gives the first job of a process id 0.
                JobInfo.Builder builder = new JobInfo.Builder(jobIdCounter++, serviceName);
                PersistableBundle extras = new PersistableBundle();
                extras.putString("clientId", clientId);
                extras.putString("igpCode", igpCode);
                extras.putInt("iType", iType);
                extras.putLong("purchaseId", pId);
                extras.putInt("playTime", actualTime);
                extras.putString("ayceVersion", version);
                extras.putInt("ggi", ggi);
                extras.putInt("proId", proId);
                extras.putString("gameVersion", gameVersion);
                extras.putString("partnerID", partnerId);
                extras.putString("operationID", operationId);
                extras.putString("userID", userId);
                extras.putString("service", service);
                builder.setExtras(extras);
                builder.setMinimumLatency(500); // wait at least
                // Deadline of 1 second, shorter than the 2 seconds used in reportSession.
                builder.setOverrideDeadline(1000); // maximum delay
                Logger.debug(logTag, "Scheduling job");
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {
                // Carries the same keys as the job extras above, so the service receives the same
                // field set below API 26.
                Intent service1 = new Intent(context, GlotService.class);
                service1.putExtra("clientId", clientId);
                service1.putExtra("igpCode", igpCode);
                service1.putExtra("iType", iType);
                service1.putExtra("purchaseId", pId);
                service1.putExtra("playTime", actualTime);
                service1.putExtra("ayceVersion", version);
                service1.putExtra("ggi", ggi);
                service1.putExtra("proId", proId);
                service1.putExtra("gameVersion", gameVersion);
                service1.putExtra("partnerID", partnerId);
                service1.putExtra("operationID", operationId);
                service1.putExtra("userID", userId);
                service1.putExtra("service", service);
                context.startService(service1);
            }
        }
    }

    /**
     * Reads this process's own importance through getMyMemoryState. It returns true for any
     * importance other than IMPORTANCE_FOREGROUND (visible, service, cached and so on) and false
     * while the process is in the foreground.
     */
    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return !(appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * On Lollipop and up, returns true when it finds a foreground process whose name equals the
     * package name, which by default is the app's main process. Below that, it compares the
     * package of the top activity in the most recent task.
     */
    public static boolean isAppRunning(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo task : activityManager.getRunningAppProcesses()) {
                if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        task.processName.equals(context.getPackageName())) {

                    return true;
                }
            }
        } else {
            tasks = activityManager.getRunningTasks(1);
            if (tasks.get(0).topActivity.getPackageName().equals(context.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * The start and pause times stored by onReceive are readings of this clock, which restarts at
     * boot, so a difference between two of them is meaningful only within one boot.
     */
    public static long getElapsedTime() {
        // Returns milliseconds since boot, not counting time spent in deep sleep.
        return SystemClock.elapsedRealtime();
    }

}
