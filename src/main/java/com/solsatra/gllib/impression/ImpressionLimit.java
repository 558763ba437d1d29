/*
 * Plain holder for one "max" and "interval" pair that ImpressionGroup reads from each "limit"
 * entry.
 */
package com.solsatra.gllib.impression;

public final class ImpressionLimit {
    public int max;
    /**
     * The largest interval across a group's limits becomes that group's maxInterval.
     */
    public int interval;
}
