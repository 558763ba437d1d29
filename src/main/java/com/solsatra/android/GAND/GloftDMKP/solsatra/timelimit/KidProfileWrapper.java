/*
 * Keeps one child's parental-control profile as a JSONObject read from and written back to a
 * content provider, and decides whether play must stop right now. A caller sets the Context once;
 * start2 then loads the profile and, on the first run of a calendar day, refills the remaining
 * play time from the weekday or weekend allowance and saves it, while resume2 only reloads.
 * update2 is the periodic tick: it takes 30 seconds off the remaining time, saves, and adds 30
 * seconds to a usage counter held by a second provider. The checks isBlockedAllGames2,
 * isGameBlocked2 and isTimeLimited read the same profile and leave their verdict in the shared
 * errorType, errorMessage and errorMessageDes fields for the getters to return.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.timelimit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

public class KidProfileWrapper 
{

    public static final String KEY_STATUS = "status";
    public static final String KEY_ERROR_MESSAGE = "errorMessage";
    public static final String KEY_ERROR_MESSAGE_DES = "errorMessageDes";
    public static final String KEY_ERROR_TYPE = "errorType";
    public static final String KEY_KID_NAME = "kidName";
    public static final int TYPE_NONE = 0;
    /**
     * TYPE_BLOCKED and ERROR_BLOCKED are both 1; the block checks store TYPE_BLOCKED in errorType,
     * so comparing against either constant gives the same result.
     */
    public static final int TYPE_BLOCKED = 1;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_BLOCKED = 1;
    public static final int ERROR_TIME_LIMIT = 2;
    public static final String KEY_PROFILE_PROVIDER_URI = "profile_provider_uri";
    public static final String KEY_USAGE_PROVIDER_URI = "usage_provider_uri";
    public static final String KEY_ASSET_PROVIDER_URI = "asset_provider_uri";
    public static final String KEY_BTN_OK_TEXT = "btnOKText";
    public static final String KEY_PRODUCT_ID = "productID";
    
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    final String logTag = "Wrapper - " + getClass().getSimpleName();

    /**
     * Starts empty and is replaced whole by loadProfile. Every getter falls back to 0 or an empty
     * string when its key is missing, so an unloaded profile reads as zero play time left.
     */
    JSONObject profile;
    
    // Param name in the profile
    final String keyKidId      = "kid_id";
    final String keyKidName      = "kid_name";
    final String keyAgeRatingId    = "kid_ageRatingID";
    final String keyAvatarId      = "kid_avatarID";
    /**
     * Start and end times are fractional hours of the day, compared in isTimeOutOfRange against
     * hour + minute / 60; for example, 8.5 means 08:30.
     */
    final String keyStartTimeWeekday = "kid_startTimeWeekday";
    final String keyEndTimeWeekday = "kid_endTimeWeekday";
    /**
     * The max play times and kid_playTimeRemain share one unit, milliseconds: update2 subtracts 30
     * * 1000 from the remainder, and refreshTime2 copies a max value straight into it.
     */
    final String keyMaxPlayTimeWeekday = "kid_maxPlayTimeWeekday";
    final String keyStartTimeWeekend = "kid_startTimeWeekend";
    final String keyEndTimeWeekend = "kid_endTimeWeekend";
    final String keyMaxPlayTimeWeekend = "kid_maxPlayTimeWeekend";
    final String keyPlayTimeRemain = "kid_playTimeRemain";
    /**
     * Holds epoch milliseconds from Date.getTime; isNewDay2 compares it by calendar day.
     */
    final String keyLastPlayingDate = "kid_lastPlayingDate";
    final String keyIsActive       = "kid_is_active";
    final String keyIsBlockedAllGames       = "kid_is_blocked_all_games";
    /**
     * An array of objects, each carrying a productID entry that isGameBlocked2 matches against
     * this game's ID.
     */
    final String keyGames       = "kid_games";
    final String keyMessageTimeOut               = "messageTimeOut";
    final String keyMessageTimeOutOfRange              = "messageTimeOutOfRange";
    final String keyMessageTimeOutDes      = "messageTimeOutDes";
    final String keyMessageTimeOutOfRangeDes    = "messageTimeOutOfRangeDes";
    final String keyMessageBlockedGame             = "messageBlockedGame";
    final String keyMessageBlockedGameDes      = "messageBlockedGameDes";
    final String keyMessageBlockedAllGame      = "messageBlockedAllGame";
    final String keyMessageBlockedAllGameDes = "messageBlockedAllGameDes";
    final int DEFAULT_CHECK_INTERVAL = 60;

    // Current error type and messages
    int errorType = ERROR_NONE;
    /**
     * These hold the placeholders "Title" and "Body" from the constructor until a check runs;
     * every check then overwrites both.
     */
    String errorMessage;
    String errorMessageDes;
    
    /**
     * Null until setContext2 is called. loadProfile, saveProfile and updateUsageInformation2
     * dereference it, so setContext2 must come before start2, resume2 or update2.
     */
    Context context;

    public KidProfileWrapper()
    {
        Logger.log(logTag, "KidWatcher()");

        context = null;
        errorMessage = "Title";
        errorMessageDes = "Body";

        profile = new JSONObject();
    }

    /**
     * Reads the first row's Value column from the profile provider and parses it as JSON. If the
     * cursor is empty or the text is not valid JSON, the exception is logged and the previous
     * profile object stays in place. A failed reload therefore keeps the old values rather than
     * clearing them.
     */
    private void loadProfile()
    {
        Logger.log(logTag, "load()");

        Cursor c = context.getContentResolver().query(TimeLimitController.profileProviderUri, 
                new String[] { "Value" }, null, null, null);
        if (c != null)
        {
            Logger.log(logTag, "load() - profileProviderUri: " + 
                    TimeLimitController.profileProviderUri.toString());
            
            try
            {
                c.moveToFirst();
                String profileJSON = c.getString(c.getColumnIndex("Value"));
                c.close();
                // Assigned only after parsing succeeds, so a failure never leaves the profile
                // half-filled.
                profile = new JSONObject(profileJSON);
            }
            catch(Exception e)
            {
                Logger.log(logTag, "load() exception: " + e);
            }
        }
        Logger.log(logTag, "load() - m_profile = " + profile.toString());
    }

    /**
     * Writes the whole profile back as one JSON string into the Value column. There is no
     * selection, so every row the provider matches is replaced. The query beforehand only gates
     * the write: when it returns null, nothing is saved and the change lives only in memory.
     */
    private void saveProfile()
    {
        Logger.log(logTag, "save()");

        Logger.log(logTag, "save() - m_profile = " + profile.toString());

        Cursor c = context.getContentResolver().query(TimeLimitController.profileProviderUri, 
                                                      new String[] { "Value" }, null, null, null);
        if (c != null)
        {
            Logger.log(logTag, "save() - profileProviderUri = " + 
                    TimeLimitController.profileProviderUri.toString());

            ContentValues values = new ContentValues();
            values.put("Value", profile.toString());
            context.getContentResolver().update(TimeLimitController.profileProviderUri, 
                    values, null, null);
            c.close();
        }
    }

    /**
     * Time is up once the remainder reaches 0 or goes below it. This includes a missing key,
     * because getPlayTimeRemain then yields 0. On a hit it sets errorType but leaves the messages
     * to the caller.
     */
    private boolean isTimeOut2(){
        boolean isTimeOut = getPlayTimeRemain() <= 0;
        Logger.log(logTag, "isTimeOut() = " + isTimeOut);
        if (isTimeOut){
            errorType = ERROR_TIME_LIMIT;
        }
        return isTimeOut;
    }
    
    /**
     * Refills the daily budget from the allowance for today's kind of day, with Saturday and
     * Sunday counting as weekend. It also stamps the current time, so isNewDay2 returns false for
     * the rest of the day. Only memory changes here; start2 saves afterward.
     */
    private void refreshTime2()
    {
        Logger.log(logTag, "refreshTime()");

        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        if (today == Calendar.SUNDAY || today == Calendar.SATURDAY)
        {
            setPlayTimeRemain(getMaxPlayTimeWeekend());
        }
        else
        {
            setPlayTimeRemain(getMaxPlayTimeWeekday());
        }

        // Set the last playing date to the current day
        setLastPlayingDate(Calendar.getInstance().getTime().getTime());
    }

    /**
     * Converts the clock to fractional hours and tests the half-open window [start, end). At
     * 20:15, now is 20.25; with start 8 and end 20.25 that counts as out of range because end is
     * exclusive, while 20:14 (about 20.233) is inside. When start is not below end, as with the
     * all-zero defaults for missing keys, every time is out of range.
     */
    private boolean isTimeOutOfRange(boolean bWeekend)
    {
        Calendar cal = Calendar.getInstance();

        float now = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0f;
        
        float start, end;

        if (bWeekend)
        {
            start = getStartTimeWeekend();
            end   = getEndTimeWeekend();
        }
        else
        {
            start = getStartTimeWeekday();
            end   = getEndTimeWeekday();
        }

        boolean isTimeOut = ((now < start) ||(now >= end));

        Logger.log(logTag, "isTimeOutOfRange = " + isTimeOut);
        if (isTimeOut){
            errorType = ERROR_TIME_LIMIT;
        }
        return isTimeOut;
    }

    /**
     * Returns the profile's btnOKText, or "OK" when that key is missing.
     */
    public String getBtnOKText2()
    {
        Logger.log(logTag, "getBtnOKText()");

        String text = "OK";

        try
        {
            text = (String)profile.getString(KEY_BTN_OK_TEXT);
        }
        catch (JSONException e)
        {
            Logger.log(logTag, "getBtnOKText() - e = " + e.toString());
        }

        Logger.log(logTag, "getBtnOKText() - text = " + text);

        return text;

    }
    
    // Allow to get kidName from outside
    public String getKidName2()
    {
        Logger.log(logTag, "getKidName()");

        String kidName = "";
        
        try
        {
            kidName = (String)profile.getString(keyKidName);
        }
        catch (JSONException e)
        {
            Logger.log(logTag, "getKidName() - e = " + e.toString());
        }
        Logger.log(logTag, "getKidName() - text = " + kidName);
        
        return kidName;
    }
    
    
    /**
     * Reads resuming_time_in_millis from the usage provider, adds 30,000 ms and writes it back, so
     * 90000 becomes 120000. It proceeds only when the query yields exactly one row. When the row
     * is missing or the update does not report exactly one changed row, it logs instead of
     * throwing. The update has no selection, so it relies on the provider exposing that single
     * row.
     */
    public void updateUsageInformation2()
    {
        Logger.log(logTag, "updateUsageInformation()");

        String timeKey = "resuming_time_in_millis";

        Cursor c = context.getContentResolver().query(TimeLimitController.usageProviderUri, 
                new String[] { timeKey }, null, null, null, null);

        if ((c != null) && (c.getCount() == 1))
        {
            Logger.log(logTag, 
                    "updateUsageInformation() - usageProviderUri > " + 
                    TimeLimitController.usageProviderUri);
            
            c.moveToFirst();
            long time = c.getLong(c.getColumnIndex(timeKey));
            Logger.log(logTag, "Current usage time: " + time);
            c.close();

            // Add 30 seconds
            time += 30 * 1000;
            
            ContentValues values = new ContentValues();
            values.put(timeKey, time);
            if (context.getContentResolver().update(TimeLimitController.usageProviderUri, 
                    values, null, null) == 1)
            {
                Logger.log(logTag, 
                        "updateUsageInformation() - Updated the usage time");
            }
            else
            {
                Logger.log(logTag, 
                        "updateUsageInformation() - Can not update data in the content URI > " + 
                        TimeLimitController.usageProviderUri);
            }
        }
        else
        {
            Logger.log(logTag, 
                    "updateUsageInformation() - Invalid URI > " + 
                    TimeLimitController.usageProviderUri);
        }

    }
    
    // Allow to get error message from outside
    public String getErrorMessage2()
    {
        Logger.log(logTag, "getErrorMessage() = " + errorMessage);
        return errorMessage;
    }
    
    /**
     * Negative values are stored as given; update2 can push the remainder below zero, and
     * isTimeOut2 treats every value of 0 or below the same way.
     */
    public void setPlayTimeRemain(long time)
    {
        try{
            profile.put(keyPlayTimeRemain, time);
        }catch(JSONException e){
            
        }
    }
    
    /**
     * Keeps only the first non-null context; later calls are logged and ignored.
     */
    public void setContext2(Context currentContext) {
        Logger.log(logTag, "setContext() = " + currentContext);
        if (context == null)
        {
            context = currentContext;
        }
    }

    // Allow to get error message description
    public String getErrorMessageDes2()
    {
        Logger.log(logTag, "getErrorMessageDes() = " + errorMessageDes);
        return errorMessageDes;
    }
    
    /**
     * Expects epoch milliseconds, as written by refreshTime2.
     */
    public void setLastPlayingDate(long time)
    {
        try{
            profile.put(keyLastPlayingDate, time);
        }catch(JSONException e){
            
        }
    }
    
    /**
     * Reports the last failure kind a check recorded. The checks only ever set this field, so
     * after one failure it keeps that value through later passing checks.
     */
    public int getErrorType2()
    {
        Logger.log(logTag, "getErrorType() = " + errorType);
        return errorType;
    }

    /**
     * Call when play begins. It reloads the profile, and resets and saves the budget only when the
     * stored last playing date falls on another calendar day. A restart on the same day therefore
     * keeps the time already used.
     */
    public void start2()
    {
        Logger.log(logTag, "start()");
        loadProfile();
        if (isNewDay2())
        {
            refreshTime2();
            saveProfile();
            
        }
    }

    /**
     * Reloads whatever the provider now holds, without the new-day reset.
     */
    public void resume2()
    {
        Logger.log(logTag, "resume()");
        loadProfile();
    }
    
    /**
     * One tick of play accounting: 600000 ms left becomes 570000 and is saved, and then the usage
     * counter grows by the same 30 seconds. It does not check the limits; callers run
     * isTimeLimited or the block checks to learn whether play must stop.
     */
    public void update2()
    {
        // playTimeRemain
        long time = getPlayTimeRemain();
        time -= 30 * 1000;
        
        Logger.log(logTag, "update() - playTimeRemain: " + time);
        
        setPlayTimeRemain(time);
        saveProfile();

        // increase usage time
        updateUsageInformation2();
    }
    
    /**
     * Reads kid_is_blocked_all_games. When true, it loads the blocked-all messages and sets
     * errorType; when false, it clears both messages. A missing key is logged and counts as not
     * blocked, leaving the messages untouched.
     */
    public boolean isBlockedAllGames2(){
        boolean blocked = false;
        try{
            blocked = profile.getBoolean(keyIsBlockedAllGames);
            if (blocked){
                errorMessage = getMessageBlockedAllGame();
                errorMessageDes = getMessageBlockedAllGameDes();
            }
            else{
                errorMessage = "";
                errorMessageDes = "";
            }
        }catch(JSONException e){
            Logger.log(logTag, "isBlockedAllGames() exception: " + e);
        }
        Logger.log(logTag, "isBlockedAllGames() = " + blocked);
        if (blocked){
            errorType = TYPE_BLOCKED;
        }
        return blocked;
    }
    
    /**
     * Looks up this game's product ID in GameConfig and scans kid_games for an entry with a
     * matching productID. Running past the end means no match, so an empty list blocks every game.
     * With one entry "A" and product "B", index 0 does not match and index 1 reaches the length,
     * so the result is blocked. A missing kid_games array, or an entry without productID, throws
     * and leaves blocked false.
     */
    public boolean isGameBlocked2()
    {
        boolean blocked = false;
        String productID = "";
        try{
            productID = GameConfig.getInstance().getValue("GAME-PRODUCT-ID");
            Logger.log(logTag, "productID = " + productID);
            JSONArray gameList = profile.getJSONArray(keyGames);
            // The game is blocked when its product id is not in the kid's game list
            for (int i = 0; ; i++){
                if (i >= gameList.length()){
                    blocked = true;
                    break;
                }
                String id = ((JSONObject)gameList.getJSONObject(i)).getString(KEY_PRODUCT_ID);
                if (id.equals(productID)){
                    errorMessage = "";
                    errorMessageDes = "";
                    break;
                }
            }
        }catch(JSONException e){
            Logger.log(logTag, "isGameAllowed() exception: " + e);
        }
        
        errorMessage = getMessageBlockedGame();
        errorMessageDes = getMessageBlockedGameDes();

        Logger.log(logTag, "isGameBlocked() = " + blocked);
        if (blocked){
            errorType = TYPE_BLOCKED;
        }
        
        return blocked;
    }
    
    /**
     * Checks the daily budget first, so an exhausted budget shows the time-out messages even
     * inside allowed hours. Otherwise the weekend window applies on Saturday and Sunday, and the
     * weekday window on other days. It returns false and clears the messages only when there is
     * time left and the clock is inside the window.
     */
    public boolean isTimeLimited()
    {
        boolean isTimeLimited = true;
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);

        if (isTimeOut2())
        {
            errorMessage = getMessageTimeOut();
            errorMessageDes = getMessageTimeOutDes();
        } 
        else if (today == Calendar.SUNDAY || today == Calendar.SATURDAY)
        {
            if (isTimeOutOfRange(true))
            {
                errorMessage = getMessageTimeOutOfRange();
                errorMessageDes = getMessageTimeOutOfRangeDes();
            } 
            else
            {
                isTimeLimited = false;
                errorMessage = "";
                errorMessageDes = "";
            }
        } 
        else
        {
            if (isTimeOutOfRange(false))
            {
                errorMessage = getMessageTimeOutOfRange();
                errorMessageDes = getMessageTimeOutOfRangeDes();
            } 
            else
            {
                isTimeLimited = false;
                errorMessage = "";
                errorMessageDes = "";
            }
        }

        return isTimeLimited;
    }

    /**
     * Compares year, month and day of month in the device's default time zone, so a new day starts
     * at local midnight, not 24 hours after the last play. With no stored date, getLastPlayingDate
     * returns 0, the epoch, which falls in another year; a fresh profile therefore always counts
     * as a new day.
     */
    public boolean isNewDay2()
    {
        Calendar cal = Calendar.getInstance();
        
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTime(new Date(getLastPlayingDate()));

        boolean isNewDay = 
            (cal.get(Calendar.YEAR) != lastCal.get(Calendar.YEAR)) ||
            (cal.get(Calendar.MONTH) != lastCal.get(Calendar.MONTH)) ||
            (cal.get(Calendar.DAY_OF_MONTH) != lastCal.get(Calendar.DAY_OF_MONTH));

        Logger.log(logTag, "isNewDay() = " + isNewDay);
        return isNewDay;
    }

    /**
     * Each profile getter from here on swallows the JSONException and returns 0 or an empty string
     * when its key is missing.
     */
    public float getStartTimeWeekday()
    {
        float value = 0f; 
        try{
            value = (float) profile.getDouble(keyStartTimeWeekday);
        }catch(JSONException e){
            
        }
        return value;
    }

    public float getEndTimeWeekday()
    {
        float value = 0f; 
        try{
            value = (float) profile.getDouble(keyEndTimeWeekday);
        }catch(JSONException e){
            
        }
        return value;
    }

    /**
     * This value serves as the refill amount in refreshTime2 and shares the remainder's
     * millisecond unit.
     */
    public long getMaxPlayTimeWeekday()
    {
        long value = 0; 
        try{
            value = (long) profile.getLong(keyMaxPlayTimeWeekday);
        }catch(JSONException e){
            
        }
        return value;
    }

    public float getStartTimeWeekend()
    {
        float value = 0f; 
        try{
            value = (float) profile.getDouble(keyStartTimeWeekend);
        }catch(JSONException e){
            
        }
        return value;
    }

    public float getEndTimeWeekend()
    {
        float value = 0f; 
        try{
            value = (float) profile.getDouble(keyEndTimeWeekend);
        }catch(JSONException e){
            
        }
        return value;
    }

    public long getMaxPlayTimeWeekend()
    {
        long value = 0; 
        try{
            value = (long) profile.getLong(keyMaxPlayTimeWeekend);
        }catch(JSONException e){
            
        }
        return value;
    }

    /**
     * A missing key yields 0, which isTimeOut2 treats as time already spent.
     */
    public long getPlayTimeRemain()
    {
        long value = 0; 
        try{
            value = (long) profile.getLong(keyPlayTimeRemain);
        }catch(JSONException e){
            
        }
        return value;
    }

    /**
     * A missing key yields 0, the epoch, which makes isNewDay2 report a new day.
     */
    public long getLastPlayingDate()
    {
        long value = 0; 
        try{
            value = (long) profile.getLong(keyLastPlayingDate);
        }catch(JSONException e){
            
        }
        return value;
    }

    /**
     * An absent message reads as an empty string, the same value a passing check writes.
     */
    public String getMessageTimeOut()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageTimeOut);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageTimeOutDes()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageTimeOutDes);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageTimeOutOfRange()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageTimeOutOfRange);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageTimeOutOfRangeDes()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageTimeOutOfRangeDes);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageBlockedGame()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageBlockedGame);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageBlockedGameDes()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageBlockedGameDes);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageBlockedAllGame()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageBlockedAllGame);
        }catch(JSONException e){
            
        }
        return value;
    }

    public String getMessageBlockedAllGameDes()
    {
        String value = ""; 
        try{
            value = (String) profile.getString(keyMessageBlockedAllGameDes);
        }catch(JSONException e){
            
        }
        return value;
    }
}
