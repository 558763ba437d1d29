/*
 * Static bridge between the platform engine and the game. Lifecycle hooks (pause, resume, hide,
 * show, destroy) pause or resume ads, analytics, notifications and online services, and save the
 * RMS store. Input hooks turn pointer and volume-key events into InputState fields and queued key
 * codes. Popup, push and federation callbacks are forwarded to OnlineManager, AdManager, Banning
 * and DmkOnline. Shared state is static: the popup flag, the pending shop item and the single
 * instance, which stays null in getInstance until createInstance has run.
 */
package com.solsatra.android.GAND.events;

import android.view.KeyEvent;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.UserAge;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.social.Browser;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.social.ShopItem;
import com.solsatra.android.GAND.screens.LoadingLayer;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.StateLoadingSystems;
import com.solsatra.android.GAND.state.StateLogo;
import com.solsatra.android.GAND.engine.BatteryReceiver;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android2d.system.SystemHooks;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.stream.RequestTypes;
import com.solsatra.gllib.stream.HttpResponse;
import com.solsatra.callback.OnlineManager;
import com.solsatra.facebook.FacebookWorker;
import java.util.Hashtable;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameEvents {

	/**
	 * Single instance. It is null until createInstance runs; a second createInstance call logs an
	 * error and keeps the first instance.
	 */
	private static GameEvents instance = null;
    public boolean enabled = true;
    
    public static boolean flagAnimated = false;
    public static boolean flagPending = false;
    
    /**
     * Set to true by notifyPopupShown and to false by notifyPopupClosed; isPopupShown reads it.
     */
    private static boolean popupOpen;
    
    /**
     * Shop item of a purchase in progress. setCallback stores it, reset clears it, and getCallback
     * returns it, which may be null.
     */
    private static ShopItem callback = null;

    public BatteryReceiver gameState = new BatteryReceiver();
    
    public static void createInstance() {
        createSingleton();
    }

    /**
     * Creates the singleton instance.
     */
    private static synchronized void createSingleton() {
        if (instance == null) {
            instance = new GameEvents();
        } else {
            GLLib.logError(instance.getClass().getName() + " singleton already created.");
        }
    }
    
    /**
     * Return the singleton
     */
    public static GameEvents getInstance() {
        return instance;
    }
    
    /**
     * Returns whether a PopUp is being shown
     */
    public static boolean isPopupShown() {
        return popupOpen;
    }
    
    /**
     * Returns the stored callback
     */
    public static ShopItem getCallback() {
        return callback;
    }
    
    // -------------------> Hooks from Engine -------------------->
    
    public static void onEvent(int button, int port, int dir, String key, String value) {
    	// All five arguments are ignored; every call is forwarded to DmkOnline as an app start.
    	DmkOnline.onAppStart();
    }

    public static void onIdle() {}

    public static void onPause() {
    	Log2.logTagged("PAUSE", "Pause");
    	// Analytics is switched off and its queue flushed before ads and notifications are
    	// handled.
    	Analytics.setEnabled(false);
    	Analytics.flush();
    	if (AdManager.getInstance() != null) {
    		AdManager ads = AdManager.getInstance();
    		// Ads and the system hooks are paused only when a banner exists, and wasPaused records
    		// that this happened.
    		if (ads.banner != null) {
    			AdManager.pauseAds();
    			SystemHooks.pause();
    			ads.wasPaused = true;
    		}
    	}
    	// Notifications are saved only when a loading layer exists and is not active.
    	if (LoadingLayer.instance() != null && !LoadingLayer.instance().active) {
    		Notifications.saveAll();
    	}
    	DmkOnline.onPause();
    }

    public static void onResume() {
    	Log2.log("RESUME Called " + false);
    	if (AdManager.getInstance() != null) {
    		AdManager.getInstance().resumeAds();
    	}
		Notifications.restoreAll();
    	DmkOnline.onResume();
		// Only a dialog that was interrupted and can be resumed sets system flag B and
		// AdManager.animated.
		if (DialogManager.wasInterrupted() && DialogManager.isResumable())
		{
			Browser.setFlag(RmsManager.systemFlagB, true);
			AdManager.animated = true;
		}
    }


    public static void onHideNotify() {
    	DialogManager dialogs;
    	if ((dialogs = DialogManager.getInstance()).currentState != null) {
    		// Loading in the current state is paused before any save is attempted.
    		dialogs.currentState.pauseLoading();
    	}
    	Log2.log("hideNotify saving RMS...");
    	// RMS is saved only when saving is allowed and a current state exists that is neither the
    	// logo state nor the loading-systems state.
    	if (RmsManager.saveAllowed && DialogManager.getInstance() != null && DialogManager.getInstance().currentState != null
    			&& !DialogManager.getInstance().isCurrentState(StateLogo.getInstance())
    			&& !DialogManager.getInstance().isCurrentState(StateLoadingSystems.getInstance())) {
    		Log2.log("Saving on state: " + DialogManager.getInstance().currentState.toString());
    		RmsManager.save();
    	}
    }

    public static void onShowNotify() {
    	Log2.log("showNotify... " + false);
    	// Input is reset before the current state's wait logic runs, so pointer and key state from
    	// before the hide is discarded.
    	InputState.resetInput();
    	DialogManager dialogs;
    	if ((dialogs = DialogManager.getInstance()).currentState != null) {
    		dialogs.currentState.updateWaitState();
    	}
    }
    
    public static void onDestroy() {
    	Log2.log("Destroy.. saving RMS...");
    	if (AdManager.getInstance() != null) {
    		// Ad state is saved first; the RMS save still depends on saveAllowed.
    		AdManager.getInstance().saveState();
    	}
    	if (RmsManager.saveAllowed) {
    		RmsManager.save();
    	}
    }

    public static void setSoundEnabled(boolean enable) {
        DmkOnline.setSoundEnabled(enable);
    }

    public static void releaseKey(int keyCode) {
        // Only the two volume keys are mapped: up becomes code 1000 and down becomes 1001. Other
        // key codes are ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                InputState.queueRelease(1000);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                InputState.queueRelease(1001);
                break;
        }
    }

    public static void pressKey(int keyCode) {
        switch (keyCode) {
            // Same mapping as releaseKey, but queued as presses.
            case KeyEvent.KEYCODE_VOLUME_UP:
                InputState.queuePress(1000);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                InputState.queuePress(1001);
                break;
        }

    }
    
    public static void onPointerDown(int x, int y) {

        // A touch starts a gesture. The last, origin and current positions all become the touch
        // point, and the time is stamped.
        InputState.lastTapTime = System.currentTimeMillis();
        InputState.pointerX = x;
        InputState.pointerY = y;
        InputState.originX = x;
        InputState.originY = y;
        InputState.currentX = x;
        InputState.currentY = y;
        
        // currentKeys is replaced with this event's flags, while heldKeys only gains bits in these
        // hooks.
        InputState.currentKeys = InputState.PRESSED_FLAG | InputState.HELD_FLAG;
        InputState.heldKeys |= InputState.currentKeys;
    }

    public static void onPointerDrag(int x, int y) {
        // The step is taken from the previous pointer before that pointer is overwritten. For
        // example, moving from x 100 to 130 gives stepX 30.
        InputState.stepX = x - InputState.pointerX;
        InputState.stepY = y - InputState.pointerY;
        InputState.pointerX = x;
        InputState.pointerY = y;
        InputState.currentX = x;
        InputState.currentY = y;
        
        InputState.currentKeys = InputState.HELD_FLAG;
        InputState.heldKeys |= InputState.currentKeys;
    }

    public static void onPointerUp(int x, int y) {
        InputState.stepX = x - InputState.pointerX;
        InputState.stepY = y - InputState.pointerY;
        InputState.pointerX = x;
        InputState.pointerY = y;
        // On release the raw position is set instead of the current one, so currentX/currentY keep
        // the last down or drag point.
        InputState.rawX = x;
        InputState.rawY = y;
        
        InputState.currentKeys = InputState.RELEASED_FLAG;
        InputState.heldKeys |= InputState.currentKeys;
    }    
    
    public static void setPadButtonA(int mask) {
        InputState.queuePress(mask);
    }    

    public static void setPadButtonB(int mask) {
    	// The mask is stored before its release is queued.
    	InputState.padButtonB = mask;
        InputState.queueRelease(mask);
    }    
    
    // <-------------------- Hooks from Engine <--------------------
    
    public static boolean isSupported() {
        return true;
    }
    
    public static void reportLevelA(int id, String data) {
        // Reports A, B and C send event types 0, 2 and 1 in that order.
        DmkOnline.sendEvent(0, id, data);
    }
    
    public static void reportLevelB(int id, String data) {
        DmkOnline.sendEvent(2, id, data);
    }

    public static void reportLevelC(int id, String data) {
        DmkOnline.sendEvent(1, id, data);
    }
    
    public static void setCallback(ShopItem item) {
    	callback = item;
    }        

    public static String getUserId() {
        // Stays "NONE" unless Facebook is ready.
        String userid = "NONE";
        
        if (OnlineManager.isFacebookReady()) {
        	userid = FacebookWorker.getUserId();
        }
    	
        return userid;
    }    
    
    public static void onReceivePushNotification(Hashtable payload) {
	    Log2.log("OnReceivePushNotification: " + payload);
	    boolean launchMode = false;
		try {
			// A missing key makes get return null, and unboxing that for the comparison throws,
			// which the empty catch swallows. For example, pn_launch_game 1 with no
			// pn_goto_multiplayer leaves launchMode true. A missing pn_launch_game leaves it false
			// without checking pn_goto_multiplayer.
			launchMode = (Integer) payload.get("pn_launch_game") == 1;
			launchMode |= (Integer) payload.get("pn_goto_multiplayer") == 1;
		} catch (Exception e) {}
		
	    // The ad manager is created on demand, so a push that arrives before it exists can still
	    // be shown.
	    if (AdManager.getInstance() == null)
	    	AdManager.createInstance();
	    String info = (String) payload.get("infopush");
    	AdManager.setLaunchMode(launchMode);
    	// The second argument is the inverse of launchMode, so a launch-mode push passes false.
    	AdManager.showNotification(Notifications.parseNotification(info), !launchMode);
	}
    
    public static void onPushInfo(Hashtable payload) {
    	Log2.log("OnHavePushNotification: " + payload);
	}

    public static void notifyPopupClosed(boolean isAnimated) {
    	try {
    		// Popup callbacks pass code 1 for shown, 2 for closed and 3 for redirect, each with a
    		// one-field JSON object; a JSONException is only printed.
    		OnlineManager.onPopUpCallback(2, new JSONObject().put("isAnimated", isAnimated));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
        Log2.log("cGame: PopUp Closed callback received from JavaWrapper. isAnimated=" + isAnimated);
        popupOpen = false;
    }

    public static void notifyPopupShown(boolean isAnimated) {
    	try {
    		OnlineManager.onPopUpCallback(1, new JSONObject().put("isAnimated", isAnimated));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
        Log2.log("cGame: PopUp Shown callback received from JavaWrapper. isAnimated= " + AdManager.animated);
        popupOpen = true;
        // popupOpen was just set, so the pending ad is shown whenever the ad manager exists and is
        // initialized, whatever AdManager.animated holds.
        if (AdManager.animated || popupOpen) {
    		if (AdManager.getInstance() == null || !AdManager.isInitialized())
    			return;
    		AdManager.showPendingAd();
    	}
    }

    public static void notifyPopupRedirect(String strippedAction) {
    	try {
    		OnlineManager.onPopUpCallback(3, new JSONObject().put("strippedAction", strippedAction));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
        Log2.log("cGame: PopUp Redirection callback received from JavaWrapper. strippedAction=" + strippedAction);
    }

    public static void reportEvent(boolean flag, JSONObject jsonEvent) {
    	// The event goes to Browser with the flag first, then to OnlineManager tracking.
    	Browser.onJsonEvent(flag, jsonEvent);
    	OnlineManager.trackEvent(jsonEvent);
    }
    
    public static void onFederationRequestCompleted(HttpResponse response) {
    	
    	// A null response is ignored.
    	if (response != null) {
    		int responseType = response.getResultCode();
    	
    		Log2.log("cGame: Federation_RequestCompleted: Response Id => " + response.getResultCode() + " Response HTTP code: " + response.getStatusCode());
    	
    		// Init responses get the ban check and EVE updates get a separate check; every
    		// non-null response then reaches DmkOnline.
    		if (responseType == RequestTypes.FEDERATION_INIT) {
    			Log2.log("cGame: Federation_RequestCompleted: Found Janus Authorize response, checking if user is Banned (HTTP response 403)");
    			Banning.checkJanusResponse(response);
    		}
    		    		
    		if (responseType == RequestTypes.EVE_UPDATE)
    			Banning.checkEveResponse(response);
    		
    		DmkOnline.onFederationResponse(response);

    	}
    }
    
    public static String getUserStatus() {
    	// Stays "NONE" until federation is ready.
    	String result = "NONE";
    	
        if (OnlineManager.isFederationReady()) {
        	result = OnlineManager.federationWorker.getStatus();
        }
        
    	return result;                 
    }
    
    public static int getPlatformId() {
    	return UserAge.getAge();
    }

    // ---- game hooks (tracking) ----

    /** The player reached a new level (LevelManager): the tracker records it. */
    public static void onLevelUp() {
        // The reported level is one less than LevelManager's next level; for example, next level 8
        // reports 7.
        AdManager.reportLevel(com.solsatra.android.GAND.balance.LevelManager.getNextLevel() - 1);
    }

    /** A visited friend's building paid the visit reward (CityBuilding). */
    public static void notifyVisitReward() {
        AdManager.reportReward(DmkOnline.getVisitReward(), 0);
    }

    /** The online friend list could not be loaded (FriendListCallback). */
    public static void onFriendsListFailed() {
        // Passing false marks the friend-list load as ended without success.
        AdManager.trackFriendsLoadingEnd(false);
    }

    /** Forgets the shop item of a purchase in progress (IapStateMachine, before a new purchase and on cancel). */
    public static void reset() {
        callback = null;
    }

    /**
     * The notification settings changed (Notifications). The "three days without play" reminder is
     * the server's push, so the game side only records the change.
     */
    public static void refreshNotifications() {
        Log2.log("Notifications refreshed, push " + Notifications.hasPushNotification());
    }

    /** Engine hooks the screens call at purchase and minigame-end points; like onIdle, the game side has nothing to do there. */
    public static void logEvent() {}

    public static void refresh() {}
}
