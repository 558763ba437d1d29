/*
 * Tracks a 2D view as a top-left position plus an integer zoom percentage, keeps that view inside
 * a rectangular bounds area, and animates moves and zooms with Tweener tweens whose completion
 * comes back through onTweenFinished. Most position changes go through setPosition, which runs
 * clampPosition; setState writes the fields without clamping. Every world/view conversion divides
 * by zoomPercent in unscaleByZoom, so zoomPercent must stay non-zero. Following an actor and
 * moving to a target cancel each other and any pan. update() compares each frame with the previous
 * one to notify CameraListeners, and the lock and scroll/zoom permission flags are static and
 * shared by every instance.
 */
package com.solsatra.android.GAND.camera;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.city.Actor;
import com.solsatra.android.GAND.engine.FloatTweenValue;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.Tween;
import com.solsatra.android.GAND.engine.Tweenable;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.GameMenuScreen;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.geometry.OrthoCamera;
import java.util.ArrayList;
import java.util.Iterator;

public final class Camera implements Tweenable {
    private static boolean locked;
    public static boolean canScrollX;
    public static boolean canScrollY;
    public static boolean canZoom;
    /**
     * Any positive value makes isLocked return true even when locked is false.
     */
    public static int lockTimer;
    /**
     * Shared by all instances and fetched from GlBatch only on the first construction; the cast
     * throws ClassCastException unless GlBatch.getInstance() returns an OrthoCamera.
     */
    private static OrthoCamera factory;
    /**
     * Tweened in percent units while zoomTween runs, because zoomTo sets its value to the start
     * percentage; onTweenFinished rounds it into zoomPercent.
     */
    public FloatTweenValue zoomScale;
    public int shiftX = 0, shiftY = 0, shiftZ = 0, shiftW = 0, mode = 0, posX = 0, posY = 0;
    /**
     * World point the view centre should reach when moveTween finishes, set by moveToTarget from
     * the clamped top-left plus half the view.
     */
    private int targetX = 0, targetY = 0;
    /**
     * 100 means one world unit per pixel; zoomTo keeps it within 55..150, while setState does not.
     */
    public int panX, panY, panTimer, zoomPercent;
    public Actor followActor = null;
    /**
     * When true, a followed actor does not make isBusy return true.
     */
    private boolean followInstant = false;
    /**
     * Each is non-null only while its animation runs, which is what isBusy checks.
     */
    public Tween zoomTween, moveTween;
    public int baseX = 0, baseY = 0, baseZ = 0;
    private int pendingShake = 0;
    public int offsetX = 0, offsetY = 0, viewDepth = 0;
    public boolean panning = false;
    public boolean panActive = false;
    public int shakeAmount = 0;
    /**
     * View centre at the moment the last timed moveToTarget started; this object is handed to
     * Tweener.start.
     */
    public Position moveStart;
    public boolean dragging = false;
    public int minX = 0, minY = 0, maxX = 0, maxY = 0;
    public boolean moved = false;
    /**
     * Snapshot from the previous update(); prevZoom starts at 100 like zoomPercent, so the first
     * update does not report a zoom change.
     */
    private int prevX = 0, prevY = 0, prevZoom = 100;
    private ArrayList<CameraListener> listeners = new ArrayList<>();
    /**
     * clampPosition sets lastX/lastY to the clamped position and zeroes the matching velocity
     * whenever it had to move that axis.
     */
    public int lastX;
    public int lastY;
    public int velocityX;
    public int velocityY;
    public int viewWidth;
    public int viewHeight;
    /**
     * Stored as {x, y, width, height}; it starts as the screen rectangle at the origin and is
     * replaced by setBounds.
     */
    private int[] bounds;
    public int shakeTimer;
    static {
        Camera.canScrollX = true;
        Camera.canScrollY = true;
        Camera.canZoom = true;
    }

