/*
 * Draws a GUI image either as a still frame or as an animation, optionally clipped to a source
 * rectangle, scaled in percent, rotated, tinted and palette-swapped. reset() loads the state from
 * the element's value slots (6 image, 7 frame or negative animation type, 8 animation, 9 palette,
 * 19 to 21 source rectangle), and the constructor runs it so the fields are ready before the first
 * draw. advanceFrame() is called with elapsed time to step frameIndex, and contains() reads that
 * index when it draws. computeBounds() serves the bounds and exact-position queries, writing
 * through the shared scratch array, and all image lookups go through resolveImage().
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.engine.Vec2;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.Image;

import com.solsatra.android.GAND.balance.SpriteBank;
public final class AnimatedSprite extends GuiElement
{
    /**
     * 0 draws a still frame and -1 loops. -2 and -3 play once and stop on the last frame, and -3
     * is not drawn once finished. Any other nonzero value loops like -1 in advanceFrame().
     */
    private int             animType;
    /**
     * Set only by advanceFrame() for play-once types. It is cleared by reset() and
     * restartAnimation() but not by setAnimation().
     */
    private boolean         animFinished = false;
    /**
     * Elapsed time accumulated toward the current frame's duration; it drops to 0 when the frame
     * changes, so excess time is discarded.
     */
    private int             frameTimer;
    private int             frameIndex;
    /**
     * True only for elements of type 3, set in reset(); when true, srcWidth and srcHeight replace
     * the image's own bounds and the draw is stretched to them.
     */
    private boolean         hasSourceRect = false;
    private int             srcWidth = 0;
    private int             srcHeight = 0;
    /**
     * Anchor read from slot 21 for type 3 elements; values outside 0 to 8 give no offset in
     * contains().
     */
    private int             alignment = 0;
    /**
     * Only values above 0 trigger the pivot transform in contains(), though the value is also
     * passed to the draw calls used without a source rect.
     */
    float rotation = 0.0F;
    /**
     * Percent, with 100 meaning unscaled; setOpacity() and setScaleX() overwrite it and reset()
     * leaves it as is.
     */
    Vec2              scale = new Vec2(100.0F, 100.0F);
    /**
     * -1 resolves images through ScreenManager; 0 or more selects a SpriteBank palette bank.
     */
    int               paletteId = -1;
    /**
     * Packed 0xRRGGBB, used only while hasTint is true; for 0xFF8000 the draw colour becomes 255,
     * 128, 0 with the element's alpha.
     */
    int               tintColor = 0;
    boolean           hasTint = false;
    
    /**
     * reset() runs after the super constructor so every field is loaded from the value slots
     * before first use.
     */
    AnimatedSprite(final int n, final short[] array, final int n2)
    {
        super(n, array, n2);
        this.reset();
    }
    
    /**
     * Writes [left, top, right, bottom] into array, offset by (n, n2). With a source rect the size
     * is unscaled; a still sprite uses the frame in slot 7, and an animated one uses frame 0 of
     * the animation in slot 8, scaled. A missing image is logged and array is left untouched, so
     * callers keep whatever it held.
     */
    private void computeBounds(final int[] array, final int n, final int n2)
    {
        if (this.hasSourceRect)
        {
            array[0] = n;
            array[1] = n2;
            array[2] = this.srcWidth + n;
            array[3] = this.srcHeight + n2;
        }
        else
        {
            final short value = this.getValue(6);
            final short value2 = this.getValue(7);
            final short value3 = this.getValue(8);
            final Image resolveImage = this.resolveImage(value);
            if (resolveImage == null)
            {
                Log2.logMissingImage();
            }
            else if (this.animType != 0)
            {
                Log2.computeScaledBounds(array, resolveImage, resolveImage.getFrame(value3, 0), n, n2, this.scale.x, this.scale.y, false);
            }
            else
            {
                Log2.computeSpriteBounds(array, resolveImage, value2, n, n2);
            }
        }
    }
    
    private Image resolveImage(final int n)
    {
        return (this.paletteId >= 0) ? SpriteBank.getBankImage(n, this.paletteId) : ScreenManager.getImage(n);
    }
    
    /**
     * Defaults to looping (-1).
     */
    public final void setAnimation(final int n) { this.setAnimation(n, -1); }

    /**
     * Switches to animation n from frame 0; animFinished and frameTimer are left as they are, and
     * restartAnimation() is what clears the finished state.
     */
    public final void setAnimation(final int n, final int animType)
    {
        this.animType = animType;
        this.frameIndex = 0;
        this.setValueAt(8, n);
    }
    
    /**
     * Copies the two components, so later changes to vec2 do not affect this sprite.
     */
    public final void setScale(final Vec2 vec2)
    {
        this.scale.x = vec2.x;
        this.scale.y = vec2.y;
    }
    
    /**
     * Draws the sprite at its bounds plus (n, n2) and always returns false. value is the still
     * frame (slot 7), value2 the animation (slot 8) and value3 an optional palette (slot 9).
     */
    @Override
    public final boolean contains(final float n, final float n2)
    {
        final short value = this.getValue(7);
        final short value2 = this.getValue(8);
        final short value3 = this.getValue(9);
        final Image resolveImage = this.resolveImage(this.getValue(6));
        if (resolveImage == null)
        {
            Log2.logMissingImage();
        }
        else
        {
            // Tint takes priority over the locked look; both use the element's alpha, while the
            // default branch draws fully opaque.
            if (this.hasTint)
            {
                GlBatch.setBlendMode(4);
                GlBatch.setColor(this.tintColor >> 16 & 0xFF, this.tintColor >> 8 & 0xFF, this.tintColor & 0xFF, this.alpha);
            }
            else if (this.locked)
            {
                GlBatch.setBlendMode(2);
                GlBatch.setColor(255, 255, 255, this.alpha);
            }
            else
            {
                GlBatch.setBlendMode(0);
                GlBatch.setColor(255, 255, 255, 255);
            }
            // Rotates about the element origin by translating there, rotating and translating
            // back; clearTransform at the end undoes it under the same condition.
            if (this.rotation > 0.0f)
            {
                GlBatch.translate((float)this.bounds.x, (float)this.bounds.y);
                GlBatch.rotate(this.rotation);
                GlBatch.translate((float)(-this.bounds.x), (float)(-this.bounds.y));
            }
            // Anchor offsets that keep the scaled source rect aligned: alignment / 3 picks the
            // horizontal anchor, alignment % 3 the vertical one.
            int n3;
            int n4;
            // Offsets are zero without a source rect or when the sprite is neither rotated nor
            // scaled, and a rotation at 100 percent still yields 0. Example: srcWidth 40 at
            // scale.x 150 grows by 20, so alignments 3 to 5 shift left by 10 and 6 to 8 by 20.
            if ((!(this.rotation > 0.0f) && this.scale.x == 100.0f && this.scale.y == 100.0f) || !this.hasSourceRect)
            {
                n3 = 0;
                n4 = 0;
            }
            else
            {
                switch (this.alignment)
                {
                    case 3:
                    case 4:
                    case 5:
                    {
                        n4 = 0 - (int)(this.srcWidth * (this.scale.x - 100.0f) / 100.0f) / 2;
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    {
                        n4 = 0 - (int)(this.srcWidth * (this.scale.x - 100.0f) / 100.0f);
                        break;
                    }
                    default:
                    {
                        n4 = 0;
                        break;
                    }
                }
                switch (this.alignment)
                {
                    case 1:
                    case 4:
                    case 7:
                    {
                        n3 = 0 - (int)(this.srcHeight * (this.scale.y - 100.0f) / 100.0f) / 2;
                        break;
                    }
                    case 2:
                    case 5:
                    case 8:
                    {
                        n3 = 0 - (int)(this.srcHeight * (this.scale.y - 100.0f) / 100.0f);
                        break;
                    }
                    default:
                    {
                        n3 = 0;
                        break;
                    }
                }
            }
            // The slot-9 palette applies only for this draw: the current palette is saved here and
            // restored afterwards, so the image is left as it was found.
            final int palette = resolveImage.getPalette();
            if (value3 > 0)
            {
                resolveImage.setPalette(value3);
            }
            // Still sprites draw the slot-7 frame; animated ones draw frameIndex of the slot-8
            // animation, except a finished -3 animation, which draws nothing.
            if (this.animType == 0)
            {
                if (this.hasSourceRect)
                {
                    // Drawn size is the source size times the percent; 40 x 20 at 150 gives 60 x
                    // 30.
                    resolveImage.drawRegion(value, (float)(n4 + (int)(this.bounds.x + n)), (float)(n3 + (int)(this.bounds.y + n2)), (float)(int)(this.srcWidth * this.scale.x / 100.0f), (float)(int)(this.srcHeight * this.scale.y / 100.0f));
                }
                else
                {
                    Log2.drawSprite(resolveImage, value, this.bounds.x + n, this.bounds.y + n2, this.scale.x, this.scale.y, this.rotation);
                }
            }
            else if (!this.animFinished || this.animType != -3)
            {
                if (this.hasSourceRect)
                {
                    resolveImage.drawRegion(resolveImage.getFrame(value2, this.frameIndex), (float)(n4 + (int)(this.bounds.x + n)), (float)(n3 + (int)(this.bounds.y + n2)), (float)(int)(this.srcWidth * this.scale.x / 100.0f), (float)(int)(this.srcHeight * this.scale.y / 100.0f));
                }
                else
                {
                    resolveImage.drawFrame(value2, this.frameIndex, (int)(this.bounds.x + n), (int)(this.bounds.y + n2), this.scale.x, this.scale.y, this.rotation);
                }
            }
            if (value3 > 0)
            {
                resolveImage.setPalette(palette);
            }
            if (this.rotation > 0.0f)
            {
                GlBatch.clearTransform(3);
            }
        }
        return false;
    }
    
    @Override
    public final void getRectOnGui(final int[] array, final int n, final int n2)
    {
        // Bounds in GUI space, using the element position plus (n, n2) as origin.
        this.computeBounds(array, (int)(this.bounds.x + n), (int)(this.bounds.y + n2));
    }
    
    /**
     * Writes n into both scale components, not into alpha; 100 restores natural size.
     */
    @Override
    public final void setOpacity(final int n)
    {
        this.scale.x = (float)n;
        this.scale.y = (float)n;
    }
    
    /**
     * Writes slot 6, the image id used by resolveImage(), not the frame in slot 7.
     */
    public final void setFrame(final int n)
    {
        this.setValueAt(6, (short)n);
    }
    
    /**
     * Steps the animation by n units of elapsed time. Still, hidden and finished sprites and a
     * missing image leave it unchanged.
     */
    public final void advanceFrame(final int n)
    {
        if (this.animType != 0 && this.isVisible() && !this.animFinished)
        {
            final short value = this.getValue(8);
            final Image resolveImage = this.resolveImage(this.getValue(6));
            if (resolveImage != null)
            {
                this.frameTimer += n;
                final int frameCount = resolveImage.getFrameCount(value);
                // The threshold is the frame's duration times ScreenManager.frameTime; with
                // duration 3 and frameTime 33 the frame changes once frameTimer reaches 99.
                if (this.frameTimer >= resolveImage.getFrameDuration(value, this.frameIndex) * ScreenManager.frameTime)
                {
                    this.frameTimer = 0;
                    if (this.animType == -2 || this.animType == -3)
                    {
                        if (this.frameIndex < frameCount - 1)
                        {
                            ++this.frameIndex;
                        }
                        // Finishes when the last frame index (count - 1) is reached. With a frame
                        // count of 1 it finishes on the first frame.
                        if (this.frameIndex >= frameCount - 1)
                        {
                            this.animFinished = true;
                        }
                    }
                    else
                    {
                        // Loops: with 4 frames, index 3 wraps to 0.
                        this.frameIndex = (this.frameIndex + 1) % frameCount;
                    }
                }
            }
        }
    }
    
    /**
     * Ignored unless the sprite has a source rect; reset() reloads the width from slot 19.
     */
    public final void setSrcWidth(final int srcWidth)
    {
        if (this.hasSourceRect)
        {
            this.srcWidth = srcWidth;
        }
    }
    
    /**
     * Ignored unless the sprite has a source rect; reset() reloads the height from slot 20.
     */
    public final void setSrcHeight(final int srcHeight)
    {
        if (this.hasSourceRect)
        {
            this.srcHeight = srcHeight;
        }
    }
    
    /**
     * Sets the animation id in slot 8; frameIndex restarts only when the id changes, so passing
     * the current id keeps the animation running.
     */
    public final void setFrameIndex(final int n)
    {
        if (this.getValue(8) != n)
        {
            this.setValueAt(8, n);
            this.frameIndex = 0;
        }
    }
    
    public final void setScaleX(final int n)
    {
        this.scale.x = (float)n;
    }
    
    /**
     * Bounds relative to the element origin, which InfoLayer uses to place its portrait.
     */
    public final void getBounds(final int[] array)
    {
        this.computeBounds(array, 0, 0);
    }
    
    /**
     * With a source rect this is the unscaled srcHeight; otherwise it is measured through
     * computeBounds() into scratch, overwriting what scratch held.
     */
    public final int getHeight()
    {
        int srcHeight;
        if (this.hasSourceRect)
        {
            srcHeight = this.srcHeight;
        }
        else
        {
            this.computeBounds(this.scratch, 0, 0);
            srcHeight = this.scratch[3] - this.scratch[1];
        }
        return srcHeight;
    }
    
    @Override
    public final int getWidth()
    {
        int srcWidth;
        if (this.hasSourceRect)
        {
            srcWidth = this.srcWidth;
        }
        else
        {
            this.computeBounds(this.scratch, 0, 0);
            srcWidth = this.scratch[2] - this.scratch[0];
        }
        return srcWidth;
    }
    
    /**
     * Places the sprite so its visible left edge, not its origin, lands at n: with a left bound of
     * -8, n = 100 gives bounds.x = 108. getPosXExact() is the inverse.
     */
    @Override
    public final void setPosXExact(final float n)
    {
        this.computeBounds(this.scratch, 0, 0);
        this.bounds.x = n - this.scratch[0];
    }
    
    /**
     * -1 marks a sprite without a source rect.
     */
    public final int getSrcX()
    {
        return this.hasSourceRect ? ((int)this.getValue(19)) : -1;
    }
    
    public final int getSrcY()
    {
        return this.hasSourceRect ? ((int)this.getValue(20)) : -1;
    }
    
    public final int getImageId()
    {
        return this.getValue(6);
    }
    
    public final int getFrameId()
    {
        return this.getValue(7);
    }
    
    public final int getAnimId()
    {
        return this.getValue(8);
    }
    
    /**
     * Replays from frame 0 and lets a finished play-once animation advance and draw again;
     * frameTimer is kept.
     */
    public final void restartAnimation()
    {
        this.animFinished = false;
        this.frameIndex = 0;
    }
    
    /**
     * Looping (-1) always reports true, still sprites false, and other types true until finished.
     */
    public final boolean isAnimating()
    {
        boolean b = false;
        if (this.animType != 0)
        {
            if (this.animType == -1)
            {
                b = true;
            }
            else if (!this.animFinished)
            {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * 0 when no bank palette is set.
     */
    public final int getPaletteIndex()
    {
        return (this.paletteId >= 0) ? this.paletteId : 0;
    }
    
    @Override
    public final float getPosXExact()
    {
        this.computeBounds(this.scratch, 0, 0);
        return this.bounds.x + this.scratch[0];
    }
    
    public final int getX() { return this.getXPos(); }
    public final int getY() { return this.getYPos(); }
    public final int getPosX() { return this.getXPos(); }
    public final int getPosY() { return this.getYPos(); }
    public final int getCurrentFrame() { return this.getFrameId(); }
    public final void setWidth(final int w) { this.setSrcWidth(w); }
    public final void setSpriteId(final int id) { this.setValueAt(6, id); }
    public final void fitInto(final int[] rect, final boolean h, final boolean v, final boolean both, final int mode) { this.fitToRect(rect, h, v, both, mode); }

    public final int getXPos()
    {
        return (int)this.bounds.x;
    }
    
    public final int getYPos()
    {
        return (int)this.bounds.y;
    }
    
    /**
     * Reloads visibility from flag 10, alpha from slot 12, the locked state from flag 11, and the
     * animation type from slot 7 when that is negative. Scale, rotation, paletteId and tintColor
     * keep their values.
     */
    @Override
    public final void reset()
    {
        super.reset();
        this.setVisible(this.isFlagSet(10));
        this.setAlpha(this.getValue(12));
        this.setLocked(this.isFlagSet(11));
        this.animType = ((this.getValue(7) < 0) ? this.getValue(7) : 0);
        this.animFinished = false;
        this.frameIndex = 0;
        this.hasSourceRect = false;
        this.srcWidth = 0;
        this.srcHeight = 0;
        this.hasTint = false;
        // Flag 13 shifts the element by slots 14 and 15 and, when slot 18 is 0 or more, starts a
        // tween between bounds and the slot 2 and 3 position using slots 18, 16 and 17.
        if (this.isFlagSet(13))
        {
            this.bounds.x += (float)this.getValue(14);
            this.bounds.y += (float)this.getValue(15);
            final Position position = new Position(this.getValue(2), this.getValue(3), 0.0f);
            final short value = this.getValue(17);
            final short value2 = this.getValue(16);
            final short value3 = this.getValue(18);
            if (value3 >= 0)
            {
                Tweener.applyTween(this.bounds, position, value3, value2, value);
            }
        }
        // Only type 3 enables the source rect, taking its size from slots 19 and 20 and the anchor
        // from slot 21.
        if (this.type == 3)
        {
            this.hasSourceRect = true;
            this.srcWidth = this.getValue(19);
            this.srcHeight = this.getValue(20);
            this.alignment = this.getValue(21);
        }
    }
}
