/*
 * Keeps one static list of timed offer bundles: it fills the list from JSON the first time `init`
 * runs, and afterwards from the save stream. The game loop then calls `update` to count down
 * active bundles, `activateAvailable` and `onRewardPurchased` to start them, and `dispatchReady`
 * to pass them to `BundlePopup`. At most one bundle is started per pass when `BundlePopup` becomes
 * active, and no new bundle starts while `isBlocked` reports another offer or an active bundle.
 * `save` and `load` must write and read the fields in exactly the same order, since the stream has
 * no field tags.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.screens.ProgressSaver;
import com.solsatra.android.GAND.screens.BundlePopup;
import com.solsatra.android.GAND.screens.StarterPack;
import com.solsatra.android.GAND.social.EventKeys;
import com.solsatra.android.GAND.social.ItemHandler;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.social.TextIds;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BundlesManager {
    
    /**
     * Holds bundles
     */
    private static ArrayList<ItemHandler> bundles;
    
    /**
     * Is this the first time 'init' is loading bundles
     */
    private static boolean firstLoad;
    
    static {
        // Starting state: an empty list, with `firstLoad` true so that the first `init` reads the
        // JSON definitions.
        bundles = new ArrayList<>();
        firstLoad = true;
    }
    
    /**
     * Reads what `save` wrote: the `firstLoad` flag, then a count, then one record per bundle. The
     * `version` argument is not read here.
     */
    public static final void load(
            final DataInputStream saveFile,
            final int version
    ) throws IOException {
        /*
        Load whether bundles still have to be read by 'init'
        */
        firstLoad = saveFile.readBoolean();
        
        /*
        Load bundles one by one
        */
        for (int i = saveFile.readInt(); i != 0; --i) {
            // Each record is read in full, even when it is later dropped as a duplicate, so the
            // stream stays aligned for the next record.
            final ItemHandler handler = new ItemHandler();
            
            /*
            Load bundle id
            */
            handler.bundleName = new String(Log2.readBytes(saveFile));
            
            /*
            Load bundle duration
            */
            handler.duration = saveFile.readLong();
            
            /*
            Load active bundle time
            */
            handler.setRemainingTime(saveFile.readLong());
            
            /*
            Check if this is the last call for bundle
            */
            handler.lastCall = saveFile.readBoolean();
            
            /*
            Load repeat times
            */
            handler.repeatTimes = saveFile.readInt();
            
            /*
            Load cooldown period
            */
            handler.cooldown = saveFile.readLong();
            
            /*
            Load timeout time
            */
            handler.timeout = saveFile.readLong();
            
            /*
            Load events
            */
            int counter = saveFile.readInt();
            
            for (int k = 0; k < counter; ++k) {
                // Each condition is stored as its type, a key count, and then that many byte
                // strings passed through `TimeUtil.unscramble`.
                final EventKeys conditionsHandler = new EventKeys(saveFile.readInt());
                
                int keyCount = saveFile.readInt();
                
                for (int j = 0; j < keyCount; ++j) {
                    conditionsHandler.addKey(TimeUtil.unscramble(
                            new String(Log2.readBytes(saveFile))));
                }
                
                handler.conditions.add(conditionsHandler);
            }
            
            /*
            Load rewards
            */
            counter = saveFile.readInt();
            
            for (int k = 0; k < counter; ++k) {
                // Each reward is stored as an int type followed by a byte string that is
                // unscrambled before it is wrapped in `TextIds`.
                handler.items.add(new TextIds(
                        saveFile.readInt(),
                        TimeUtil.unscramble(
                                new String(
                                        Log2.readBytes(saveFile)))));
            }
            
            // Keeps the first bundle seen for each name, so a name that is already present (for
            // example one added by `init`) is not added twice.
            if (!hasBundle(handler.bundleName)) {
                bundles.add(handler);
            }
        }
    }
    
    /**
     * Writes the fields in the order `load` reads them. Condition keys and reward values are
     * passed through `TimeUtil.scramble` on the way out, matching the `unscramble` in `load`.
     */
    public static final void save(final DataOutputStream saveFile) throws IOException {
        /*
        Save whether bundles still have to be read by 'init'
        */
        saveFile.writeBoolean(firstLoad);
        
        /*
        Save bundles one by one
        */
        saveFile.writeInt(bundles.size());
        
        for (ItemHandler bundle : bundles) {
            /*
            Save bundle id
            */
            Log2.writeBytes(saveFile, bundle.bundleName.getBytes());
            
            /*
            Save bundle duration
            */
            saveFile.writeLong(bundle.duration);
            
            /*
            Save active bundle time
            */
            saveFile.writeLong(TimeUtil.toRemaining(TimeUtil.unrotateLong(bundle.stateTime)));
            
            /*
            Save if this is the last call for bundle
            */
            saveFile.writeBoolean(bundle.lastCall);
            
            /*
            Save repeat times
            */
            saveFile.writeInt(bundle.repeatTimes);
            
            /*
            Save cooldown period
            */
            saveFile.writeLong(bundle.cooldown);
            
            /*
            Save timeout time
            */
            saveFile.writeLong(bundle.timeout);
            
            /*
            Save events
            */
            saveFile.writeInt(bundle.conditions.size());
            
            for (EventKeys conditions : bundle.conditions) {
                saveFile.writeInt(conditions.conditionType);
                saveFile.writeInt(conditions.args.size());
                
                for(String key : conditions.args) {
                    Log2.writeBytes(saveFile, TimeUtil.scramble(key).getBytes());
                }
            }
            
            /*
            Save rewards
            */
            saveFile.writeInt(bundle.items.size());
            
            for (TextIds rewards : bundle.items) {
                saveFile.writeInt(rewards.type);
                Log2.writeBytes(saveFile, TimeUtil.scramble(rewards.value).getBytes());
            }
        }
    }
    
    /**
     * Matches names exactly with `compareTo`. Its result is always the same as `findBundle(name)
     * != null`.
     */
    public static boolean hasBundle(final String name) {
        for (ItemHandler b : bundles) {
            if (b.bundleName.compareTo(name) == 0) return true;
        }
        
        return false;
    }
    
    public static ItemHandler getBundle(final String name) { return findBundle(name); }
    /**
     * Linear search that returns the first bundle whose name matches, or null when none does.
     */
    public static ItemHandler findBundle(final String name) {
        Iterator<ItemHandler> bundleIterator = bundles.iterator();
        
        while (bundleIterator.hasNext()) {
            ItemHandler bundle = bundleIterator.next();
            
            if (bundle.bundleName.compareTo(name) == 0) {
                return bundle;
            }
        }
        
        return null;
    }
    
    /**
     * Acts only on the two reward types named in the guard, and only on the bundle that
     * `getActiveBundle` returns. A purchase of a reward of the same type and value resets that
     * bundle and hides the popup if it is showing.
     */
    public static void resetBundleOnReward(final int type,final int value) {
        if (type != TextIds.REWARD_TYPE_FIRST && type != TextIds.REWARD_TYPE_SECOND) return;
        
        final ItemHandler handler = getActiveBundle();
        
        if (handler == null) {
            return;
        }
        
        for (TextIds reward : handler.items) {
            if (
                    (reward.type == TextIds.REWARD_TYPE_FIRST && type == TextIds.REWARD_TYPE_FIRST)
                            ||
                            (reward.type == TextIds.REWARD_TYPE_SECOND && type == TextIds.REWARD_TYPE_SECOND)
            ) {
                /**
                 * If value is equal, the same type reward has been bought
                 */
                if (Integer.valueOf(TimeUtil.scramble(reward.value)) == value) {
                    Log2.log("Resetting bundle since a containing reward has been purchased");
                    
                    if (BundlePopup.getInstance().active) {
                        BundlePopup.getInstance().hide();
                    }
                    
                    handler.reset();
                }
            }
        }
    }
    
    /**
     * Starts bundles whose conditions react to this purchase. A bundle matches when any of its
     * conditions has type `id` and a key equal to the scrambled `name`. For example, `id` 3
     * matches a condition of type 3 whose args contain `scramble(name)`.
     */
    public static void onRewardPurchased(final int id, final String name) {
        if (isBlocked()) return;
        
        boolean found;
        Iterator<EventKeys> ek;
        Iterator<ItemHandler> bIt = bundles.iterator();
        
        while (bIt.hasNext()) {
            ItemHandler b = bIt.next();
            ek = b.conditions.iterator();
            found = false;
            
            while (ek.hasNext()) {
                EventKeys e = ek.next();
                
                // Conditions of any other type are ignored. `found` only ever turns true, so one
                // matching condition is enough for the bundle.
                if (e.conditionType != id) {
                    continue;
                }
                
                boolean aux = false;
                
                for (String k : e.args) {
                    aux |= k.compareTo(TimeUtil.scramble(name)) == 0;
                }
                
                if (!aux) {
                    continue;
                }
                
                found = true;
            }
            
            if (found && b.canActivate()) {
                b.activate();
                
                if (BundlePopup.getInstance().active) {
                    // Once a started bundle leaves the popup active, later bundles in the list are
                    // not started in this call.
                    break;
                }
            }
        }
    }
    
    //load bundles from Json file
    public static void init() {
        // Runs only while `firstLoad` is true. `load` and `clearAll` can set it back.
        if (firstLoad) {
            String text = Log2.loadJsonText(1);
            
            try {
                JSONObject rootObject = new JSONObject(text.trim());
                JSONArray bundlesArray = rootObject.getJSONArray("bundles");
                
                for (int i = 0; i < bundlesArray.length(); ++i) {
                    JSONObject b = bundlesArray.getJSONObject(i);
                    ItemHandler bundle = new ItemHandler();
                    
                    try {
                        bundle.bundleName = b.getString("name");
                        
                        // New bundles start at remaining time -3. That value is negative, so
                        // `update` does not count it down as long as the derived remaining time
                        // stays below zero.
                        bundle.setRemainingTime(-3L);
                        
                        JSONObject duration = b.getJSONObject("duration");
                        // Example: `{"hours":1,"minutes":30}` gives 3600 + 1800 + 0 = 5400
                        // seconds, which is passed on as 5,400,000 ms. Missing keys count as zero.
                        int seconds = duration.optInt("hours", 0) * 60 * 60 +
                                duration.optInt("minutes", 0) * 60 +
                                duration.optInt("seconds", 0);
                        
                        bundle.duration = TimeUtil.fromMillis(seconds * 1000);
                        bundle.lastCall = b.optBoolean("lastCall", true);
                        bundle.repeatTimes = b.optInt("repeat_times", 1);
                        
                        //read conditions
                        JSONObject conditions = b.getJSONObject("conditions");
                        bundle.parseConditions(conditions);
                        
                        //read rewards
                        JSONObject rewards = b.getJSONObject("rewards");
                        bundle.parseRewards(rewards);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    
                    if (!hasBundle(bundle.bundleName)) {
                        bundles.add(bundle);
                    }
                }
                
                // Cleared only after the whole array has been walked, so a failure at the root or
                // array level leaves `firstLoad` true and a later `init` tries again.
                firstLoad = false;
            } catch (JSONException e) {
                e.printStackTrace();
                GLLib.onError();
            }
        }
    }
    
    //when updating the feed, if the bundle was removed, reset it
    public static void resetActiveIfMissing(final Vector shopItems) {
        ItemHandler ab = getActiveBundle();
        
        if (ab != null) {
            boolean found = false;
            
            for (int i = 0; i < shopItems.size(); ++i) {
                if (((ShopItem) shopItems.elementAt(i)).type.compareTo(ab.bundleName) == 0) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                Log2.log("BundlesManager: active bundle is not present in feed -> DISABLED");
                ab.reset();
            }
        }
    }
    
    //count down and dispatch, if it's the case, bundles' timeout
    public static void update() {
        long r;
        
        for (final ItemHandler bundle : bundles) {
            if (bundle.isActive()) {
                // `r` is the remaining time derived from `stateTime`. Bundles with a negative
                // value are skipped.
                r = TimeUtil.toRemaining(TimeUtil.unrotateLong(bundle.stateTime));
                
                if (r >= 0) {
                    // The frame time is subtracted and the result clamped at zero. For example, r
                    // = 10 and `now` = 16 gives max(-6, 0) = 0.
                    long remaining = GLUtil.max(r - FrameTimer.now(), 0L);
                    bundle.setRemainingTime(remaining);
                    
                    // When the countdown reaches zero on a last-call bundle, the remaining time is
                    // set to -1 and the bundle is handed to the popup once.
                    if (remaining == 0 && bundle.lastCall) {
                        Log2.log("Bundle to last call: " + bundle.bundleName);
                        bundle.setRemainingTime(-1); //timeout
                        BundlePopup.getInstance().addBundle(bundle);
                    }
                }
            }
            
            // A value of -1 means the timer is unset and is left alone. Any other value has
            // `FrameTimer.now()` added on every call, whether or not the bundle is active.
            if (bundle.timeout != -1) {
                bundle.timeout += FrameTimer.now();
            }
            
            if (bundle.cooldown != -1) {
                bundle.cooldown += FrameTimer.now();
            }
        }
    }
    
    //if a bundle is available, launch it
    public static void activateAvailable() {
        if (isBlocked()) {
            return;
        }
        
        for (ItemHandler b : bundles) {
            if (b.canActivate()) {
                b.activate();
                
                if (BundlePopup.getInstance().active) {
                    break;
                }
            }
        }
    }
    
    //hand ready bundles to the shop tracker
    public static void dispatchReady() {
        // Every bundle whose `isReady` is true is passed to the popup on each call. Nothing here
        // stops the same bundle from being passed again on a later call.
        for (ItemHandler b : bundles) {
            if (b.isReady()) {
                BundlePopup.getInstance().addBundle(b);
            }
        }
    }
    
    //true if another offer or an active bundle prevents new bundles
    private static boolean isBlocked() {
        // Checks in order: the starter pack, then the `ProgressSaver` timer, then any active
        // bundle. The first reason found decides the result.
        boolean block = false;
        
        if (StarterPack.isActive3()) {
            block = true;
        } else {
            if (ProgressSaver.getRemainingMillis() > 0L) {
                block = true;
            } else {
                for (ItemHandler bundle : bundles) {
                    if (bundle.isActive()) {
                        block = true;
                        break;
                    }
                }
            }
        }
        
        return block;
    }
    
    /**returns the first active bundle, null if none is*/
    public static ItemHandler getActiveBundle() {

        // Returns the first active bundle in list order, so list order decides which bundle wins
        // if several are active.
        Iterator<ItemHandler> bundleIterator = bundles.iterator();

        while (bundleIterator.hasNext()) {
            ItemHandler bundle = bundleIterator.next();

            if (bundle.isActive()) {
                return bundle;
            }
        }
        
        return null;
    }
    
    /**returns the actual list*/
    public static ArrayList<ItemHandler> getBundles() {
        // The returned list is the manager's own list, so changes made to it by callers change the
        // manager's state directly.
        return bundles;
    }
    
    /**
     * Empties the list and sets `firstLoad` back so that the next `init` reloads the JSON, then
     * calls `RmsManager.saveMask` with mask 16384.
     */
    public static void clearAll() {
        bundles.clear();
        firstLoad = true;
        RmsManager.saveMask(16384);
    }
}
