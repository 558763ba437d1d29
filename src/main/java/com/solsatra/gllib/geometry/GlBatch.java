package com.solsatra.gllib.geometry;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.solsatra.gllib.render.ClipShape;
import com.solsatra.gllib.shader.ShaderManager;
import com.solsatra.gllib.shader.ShaderProgram;
import com.solsatra.gllib.tilemap.PushNotifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * The engine's 2D GL renderer, used statically. Geometry is transformed on the CPU by a 2D
 * transform stack and collected into one client-side batch (x, y, then one 32-bit slot holding
 * RGBA bytes or a normalised U,V pair); a change of primitive, texture, tint, blend, clip or camera
 * flushes the batch through the shader chosen by ShaderManager for the state and blend mode.
 * Recording collects a batch into vertex/index buffer objects (MeshBuffer) for later replay under
 * the transform current at draw time.
 */
public final class GlBatch {

    /** Primitive kinds kept in Snapshot.loopStart. */
    private static final int LINES = 0;
    private static final int TRIANGLES = 1;
    private static final int TEXTURED = 2;

    /**
     * Floats per vertex: x, y, then one 32-bit slot for colour or UV, making 12 bytes per vertex.
     */
    private static final int STRIDE = 3;
    private static final int MAX_VERTICES = 8192;
    /**
     * 8192 * 3 / 2 = 12288, enough for 2048 quads at 4 vertices and 6 indices each. Vertex numbers
     * stay below 8192, so they fit in the short indices.
     */
    private static final int MAX_INDICES = MAX_VERTICES * 3 / 2;

    /** Tint applied by the shaders to everything drawn (0..255). */
    public static int tintR = 255;
    public static int tintG = 255;
    public static int tintB = 255;
    public static int tintA = 255;
    /** Alpha of the current tint, kept for callers that change the colour but not the alpha. */
    public static int alpha = 255;
    /** Depth of the drawing plane (perspective cameras unproject onto it). */
    public static float depth;

    private static int colorArgb = 0xFFFFFFFF;
    private static int blendMode;
    private static boolean customBlend;
    private static boolean repeat;
    private static boolean linearFiltering = true;

