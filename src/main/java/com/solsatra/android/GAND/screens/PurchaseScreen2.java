package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.ConnectedState;
import com.solsatra.android.GAND.city.FogRubState;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.Inventory;

import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.balance.StringTable;
/**
 * The screen that pops up for a purchase
 */
public final class PurchaseScreen2 extends GUILayer
{
	public CityBuilding item = null;	// what item are we trying to purchase?
	public boolean canGoBack = true;		// can the back key close this layer?

	// singleton-like access
	public static PurchaseScreen2 getInstance()
	{
		return (PurchaseScreen2)ScreenManager.getLayer(32);
	}

	/**
	 * Tracks the close and clears any save dialog left pending by the purchase flow.
	 */
	static void closePurchase()
	{
		CatalogHolder.instance.track(113, 32, -1, -1, -1);

		// handle a pending save
		if (PlayerProfile.getProfile().pendingSave)
		{
			DialogManager.getInstance().reset();
			DialogManager.getInstance().clear();
			PlayerProfile.getProfile().pendingSave = false;
			CatalogHolder.instance.track(167, 5, -1, -1, -1);
		}
	}

	PurchaseScreen2(int lid, short[][] layout)
	{
		super(lid, layout);
	}

	@Override
	public final void onEnter()
	{
		Analytics.logEvent(34);

		setFlag2(true);
		setFlag64(true);
	}

	// called when the screen needs to refresh its price
	public void refreshPrice()
	{
		// The price label shows the item's price, which is also the cost charged on purchase.
		getComponent(6).setText(StringTable.formatNumber(item.getWorkerCount()));
	}

	@Override
	public final void onHide()
	{
		// clear dialog state
		DialogManager dm = DialogManager.getInstance();

		if (dm.isTarget(this, getComponent(6)))
		{
			dm.reset();
			dm.clear();
		}
	}

	@Override
	public final void onResume()
	{
	}

	@Override
	public final void onShow()
	{
	}

	/**
	 * An item is ready for a purchase
	 */
	public static void unlockHero() { openPurchase(); }
	public static void openPurchase()
	{
		// The buy button is re-enabled right after the others are disabled, so it is the only
		// active control while the dialog is up.
		getInstance().disableButtons();

		// the purchase screen
		GUILayer psc = (PurchaseScreen2)ScreenManager.getLayer(32);
		// the buy button
		psc.getComponent(6).setEnabled(true);

		DialogManager.getInstance().show(psc, psc.getComponent(6),  null, 0, false, false);
		DialogManager.getInstance().setActive(true);
	}

	final void releaseItem()
	{
		if (item.state instanceof FogRubState)
		{
			item.setActive(true);
			// release the connection if it points at our item
			ConnectedState cs = CityManager.getCurrentCity().board;

			if (cs.target == item)
				cs.detach();
		}

		item.isFlashing = false;
	}

	// react to command events ...
	@Override
	public final void onCommand(int iCmdId)
	{
		switch(iCmdId)
		{
		// -1 and unknown ids return early, so only cancel and a completed purchase close the
		// layer.
		case -1:
			return;
		case 5: // cancel
			item.isFlashing = false;
			Analytics.logEvent(29);
			break;
		case 6: // purchase
			{
				final int purchaseCost = item.getWorkerCount();

				// Both are reset to 0 before every attempt, so earlier purchase state does not
				// carry into this one.
				Inventory.setLock(0);
				Inventory.setPending(0);

				// try the purchase
				if (!Inventory.tryPurchase(purchaseCost, new PurchaseHandler(this, purchaseCost)))
				{
					// not completed right away
					Analytics.logEvent(33);
					break;
				}

				Analytics.logEvent(83);

				releaseItem();

				// all went well, so we can close this screen
				closePurchase();

				if (AdManager.getInstance() != null && AdManager.isInitialized())
				{
					// An immediate purchase always uses 1 here, while the deferred path in
					// PurchaseHandler may pass the timer bonus.
					AdManager.showAd(item, 1);
				}

				break;
			}
		default:
			return;
		}

		activateLayer(false);
	}


	@Override
	public final void onCommandExtra(int iExtraCode)
	{}

	@Override
	public final boolean onKeyEvent(int key, int... param)
	{
		// -1 is the back key; it is always consumed, either closing as a cancel or, when back is
		// blocked, showing layer 128.
		if (key == -1)
		{
			if (canGoBack)
			{
				// simulate 'close'
				onCommand(5);
			}
			else
			{
				ScreenManager.registerLayer(128);
				ScreenManager.showLayer(128);
			}
			return true;
		}

	return false;
	}
}
