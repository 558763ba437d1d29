package com.solsatra.gllib.tilemap;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;
import com.solsatra.gllib.geometry.GlBatch;

public final class AnimationPlayer
{
	/**
	 * Computed once from FeatureFlags.fps when the class loads, so later changes to fps have no
	 * effect; fps of 0 throws here.
	 */
	private static int frameDelayMs = (1000 / FeatureFlags.fps);
	
	private int elapsed, frame, frameTicks, loopsLeft, overlay, sequence, x, y, flags;
	private boolean finished;
	private Image sheet;
	private float rotation = 0.0F, scaleX = 1.0F, scaleY = 1.0F;

	/**
	 * Returns -1 for a negative sequence; otherwise the frame count when skipFrames is true, or
	 * the sum of frame times when false.
	 */
	private int countTicks(int i, boolean skipFrames)
	{
		GLLib.debugCheck();
		int ticks = -1;
		if (i >= 0)
		{
			if (skipFrames)
			{
				ticks = sheet.getAnimFrameCount(i);
			}
			else
			{
				ticks = 0;
				for (int j = 0; j < sheet.getAnimFrameCount(i); ++j)
				{
					ticks += sheet.getFrameDuration(i, j);
				}
			}
		}
		return ticks;
	}

	private int getSheetCount()
	{
		GLLib.debugCheck();
		return sheet.getAnimCount();
	}

	/**
	 * Frame time scaled by frameTicks; 0 when no sequence is set, which advance treats as "do not
	 * move".
	 */
	private int currentFrameTicks()
	{
		GLLib.debugCheck();
		if (sequence >= 0)
		{
			return sheet.getFrameDuration(sequence, frame) * frameTicks;
		}
		return 0;
	}

	private int getFrameCount(boolean frames)
	{
		return countTicks(sequence, frames);
	}

	/**
	 * Puts the player in its idle state: no sheet, no sequence, finished, one loop, and -1 meaning
	 * "unset" for overlay and flags.
	 */
	private void reset()
	{
		x = 0;
		y = 0;
		sequence = -1;
		frame = 0;
		sheet = null;
		elapsed = 0;
		loopsLeft = 1;
		overlay = -1;
		finished = true;
		scaleX = GLLib.defaultScale;
		scaleY = GLLib.defaultScale;
		rotation = 0;
		flags = -1;
	}

	/**
	 * Creates a new animation player.
	 */
	public AnimationPlayer()
	{
		this.reset();
	}

	/**
	 * Creates a new animation player for the given sheet at coordinates
	 * <code>x</code>, <code>y</code>.
	 */
	public AnimationPlayer(Image sheet, int x, int y)
	{
		this(sheet, x, y, 0);
	}

	/**
	 * The last argument and the local fps are never used.
	 */
	private AnimationPlayer(Image sheet, int x, int y, int i)
	{
		int fps = FeatureFlags.fps;
		GLLib.debugCheck();
		this.reset();
		this.x = x;
		this.y = y;
		this.setSheet(sheet);
	}

	/**
	 * Returns the number of milliseconds from the beginning of the current frame's duration.
	 * 
	 * @return The number of milliseconds that have passed since the beginning of the current frame's duration.
	 */
	public final int getElapsed()
	{
		return this.elapsed;
	}

	/**
	 * Returns the current set animation sheet.
	 */
	public final Image getSheet()
	{
		return this.sheet;
	}

	/**
	 * Returns the current set animation sequence.
	 */
	public final int getSequence()
	{
		return this.sequence;
	}

	/**
	 * Returns the current animation frame index.
	 */
	public final int getFrame()
	{
		return this.frame;
	}

	/**
	 * Returns the tile index of the current set sheet, sequence, and frame.
	 * 
	 * @return current tile index, or -1 if no sheet or sequence is set
	 */
	public final int getTileId()
	{
		return (this.sheet == null || this.sequence == -1) ?
			-1 : this.sheet.getAnimFrameId(this.sequence, this.frame);
	}

	/**
	 * Returns the palette used for drawing, or -1 to use the sheet's current palette.
	 */
	public final int getOverlay()
	{
		return this.overlay;
	}

	/**
	 * Returns current number of times left to play.
	 */
	public final int getLoopsLeft()
	{
		return this.loopsLeft;
	}

	/**
	 * Check to see if the animation is finished.
	 * 
	 * @return true if not playing or is done.
	 */
	public final boolean isDone()
	{
		GLLib.debugCheck();

		// No sequence counts as done, even while finished is false.
		if (sequence < 0)
		{
			return true;
		}
		// A negative loop count means endless play, so the player never reports done.
		if (loopsLeft < 0)
		{
			return false;
		}
		return finished;
	}

	/**
	 * Draws the animation player at its current state.
	 */
	public final void draw()
	{
		float x = this.x;
		float y = this.y;

		GLLib.debugCheck();

		if (sequence < 0)
		{
			return;
		}

		boolean drawEnabled = FeatureFlags.animDrawEnabled;

		// A finished animation draws nothing, even though its sequence is still set.
		if (!finished)
		{
			boolean alphaEnabled = FeatureFlags.animAlphaEnabled;
			boolean pushed = false;

			// Alpha is applied only for this draw call, then reset to opaque.
			if (flags != -1)
			{
				pushed = true;
				GlBatch.setColor(0xFF, 0xFF, 0xFF, flags);
			}

			boolean paletteEnabled = FeatureFlags.animPaletteEnabled;

			if (overlay != -1)
			{
				// The sheet's palette is swapped only for this frame and then put back, so the
				// overlay does not leak into other draws of the same sheet.
				int activeSet = sheet.getPalette();
				sheet.setPalette(overlay);
				sheet.drawAnimFrame(sequence, frame, x, y, scaleX, scaleY, rotation);
				sheet.setPalette(activeSet);
			}
			else
			{
				sheet.drawAnimFrame(sequence, frame, x, y, scaleX, scaleY, rotation);
			}

			if (pushed)
			{
				// Restore full opacity
				GlBatch.setColor(0xFF, 0xFF, 0xFF, 0xFF);
			}
		}
	}