    public Camera() {
        this.panX = 0;
        this.panY = 0;
        this.panTimer = 0;
        this.zoomPercent = 100;
        this.zoomScale = new FloatTweenValue(1.0f);
        this.viewWidth = GLLib.getScreenWidth();
        this.viewHeight = GLLib.getScreenHeight();
        this.bounds = new int[]{0, 0, this.viewWidth, this.viewHeight};
        if (Camera.factory == null) {
            Camera.factory = (OrthoCamera) GlBatch.getInstance();
        }
    }

    public static void setLocked(boolean locked) {
        Camera.locked = locked;
    }

    public static void setCanScrollX(boolean canScrollX) {
        Camera.canScrollX = canScrollX;
    }

    public static void setCanScrollY(boolean canScrollY) {
        Camera.canScrollY = canScrollY;
    }

    public static void setCanZoom(boolean canZoom) {
        Camera.canZoom = canZoom;
    }

    public static void unlockTemporarily(boolean locked, final int lockTimer) {
        Camera.locked = false;
        Camera.lockTimer = 300;
    }

    // Keeps the view inside [min, min + max]; centers it when the view is larger than that range.
    private int clampAxis(int pos, int min, int max, int viewSize) {
        // scaledSize is the view extent in world units; at zoom 125 an 800-pixel view covers
        // 800*100/125 = 640.
        int scaledSize = unscaleByZoom(viewSize);
        int result;
        // View wider than the range: centre it. The shift applies to (scaledSize - max) because
        // subtraction binds tighter than >>, so scaledSize 800, max 600 and min 0 give 0 - 100 =
        // -100.
        if (scaledSize >= max) {
            result = min - (scaledSize - max >> 1);
        } else {
            // Otherwise push the start up to min, then pull it back if the far edge passes min +
            // max: pos 1500, min 0, max 2000 and scaledSize 800 give overflow 300 and result 1200.
            result = GLUtil.max(pos, min);
            int overflow = scaledSize + (result - min) - max;
            if (overflow > 0) {
                result -= overflow;
            }
        }
        return result;
    }

    public static boolean isLocked() {
        return (Camera.lockTimer > 0) ? true : Camera.locked;
    }

    private boolean isPanning() {
        // Both flags must be set; resetPan clears only panning and leaves panActive as it was.
        return this.panning && this.panActive;
    }

    private void resetPan() {
        this.panning = false;
        this.panTimer = 0;
    }

    /**
     * Flags the running tween finished before dropping the reference, so isBusy no longer counts a
     * move.
     */
    private void stopMoveToTarget() {
        if (this.moveTween != null) {
            Log2.log("Stop Move To Target");
            this.moveTween.finished = true;
            this.moveTween = null;
        }
    }

    public final void followActor(final Actor followActor, final boolean menuOpen, final boolean followInstant) {
        // Order matters: stopFollow runs before the new actor is stored because it snaps to the
        // old actor and reopens the menu, and the final setOpen then leaves the menu as menuOpen
        // asks.
        this.resetPan();
        this.stopMoveToTarget();
        this.stopFollow();
        Log2.log("follow actor");
        this.followActor = followActor;
        this.followInstant = followInstant;
        GameMenuScreen.getInstance().setOpen(menuOpen);
    }

    @Override
    public final void onTweenFinished(final Tween tween) {
        // Matches the finished tween by identity against zoomTween and moveTween; a tween matching
        // neither is ignored.
        if (tween == this.zoomTween) {
            Log2.log("zoom reached");
            // Adding 0.5 before the int cast rounds a non-negative value to the nearest percent,
            // so 149.6 becomes 150.
            this.zoomPercent = (int)(this.zoomScale.value + 0.5f);
            if (this.zoomTween != null) {
                this.zoomTween.finished = true;
                this.zoomTween = null;
            }
            // zoomTween is cleared before event 112 is posted, so code reacting to the event no
            // longer sees the zoom tween.
            CatalogHolder.instance.postEvent(112, 0, 0, 0, 0);
        } else if (tween == this.moveTween) {
            Log2.log("target reached");
            this.stopMoveToTarget();
            CatalogHolder.instance.postEvent(111, 0, 0, 0, 0);
            // The tween is already cleared and event 111 posted; setPosition now puts the view
            // centre on targetX/targetY, subject to clamping.
            this.setPosition(this.targetX - this.unscaleByZoom(this.viewWidth >> 1), this.targetY - this.unscaleByZoom(this.viewHeight >> 1));
        }
    }

