/*
 * Heads-up layer that, on each shown frame, reads the current city and moves the displayed score
 * and the efficiency bar towards their targets. It splits the score across four digit labels,
 * places an emitter at the bar's fill point, scales the level label when the level changes, and
 * pulses label 16 when remaining capacity runs low. onEnter resets the animated values and creates
 * the spinner, so it must run before onShow, which calls updateHud and advances a three-step
 * countdown. release stops the looping tweens, and onExit removes the city's slot units.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
public final class HudScreen extends GUILayer
{
	public static int MODE_NONE = 0, MODE_FIRST = 1, MODE_SECOND = 2;
	private float animatedValue = 0F;
	private int displayedScore = 0;
	private int lastLevel = 1;
	private int targetScore = 0;
	private int countdownStages = -1;//DEACTIVATED
	private int countdownTimer = 0;
	private Tween pulseAnim = null;
	private Tween shakeAnim = null;
	private AnimationPlayer spinner = null;

	HudScreen(int i, short[][] ref)
	{
		super(i, ref);
	}

	 /**
	  * The input is clamped to 3, and the hint is queued only when the clamped value is 3 and the
	  * city still has an intro pending; onEnter passes 0, so that call never queues it.
	  */
	 public static void refreshIfMaxed(int i)
	 {
	 int l = i;

	 if( l > 3 ) l = 3;

	 com.solsatra.android.GAND.city.CityManager city = CityManager.getCurrentCity();
	 if(  l >=3  && city.introPending )
	 city.queueTutorialHint();
	 }
	 /**
	  * The score counts up by the elapsed frame time and is clamped to the target; for example,
	  * 480 plus 33 against a target of 500 ends at 500. If the target drops below the shown value,
	  * the second check snaps the value straight down to it.
	  */
	 private void stepDisplayedScore(int i)
	 {
	 if( displayedScore < i )  displayedScore += FrameTimer.getElapsed();
	 if (displayedScore>i)displayedScore=i;
	 }
	 private void stepDisplayedValue(int i){
		 // The step is 25 units per second of elapsed time and never less than 1, so a 40 ms frame
		 // moves the value by 1.
		 int efi = GLUtil.max(1,FrameTimer.getElapsed()*25/1000);

		 if( animatedValue < i ) {
			 animatedValue+=efi;
			 if(animatedValue > i) animatedValue = i;
		 }else if(animatedValue > i ) {
			 animatedValue-=efi;
			 // Reaching the target from above runs command 7, which opens the pause options.
			 if(animatedValue < i) {
				 animatedValue = i;
				 onCommand(7);
			 }
		 }

	 }

	 private void updateHud()
	 {
		 com.solsatra.android.GAND.city.CityManager ell = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		 int c = ell.getRemainingCapacity();
		 int f = ell.capacity;
		 int g = ell.kidCount;
		 int r = ell.getLevel();
		 int u = ell.getEfficiency();
		 int tA = targetScore = ell.bonusCount2;
		 // In flagMode6, label 16 uses tutorialHint as its denominator instead of capacity.
		 if(ell.flagMode6)f=ell.tutorialHint;

		 stepDisplayedScore(tA);

		 int tsco = displayedScore;

		 stepDisplayedValue(u);
		 // The score is split into digits, so 1234 gives 4, 3, 2 and 1; the last label takes the
		 // whole remaining quotient, so 12345 shows 12 there.
		 int tsco1 = (tsco%10);
		 tsco/=10;
		 int tsco10 = (tsco%10);
		 tsco/=10;
		 int tsco100 = (tsco%10);
		 tsco/=10;
		 int tsco1000 = tsco;

		 getLabel(6).setIntText(tsco1);
		 getLabel(5).setIntText(tsco10);
		 getLabel(4).setIntText(tsco100);
		 getLabel(3).setIntText(tsco1000);
		 ProgressBar2 bar = getProgressBar(12);

		 float b = bar.bounds.x;
		 // The emitter follows the target percentage u, not the animated value; for example, a bar
		 // at x 100 with width 200 and u 50 puts it at 200.
		 int eft = (int) (b+bar.getWidth()*u/100);
		 GuiEmitterWidget emitter = getEmitter(13);
		 emitter.setPosition(eft, (int) emitter.bounds.y);

		 getLabel(16).setTextOnly(CatalogHolder.formatProgress(g, f, StringTable.getLanguage() == 17));
		 getLabel(19).setText("x"+r);
		 getProgressBar(12).setValue((int) animatedValue);

		 FloatTweenValue tOut = null;



		 // On a level change the label grows to 150 over 240 ms and then returns to 100.
		 if(lastLevel!=r){
			 tOut = new FloatTweenValue(150);
			 Tweener.startTween( getLabel(19).scale  , tOut, 0, 240, 0, null).then( Tweener.createTween(getLabel(19).scale, new FloatTweenValue(100), 0, 240, 0, null));
			 lastLevel = r;
		 }

		 // The non-null check makes the pulse start once; it repeats until release clears it,
		 // which lets it start again on a later frame.
		 if(c<= 5 && pulseAnim==null ){
			 tOut = new FloatTweenValue(120);
			 pulseAnim = Tweener.startTween(getLabel(16).scale, tOut, 0, 120, 0, null);
			 pulseAnim.setRepeat(-1, true);

			 Position ps = new Position(-Log2.scaleToScreen(4),-Log2.scaleToScreen(4));
			 shakeAnim = Tweener.createPositionTween(getLabel(16).bounds, ps, 0, true, 120, 0, null);
			 getLabel(16).setValueAt(9, 6);
		 }


		 // The spinner is created in onEnter; this line depends on that.
		 spinner.advance(FrameTimer.getElapsed());

	 }

	 public static HudScreen getInstance()
	 {
	 return (HudScreen) ScreenManager.getLayer(54);
	 }

	 @Override
	 public final boolean onKeyEvent(int type, int...keys)
	 {
		 // For event type -1 in flagMode6, layer 128 is opened and the event is consumed; other
		 // cases return false.
		 if(type==-1){

			 com.solsatra.android.GAND.city.CityManager ccc = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
			 if(ccc.flagMode6){
				 ScreenManager.registerLayer(128);
				 ScreenManager.showLayer(128);
				 return true;
			 }


		 }else if(type==3){
			 // Event type 3 is swallowed in flagMode6; otherwise it opens the options and still
			 // returns false.
			 if( com.solsatra.android.GAND.balance.CityManager.getCurrentCity().flagMode6 )
				 return true;
			 onCommand(7);
		 }
		 return false;
	 }

	 @Override
	 public final void onCommand(int id )
	 {
		 if ( id != -1 )
		 {
		 switch(id)
		 {
			case 7:
				PauseMenuLayer.getInstance().openOptions();
				Analytics.play(34);
				break;
			default:;
		 }
		 }
	 }

	 /**
	  * Each mode shows at most one of panels 20 and 8; any other value leaves both unchanged.
	  */
	 public final void setMode(int mode )
	 {
		if( mode == 0 )
		{
			getPanel(20).setVisible(false);
			getPanel(8).setVisible(false);
		}
		else if( mode == MODE_FIRST )
		{
			getPanel(20).setVisible(true);
			getPanel(8).setVisible(false);
		}
		else if( mode == MODE_SECOND )
		{
			getPanel(20).setVisible(false);
			getPanel(8).setVisible(true);
		}

	 }

	 public final void release()
	 {
		 if(pulseAnim!=null){
			 pulseAnim.finished = true;
			 pulseAnim = null;
		 }
		 if(shakeAnim!=null){
			 shakeAnim.finished = true;
			 shakeAnim = null;
		 }

		 activateLayer(false);
	 }

	 @Override
	 public final void onEnter()
	 {
		ScreenManager.dialogShown=true;
		com.solsatra.android.GAND.city.CityManager cityManager = CityManager.getCurrentCity();
		// Component 7 is disabled while the city is in flagMode6.
		getComponent(7).setEnabled(!cityManager.flagMode6);
		displayedScore = 0;
		animatedValue = 0F;
		Image spinnerImage = SpriteBank.getImage(4, 5);
		spinner = new AnimationPlayer(spinnerImage, GLLib.getScreenWidth()/2, GLLib.getScreenHeight()/2);
		spinner.play(32, -1);

		refreshIfMaxed(0);
		updateHud();
	 }
	 @Override
	 public final void onExit()
	 {
		com.solsatra.android.GAND.city.CityManager csma = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
		Pedestrian[]	unts = csma.slots;
		for(int i = 0; i<unts.length; i++)
		{
			if(unts[i] !=null)
				csma.removeUnit(unts[i]);
		}
	 }
	 @Override
	 public final void onShow()
	 {
		updateHud();

		// countdownStages of -1 means idle. After startCountdown sets it to 3, the stages 3, 2 and
		// 1 each call Analytics.play(50) and wait 1150 ms; stage 0 calls Analytics.play(51), and
		// the stage then drops to -1 and the countdown stops.
		if ( countdownStages >= 0 )
		{
			countdownTimer -= FrameTimer.getElapsed();
			if ( countdownTimer  <= 0 )
			{
				if ( countdownStages > 0 ) //3, 2, 1
				{
					Analytics.play(50);
					countdownTimer = 1150;
				}
				else
				{
					Analytics.play(51);
					countdownTimer = 0;
				}

				countdownStages --;
			}
		}
	 }

	 public final void show()
	 {
		 activateLayer(true);
		 getEmitter(13).setVisible(true);
	 }

	 public final void startCountdown()
	 {
		getAnimation(18).setVisible(true);
		countdownStages = 3;
		countdownTimer = 0;
		getComponent(7).setEnabled(true);
	 }


}