    private static final ByteBuffer vertexBytes = ByteBuffer.allocateDirect(MAX_VERTICES * STRIDE * 4).order(ByteOrder.nativeOrder());
    /**
     * vertices and vertexInts are two views on the same bytes. A float written at slot k and an
     * int written at slot k share storage.
     */
    private static final FloatBuffer vertices = vertexBytes.asFloatBuffer();
    private static final IntBuffer vertexInts = vertexBytes.asIntBuffer();
    private static final ShortBuffer indices = ByteBuffer.allocateDirect(MAX_INDICES * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
    private static int vertexCount;
    private static final Snapshot state = new Snapshot();

    /** Current transform: x' = a*x + c*y + tx, y' = b*x + d*y + ty. */
    private static float ma = 1f, mb = 0f, mc = 0f, md = 1f, mtx = 0f, mty = 0f;
    /**
     * Six floats per saved level: 64 levels before the array doubles.
     */
    private static float[] transformStack = new float[6 * 64];
    private static int transformDepth;

    /**
     * Six ints per save() entry: tint RGBA, blend mode, primitive colour.
     */
    private static int[] savedStates = new int[6 * 16];
    private static int savedCount;

    private static OrthoCamera orthoCamera;
    private static CameraBase camera;
    private static final float[] meshMatrix = new float[16];
    private static final float[] modelMatrix = new float[16];

    private static int screenWidth = 1;
    private static int screenHeight = 1;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int clipX, clipY, clipWidth, clipHeight;
    private static ClipShape clipShape;

    private static boolean recording;
    private static boolean recordingMixed;
    private static float[] recordSaved = new float[6];

    /**
     * -2 and -1 match no program or buffer name, so the first useProgram or bindBuffer always
     * reaches GL.
     */
    private static int currentProgram = -2;
    private static int arrayBuffer = -1;
    private static int elementBuffer = -1;

    static {
        // Set once. release() resets only frameCount.
        state.frameIndex = STRIDE;
        state.loopEnd = 2;
        state.flags = 1;
    }

    private GlBatch() {
    }

    // ------------------------------------------------------------------ frame

    /** Sets the logical screen (game units) the camera shows. */
    public static void init(int width, int height) {
        // At least 1, so the viewport-to-screen ratios in setClip stay finite.
        screenWidth = Math.max(1, width);
        screenHeight = Math.max(1, height);
        orthoCamera = new OrthoCamera(0f, 0f, screenWidth, screenHeight, -1000f, 1000f);
        camera = orthoCamera;
        clipX = 0;
        clipY = 0;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
    }

    /** A new GL context: every cached binding is stale. */
    public static void onContextCreated() {
        // A new context starts with nothing bound. Stale cached ids would otherwise skip binds
        // that are needed.
        currentProgram = -2;
        arrayBuffer = -1;
        elementBuffer = -1;
    }

    /** Device surface size in pixels. */
    public static void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /** Starts a frame of the given logical size: viewport, clear, full clip, identity transform. */
    public static void beginFrame(int width, int height) {
        // init makes a new camera, so the zoom of the old one is carried over.
        if (orthoCamera == null || width != screenWidth || height != screenHeight) {
            float zoom = orthoCamera == null ? 1f : orthoCamera.getZoom();
            init(width, height);
            orthoCamera.setZoom(zoom);
        }
        // Drops anything drawn since the last flush rather than drawing it into the new frame.
        release();
        // Until setViewport gives a positive size, the viewport is left as GL has it.
        if (viewportWidth > 0 && viewportHeight > 0) {
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        }
        // glClear honours the scissor box, so scissoring is turned off first to clear the whole
        // surface.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Resets the stack, so pushes left unpopped in the previous frame do not carry over.
        transformDepth = 0;
        ma = 1f; mb = 0f; mc = 0f; md = 1f; mtx = 0f; mty = 0f;
        clipShape = null;
        setClip(0, 0, screenWidth, screenHeight);
    }

    public static void endFrame() {
        flush();
    }

    public static OrthoCamera getInstance() {
        return orthoCamera;
    }

    public static CameraBase getCamera() {
        return camera;
    }

    public static void setCameraZoom(float zoom) {
        // Flushes first so geometry already batched is drawn with the old camera matrix.
        if (camera != null && camera.getZoom() != zoom) {
            flush();
            camera.setZoom(zoom);
        }
    }

    public static float getCameraZoom() {
        return camera == null ? 1f : camera.getZoom();
    }

    // ------------------------------------------------------------------ colour and blend

    public static void setColor(int r, int g, int b, int a) {
        // Flushes only on a real change, so repeated identical calls keep batching.
        if (r != tintR || g != tintG || b != tintB || a != tintA) {
            flush();
            tintR = r;
            tintG = g;
            tintB = b;
            tintA = a;
        }
        // Updated even when the tint is unchanged.
        alpha = a;
    }

    public static void setTint(int r, int g, int b, int a) {
        setColor(r, g, b, a);
    }

    /** Colour of untextured primitives (ARGB). */
    public static void setColorArgb(int argb) {
        // No flush is needed because the colour is baked into each vertex as it is added.
        colorArgb = argb;
    }

    public static int getColorArgb() {
        return colorArgb;
    }

    /** Blend mode 0..5 (row of ShaderManager's shader table). */
    public static void setBlendMode(int mode) {
        // A custom blend always flushes and is cleared, even when the mode number is unchanged.
        if (mode != blendMode || customBlend) {
            flush();
            blendMode = mode;
            customBlend = false;
        }
    }

    /** Blend mode set with a layer parameter; marks the blend as custom, so sprites draw uncached. */
    public static void setBlendMode(int mode, int layer) {
        // Always flushes and marks the blend custom, even for the current mode.
        flush();
        blendMode = mode;
        customBlend = true;
    }

    public static void setMode(int mode) {
        setBlendMode(mode);
    }

    public static void setBlend(int mode) {
        setBlendMode(mode);
    }

    public static void setRenderMode(int mode) {
        setBlendMode(mode);
    }

    public static int getBlendMode() {
        return blendMode;
    }

    public static boolean hasCustomBlend() {
        return customBlend;
    }

    /** Pushes tint, blend and primitive colour; returns the token restore() takes. */
    public static int save() {
        // Doubles the storage when full; it starts with room for 16 entries.
        if (savedCount * 6 + 6 > savedStates.length) {
            int[] grown = new int[savedStates.length * 2];
            System.arraycopy(savedStates, 0, grown, 0, savedStates.length);
            savedStates = grown;
        }
        int base = savedCount * 6;
        savedStates[base] = tintR;
        savedStates[base + 1] = tintG;
        savedStates[base + 2] = tintB;
        savedStates[base + 3] = tintA;
        savedStates[base + 4] = blendMode;
        savedStates[base + 5] = colorArgb;
        // The token is the entry's index. Restoring it also discards every entry pushed after it.
        return savedCount++;
    }

    public static void restore(int token) {
        // Tokens outside the stack are ignored, for example a token already discarded by restoring
        // an earlier one.
        if (token < 0 || token >= savedCount) {
            return;
        }
        int base = token * 6;
        setColor(savedStates[base], savedStates[base + 1], savedStates[base + 2], savedStates[base + 3]);
        // Goes through the setters, so a restore that changes tint or blend flushes what was drawn
        // under the old state.
        setBlendMode(savedStates[base + 4]);
        colorArgb = savedStates[base + 5];
        savedCount = token;
    }

    /** Back to white tint, normal blend, white primitives. */
    public static void resetState() {
        setColor(255, 255, 255, 255);
        setBlendMode(0);
        colorArgb = 0xFFFFFFFF;
    }

    /**
     * GL blending for a mode: the shaders of modes 1, 2, 4 and 5 do their own colour maths over
     * normal alpha blending; mode 3 (the normal shaders) adds to what is drawn.
     */
    private static void applyBlend(int mode) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Mode 3 is additive: source * alpha + destination. All other modes use ordinary alpha
        // blending.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, mode == 3 ? GLES20.GL_ONE : GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    // ------------------------------------------------------------------ transforms

    private static int push() {
        if (transformDepth * 6 + 6 > transformStack.length) {
            float[] grown = new float[transformStack.length * 2];
            System.arraycopy(transformStack, 0, grown, 0, transformStack.length);
            transformStack = grown;
        }
        int base = transformDepth * 6;
        transformStack[base] = ma;
        transformStack[base + 1] = mb;
        transformStack[base + 2] = mc;
        transformStack[base + 3] = md;
        transformStack[base + 4] = mtx;
        transformStack[base + 5] = mty;
        transformDepth++;
        // Each call counts as one push for popTransforms.
        return 1;
    }

    /** Pushes a translation. */
    public static int translate(float x, float y) {
        push();
        // The offset is taken in local axes. Under a scale of 2, translate(5, 0) moves mtx by 10.
        mtx += ma * x + mc * y;
        mty += mb * x + md * y;
        return 1;
    }

    /** Pushes a scale. */
    public static int scale(float sx, float sy) {
        push();
        // Scaling the columns (a,b) and (c,d) scales the local axes, so the scale acts before the
        // earlier transforms.
        ma *= sx;
        mb *= sx;
        mc *= sy;
        md *= sy;
        return 1;
    }

    public static int pushScale(float sx, float sy) {
        return scale(sx, sy);
    }

    /** Pushes a rotation in degrees (clockwise on screen). */
    public static int rotate(float degrees) {
        push();
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // Right-multiplies by the rotation in local space. With y pointing down, rotate(90) on
        // identity gives a=0, b=1, c=-1, d=0, which maps (1,0) to (0,1), a clockwise turn on
        // screen.
        float a = ma * cos + mc * sin;
        float b = mb * cos + md * sin;
        float c = mc * cos - ma * sin;
        float d = md * cos - mb * sin;
        ma = a;
        mb = b;
        mc = c;
        md = d;
        return 1;
    }

    /** Translation, rotation and scale as separate pushes; returns how many were pushed. */
    public static int pushTransform(float x, float y, float sx, float sy, float rotation) {
        // Order is translate, rotate, scale, so the scale acts along the rotated axes. The result
        // (1 to 3) is the count to pass to popTransforms.
        int pushed = translate(x, y);
        if (rotation != 0f) {
            pushed += rotate(rotation);
        }
        if (sx != 1f || sy != 1f) {
            pushed += scale(sx, sy);
        }
        return pushed;
    }

    /** Pops count pushes. */
    public static void popTransforms(int count) {
        // Stops at an empty stack, so asking for more pops than pushes is harmless.
        while (count-- > 0 && transformDepth > 0) {
            transformDepth--;
            int base = transformDepth * 6;
            ma = transformStack[base];
            mb = transformStack[base + 1];
            mc = transformStack[base + 2];
            md = transformStack[base + 3];
            mtx = transformStack[base + 4];
            mty = transformStack[base + 5];
        }
    }

    public static void popTransform(int count) {
        popTransforms(count);
    }

    public static void clearTransform(int count) {
        popTransforms(count);
    }

    public static int getTransformDepth() {
        return transformDepth;
    }

    /** Scale of the current transform along x. */
    public static float getScale() {
        // Length of the transformed x axis only; a different y scale is not reflected.
        return (float) Math.sqrt(ma * ma + mb * mb);
    }

    public static void setDepth(int value) {
        depth = value;
    }

    /** Transforms count points (x,y at off + k*stride) in place by the current transform. */
    public static void transformPoints(float[] points, int off, int stride, int count) {
        for (int k = 0; k < count; k++) {
            int p = off + k * stride;
            float x = points[p];
            float y = points[p + 1];
            points[p] = ma * x + mc * y + mtx;
            points[p + 1] = mb * x + md * y + mty;
        }
    }

    /**
     * Maps the point at off, taken inside a width x height box, onto the quad (x0,y0)..(x3,y3)
     * (corners clockwise from top-left) by bilinear interpolation.
     */
    public static void transformPoint(float[] v, int off, float x0, float y0, float x1, float y1, float x2, float y2,
            float x3, float y3, float width, float height) {
        // A zero-size box maps that coordinate to the first edge. A point at the box centre lands
        // on the average of the four corners.
        float u = width == 0f ? 0f : v[off] / width;
        float w = height == 0f ? 0f : v[off + 1] / height;
        float topX = x0 + (x1 - x0) * u;
        float topY = y0 + (y1 - y0) * u;
        float bottomX = x3 + (x2 - x3) * u;
        float bottomY = y3 + (y2 - y3) * u;
        v[off] = topX + (bottomX - topX) * w;
        v[off + 1] = topY + (bottomY - topY) * w;
    }

    // ------------------------------------------------------------------ clip

    /** Clip rectangle in game units, applied as a scissor box on the surface. */
    public static void setClip(int x, int y, int width, int height) {
        flush();
        clipX = x;
        clipY = y;
        // Only the stored size is clamped. The full-screen test and the scissor origin use the raw
        // x and y.
        clipWidth = Math.max(0, width);
        clipHeight = Math.max(0, height);
        // Before a viewport is known, the rectangle is stored but no scissor is set.
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        // A clip covering the whole screen turns scissoring off instead of setting a full-size
        // box.
        if (x <= 0 && y <= 0 && x + width >= screenWidth && y + height >= screenHeight) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            return;
        }
        float sx = (float) viewportWidth / screenWidth;
        float sy = (float) viewportHeight / screenHeight;
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // GL scissor coordinates start at the bottom-left. With 480x320 game units on a 960x640
        // surface, sy = 2, and a clip at y=20 with height 100 gets a bottom of 640 - 120 * 2 =
        // 400.
        GLES20.glScissor((int) (x * sx), (int) (viewportHeight - (y + clipHeight) * sy), (int) Math.ceil(clipWidth * sx),
                (int) Math.ceil(clipHeight * sy));
    }