    public final boolean addListener(final CameraListener cl) {
        // Returns false for a listener already present (by equals), and true once it is appended.
        return !this.listeners.contains(cl) && this.listeners.add(cl);
    }

    public final void moveByOffset(final int dx, final int dy) {
        // dx and dy are screen pixels, converted to world units first: at zoom 125 a 100-pixel
        // drag moves the view 80 units.
        this.setPosition(this.posX + this.unscaleByZoom(dx), this.posY + this.unscaleByZoom(dy));
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.clampPosition();
    }

    public final void centerOn(final int x, final int y) {
        // Converts the centre point into a top-left position: viewWidth 800 at zoom 100 puts
        // centerOn(1000, y) at posX 600 before clamping.
        this.setPosition(x - this.unscaleByZoom(this.viewWidth >> 1), y - this.unscaleByZoom(this.viewHeight >> 1));
    }

    public final boolean removeListener(final CameraListener listener) {
        return this.listeners.remove(listener);
    }

    public final void setMode(final int mode) {
        // The pan is reset only on an actual mode change; setting the same mode keeps it.
        if (this.mode != mode) {
            this.resetPan();
        }
        this.mode = mode;
    }

    public final int screenToWorldX(final int x) {
        // Subtracts half the view width in world units, which gives the top-left x that centres
        // the view on x; centerOn and snapToActor use the same formula.
        return x - this.unscaleByZoom(this.viewWidth >> 1);
    }

    public final int screenToWorldY(final int y) {
        return y - this.unscaleByZoom(this.viewHeight >> 1);
    }

    public final int worldToScreenX(final int x) {
        return this.getViewX() + this.unscaleByZoom(x);
    }

    public final int worldToScreenY(final int y) {
        return this.getViewY() + this.unscaleByZoom(y);
    }

    public final int centerScreenX(final int x) {
        return this.getViewX() + this.unscaleByZoom(0) + this.unscaleByZoom(this.viewWidth) / 2;
    }

    public final int centerScreenY(final int y) {
        return this.getViewY() + this.unscaleByZoom(0) + this.unscaleByZoom(this.viewHeight) / 2;
    }

    public final int scaleByZoom(final int value) {
        // Multiplies before dividing to keep precision, then truncates: zoom 55 and value 101 give
        // 5555 / 100 = 55.
        return this.zoomPercent * value / 100;
    }

    public final int unscaleByZoom(final int value) {
        // A zero zoomPercent makes this integer division throw ArithmeticException; 400 at zoom 55
        // gives 40000 / 55 = 727.
        return value * 100 / this.zoomPercent;
    }

