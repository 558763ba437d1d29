package com.solsatra.android.GAND.GloftDMKP.solsatra.drm;

enum DrmState {
    ST_DRM_CHECK, ST_DONE;

    /**
     * Throws IllegalArgumentException for an unknown name and NullPointerException for null.
     */
    public static DrmState parse(String str) {
        return Enum.valueOf(DrmState.class, str);
    }

    /** Returns a copy of the values of the enum. */
    public static DrmState[] copyOfValues() {
        // Callers get their own array and cannot change the shared one.
        return values().clone();
    }
}
