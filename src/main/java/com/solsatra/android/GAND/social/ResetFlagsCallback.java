/*
 * Reports the outcome of a flag reset. Each outcome shows its own string-table message and closes
 * the options menu. Success also closes the purchase menu when screen layer 122 is active.
 */
package com.solsatra.android.GAND.social;

import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.OptionsMenu;
import com.solsatra.android.GAND.screens.PurchaseMenu3;
import com.solsatra.callback.ResultCallback;

class ResetFlagsCallback implements ResultCallback 
{
	ResetFlagsCallback( )
	{
	}
	
	public void onStatus( int errorType )
    {
		ScreenManager.showMessage( StringTable.getString(8297));
		OptionsMenu.getInstance().activateLayer(false);
    }
	
	public void onData( Object object )
    {
		ScreenManager.showMessage( StringTable.getString(8296) );
		OptionsMenu.getInstance().activateLayer(false);
		if( ScreenManager.isLayerActive(122) )
			PurchaseMenu3.getInstance().activateLayer(false);
    }
}
