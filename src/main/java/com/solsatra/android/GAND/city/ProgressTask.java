package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.engine.ActionCallback;

final class ProgressTask implements ActionCallback
{
	@Override
	public final int getIndex()
	{
		// If stock covers the amount it is deducted and 0 returned; otherwise the stock is recorded
		// and the shortfall returned.
		if (Inventory.getAmount(1) >= this.amount)
		{
			Inventory.add(1, -this.amount);
			return 0;
		}
		else
		{
			Inventory.recordBalance(Inventory.getAmount(1));
			return this.amount - Inventory.getAmount(1);
		}
	}

	@Override
	public final int getCount()
	{
		return 1;
	}

	@Override
	public final void onPause()
	{
		building.collectProduction();
	}

	@Override
	public final void onUpdate(){}

	@Override
	public final void onRelease()
	{
		building.notifyStateChanged(false);
	}

	private CityBuilding building;
	private int amount;

	ProgressTask(CityBuilding building, int amount)
	{
		// building is first set to null and then to the argument, so the argument value is what
		// remains.
		this.building = null;
		this.building = building;
		this.amount = amount;
	}
}
