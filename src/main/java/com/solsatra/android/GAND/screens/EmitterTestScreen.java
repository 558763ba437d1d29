/*
 * Holds a set of particle-emitter parameters as int fields and shows each one as a value with
 * minus and plus buttons. onEnter labels the widgets, loads default values and builds an
 * EmitterEffect. onCommandExtra records which minus or plus button is held. On each call, onShow
 * steps that field on a 200-unit repeat timer, clamps it, and calls refreshEditor to redraw the
 * values and rebuild the sprite preview. onCommand handles the Guide toggle, the emitter-widget
 * toggle, a reset from balance table 11, and the launch, which pushes every field into the emitter
 * through initEmitter. onExit draws guide shapes for the emission and attraction areas plus the
 * preview.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.GameBalance;
import com.solsatra.android.GAND.engine.EmitterEffect;
import com.solsatra.android.GAND.engine.EmitterPresets;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.GLLib;

import com.solsatra.android.GAND.balance.SpriteBank;
/*****************************************************************
*
* Emitter Editor
*
*****************************************************************/
public final class EmitterTestScreen extends GUILayer
{
	// Emitter parameters
	private int totalTime;
	private int numParticles;
	private int width2;
	private int height2;
	private int speedXMin;
	private int speedXMax;
	private int speedYMin;
	private int speedYMax;
	private int accelX;
	private int accelY;
	private int maxSpeedX;
	private int maxSpeedY;
	private int attractAreaX;
	private int attractAreaY;
	private int attractAreaWidth;
	private int attractAreaHeight;
	private int attractFactorMin;
	private int attractFactorMax;
	private int spriteIndex;
	private int animIndexMin;
	private int animIndexMax;
	private int particleLoops;
	/**
	 * Preset id, written to emitter.presetId and used as the index into
	 * EmitterPresets.presetNames; the minus and plus handlers keep it within 0 to 6.
	 */
	private int preset;
	/**
	 * Row of balance table 11 that the Reset command reads; the minus and plus handlers keep it
	 * within 0 and the row count minus one.
	 */
	private int presetIndex;

	// Controls editor
	private int pressCount = 0;
	/**
	 * Code of the minus or plus component being held, or -1 when none; onCommandExtra sets it and
	 * every onCommand clears it.
	 */
	private int heldKey = -1;
	/**
	 * Time gathered toward the next repeat step. onCommandExtra seeds it at 200, so the first
	 * onShow call already fires a step. pressCount counts steps since the press and is the step
	 * size for most fields, so holding speeds up the change: five steps move a value by 1+2+3+4+5
	 * = 15.
	 */
	private int repeatTimer = 0;
	/**
	 * Rebuilt by each refreshEditor from spriteIndex and animIndexMin and centred on screen; null
	 * until the first refresh.
	 */
	private com.solsatra.gllib.tilemap.AnimationPlayer previewSprite = null;
	/**
	 * Flipped by the Guide command; it only gates drawing of the sprite preview in onExit.
	 */
	private boolean visible = true;

	// Emitter
	private EmitterEffect emitter;

	/**
	 * Writes every field into its value element and then rebuilds the preview. It does not touch
	 * the emitter; edits reach the emitter only through initEmitter.
	 */
	private void refreshEditor()
	{
		// Find component and set value

		getElement(20).setText("" + totalTime);
		getElement(24).setText("" + numParticles);

		getElement(28).setText("" + width2);
		getElement(32).setText("" + height2);

		getElement(36).setText("" + speedXMin);
		getElement(40).setText("" + speedXMax);

		getElement(44).setText("" + speedYMin);
		getElement(48).setText("" + speedYMax);

		getElement(52).setText("" + accelX);
		getElement(56).setText("" + accelY);

		getElement(60).setText("" + maxSpeedX);
		getElement(64).setText("" + maxSpeedY);

		getElement(68).setText("" + attractAreaX);
		getElement(72).setText("" + attractAreaY);

		getElement(76).setText("" + attractAreaWidth);
		getElement(80).setText("" + attractAreaHeight);

		getElement(84).setText("" + attractFactorMin);
		getElement(88).setText("" + attractFactorMax);

		getElement(94).setText(EmitterPresets.presetNames[preset]);
		getElement(96).setText("" + preset);

		getElement(8).setText("" + spriteIndex);

		getElement(12).setText("" + animIndexMin);
		// An anim index of -1, which clampSprite produces for a sprite with no animations, sets
		// value 2 at slot 9 of the label instead of 0.
		if (animIndexMin == -1)
			getLabel(12).setValueAt(9, 2);
		else
			getLabel(12).setValueAt(9, 0);

		getElement(16).setText("" + animIndexMax);
		if (animIndexMax == -1)
			getLabel(16).setValueAt(9, 2);
		else
			getLabel(16).setValueAt(9, 0);

		getElement(92).setText("" + particleLoops);

		getElement(100).setText("" + presetIndex);

		// Update animation sprite
		getSprite(3).setFrame(spriteIndex);
		getSprite(3).setAnimation(animIndexMin, -1);
		// Sprite widget 3 gets the current frame and animation but stays hidden; the preview that
		// is drawn is previewSprite below.
		getWidget(3).setVisible(false);

		// Sprite preview
		previewSprite = new com.solsatra.gllib.tilemap.AnimationPlayer(SpriteBank.getSprite(spriteIndex, 8), GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2);
		previewSprite.setAnimation(animIndexMin, -1);
	}