    public static int getClipX() {
        return clipX;
    }

    public static int getClipY() {
        return clipY;
    }

    public static int getClipWidth() {
        return clipWidth;
    }

    public static int getClipHeight() {
        return clipHeight;
    }

    /** A shaped clip when one is set, else null (the rectangle clip applies). */
    public static ClipShape getClip() {
        return clipShape;
    }

    // ------------------------------------------------------------------ textures and GL state

    public static void bindTexture(int unit, PushNotifier texture, boolean force) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(texture.textureTarget, texture.getTextureId());
        if (force) {
            // Wrap modes are set only when forced; otherwise the texture keeps the wrap it had.
            int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
            GLES20.glTexParameteri(texture.textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(texture.textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrap);
        }
    }

    public static void bindTexture(int unit, PushNotifier texture) {
        bindTexture(unit, texture, false);
    }

    /** Binds the palette of an indexed texture to the unit. */
    public static void bindPalette(int unit, PushNotifier texture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        // Without a palette the unit gets texture 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.paletteTextureId == null ? 0 : texture.paletteTextureId[0]);
    }

    public static void bindTextureFast(int unit, PushNotifier texture) {
        bindPalette(unit, texture);
        // Leaves unit 0 active for the binds that follow.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public static void setRepeat(boolean enabled) {
        repeat = enabled;
    }

