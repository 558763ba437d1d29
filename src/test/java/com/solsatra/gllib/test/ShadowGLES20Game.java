package com.solsatra.gllib.test;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GL driver under Robolectric (which runs no GL): answers what the engine asks
 * of GLES20 besides drawing — the renderer name, shader and program status, and object names.
 * Replaces Robolectric's own GLES20 shadow, so its counters are kept here. Every other GLES20 call
 * stays a no-op. Register with robolectric.properties: shadows=com.solsatra.gllib.test.ShadowGLES20Game
 */
@Implements(GLES20.class)
public class ShadowGLES20Game {
    /**
     * Shared by every kind of GL object. It starts at 1 because GL reserves 0 for no object, and
     * nothing here resets it.
     */
    private static int nextName = 1;

    private static void names(int n, int[] out, int offset) {
        for (int i = 0; i < n; i++) {
            // After glCreateShader (1) and glCreateProgram (2), glGenTextures(2, t, 0) fills t
            // with 3 and 4.
            out[offset + i] = nextName++;
        }
    }

    @Implementation
    protected static String glGetString(int name) {
        return "Robolectric";
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        names(n, textures, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        names(n, framebuffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return nextName++;
    }

    @Implementation
    protected static int glCreateProgram() {
        return nextName++;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every pname gets GL_TRUE, so compile and link status read as success, and any other
        // query, such as log length, reads 1.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }
}
