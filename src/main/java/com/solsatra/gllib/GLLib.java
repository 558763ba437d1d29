/*
 * Serves as the abstract canvas base of the game core and as its static toolkit. A constructor
 * given a midlet object publishes the core into the static fields (instance, config, midlet,
 * activity, context). init() then sizes the pointer arrays, starts the renderer and shaders, runs
 * initialize() and shows the canvas. Each renderer frame calls runFrame, which measures
 * frameDelta, turns queued pointer events into states, lets update() tick and draw between
 * GlBatch.beginFrame and endFrame, ages buttons and clears one-frame key presses. Key, pointer,
 * text and checksum state sit in static fields shared by every caller, so the last core built with
 * a midlet is the one that runs.
 */
package com.solsatra.gllib;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.solsatra.android.GAND.GloftDMKP.solsatra.events.XxteaCipher;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.gllib.color.ColorFilter;
import com.solsatra.gllib.config.GameListener;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.iap.Billing;
import com.solsatra.gllib.shader.ShaderManager;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.FrameBufferHolder;
import com.solsatra.gllib.tilemap.PushNotifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.json.JSONObject;

/**
 * Engine base of the game core: owns the application statics (context, midlet, frame time), runs
 * one frame per renderer callback (pointer states, update, renderer flush) and offers the static
 * helpers the game calls (screen, clip and drawing forwards to GlBatch, input, bytes, packs, texts,
 * platform requests). Drawing happens inside update(); the renderer is begun before and flushed
 * after it.
 */
public abstract class GLLib extends Canvas {

    /** Hook for CRM actions (GameHub). */
    public interface CrmCallback {
        /**
         * accepted and the action object reach the constructor's callback, which hands both to
         * onJsonResponse of that core.
         */
        void onCrmAction(boolean accepted, JSONObject action);
    }

    /**
     * Replaced by every core built with a midlet; runTask drives its frames and getUtil returns
     * it.
     */
    public static GLLib instance;
    /**
     * Set only when the constructor's object is a MIDlet; without it, property lookups give null,
     * platform requests give false and quitApp only notifies listeners.
     */
    public static MIDlet midlet;
    /**
     * An Activity argument sets activity and context together; any other Context argument sets
     * only context.
     */
    public static Activity activity;
    public static Context context;
    /** Source of application properties: config.getProperty(key). */
    public static GLLib config;
    /**
     * Built by the constructor to forward every CRM action to that core's onJsonResponse.
     */
    public static CrmCallback crmCallback;
    /** Current off-screen target, null when drawing to the screen. */
    public static FrameBufferHolder renderTarget;
    /** Milliseconds of the last frame; writable (GameLauncher clamps it). */
    public static int frameDelta;
    /** Sprite scale meaning "unchanged": sprites take scales in percent. */
    public static float unitScale = 100f;
    public static float viewScale = 1f;
    public static float defaultScale = 100f;
    /** True while the application is hidden (between hideNotify and showNotify). */
    public static boolean appHidden;

    private static final String TAG = "GLLib";
    /**
     * Hear onResume and onQuit in insertion order; addListener keeps each listener only once.
     */
    private static final ArrayList<GameListener> listeners = new ArrayList<GameListener>();
    /**
     * Indexed by key code & 511, so every code lands inside 0..511 (for example -1 uses slot 511).
     * keysDown stays set until release, keysPressed only until the end of the next frame.
     */
    private static final boolean[] keysDown = new boolean[512];
    private static final boolean[] keysPressed = new boolean[512];
    /**
     * 0 means no frame has run since the last start(), so the next frameDelta is 0 rather than the
     * time spent paused.
     */
    private static long lastFrameTime;
    /**
     * Size from the last onSurfaceChanged, the final fallback of getScreenWidth and
     * getScreenHeight; 0 before the first call.
     */
    private static int surfaceWidth;
    private static int surfaceHeight;
    private static int arrayMode;
    /**
     * MD5 state that updateChecksum adds to; null until the first update and again after
     * getChecksum or resetChecksum.
     */
    private static MessageDigest checksumDigest;
    /** Language text chunks 0..15, then the slot of a named text pack (loadTextPack(String)). */
    private static String[][] textChunks = new String[17][];

    /**
     * Display the canvas is shown on in init; if it is not a Display, Display.getDisplay(midlet)
     * is used.
     */
    protected Object display;
    /**
     * Guards start and pause so that onResume and onPause fire only on a real change.
     */
    private boolean running;
    /**
     * Lets init run its setup once per object.
     */
    private boolean initialized;

    public GLLib(Object midletObject, Object displayObject) {
        super();
        display = displayObject;
        // A core built without a midlet (NullGLLib) only answers site queries and leaves the
        // application statics alone.
        if (midletObject != null) {
            // The newest core built with a midlet replaces any earlier one as both instance and
            // config.
            instance = this;
            config = this;
            // The CRM hands its actions to the running core's JSON hook.
            crmCallback = new CrmCallback() {
                public void onCrmAction(boolean accepted, JSONObject action) {
                    onJsonResponse(accepted, action);
                }
            };
            // An object that is both a MIDlet and an Activity fills midlet, activity and context.
            if (midletObject instanceof MIDlet) {
                midlet = (MIDlet) midletObject;
            }
            if (midletObject instanceof Activity) {
                activity = (Activity) midletObject;
                context = activity;
            } else if (midletObject instanceof Context) {
                context = (Context) midletObject;
            }
        }
    }

    // ------------------------------------------------------------------ lifecycle

