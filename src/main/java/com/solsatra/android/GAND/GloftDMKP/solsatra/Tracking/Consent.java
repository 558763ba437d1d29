/*
 * Immutable pair of a tracking-consent decision and the epoch-millisecond time it was obtained;
 * ConsentProvider saves, reloads and ages these values.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.Tracking;

class Consent {
    private final boolean allowed;
    private final long timestamp; // In milliseconds since the epoch (January 1, 1970, 00:00:00.000 GMT)

    public Consent(boolean allowed, long timestamp) {
        this.allowed = allowed;
        this.timestamp = timestamp;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
