/*
 * Static entry points linking the popup logic in ErrorLog with the view held by GuiBar. initView
 * creates the view component, setBounds and showPopUp size and display it for ErrorLog.showAsset,
 * trackAction reports user actions on the shown popup, and onVisibilityChanged releases the active
 * asset once the popup is hidden. Download callbacks are forwarded to PopUpsServer.
 */
package com.solsatra.android2d.popups;

import android.app.Activity;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.wrapper.AppPaths;
import com.solsatra.android2d.tracking.TrackingBridge;
import com.solsatra.gllib.profile.ProfileManager;
import com.solsatra.gllib.stream.RmsStore;

import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopUps
{

    private static Activity hostActivity = null;

    public PopUps()
    {
    }

    /**
     * Must run before trackAction or setBounds, which dereference the component without checking
     * it.
     */
    public static void initView()
    {
        Activity activity = AppPaths.getActivity();
        GuiBar.getInstance().attach(activity, AppPaths.getFrameLayout());
        hostActivity = activity;
        GuiBar guiBar = GuiBar.getInstance();
        guiBar.component = new PopUpsViewComponent(guiBar);
        if(guiBar.component != null)
        {
        }
    }

    public static void reportFailure()
    {
    }

    public static void onAssetResult(int requestId, String etag, String tag, int status, String message, Exception error)
	{
		PopUpsServer.onAssetCallback(requestId, etag, tag, status, error);
	}

	/**
	 * Builds the survey query from the access token, the language (en unless the profile supplies
	 * one) and the last campaign, resolves the promoted game id for the current key or N/A, sends
	 * event 51854, then forwards the action to GameLauncher.
	 */
	public static void trackAction(String action)
	{
		ErrorLog errorLog=ErrorLog.getInstance();
		AssetState state=ErrorLog.getInstance().assetState;
		DialogConfig dialogConfig=state.dialogConfig;
		new StringBuilder("OnAssetTracking called for asset ").append(state.assetId).append(" with action ").append(action);
		String lang="en";
		if(ProfileManager.getInstance().ready)
		{
			JSONObject json=new JSONObject();
			ProfileManager.getInstance().getProfileField("language",json);
			try
			{
				lang=json.getString("language");
			}
			catch(JSONException e)
			{
			}
		}
		String data="?fed_access_token="+RmsStore.getFedAccessToken()+"&lang="+lang+"&campaign="+errorLog.campaign;
		new StringBuilder("SetDataSurvey:").append(data);
		GuiBar.getInstance().component.customQuery=data;
		DialogConfig currentConfig=state.dialogConfig;
		String key=errorLog.key;
		Map<String,String> promotedGame;
		String gameId;
		if(currentConfig.promoted&&currentConfig.promotedGame!=null&&(promotedGame=currentConfig.promotedGame).containsKey(key))
		{
			gameId=promotedGame.get(key);
		}
		else
		{
			gameId="N/A";
		}
		ErrorLog.getGamespaceLink(state.dialogConfig);
		action.contains("goto:");
		// xpromo: is removed only for promoted configs: xpromo:abc is tracked as abc when promoted
		// and unchanged otherwise.
		String trackedAction=action.contains("xpromo:")&&dialogConfig.promoted?action.replace("xpromo:",""):action;
		if(TrackingBridge.getBridge()!=null)
		{
			TrackingBridge.addEvent(51854,new Object[]{state.pushStore.campaignId,Integer.valueOf(ErrorLog.getActionCode(action)),ErrorLog.stripActionPrefix(action),state.pushStore.pointcutArguments,state.pushStore.pointcutId,state.pushStore.popupId,ErrorLog.getTrackingId(state.dialogConfig),gameId});
		}
		ErrorLog.track(trackedAction);
	}

	/**
	 * Any status other than E_VS_VISIBLE (2) counts as hidden: the active asset is cleared so
	 * showPopUp can run again, a previous asset's files are deleted, deferred assets are
	 * requested, and the hide is reported with the animated flag and popup id.
	 */
	public static void onVisibilityChanged(int status)
	{
		ErrorLog.getInstance();
		if(ErrorLog.getInstance()!=null)
		{
			int visibleCode=ViewStatus.E_VS_VISIBLE.code;
			if(status!=ViewStatus.E_VS_VISIBLE.code)
			{
				ErrorLog errorLog=ErrorLog.getInstance();
				errorLog.assetState.assetId="";
				if(errorLog.previousAssetId!="")
				{
					PopUpsServer.deleteAssetFiles(errorLog.previousAssetId);
					errorLog.previousAssetId="";
				}
				PopUpsServer server=errorLog.server;
				// The list is cleared only after the loop, so it is not modified while being
				// iterated.
				for(String pendingAssetId:server.pendingAssetIds)
				{
					server.requestAsset(pendingAssetId);
				}
				server.pendingAssetIds.clear();
				AssetState state=errorLog.assetState;
				GameLauncher.trackPopUp(state.dialogConfig.animated,state.pushStore.popupId);
			}
		}
	}

	/**
	 * ErrorLog calls this before showPopUp so the component has its bounds when the page is shown.
	 */
	public static void setBounds(int x, int y, int width, int height)
	{
		PopUpsViewComponent component=GuiBar.getInstance().component;
		component.bounds=new ComponentBounds(component,x,y,width,height);
	}

	/**
	 * Re-attaches the current activity on each call and runs GuiNode on the UI thread, blocking on
	 * get for the result; without an activity or frame layout, without window focus, or on any
	 * exception it returns -1.
	 */
	public static int showPopUp(String url, String query)
	{
		StorageStatus status=StorageStatus.E_UNDEFINED;
		try
		{
			Activity activity=AppPaths.getActivity();
			boolean attached;
			if(activity!=null&&AppPaths.getFrameLayout()!=null)
			{
				GuiBar.getInstance().attach(activity,AppPaths.getFrameLayout());
				hostActivity=activity;
				attached=true;
			}
			else
			{
				attached=false;
			}
			if(attached)
			{
				FutureTask task=new FutureTask(new GuiNode(url,query));
				if(hostActivity.hasWindowFocus())
				{
					hostActivity.runOnUiThread(task);
					status=(StorageStatus)task.get();
				}
			}
		}
		catch(Exception e)
		{
		}
		return status.code;
	}
}
