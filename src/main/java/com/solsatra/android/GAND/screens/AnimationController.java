/*
 * Drives a minigame overlay layer: it slides a score panel, a banner and two buttons between
 * resting and off-screen positions with Tweener, shows a step-dependent loading text box, and
 * passes button and key input on to the current city's progress and triggers. The constructor
 * records each widget's resting position and parks both buttons off-screen; setPushEnabled,
 * animatePanels and setDisplayValue then tween widgets between those stored positions. onShow
 * subtracts the frame time on each call to run two countdowns: the loading timer armed by
 * showLoadingLayer and the round timer armed by startRound. It also smooths the two gauges.
 * refreshContent rebuilds labels from the cached pushEnabled and displayValue fields.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.StringTable;
public final class AnimationController extends GUILayer{

	@Override
	public final void onCommand(int command)
	{
		switch (command)
		{
			case 0:
				PauseMenuLayer.getInstance().openOptions();
				Analytics.track(34);
			break;

			//Panels Screen
			case 18:
				Analytics.track(35);
				Log2.log("Elm!", "Scar Minigame Send Trigger Ready");
				CityManager.getCurrentCity().addProgress();
				// Progress is added before the check, so the trigger is sent on the press that
				// lifts the percentage past 10, and again on every later press while it stays
				// above 10.
				if (CityManager.getCurrentCity().getProgressPercent() > 10)
				{
					CityManager.getCurrentCity().sendTrigger(1);
				}
			break;

			case 14:
				Analytics.track(49);
				CityManager.getCurrentCity().addProgress();
			break;
		}
	}

	/**
	 * Sizes and places the text box background and its OK sprite around label 21, using the rect
	 * filled by showLoadingLayer, where index 0 and index 2 serve as the left and right edges.
	 */
	private void adaptTextBox(int[] minigameSheetRect)
	{
		Log2.log("Elm!", "Adapt Text box (" + minigameSheetRect[0] + ", " + minigameSheetRect[1] + ", " + minigameSheetRect[2] + ", " + minigameSheetRect[3] + ")");

		ImageWidget boxBg = getImage(16);
		TextLabel boxText = getLabel(21);
		AnimatedSprite boxOkBtn = getSprite(17);

		//update text top
		int textBoxScreenDiff = GLLib.getScreenHeight() - 720;

		//center text and add some margin
		boxText.bounds.y = boxText.getDefaultValue(3);
		// The label's default y moves up by however much the screen height exceeds 720: on an
		// 800-high screen the difference is 80, so the text sits 80 higher, and on a shorter
		// screen it moves down.
		boxText.bounds.y -= textBoxScreenDiff;
		boxBg.setWidth(minigameSheetRect[2] - minigameSheetRect[0]);

		int textMargin =  Log2.scaleY(50);
		int bgHeight = boxText.getTextHeight() + textMargin;
		boxBg.setHeight(bgHeight);

		// Centers the background on the rendered text by starting at the label's vertical middle
		// and going up half the text height and half the margin; a label at y 300, height 100,
		// with text height 40 and margin 50 gives 300 + 50 - 20 - 25 = 305, leaving 25 of margin
		// above and below the text.
		int bgTop = (int)(boxText.bounds.y + ( boxText.getHeight() >> 1 ) - (boxText.getTextHeight() >> 1)  - (textMargin>>1));

		boxBg.setPosition(minigameSheetRect[0] - 5, bgTop);
		// The OK sprite is pinned near the background's bottom-right corner, so it follows the box
		// when the text height changes.
		boxOkBtn.setPosition(minigameSheetRect[2] - Log2.scaleX(20)+10, bgTop + bgHeight - Log2.scaleY(20));
	}

	@Override
	public final boolean onKeyEvent (int key, int ... params)
	{
		boolean found = true;

		// Key -1 in bonus mode opens layer 128 and reports the key as handled. Key 3 is swallowed
		// in bonus mode; otherwise it opens the options through command 0 but still returns false,
		// as every other key does.
		if (key == -1 && CityManager.getCurrentCity().bonusMode)
		{
			ScreenManager.registerLayer(128);
			ScreenManager.showLayer(128);
		}
		else
		{
			if (key == 3)
			{
				if (CityManager.getCurrentCity().bonusMode)
				{
					return found;
				}
				onCommand(0);
			}
			found = false;
		}

		return found;
	}

	public final void setHintEnabled(boolean enable)
	{
		getButton(14).setEnabled(enable);
	}

	private Position panelOriginPos = null;
	public Position panelHiddenPos= null;

	private Position bannerOriginPos = null;
	public Position bannerHiddenPos = null;

	private Position buttonOriginPos = null;
	private Position buttonHiddenPos = null;

	private Position secondButtonOriginPos = null;
	private Position secondButtonHiddenPos = null;

	/**
	 * Records the resting bounds of the panel label and the banner, with hidden copies 500 higher,
	 * and of the two buttons, with hidden copies 1200 to the left; these Position objects are the
	 * tween targets used by the methods below.
	 */
	AnimationController(final int idLayer, final short data[][]) {
		super(idLayer, data);

		panelOriginPos = new Position( getLabel(13).bounds );
		panelHiddenPos = new Position( getLabel(13).bounds.x, getLabel(13).bounds.y - 500 , getLabel(13).bounds.z );

		bannerOriginPos = new Position( getImage( 5).bounds );
		bannerHiddenPos = new Position( getImage( 5).bounds.x, getImage( 5).bounds.y - 500 , getImage( 5).bounds.z );

		//Top Button
		buttonOriginPos = new Position( getLabel(10).bounds );
		buttonHiddenPos = new Position( getLabel(10).bounds.x - 1200, getLabel(10).bounds.y, getLabel(10).bounds.z );

		//Bottom Button
		secondButtonOriginPos = new Position( getImage(9).bounds );
		secondButtonHiddenPos = new Position( getImage(9).bounds.x - 1200, getImage(9).bounds.y, getImage(9).bounds.z );

		// Both buttons start parked at their hidden positions, so they stay off-screen until
		// setPushEnabled slides them in.
		getImage(9).setPosition((int)secondButtonHiddenPos.x, (int)secondButtonHiddenPos.y);
		getLabel(10).setPosition((int)buttonHiddenPos.x, (int)buttonHiddenPos.y);
	}

	public static AnimationController getInstance()
	{
		return (AnimationController) ScreenManager.getLayer(100);
	}

	private boolean pushEnabled = false;
	public final void setPushEnabled(boolean enable)
	{
		TextLabel buttonText = getLabel(10);
		buttonText.setText(StringTable.get((enable) ? 154 : 155));
		// Both buttons tween back to their resting positions. The flag is kept so that
		// refreshContent can choose the same string, 154 or 155, again.
		Tweener.tween(buttonText.bounds, buttonOriginPos, 3,300.0f, 0.0f, null);

		ImageWidget secondButton = getImage(9);
		Tweener.tween(secondButton.bounds, secondButtonOriginPos, 3,300.0f, 0.0f, null);
		pushEnabled = enable;
	}

	public final void animatePanels(boolean enable)
	{
		TextLabel buttonText = getLabel(10);
		ImageWidget secondButton = getImage(9);

		// true slides both buttons off-screen with the same tween as setPushEnabled; false moves
		// them there at once by copying only x and y.
		if (enable)
		{
			Tweener.tween(buttonText.bounds, buttonHiddenPos, 3,300.0f, 0.0f, null);
			Tweener.tween(secondButton.bounds, secondButtonHiddenPos, 3,300.0f, 0.0f, null);
		}
		else
		{
			buttonText.bounds.x = buttonHiddenPos.x;
			buttonText.bounds.y = buttonHiddenPos.y;

			secondButton.bounds.x = secondButtonHiddenPos.x;
			secondButton.bounds.y = secondButtonHiddenPos.y;
		}

	}

	private int displayValue;

	public final void setDisplayValue(int value)
	{
		TextLabel bg = getLabel(13);
		// Panel and banner slide from wherever they are to their resting positions, using a longer
		// duration than the button tweens.
		Tweener.tween(bg.bounds, panelOriginPos, 3,1000.0f, 0.0f, null);

		ImageWidget banner = getImage(5);
		Tweener.tween(banner.bounds, bannerOriginPos, 3,1000.0f, 0.0f, null);

		String str = StringTable.format( 153 ).addParam("" + value).build();

		bg.setText(str);

		Analytics.track(52);

		// Stored so that refreshContent can rebuild the panel text later.
		this.displayValue = value;
	}

	@Override
	public final void onEnter()
	{
		ScreenManager.dialogShown = true;
	}

	@Override
	public final void onExit()
	{
		// On leaving in bonus mode at trigger step 0, each of the two city entities that is
		// non-null is activated again.
		com.solsatra.android.GAND.city.CityManager cityManager = CityManager.getCurrentCity();
		if (cityManager.bonusMode && cityManager.scarTriggerStep == 0)
		{
			Pedestrian pedestrian = CityManager.getCurrentCity().jafarBuilding;
			if (pedestrian != null)
			{
				cityManager.activateEntity(pedestrian);
			}

			pedestrian = CityManager.getCurrentCity().mainActor;
			if (pedestrian != null)
			{
				cityManager.activateEntity(pedestrian);
			}

		}
	}
	private int gaugeLeft = 0;
	private int gaugeRight = 0;

	private int remainingRounds = -1;
	private int roundTimer = 0;

	private String loadingText = "";
	private int loadingTimer = 0;
	@Override
	public final void onShow() {
		com.solsatra.android.GAND.city.CityManager cityManager = CityManager.getCurrentCity();

		// Each call moves the gauge one third of the way toward five times the progress
		// percentage: starting from 0 at 30 percent, the values run 50, 83, 105 and onward toward
		// 150.
		gaugeLeft = (gaugeLeft<<1) + cityManager.getProgressPercent()*5;
		gaugeLeft/=3;

		gaugeRight = (gaugeRight<<1) + cityManager.getProgressPercent2()*5;
		gaugeRight/=3;

		getGauge(2).setValue(gaugeLeft);
		getGauge(3).setValue(gaugeRight);

		//loading timer, sends the trigger when it runs out
		if (loadingTimer > 0)
		{
			// Counts down the 3000 set by showLoadingLayer. When it runs out it is clamped to 0 so
			// it stays disarmed, and the trigger depends on the step at that moment: step 0 sends
			// 0, step 2 sends 2, and any other step sends nothing.
			loadingTimer -= FrameTimer.getFrameTime();
			if (loadingTimer <= 0)
			{
				loadingTimer = 0;
				if (CityManager.getCurrentCity().scarTriggerStep == 0)
				{
					Log2.log("Elm!", "Scar Minigame Send Trigger Initial");
					CityManager.getCurrentCity().sendTrigger(0);
				}
				else if (CityManager.getCurrentCity().scarTriggerStep == 2)
				{
					Log2.log("Elm!", "Scar Minigame Send Trigger Ready");
					CityManager.getCurrentCity().sendTrigger(2);
				}
			}
		}

		//round timer
		if (remainingRounds >= 0)
		{
			// startRound sets the timer to 0, so the first tick fires at once. Rounds 3, 2 and 1
			// each track event 50 and rearm 1150. With 0 rounds left, event 51 is tracked, and
			// remainingRounds drops to -1, which stops the countdown.
			roundTimer -= FrameTimer.getFrameTime();
			if (roundTimer <= 0)
			{
				if (remainingRounds > 0)
				{
					Analytics.track(50);
					roundTimer = 1150;
				}
				else
				{
					Analytics.track(51);
					roundTimer = 0;
				}

				remainingRounds--;
			}

		}

	}

	@Override
	public final void refreshContent() {

		ScreenManager.dialogShown = true;

		getGroup(8).setVisible(true);

		boolean bonusMode = CityManager.getCurrentCity().bonusMode;
		getImage(19).setVisible(bonusMode);
		getLabel(21).setVisible(bonusMode);
		getImage(16).setVisible(bonusMode);
		getAnimation(15).setVisible(bonusMode);

		if (CityManager.getCurrentCity().bonusMode )
		{
			showLoadingLayer();
		}

		// Labels are rebuilt from the cached fields, so they match the last setPushEnabled and
		// setDisplayValue calls.
		getLabel(10).setText(StringTable.get((pushEnabled) ? 154 : 155));

		TextLabel bg = getLabel(13);
		bg.setText(StringTable.format( 153 ).addParam( ""+displayValue).build());
	}

	public final void showTutorial() { showLoadingLayer(); }
	public final void setPanelsVisible(boolean visible) { activate(visible); }

	/**
	 * Hides the loading widgets and the OK sprite, and brings back the panel label and banner that
	 * step 0 of showLoadingLayer hid.
	 */
	public final void hideTutorial()
	{
		Log2.log("MINIGAME ZURG: ", "Hide tutorial ");
		getImage(19).setVisible(false);
		getAnimation(15).setVisible(false);
		getAnimation( 1).setVisible(false);
		getImage(16).setVisible(false);
		getLabel(21).setVisible(false);
		getImage( 5).setVisible(true);
		getLabel(13).setVisible(true);
		getSprite(17).setVisible(false);
	}

	public final void showLoadingLayer()
	{
		ScreenManager.dialogShown = true;
		com.solsatra.android.GAND.city.CityManager cityManager = CityManager.getCurrentCity();
		int scarTriggerStep = cityManager.scarTriggerStep;

		// The string id is offset by the current step, so steps 0, 1 and 2 each show their own
		// text.
		loadingText = "" + StringTable.get(122 + scarTriggerStep );
		Log2.debug( "Scar Showing Loading Layer with text: " + loadingText);

		getLabel(21).setVisible(true);
		getLabel(21).setText(loadingText);

		int textCharRect[] =  { 0, 0, 0, 0 };

		// Step 0 also hides the panel, banner, arrows and button 0, then falls into step 2, which
		// arms the 3000 loading countdown read by onShow. Step 1 shows the other animation and
		// button 18 without a countdown. Any other step leaves the rect at its initial zeros.
		switch (scarTriggerStep)
		{
			case 0:
			{
				getLabel(13).setVisible(false);
				getImage(5).setVisible(false);
				getSprite(7).setVisible(false);
				getButton(0).setEnabled(false);
				// falls through to step 2
			}

			case 2:
			{
				getAnimation(15).setVisible(true);
				getAnimation( 1).setVisible(false);
				getArea(20).getRect(textCharRect, 0, 0);

				loadingTimer = 3000;
				getImage(19).setVisible(false);
				getButton(18).setVisible(false);
				getSprite(17).setVisible(false);
				break;
			}

			case 1:
			{
				getAnimation(15).setVisible(false);
				getAnimation( 1).setVisible(true);
				getArea(20).getRect(textCharRect, 0, 0);
				getImage(19).setVisible(true);
				getButton(18).setVisible(true);
				getSprite(17).setVisible(false);
				break;
			}
		}

		adaptTextBox(textCharRect);
	}

	public final void startRound()
	{
		//just start the animation again
		//show 4 times
		AnimatedSprite arrows = getSprite(7);
		arrows.setVisible(true);
		arrows.restartAnimation();

		// Three rounds plus the immediate first tick give the four showings counted down in
		// onShow.
		remainingRounds = 3;
		roundTimer = 0;
	}
	
}
