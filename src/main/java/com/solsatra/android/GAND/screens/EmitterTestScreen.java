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
	private int preset;
	private int presetIndex;

	// Controls editor
	private int pressCount = 0;
	private int heldKey = -1;
	private int repeatTimer = 0;
	private com.solsatra.gllib.b.g previewSprite = null;
	private boolean visible = true;

	// Emitter
	private EmitterEffect emitter;

	private void refreshEditor()
	{
		// Find component and set value

		getLabel(20).setTextOnly("" + totalTime);
		getLabel(24).setTextOnly("" + numParticles);

		getLabel(28).setTextOnly("" + width2);
		getLabel(32).setTextOnly("" + height2);

		getLabel(36).setTextOnly("" + speedXMin);
		getLabel(40).setTextOnly("" + speedXMax);

		getLabel(44).setTextOnly("" + speedYMin);
		getLabel(48).setTextOnly("" + speedYMax);

		getLabel(52).setTextOnly("" + accelX);
		getLabel(56).setTextOnly("" + accelY);

		getLabel(60).setTextOnly("" + maxSpeedX);
		getLabel(64).setTextOnly("" + maxSpeedY);

		getLabel(68).setTextOnly("" + attractAreaX);
		getLabel(72).setTextOnly("" + attractAreaY);

		getLabel(76).setTextOnly("" + attractAreaWidth);
		getLabel(80).setTextOnly("" + attractAreaHeight);

		getLabel(84).setTextOnly("" + attractFactorMin);
		getLabel(88).setTextOnly("" + attractFactorMax);

		getLabel(94).setTextOnly(EmitterPresets.presetNames[preset]);
		getLabel(96).setTextOnly("" + preset);

		getLabel(8).setTextOnly("" + spriteIndex);

		getLabel(12).setTextOnly("" + animIndexMin);
		// A -1 anim index is shown with a different value at slot 9 (2 instead of 0); clampSprite
		// and the key handlers never produce -1 themselves, so it can only come from the balance
		// table.
		if (animIndexMin == -1)
			getLabel(12).setValueAt(9, 2);
		else
			getLabel(12).setValueAt(9, 0);

		getLabel(16).setTextOnly("" + animIndexMax);
		if (animIndexMax == -1)
			getLabel(16).setValueAt(9, 2);
		else
			getLabel(16).setValueAt(9, 0);

		getLabel(92).setTextOnly("" + particleLoops);

		getLabel(100).setTextOnly("" + presetIndex);

		// Update animation sprite
		getSprite(3).setFrame(spriteIndex);
		// Only the min anim index drives the widget and preview; animIndexMax is shown in the
		// editor but only reaches the emitter through initEmitter.
		getSprite(3).setAnimation(animIndexMin, -1);
		getWidget(3).setVisible(false);

		// Sprite preview
		previewSprite = new com.solsatra.gllib.b.g(SpriteBank.getSprite(spriteIndex, 8), GLLib.NQ() / 2, GLLib.NR() / 2);
		previewSprite.dT(animIndexMin, -1);
	}

	/**
	 * Pushes every editor field into the emitter; run before each launch so edits made since the
	 * last launch take effect.
	 */
	private void initEmitter()
	{
		EmitterEffect.initShared();
		emitter.setParticleCount(numParticles);

		Log2.log("Setting EmitterTest Emitter");
		com.solsatra.gllib.b.a_2 particleSprite = SpriteBank.getSprite(spriteIndex, 8);
		// Centers the spawn area on the screen: a 40x20 area on a 480x320 screen starts at (220,
		// 150).
		emitter.setArea(GLLib.NQ() / 2 - width2 / 2, GLLib.NR() / 2 - height2 / 2, width2, height2);
		emitter.setSprite(particleSprite, animIndexMin, animIndexMax, particleLoops, true);
		emitter.blendMode = 1;
		emitter.setSpeedRange(speedXMin, speedYMin, speedXMax, speedYMax);
		emitter.setAcceleration(accelX, accelY, maxSpeedX, maxSpeedY);
		// The attraction area is stored by its center offset, so the left/top edge is found by
		// subtracting half the width and height, as in onExit's drawing.
		emitter.setAttraction(attractAreaX - (attractAreaWidth / 2), attractAreaY - (attractAreaHeight / 2), attractAreaWidth, attractAreaHeight, attractFactorMin, attractFactorMax);
		emitter.presetId = preset;
		// Applied last, after all other parameters are set on the emitter.
		emitter.setDuration(totalTime, false);
	}

	// Ensures sprite and anim index are compatible
	private void clampSprite()
	{
		Log2.log("Check Sprite before! sprite: " + spriteIndex + ", anim: " + animIndexMin);
		final com.solsatra.gllib.b.a_2 img = SpriteBank.getSprite(spriteIndex, 8);
		final int numAnim = img.Pk();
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

	@Override
	public final void onCommand(int iCmdId)
	{
		// Any command cancels key repeat, so a held +/- button stops stepping once another control
		// is activated.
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

			case 103: // Toggle emitter
				// Looks up layer 16 and widget 107 rather than using this instance.
				GuiEmitterWidget gew = ((EmitterTestScreen)(ScreenManager.getLayer(16))).getEmitter(107);

				// Toggle visibility
				gew.setVisible(!gew.isVisible());

				Log2.log("Toggle visibility! " + gew.isVisible());
				break;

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
				preset = GameBalance.getValue(11, 22, presetIndex);

				// Fix sprite anim index
				clampSprite();

				// Refresh controls
				refreshEditor();

				break;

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
		// Odd codes 7–101 are the "-" and "+" buttons; the value label of each pair sits at the
		// "+" code + 1.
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


	@Override
	public final void onEnter()
	{
		// Setup labels
		getLabel(18).setTextOnly("Total time");
		getComponent(19).setText("-");
		getLabel(20).setTextOnly("");
		getComponent(21).setText("+");
		getLabel(22).setTextOnly("Num particles");
		getComponent(23).setText("-");
		getLabel(24).setTextOnly("");
		getComponent(25).setText("+");
		getLabel(26).setTextOnly("Width");
		getComponent(27).setText("-");
		getLabel(28).setTextOnly("");
		getComponent(29).setText("+");
		getLabel(30).setTextOnly("Height");
		getComponent(31).setText("-");
		getLabel(32).setTextOnly("");
		getComponent(33).setText("+");
		getLabel(34).setTextOnly("Speed X Min");
		getComponent(35).setText("-");
		getLabel(36).setTextOnly("");
		getComponent(37).setText("+");
		getLabel(38).setTextOnly("Speed X Max");
		getComponent(39).setText("-");
		getLabel(40).setTextOnly("");
		getComponent(41).setText("+");
		getLabel(42).setTextOnly("Speed Y Min");
		getComponent(43).setText("-");
		getLabel(44).setTextOnly("");
		getComponent(45).setText("+");
		getLabel(46).setTextOnly("Speed Y Max");
		getComponent(47).setText("-");
		getLabel(48).setTextOnly("");
		getComponent(49).setText("+");
		getLabel(50).setTextOnly("Accel X");
		getComponent(51).setText("-");
		getLabel(52).setTextOnly("");
		getComponent(53).setText("+");
		getLabel(54).setTextOnly("Accel Y");
		getComponent(55).setText("-");
		getLabel(56).setTextOnly("");
		getComponent(57).setText("+");
		getLabel(58).setTextOnly("Max Speed X");
		getComponent(59).setText("-");
		getLabel(60).setTextOnly("");
		getComponent(61).setText("+");
		getLabel(62).setTextOnly("Max Speed Y");
		getComponent(63).setText("-");
		getLabel(64).setTextOnly("");
		getComponent(65).setText("+");
		getLabel(66).setTextOnly("Attract Area X");
		getComponent(67).setText("-");
		getLabel(68).setTextOnly("");
		getComponent(69).setText("+");
		getLabel(70).setTextOnly("Attract Area Y");
		getComponent(71).setText("-");
		getLabel(72).setTextOnly("");
		getComponent(73).setText("+");
		getLabel(74).setTextOnly("Attract Area Width");
		getComponent(75).setText("-");
		getLabel(76).setTextOnly("");
		getComponent(77).setText("+");
		getLabel(78).setTextOnly("Attract Area Height");
		getComponent(79).setText("-");
		getLabel(80).setTextOnly("");
		getComponent(81).setText("+");
		getLabel(82).setTextOnly("Attract Factor Min");
		getComponent(83).setText("-");
		getLabel(84).setTextOnly("");
		getComponent(85).setText("+");
		getLabel(86).setTextOnly("Attract Factor Max");
		getComponent(87).setText("-");
		getLabel(88).setTextOnly("");
		getComponent(89).setText("+");

		getLabel(10).setTextOnly("Anim Index Min");
		getComponent(11).setText("-");
		getLabel(12).setTextOnly("");
		getComponent(13).setText("+");
		getLabel(14).setTextOnly("Anim Index Max");
		getComponent(15).setText("-");
		getLabel(16).setTextOnly("");
		getComponent(17).setText("+");

		getLabel(10).setTextOnly("Anim Index Min");
		getComponent(11).setText("-");
		getLabel(12).setTextOnly("");
		getComponent(13).setText("+");
		getLabel(6).setTextOnly("Sprite Index");
		getComponent(7).setText("-");
		getLabel(8).setTextOnly("");
		getComponent(9).setText("+");

		getLabel(90).setTextOnly("Particle Loops");
		getComponent(91).setText("-");
		getLabel(92).setTextOnly("");
		getComponent(93).setText("+");

		getLabel(98).setTextOnly("Preset");
		getComponent(99).setText("-");
		getLabel(100).setTextOnly("");
		getComponent(101).setText("+");

		// Written before preset is reset below, so this shows the value left from the previous
		// visit; refreshEditor overwrites it shortly after.
		getLabel(94).setTextOnly(EmitterPresets.presetNames[preset]);
		getComponent(95).setText("-");
		getLabel(96).setTextOnly("" + preset);
		getComponent(97).setText("+");

		getLabel(5).setTextOnly("Emitter Editor");
		getLabel(4).setTextOnly("Emitter Editor");

		// Buttons
		getComponent(106).setText("X");
		getComponent(105).setText("GO!");
		getComponent(104).setText("Reset");
		getComponent(103).setText("Toggle");
		getComponent(102).setText("Guide");

		// Setup variables
		totalTime = 5000;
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

		// Must exist before initEmitter and before onShow/onExit use it; every entry replaces the
		// previous emitter.
		emitter = new EmitterEffect();

		initEmitter();
	}


	@Override
	public final void onExit()
	{
		// The attraction area is only drawn when some attraction is set.
		if (attractFactorMin != 0 || attractFactorMax != 0)
		{
			// Draw attract area
			GLLib.kU(0x8000FF00);
			// Stored attract X/Y are offsets from the screen center, not absolute positions.
			Log2.drawCircle(GLLib.NQ() / 2 + attractAreaX, GLLib.NR() / 2 + attractAreaY, 8.0f);
			Log2.drawRect(GLLib.NQ() / 2 + attractAreaX - attractAreaWidth / 2, GLLib.NR() / 2 + attractAreaY - attractAreaHeight / 2, attractAreaWidth, attractAreaHeight);
		}

		// Draw editor elements

		GLLib.kU(0x80FF00FF);
		Log2.drawCircle(GLLib.NQ() / 2, GLLib.NR() / 2, 15.0f);
		Log2.drawRect((GLLib.NQ() - width2) / 2, (GLLib.NR() - height2) / 2, width2, height2);

		if (spriteIndex >= 0 && animIndexMin >= 0)
		{
			// Sprite preview
			if (previewSprite != null && visible)
				previewSprite.PQ();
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
		// Key repeat: each 200 ms of held time applies one step. Subtracting rather than zeroing
		// keeps any leftover time, so frames of 250 ms and 150 ms give steps at 250 and 400.
		if (heldKey != -1)
		{
			repeatTimer += FrameTimer.getElapsed();
			if (repeatTimer >= 200)
			{
				repeatTimer -= 200;
				// Steps speed up while the key is held: the Nth repeat moves the value by N, so
				// after three repeats the value has moved 1+2+3=6. Anim, sprite, loop and preset
				// values still move by 1.
				pressCount++;

				process = true;
			}
		}

		if (process)
		{
			switch (heldKey)
			{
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

				// Each field's lower bound is kept here: time and count stay ≥ 0, sizes and loops
				// stay ≥ 1, and speeds, accels and factors are unbounded.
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
					// Preset stays within 0–6, which refreshEditor relies on when indexing
					// presetNames.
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

				case 101:
					presetIndex++;
					final int numrows = GameBalance.getRowCount(11);
					// The index only picks the row that Reset reads; nothing is loaded until Reset
					// is pressed.
					if (presetIndex >= numrows)
						presetIndex = numrows - 1;
					refreshEditor();
					break;
			}
		}

		// Play current sprite (if available)
		if (spriteIndex >= 0 && animIndexMin >= 0)
		{
			if (previewSprite != null)
				previewSprite.mw(FrameTimer.getFrameDelta());
		}

		// Force emitter update
		emitter.update();
	}


	@Override
	public final void onResume()
	{}
}
