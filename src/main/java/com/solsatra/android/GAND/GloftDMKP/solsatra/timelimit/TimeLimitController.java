/*
 * Enforces a kid profile's time limits on the game, and does anything only when
 * FeatureConfig.hasTimeControl is true. The constructor copies provider URIs from the launching
 * Activity's intent extras into static fields and starts a KidProfileWrapper. checkProfile then
 * either ends the game with an alert or registers a ProfileObserver so that later provider changes
 * are checked again. Ending the game starts the AlertExpireTime activity with the error details
 * and terminates the process.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.timelimit;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Interface.AlertExpireTime;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.StringResources;

public class TimeLimitController
{

    /**
     * Default profile URI, replaced when the launching intent carries one; it is static, so all
     * instances share the value.
     */
    public static Uri profileProviderUri = Uri.parse("content://com.solsatra.android.glkids.provider/kid_ayce_profile");
    /**
     * These stay null unless the intent supplies them; the asset URI is also passed on to the
     * alert screen.
     */
    public static Uri usageProviderUri = null;
    public static Uri assetProviderUri = null;
    /**
     * A single static observer reused across instances; it keeps the controller that created it.
     */
    public static ContentObserver profileObserver = null;

    final private String logTag = "TimeLimitController";
    /**
     * Null when time control is off, since only the constructor's enabled branch creates it.
     */
    KidProfileWrapper wrapper;
    
    public TimeLimitController(Activity currentActivity)
    {
        if (FeatureConfig.hasTimeControl() )
        {
            // If there is data for profileProviderUri
            if (currentActivity.getIntent().hasExtra(KidProfileWrapper.KEY_PROFILE_PROVIDER_URI))
            {
                profileProviderUri = (Uri) currentActivity.getIntent().getExtras().get
                        (KidProfileWrapper.KEY_PROFILE_PROVIDER_URI);
            }

            // If there is data for usageProviderUri
            if (currentActivity.getIntent().hasExtra(KidProfileWrapper.KEY_USAGE_PROVIDER_URI))
            {
                usageProviderUri = (Uri) currentActivity.getIntent().getExtras().get
                        (KidProfileWrapper.KEY_USAGE_PROVIDER_URI);
            }

            // If there is data for assetProviderUri
            if (currentActivity.getIntent().hasExtra(KidProfileWrapper.KEY_ASSET_PROVIDER_URI))
            {
                assetProviderUri = (Uri) currentActivity.getIntent().getExtras().get
                        (KidProfileWrapper.KEY_ASSET_PROVIDER_URI);
                AlertExpireTime.setAssetProviderUri(assetProviderUri);
            }

            startWrapper();
        }
        
    }
    
    private void startWrapper()
    {
        wrapper = new KidProfileWrapper();
        wrapper.setContext2(GameConfig.getInstance().getContext());
        wrapper.start2();
    }
    
    private void registerProfileObserver()
    {
        if ( FeatureConfig.hasTimeControl() && (profileProviderUri != null)  )
        {
            if (profileObserver == null)
            {
                // A null Handler makes onChange run on a binder thread rather than on a chosen
                // looper.
                profileObserver = new ProfileObserver(this, null);
            }

            // notifyForDescendants is true, so changes at any path below the profile URI also
            // trigger onChange; each call registers the same observer again.
            GameConfig.getInstance().getContext().getContentResolver().registerContentObserver(
                    profileProviderUri, true, profileObserver);
        }
    }
    
    public void resume() {
        // Skipped when time control is off and no wrapper exists.
        if (wrapper != null) {
            wrapper.resume2();
        }
    }
    
    public void launchAlertAndExit(String title, String body, int type, String btOkText, String kidName)
    {
        Intent i = new Intent(GameConfig.getInstance().getContext(), AlertExpireTime.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(KidProfileWrapper.KEY_ERROR_MESSAGE, title);
        i.putExtra(KidProfileWrapper.KEY_ERROR_MESSAGE_DES, body);
        i.putExtra(KidProfileWrapper.KEY_ERROR_TYPE, type);
        i.putExtra(KidProfileWrapper.KEY_BTN_OK_TEXT, btOkText);
        i.putExtra(KidProfileWrapper.KEY_KID_NAME, kidName);
        i.putExtra(KidProfileWrapper.KEY_ASSET_PROVIDER_URI, assetProviderUri);

        GameConfig.getInstance().getContext().startActivity(i);
        
        // The process is terminated right after the start request, so this method does not return
        // to its caller.
        System.exit(0);
        Process.killProcess(Process.myPid());

    }
    
    public void checkProfile()
    {
        boolean registerObserver = true;
        if (FeatureConfig.hasTimeControl())

        {
            // An empty kid name is handled as a failed provider query and stops the game.
            if (!TextUtils.isEmpty(wrapper.getKidName2()))
            {
                // Any one of the three blocking conditions stops the game; only a profile that
                // passes all three gets an observer.
                if ((wrapper.isTimeLimited() || wrapper.isBlockedAllGames2()) 
                        || wrapper.isGameBlocked2())
                {
                    launchAlertAndExit(wrapper.getErrorMessage2(), wrapper.getErrorMessageDes2(),
                            wrapper.getErrorType2(), wrapper.getBtnOKText2(), wrapper
                                    .getKidName2());


                    registerObserver = false;
                }
                else
                {
                    // Register an observer to get notified when the profile provider updates
                    registerObserver = true;
                }

            } else {
                StringResources sr = StringResources.getInstance();
                
                launchAlertAndExit(sr.getString("KID_ERROR_QUERY_PROVIDER"), 
                        sr.getString("KID_OPEN_GAME_FROM_APP"), 
                        KidProfileWrapper.ERROR_TIME_LIMIT, 
                        sr.getString("OK"), 
                        "");
                
                // Game shouldn't start at all
                registerObserver = false;
            }
            
            if (registerObserver)
            {
                registerProfileObserver();

            }
        }

    }
    
    public void update()
    {
        // Expects the constructor to have created the wrapper, which happens only when time
        // control is on.
        wrapper.update2();
    }
    
    public void unregisterProfileObserver() {
        // Only the registration is removed; the static field keeps the observer for a later
        // registerProfileObserver.
        if (FeatureConfig.hasTimeControl() && (profileObserver != null)){
            GameConfig.getInstance().getContext().getContentResolver().unregisterContentObserver(profileObserver);
        }
    }

}