	/**
	 * Resets the shared emitter state, then pushes all fields into the emitter. The emission area
	 * is centred on screen: on an 800x480 screen, a 100x40 area starts at (350, 220). The
	 * attraction rectangle is centred on (attractAreaX, attractAreaY) as given, with no screen
	 * offset. emitter must already exist, so onEnter creates it before calling this.
	 */
	private void initEmitter()
	{
		EmitterEffect.initShared();
		emitter.setParticleCount(numParticles);

		Log2.log("Setting EmitterTest Emitter");
		com.solsatra.gllib.tilemap.Image particleSprite = SpriteBank.getSprite(spriteIndex, 8);
		emitter.setArea(GLLib.getScreenWidth() / 2 - width2 / 2, GLLib.getScreenHeight() / 2 - height2 / 2, width2, height2);
		emitter.setSprite(particleSprite, animIndexMin, animIndexMax, particleLoops, true);
		emitter.blendMode = 1;
		emitter.setSpeedRange(speedXMin, speedYMin, speedXMax, speedYMax);
		emitter.setAcceleration(accelX, accelY, maxSpeedX, maxSpeedY);
		emitter.setAttraction(attractAreaX - (attractAreaWidth / 2), attractAreaY - (attractAreaHeight / 2), attractAreaWidth, attractAreaHeight, attractFactorMin, attractFactorMax);
		emitter.presetId = preset;
		emitter.setDuration(totalTime, false);
	}

	// Ensures sprite and anim index are compatible
	private void clampSprite()
	{
		Log2.log("Check Sprite before! sprite: " + spriteIndex + ", anim: " + animIndexMin);
		final com.solsatra.gllib.tilemap.Image img = SpriteBank.getSprite(spriteIndex, 8);
		final int numAnim = img.getAnimCount();
		// Caps the max at the sprite's last animation, then pulls the min down to the max. With 3
		// animations, a max of 5 and a min of 4, both become 2. The min is never raised, and a
		// sprite with no animations drives both to -1.
		if (animIndexMax >= numAnim)
			animIndexMax = numAnim - 1;

		if (animIndexMin > animIndexMax)
			animIndexMin = animIndexMax;
		Log2.log("Check Sprite! sprite: " + spriteIndex + ", anim: " + animIndexMin);
	}

	EmitterTestScreen(int lid, short[][] layout)
	{
		super(lid, layout);
	}