	/**
	 * Returns the x scaling.
	 */
	public final float getScaleX()
	{
		return this.scaleX;
	}

	/**
	 * Returns the alpha used for drawing, or -1 if none is set.
	 */
	public final int getFlags()
	{
		return this.flags;
	}

	/**
	 * Play the given sequence. Same as
	 * <code>play(sequence, loops)</code>; the third parameter is ignored.
	 */
	public final void playSequence(int sequence, int loops, int speed)
	{
		GLLib.debugCheck();
		this.getSheetCount();
		GLLib.debugCheck();
		GLLib.debugCheck();
		// Replaying the sequence already running does not restart it; only a finished player or a
		// new sequence resets frame, timing and loops.
		if (this.finished || sequence != this.sequence)
		{
			this.sequence = sequence;
			this.frameTicks = frameDelayMs;
			setFrame(0);
			// loops counts total plays, so loops of 1 leaves 0 repeats and loops of 0 gives -1,
			// which plays forever.
			this.loopsLeft = loops - 1;
			this.finished = false;
		}
	}

	/**
	 * Sets the animation sheet.
	 */
	public final void setSheet(Image sheet)
	{
		this.sheet = sheet;
		// Changing the sheet clears the sequence, since indices from the old sheet may not exist
		// on the new one.
		this.sequence = -1;
	}

	/**
	 * Play the given sequence.
	 * 
	 * @param sequence
	 *        index of the sequence to play.
	 * @param loops
	 *        number of loops before stopping.
	 */
	public final void play(int sequence, int loops)
	{
		playSequence(sequence, loops, -1);
	}

	/**
	 * Sets the palette used for drawing; -1 uses the sheet's current palette.
	 */
	public final void setOverlay(int overlay)
	{
		this.overlay = overlay;
	}

	/**
	 * Sets the number of milliseconds from the beginning of the current frame's duration.
	 * 
	 * @param elapsed
	 *        The number of milliseconds that have passed since the beginning of the current frame's duration.
	 */
	public final void setElapsed(int elapsed)
	{
		this.elapsed = elapsed;
	}

	/**
	 * Sets the animation frame in the current sequence.
	 * 
	 * @param frame
	 *        index of the frame.
	 * @return the frame index that was set, or -1 if no sequence is set.
	 */
	public final int setFrame(int frame)
	{
		GLLib.debugCheck();
		GLLib.debugCheck();

		if (sequence < 0)
		{
			return -1;
		}

		// Wraps the index into the sequence; for 5 frames, setFrame(7) picks frame 2. A sequence
		// with no frames divides by zero.
		frame = frame % getFrameCount(true);
		this.frame = frame;
		this.elapsed = 0;
		return frame;
	}

	/**
	 * Advances the animation by the given time.
	 */
	public final void advance(int ticks)
	{
		GLLib.debugCheck();

		if (!finished)
		{
			if (sequence < 0)
			{
				return;
			}

			// Frame changes happen before the new ticks are added, so the time passed in this call
			// is first seen on the next call.
			int frameDuration = currentFrameTicks();

			if (frameDuration == 0)
			{
				return;
			}

			boolean updateEnabled = FeatureFlags.animUpdateEnabled;

			// Several frames can be skipped in one call when elapsed covers more than one frame
			// duration.
			while (elapsed >= frameDuration)
			{
				elapsed -= frameDuration;

				if (frame < (sheet.getAnimFrameCount(sequence) - 1))
				{
					frame++;
				}
				else
				{
					// On the last frame with no loops left the player stops there and does not
					// wrap to frame 0.
					if (loopsLeft == 0)
					{
						finished = true;
						break;
					}
					else if (loopsLeft > 0)
					{
						loopsLeft--;
					}

					frame = 0;
				}

				frameDuration = currentFrameTicks();

				// Stops on a zero-length frame so the loop cannot spin forever.
				if (frameDuration == 0)
				{
					break;
				}
			}

			elapsed += ticks;
		}
	}

	/**
	 * Sets the alpha used at all future calls to draw until changed; -1 draws without changing the color.
	 */
	public final void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	 * Returns the x position.
	 */
	public final int getX()
	{
		return this.x;
	}

	/**
	 * Returns the y position.
	 */
	public final int getY()
	{
		return this.y;
	}

	/**
	 * Sets the x, y position.
	 */
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the x and y scaling.
	 */
	public final void setScale(float scale)
	{
		this.scaleX = scale;
		this.scaleY = scale;
	}

	/**
	 * Sets the rotation.
	 */
	public final void setRotation(float rot)
	{
		rotation = rot;
	}

	public final void setAnimation(int sequence, int loops)
	{
		play(sequence, loops);
	}

	public final boolean isFinished()
	{
		return isDone();
	}

	public final void setTime(int elapsed)
	{
		setElapsed(elapsed);
	}

	public final void setTime(float elapsed)
	{
		setElapsed((int) elapsed);
	}

	public final void update(int ticks)
	{
		advance(ticks);
	}

	/** Lets go of the sprite sheet; the player draws nothing until a sheet is set again. */
	public final void release()
	{
		sheet = null;
		sequence = -1;
	}
}
