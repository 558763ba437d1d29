/*
 * Tracks touch and virtual-pad key state one frame at a time. Each update() moves the public
 * currentKeys bits through heldKeys into activeKeys, works out this frame's drag delta and swipe
 * tolerance, and copies the press, current and raw positions into the prev fields. It then flushes
 * the key bits queued by queuePress and queueRelease into pressedKeys and releasedKeys, and acts
 * on back and menu releases. Gesture queries such as checkTap, checkSwipe, hasEvent and isKeyHeld
 * read only that snapshot, so they give meaningful answers only after update() has run for the
 * frame.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.social.Banning;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.android.GAND.state.DialogManager;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android2d.popups.GuiBar;
import com.solsatra.callback.OnlineManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;

// Hint: input state tracker for current frame and previous gesture history.
public final class InputState {
    // Hint: active pointer event state for the current frame.
    public static int currentKeys;
    public static int originX;
    public static int originY;
    public static int currentX;
    public static int currentY;
    public static int rawX;
    public static int rawY;
    public static int pointerX;
    public static int pointerY;
    public static int stepX;
    public static int stepY;
    public static int heldKeys;
    private static int activeKeys;
    public static int lastX;
    public static int lastY;
    // Positions captured during the previous update().
    private static int prevOriginX;
    private static int prevOriginY;
    private static int prevCurrentX;
    private static int prevCurrentY;
    private static int prevRawX;
    private static int prevRawY;
    private static int dragDeltaX;
    private static int dragDeltaY;
    public static long lastTapTime;
    public static int PRESSED_FLAG;
    public static int HELD_FLAG;
    public static int RELEASED_FLAG;
    // Hint: queued input buffers consumed by update().
    private static int pendingPressed;
    private static int pendingReleased;
    private static int pendingMask;
    private static int pressedKeys;
    private static int releasedKeys;

    // Maps a game key code to its virtual pad bit.
    private static int toKeyMask(int gameKeyCode) {
        Log2.reservedLog(" ---- vpad_getVKeyMask " + gameKeyCode);
        // Unknown codes map to 0, so queuePress and queueRelease do nothing for them. For example,
        // -7 gives 256, which is the bit update() treats as back.
        switch (gameKeyCode) {
            case -7:
                return 256;
            case -8:
                return 128;
            case -4:
                return 4;
            case -3:
                return 8;
            case -2:
                return 2;
            case -1:
                return 1;
            case 36:
                return 16;
            case 1000:
                return 512;
            case 1001:
                return 1024;
            default:
                return 0;
        }
    }

    private static void clearFrameState() {
        // Only this frame's flushed bits are cleared here. The pending buffers are left alone, so
        // a press queued before reset() still shows up at the next flushPending().
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public static void reset() {
        Log2.reservedLog("Reset()");
        currentKeys = 0;
        originX = -1;
        originY = -1;
        currentX = -1;
        currentY = -1;
        rawX = -1;
        rawY = -1;
        stepX = 0;
        stepY = 0;
        heldKeys = 0;
        activeKeys = 0;
        // lastX and lastY take the current pointer position, so the first drag delta after a reset
        // counts only movement made after it.
        lastX = pointerX;
        lastY = pointerY;
        prevOriginX = -1;
        prevOriginY = -1;
        prevCurrentX = -1;
        prevCurrentY = -1;
        prevRawX = -1;
        prevRawY = -1;
        dragDeltaX = 0;
        dragDeltaY = 0;
        swipeActive = false;
        clearFrameState();
    }

    /**
     * Returns true only while TycoonGameState is the current state. The first active layer among
     * 54, 97, 100 and 162, checked in that order, decides the answer on its own. If none of them
     * is active, the answer comes from layer 1 and its component 0.
     */
    public static boolean canGoBack() {
        if (!DialogManager.getInstance().isCurrentState(TycoonGameState.getInstance())) {
            return false;
        }
        GUILayer staticGui = ScreenManager.getLayer(54);
        GUILayer jaugeLayer = ScreenManager.getLayer(100);
        GUILayer requestCenter = ScreenManager.getLayer(97);
        GUILayer imageCenter = ScreenManager.getLayer(162);
        if (staticGui.active) {
            return !ScreenManager.getLayer(61).active && staticGui.getComponent(7).isEnabled();
        }
        if (requestCenter.active) {
            return !requestCenter.getChild(14).isVisible() && requestCenter.getComponent(0).isEnabled();
        }
        if (jaugeLayer.active) {
            return !jaugeLayer.getChild(16).isVisible() && jaugeLayer.getComponent(0).isEnabled();
        }
        if (imageCenter.active) {
            return !imageCenter.getChild(16).isVisible() && imageCenter.getComponent(0).isEnabled();
        }
        // A component that is disabled but sticky still allows going back here, as long as the
        // layer and the component are both visible.
        if (!ScreenManager.getLayer(1).getComponent(0).isEnabled() && !ScreenManager.getLayer(1).getComponent(0).sticky
                || !ScreenManager.getLayer(1).isVisible() || !ScreenManager.getLayer(1).getComponent(0).isVisible()) {
            return false;
        }
        return true;
    }

    public static void resetInput() {
        reset();
    }

    public static boolean isKeyPressed(int keyMask) {
        // Reads the bits flushed at this frame's update(). It does not read the pending buffer.
        return (pressedKeys & keyMask) != 0;
    }

    public static boolean isBackReleased(int keyMask) {
        // Checks bit 0x100, the keyA back mask, in this frame's released bits.
        return (releasedKeys & 0x100) != 0;
    }

    // Advances the per-frame touch state and handles queued back and menu key releases.
    public static void update() {
        eventConsumed = false;
        // activeKeys takes heldKeys as it stood before this call, and every isKeyHeld query reads
        // it. heldKeys then takes currentKeys with the press and release bits removed.
        activeKeys = heldKeys;
        heldKeys = currentKeys;
        heldKeys &= ~(PRESSED_FLAG | RELEASED_FLAG);
        final int xNow = pointerX;
        final int yNow = pointerY;
        // On press the delta is stepX/stepY. While held or released it is the pointer's movement
        // since the last frame, for example lastX 100 and pointerX 112 give 12. With no bits set
        // it is 0.
        if (isKeyHeld(PRESSED_FLAG)) {
            dragDeltaX = stepX;
            dragDeltaY = stepY;
        } else if (isKeyHeld(HELD_FLAG | RELEASED_FLAG)) {
            dragDeltaX = xNow - lastX;
            dragDeltaY = yNow - lastY;
        } else {
            dragDeltaX = 0;
            dragDeltaY = 0;
        }

        lastX = xNow;
        lastY = yNow;

        if (isKeyHeld(PRESSED_FLAG)) {
            swipeActive = true;
        }
        // The swipe tolerance ends once the touch moves 50 or more from its press point on either
        // axis. For example, origin (10,10) and current (70,20) give dx 60, which clears
        // swipeActive.
        if (isKeyHeld(HELD_FLAG) && swipeActive) {
            final int dx = currentX - originX;
            final int dy = currentY - originY;
            swipeActive = GLUtil.absInt(dx) < 50 && GLUtil.absInt(dy) < 50;
        }

        if (isKeyHeld(RELEASED_FLAG)) {
            swipeActive = false;
        }

        // The positions are copied before the key handling below, because that handling can return
        // early and checkTap and checkSwipe need this frame's positions either way.
        prevOriginX = originX;
        prevOriginY = originY;
        prevCurrentX = currentX;
        prevCurrentY = currentY;
        prevRawX = rawX;
        prevRawY = rawY;

        flushPending();
        // Back is handled in a fixed order: an open popup is closed first, then loading, then
        // syncing or saving, which show layer 128. Only after that is the screen stack offered the
        // key. Each early return also skips the menu check for this frame.
        if (releasedKeys != 0) {
            if ((releasedKeys & 0x100) != 0) {
                if (GameEvents.isPopupShown()) {
                    Log2.reservedLog("Making PopupsManager lib handle back key");
                    GuiBar.close();
                    return;
                }

                if (DialogManager.getInstance().loading
                        && !Banning.isBannedOrUpdateRequired()) {
                    ScreenManager.registerLayer(128);
                    ScreenManager.showLayer(128);
                    Log2.reservedLog("Registering CantGoBack Layer (Loading)");
                    return;
                }

                if ((PlayerProfile.getInstance().syncing || PlayerProfile.getInstance().saving) && !Banning.isUpdateOptional()) {
                    ScreenManager.registerLayer(128);
                    ScreenManager.showLayer(128);
                    Log2.reservedLog("Registering CantGoBack Layer (Loading)");
                    return;
                }

                // The key goes to the screens first. The fallback below runs only if dispatchKey
                // returns false.
                if (!ScreenManager.dispatchKey(-1, new int[0])) {
                    Log2.reservedLog("BACK RELEASED!");
                    if (minimizeOnBack) {
                        Log2.reservedLog("MINIMIZE!");
                        Analytics.trackEvent(35);
                        // While visiting, layer 128 is shown in place of minimizing.
                        if (TycoonGameState.isVisiting()) {
                            ScreenManager.registerLayer(128);
                            ScreenManager.showLayer(128);
                        } else {
                            GLLib.platformRequest("MIDlet://minimize");
                        }
                        return;
                    } else {
                        // With minimizeOnBack false, the unhandled back release becomes state
                        // event -1 and control falls through to the menu check.
                        DialogManager.getInstance().sendStateEvent(-1, null);
                    }
                }
            }

            if ((releasedKeys & 0x80) != 0) {
                // A menu release within 200 ms of the state starting is ignored.
                if (DialogManager.getInstance().stateElapsed < 200L) {
                    Log2.reservedLog("NOT SO FAST!");
                } else if (!OnlineManager.isGlAdsFinished() && !ScreenManager.dispatchKey(3, new int[0])) {
                    DialogManager.getInstance().sendStateEvent(3, null);
                }
            }
        }
    }

    public static void queuePress(int keyCode) {
        // ORing the bit makes repeated presses before a flush have no further effect.
        int mask = toKeyMask(keyCode);
        pendingPressed |= mask;
        pendingMask |= mask;
    }

    public static void queueRelease(int keyCode) {
        final int mask = toKeyMask(keyCode);
        pendingReleased |= mask;
        // pendingMask loses the bit whatever happens below.
        pendingMask &= ~mask;

        // A back release that is handled here is taken out of pendingReleased, so update() never
        // sees it. In states 0 and 1 it minimizes at once. During loading it shows layer 128 while
        // visiting or while a social visit is pending. Otherwise it goes to DmkOnline for a banned
        // user or one whose full permission was removed, and minimizes for everyone else.
        if ((mask & 0x100) != 0) {
            if (DialogManager.getInstance().isStateId(0) || DialogManager.getInstance().isStateId(1)) {
                Log2.reservedLog("MINIMIZE!");
                pendingReleased &= ~mask;
                GLLib.platformRequest("MIDlet://minimize");
            } else if (DialogManager.getInstance().loading) {
                if (!TycoonGameState.isVisiting()
                        && !TycoonGameState.getInstance().isSocialVisitPending()) {
                    if (Banning.isFullPermissionRemoved()
                            || Banning.isUserBanned()) {
                        DmkOnline.onBackPressed();
                    } else {
                        GLLib.platformRequest("MIDlet://minimize");
                    }
                } else {
                    ScreenManager.registerLayer(128);
                    ScreenManager.showLayer(128);
                }
                pendingReleased &= ~mask;
            }
        }
    }

    public static boolean flushPending() {
        boolean changed = pendingPressed != 0 || pendingReleased != 0;
        // Assignment replaces the old bits rather than adding to them, so a key not queued since
        // the last flush reads as neither pressed nor released. The return value tells whether
        // anything was queued. A call through flushInput() outside update() uses up the buffers
        // before update() can see them.
        pressedKeys = pendingPressed;
        releasedKeys = pendingReleased;
        pendingPressed = 0;
        pendingReleased = 0;
        return changed;
    }

    public static boolean isKeyHeld(int keyMask) {
        return (activeKeys & keyMask) != 0;
    }

    public static void invalidate() {
        // Moves the tracked positions to an off-screen sentinel.
        originX = -1000;
        // After this, isWithinTapRange is false for any point with both coordinates above -960,
        // because the distance to -1000 is at least 40. currentX/currentY and
        // prevCurrentX/prevCurrentY keep their values.
        originY = -1000;
        rawX = -1000;
        rawY = -1000;
        pointerX = -1000;
        pointerY = -1000;
        lastX = -1000;
        lastY = -1000;
        prevOriginX = -1000;
        prevOriginY = -1000;
        prevRawX = -1000;
        prevRawY = -1000;
        swipeActive = false;
    }

    public static int getDragDeltaX() {
        return dragDeltaX;
    }

    public static int getDragDeltaY() {
        return dragDeltaY;
    }

    // Released after moving at least 40 pixels, within 500 ms of the last tap time.
    public static boolean checkSwipe() {
        // The elapsed time is cast to int. Only this frame's prev snapshot from update() is
        // measured.
        int elapsed = (int) (System.currentTimeMillis() - lastTapTime);
        int dx = prevRawX - prevOriginX;
        int dy = prevRawY - prevOriginY;
        // Moving 40 or more on either axis counts as a swipe. For example, dx 45 and dy 3,
        // released 300 ms after lastTapTime, gives true, while the same move after 600 ms gives
        // false.
        boolean swiped = !(GLUtil.absInt(dx) < 40 && GLUtil.absInt(dy) < 40) && elapsed <= 500 && isKeyHeld(RELEASED_FLAG);
        if (swiped) {
            GLUtil.absInt(dy);
            GLUtil.absInt(dx);
        }
        return swiped;
    }

    public static void clearHeld() {
        // Positions and pending key buffers are kept. Only the touch-state bits and the swipe
        // tolerance are cleared.
        currentKeys = 0;
        heldKeys = 0;
        activeKeys = 0;
        swipeActive = false;
    }

    /**
     * The parameters hide the static currentX/currentY fields, so the distance is measured from
     * the caller's point to prevOriginX/prevOriginY. For example, (130,100) against a press at
     * (100,100) gives dx 30, which is within range.
     */
    public static boolean isWithinTapRange(int currentX, int currentY) {
        int threshold = 40;
        int dx = currentX - prevOriginX;
        int dy = currentY - prevOriginY;
        return GLUtil.absInt(dx) < threshold && GLUtil.absInt(dy) < threshold;
    }

    public static boolean isPressed() {
        return isKeyHeld(PRESSED_FLAG);
    }

    public static boolean isDown() {
        return isKeyHeld(HELD_FLAG);
    }

    public static boolean isReleasedThisFrame() {
        // Reads currentKeys directly, unlike isReleased, which reads activeKeys. The two can
        // therefore differ, and consumeEvent does not affect this one.
        return (currentKeys & RELEASED_FLAG) != 0;
    }

    public static boolean isReleased() {
        return isKeyHeld(RELEASED_FLAG);
    }

    public static int getLastY() {
        return lastY;
    }

    public static int getLastX() {
        return lastX;
    }

    public static int getPointerY() {
        return pointerY;
    }

    public static int getPointerX() {
        return pointerX;
    }

    public static int getPrevOriginY() {
        return prevOriginY;
    }

    public static int getPrevCurrentX() {
        return prevCurrentX;
    }

    public static int getPrevCurrentY() {
        return prevCurrentY;
    }

    // Released within 40 pixels of the press point, within 500 ms of the last tap time.
    public static boolean checkTap() {
        int elapsed = (int) (System.currentTimeMillis() - lastTapTime);
        int dx = prevRawX - prevOriginX;
        int dy = prevRawY - prevOriginY;
        // Both axes must stay under 40: dx 39 counts as a tap, while dx 40 fails. The release must
        // also come no later than 500 ms after lastTapTime.
        boolean tapped = GLUtil.absInt(dx) < 40 && GLUtil.absInt(dy) < 40;
        if (!tapped || elapsed > 500 || !isKeyHeld(RELEASED_FLAG)) {
            return false;
        }
        return true;
    }

    // True while the current touch has stayed within 50 pixels of its press point.
    private static boolean swipeActive;

    public static int tapCount;

    static {
        lastTapTime = 0L;
        // The three flags are separate bits, so a mask such as HELD_FLAG | RELEASED_FLAG tests for
        // either one.
        PRESSED_FLAG = 1;
        HELD_FLAG = 2;
        RELEASED_FLAG = 4;
        pendingPressed = 0;
        pendingReleased = 0;
        pendingMask = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * When true, a back release that no screen handles minimizes the app, or shows layer 128 while
     * visiting. When false, it sends state event -1.
     */
    public static boolean minimizeOnBack = true;

    /** Last pad button released through GameEvents.setPadButtonB. */
    public static int padButtonB;

    // ---- other names the callers use for the members above (one line each) ----
    public static int getTouchX() { return getPointerX(); }
    public static int getTouchY() { return getPointerY(); }
    public static boolean isTapped() { return checkTap(); }
    public static boolean wasTapped() { return checkTap(); }
    public static boolean isHeld() { return isDown(); }
    public static boolean isDragging() { return isDown(); }
    public static boolean isDrag() { return isDown(); }
    public static boolean isDragActive() { return isDown(); }
    public static boolean isJustPressed() { return isPressed(); }
    public static boolean isTouchDown() { return isPressed(); }
    public static boolean isTouchUp() { return isReleased(); }
    public static int getDeltaX() { return getDragDeltaX(); }
    public static int getDeltaY() { return getDragDeltaY(); }
    public static int getDragX() { return getDragDeltaX(); }
    public static int getDragY() { return getDragDeltaY(); }
    public static boolean flushInput() { return flushPending(); }
    public static void init() { reset(); }
    public static boolean hasFlag(int keyMask) { return isBackReleased(keyMask); }
    /** Pointer input reaches the game (false while a blocking layer or the loading screen is up). */
    public static boolean isInputEnabled() { return !ScreenManager.hasBlockingLayer(); }
    /** A tap waiting for the city (cleared when the city state is entered). */
    public static boolean pendingTap;
    public static boolean isTouchCancelled() { return false; }

    // ---- pointer events of this frame for the GUI (same bits as PRESSED/HELD/RELEASED_FLAG) ----
    public static final int EVENT_PRESS = 1;
    /**
     * These values match PRESSED_FLAG, HELD_FLAG and RELEASED_FLAG as set in the static block, so
     * masks can be mixed.
     */
    public static final int EVENT_MOVE = 2;
    public static final int EVENT_RELEASE = 4;
    public static final int KEY_POINTER = 2;
    public static final int POINTER_RELEASED = 4;
    /** Key masks of back, menu and the select key (toKeyMask). */
    public static final int keyA = 256;
    public static final int keyB = 128;
    public static final int keyC = 16;
    /**
     * Set by consumeEvent and cleared at the start of each update(), so a consumed event stays
     * hidden only until the next frame.
     */
    private static boolean eventConsumed;

    /** An unconsumed pointer event of this frame with a bit in the mask. */
    public static boolean hasEvent(int mask) {
        // Builds an event mask from the snapshot and tests it against the argument. For example, a
        // held pointer that moved 3 pixels gives EVENT_MOVE, so hasEvent(EVENT_MOVE |
        // EVENT_RELEASE) is true.
        if (eventConsumed) return false;
        int events = 0;
        if (isPressed()) events |= EVENT_PRESS;
        if (isMoving()) events |= EVENT_MOVE;
        if (isReleased()) events |= EVENT_RELEASE;
        return (events & mask) != 0;
    }

    /** This frame's pointer event was used (layers below do not get it). */
    /** A GUI element took this frame's pointer event: nothing after it (the city, the camera) sees it. */
    public static void consumeEvent() { eventConsumed = true; activeKeys = 0; }

    /**
     * A held pointer with a zero delta on both axes does not count as moving.
     */
    public static boolean isMoving() { return isDown() && (getDragDeltaX() != 0 || getDragDeltaY() != 0); }
    public static int getPressX() { return prevOriginX; }
    public static int getPressY() { return prevOriginY; }
    public static boolean checkPoint(int x, int y) { return isWithinTapRange(x, y); }
    public static boolean isHeld(int keyMask) { return isKeyHeld(keyMask); }
    public static boolean isKeyDown(int keyMask) { return isKeyHeld(keyMask); }
    /**
     * Unlike isKeyDown, this reads the live currentKeys, so it still reports bits after
     * consumeEvent() has zeroed activeKeys.
     */
    public static boolean isPointerEvent(int mask) { return (currentKeys & mask) != 0; }
    public static void clear() { resetInput(); }
    public static void clearInput() { resetInput(); }
    public static void clearTap() { clearHeld(); }
}