	/**
	 * Every command first clears any held minus or plus key, so a repeat in progress stops.
	 */
	@Override
	public final void onCommand(int iCmdId)
	{
		Log2.log("Lost focus: " + iCmdId);

		// Reset timer
		heldKey = -1;
		pressCount = 0;
		repeatTimer = 0;

		// Process command
		switch (iCmdId)
		{
			case 102: // Toggle guide
				visible = !visible;
				Log2.log("Toggle visibility! " + visible);
				break;

			// Looks up layer 16 as an EmitterTestScreen and flips the visibility of its emitter
			// widget 107.
			case 103: // Toggle emitter
				GuiEmitterWidget gew = ((EmitterTestScreen)(ScreenManager.getLayer(16))).getEmitter(107);

				// Toggle visibility
				gew.setVisible(!gew.isVisible());

				Log2.log("Toggle visibility! " + gew.isVisible());
				break;

			// Reloads every field from row presetIndex of balance table 11. Column 0 holds the
			// sprite, 1 and 2 the anim range, 3 the time, 4 the count, 5 and 6 the area, 7 to 10
			// the speeds, 11 and 12 the acceleration, 13 and 14 the speed limits, 15 to 20 the
			// attraction, 21 the loops and 22 the preset.
			case 104: // Reset to default balance
				// Read values from Balance table
				totalTime = GameBalance.getValue(11, 3, presetIndex);
				numParticles = GameBalance.getValue(11, 4, presetIndex);
				width2 = GameBalance.getValue(11, 5, presetIndex);
				height2 = GameBalance.getValue(11, 6, presetIndex);
				speedXMin = GameBalance.getValue(11, 7, presetIndex);
				speedXMax = GameBalance.getValue(11, 8, presetIndex);
				speedYMin = GameBalance.getValue(11, 9, presetIndex);
				speedYMax = GameBalance.getValue(11, 10, presetIndex);
				accelX = GameBalance.getValue(11, 11, presetIndex);
				accelY = GameBalance.getValue(11, 12, presetIndex);
				maxSpeedX = GameBalance.getValue(11, 13, presetIndex);
				maxSpeedY = GameBalance.getValue(11, 14, presetIndex);
				attractAreaX = GameBalance.getValue(11, 15, presetIndex);
				attractAreaY = GameBalance.getValue(11, 16, presetIndex);
				attractAreaWidth = GameBalance.getValue(11, 17, presetIndex);
				attractAreaHeight = GameBalance.getValue(11, 18, presetIndex);
				attractFactorMin = GameBalance.getValue(11, 19, presetIndex);
				attractFactorMax = GameBalance.getValue(11, 20, presetIndex);
				animIndexMin = GameBalance.getValue(11, 1, presetIndex);
				animIndexMax = GameBalance.getValue(11, 2, presetIndex);
				spriteIndex = GameBalance.getValue(11, 0, presetIndex);
				particleLoops = GameBalance.getValue(11, 21, presetIndex);
				// The table's anim range may not fit the chosen sprite, so clampSprite runs before
				// refreshEditor displays and previews it.
				preset = GameBalance.getValue(11, 22, presetIndex);

				// Fix sprite anim index
				clampSprite();

				// Refresh controls
				refreshEditor();

				break;

			// Edits made since entry reach the emitter only here, because initEmitter reapplies
			// every field before the launch.
			case 105: // Launch emitter
				initEmitter();
				Log2.log("Launching Emitter");

				// Launch emitter
				emitter.launch(false);

				break;
		}
	}


	@Override
	public final void onCommandExtra(int iExtraCode)
	{
		// Each listed code is a row's minus or plus component, and any other code is ignored.
		// Capturing resets the step count and primes the timer, so the next onShow applies one
		// step at once.
		switch (iExtraCode)
		{
		// Sprite index
			case 7:
			case 9:
			// Anim index
			case 11:
			case 13:
			case 15:
			case 17:
			// Emitter parameters
			case 19:
			case 21:
			case 23:
			case 25:
			case 27:
			case 29:
			case 31:
			case 33:
			case 35:
			case 37:
			case 39:
			case 41:
			case 43:
			case 45:
			case 47:
			case 49:
			case 51:
			case 53:
			case 55:
			case 57:
			case 59:
			case 61:
			case 63:
			case 65:
			case 67:
			case 69:
			case 71:
			case 73:
			case 75:
			case 77:
			case 79:
			case 81:
			case 83:
			case 85:
			case 87:
			case 89:
			case 91:
			case 93:
			case 95:
			case 97:
			case 99:
			case 101:
				Log2.log("Get focus: " + iExtraCode);

				// Capture keys
				heldKey = iExtraCode;
				pressCount = 0;
				repeatTimer = 200;
				break;
		}
	}


