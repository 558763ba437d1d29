/*
 * Building state that, on entry, resets the building's timers, chains a three-step highlight
 * colour tween, spawns a map object, plays an icon animation and moves the camera to the building.
 * Each update advances the icon and both timers by the frame delta. Once pendingTime passes the
 * poll interval, it shows the vehicle info screen one time, queued as a dialog if the user is
 * busy. From 3500 ms on, unless the HUD is open on this building, it switches to the countdown or
 * producing state and requests a save.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.RmsManager;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.AnimationTrack;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.screens.ItemInfoScreen;
import com.solsatra.android.GAND.screens.ShowVehicleCallback;
import com.solsatra.android.GAND.screens.ScreenManager2;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.tilemap.AnimationPlayer;

public final class UpgradeState extends BaseState
{
	private static UpgradeState	instance;

	/**
	 * Creates the shared instance lazily, without synchronization.
	 */
	public static UpgradeState getInstance()
	{
		if (instance == null)
		{
			instance = new UpgradeState();
		}
		return instance;
	}

	@Override
	public final void onActiveChanged(Actor actor, boolean active)
	{
		// On deactivation, releases ScreenManager2 only if this building owns it; on activation,
		// claims it only when ScreenManager2 is not already active, so another owner is never
		// displaced.
		CityBuilding building = (CityBuilding) actor;
		if (!active)
		{
			if (ScreenManager2.getInstance().isOwner(building))
				ScreenManager2.getInstance().clearState();
		}
		else if (!ScreenManager2.getInstance().active)
			ScreenManager2.getInstance().setOwner(building);
	}

	@Override
	public final void onEnter(Actor actor)
	{
		Log2.log("BUILDING STATE: ", "upgrading");
		CityBuilding building = (CityBuilding)actor;
		// Any ScreenManager2 state owned by this building is cleared before the visuals start.
		if (ScreenManager2.getInstance().isOwner(building))
		{
			ScreenManager2.getInstance().clearState();
		}
		// endTime restarts from startTime and pendingTime from 0, and clearing isPending lets
		// onUpdate show the info screen again.
		building.endTime = building.startTime;
		building.pendingTime = TimeUtil.encode(0L);
		building.isPending = false;
		building.highlightColor.color = 33554431;
		AnimationTrack track = new AnimationTrack(0);
		track.color = -252117024;
		Tween firstTween = Tweener.createTween(building.highlightColor, track, 0, 1500F, 0.0F);
		track.color = -1;
		Tween pulseTween = Tweener.appendTween(building.highlightColor, track, 0, 500F, 0.0F);
		track.color = 33554431;
		Tween fadeTween = Tweener.appendTween(building.highlightColor, track, 0, 1500F, 0.0F);
		// The three tweens on highlightColor are linked with then into one sequence, and the track
		// colour is set before each create or append call.
		firstTween.then(pulseTween).then(fadeTween);

		MapObject.create(19, 1, building.map, building.getCenterX(), building.getCenterY(), true);
		building.iconSprite = new AnimationPlayer(SpriteBank.getSprite(1, 8), 0, 0);
		building.iconSprite.play(23, 1);
		building.iconSprite.setScale(150.0F);
		building.iconSprite.setOverlay(1);
		// The camera target is offset by (-128, -100) from the building centre.
		building.map.camera.moveToTarget(building.getCenterX() - 128, building.getCenterY() - 100, 200, -1, 0);
		Analytics.logEvent(41);
	}

	@Override
	public final void onExit(Actor actor)
	{
		Log2.log("BUILDING STATE: ", "Exiting upgrade");
	}

	@Override
	public final void onUpdate(Actor actor)
	{
		CityBuilding building = (CityBuilding) actor;
		building.iconSprite.advance(FrameTimer.getAnimDelta());
		// Both timers are kept TimeUtil-encoded, so each frame decodes them, adds the frame delta
		// through Log2.add and encodes again.
		building.endTime = TimeUtil.encode(Log2.add(TimeUtil.decode(building.endTime), FrameTimer.getDeltaTime()));
		building.pendingTime = TimeUtil.encode(Log2.add(TimeUtil.decode(building.pendingTime), FrameTimer.getDeltaTime()));
		// isPending makes this block run once per entry, so the map object and vehicle info appear
		// only once after pendingTime passes CityBuilding.pollIntervalMs.
		if ((TimeUtil.decode(building.pendingTime) > CityBuilding.pollIntervalMs) && !building.isPending)
		{
			building.isPending = true;
			MapObject.create(20, 1, building.map, building.getCenterX(), building.getCenterY(), true);
			ItemInfoScreen infoScreen = ItemInfoScreen.getInstance();
			TycoonGameState.getInstance();
			// When the user is busy, showVehicle is deferred as a queued dialog instead of opening
			// at once.
			if (TycoonGameState.isUserBusy())
			{
				ScreenManager.enqueueDialog(new ShowVehicleCallback(infoScreen, building));
			}
			else
			{
				infoScreen.showVehicle(building);
			}
		}
		// Leaving needs at least 3500 ms and a HUD that is closed or aimed at another building;
		// while the HUD targets this building, the state persists.
		if ((TimeUtil.decode(building.pendingTime) >= 3500L) && (!building.map.hud.active || (building.map.hud.target != building)))
		{
			building.pendingTime = TimeUtil.decode(3500L);
			Log2.log("BUILDING STATE: ", "Entering production again");
			// Building id 28 moves to CountdownState; any other building moves to ProducingState.
			if (building.buildingId == 28)
			{
				building.setState(CountdownState.getInstance());
			}
			else
			{
				building.setState(ProducingState.getInstance());
			}
			RmsManager.requestSave();
		}
	}

	@Override
	public final void onRender(Actor actor)
	{
		Camera camera = CityManager.getCityState();
		CityBuilding building = (CityBuilding) actor;
		// The tweened highlight colour tints the actor, then the icon, the base and the
		// alpha-blended body are drawn in that order, and blending is switched off again so later
		// draws are unaffected.
		actor.setColorTint(building.highlightColor.color);
		building.drawSpriteAt(camera, building.iconSprite, 0, 0);
		building.drawBase(camera);
		building.setAlphaBlend(true);
		building.draw(camera);
		building.setAlphaBlend(false);
	}

	@Override
	public final void onOverlay(Actor actor){}

	static
	{
		Log2.mark(150);
	}
}
