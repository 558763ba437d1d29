package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.ads.AdManager;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

/**
 * Handles results coming from the inventory
 */
final class PurchaseHandler implements ActionCallback
{
	private int cost;						// cost of the purchased items
	private PurchaseScreen2 owner;			// the purchase screen

	PurchaseHandler(PurchaseScreen2 owner, int cost)
	{
		this.owner = owner;
		this.cost = cost;
	}
	
	// callbacks for the inventory
	@Override
	public final int getIndex()
	{
		int remaining = 0;

		// pay from inventory slot 1
		if (Inventory.getAmount(1) >= cost)
		{
			Inventory.addAmount(1, -cost);
		}
		else
		{
			Inventory.setAmount(Inventory.getAmount(1));
			remaining = cost - Inventory.getAmount(1);
		}

		return remaining;
	}

	@Override
	public final int getCount()
	{
		return 1;
	}

	// call this when receiving an "ok" for the purchase
	@Override
	public final void onPause()
	{
		// Read before releaseItem and closePurchase change the screen state.
		final int timerBonus = owner.item.getTimerBonus();

        owner.releaseItem();

		// all went well, so we can close this screen
		PurchaseScreen2.closePurchase();

		// toggle ad
		if (AdManager.getInstance() != null && AdManager.isInitialized())
		{
			if (owner.item.category == 2)
				AdManager.showAd(owner.item, 1);
			else
			{
				AdManager.showAd(owner.item, timerBonus);
			}
		}
	}

	@Override
	public final void onUpdate()
	{
		// Only the flashing is stopped; the screen stays as it is.
		owner.item.isFlashing = false;
	}

	@Override
	public final void onRelease()
	{
	}

}