	/**
	 * Each row uses an even element for its caption, the odd component after it for "-", the next
	 * even element for the value and the next odd one for "+". The value elements stay blank until
	 * refreshEditor fills them.
	 */
	@Override
	public final void onEnter()
	{
		// Setup labels
		getElement(18).setText("Total time");
		getComponent(19).setText("-");
		getElement(20).setText("");
		getComponent(21).setText("+");
		getElement(22).setText("Num particles");
		getComponent(23).setText("-");
		getElement(24).setText("");
		getComponent(25).setText("+");
		getElement(26).setText("Width");
		getComponent(27).setText("-");
		getElement(28).setText("");
		getComponent(29).setText("+");
		getElement(30).setText("Height");
		getComponent(31).setText("-");
		getElement(32).setText("");
		getComponent(33).setText("+");
		getElement(34).setText("Speed X Min");
		getComponent(35).setText("-");
		getElement(36).setText("");
		getComponent(37).setText("+");
		getElement(38).setText("Speed X Max");
		getComponent(39).setText("-");
		getElement(40).setText("");
		getComponent(41).setText("+");
		getElement(42).setText("Speed Y Min");
		getComponent(43).setText("-");
		getElement(44).setText("");
		getComponent(45).setText("+");
		getElement(46).setText("Speed Y Max");
		getComponent(47).setText("-");
		getElement(48).setText("");
		getComponent(49).setText("+");
		getElement(50).setText("Accel X");
		getComponent(51).setText("-");
		getElement(52).setText("");
		getComponent(53).setText("+");
		getElement(54).setText("Accel Y");
		getComponent(55).setText("-");
		getElement(56).setText("");
		getComponent(57).setText("+");
		getElement(58).setText("Max Speed X");
		getComponent(59).setText("-");
		getElement(60).setText("");
		getComponent(61).setText("+");
		getElement(62).setText("Max Speed Y");
		getComponent(63).setText("-");
		getElement(64).setText("");
		getComponent(65).setText("+");
		getElement(66).setText("Attract Area X");
		getComponent(67).setText("-");
		getElement(68).setText("");
		getComponent(69).setText("+");
		getElement(70).setText("Attract Area Y");
		getComponent(71).setText("-");
		getElement(72).setText("");
		getComponent(73).setText("+");
		getElement(74).setText("Attract Area Width");
		getComponent(75).setText("-");
		getElement(76).setText("");
		getComponent(77).setText("+");
		getElement(78).setText("Attract Area Height");
		getComponent(79).setText("-");
		getElement(80).setText("");
		getComponent(81).setText("+");
		getElement(82).setText("Attract Factor Min");
		getComponent(83).setText("-");
		getElement(84).setText("");
		getComponent(85).setText("+");
		getElement(86).setText("Attract Factor Max");
		getComponent(87).setText("-");
		getElement(88).setText("");
		getComponent(89).setText("+");

		getElement(10).setText("Anim Index Min");
		getComponent(11).setText("-");
		getElement(12).setText("");
		getComponent(13).setText("+");
		getElement(14).setText("Anim Index Max");
		getComponent(15).setText("-");
		getElement(16).setText("");
		getComponent(17).setText("+");

		getElement(10).setText("Anim Index Min");
		getComponent(11).setText("-");
		getElement(12).setText("");
		getComponent(13).setText("+");
		getElement(6).setText("Sprite Index");
		getComponent(7).setText("-");
		getElement(8).setText("");
		getComponent(9).setText("+");

		getElement(90).setText("Particle Loops");
		getComponent(91).setText("-");
		getElement(92).setText("");
		getComponent(93).setText("+");

		getElement(98).setText("Preset");
		getComponent(99).setText("-");
		getElement(100).setText("");
		getComponent(101).setText("+");

		// Reads preset before the defaults below are assigned, so on re-entry the previous preset
		// shows until refreshEditor overwrites it with preset 0.
		getElement(94).setText(EmitterPresets.presetNames[preset]);
		getComponent(95).setText("-");
		getElement(96).setText("" + preset);
		getComponent(97).setText("+");

		getElement(5).setText("Emitter Editor");
		getElement(4).setText("Emitter Editor");

		// Buttons
		getComponent(106).setText("X");
		getComponent(105).setText("GO!");
		getComponent(104).setText("Reset");
		getComponent(103).setText("Toggle");
		getComponent(102).setText("Guide");

		// Setup variables
		totalTime = 5000;
		// Defaults: a 1x1 emission area, speeds from -100 to 100 on each axis, no acceleration or
		// attraction, and sprite 0 with anim 0.
		numParticles = 100;
		width2 = 1;
		height2 = 1;
		speedXMin = -100;
		speedXMax = 100;
		speedYMin = -100;
		speedYMax = 100;
		accelX = 0;
		accelY = 0;
		maxSpeedX = 2000;
		maxSpeedY = 2000;
		attractAreaX = 0;
		attractAreaY = 0;
		attractAreaWidth = 1;
		attractAreaHeight = 1;
		attractFactorMin = 0;
		attractFactorMax = 0;
		animIndexMin = 0;
		animIndexMax = 0;
		spriteIndex = 0;
		particleLoops = 1;
		presetIndex = 0;
		preset = 0;

		// Sprite fix
		clampSprite();

		// Refresh controls
		refreshEditor();

		Log2.log("Init EmitterTest Layer");

		// Created after refreshEditor and before initEmitter, which dereferences it; onShow's
		// update also relies on it.
		emitter = new EmitterEffect();

		initEmitter();
	}