    public static boolean isLinearFiltering() {
        return linearFiltering;
    }

    /** 16-bit texture format: 0 RGBA4444, 1 RGBA5551, 2 dithered RGBA5551. */
    public static int getTextureFormatMode() {
        return 0;
    }

    /** Palette textures use the narrow vertex layout. */
    public static boolean isWideVertices() {
        return false;
    }

    public static void useProgram(int program) {
        // Skips redundant glUseProgram calls. This relies on onContextCreated clearing the cache
        // after a context change.
        if (program != currentProgram) {
            currentProgram = program;
            GLES20.glUseProgram(program);
        }
    }

    public static void bindBuffer(int target, int id) {
        // Any target other than GL_ARRAY_BUFFER is cached as the element buffer.
        if (target == GLES20.GL_ARRAY_BUFFER) {
            if (id == arrayBuffer) {
                return;
            }
            arrayBuffer = id;
        } else {
            if (id == elementBuffer) {
                return;
            }
            elementBuffer = id;
        }
        GLES20.glBindBuffer(target, id);
    }

    public static void unbindBuffers() {
        bindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        bindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public static void deleteBuffers(int count, int[] ids, int offset) {
        if (ids != null) {
            GLES20.glDeleteBuffers(count, ids, offset);
        }
    }

    // ------------------------------------------------------------------ batch (read by the shaders)

    public static Snapshot getState() {
        return state;
    }

    public static FloatBuffer getVertexBuffer() {
        // Writes use absolute indices and never move the position, so readers are handed the
        // buffer rewound to 0.
        vertices.position(0);
        return vertices;
    }

    public static ShortBuffer getIndexBuffer() {
        indices.position(0);
        return indices;
    }

    /** Empties the batch (called by the shaders after drawing it). */
    public static void release() {
        vertexCount = 0;
        state.frameCount = 0;
        vertices.position(0);
        indices.position(0);
    }

    /** Draws what the batch holds; kept while recording. */
    public static void flush() {
        // While recording, geometry stays in the buffers for stopRecording to upload.
        if (state.frameCount == 0 || recording) {
            return;
        }
        // Without a camera or loaded shaders the batch is discarded, not kept for later.
        if (camera == null || !ShaderManager.isLoaded()) {
            release();
            return;
        }
        // The blend used is the one current at flush time. This is why every blend change flushes
        // first.
        applyBlend(blendMode);
        ShaderProgram shader = ShaderManager.getShader(state);
        if (shader == null) {
            release();
            return;
        }
        shader.draw(null, camera.getMatrix(), null);
        release();
    }

    /** Makes room for a draw of the given kind, flushing on a change of kind or texture. */
    private static void prepare(int primitive, PushNotifier texture, int vertexNeed, int indexNeed) {
        // frameCount counts indices. A new kind, a new texture, or a draw that would overrun
        // either buffer ends the batch.
        if (state.frameCount > 0 && (state.loopStart != primitive || state.texture != texture
                || vertexCount + vertexNeed > MAX_VERTICES || state.frameCount + indexNeed > MAX_INDICES)) {
            if (recording) {
                // A mesh holds one kind of geometry with one texture: a frame that mixes kinds is
                // not recorded (stopRecording gives null and the frame is drawn directly).
                recordingMixed = true;
                release();
            } else {
                flush();
            }
        }
        // Set after any flush, so the new batch carries this draw's kind and texture.
        state.loopStart = primitive;
        state.texture = texture;
    }

    /**
     * Swaps R and B. Written as a native int on a little-endian device, the bytes come out R, G,
     * B, A in memory: 0xFF102030 becomes 0xFF302010.
     */
    private static int abgr(int argb) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return a << 24 | b << 16 | g << 8 | r;
    }