    public final void moveToTarget(int x, int y, final int duration, final int speed, final int easing) {
        this.resetPan();
        this.stopMoveToTarget();
        this.stopFollow();
        // With both duration and speed negative the call only cancels pan, move and follow; a
        // non-negative duration takes precedence over speed.
        if (duration >= 0 || speed >= 0) {
            // x and y are the wanted view centre: they become a top-left position for clamping to
            // the bounds rectangle, then a centre again for targetX/targetY.
            x -= this.unscaleByZoom(this.viewWidth >> 1);
            y -= this.unscaleByZoom(this.viewHeight >> 1);
            // Log2.clamp limits the top-left to bounds x..x+width; when the tween ends,
            // onTweenFinished passes the result through clampAxis via setPosition.
            final int clampedX = Log2.clamp(x, this.bounds[0], this.bounds[0] + this.bounds[2]);
            final int clampedY = Log2.clamp(y, this.bounds[1], this.bounds[1] + this.bounds[3]);
            this.targetX = this.unscaleByZoom(this.viewWidth >> 1) + clampedX;
            this.targetY = this.unscaleByZoom(this.viewHeight >> 1) + clampedY;
            this.moveStart = new Position(this.posX + this.unscaleByZoom(this.viewWidth >> 1), this.posY + this.unscaleByZoom(this.viewHeight >> 1), 0.0f);
            final Position to = new Position(this.targetX, this.targetY, 0.0f);
            if (duration >= 0) {
                if (duration == 0) {
                    Log2.log("InstaMove to target in " + duration);
                    // Duration 0 jumps at once and posts event 111 without creating a tween, so
                    // onTweenFinished is not involved.
                    this.setPosition(clampedX, clampedY);
                    CatalogHolder.instance.postEvent(111, 0, 0, 0, 0);
                } else {
                    Log2.log("Move to target in " + duration);
                    Log2.log("Moving from (" + this.moveStart.x + ", " + this.moveStart.y + ", " + this.moveStart.z + ") to (" + to.x + ", " + to.y + ", " + to.z + ")");
                    // This camera is passed as the Tweenable, and onTweenFinished recognises
                    // completion by comparing against moveTween.
                    this.moveTween = Tweener.start(this.moveStart, to, easing, duration, 0.0f, this);
                }
            } else {
                // no duration given: derive it from the distance and the speed
                x = (int)(1000.0f * Position.distance(this.moveStart, to) / speed);
                Log2.log("'Move to target in " + x);
                this.moveTween = Tweener.start(this.moveStart, to, easing, x, 0.0f, this);
            }
        }
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.bounds[0] = x;
        this.bounds[1] = y;
        this.bounds[2] = width;
        this.bounds[3] = height;
        // Re-clamps at once so the current view already fits the new rectangle.
        this.clampPosition();
    }

    public final void zoomTo(int fromZoom, final int toZoom, final int duration, final int easing) {
        this.resetPan();
        // A from or to value of 0 means the current zoomPercent.
        if (fromZoom == 0) {
            fromZoom = this.zoomPercent;
        }
        int zoomPercent;
        if ((zoomPercent = toZoom) == 0) {
            zoomPercent = this.zoomPercent;
        }
        final int clampedFrom = Log2.clamp(fromZoom, 55, 150);
        final int clampedTo = Log2.clamp(zoomPercent, 55, 150);
        // The centre is captured with the old zoom, and centerOn restores it with the new
        // zoomPercent, so the same world point stays centred: centre 1000 with an 800-pixel view,
        // zoomed instantly from 100 to 125, gives posX 1000 - 320 = 680.
        final int centerX = this.posX + this.unscaleByZoom(this.viewWidth >> 1);
        final int centerY = this.posY + this.unscaleByZoom(this.viewHeight >> 1);
        // During a timed zoom, zoomPercent holds the start value until onTweenFinished copies in
        // the tweened result.
        this.zoomPercent = clampedFrom;
        if (duration > 0) {
            this.zoomScale.value = clampedFrom;
            this.zoomTween = Tweener.start(this.zoomScale, FloatTweenValue.create(0, clampedTo), easing, duration, 0.0f, this);
            Log2.log("zoom start");
        } else {
            this.zoomPercent = clampedTo;
            // A duration of 0 or less zooms instantly and posts event 112, just as a finished zoom
            // tween does.
            CatalogHolder.instance.postEvent(112, 0, 0, 0, 0);
        }
        this.centerOn(centerX, centerY);
    }

    public final void follow(final Actor actor) {
        // Leaves the menu closed and the follow non-instant, so isBusy reports true while
        // following.
        this.followActor(actor, false, false);
    }

    public final int getViewX() {
        // offsetX is added after clamping, so it can place the view outside bounds.
        return this.posX + this.offsetX;
    }

    public final int getViewY() {
        return this.posY + this.offsetY;
    }

    public void update() {
        final boolean zoomChanged = this.prevZoom != this.zoomPercent;
        final boolean samePosition = this.prevX == this.posX && this.prevY == this.posY;
        final boolean wasMoved = this.moved;
        // moved is true when zoom or position differs from the previous update; the snapshot is
        // refreshed right after.
        this.moved = (zoomChanged || !samePosition);
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevZoom = this.zoomPercent;
        // Only the change from not moved to moved fires notifyMoved, and only during a touch, so a
        // continuous drag notifies once.
        if (!wasMoved && this.moved && InputState.isTouchDown()) {
            this.notifyMoved();
        }
        // A touch release or cancel calls onCameraShaken on every listener, whether or not the
        // view moved.
        if (InputState.isTouchUp() || InputState.isTouchCancelled()) {
            this.notifyShaken();
        }
    }