	@Override
	public final void onExit()
	{
		// Guides: the attraction area is drawn only when either factor is non-zero. It appears as
		// a radius-8 circle at the screen centre offset by (attractAreaX, attractAreaY) and a
		// rectangle centred there. The emission area follows, centred on screen with a radius-15
		// circle.
		if (attractFactorMin != 0 || attractFactorMax != 0)
		{
			// Draw attract area
			GLLib.setColorARGB(0x8000FF00);
			Log2.drawCircle(GLLib.getScreenWidth() / 2 + attractAreaX, GLLib.getScreenHeight() / 2 + attractAreaY, 8.0f);
			Log2.drawRect(GLLib.getScreenWidth() / 2 + attractAreaX - attractAreaWidth / 2, GLLib.getScreenHeight() / 2 + attractAreaY - attractAreaHeight / 2, attractAreaWidth, attractAreaHeight);
		}

		// Draw editor elements

		GLLib.setColorARGB(0x80FF00FF);
		Log2.drawCircle(GLLib.getScreenWidth() / 2, GLLib.getScreenHeight() / 2, 15.0f);
		// With an 800-wide screen and width2 at 100, the rectangle starts at x 350, the same area
		// initEmitter gives the emitter.
		Log2.drawRect((GLLib.getScreenWidth() - width2) / 2, (GLLib.getScreenHeight() - height2) / 2, width2, height2);

		// The preview is drawn only for non-negative sprite and anim indices and while the Guide
		// toggle is on.
		if (spriteIndex >= 0 && animIndexMin >= 0)
		{
			// Sprite preview
			if (previewSprite != null && visible)
				previewSprite.draw();
		}

		emitter.setOrigin(0, 0);
	}


	@Override
	public final void onPause()
	{}


	@Override
	public final void onHide()
	{}