    private static void addVertex(float x, float y, int slot) {
        int base = vertexCount * STRIDE;
        // Positions are stored already transformed, so for batched geometry the shader applies
        // only the camera matrix.
        vertices.put(base, ma * x + mc * y + mtx);
        vertices.put(base + 1, mb * x + md * y + mty);
        vertexInts.put(base + 2, slot);
        vertexCount++;
    }

    private static void addIndex(int index) {
        indices.put(state.frameCount++, (short) index);
    }

    /**
     * Two triangles, 0-1-2 and 0-2-3, over corners given clockwise from the top-left.
     */
    private static void addQuadIndices(int first) {
        addIndex(first);
        addIndex(first + 1);
        addIndex(first + 2);
        addIndex(first);
        addIndex(first + 2);
        addIndex(first + 3);
    }

    // ------------------------------------------------------------------ drawing

    public static void fillRect(float x, float y, float width, float height) {
        fillGradientRect(x, y, width, height, colorArgb, colorArgb);
    }

    /** Rectangle shaded from colour top (ARGB) to colour bottom. */
    public static void fillGradientRect(float x, float y, float width, float height, int top, int bottom) {
        prepare(TRIANGLES, null, 4, 6);
        // Geometry that still cannot fit after prepare has flushed is dropped.
        if (vertexCount + 4 > MAX_VERTICES) {
            return;
        }
        int first = vertexCount;
        int t = abgr(top);
        int b = abgr(bottom);
        addVertex(x, y, t);
        addVertex(x + width, y, t);
        addVertex(x + width, y + height, b);
        addVertex(x, y + height, b);
        addQuadIndices(first);
    }

