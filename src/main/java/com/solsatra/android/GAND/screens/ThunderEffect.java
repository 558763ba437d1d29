/*
 * Lazily created singleton that repeats a thunder cue through Analytics while active. Its volume
 * comes from how far a widget's centre is from the camera's screen centre. update must run every
 * frame; setActive(true) sets the timer to 10000 so the cue plays on the next update. A static
 * factory also builds MessageDialog layers.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.social.SavegameConflictSolver;
import com.solsatra.android.GAND.screens.listener.StateListener;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

public class ThunderEffect
{
	private com.solsatra.android.GAND.camera.Camera camera;
	private int thunderState = 0;
	private int thunderTimer = 0;
	private int thunderVolume = 100;
	private boolean volumeDirty = false;
	private boolean thunderPlaying = false;
	
	private static ThunderEffect instance = null;
	
	private ThunderEffect()
	{
		
	}
	
	public static GUILayer createItem( String title, String text, String okLabel, StateListener listener, SavegameConflictSolver labels, int type, String cancelLabel, boolean modal, boolean closable, String footer ) { return createDialog(title, text, okLabel, listener, labels, type, cancelLabel, modal, closable, footer); }

	public static GUILayer createDialog( String title, String text, String okLabel, StateListener listener, SavegameConflictSolver labels, int type, String cancelLabel, boolean modal, boolean closable, String footer )
	{
		// The argument order differs from this method's parameters: text comes before title, and a
		// fixed 4 is passed first.
		return new MessageDialog( 4, modal, text, title, footer, okLabel, type, cancelLabel, listener, closable, labels );
	}
	
	public void update()
	{
		// While active, the cue replays every 10000 ms of real time; at volume 0 it is skipped,
		// but the timer still resets.
		if ( thunderState == 1 && thunderTimer >= 10000 )
		{
			if ( thunderVolume > 0 )
			{
				Analytics.playAtVolume(23, thunderVolume);
				Log2.log( "Thunder vol 1 - " + thunderVolume );
				thunderPlaying = true;
			}
			else
				thunderPlaying = false;
			thunderTimer = 0;
		}
		else if ( thunderPlaying || thunderVolume <= 0 )
		{
			if ( volumeDirty )
			{
				Analytics.setVolume(23, thunderVolume);
				volumeDirty = false;
			}
			thunderTimer += FrameTimer.getRealElapsed();
		}
		else
			thunderTimer = 10000;
		
	}
	
	public void setActive( boolean active )
	{
		if ( active )
		{
			thunderState = 1;
			thunderTimer = 10000;
		}
		else
		{
			thunderState = 0;
		}
	}
	
	public void setCamera( com.solsatra.android.GAND.camera.Camera cam )
	{
		camera = cam;
		thunderState = 0;
	}
	
	public void setVolume( int vol )
	{
		// Only a real change marks the volume dirty, so update applies it once.
		if ( thunderVolume != vol )
		{
			thunderVolume = vol;
			volumeDirty = true;
		}
	}
	
	public void updateVolumeFromCamera( int widgetPosX, int widgetPosY, int widgetWidth, int widgetHeight )
	{
		// The camera is taken from the current or pending city, replacing any camera set through
		// setCamera.
		com.solsatra.android.GAND.camera.Camera cam = camera = CityManager.getCityOrPending().camera;
		if ( cam != null ) 
		{
			int rX = widgetPosX + widgetWidth / 2;
			int rY = widgetPosY + widgetHeight / 2;
			int lRadius = ( widgetWidth < widgetHeight ? widgetWidth : widgetHeight ) / 2;
			int lDx = rX - cam.worldToScreenX( GLLib.getScreenWidth()/2 );
			int lDy = rY - cam.worldToScreenY( GLLib.getScreenHeight()/2 );
			int lCamX = GLUtil.sqrt( lDx * lDx + lDy * lDy );
			int lMaxSqrValue = cam.worldToScreenX(0)-cam.worldToScreenX( GLLib.getScreenWidth()/2 );
			int lMaxSqrValueY = cam.worldToScreenY(0)-cam.worldToScreenY( GLLib.getScreenHeight()/2 );
			int lMaxSqrDistance = GLUtil.sqrt( lMaxSqrValue * lMaxSqrValue + lMaxSqrValueY * lMaxSqrValueY );
			lCamX = lCamX - lRadius;
			if ( lCamX < 0 ) lCamX = 0;
			// Volume is 100 within the widget's radius and falls to 0 at the maximum distance. For
			// example, a distance of 250 with radius 50 and a maximum of 500 gives 60; a zoom of
			// 80 makes that 48, and the 85% cap gives 40.
			lCamX = 100 - lCamX * 100 / lMaxSqrDistance;
			if ( lCamX < 0 ) lCamX = 0;
			lCamX = lCamX * ( cam.zoomPercent>100 ? 100 : cam.zoomPercent ) / 100;
			if ( lCamX < 0 ) lCamX = 0;
			lCamX = lCamX * 85 / 100;
			setVolume( lCamX );
		}
	}
	
	public static ThunderEffect getInstance()
	{
		if ( instance == null ) instance = new ThunderEffect();
		
		return instance;
	}
}
