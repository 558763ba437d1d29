package com.solsatra.android.GAND.city;

/**
 * Callback receiver for {@link RoutePath} movement. Implementations may track
 * motion, respond to route trigger segments, or clean up after movement ends.
 */
public interface RouteListener {
    /**
     * Receives the interpolated position each update.
     */
    void onPosition(int x, int y);
    void onSegmentDirection(int dx, int dy);
    void onEnd();
    void onEventReached();
}
