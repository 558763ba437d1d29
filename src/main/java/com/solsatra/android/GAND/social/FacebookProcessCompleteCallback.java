package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.callback.OnlineManager;

/**
 * Final step of the Facebook login: sets up ads, marks the user logged in, reports success and
 * picks the next step.
 */
final class FacebookProcessCompleteCallback implements com.solsatra.callback.ResultCallback
{
       private FacebookLoginChainCallback owner;
 
       FacebookProcessCompleteCallback( FacebookLoginChainCallback owner )
		{
               this.owner = owner;
		}
 
       public void onStatus( int errorType )
       {
              Log2.log("DMKOnline: ERROR: doWorkAfterFacebookLoggingProcessComplete => Couldn't import FB friends to Osiris" );
			owner.callback.onStatus(errorType);
       }
 
       public void onData(Object data)
       {

          // Ads are set up with the Facebook user id only when no Facebook link exists yet and an
          // ad session is initialized.
          if( !DmkOnline.isFacebookLinked() )
          {
              if( AdManager.getInstance() != null && AdManager.isInitialized() )
              {

                  AdManager.initUser(OnlineManager.facebookWorker.getUserId(), true);

              }
          }
 
          DmkOnline.refreshLeaderBoard();
          DmkOnline.loggedIn=true;
          DmkOnline.onAccountReady();
 
                    // The caller gets success once loggedIn and onAccountReady are set, so its
                    // handler sees the new state.
                    owner.callback.onData("Facebook Process OK. User logged in FB correctly and logged in Federation with FB credentials");
 
           //show the promotion
                    if (PromoManager2.hasPromo()) {
                       PromoManager2.showPromo();
                    }
 
          // Sessions are started only when ads aren't disabled, and sessionActive is reset right
          // after start.
          boolean adsEnabled = AdManager.adsEnabled;
          if (!AdManager.adsDisabled && !DmkOnline.isFacebookLinked()) {
                if ( AdManager.getInstance() != null && AdManager.isInitialized()) {
                    AdManager.startSession();
                    AdManager.sessionActive = false;
                }
          }
         // doSync wins; otherwise skipSync stops any follow-up, and useAlternate picks between the
         // alternate and default paths.
         if( owner.doSync )
          {
              DmkOnline.continueWithSync();
          }
          else
          {
              //only when we're not doing the sync. 
              if ((!owner.skipSync) )
                {
                    if (owner.useAlternate) {
                        DmkOnline.continueWithAlternate();
                    } else {
                        DmkOnline.continueDefault();
                    }
                }
          }

           
       }
}