    /** One-time setup: packs, pointers, shaders, renderer; then initialize() and show the canvas. */
    public void init() {
        // A second call returns at once, so pointer arrays, shaders and the shown screen are set
        // up only once.
        if (initialized) {
            return;
        }
        initialized = true;
        // Pack names come from the asset listing, which needs context; without it the pack list is
        // empty.
        PackManager.setPackNames(listPackNames());
        GLUtil.setRandomSeed(System.currentTimeMillis());
        // Every pointer array holds textureSize + 1 entries, while Canvas.MAX_POINTERS below is
        // set to textureSize itself.
        int pointers = com.solsatra.gllib.settings.FeatureFlags.textureSize + 1;
        RenderSurface.pointerXs = new int[pointers];
        RenderSurface.pointerYs = new int[pointers];
        RenderSurface.pointerPrevXs = new int[pointers];
        RenderSurface.pointerPrevYs = new int[pointers];
        RenderSurface.pointerStates = new int[pointers];
        RenderSurface.pointerPrevStates = new int[pointers];
        RenderSurface.pointerHeldStates = new int[pointers];
        RenderSurface.pressedPointers = new boolean[pointers];
        RenderSurface.releasedPointers = new boolean[pointers];
        RenderSurface.draggedPointers = new boolean[pointers];
        RenderSurface.activeButtons = new ArrayList<com.solsatra.gllib.ui.Button>();
        RenderSurface.expiredButtons = new ArrayList<com.solsatra.gllib.ui.Button>();
        // If neither MIDlet nor Canvas reports a size yet, GlBatch starts with the last surface
        // size, which is 0 before the first onSurfaceChanged.
        GlBatch.init(getScreenWidth(), getScreenHeight());
        ShaderManager.loadShaders();
        // Subclass setup runs once the renderer and shaders exist; Canvas.MAX_POINTERS is set only
        // after it returns.
        initialize();
        Canvas.MAX_POINTERS = com.solsatra.gllib.settings.FeatureFlags.textureSize;
        // Only a core with a midlet becomes the current screen; without one, the canvas is never
        // shown here.
        if (midlet != null) {
            Display shown = display instanceof Display ? (Display) display : Display.getDisplay(midlet);
            shown.setCurrent(this);
        }
    }

    /** Hook for subclasses, called once from init(). */
    public void initialize() {
    }

    /** Starts (or restarts) running frames. */
    public void start() {
        if (!running) {
            running = true;
            // Clearing the last frame time makes the first frame after a start or restart report a
            // delta of 0.
            lastFrameTime = 0L;
            // onResume notifies every listener, so an override that skips super.onResume leaves
            // them unnotified.
            onResume();
        }
    }

    /** Stops running frames until the next start(). */
    public void pause() {
        if (running) {
            running = false;
            onPause();
        }
    }

    public void onPause() {
    }

