/*
 * Static cache of leaderboard rows: the top list, the friends list and the player's own row in
 * each. fetchTopEntries either answers from the cache or starts the four-request chain in
 * LeaderboardLoadCallback, whose stages call the request and on...Received methods here in order.
 * updateScore posts the score when it changed and invalidates the cache; ScoreUpdateCallback then
 * records the posted score.
 */
package com.solsatra.android.GAND.social;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.LevelManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.screens.LeaderboardLayer;
import com.solsatra.gllib.GLLib;
import com.solsatra.callback.ResultCallback;
import com.solsatra.net.OnlineUtils;

public final class Leaderboards
{
    public static ArrayList<LeaderboardEntry> topEntries = new ArrayList<LeaderboardEntry>();
    public static ArrayList<LeaderboardEntry>   friendsEntries = new ArrayList<LeaderboardEntry>();
    public static LeaderboardEntry myGlobalEntry = new LeaderboardEntry();
    public static LeaderboardEntry myFriendsEntry = new LeaderboardEntry();
    
    //cached score in order to prevent repeated postings
    public static int lastPostedScore = 0;
    
    protected static long lastFetchTime;    
    static boolean cacheValid = false;

    public static void onMyFriendsRankReceived(Object param_obj)
    {
        Log2.reservedLog("Leaderboards: Got my position among friends correctly !!" + param_obj);
        try
        {
            // param_obj must be a JSONObject, since the cast is not caught. A reply without
            // "my_entry" is logged and the previous entry kept.
            myFriendsEntry = new LeaderboardEntry( ( ( JSONObject )param_obj ).getJSONObject( "my_entry" ) );
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void requestMyFriendsRank(ResultCallback result_callback)
    {
    	DmkOnline.federation.getFriendsLeaderboard(null, "disneyMagicKingdomPhd_visitors", null, "0", true, "desc", null, result_callback);
    }

    private static void parseEntries(ArrayList<LeaderboardEntry> entry_list, JSONObject json_obj)
    {
        try
        {
            // A missing "data" array throws before clear, so the old entries stay; a bad element
            // later in the array leaves the list holding only the rows before it. An empty
            // json_obj leaves the list untouched.
            if(!OnlineUtils.isEmpty(json_obj))
            {
                JSONArray obj_list = json_obj.getJSONArray("data");
                entry_list.clear();
                for (int i = 0; i < obj_list.length(); i++)
                {
                    JSONObject jsobj = obj_list.getJSONObject(i);
                    LeaderboardEntry lentry = new LeaderboardEntry(jsobj);
                    entry_list.add(lentry);
                    Log2.reservedLog("Leaderboards: New LeaderboardEntry: " + lentry);
                } 
            }
            return;
        } catch(Exception e)
        {
            Log2.reservedLog("Leaderboards: Error when updating LeaderBoard entries");
        }
    }

    public static void updateScore(String user_credentials)
    {
        int points = Inventory.getResourceAmount(3);
        if(DmkOnline.isOnline() && DmkOnline.isFederationConnected())
        {
        	String m_lvl_data[] = {
                    "playerLevel", (new StringBuilder()).append(LevelManager.getNextLevel()).toString()
                };
                // With the score unchanged since the last successful post nothing is sent.
                // cacheValid is cleared before posting so the next fetch reloads, and
                // lastPostedScore changes only when the post succeeds, so a failed post is retried
                // on the next call.
                if(lastPostedScore != points)
                {
                    cacheValid = false;
                    DmkOnline.federation.postScore(null, "disneyMagicKingdomPhd_visitors", "desc", (new StringBuilder()).append(points).toString(), null, user_credentials, m_lvl_data, new ScoreUpdateCallback(points));
                } else
                {
                    Log2.reservedLog("Leaderboards: Was about to post a score, but the previous score was not modified");
                }
        }
        else
            Log2.reservedLog("Leaderboards: WARNING: Trying to Update and Refresh the leaderboard, but Offline or not connected to Federation");
    }

    public static void fetchTopEntries(ResultCallback fda_result_callback)
    {
        // A cache hit needs all three: cacheValid, less than 0x927c0 = 600000 ms (ten minutes)
        // since lastFetchTime, and an unchanged score. Example: fetched 300000 ms ago with the
        // same score, the callback gets onData(null) at once and no request is made.
        if(cacheValid && GLLib.currentTimeMillis() - lastFetchTime < 0x927c0L && lastPostedScore == Inventory.getResourceAmount(3))
            fda_result_callback.onData(null);
        else
        {
            ResultCallback ll_stage_handler = new LeaderboardLoadCallback(fda_result_callback);
            // Set before the request and cleared by LeaderboardRefreshCallback on its reply.
            LeaderboardLayer.liveFlag = true;
            ResultCallback astro_result_callback = new LeaderboardRefreshCallback(ll_stage_handler);
            DmkOnline.federation.getLeaderboard("topLeaderboard", "disneyMagicKingdomPhd_visitors", null, "500", false, null, "desc", astro_result_callback);
        }
    }

    public static void requestTopEntriesUncached(ResultCallback l_result)
    {
    	// Stage 1 of the chain; its reply is read by onMyGlobalRankReceived, not parsed as a list.
    	DmkOnline.federation.getLeaderboard(null, "disneyMagicKingdomPhd_visitors", null, "0", true, null, "desc", l_result);
    }

    public static void onTopEntriesReceived(Object dataobj)
    {
        JSONObject meta = (JSONObject)dataobj;
        parseEntries(topEntries, meta);
    }

    public static void onMyGlobalRankReceived(Object myalloc)
    {
        Log2.reservedLog("Leaderboards: Got my Ranking in Global Leaderboard correctly !!" + myalloc);
        try
        {
            JSONObject json_obj = (JSONObject)myalloc;
            myGlobalEntry = new LeaderboardEntry( json_obj.getJSONObject("my_entry"));
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void requestFriendsEntries(ResultCallback f_result_callback)
    {
    	// Stage 2; its reply is parsed into friendsEntries.
    	DmkOnline.federation.getFriendsLeaderboard("friendsLeaderboard", "disneyMagicKingdomPhd_visitors", null, "500", false, "desc", null, f_result_callback);
    }

    public static void onFriendsEntriesReceived(Object objdata)
    {
        JSONObject jsobj = (JSONObject)objdata;
        parseEntries(friendsEntries, jsobj);
    }

}
