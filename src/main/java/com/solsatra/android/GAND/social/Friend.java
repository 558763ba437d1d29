/*
 * Adds per-friend visit state and binary persistence to the federation friend. A visit starts when
 * resetVisitActions loads the configured action count. Each call to performVisitAction that still
 * has actions left records the visited building under a category_id key and spends one action; the
 * last action starts the visit cooldown and sends the visit. The daily cooldown is separate and is
 * set only by the two startDailyCooldown methods. readFrom and writeTo must keep the same field
 * order, and the JSON given to parseJson is kept whole so that writeTo can store it again. The
 * profile behind the friend comes from the playing Facebook friend matching the facebook:
 * credential.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.net.OnlineUtils;
import com.solsatra.gllib.GLLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend with game state added: level, rank, visit actions, per-building visit records and two
 * cooldowns, all persisted.
 */
public final class Friend extends com.solsatra.federation.friend.Friend implements com.solsatra.android.GAND.engine.Persistable
{
    /**
     * level and rank start at 1 and are persisted as ints.
     */
    public int level = 1;
    public int rank = 1;
    /**
     * Actions left in the current visit. canPerformVisit needs this count at zero, and
     * performVisitAction needs it above zero.
     */
    public short visitActions = 0;
    /**
     * Maps buildingKey strings to JSONObject records that hold buildingCategory, buildingId and
     * timestamp; getVisitRecords and writeTo read it.
     */
    public Hashtable visitRecords = new Hashtable();
    /**
     * Set to 86400000 ms (24 hours) when the last visit action is spent; getVisitCooldown reads
     * any value at or below zero as 0.
     */
    long visitCooldown = 0L;
    /**
     * Set to 86400000 ms by the startDailyCooldown methods; getDailyCooldown reads any value at or
     * below zero as 0.
     */
    long dailyCooldown = 0L;
    com.solsatra.callback.ResultCallback callback;
    /**
     * The whole JSON last given to parseJson; writeTo stores it, or "{}" when it is empty, and
     * readFrom restores it.
     */
    private JSONObject extraJson;

    public Friend()
    {

    }

    public Friend(JSONObject json)
    {
        super(json);
        parseJson(json);
    }

    /**
     * For example, category 3 and id 12 give "3_12"; each building has one key, so visiting it
     * again replaces its earlier record.
     */
    public static String buildingKey(com.solsatra.android.GAND.city.CityBuilding building)
    {
        return building.category + "_" + building.buildingId;
    }

    /**
     * True exactly when getHandler() returns a profile.
     */
    public final boolean hasServerId()
    {
        return getHandler() != null;
    }

    /**
     * Looks up the playing Facebook friend by the id from getFacebookId, which is null when no
     * facebook: credential exists.
     */
    @Override
    public final com.solsatra.gllib.social.SocialProfile createHandler()
    {
        return DmkOnline.getFacebookPlayingFriend(getFacebookId());
    }

    /** The Facebook id among this friend's credentials ("facebook:<id>"), or null. */
    public final String getFacebookId()
    {
        JSONArray list = getCredentials();
        // optString returns "" for entries that are not strings, so those never match, and the
        // first facebook: entry found is used; for example "facebook:123" gives "123", because the
        // prefix is 9 characters long.
        for (int i = 0; list != null && i < list.length(); i++)
        {
            String c = list.optString(i);
            if (c.startsWith("facebook:"))
                return c.substring(9);
        }
        return null;
    }

    /** A friend known only by credential shows the name of the Facebook friend behind it. */
    @Override
    public final String getName()
    {
        String name = super.getName();
        if ((name == null || name.length() == 0) && getHandler() != null)
            return getHandler().getName();
        return name;
    }

    /** The playing Facebook friend behind this friend, source of the avatar picture. */
    public final com.solsatra.gllib.social.SocialProfile getAvatarSource()
    {
        return getHandler();
    }

    /**
     * True only when no visit is running (zero actions left) and the visit cooldown reads zero; a
     * visit that still has actions left gives false.
     */
    public final boolean canPerformVisit()
    {
        return (getVisitCooldown() == 0L) && (this.visitActions == 0);
    }