    public void onResume() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResume();
        }
    }

    public void onShowNotify() {
        appHidden = false;
    }

    public void onHideNotify() {
        appHidden = true;
    }

    /** Per-frame game hook; the base runs the game's updateGame(). */
    public void update() {
        updateGame();
    }

    public void updateGame() {
    }

    public void onJsonResponse(boolean isReady, JSONObject response) {
    }

    public void onRequestCompleted(com.solsatra.gllib.stream.HttpResponse response) {
    }

    /**
     * The base core knows no sites: no code for any id and -1 as the default; subclasses give the
     * real answers.
     */
    public String getSiteCode(int siteId) {
        return null;
    }

    public int getDefaultSiteId() {
        return -1;
    }

    // ------------------------------------------------------------------ renderer hooks (Canvas)

    @Override
    public void onSurfaceCreated() {
        // Runs for each new GL context; shaders are loaded again because objects from an earlier
        // context do not carry over.
        GlBatch.onContextCreated();
        ShaderManager.loadShaders();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Stored as the last fallback for getScreenWidth and getScreenHeight, after the MIDlet and
        // Canvas sizes.
        surfaceWidth = width;
        surfaceHeight = height;
        GlBatch.setViewport(width, height);
    }

    @Override
    public void onDrawFrame() {
        runFrame();
    }

    /** Body of GLLibTask: one frame of the current core. */
    static void runTask() {
        // Does nothing until a core built with a midlet exists.
        if (instance != null) {
            instance.runFrame();
        }
    }

    /** One frame: time, pointer states, renderer begin, update() (game tick and draw), flush. */
    public void runFrame() {
        long now = System.currentTimeMillis();
        // Frames at 1000 and 1016 ms give 16, and the first frame after start() gives 0. The int
        // cast holds for gaps under about 24 days.
        frameDelta = lastFrameTime == 0L ? 0 : (int) (now - lastFrameTime);
        lastFrameTime = now;
        // Pointer states are settled before update(), so the game sees this frame's press, drag or
        // release.
        updatePointerStates();
        // Everything update() draws is gathered between beginFrame and endFrame.
        GlBatch.beginFrame(getScreenWidth(), getScreenHeight());
        update();
        GlBatch.endFrame();
        // Buttons age by the same delta, after the frame has been drawn.
        RenderSurface.updateButtons(frameDelta);
        // Clearing here limits keysPressed to the frame that follows the press.
        Arrays.fill(keysPressed, false);
    }

    // ------------------------------------------------------------------ input

    @Override
    public void keyPressed(int key) {
        // Masking keeps any key code inside the 512-entry arrays; 513 and 1 share a slot.
        int k = key & 511;
        keysDown[k] = true;
        keysPressed[k] = true;
    }

    @Override
    public void keyReleased(int key) {
        keysDown[key & 511] = false;
    }

    @Override
    public void setPointerIndex(int id) {
        // The pointer chosen here receives the pointer events that follow.
        RenderSurface.setCurrentPointer(id);
    }

    @Override
    public void pointerPressed(int x, int y) {
        RenderSurface.onPointerPressed(x, y);
    }

    @Override
    public void pointerDragged(int x, int y) {
        RenderSurface.onPointerDragged(x, y);
    }

    @Override
    public void pointerReleased(int x, int y) {
        RenderSurface.onPointerReleased(x, y);
    }

    /**
     * Turns the events collected since the last frame into pointer states: 1 pressed, 3 dragged,
     * 4 held down, 2 released, 0 up. A press and release in one frame give 1 now and 2 next frame.
     */
    private static void updatePointerStates() {
        // Nothing to do before init() has allocated the pointer arrays.
        if (RenderSurface.pointerStates == null) {
            return;
        }
        // With more than one pointer configured, each pointer has its own flags and state.
        // Otherwise only pointer 0 is tracked, through pressedFlag, releasedFlag, draggedFlag and
        // pointerState.
        int count = com.solsatra.gllib.settings.FeatureFlags.textureSize > 1 ? RenderSurface.pointerStates.length : 1;
        for (int i = 0; i < count; i++) {
            boolean multi = count > 1;
            boolean pressed = multi ? RenderSurface.pressedPointers[i] : RenderSurface.pressedFlag;
            boolean released = multi ? RenderSurface.releasedPointers[i] : RenderSurface.releasedFlag;
            boolean dragged = multi ? RenderSurface.draggedPointers[i] : RenderSurface.draggedFlag;
            int state = multi ? RenderSurface.pointerStates[i] : RenderSurface.pointerState;
            int next;
            // Press outranks release, which outranks drag. A press also drops a drag queued in the
            // same frame, while a queued release waits for the next frame.
            if (pressed) {
                next = 1;
                if (multi) {
                    RenderSurface.pressedPointers[i] = false;
                } else {
                    RenderSurface.pressedFlag = false;
                }
                if (multi) {
                    RenderSurface.draggedPointers[i] = false;
                } else {
                    RenderSurface.draggedFlag = false;
                }
            } else if (released) {
                // A release also drops a pending drag, so the pointer shows 2 for one frame and
                // then 0.
                next = 2;
                if (multi) {
                    RenderSurface.releasedPointers[i] = false;
                    RenderSurface.draggedPointers[i] = false;
                } else {
                    RenderSurface.releasedFlag = false;
                    RenderSurface.draggedFlag = false;
                }
            } else if (dragged) {
                next = 3;
                if (multi) {
                    RenderSurface.draggedPointers[i] = false;
                } else {
                    RenderSurface.draggedFlag = false;
                }
            } else if (state == 1 || state == 3) {
                // With no new event, 1 (pressed) and 3 (dragged) become 4 (held), and 0 and 4 stay
                // as they are.
                next = 4;
            } else if (state == 2) {
                // Released lasts exactly one frame; then the pointer is up.
                next = 0;
            } else {
                next = state;
            }
            // Only changes are written, so setPointerState runs once per transition rather than
            // every frame.
            if (next != state) {
                RenderSurface.setPointerState(i, next);
            }
        }
    }

    public static int getPointerX(int pointer) {
        return RenderSurface.getPointerX(pointer);
    }

    public static int getPointerY(int pointer) {
        return RenderSurface.getPointerY(pointer);
    }

    /** A finger is on the screen (pressed, dragged or held this frame). */
    public static boolean isPointerDown(int pointer) {
        return RenderSurface.isPointerHeldDown(pointer);
    }

    public static boolean isPointerHeld(int pointer) {
        return RenderSurface.isPointerHeldDown(pointer);
    }

    /** True in the frame the pointer went down. */
    public static boolean isPointerPressed(int pointer) {
        if (RenderSurface.pointerStates == null) {
            return false;
        }
        // With a single tracked pointer the argument is ignored and pointerState answers for every
        // index.
        int state = com.solsatra.gllib.settings.FeatureFlags.textureSize > 1
                ? RenderSurface.pointerStates[pointer] : RenderSurface.pointerState;
        // State 1 lasts only one frame; the next updatePointerStates turns it into 4.
        return state == 1;
    }

    public static boolean isKeyPressed(int key) {
        // Reads keysDown, so the answer stays true on every frame until the key is released.
        return keysDown[key & 511];
    }

    /** Drops keys and pointer events, e.g. on a state switch. */
    public static void resetInput() {
        // Pointer states go to 0 as well, so a finger held across the reset reads as up until its
        // next event.
        Arrays.fill(keysDown, false);
        Arrays.fill(keysPressed, false);
        RenderSurface.pressedFlag = false;
        RenderSurface.releasedFlag = false;
        RenderSurface.draggedFlag = false;
        if (RenderSurface.pointerStates != null) {
            Arrays.fill(RenderSurface.pressedPointers, false);
            Arrays.fill(RenderSurface.releasedPointers, false);
            Arrays.fill(RenderSurface.draggedPointers, false);
            Arrays.fill(RenderSurface.pointerStates, 0);
        }
        RenderSurface.pointerState = 0;
    }

    // ------------------------------------------------------------------ screen and time

    public static int getScreenWidth() {
        // Order of preference: MIDlet size, then Canvas size, then the last surface size; 0 or
        // less counts as unknown.
        if (MIDlet.width > 0) {
            return MIDlet.width;
        }
        return Canvas.screenWidth > 0 ? Canvas.screenWidth : surfaceWidth;
    }

    public static int getScreenHeight() {
        if (MIDlet.height > 0) {
            return MIDlet.height;
        }
        return Canvas.screenHeight > 0 ? Canvas.screenHeight : surfaceHeight;
    }

    /** Display cutout inset measured by the launcher (device pixels). */
    public static int getScreenOffset() {
        return com.solsatra.android.wrapper.AppPaths.cutoutInset;
    }

    public static int getFrameDelta() {
        return frameDelta;
    }

    public static int getFrameTime() {
        return frameDelta;
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Local clock corrected by the offset to the server clock (GLUtil.setTimeOffset). */
    public static long getServerTime() {
        // A timeOffset of 5000 puts the server clock 5 s ahead of the local one.
        return System.currentTimeMillis() + GLUtil.timeOffset;
    }

    // ------------------------------------------------------------------ drawing (renderer forwards)

    public static void setColor(int rgb) {
        // The OR forces full opacity whatever the upper bits hold: 0x336699 becomes 0xFF336699.
        GlBatch.setColorArgb(0xFF000000 | rgb);
    }

    public static void setColorRGB(int rgb) {
        GlBatch.setColorArgb(0xFF000000 | rgb);
    }

    public static void setColorARGB(int argb) {
        GlBatch.setColorArgb(argb);
    }

    public static void fillRect(float x, float y, float w, float h) {
        GlBatch.fillRect(x, y, w, h);
    }

    public static void drawRect(float x, float y, float w, float h) {
        // Four edge lines run from corner (x,y) to corner (x+w,y+h), so the outline spans w by h.
        GlBatch.drawLine(x, y, x + w, y);
        GlBatch.drawLine(x + w, y, x + w, y + h);
        GlBatch.drawLine(x + w, y + h, x, y + h);
        GlBatch.drawLine(x, y + h, x, y);
    }

    public static void drawLine(float x1, float y1, float x2, float y2) {
        GlBatch.drawLine(x1, y1, x2, y2);
    }

    public static void fillTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        GlBatch.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /** Arc outline inside the box (x,y,w,h) from startAngle over arcAngle degrees. */
    public static void drawArc(float x, float y, int w, int h, int startAngle, int arcAngle) {
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        // One segment per 10 degrees with at least 4: a full 360 gives 36 segments, and a
        // 30-degree arc gives 4.
        int steps = Math.max(4, Math.abs(arcAngle) / 10);
        float px = 0f;
        float py = 0f;
        for (int s = 0; s <= steps; s++) {
            // The angle is worked out in double, so fractional degrees per step are kept.
            double a = Math.toRadians(startAngle + arcAngle * s / (double) steps);
            float nx = cx + (float) Math.cos(a) * w / 2f;
            // y is subtracted because screen y grows downward while angles turn counter-clockwise,
            // so 90 degrees is the top of the box.
            float ny = cy - (float) Math.sin(a) * h / 2f;
            // The first rim point only seeds the previous point; lines begin at the second one.
            if (s > 0) {
                GlBatch.drawLine(px, py, nx, ny);
            }
            px = nx;
            py = ny;
        }
    }

    /** Filled pie inside the box (x,y,w,h) from startAngle over arcAngle degrees. */
    public static void fillArc(float x, float y, int w, int h, int startAngle, int arcAngle) {
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        int steps = Math.max(4, Math.abs(arcAngle) / 10);
        float px = 0f;
        float py = 0f;
        for (int s = 0; s <= steps; s++) {
            double a = Math.toRadians(startAngle + arcAngle * s / (double) steps);
            float nx = cx + (float) Math.cos(a) * w / 2f;
            float ny = cy - (float) Math.sin(a) * h / 2f;
            if (s > 0) {
                // Each step adds one slice, a triangle from the centre to two neighbouring rim
                // points.
                GlBatch.fillTriangle(cx, cy, px, py, nx, ny);
            }
            px = nx;
            py = ny;
        }
    }

    public static void drawEllipse(float x, float y, float w, float h) {
        // The casts truncate the width and height to whole pixels before the arc is traced.
        drawArc(x, y, (int) w, (int) h, 0, 360);
    }

    /** Vertical gradient from colour top to colour bottom (ARGB); steps is unused by GL. */
    public static void fillGradientRect(float x, float y, float w, float h, int top, int bottom, int steps) {
        GlBatch.fillGradientRect(x, y, w, h, top, bottom);
    }

    public static void fillGradientRectBlended(float x, float y, float w, float h, int top, int bottom, int steps) {
        // Blend mode 2 applies only to this fill; the earlier mode is restored, so later drawing
        // is unaffected.
        int mode = GlBatch.getBlendMode();
        GlBatch.setBlendMode(2);
        GlBatch.fillGradientRect(x, y, w, h, top, bottom);
        GlBatch.setBlendMode(mode);
    }

    /** Draws the whole texture scaled into (w,h) at (x,y) positioned by the MIDP anchor. */
    public static void drawImageScaled(PushNotifier texture, int x, int y, int anchor, int w, int h) {
        if (texture == null) {
            return;
        }
        // Anchor bits: 1 centres and 8 right-aligns horizontally; 2 centres and 32 bottom-aligns
        // vertically; with none, (x,y) is the top-left. With w 100 and anchor 1, x 200 starts the
        // drawing at 150.
        if ((anchor & 1) != 0) {
            x -= w / 2;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        if ((anchor & 2) != 0) {
            y -= h / 2;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        // The scale maps texture pixels to the target size, so a 64-pixel texture drawn 128 wide
        // gets 2.0; the returned count of pushed transforms is popped afterwards.
        int pushed = GlBatch.pushTransform(x, y, (float) w / texture.getWidth(), (float) h / texture.getHeight(), 0f);
        GlBatch.drawTexture(texture, 0, 0, texture.getWidth(), texture.getHeight(), 0f, 0f, 0);
        GlBatch.popTransforms(pushed);
    }

    /** Renderer flush before a palette or colour change. */
    public static void syncState() {
        GlBatch.flush();
    }

    // ------------------------------------------------------------------ clip

    public static void setClip(int x, int y, int w, int h) {
        GlBatch.setClip(x, y, w, h);
    }

    /** Intersects the clip with the given rectangle. */
    public static void clipRect(int x, int y, int w, int h) {
        // Clip (0,0,100,100) and rectangle (50,80,100,50) give (50,80,50,20); rectangles that do
        // not overlap give a zero-size clip.
        int x0 = Math.max(x, getClipX());
        int y0 = Math.max(y, getClipY());
        int x1 = Math.min(x + w, getClipX() + getClipWidth());
        int y1 = Math.min(y + h, getClipY() + getClipHeight());
        GlBatch.setClip(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
    }

    public static int getClipX() {
        return GlBatch.getClipX();
    }

    public static int getClipY() {
        return GlBatch.getClipY();
    }

    public static int getClipWidth() {
        return GlBatch.getClipWidth();
    }

    public static int getClipHeight() {
        return GlBatch.getClipHeight();
    }

    // ------------------------------------------------------------------ colour filter

    private static ColorFilter colorFilter;

    /** Sprite recolouring is off unless a filter has been set. */
    public static boolean hasColorFilter() {
        return colorFilter != null;
    }

    public static void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
    }

    public static ColorFilter getColorFilter() {
        return colorFilter;
    }

    public static ColorFilter getCurrentColorFilter() {
        return colorFilter;
    }

    /** No per-sprite filters are configured: the current filter stays. */
    public static ColorFilter findColorFilter(String spriteName, int id) {
        return colorFilter;
    }

    public static int applyColorFilter(int argb, ColorFilter filter) {
        // Without a filter the colour passes through unchanged.
        return filter == null ? argb : filter.apply(argb);
    }

    // ------------------------------------------------------------------ logging and diagnostics

    public static void log(String message) {
        // String.valueOf logs a null message as "null" rather than failing.
        Log.d(TAG, String.valueOf(message));
    }

    /** Logs under tag (GLLib when empty) at an android.util.Log priority (2..7). */
    public static void log(String message, String tag, int level) {
        // The priority is clamped into VERBOSE..ASSERT, so 0 logs as VERBOSE and 9 as ASSERT.
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)),
                tag == null || tag.length() == 0 ? TAG : tag, String.valueOf(message));
    }

    public static void debugLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void reportError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    // Hooks left without arguments in the callers: they mark checks and error sites and do not
    // interrupt the caller.
    public static void debugAssert() {
    }

    public static void debugCheck() {
    }

    public static void assertFailed() {
    }

    public static void reportError() {
    }

    public static void reportIoError() {
    }

    public static void reportException() {
    }

    public static void handleException() {
    }

    public static void handleIOException() {
    }

    public static void handleError() {
    }

    public static void logException() {
    }

    public static void onError() {
    }

    public static void trace() {
    }

    public static void debugTrace() {
    }

    public static void traceError() {
    }

    public static void traceResource(int index) {
    }

    public static void onNetworkRequest() {
    }

    // ------------------------------------------------------------------ platform and properties

    public static String getAppProperty(String key) {
        // Without a midlet every application property is null.
        return midlet == null ? null : midlet.getAppProperty(key);
    }

    public static String getProperty(String key) {
        return getAppProperty(key);
    }

    public static String getSystemProperty(String key) {
        String value = getAppProperty(key);
        // Application properties win; only keys they lack fall back to Java system properties.
        return value != null ? value : System.getProperty(key);
    }

    public static Context getContext() {
        return context;
    }

    public static String getPrefsName() {
        // Without a context the name is just "gllib"; otherwise the package name goes in front, so
        // package pkg gives "pkg_gllib".
        return context == null ? "gllib" : context.getPackageName() + "_gllib";
    }

    /** Hands a request (URL, MIDlet:// command, orientation, toast ...) to the MIDlet. */
    public static boolean platformRequest(String request) {
        if (midlet == null) {
            return false;
        }
        try {
            // Any exception from the midlet is logged and turned into false, so callers see a
            // single failure value.
            return midlet.handleCommand(request);
        } catch (Exception e) {
            logError("platformRequest failed: " + request);
            return false;
        }
    }

    public static boolean postAppCommand(String request) {
        return platformRequest(request);
    }

    public static boolean setOrientation(String orientation) {
        return platformRequest(orientation);
    }

    public static boolean openUrl(String url) {
        return platformRequest(url);
    }

    /** Tells the listeners the game quits, then ends the MIDlet. */
    public static void quitApp() {
        // Listeners are told first, whether or not there is a midlet to quit.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onQuit();
        }
        if (midlet != null) {
            midlet.quitApp();
        }
    }

    public static void exitApp() {
        quitApp();
    }

    public static void exit() {
        quitApp();
    }

    public static void addListener(GameListener listener) {
        // contains compares with equals, so an equal listener added twice is kept only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Nothing to hand out: the caller only needs the call. */
    public static Object getUtil() {
        return instance;
    }

    /** Commits saved records; the record store writes each record when it is set, so none wait. */
    public static void flush() {
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static void freeMemory() {
        System.gc();
    }

    public static String getDeviceId() {
        if (context == null) {
            return "";
        }
        // ANDROID_ID is read through the content resolver; a null answer and a missing context
        // both give an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void setRemoteId(long id) {
    }

    /**
     * Customer-care URL from the URL-CC property with the request parameters appended; null when
     * the property is missing.
     */
    public static String getCcUrl(boolean tracked, boolean help, int section, int mode, String locale, int menuId) {
        String base = getAppProperty("URL-CC");
        if (base == null || base.length() == 0) {
            return null;
        }
        StringBuilder url = new StringBuilder(base);
        // A base without '?' gets "?lang=...", and one that already has '?' gets "&lang=..."; a
        // null locale appears as "null".
        url.append(base.indexOf('?') < 0 ? '?' : '&');
        url.append("lang=").append(locale).append("&section=").append(section).append("&mode=").append(mode)
                .append("&menu=").append(menuId).append("&help=").append(help ? 1 : 0)
                .append("&tracked=").append(tracked ? 1 : 0);
        return url.toString();
    }

    public static String getHost(String url) {
        // A malformed URL or an unknown protocol makes these URL parsers return null rather than
        // throw.
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** Port of the URL as text (the protocol's default when none is given); null if malformed. */
    public static String getPort(String url) {
        try {
            URL u = new URL(url);
            // An http URL without a port gives "80"; an explicit port is returned as written.
            return String.valueOf(u.getPort() != -1 ? u.getPort() : u.getDefaultPort());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPath(String url) {
        try {
            URL u = new URL(url);
            String file = u.getFile();
            // getFile keeps the query, so a URL ending in /a?b=1 gives "/a?b=1"; an empty file
            // becomes "/".
            return file.length() == 0 ? "/" : file;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getProtocol(String url) {
        try {
            return new URL(url).getProtocol();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ resources, packs, texts

    /** Every asset file, named "/name" as the game asks for packs. */
    private static String[] listPackNames() {
        ArrayList<String> names = new ArrayList<String>();
        if (context != null) {
            try {
                // Lists only the top level of the assets folder; a subfolder shows up as a single
                // name.
                String[] files = context.getAssets().list("");
                if (files != null) {
                    for (int k = 0; k < files.length; k++) {
                        // The leading slash matches the "/name" form that pack lookups such as
                        // "/T_" + language use.
                        names.add("/" + files[k]);
                    }
                }
            } catch (IOException e) {
                // If the listing throws, nothing is added, so the pack list is empty.
                logError("Cannot list assets");
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /** Opens an asset ("/name" or "name"), falling back to the class path; null if missing. */
    public static InputStream openAsset(String path) {
        // Both "/x" and "x" open asset x; the class-path lookup always uses the absolute "/x".
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (context != null) {
            try {
                return context.getAssets().open(name);
            } catch (IOException e) {
                // not an asset: try the class path
            }
        }
        // This lookup gives null as well when the class path has no such resource.
        return GLLib.class.getResourceAsStream("/" + name);
    }

    public static InputStream getResourceAsStream(String path) {
        return openAsset(path);
    }

    public static void setArrayMode(int mode) {
        arrayMode = mode;
    }

    /**
     * Reads one typed array (little-endian): u8 type (0 byte, 1 short, 2 int; +0x80 an array of
     * such arrays), int length, then the elements; a nested length of -1 stands for null.
     */
    public static Object readArray(InputStream in) {
        try {
            // End of stream before the type byte returns null without reporting anything.
            int type = in.read();
            if (type < 0) {
                return null;
            }
            int length = readIntLE(in);
            if ((type & 0x80) != 0) {
                int inner = type & 0x7F;
                // The outer array type follows the low 7 bits: 0 gives byte[][], 1 gives
                // short[][], anything else int[][].
                Object[] rows = inner == 0 ? new byte[length][] : inner == 1 ? new short[length][] : new int[length][];
                for (int r = 0; r < length; r++) {
                    // Each row carries its own length, and any negative length leaves that row
                    // null.
                    int n = readIntLE(in);
                    rows[r] = n < 0 ? null : readElements(in, inner, n);
                }
                return rows;
            }
            // readElements reads every type other than 0 and 1 as ints.
            return readElements(in, type, length);
        } catch (IOException e) {
            // Truncated data is reported and yields null rather than a partial array.
            reportException();
            return null;
        }
    }

    private static Object readElements(InputStream in, int type, int n) throws IOException {
        if (type == 0) {
            byte[] out = new byte[n];
            int off = 0;
            // read may return fewer bytes than asked for, so the loop runs until n bytes have
            // arrived or the stream ends.
            while (off < n) {
                int got = in.read(out, off, n - off);
                if (got < 0) {
                    throw new IOException("Unexpected end of array");
                }
                off += got;
            }
            return out;
        }
        if (type == 1) {
            short[] out = new short[n];
            for (int k = 0; k < n; k++) {
                // Low byte first: bytes 0x34 then 0x12 give 0x1234.
                out[k] = (short) (in.read() | in.read() << 8);
            }
            return out;
        }
        int[] out = new int[n];
        for (int k = 0; k < n; k++) {
            out[k] = readIntLE(in);
        }
        return out;
    }

    private static int readIntLE(InputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        // A -1 from any read makes the OR negative, so one test catches an early end of stream.
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new IOException("Unexpected end of stream");
        }
        // Bytes 01 00 00 00 give 1, and FF FF FF FF give -1.
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    /**
     * Loads text chunk `chunk` of the language pack "/T_" + language: int count, then per string a
     * u16 byte length and UTF-8 bytes. Text ids are (chunk << 12) | index.
     */
    /** Texts of a language without its own pack come from the English pack. */
    public static void loadTextPack(String language, int chunk) {
        // Language "FR" looks for "/T_FR"; when that pack is not listed, the same entry of "/T_EN"
        // is read instead.
        String pack = "/T_" + language;
        // A failed read stores null, and getString then returns null for every id in that chunk.
        textChunks[chunk] = readTexts(PackManager.indexOfPack(pack) >= 0 ? pack : "/T_EN", chunk);
    }

    private static String[] readTexts(String packName, int entry) {
        // PackManager is reset right after the read; parsing uses only the returned bytes.
        PackManager.openPack(packName);
        byte[] data = PackManager.readResource(entry);
        PackManager.reset();
        // Fewer than 4 bytes cannot hold the count, so the chunk becomes null.
        if (data == null || data.length < 4) {
            return null;
        }
        int count = readInt(data, 0);
        String[] texts = new String[count];
        int pos = 4;
        // The loop stops early when the data runs out, and the strings not yet read stay null.
        for (int k = 0; k < count && pos + 2 <= data.length; k++) {
            // The length is read as unsigned 16-bit, so a string may take up to 65535 bytes.
            int len = readShort(data, pos) & 0xFFFF;
            pos += 2;
            try {
                texts[k] = new String(data, pos, len, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                texts[k] = "";
            }
            pos += len;
        }
        return texts;
    }

    /**
     * Loads entry 0 of a text pack (same entry format) into its own slot, which language loads
     * leave alone; returns the slot.
     */
    public static int loadTextPack(String packName) {
        // Always the last slot, 16, so loading a second named pack replaces the first.
        int chunk = textChunks.length - 1;
        textChunks[chunk] = readTexts(packName, 0);
        return chunk;
    }

    /** Text index of a slot: a language chunk or the slot of loadTextPack(String). */
    public static String getText(int chunk, int index) {
        String[] texts = textChunks[chunk];
        // An unloaded slot or an index past the end gives null.
        return texts == null || index >= texts.length ? null : texts[index];
    }

    public static String getString(int id) {
        // Id 0x2005 is chunk 2, index 5. The chunk bits are masked to 0..15, so slot 16 is
        // reachable only through getText.
        String[] texts = textChunks[(id >> 12) & 15];
        int index = id & 0xFFF;
        return texts == null || index >= texts.length ? null : texts[index];
    }

    public static void unloadTexts() {
        // Only the 16 language chunks are cleared; the named pack in slot 16 stays loaded.
        Arrays.fill(textChunks, 0, 16, null);
    }

    private static final String[] LANGUAGE_CODES = {
        "EN", "FR", "DE", "IT", "SP", "BR", "PT", "JP", "KR", "CN", "RU", "TR", "AR", "TH", "ID", "VI", "ZT", "HE", "PL", "NL"
    };

    /** Code of language index i (EN, FR, DE ...), or EN when out of range. */
    public static String getLanguageName(int i) {
        // 2 gives "DE", while -1 and 20 both give "EN".
        return i >= 0 && i < LANGUAGE_CODES.length ? LANGUAGE_CODES[i] : LANGUAGE_CODES[0];
    }

    /** Widest line the text wrapper fills. */
    public static int getMaxTextWidth() {
        return getScreenWidth();
    }

    /**
     * Text shaping hook for the drawn characters; right-to-left texts arrive already in visual
     * order (Log2.wrapRtlText), so nothing is reordered here.
     */
    public static void processChars(char[] chars, int length, boolean rightToLeft, boolean mirror) {
    }

    // ------------------------------------------------------------------ bytes and arrays

    public static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    public static short readShort(byte[] data, int offset) {
        // Low byte first, with the high byte's sign: FF 7F give 0x7FFF, and 00 80 give -32768.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    /**
     * Bytes 78 56 34 12 give 0x12345678.
     */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void arrayCopy(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /** Fills dst completely from src starting at offset. */
    public static void copyBytes(byte[] src, int offset, byte[] dst) {
        // Copies exactly dst.length bytes, so src must hold offset + dst.length bytes.
        System.arraycopy(src, offset, dst, 0, dst.length);
    }

    public static void clearInts(int[] array, int offset, int length) {
        // Clears the half-open range [offset, offset + length).
        Arrays.fill(array, offset, offset + length, 0);
    }

    public static void fill(int[] array, int value) {
        Arrays.fill(array, value);
    }

    public static boolean isFlagSet(int value, int mask) {
        return (value & mask) != 0;
    }

    /** Linear step from `from` to `to`: value at `time` of `duration`. */
    public static int interpolate(int from, int to, int time, int duration) {
        // A time at or past the end, or a zero or negative duration, snaps straight to the target.
        if (duration <= 0 || time >= duration) {
            return to;
        }
        // The long product keeps (to - from) * time from overflowing int: 0 to 1000 at time 250 of
        // 1000 gives 250.
        return from + (int) ((long) (to - from) * time / duration);
    }

    /** Rolling hash (h = h * 31 + byte) of data[offset, offset+length) from seed; the pack generator writes the same. */
    public static int computeChecksum(byte[] data, int offset, int length, int seed) {
        int h = seed;
        for (int n = offset; n < offset + length; n++) {
            // Bytes enter unsigned (0..255) and overflow wraps; seed 0 over bytes 1, 2 gives 1,
            // then 1 * 31 + 2 = 33.
            h = h * 31 + (data[n] & 0xFF);
        }
        return h;
    }

    public static void resetChecksum() {
        checksumDigest = null;
    }

    public static void updateChecksum(String text, String charset) {
        try {
            if (checksumDigest == null) {
                // The digest object is created at the first update after a reset.
                checksumDigest = MessageDigest.getInstance("MD5");
            }
            checksumDigest.update(text.getBytes(charset));
        } catch (Exception e) {
            // An unknown charset fails before the update, so that text is reported and skipped
            // while earlier input stays in the digest.
            reportException();
        }
    }

    /** Lower-case hex MD5 of everything given to updateChecksum since the last reset. */
    public static String getChecksum() {
        byte[] digest;
        try {
            // With no updates since the last reset, the digest covers no input at all.
            digest = checksumDigest != null ? checksumDigest.digest() : MessageDigest.getInstance("MD5").digest();
        } catch (Exception e) {
            return "";
        }
        // Each call ends the running digest, so the next update starts a fresh one.
        checksumDigest = null;
        StringBuilder hex = new StringBuilder();
        for (int k = 0; k < digest.length; k++) {
            // Two hex digits per byte, high nibble first, so 0x0A gives "0a"; the & 15 masks keep
            // the sign bits of negative bytes out.
            hex.append(Character.forDigit((digest[k] >> 4) & 15, 16)).append(Character.forDigit(digest[k] & 15, 16));
        }
        return hex.toString();
    }

    private static int[] cipherKey(String key) {
        // getBytes uses the platform's default charset to turn the key into bytes.
        byte[] bytes = key == null ? new byte[0] : key.getBytes();
        int[] k = new int[4];
        // Packs at most 16 key bytes, low byte first, into four ints; shorter keys leave the rest
        // 0. Byte 4, for example, lands in the low byte of k[1].
        for (int n = 0; n < 16 && n < bytes.length; n++) {
            k[n >> 2] |= (bytes[n] & 0xFF) << ((n & 3) << 3);
        }
        return k;
    }

    private static int[] toInts(byte[] data, int offset, int length) {
        // Never fewer than two words, with zero padding: 5 bytes round up to 2 ints, and 9 bytes
        // to 3.
        int[] v = new int[Math.max(2, (length + 3) >> 2)];
        for (int n = 0; n < length; n++) {
            v[n >> 2] |= (data[offset + n] & 0xFF) << ((n & 3) << 3);
        }
        return v;
    }

    private static byte[] toBytes(int[] v, int length) {
        byte[] out = new byte[length];
        for (int n = 0; n < length; n++) {
            // Reads the words back low byte first, the mirror of toInts.
            out[n] = (byte) (v[n >> 2] >>> ((n & 3) << 3));
        }
        return out;
    }

    /**
     * XXTEA with the key's first 16 bytes. With withLength the plain length is stored in front of
     * the block so decrypt returns exactly the input; without it the data is zero-padded to whole
     * words. An empty key leaves the data unchanged (no cipher).
     */
    public static byte[] encrypt(byte[] data, String key, boolean withLength) {
        if (key == null || key.length() == 0) {
            return data;
        }
        int[] v;
        if (withLength) {
            byte[] framed = new byte[data.length + 4];
            // The length header is stored low byte first, so decrypt can read it back with
            // readInt.
            framed[0] = (byte) data.length;
            framed[1] = (byte) (data.length >> 8);
            framed[2] = (byte) (data.length >> 16);
            framed[3] = (byte) (data.length >> 24);
            System.arraycopy(data, 0, framed, 4, data.length);
            v = toInts(framed, 0, framed.length);
        } else {
            v = toInts(data, 0, data.length);
        }
        XxteaCipher.encrypt(v, cipherKey(key));
        // The output is whole words: 5 data bytes plus the 4-byte header make 9, padded to 12.
        return toBytes(v, v.length << 2);
    }

    public static byte[] decrypt(byte[] data, String key, boolean withLength) {
        // Data shorter than 8 bytes, or an empty key, comes back unchanged.
        if (data == null || data.length < 8 || key == null || key.length() == 0) {
            return data;
        }
        // Trailing bytes beyond a multiple of 4 are dropped before decryption.
        int[] v = toInts(data, 0, data.length & ~3);
        XxteaCipher.decrypt(v, cipherKey(key));
        byte[] plain = toBytes(v, v.length << 2);
        if (!withLength) {
            return plain;
        }
        int length = readInt(plain, 0);
        // A header that is negative or longer than the decrypted data is taken as a wrong key or
        // damaged input, and gives null.
        if (length < 0 || length > plain.length - 4) {
            return null;
        }
        byte[] out = new byte[length];
        System.arraycopy(plain, 4, out, 0, length);
        return out;
    }

    public static byte[] decodeBuffer(byte[] data, String key, boolean withLength) {
        return decrypt(data, key, withLength);
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the whole result on one line without line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** A text that is not Base64 fails as an IOException, which the profile decoder reports as -24. */
    public static byte[] decodeBase64(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static byte[] stringToBytes(String text) {
        // Unlike decodeBase64, bad input here escapes as an unwrapped IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static int encodeInt(int value) {
        return TimeUtil.rotateInt(value);
    }

    public static int decodeInt(int value) {
        return TimeUtil.unrotateInt(value);
    }

    // ------------------------------------------------------------------ number and price text

    /** Groups thousands with the separator (e.g. "," gives 1,234,567). */
    public static String formatNumber(long value, String separator) {
        String digits = Long.toString(Math.abs(value));
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < digits.length(); k++) {
            // A separator goes before each digit whose distance to the end is a multiple of 3, so
            // "1234567" gets one before the 2 and one before the 5; a null separator gives plain
            // digits.
            if (k > 0 && (digits.length() - k) % 3 == 0 && separator != null) {
                out.append(separator);
            }
            out.append(digits.charAt(k));
        }
        // The sign goes back in front after grouping, so -1234 gives "-1,234".
        return value < 0 ? "-" + out : out.toString();
    }

    public static String formatAmount(long value, Object font) {
        return formatNumber(value, ",");
    }

    /** Price text: amount in cents with the currency code, e.g. 199 "USD" gives "1.99 USD". */
    public static String formatPrice(long amount, String currency) {
        // Locale.US keeps the dot as the decimal mark on every device: 1205 with "EUR" gives
        // "12.05 EUR", and an empty currency leaves "12.05".
        String text = String.format(Locale.US, "%d.%02d", amount / 100, Math.abs(amount % 100));
        return currency == null || currency.length() == 0 ? text : text + " " + currency;
    }

    // ------------------------------------------------------------------ in-app purchase feed (billing forwards)

    public static int getItemCount(String currency) { return Billing.getItemCount(currency); }
    /**
     * Each of these billing calls passes its arguments straight to Billing and returns its answer
     * unchanged.
     */
    public static int getItemId(int index, String currency) { return Billing.getItemId(index, currency); }
    public static String getItemName(int index, String currency) { return Billing.getItemName(index, currency); }
    public static float getItemPrice(int index, String currency) { return Billing.getItemPrice(index, currency); }
    public static float getItemOldPrice(int index, String currency) { return Billing.getItemOldPrice(index, currency); }
    public static String getItemOldPriceText(int index, String currency) { return Billing.getItemOldPriceText(index, currency); }
    public static String getItemProductId(int index, String currency) { return Billing.getItemProductId(index, currency); }
    public static long getItemPromoEnd(int index, String currency) { return Billing.getItemPromoEnd(index, currency); }
    public static int getItemAmount(int index, String currency) { return Billing.getItemAmount(index, currency); }
    public static int getItemBonus(int index, String currency) { return Billing.getItemBonus(index, currency); }
    public static int getItemFlag(int index, String currency) { return Billing.getItemFlag(index, currency); }
    public static String getItemString(int index, String currency, int field) { return Billing.getItemString(index, currency, field); }
    public static int getItemValue(int index, String currency) { return Billing.getItemValue(index, currency); }
    public static int getPurchasedIndex() { return Billing.getPurchasedIndex(); }
    public static String getPurchasedType() { return Billing.getPurchasedType(); }
    public static int getPurchasedAmount() { return Billing.getPurchasedAmount(); }
    public static int getPurchasedId() { return Billing.getPurchasedId(); }
    public static String getPurchasedProductId() { return Billing.getPurchasedProductId(); }
    public static long getPromoTimeLeft() { return Billing.getPromoTimeLeft(); }
    public static int getBillingMethod() { return Billing.getBillingMethod(); }
    public static Object getStoreItem() { return Billing.getStoreItem(); }
    public static String getStoreId() { return Billing.getStoreId(); }
    public static int getSpecialFlow() { return Billing.getSpecialFlow(); }
    public static void beginRequest() { Billing.beginRequest(); }
    public static void requestPending() { Billing.requestPending(); }
    public static void resetFeed() { Billing.resetFeed(); }
    public static void resetState() { Billing.resetState(); }
    public static void releaseResources() { Billing.releaseResources(); }
    public static void handleFeedUnavailable() { Billing.handleFeedUnavailable(); }
    public static void setAccount(String account) { Billing.setAccount(account); }
    public static void setLanguage(String language) { Billing.setLanguage(language); }
    public static void setProductCode(String code) { Billing.setProductCode(code); }
    public static void setUserAge(int age) { Billing.setUserAge(age); }
    public static int getErrorCode() { return Billing.getErrorCode(); }
    public static String getErrorMessage() { return Billing.getErrorMessage(); }
    public static int getState() { return Billing.getState(); }
    public static int getLegalTermsIndex(String category, int language) { return Billing.getLegalTermsIndex(category, language); }
}