    public static void fillTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        prepare(TRIANGLES, null, 3, 3);
        if (vertexCount + 3 > MAX_VERTICES) {
            return;
        }
        int first = vertexCount;
        int c = abgr(colorArgb);
        addVertex(x1, y1, c);
        addVertex(x2, y2, c);
        addVertex(x3, y3, c);
        addIndex(first);
        addIndex(first + 1);
        addIndex(first + 2);
    }

    public static void drawLine(float x1, float y1, float x2, float y2) {
        prepare(LINES, null, 2, 2);
        if (vertexCount + 2 > MAX_VERTICES) {
            return;
        }
        int first = vertexCount;
        int c = abgr(colorArgb);
        addVertex(x1, y1, c);
        addVertex(x2, y2, c);
        addIndex(first);
        addIndex(first + 1);
    }

    private static int uv(PushNotifier texture, float u, float v) {
        int tw = Math.max(1, texture.textureWidth);
        int th = Math.max(1, texture.textureHeight);
        // Texel coordinates are normalised to 16 bits and clamped. u = 64 on a 256-wide texture
        // gives round(64 * 65535 / 256) = 16384. V goes in the high half and U in the low half.
        int us = Math.max(0, Math.min(65535, Math.round(u * 65535f / tw)));
        int vs = Math.max(0, Math.min(65535, Math.round(v * 65535f / th)));
        return vs << 16 | us;
    }

    /**
     * Draws the (srcX, srcY, width, height) texel rectangle of the texture with its top-left at
     * (x, y) under the current transform. Flag 1 mirrors it horizontally, flag 2 vertically.
     */
    public static void drawTexture(PushNotifier texture, int srcX, int srcY, int width, int height, float x, float y, int flags) {
        if (texture == null) {
            return;
        }
        prepare(TEXTURED, texture, 4, 6);
        if (vertexCount + 4 > MAX_VERTICES) {
            return;
        }
        float u0 = srcX;
        float u1 = srcX + width;
        float v0 = srcY;
        float v1 = srcY + height;
        // Swapping the edges mirrors the image without moving the quad.
        if ((flags & 1) != 0) {
            float t = u0;
            u0 = u1;
            u1 = t;
        }
        if ((flags & 2) != 0) {
            float t = v0;
            v0 = v1;
            v1 = t;
        }
        int first = vertexCount;
        addVertex(x, y, uv(texture, u0, v0));
        addVertex(x + width, y, uv(texture, u1, v0));
        addVertex(x + width, y + height, uv(texture, u1, v1));
        addVertex(x, y + height, uv(texture, u0, v1));
        addQuadIndices(first);
    }

    /**
     * Draws the texture polygon given as texel points (x,y pairs) as a fan, placed so that its
     * first point is at the origin of the current transform.
     */
    public static void drawPolygon(PushNotifier texture, short[] points) {
        if (texture == null || points == null || points.length < 6) {
            return;
        }
        // A trailing odd value is ignored. At least 3 points are guaranteed by the length check.
        int n = points.length / 2;
        prepare(TEXTURED, texture, n, (n - 2) * 3);
        if (vertexCount + n > MAX_VERTICES) {
            return;
        }
        int first = vertexCount;
        for (int k = 0; k < n; k++) {
            float px = points[k * 2];
            float py = points[k * 2 + 1];
            // Positions are taken relative to the first point, while the UVs keep the absolute
            // texel coordinates.
            addVertex(px - points[0], py - points[1], uv(texture, px, py));
        }
        // A fan of n - 2 triangles around the first point, so this suits convex polygons.
        for (int k = 1; k < n - 1; k++) {
            addIndex(first);
            addIndex(first + k);
            addIndex(first + k + 1);
        }
    }

    // ------------------------------------------------------------------ recorded meshes

    /** Starts collecting geometry for a MeshBuffer, relative to the transform of its later draw. */
    public static void startRecording() {
        // Flushes first so pending geometry is drawn now and not captured in the mesh.
        flush();
        recordSaved[0] = ma;
        recordSaved[1] = mb;
        recordSaved[2] = mc;
        recordSaved[3] = md;
        recordSaved[4] = mtx;
        recordSaved[5] = mty;
        // Identity while recording keeps mesh coordinates local. drawMesh applies the transform
        // current at draw time.
        ma = 1f; mb = 0f; mc = 0f; md = 1f; mtx = 0f; mty = 0f;
        recording = true;
        recordingMixed = false;
    }

    public static boolean isRecording() {
        return recording;
    }

    /** Uploads what was collected into a vertex and an index buffer object (null if it mixed kinds). */
    public static MeshBuffer stopRecording() {
        recording = false;
        ma = recordSaved[0];
        mb = recordSaved[1];
        mc = recordSaved[2];
        md = recordSaved[3];
        mtx = recordSaved[4];
        mty = recordSaved[5];
        if (recordingMixed) {
            release();
            return null;
        }
        int[] ids = new int[2];
        // Copied before release() zeroes frameCount.
        Snapshot snapshot = state.copy();
        // An empty recording generates no buffers; its ids stay 0 and drawMesh skips it because
        // frameCount is 0.
        if (state.frameCount > 0) {
            GLES20.glGenBuffers(2, ids, 0);
            bindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
            vertexBytes.position(0);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * STRIDE * 4, vertexBytes, GLES20.GL_STATIC_DRAW);
            bindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ids[1]);
            indices.position(0);
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, state.frameCount * 2, indices, GLES20.GL_STATIC_DRAW);
            // Back to buffer 0, because client-side batches need no buffer object bound while
            // their vertex pointers are set.
            unbindBuffers();
        }
        release();
        return new MeshBuffer(ids, snapshot);
    }

    public static void beginMesh() {
        startRecording();
    }

    public static MeshBuffer endMesh() {
        return stopRecording();
    }

    /** Draws a recorded mesh under the current transform, tint and blend. */
    public static void drawMesh(MeshBuffer mesh) {
        // Flushes first so earlier batched draws stay beneath the mesh.
        flush();
        if (mesh == null || mesh.batch == null || mesh.batch.frameCount == 0 || !mesh.hasIndices()
                || camera == null || !ShaderManager.isLoaded()) {
            return;
        }
        ShaderProgram shader = ShaderManager.getShader(mesh.batch);
        if (shader == null) {
            return;
        }
        // Places the 2D affine transform in a column-major 4x4: the first column at 0 and 1, the
        // second at 4 and 5, the translation at 12 and 13.
        Matrix.setIdentityM(modelMatrix, 0);
        modelMatrix[0] = ma;
        modelMatrix[1] = mb;
        modelMatrix[4] = mc;
        modelMatrix[5] = md;
        modelMatrix[12] = mtx;
        modelMatrix[13] = mty;
        // Camera times model, so the model transform acts first.
        Matrix.multiplyMM(meshMatrix, 0, camera.getMatrix(), 0, modelMatrix, 0);
        applyBlend(blendMode);
        shader.draw(mesh, meshMatrix, null);
        unbindBuffers();
    }
}