    public final void resetVisitActions()
    {
        // The config value is narrowed to short, so it keeps its value only up to 32767.
        this.visitActions = (short) com.solsatra.android.GAND.engine.TimeUtil.getConfigValue(1778039642);
        com.solsatra.android.GAND.engine.Log2.debug("Updating visit actions: " + this.visitActions);
    }

    public final boolean hasVisitActions()
    {
        return this.visitActions > 0;
    }

    /**
     * Counts as finished when getDailyCooldown returns 0, which includes any stored value that is
     * negative.
     */
    public final boolean isCooldownFinished()
    {
        return getDailyCooldown() == 0L;
    }

    /**
     * Clamps the stored value to zero or above: -5 gives 0, and 1000 gives 1000.
     */
    public final long getDailyCooldown()
    {
        long cooldown = 0L;
        if (this.dailyCooldown > cooldown)
            cooldown = this.dailyCooldown;
        return cooldown;
    }

    /**
     * Uses the same clamping as getDailyCooldown.
     */
    public final long getVisitCooldown()
    {
        long cooldown = 0L;
        if (this.visitCooldown > cooldown)
            cooldown = this.visitCooldown;
        return cooldown;
    }

    /**
     * Sets the daily cooldown to 24 hours in ms; unlike startDailyCooldownAndNotify, it sends no
     * gift push.
     */
    public final void startDailyCooldown()
    {
        this.dailyCooldown = 86400000L;
        com.solsatra.android.GAND.events.GameEvents.isSupported();
    }

    public final void startDailyCooldownAndNotify()
    {
        this.dailyCooldown = 86400000L;
        // The gift push goes to this friend's credential.
        PushNotificationManager.sendGift(getCredential());
        com.solsatra.android.GAND.events.GameEvents.isSupported();
    }

    /**
     * The bot is recognised only by its credential string, and compareTo puts it first.
     */
    public final boolean isFakeBot()
    {
        return "fake_bot_friend_dmk".equals(getCredential());
    }

    /**
     * Builds a new array on each call; Hashtable gives its keys in no set order, so the records
     * come out in no fixed order.
     */
    public final JSONArray getVisitRecords()
    {
        JSONArray records = new JSONArray();
        Enumeration keys = this.visitRecords.keys();
        while (keys.hasMoreElements())
            records.put(this.visitRecords.get(keys.nextElement()));
        return records;
    }

    /**
     * Reads the fields in exactly the order writeTo writes them: credential, credentials array,
     * name, extra JSON, level, rank, visit actions, visit records, visit cooldown and daily
     * cooldown. Malformed JSON in any of the strings is rethrown as an IOError, which is an Error
     * and not an IOException.
     */
    @Override
    public final void readFrom(DataInputStream input)
            throws IOException
    {
        try {
            this.setCredential(com.solsatra.android.GAND.engine.Serializer.readString(input));
            this.setCredentials(new JSONArray(com.solsatra.android.GAND.engine.Serializer.readString(input)));
            this.setName(com.solsatra.android.GAND.engine.Serializer.readString(input));

            this.extraJson = new JSONObject(com.solsatra.android.GAND.engine.Serializer.readString(input));
            this.level = input.readInt();
            this.rank = input.readInt();

            this.visitActions = input.readShort();
            // The records are stored as one JSON object string and rebuilt into the Hashtable
            // through OnlineUtils.toHashtable.
            this.visitRecords = OnlineUtils.toHashtable(new JSONObject(com.solsatra.android.GAND.engine.Serializer.readString(input)));

            this.visitCooldown = input.readLong();
            this.dailyCooldown = input.readLong();
        } catch (JSONException e) {
        throw new IOError(e);
        }
    }

