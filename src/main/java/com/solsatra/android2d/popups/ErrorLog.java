/*
 * Singleton that decides whether a downloaded popup asset can be shown, then shows it. showPopUp
 * refuses while another asset is active; otherwise showAsset reads the asset's config.json into a
 * DialogConfig, sizes a PopUpFrame against the stored screen size and hands the bounds and index
 * page to PopUps. A successful show records the asset, push metadata and config in assetState,
 * which PopUps.trackAction reads and PopUps.onVisibilityChanged clears. Assets not yet on disk are
 * passed to PopUpsServer, whose worker thread start() launches. Static helpers turn action strings
 * into tracking codes and look up promoted links.
 */
package com.solsatra.android2d.popups;

import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.android2d.popups.storage.LocalFileStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorLog
{

    /**
     * The screen size comes from the default display here; setScreenSize can replace it, and each
     * later show reads whatever values are stored at that moment.
     */
    ErrorLog()
    {
        previousAssetId = "";
        campaign = "";
        assetState = new AssetState(this);
        server = new PopUpsServer();
        Display display = ((WindowManager)AppPaths.getContext().getSystemService("window")).getDefaultDisplay();
        setScreenSize(display.getWidth(), display.getHeight());
        animatedLayout = new PopUpLayout();
        staticLayout = new PopUpLayout();
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ErrorLog getInstance()
    {
        if(instance == null)
            instance = new ErrorLog();
        return instance;
    }

    /**
     * Returns a StorageStatus code; on success it also marks the asset active, sends the shown
     * event and notifies GameLauncher.
     */
    private int showAsset(String assetId, PushStore pushstore, String indexPath, String assetPath)
    {
        DialogConfig config = null;
        // Fallback used when readFile returns null: it takes the static layout as it stands at
        // this call, is not animated and has no tracking holder, so getTrackingId gives 0.
        DialogConfig defaultConfig = new DialogConfig(this);
        defaultConfig.layout = staticLayout;
        try
        {
            DialogConfig parsedConfig = new DialogConfig(this);
            String content = LocalFileStore.readFile(assetPath, configFile);
            if(content != null)
            {
                // A malformed file, or a layout, promoted_game, promoted_gamespace,
                // dynamic_pricing or tracking entry that is not a JSON object, throws
                // JSONException and the method returns E_UNDEFINED (-1) without showing anything.
                JSONObject json = new JSONObject(content);
                if(json.has("layout"))
                {
                    JSONObject layoutJson = json.getJSONObject("layout");
                    PopUpLayout layout = new PopUpLayout();
                    // All eleven layoutKeys must be present; if one is missing the layout stays a
                    // fresh PopUpLayout with no values from JSON, yet it is still assigned below,
                    // so the static and animated fallbacks are not used.
                    if(layoutJson != null && hasAllKeys(layoutJson, layoutKeys))
                    {
                        layout.left = (float)layoutJson.optDouble("left");
                        layout.leftOffset = (float)layoutJson.optDouble("leftOffset");
                        layout.right = (float)layoutJson.optDouble("right");
                        layout.rightOffset = (float)layoutJson.optDouble("rightOffset");
                        layout.top = (float)layoutJson.optDouble("top");
                        layout.topOffset = (float)layoutJson.optDouble("topOffset");
                        layout.bottom = (float)layoutJson.optDouble("bottom");
                        layout.bottomOffset = (float)layoutJson.optDouble("bottomOffset");
                        layout.aspectRatio = (float)layoutJson.optDouble("aspectRatio");
                        layout.keepAspectRatioUsingWidth = layoutJson.optBoolean("keepAspectRatioUsingWidth");
                        layout.keepAspectRatioUsingHeight = layoutJson.optBoolean("keepAspectRatioUsingHeight");
                    }
                    parsedConfig.layout = layout;
                }
                if(json.has("promoted_game"))
                    parsedConfig.promotedGame = toMap(json.getJSONObject("promoted_game"));
                if(json.has("promoted_gamespace"))
                    parsedConfig.promotedGamespace = toMap(json.getJSONObject("promoted_gamespace"));
                // promoted depends only on promoted_game, so even an empty promoted_game object
                // sets it, while promoted_gamespace alone does not.
                if(parsedConfig.promotedGame != null)
                    parsedConfig.promoted = true;
                parsedConfig.animated = json.optBoolean("animated");
                json.optBoolean("is_banner");
                JSONObject pricingJson;
                if(json.has("dynamic_pricing"))
                    pricingJson = json.getJSONObject("dynamic_pricing");
                else
                    pricingJson = null;
                if(pricingJson != null)
                {
                    pricingJson.optBoolean("is_dynamic");
                    pricingJson.optString("entry_id");
                }
                JSONObject trackingJson;
                if(json.has("tracking"))
                    trackingJson = json.getJSONObject("tracking");
                else
                    trackingJson = null;
                // A parsed config always gets a tracking holder; its id stays 0 unless a tracking
                // object supplies one, and optInt also gives 0 for a missing or non-numeric id.
                GuiElement tracking = new GuiElement(this);
                if(trackingJson != null)
                {
                    trackingJson.optString("type");
                    int trackingId = trackingJson.optInt("id");
                    tracking = new GuiElement(this);
                    tracking.trackingId = trackingId;
                }
                parsedConfig.tracking = tracking;
                config = parsedConfig;
            }
            if(config == null)
                config = defaultConfig;
        }
        catch(JSONException e)
        {
            return StorageStatus.E_UNDEFINED.code;
        }
        int successCode = StorageStatus.E_SUCCESSFUL.code;
        // The key comes from start(); if start was never called, string concatenation writes the
        // text null. Example: key K with campaign c7 gives dls=K&campaign=c7, and c7 is remembered
        // for trackAction's survey query.
        String query = "dls=" + key;
        if(pushstore.campaignId != null && !pushstore.campaignId.isEmpty())
        {
            query = query + "&campaign=" + pushstore.campaignId;
            campaign = pushstore.campaignId;
        }
        PopUpFrame frame;
        // A layout from the config wins; without one, the animated flag picks between the two
        // shared layouts.
        if(config.layout == null)
        {
            if(config.animated)
                frame = new PopUpFrame(animatedLayout, screenWidth, screenHeight);
            else
                frame = new PopUpFrame(staticLayout, screenWidth, screenHeight);
        } else
        {
            frame = new PopUpFrame(config.layout, screenWidth, screenHeight);
        }
        // the frame must have a positive size and fit on the screen
        boolean fits = frame.height != 0.0F && frame.width != 0.0F
                && !(frame.height < 0.0F) && !(frame.width < 0.0F)
                && !(frame.x + frame.width > screenWidth) && !(frame.y + frame.height > screenHeight);
        // Example on a 1080x1920 screen: a frame at x 100 with width 1000 ends at 1100, past 1080,
        // so the result is E_UNDEFINED and nothing is shown; a zero or negative width or height
        // fails the same way.
        int result;
        if(!fits)
        {
            result = StorageStatus.E_UNDEFINED.code;
        } else
        {
            // Bounds are stored on the view component before the page is shown; the casts truncate
            // fractional pixels, so 99.9 becomes 99.
            PopUps.setBounds((int)frame.x, (int)frame.y, (int)frame.width, (int)frame.height);
            result = PopUps.showPopUp(indexPath, query);
            // Only a successful show marks the asset active; from here hasActiveAsset is true and
            // further showPopUp calls return E_UNDEFINED until onVisibilityChanged reports a
            // non-visible status.
            if(result == StorageStatus.E_SUCCESSFUL.code)
            {
                new StringBuilder("ShowPopUpsView success called for asset ").append(assetId);
                assetState.pushStore = pushstore;
                assetState.assetId = assetId;
                assetState.dialogConfig = config;
                AssetState state = assetState;
                // The event is sent only once a tracking bridge exists; its values are campaign
                // id, offline as 1 or 0, pointcut arguments, pointcut id, popup id, tracking id
                // and priority, in that order.
                if(TrackingBridge.getBridge() != null)
                {
                    TrackingBridge.addEvent(51853, new Object[]{state.pushStore.campaignId, Integer.valueOf(state.pushStore.offline ? 1 : 0), state.pushStore.pointcutArguments, state.pushStore.pointcutId, state.pushStore.popupId, getTrackingId(state.dialogConfig), Integer.valueOf(state.pushStore.priority)});
                }
                GameLauncher.onPopUpShown(config.animated);
            } else
            {
                new StringBuilder("ShowPopUpsView called for asset ").append(assetId).append(" fail code ").append(result);
            }
        }
        return result;
    }

	/**
	 * Gives the config's tracking id, or 0 when it has no tracking holder, boxed for event arrays;
	 * the config itself must not be null.
	 */
	static Integer getTrackingId(DialogConfig config)
	{
		int trackingId;
		if(config.tracking!=null)
		{
			trackingId=config.tracking.trackingId;
		}
		else
		{
			trackingId=0;
		}
		return Integer.valueOf(trackingId);
	}

	/**
	 * Walks the keys in order and stops at the first one json lacks; the result is true only when
	 * the walk reaches the end, so an empty key array gives true.
	 */
	private static boolean hasAllKeys(JSONObject json, String[] keys)
	{
		boolean found=false;
		int index=0;
		while(true)
		{
			if(index>=keys.length||!json.has(keys[index]))
			{
				break;
			}
			index++;
		}
		if(index==keys.length)
		{
			found=true;
		}
		return found;
	}

	/**
	 * The result is empty unless the config is promoted, has a gamespace map and that map holds
	 * the current key. Example: key K with map {K: L} gives L.
	 */
	static String getGamespaceLink(DialogConfig config)
	{
		String link;
		link=getInstance().key;
		if(config.promoted&&config.promotedGamespace!=null)
		{
			Map<String,String> links=config.promotedGamespace;
			if(links.containsKey(link))
			{
				link=links.get(link);
			}
			else
			{
				link="";
			}
		}
		else
		{
			link="";
		}
		return link;
	}

	/**
	 * autoexit: is tested before exit: because any string containing autoexit: also contains
	 * exit:; an action matching none of the prefixes gets 52454.
	 */
	static int getActionCode(String action)
	{
		int code;
		if(action.contains("autoexit:"))
		{
			code=176673;
		}
		else
		{
			if(action.contains("exit:"))
			{
				code=52455;
			}
			else
			{
				if(action.contains("goto:"))
				{
					code=52453;
				}
				else
				{
					code=52454;
				}
			}
		}
		return code;
	}

	/**
	 * Only one prefix is removed: goto: wins when both appear, and replace drops every occurrence,
	 * so goto:a goto:b becomes a b.
	 */
	static String stripActionPrefix(String action)
	{
		if(action.contains("goto:"))
		{
			action = action.replace("goto:","");
		}
		else
		{
			if(action.contains("xpromo:"))
			{
				action = action.replace("xpromo:","");
			}
		}
		return action;
	}

	static void track(String action)
	{
		GameLauncher.track(action);
	}

	/**
	 * showPopUp uses this to choose between showing the asset and requesting its download.
	 */
	public static boolean isAvailable(String assetId)
    {
        boolean flag = LocalFileStore.hasPopupIndex(assetId);
        (new StringBuilder("IsAvailable asset ")).append(assetId).append(":").append(flag);
        return flag;
    }

	/**
	 * Copies each top-level key with its value rendered as text by optString; a null object gives
	 * an empty map, not null.
	 */
	private static Map<String,String> toMap(JSONObject json)
	{
		Map<String,String> map=new HashMap<String,String>();
		if(json!=null)
		{
			Iterator<String> keys=json.keys();
			while(keys.hasNext())
			{
				String name=keys.next();
				map.put(name,json.optString(name));
			}
		}
		return map;
	}

	/**
	 * showAsset sets assetId on success and onVisibilityChanged resets it to empty.
	 */
	public final boolean hasActiveAsset()
	{
		return !assetState.assetId.isEmpty();
	}

	/**
	 * Returns -1 while another asset is active, the showAsset result when the asset is on disk, 2
	 * when requestAsset accepts the asset and 3 when it does not.
	 */
	public final int showPopUp(String assetId, JSONObject params)
	{
		int result;
		if(hasActiveAsset())
		{
			new StringBuilder("ShowPopUpsView called for asset ").append(assetId);
			result=StorageStatus.E_UNDEFINED.code;
		}
		else if(isAvailable(assetId))
		{
			// indexPath is prefixed with the base path, while showAsset gets the hashed path alone
			// for reading config.json.
			String assetDir=LocalFileStore.getBasePath()+LocalFileStore.buildHashedPath("popup_lib_wd",assetId);
			String indexPath=assetDir+"/index.html";
			PushStore pushStore;
			// Without params the push strings stay null, priority 0 and offline false; a missing
			// campaign_id becomes an empty string, so in both cases the query carries no campaign.
			if(params==null)
			{
				pushStore=new PushStore(this);
			}
			else
			{
				pushStore=new PushStore(this);
				pushStore.campaignId=params.optString("campaign_id");
				pushStore.pointcutArguments=params.optString("pointcut_arguments");
				pushStore.pointcutId=params.optString("pointcut_id");
				pushStore.popupId=params.optString("popup_id");
				pushStore.priority=params.optInt("priority");
				pushStore.offline=params.optBoolean("offline");
				params.optInt("crm_action_type");
			}
			result=showAsset(assetId,pushStore,indexPath,LocalFileStore.buildHashedPath("popup_lib_wd",assetId));
		}
		else if(server.requestAsset(assetId))
		{
			new StringBuilder("ShowPopUpsView called for asset, asset is currently being downloaded ").append(assetId);
			result=StorageStatus.E_FILE_DOWNLONDING.code;
		}
		else
		{
			new StringBuilder("ShowPopUpsView called for asset, asset has failed to download ").append(assetId);
			result=StorageStatus.E_FILE_DOWNLOND_FAILED.code;
		}
		return result;
	}

	/**
	 * Affects later default configs and non-animated configs that carry no layout of their own.
	 */
	public final void setStaticLayout(PopUpLayout layout)
	{
		this.staticLayout=layout;
	}

	/**
	 * Returns whether requestAsset accepted the asset.
	 */
	public final boolean downloadAsset(String assetId)
	{
		boolean started=false;
		if(server.requestAsset(assetId))
		{
			started=true;
		}
		StringBuilder message=new StringBuilder("DownloadPopUpsAsset called for asset, download starting ");
		message.append(assetId).append(":").append(started);
		return started;
	}

	/**
	 * Overrides the display size read in the constructor for later frames and fit checks.
	 */
	public final void setScreenSize(int width, int height)
	{
		this.screenWidth=width;
		this.screenHeight=height;
	}

	/**
	 * Stores the key used in popup queries and promoted-map lookups, then resets the server's
	 * flags and job queue and starts a new worker thread running AssetJobRunner.
	 */
	public final boolean start(String key, String params)
	{
		this.key=key;
		PopUpsServer server=this.server;
		server.started=false;
		server.active=false;
		server.workerThread=null;
		server.jobQueue.clear();
		server.hasQueuedJobs=false;
		AssetJobRunner runner=new AssetJobRunner(server);
		runner.server=server;
		server.workerThread=new Thread(runner);
		if(server.workerThread!=null)
		{
			server.active=true;
			server.workerThread.start();
		}
		return false;
	}

    private static ErrorLog instance;
    String key;
    /**
     * When non-empty, its files are deleted and it is cleared once the popup stops being visible.
     */
    String previousAssetId;
    /**
     * Last non-empty campaign id shown; trackAction puts it in the survey query.
     */
    String campaign;
    AssetState assetState;
    PopUpsServer server;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shared fallback layouts, picked by the animated flag when a config names no layout.
     */
    private PopUpLayout animatedLayout;
    private PopUpLayout staticLayout;
	private static String configFile = "config.json";
    /**
     * Every one of these keys must be in the layout object before any of its values are read.
     */
    private static String layoutKeys[] = {
        "left", "leftOffset", "right", "rightOffset", "top", "topOffset", "bottom", "bottomOffset", "aspectRatio", "keepAspectRatioUsingWidth", 
        "keepAspectRatioUsingHeight"
    };
}
