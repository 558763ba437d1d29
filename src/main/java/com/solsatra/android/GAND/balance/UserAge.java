/*
 * Keeps the player's age, gender, region flags and notice flags as static state. This state is
 * saved either to a binary stream in a fixed field order (readState/writeState) or to JSON
 * (toJson/loadFromJson). setUserAge and setGender report the new values, and setUserAge switches
 * child mode on when the combined age is below 13. detectRegions sets wasCoppa, wasOft and
 * wasItaly once, and canSeeContent combines those flags with the age. updateUserAge counts the
 * whole years elapsed since ageDateTime and raises showTurned13 when a player in one of those
 * regions reaches 13.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.net.OnlineUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserAge
{
    /**
     * -1 means not set; updateUserAge does nothing while age is negative.
     */
    private static int age;
    /**
     * Milliseconds since the epoch, used as the reference point for counting elapsed years.
     */
    private static long ageDateTime;
    /**
     * Added to age by getAge, and used by updateUserAge as the minimum elapsed years.
     */
    private static int extraYears;
    private static int gender;
    private static boolean wasCoppa;
    private static boolean wasOft;
    private static boolean wasItaly;
    private static boolean regionSet;
    public static boolean showTurned13;
    private static boolean ageSkipped;
    private static boolean extraFlag;
    private static boolean disclaimerAccepted;
    /**
     * Two-letter codes matched exactly and case-sensitively.
     */
    private static final String coppaRegions[] = {
        "US", "GU", "MP", "PR", "VI", "AS", "UM"
    };
    private static final String oftRegions[] = {
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", 
        "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", 
        "PL", "PT", "RO", "SK", "RO", "SK", "SI", "ES", "SE", "UK", 
        "GB", "AX", "AW", "IO", "VG", "IC", "BQ", "KY", "EA", "CW", 
        "DG", "FK", "GF", "PF", "GI", "GL", "GP", "GG", "IM", "JE", 
        "MQ", "YT", "MS", "NC", "PN", "RE", "BL", "SH", "MF", "PM", 
        "SX", "TC", "WF", "FO", "TF", "CP", "GS", "BM", "AI", "AU", 
        "CC", "CX", "NF", "HM", "NZ", "CK", "NU", "TK", "AQ"
    };

    private static boolean isCoppaRegion2(String s)
    {
        boolean flag = false;
        // The bound 7 equals the array length, so every entry is checked.
        for(int i = 0; i < 7; i++)
            if(coppaRegions[i].equals(s))
            {
                flag = true;
                break;
            }

        return flag;
    }

    private static boolean isOftRegion2(String s)
    {
        boolean flag = false;
        // The bound 79 equals the array length.
        for(int i = 0; i < 79; i++)
            if(oftRegions[i].equals(s))
            {
                flag = true;
                break;
            }

        return flag;
    }

    public UserAge()
    {
    }

    /**
     * Child mode follows the combined age: age 11 with 2 extra years gives 13, so child mode is
     * off. The JSON defaults of -1 and -1 give -2, so child mode is on.
     */
    public static void setUserAge(int newAge, int newExtraYears)
    {
        Log2.log("-----------  SetUserAge()  PARAMS: age = " + newAge + ", _extraYears = " + newExtraYears);
        age = newAge;
        extraYears = newExtraYears;
        AppPaths.reportAge(Integer.toString(age));
        if(getAge() < 13)
            OnlineUtils.enableChildMode();
        else
            OnlineUtils.disableChildMode();
    }

    /**
     * Must read in writeState's order: three ints, a long and eight booleans. If the stream is
     * truncated, the fields read before the IOException keep their new values.
     */
    public static void readState(DataInputStream datainputstream)
    {
        try
        {
            int savedAge = datainputstream.readInt();
            int savedYears = datainputstream.readInt();
            int savedGender = datainputstream.readInt();
            long savedDateTime = datainputstream.readLong();
            showTurned13 = datainputstream.readBoolean();
            disclaimerAccepted = datainputstream.readBoolean();
            wasCoppa = datainputstream.readBoolean();
            wasOft = datainputstream.readBoolean();
            wasItaly = datainputstream.readBoolean();
            regionSet = datainputstream.readBoolean();
            ageSkipped = datainputstream.readBoolean();
            extraFlag = datainputstream.readBoolean();
            // When the age was skipped, the saved age, gender and time are ignored and the current
            // values stay.
            if(!ageSkipped)
            {
                setUserAge(savedAge, savedYears);
                setGender(savedGender);
                ageDateTime = savedDateTime;
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    public static void writeState(DataOutputStream dataoutputstream)
    {
        try
        {
            dataoutputstream.writeInt(age);
            dataoutputstream.writeInt(extraYears);
            dataoutputstream.writeInt(gender);
            dataoutputstream.writeLong(ageDateTime);
            dataoutputstream.writeBoolean(showTurned13);
            dataoutputstream.writeBoolean(disclaimerAccepted);
            dataoutputstream.writeBoolean(wasCoppa);
            dataoutputstream.writeBoolean(wasOft);
            dataoutputstream.writeBoolean(wasItaly);
            dataoutputstream.writeBoolean(regionSet);
            dataoutputstream.writeBoolean(ageSkipped);
            dataoutputstream.writeBoolean(extraFlag);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Missing keys give age -1, years -1 and gender -1. ageSkipped and extraFlag are not in the
     * JSON, so they keep their values. The result is then saved with mask 1.
     */
    public static void loadFromJson(JSONObject jsonobject)
    {
        try
        {
            setUserAge(jsonobject.optInt("age", -1), jsonobject.optInt("years", -1));
            setGender(jsonobject.optInt("gender", -1));
            ageDateTime = jsonobject.optLong("ageDT", -1L);
            showTurned13 = jsonobject.optBoolean("showTurned13", false);
            disclaimerAccepted = jsonobject.optBoolean("disclaimerAccepted", false);
            wasCoppa = jsonobject.optBoolean("wasCoppa", false);
            wasOft = jsonobject.optBoolean("wasOft", false);
            wasItaly = jsonobject.optBoolean("wasItaly", false);
            regionSet = jsonobject.optBoolean("regionSet", false);
            RmsManager.saveMask(1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Any value outside 0..2 reports a null name.
     */
    public static void setGender(int newGender)
    {
        gender = newGender;
        String s = null;
        switch(gender)
        {
        case 0:
            s = "unknown";
            break;

        case 1:
            s = "male";
            break;

        case 2:
            s = "female";
            break;
        }
        AppPaths.reportGender(s);
    }

    /**
     * Logs on every call. An unset age of -1 with 0 extra years returns -1, so the under-13 checks
     * treat an unset age as a child.
     */
    public static final int getAge()
    {
        Log2.log("Base Age: " + age + " Extra years: " + extraYears + " = " + (age + extraYears));
        return age + extraYears;
    }

    /**
     * extraYears, ageSkipped, extraFlag and disclaimerAccepted are left unchanged.
     */
    public static void reset()
    {
        age = -1;
        ageDateTime = 0L;
        gender = 0;
        wasCoppa = false;
        wasOft = false;
        wasItaly = false;
        regionSet = false;
        showTurned13 = false;
    }

    public static void setAgeDateTime(long dateTime)
    {
        ageDateTime = dateTime;
    }

    /**
     * Uses the same keys as loadFromJson; ageSkipped and extraFlag are not included.
     */
    public static JSONObject toJson()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("age", age);
            jsonobject.put("years", extraYears);
            jsonobject.put("gender", gender);
            jsonobject.put("ageDT", ageDateTime);
            jsonobject.put("showTurned13", showTurned13);
            jsonobject.put("disclaimerAccepted", disclaimerAccepted);
            jsonobject.put("wasCoppa", wasCoppa);
            jsonobject.put("wasOft", wasOft);
            jsonobject.put("wasItaly", wasItaly);
            jsonobject.put("regionSet", regionSet);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Setting ageSkipped makes later readState calls ignore the stored age. The online age data is
     * cleared and the state saved.
     */
    public static void resetAndSkipAge()
    {
        age = -1;
        ageDateTime = 0L;
        gender = 0;
        showTurned13 = false;
        ageSkipped = true;
        DmkOnline.clearAgeData();
        RmsManager.saveMask(1);
    }

    public static final int getGender()
    {
        return gender;
    }

    /**
     * Gender 0 gives "unspecified" here, whereas setGender reports "unknown".
     */
    public static String getGenderName()
    {
        String s;
        switch(gender)
        {
        default:
            s = "unspecified";
            break;

        case 1:
            s = "male";
            break;

        case 2:
            s = "female";
            break;
        }
        return s;
    }

    public static void detectRegions()
    {
        // regionSet is set first, so detection runs once until reset clears it. Each check falls
        // back to the device country when the region country is null or empty, and gives false
        // when both are missing.
        if(!regionSet)
        {
            regionSet = true;
            String fallbackCountry = OnlineUtils.getDeviceCountry();
            String country = OnlineUtils.getRegionCountry();
            Log2.log((new StringBuilder()).append("isCoppaRegion() ").append(fallbackCountry).append(",").append(country).toString());
            if(country == null || country.equals(""))
                country = fallbackCountry;
            if(country != null)
                wasCoppa = isCoppaRegion2(country);
            else
                wasCoppa = false;
            Log2.log((new StringBuilder()).append("isCoppaRegionNow ").append(wasCoppa).toString());
            fallbackCountry = OnlineUtils.getDeviceCountry();
            country = OnlineUtils.getRegionCountry();
            Log2.log((new StringBuilder()).append("isOftRegion() ").append(fallbackCountry).append(",").append(country).toString());
            if(country == null || country.equals(""))
                country = fallbackCountry;
            if(country != null)
                wasOft = isOftRegion2(country);
            else
                wasOft = false;
            Log2.log((new StringBuilder()).append("isOftRegionNow ").append(wasOft).toString());
            fallbackCountry = OnlineUtils.getDeviceCountry();
            String italyCountry = OnlineUtils.getRegionCountry();
            Log2.log((new StringBuilder()).append("isOftItalyRegion() ").append(fallbackCountry).append(",").append(italyCountry).toString());
            if(italyCountry == null || italyCountry.equals(""))
                italyCountry = fallbackCountry;
            if(italyCountry != null)
                wasItaly = italyCountry.equals("IT");
            else
                wasItaly = false;
            Log2.log((new StringBuilder()).append("isOftItalyRegionNow ").append(wasItaly).toString());
        }
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. years counts whole years since
     * ageDateTime and is reduced by one if the anniversary has not been reached: recorded on month
     * 6 day 10 and checked three years later on month 6 day 9 gives 2.
     */
    public static void updateUserAge()
    {
        if(age >= 0)
        {
            int currentAge = getAge();
            Calendar ageDate = Calendar.getInstance();
            ageDate.setTime(new Date(ageDateTime));
            Calendar now = Calendar.getInstance();
            int years = now.get(1) - ageDate.get(1);
            if(years > 0)
                if(now.get(2) < ageDate.get(2))
                    years--;
                else
                if(now.get(2) == ageDate.get(2) && now.get(5) < ageDate.get(5))
                    years--;
            // The elapsed years are never taken as fewer than extraYears.
            if(years <= extraYears)
                years = extraYears;
            Log2.log((new StringBuilder()).append("UpdateUserAgeDT ").append(currentAge).append(",").append(age).append(",").append(years).toString());
            // This applies only to regional players. Age 11 with 1 extra year and 2 elapsed years
            // gives 13 while getAge is still 12, so the notice is raised once.
            if(wasCoppa || wasOft || wasItaly)
                if(!showTurned13 && age + years >= 13 && currentAge < 13)
                    showTurned13 = true;
        }
    }

    /**
     * Moves the reference time back 365 days, so updateUserAge counts one more elapsed year; leap
     * days are not counted.
     */
    public static void subtractYear()
    {
        // One year in milliseconds
        ageDateTime -= 31536000000L;
    }

    public static boolean isAgeCheckEnabled()
    {
        return true;
    }

    public static boolean isDisclaimerAccepted()
    {
        return disclaimerAccepted;
    }

    public static void acceptDisclaimer()
    {
        disclaimerAccepted = true;
    }

    public static boolean isExtraFlag()
    {
        return extraFlag;
    }

    public static void setExtraFlag()
    {
        extraFlag = true;
    }

    public static boolean isGenderCheckEnabled()
    {
        return true;
    }

    public static boolean isRegionCheckEnabled()
    {
        return true;
    }

    public static boolean isTurned13CheckEnabled()
    {
        return true;
    }

    public static boolean isWasCoppa()
    {
        return wasCoppa;
    }

    public static boolean isWasOft()
    {
        return wasOft;
    }

    public static boolean isWasItaly()
    {
        return wasItaly;
    }

    public static boolean neverEnabled()
    {
        return false;
    }

    public static boolean canSeeContent()
    {
		// True at a combined age of 13 or more, or when the player is in none of the three
		// regions.
		return getAge() >= 13 || (!wasCoppa && !wasOft && !wasItaly);
    }

    public static boolean isAgeSkipped()
    {
        return ageSkipped;
    }

    public static void clearAgeSkipped()
    {
        ageSkipped = false;
    }

    public static void refreshAgeServices()
    {
        DmkOnline.refreshAgeGate();
        DmkOnline.refreshProfile();
        // Ads receive the raw age, not age plus extraYears, and only when the ad manager exists
        // and is initialised.
        if(AdManager.getInstance() != null && AdManager.isInitialized())
            AdManager.setUserInfo(age, gender);
    }

    static 
    {
        // Same starting values as reset, plus ageSkipped and extraFlag false; extraYears and
        // disclaimerAccepted keep their language defaults of 0 and false.
        age = -1;
        ageDateTime = 0L;
        gender = 0;
        wasCoppa = false;
        wasOft = false;
        wasItaly = false;
        regionSet = false;
        showTurned13 = false;
        ageSkipped = false;
        extraFlag = false;
    }

    public static boolean alwaysTrueN() { return true; }
    public static void update() { updateUserAge(); }
    /** Younger than 13 (COPPA age). */
    public static boolean isUnderage() { return getAge() < 13; }
    public static boolean alwaysTrueT() { return true; }
    public static boolean alwaysTrueU() { return true; }
    /** 13 or older. */
    public static boolean isMature() { return !isUnderage(); }
    public static boolean alwaysTrueS() { return true; }
    /**
     * Both delegates catch IOException themselves, so these never actually throw it.
     */
    public static void save(java.io.DataOutputStream out) throws java.io.IOException { writeState(out); }
    public static void load(java.io.DataInputStream in) throws java.io.IOException { readState(in); }
}
