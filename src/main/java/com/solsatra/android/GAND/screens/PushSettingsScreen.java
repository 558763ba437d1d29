/*
 * Runs the push notification settings layer, where a yes and a no button show and change whether
 * notifications are enabled, styled so that the active choice stands out. onEnter looks up both
 * buttons and must run before refreshPushState, which uses them. From SDK level TIRAMISU on,
 * pressing yes may ask for the notification permission and set the static pendingPushRequest flag.
 * onShow then checks on each call until requestNotificationPermission returns false, clears the
 * flag, enables notifications again and refreshes the buttons.
 */
package com.solsatra.android.GAND.screens;

import android.os.Build;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.social.Notifications;
import com.solsatra.android.GAND.engine.Log2;
import javax.microedition.midlet.MIDlet;

public final class PushSettingsScreen extends GUILayer
{
	/**
	 * Static, so a pending request outlives any single instance of the layer.
	 */
	private static boolean pendingPushRequest = false;

	public PushSettingsScreen(int idLayer, short[][] data)
	{
		super(idLayer, data);
	}

	/**
	 * yes and no always get opposite styles, one with frame 16 and font color 7 and the other with
	 * frame 1 and color 17, so exactly one button carries the enabled style.
	 */
	private static void setButtonStyle(Button2 button, boolean enable)
	{
		if (enable)
		{
			button.setFrame(16);
			button.setFontColor(7);
			button.setPressedFontColor(7);
		}
		else
		{
			button.setFrame(1);
			button.setFontColor(17);
			button.setPressedFontColor(17);
		}
	}

	private Button2 yesButton;
	private Button2 noButton;

	private void setPushButtons(boolean enable)
	{
		Log2.debug("Aster SetPushButtons = " + enable);

		setButtonStyle(yesButton, enable);
		setButtonStyle(noButton, !enable);
	}

	public static PushSettingsScreen getInstance()
	{
		return (PushSettingsScreen) ScreenManager.getLayer(114);
	}

	private void refreshPushState()
	{
		boolean enable = false;

		// On unsupported devices both buttons and label 7 are hidden and the styles are left as
		// they were.
		if (!Notifications.isSupported())
    {
      yesButton.setVisible(false);
      noButton.setVisible(false);
	  	getLabel(7).setVisible(false);
    }
	  else
    {
	    enable = Notifications.isEnabled();

	    Log2.getInstance();
      // When requestNotificationPermission returns true at these SDK levels, the buttons show the
      // disabled state even if notifications are enabled.
      if(MIDlet.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU)
      {
        Log2.getInstance();
        if(MIDlet.requestNotificationPermission())
        {
          enable = false;
        }
      }

      setPushButtons(enable);
    }
	}

	@Override
	public final boolean onKeyEvent (int key, int ... params)
	{
		boolean found = true;

		// Key -1 closes the layer through command 4, key 3 is consumed without action, and other
		// keys are reported unhandled.
		if (key == -1)
		{
			onCommand(4);
		}
		else if (key == 3)
		{
		}
		else
		{
			found = false;
		}

		return found;
	}

	@Override
	public final void onCommand(int command)
	{
		switch (command)
		{
			case 4:
				Analytics.track(28);
				activateLayer(false);
				break;

			case 5:
				Analytics.track(35);
				Shop.getInstance().activateLayer(true);
				break;

			case 6:
				Analytics.track(35);
				ItemListScreen2.getInstance().activateLayer(true);
				break;

			case 10:
				Log2.debug("Birch k_Settings_Btn_PushNotificationsYes = " + Notifications.isEnabled());
			  Analytics.track(35);

			  Log2.getInstance();
        Log2.debug("cedar debug k_Settings_Btn_PushNotificationsYes canRequestPNPermission():" + MIDlet.requestNotificationPermission());

			  Log2.getInstance();
        // The permission dialog is requested only when requestNotificationPermission returns true,
        // and the flag lets onShow finish the flow. Notifications are enabled in either case.
        if(MIDlet.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU)
        {
          Log2.getInstance();
          if(MIDlet.requestNotificationPermission())
          {
            Log2.debug("Aster k_Settings_Btn_PushNotificationsYes = canRequestPNPermission");
            pendingPushRequest = true;
            Log2.getInstance();
            MIDlet.askNotificationPermission();
          }
        }

        Notifications.setEnabled(com.solsatra.gllib.GLLib.getContext(), true);
				refreshPushState();
				break;

			case 11:
        Log2.debug("aster k_Settings_Btn_PushNotificationsNo Notifications.isEnabled() " + Notifications.isEnabled());
			  // Pressing no while already disabled only logs, so repeated presses neither track
			  // nor refresh.
			  if (Notifications.isEnabled())
        {
          Analytics.track(35);
          Notifications.setEnabled(com.solsatra.gllib.GLLib.getContext(), false);
          refreshPushState();
        }
			  else
        {
          Log2.debug("Aster k_Settings_Btn_PushNotificationsNo  Notifications.isEnabled() = false");
        }
				break;
		}
	}


	@Override
	public final void onEnter()
	{
		OptionsMenu.getInstance().setOptionsVisible(false);

		setVisible(true);

		// Buttons are looked up again on each entry.
		yesButton = getButton(10);
		noButton = getButton(11);

		refreshPushState();
	}


  @Override
  public final void onHide()
  {
    OptionsMenu.getInstance().setOptionsVisible(true);
  }

  @Override
  public final void onShow() {
    Log2.getInstance();
    if(MIDlet.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU && pendingPushRequest)
    {
      Log2.getInstance();
      if (MIDlet.requestNotificationPermission() == false)
      {
        Log2.debug("Birch GUILayer_Update_Event");
        pendingPushRequest = false;
        Notifications.setEnabled(com.solsatra.gllib.GLLib.getContext(), true);
        refreshPushState();
      }
    }
  }
}
