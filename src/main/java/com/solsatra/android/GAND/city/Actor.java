/*
 * Serves as the base scene object for the city map. It holds a position whose z field stores
 * rotation, a look that comes either from an AnimationPlayer or from a SpriteBank image chosen by
 * spriteSet and spriteFrame, and the current BaseState. The actor passes its lifecycle to that
 * state: setState calls onExit and onEnter, updateState calls onUpdate, drawState calls onRender
 * and removeState calls onOverlay. Bounds are cached in worldRect and used by the hit tests and
 * on-screen tests. save and load write and read the fields in one fixed order.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Persistable;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Serializer;
import com.solsatra.android.GAND.screens.QuickHud;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Actor implements Persistable
{
    public static int defaultCounter;

    /**
     * Taken from a static counter when the actor is constructed, so ids are distinct within one
     * run; save and load skip it.
     */
    int instanceId;
    public int type;
    public Position position;
    protected int spriteSet;
    protected int spriteFrame;
    /**
     * Frame index used on the SpriteBank image path, where zero or a negative value draws frame 0.
     */
    protected int animationIndex;
    /**
     * Packed colour: bits 16 to 23 hold red, 8 to 15 green and 0 to 7 blue; bits 24 to 31 serve as
     * alpha in one blend mode.
     */
    private int colorTint;
    private int extraParam;
    private boolean alphaBlend;
    private boolean alphaOnly;
    private boolean facingRight;
    private int alpha;
    private int paletteIndex;
    public BaseState state;
    /**
     * Holds the state that was active before the last setState.
     */
    private BaseState previousState;
    /**
     * Snapshot taken by saveState, which restoreState switches back to.
     */
    private BaseState savedState;
    public AnimationPlayer sprite;
    /**
     * Cached bounds as x, y, width and height in world coordinates, allocated on first use by
     * getWorldRect.
     */
    public int[] worldRect;
    /**
     * When set, gives bounds relative to the position and overrides any sprite-derived bounds.
     */
    public int[] localRect;
    public int[] spareRect;
    public boolean visible;
    private boolean overlapping;
    private boolean overlapChecking;
    int lastIndex;
    protected Actor parent;
    public int layer;
    public boolean notifyEnabled;
    public boolean pickable;

    static
    {
        Actor.defaultCounter = 0;
    }

    /**
     * Counting starts at zero for the first actor built in a run.
     */
    private static int instanceCounter = 0;

    public Actor() {
        this.instanceId = Actor.instanceCounter++;
        this.type = -1;
        this.position = new Position();
        this.spriteSet = -1;
        this.spriteFrame = -1;
        this.animationIndex = -1;
        this.colorTint = 0;
        this.extraParam = -1;
        this.alphaBlend = false;
        this.alphaOnly = false;
        this.facingRight = true;
        this.alpha = 255;
        this.paletteIndex = 0;
        this.state = null;
        this.previousState = null;
        this.savedState = null;
        this.sprite = null;
        this.worldRect = null;
        this.localRect = null;
        this.spareRect = null;
        this.visible = true;
        this.overlapping = false;
        this.overlapChecking = false;
        this.lastIndex = -1;
        this.parent = null;
        this.layer = 2;
        this.notifyEnabled = true;
        this.pickable = true;
    }
    
    /**
     * Rotation lives in position.z and is truncated to an int here.
     */
    private int getRotation() {
        return (int)this.position.z;
    }
    
    public final void setNotifyEnabled(final boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }
    
    /**
     * Tells the state the actor became active or inactive, but only when a state exists and
     * notifications are enabled.
     */
    public final void notifyStateChanged(final boolean active) {
        if (this.state != null && this.notifyEnabled) {
            this.state.onActiveChanged(this, active);
        }
    }
    
    public final void setAlphaBlend(final boolean alphaBlend) {
        this.alphaBlend = alphaBlend;
    }
    
    public final void setAlphaOnly(final boolean alphaOnly) {
        this.alphaOnly = alphaOnly;
    }
    
    public final void setParent(final Actor parent) {
        this.parent = parent;
    }
    
    /**
     * Passing the current state again does nothing, so onExit and onEnter never run for the same
     * state. Otherwise the order is fixed: the old state exits before previousState is recorded,
     * and the new state enters last. Passing null leaves the actor with no state.
     */
    public void setState(final BaseState state) {
        if (this.state == state) {
            return;
        }
        if (this.state != null) {
            this.state.onExit(this);
        }
        this.previousState = this.state;
        this.state = state;
        if (this.state != null) {
            this.state.onEnter(this);
        }
    }
    
    /**
     * Sets the blend mode and colour first, because the draw that follows uses them.
     */
    public void render(final Camera camera) {
        this.applyBlendState();
        this.renderWithMode(camera, false);
    }
    
    protected final void drawSprite(final Camera camera, final AnimationPlayer animationPlayer, final int flags) {
        this.drawSpriteOffset(camera, animationPlayer, 0, 0, flags);
    }
    
    /**
     * The offsets go through Log2 scaling before they are added to the position. The camera value
     * is then subtracted: with the actor at x 500 and camera.worldToScreenX(0) returning 200, the
     * sprite is placed at 300 plus the scaled offset.
     */
    protected final void drawSpriteOffset(final Camera camera, final AnimationPlayer animationPlayer, final int offsetX, final int offsetY, final int flags) {
        final int x = this.getX();
        final int scaledX = Log2.scaleX(offsetX);
        final int y = this.getY();
        final int scaledY = Log2.scaleY(offsetY);
        final int worldX = x + scaledX;
        final int worldY = y + scaledY;
        final int cameraX = camera.worldToScreenX(0);
        final int cameraY = camera.worldToScreenY(0);
        animationPlayer.setPosition(worldX - cameraX, worldY - cameraY);
        Log2.drawAnimation(animationPlayer);
    }
    
    /**
     * Must read in exactly the order save writes, or every later field is misread.
     */
    @Override
    public void load(final DataInputStream dataInputStream) throws IOException {
        this.type = dataInputStream.readInt();
        this.position.load(dataInputStream);
        this.spriteSet = dataInputStream.readInt();
        this.spriteFrame = dataInputStream.readInt();
        this.animationIndex = dataInputStream.readInt();
        this.colorTint = dataInputStream.readInt();
        // Stored as a single byte, so only values from -128 to 127 come back unchanged; layer
        // follows the same rule.
        this.paletteIndex = dataInputStream.readByte();
        this.alphaBlend = dataInputStream.readBoolean();
        this.facingRight = dataInputStream.readBoolean();
        this.alpha = dataInputStream.readInt();
        this.extraParam = dataInputStream.readInt();
        this.layer = dataInputStream.readByte();
        this.state = (BaseState)Serializer.readObject(dataInputStream);
        this.previousState = (BaseState)Serializer.readObject(dataInputStream);
        this.savedState = (BaseState)Serializer.readObject(dataInputStream);
        this.sprite = Log2.readAnimationPlayer(dataInputStream);
        this.visible = dataInputStream.readBoolean();
        this.worldRect = Log2.readIntArray(dataInputStream);
        this.localRect = Log2.readIntArray(dataInputStream);
    }
    
    /**
     * Writes the fields in the order load reads them; a field added here must be added at the same
     * point in load.
     */
    @Override
    public void save(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(this.type);
        this.position.save(dataOutputStream);
        dataOutputStream.writeInt(this.spriteSet);
        dataOutputStream.writeInt(this.spriteFrame);
        dataOutputStream.writeInt(this.animationIndex);
        dataOutputStream.writeInt(this.colorTint);
        dataOutputStream.writeByte(this.paletteIndex);
        dataOutputStream.writeBoolean(this.alphaBlend);
        dataOutputStream.writeBoolean(this.facingRight);
        dataOutputStream.writeInt(this.alpha);
        dataOutputStream.writeInt(this.extraParam);
        dataOutputStream.writeByte(this.layer);
        Serializer.writeObject(this.state, dataOutputStream);
        Serializer.writeObject(this.previousState, dataOutputStream);
        Serializer.writeObject(this.savedState, dataOutputStream);
        Log2.writeAnimationPlayer(this.sprite, dataOutputStream);
        dataOutputStream.writeBoolean(this.visible);
        Log2.writeIntArray(this.worldRect, dataOutputStream);
        Log2.writeIntArray(this.localRect, dataOutputStream);
    }
    
    /**
     * Returns 0 for every point.
     */
    public int getHitOffset(final int x, final int y) {
        return 0;
    }
    
    /**
     * Always tests with opaquePixel true and no margin, whatever argument is passed.
     */
    public final boolean overlapsWith(final Camera camera, final boolean opaquePixel) {
        return this.overlapsWithin(camera, true, 0);
    }
    
    /**
     * Records that a check has run, then tests the world rect against the camera view. The view's
     * top-left corner is camera.worldToScreenX(0) and camera.worldToScreenY(0) minus the margin,
     * and its size is the screen size unscaled by zoom. For example, a rect at x 100 with width 50
     * against a left edge of 120 still passes the left test, because 150 is greater than 120. The
     * result is stored for isOverlapping, and both branches return that stored result.
     */
    public final boolean overlapsWithin(final Camera camera, final boolean opaquePixel, final int margin) {
        this.overlapChecking = true;
        // Points to Log2's shared scratch buffer, which other callers overwrite, so its contents
        // are good only until the next use.
        final int[] rect = Log2.tempRect;
        // A false opaquePixel forces the cached bounds to be recomputed.
        this.getWorldRect(rect, !opaquePixel);
        final int left = camera.worldToScreenX(0) - margin;
        final int top = camera.worldToScreenY(0) - margin;
        final boolean pastTopLeft = rect[0] + rect[2] > left && rect[1] + rect[3] > top;
        final boolean overlapping = pastTopLeft && rect[0] < left + (margin + camera.unscaleByZoom(GLLib.getScreenWidth())) && rect[1] < top + (margin + camera.unscaleByZoom(GLLib.getScreenHeight()));
        if (this.overlapping = overlapping) {
            return overlapping;
        }
        return pastTopLeft && overlapping;
    }
    
    /**
     * Picks the source of the bounds in order. A localRect is reapplied on every call: local
     * {-10,-20,40,60} with the actor at (100,200) gives {90,180,40,60}. Sprite or image bounds are
     * recomputed only when recompute is set or the array was just allocated; otherwise the cached
     * values are returned as they are. The cached array is returned, so callers that keep it see
     * later updates.
     */
    public final int[] getWorldRect(final int[] out, final boolean recompute) {
        boolean created = false;
        if (this.worldRect == null) {
            created = true;
            this.worldRect = new int[4];
        }
        if (this.localRect != null) {
            this.worldRect[0] = this.localRect[0] + this.getX();
            this.worldRect[1] = this.localRect[1] + this.getY();
            this.worldRect[2] = this.localRect[2];
            this.worldRect[3] = this.localRect[3];
        }
        else if (recompute || created) {
            if (this.sprite != null) {
                final Image sheet = this.sprite.getSheet();
                final int sequence = this.sprite.getSequence();
                // An out-of-range sequence or frame only logs details and leaves the frame bounds
                // as they were.
                if (sequence < 0 || this.sprite.getFrame() < 0 || this.sprite.getFrame() >= sheet.getAnimFrameCount(sequence)) {
                    Log2.logError("ERROR: GetWorldSpriteRect ->");
                    Log2.logError("> " + this.spriteFrame + "," + this.spriteSet + "," + sequence);
                    if (sequence >= 0) {
                        Log2.logError("  " + this.sprite.getFrame() + "," + sheet.getAnimFrameCount(sequence));
                    }
                }
                else {
                    sheet.getAnimFrameRect(this.worldRect, sequence, this.sprite.getFrame(), 0, 0);
                }
            }
            else {
                final Image image = SpriteBank.getSprite(this.spriteSet, this.spriteFrame);
                int animationIndex;
                // Zero and negative indices both map to frame 0, matching renderWithMode.
                if ((animationIndex = this.animationIndex) <= 0) {
                    animationIndex = 0;
                }
                image.getFrameRect(this.worldRect, animationIndex, 0, 0);
            }
            // Frame rects are relative to the sprite origin, so the position is added to move them
            // into world coordinates.
            this.worldRect[0] += this.getX();
            this.worldRect[1] += this.getY();
        }
        if (out != null) {
            for (int i = 0; i < 4; ++i) {
                out[i] = this.worldRect[i];
            }
        }
        return this.worldRect;
    }
    
    /**
     * The parent is followed after the state updates, so the parent's position overrides any
     * movement the state made on this tick.
     */
    public void updateState() {
        if (this.state != null) {
            this.state.onUpdate(this);
        }
        if (this.parent != null) {
            this.copyPositionFromParent();
        }
    }
    
    public final void setFacingRight(final boolean facingRight) {
        this.facingRight = facingRight;
    }
    
    /**
     * The argument has no effect; this only clears the marker that isOverlapping needs.
     */
    public final void resetOverlapCheck(final boolean unused) {
        this.overlapChecking = false;
    }
    
    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    protected final void renderSimple(final Camera camera) {
        this.renderWithMode(camera, false);
    }
    
    /**
     * With an AnimationPlayer, plain mode draws nothing and the normal mode draws the player at
     * the screen position. On the image path, the actor's palette is switched in only around the
     * draw and the old palette is put back, so the image keeps its prior palette for any later
     * draw. Plain mode draws the frame directly; the normal mode uses the scaled draw at 100
     * percent with no rotation.
     */
    protected final void renderWithMode(final Camera camera, final boolean plain) {
        int frame = 0;
        final int x = this.getX();
        final int y = this.getY();
        final int worldToScreenX = camera.worldToScreenX(0);
        final int worldToScreenY = camera.worldToScreenY(0);
        final int screenX = x - worldToScreenX;
        final int screenY = y - worldToScreenY;
        if (this.sprite != null) {
            if (!plain) {
                this.sprite.setPosition(screenX, screenY);
                Log2.drawAnimation(this.sprite);
            }
            return;
        }
        final Image image = SpriteBank.getSprite(this.spriteSet, this.spriteFrame);
        final int palette = image.getPalette();
        if (palette != this.paletteIndex) {
            image.setPalette(this.paletteIndex);
        }
        if (this.animationIndex > 0) {
            frame = this.animationIndex;
        }
        if (plain) {
            image.drawFrame(frame, screenX, screenY);
        }
        else {
            Log2.drawFrameScaled(image, frame, screenX, screenY, 100.0f, 100.0f, 0.0f);
        }
        if (palette != this.paletteIndex) {
            image.setPalette(palette);
        }
    }
    
    public final void setRotation(final int rotation) {
        this.position.z = rotation;
    }
    
    public final void setAlpha(final int alpha) {
        this.alpha = alpha;
    }
    
    /**
     * Only indices from 0 to the palette count minus 1 are accepted; a count of 0 rejects every
     * index. A valid index is also sent to the AnimationPlayer as its overlay.
     */
    public final void setPaletteIndex(final int i) {
        final int paletteCount = this.getPaletteCount();
        if (i < 0 || i >= paletteCount) {
            Log2.logError("ERROR: Actor.SetPalIndex() bad palette index " + i);
            return;
        }
        this.paletteIndex = i;
        if (this.sprite != null) {
            this.sprite.setOverlay(this.paletteIndex);
        }
    }
    
    /**
     * Does nothing without a state; otherwise it forwards the event and then refreshes a QuickHud
     * button.
     */
    public final void notifyStateAction(final int action) {
        if (this.state != null) {
            this.state.onEvent(this, action);
            QuickHud.getInstance().updateButton24();
        }
    }
    
    public final void setColorTint(final int colorTint) {
        this.colorTint = colorTint;
    }
    
    public final void setLayer(final int layer) {
        this.layer = layer;
    }
    
    /**
     * Resets alpha to 255 and detaches the actor from any parent. An existing AnimationPlayer is
     * left in place and keeps taking priority when drawing.
     */
    public final void setSpriteData(final int spriteSet, final int spriteFrame, final int type) {
        this.spriteFrame = spriteFrame;
        this.spriteSet = spriteSet;
        this.type = type;
        this.alpha = 255;
        this.parent = null;
    }
    
    public final void setPosition(final int x, final int y) {
        this.position.x = x;
        this.position.y = y;
    }
    
    public boolean containsPoint(final int x, final int y) {
        return this.containsPointScaled(x, y, 100);
    }
    
    /**
     * Scales the rect about its centre with integer math. For example, {0,0,100,50} at 50 percent
     * becomes width 50 and height 25, shifted by 25 and 12, giving {25,12,50,25}. The bounds are
     * always recomputed first.
     */
    public boolean containsPointScaled(int x, int y, final int percent) {
        final int[] rect = Log2.tempRect;
        this.getWorldRect(rect, true);
        if (percent != 100) {
            final int width = rect[2] * percent / 100;
            final int height = rect[3] * percent / 100;
            rect[0] += (rect[2] - width) / 2;
            rect[1] += (rect[3] - height) / 2;
            rect[2] = width;
            rect[3] = height;
        }
        return Log2.pointInRect(x, y, rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
    }
    
    /**
     * Built once from the SpriteBank image; after that, rendering and bounds use the player
     * instead of the image path.
     */
    protected final void ensureSprite() {
        if (this.sprite == null) {
            this.sprite = new AnimationPlayer(SpriteBank.getSprite(this.spriteSet, this.spriteFrame), 0, 0);
        }
    }
    
    public void drawState() {
        if (this.state != null) {
            this.state.onRender(this);
        }
    }
    
    /**
     * Calls the state's onOverlay hook, which states use to draw extra elements such as timer
     * bars.
     */
    public void removeState() {
        if (this.state != null) {
            this.state.onOverlay(this);
        }
    }
    
    public final int getX() {
        return (int)this.position.x;
    }
    
    public final int getY() {
        return (int)this.position.y;
    }
    
    public final int getAlpha() {
        return this.alpha;
    }
    
    public final boolean isPickable() {
        return this.pickable;
    }
    
    public final int getPaletteIndex() {
        return this.paletteIndex;
    }
    
    /**
     * Returns 0 when there is no player and SpriteBank gives no image.
     */
    public final int getPaletteCount() {
        if (this.sprite != null) {
            return this.sprite.getSheet().getPaletteCount();
        }
        else {
            final Image image = SpriteBank.getSprite(this.spriteSet, this.spriteFrame);
            if (image != null) {
                return image.getPaletteCount();
            }
        }
        return 0;
    }
    
    public final boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }
    
    public final BaseState getState() {
        return this.state;
    }
    
    public final void saveState() {
        this.savedState = this.state;
    }
    
    /**
     * Calls onExit on the current state but not onEnter on the restored one, and previousState is
     * left unchanged.
     */
    public final void restoreState() {
        if (this.state != null) {
            this.state.onExit(this);
        }
        this.state = this.savedState;
    }
    
    /**
     * True only when a check has run since the last reset and found the actor outside the view.
     */
    public final boolean isOverlapping() {
        return this.overlapChecking && !this.overlapping;
    }
    
    public final int getLayer() {
        return this.layer;
    }
    
    /**
     * Picks one of three cases. With alphaBlend and alphaOnly, the blend mode depends on
     * facingRight and alpha comes from the alpha field. With alphaBlend alone, alpha comes from
     * the tint's top byte through an unsigned shift, so 0x80FF0000 gives red 255 and alpha 128.
     * Without alphaBlend, the actor is drawn untinted with its alpha.
     */
    protected final void applyBlendState() {
        if (this.alphaBlend && this.alphaOnly) {
            if (this.facingRight) {
                GlBatch.setBlendMode(1);
            }
            else {
                GlBatch.setBlendMode(4);
            }
            GlBatch.setColor(this.colorTint >> 16 & 0xFF, this.colorTint >> 8 & 0xFF, this.colorTint & 0xFF, this.alpha);
        }
        else if (this.alphaBlend && !this.alphaOnly) {
            GlBatch.setBlendMode(4);
            GlBatch.setColor(this.colorTint >> 16 & 0xFF, this.colorTint >> 8 & 0xFF, this.colorTint & 0xFF, this.colorTint >>> 24);
        }
        else {
            GlBatch.setBlendMode(0);
            GlBatch.setColor(255, 255, 255, this.alpha);
        }
    }
    
    protected final void resetBlendState() {
        GlBatch.setBlendMode(0);
        GlBatch.setColor(255, 255, 255, this.alpha);
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    /**
     * Requires a non-null parent. Coordinates and rotation are copied as truncated ints.
     */
    public final void copyPositionFromParent() {
        this.setPosition(this.parent.getX(), this.parent.getY());
        this.setRotation(this.parent.getRotation());
    }
    
    public final void setSpriteAt(final int spriteSet, final int spriteFrame) {
        this.setSpriteData(spriteSet, spriteFrame, -1);
    }

    /**
     * Recomputes the cached bounds without copying them out.
     */
    public final void updateBounds() { getWorldRect(null, true); }
    public final void activate() { notifyStateChanged(true); }
}