    public final void notifyMoved() {
        // ArrayList's iterator is fail-fast: a listener that adds or removes listeners during the
        // callback triggers ConcurrentModificationException.
        final Iterator<CameraListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCameraMoved();
        }
    }

    public final void notifyShaken() {
        final Iterator<CameraListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCameraShaken();
        }
    }

    public void snapToActor() {
        // Requires followActor to be non-null, and centres the view on that actor's coordinates.
        this.setPosition(this.screenToWorldX(this.followActor.getX()), this.screenToWorldY(this.followActor.getY()));
    }

    public final boolean isMoving() {
        return this.isPanning() || this.dragging;
    }

    public final void stopFollow() {
        if (this.followActor != null) {
            Log2.log("stop follow actor");
            // The snap must come before followActor is cleared, because snapToActor reads it.
            this.snapToActor();
            this.followActor = null;
            GameMenuScreen.getInstance().setOpen(true);
        }
    }

    public void clampPosition() {
        // The values before clamping are kept so each axis can tell whether clamping moved it.
        final int posX = this.posX;
        final int posY = this.posY;
        this.posX = this.clampAxis(this.posX, this.bounds[0], this.bounds[2], this.viewWidth);
        this.posY = this.clampAxis(this.posY, this.bounds[1], this.bounds[3], this.viewHeight);
        if (posX != this.posX) {
            this.lastX = this.posX;
            this.velocityX = 0;
        }
        if (posY != this.posY) {
            this.lastY = this.posY;
            this.velocityY = 0;
        }
    }

    public final boolean isBusy() {
        return this.zoomTween != null || this.moveTween != null || (this.followActor != null && !this.followInstant);
    }

    public final void setState(final int posX, final int posY, final int zoomPercent) {
        // Unlike setPosition, nothing is clamped or range-checked here; a zoomPercent of 0 would
        // make unscaleByZoom throw.
        this.posX = posX;
        this.posY = posY;
        this.zoomPercent = zoomPercent;
    }

    public final void setShake(final int amount, final int baseX, final int baseY) {
        this.baseX = amount;
        this.baseY = amount;
        this.baseZ = baseX;
        this.viewDepth = baseY;
    }

    /** Screen area a tutorial step points at (quest step 22; 125 = the script's default). */
    public final int[] tutorialArea = new int[4];

    public final void setTutorialArea(final int x, final int y, final int width, final int height) {
        // Values go into the fixed array in x, y, width, height order, and the final array
        // reference never changes.
        this.tutorialArea[0] = x;
        this.tutorialArea[1] = y;
        this.tutorialArea[2] = width;
        this.tutorialArea[3] = height;
    }

    // ---- names the city, the GUI and balance.CityManager use ----
    /** Top-left view position that puts the given world point at the view centre (e.g. the tweened moveStart). */
    public final int convertX(final int centerX) { return screenToWorldX(centerX); }
    public final int convertY(final int centerY) { return screenToWorldY(centerY); }
    /** The city's extent changed: keep the view inside it. */
    public final void updateBounds() { clampPosition(); }
    /** A tap went to the GUI: the camera drops the pan it started for it. */
    public final void onUiClick() { resetPan(); }

    /** Moves the view centre to (x, y) over duration ms (= moveToTarget). */
    public final void centerOn(final int x, final int y, final int duration, final int speed, final int easing) {
        // Unlike the two-argument centerOn, this animates and posts event 111 on arrival instead
        // of setting the position at once.
        moveToTarget(x, y, duration, speed, easing);
    }

    /**
     * True when no zoom or move tween runs and no non-instant follow is active.
     */
    public final boolean isIdle() { return !this.isBusy(); }
    public final void focusOn(final Actor actor, final boolean menuOpen, final boolean instant) { followActor(actor, menuOpen, instant); }
}