	@Override
	public final void onShow()
	{
		// Add to timer
		boolean process = false;
		// Once primed, each call adds the elapsed time and fires at most one step per 200 units,
		// keeping the remainder; pressCount grows by one with each step.
		if (heldKey != -1)
		{
			repeatTimer += FrameTimer.getElapsed();
			if (repeatTimer >= 200)
			{
				repeatTimer -= 200;
				pressCount++;

				process = true;
			}
		}

		if (process)
		{
			switch (heldKey)
			{
				// Changing the sprite resets the anim range to 0..0 before clamping, since the old
				// indices may not exist on the new sprite.
				case 7:
					--spriteIndex;
					if (spriteIndex < 0)
						spriteIndex = 0;

					// Require new anim
					animIndexMin = 0;
					animIndexMax = 0;

					clampSprite();
					refreshEditor();
					break;

				case 9:
					++spriteIndex;
					// Stops at the last index that SpriteBank.getSpriteCount(8) allows.
					if (spriteIndex >= SpriteBank.getSpriteCount(8))
						spriteIndex = SpriteBank.getSpriteCount(8) - 1;

					// Require new anim
					animIndexMin = 0;
					animIndexMax = 0;

					clampSprite();
					refreshEditor();
					break;

				case 11:
					--animIndexMin;
					if (animIndexMin < 0)
						animIndexMin = 0;
					clampSprite();
					refreshEditor();
					break;

				// Raising the min above the max is undone by clampSprite, so the max has to be
				// raised first.
				case 13:
					++animIndexMin;
					clampSprite();
					refreshEditor();
					break;

				case 15:
					--animIndexMax;
					if (animIndexMax < 0)
						animIndexMax = 0;
					clampSprite();
					refreshEditor();
					break;

				case 17:
					++animIndexMax;
					clampSprite();
					refreshEditor();
					break;

				// Numeric fields move by pressCount, so the steps grow while the key is held. Time
				// and particle count stop at 0 and the area sizes at 1, while the speed,
				// acceleration and attraction fields have no bound.
				case 19:
					totalTime -= pressCount;
					if (totalTime < 0)
						totalTime = 0;
					refreshEditor();
					break;

				case 21:
					totalTime += pressCount;
					refreshEditor();
					break;

				case 23:
					numParticles -= pressCount;
					if (numParticles < 0)
						numParticles = 0;
					refreshEditor();
					break;

				case 25:
					numParticles += pressCount;
					refreshEditor();
					break;

				case 27:
					width2 -= pressCount;
					if (width2 <= 0)
						width2 = 1;
					refreshEditor();
					break;

				case 29:
					width2 += pressCount;
					refreshEditor();
					break;

				case 31:
					height2 -= pressCount;
					if (height2 <= 0)
						height2 = 1;
					refreshEditor();
					break;

				case 33:
					height2 += pressCount;
					refreshEditor();
					break;

				case 35:
					speedXMin -= pressCount;
					refreshEditor();
					break;

				case 37:
					speedXMin += pressCount;
					refreshEditor();
					break;

				case 39:
					speedXMax -= pressCount;
					refreshEditor();
					break;

				case 41:
					speedXMax += pressCount;
					refreshEditor();
					break;

				case 43:
					speedYMin -= pressCount;
					refreshEditor();
					break;

				case 45:
					speedYMin += pressCount;
					refreshEditor();
					break;

				case 47:
					speedYMax -= pressCount;
					refreshEditor();
					break;

				case 49:
					speedYMax += pressCount;
					refreshEditor();
					break;

				case 51:
					accelX -= pressCount;
					refreshEditor();
					break;

				case 53:
					accelX += pressCount;
					refreshEditor();
					break;

				case 55:
					accelY -= pressCount;
					refreshEditor();
					break;

				case 57:
					accelY += pressCount;
					refreshEditor();
					break;

				case 59:
					maxSpeedX -= pressCount;
					refreshEditor();
					break;

				case 61:
					maxSpeedX += pressCount;
					refreshEditor();
					break;

				case 63:
					maxSpeedY -= pressCount;
					refreshEditor();
					break;

				case 65:
					maxSpeedY += pressCount;
					refreshEditor();
					break;

				case 67:
					attractAreaX -= pressCount;
					refreshEditor();
					break;

				case 69:
					attractAreaX += pressCount;
					refreshEditor();
					break;

				case 71:
					attractAreaY -= pressCount;
					refreshEditor();
					break;

				case 73:
					attractAreaY += pressCount;
					refreshEditor();
					break;

				case 75:
					attractAreaWidth -= pressCount;
					if (attractAreaWidth <= 0)
						attractAreaWidth = 1;
					refreshEditor();
					break;

				case 77:
					attractAreaWidth += pressCount;
					refreshEditor();
					break;

				case 79:
					attractAreaHeight -= pressCount;
					if (attractAreaHeight <= 0)
						attractAreaHeight = 1;
					refreshEditor();
					break;

				case 81:
					attractAreaHeight += pressCount;
					refreshEditor();
					break;

				case 83:
					attractFactorMin -= pressCount;
					refreshEditor();
					break;

				case 85:
					attractFactorMin += pressCount;
					refreshEditor();
					break;

				case 87:
					attractFactorMax -= pressCount;
					refreshEditor();
					break;

				case 89:
					attractFactorMax += pressCount;
					refreshEditor();
					break;

				// Loops, preset and preset row move by one per step whatever pressCount is; loops
				// stay at 1 or more.
				case 91:
					particleLoops--;
					if (particleLoops <= 0)
						particleLoops = 1;
					refreshEditor();
					break;

				case 93:
					particleLoops++;
					refreshEditor();
					break;

				case 95:
					preset--;
					if (preset < 0)
						preset = 0;
					refreshEditor();
					break;

				case 97:
					preset++;
					if (preset >= 7)
						preset = 6;
					refreshEditor();
					break;

				case 99:
					presetIndex--;
					if (presetIndex < 0)
						presetIndex = 0;
					refreshEditor();
					break;

				// Clamped to the last row of table 11; the row is only read when Reset is pressed.
				case 101:
					presetIndex++;
					final int numrows = GameBalance.getRowCount(11);
					if (presetIndex >= numrows)
						presetIndex = numrows - 1;
					refreshEditor();
					break;
			}
		}

		// Play current sprite (if available)
		if (spriteIndex >= 0 && animIndexMin >= 0)
		{
			// Advances the preview animation by the frame delta on every call, even while no key
			// is held.
			if (previewSprite != null)
				previewSprite.update(FrameTimer.getFrameDelta());
		}

		// Force emitter update
		emitter.update();
	}


	@Override
	public final void onResume()
	{}
}