    /**
     * Empty credentials or extra JSON are written as "[]" and "{}", so readFrom can always parse
     * them back.
     */
    @Override
    public final void writeTo(DataOutputStream output)
            throws IOException
    {
        Serializer.writeString(getCredential(), output);
        Serializer.writeString(OnlineUtils.isEmpty(getCredentials()) ? "[]" : getCredentials().toString(), output);

        // getName() is what gets written, so a friend with no name of its own stores the handler's
        // name whenever a handler is present.
        Serializer.writeString(getName(), output);

        Serializer.writeString(OnlineUtils.isEmpty(this.extraJson) ? "{}" : this.extraJson.toString(), output);

        output.writeInt(this.level);

        output.writeInt(this.rank);

        output.writeShort(this.visitActions);

        Serializer.writeString(OnlineUtils.toJsonObject(this.visitRecords).toString(), output);

        output.writeLong(this.visitCooldown);

        output.writeLong(this.dailyCooldown);
    }

    /**
     * Sets the count directly and leaves the cooldown untouched, unlike performVisitAction.
     */
    public final void setRemainingVisitActions(short remaining)
    {
        com.solsatra.android.GAND.engine.Log2.debug("SetRemainingActionPoints: " + remaining);
        this.visitActions = remaining;
    }

    @Override
    public final int compareTo(Object other)
    {

        int result;
        // A null or non-Friend argument returns 1, which places this friend after it.
        if ((other == null) || (!(other instanceof Friend)))
        {
            result = 1;
            return result;
        }

        Friend otherFriend = (Friend)other;

        // The fake bot friend always sorts first
        if (isFakeBot())
            return -1;

        if (otherFriend.isFakeBot())
            return 1;

        // Names are compared without case; a null name sorts as an empty name.
        String name = getName();
        String lowerName = name == null ? "" : name.toLowerCase();
        String otherName = otherFriend.getName();
        String lowerOtherName = otherName == null ? "" : otherName.toLowerCase();

        // For example, "alice" against "Bob" compares "alice" with "bob" and gives a negative
        // result, so alice sorts first.
        result = lowerName.compareTo(lowerOtherName);
        return result;
    }

    /**
     * The whole JSON is kept before delegating, so fields that the base class does not read still
     * reach writeTo.
     */
    @Override
    public final void parseJson(JSONObject json)
    {
        this.extraJson = json;

        super.parseJson(json);
    }

    @Override
    public final String toString()
    {

        // Shows only the name and the credential list, none of the visit state.
        StringBuilder builder = new StringBuilder();

        builder = builder.append("[FriendDMK: ").append("name=");
        String name = getName();
        builder = builder.append(name).append(" | ");
        builder = builder.append("credentialList=");
        JSONArray credentials = getCredentials();
        builder = builder.append(credentials).append("]");

        String result = builder.toString();
        return result;
    }

    /**
     * Uses up one action and records the building visit. The last action starts a 24-hour visit
     * cooldown and sends the visit to the friend. Returns the actions left.
     */
    public final short performVisitAction(com.solsatra.android.GAND.city.CityBuilding building)
    {
        if (this.visitActions > 0)
        {
            try
            {
                // If building the record throws a JSONException, the stack trace is printed and
                // only the record is lost; the action is still spent below.
                JSONObject entry = new JSONObject();
                entry.put("buildingCategory", building.category);
                entry.put("buildingId", building.buildingId);
                // The record's timestamp comes from GLLib.getCurrentTime().
                long timestamp = GLLib.getCurrentTime();
                entry.put("timestamp", timestamp);
                this.visitRecords.put(buildingKey(building), entry);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            this.visitActions = (short)(this.visitActions - 1);
            // For example, with 1 action left the count drops to 0, the 24-hour visit cooldown
            // starts and the visit is sent; with 3 left the call just returns 2.
            if (this.visitActions == 0)
            {
                this.visitCooldown = 86400000L;
                com.solsatra.android.GAND.engine.Log2.debug("Friend: All available actions finished");
                // The finished visit is reported to the friend (VisitMessageSentCallback).
                DmkOnline.sendVisit(this);
            }
        }
        else
        {
            // With no actions left, nothing is recorded or spent, and the unchanged count is
            // returned.
            com.solsatra.android.GAND.engine.Log2.debug("Friend: ERROR => Trying to perform visit action in Friend " + getName() + " when no actions available");
        }
        return this.visitActions;
    }
}
