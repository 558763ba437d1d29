package com.solsatra.android.GAND.GloftDMKP.solsatra.components;

/**
 * One measurement range of a sensor channel: the smallest and largest value it reports and the
 * step between two values.
 */
public class Attachment {

    private final double smallest;
    private final double largest;
    private final double resolution;

    /**
     * Nothing checks that smallest is at most largest or that resolution is positive.
     */
    public Attachment(double smallest, double largest, double resolution) {
        this.smallest = smallest;
        this.largest = largest;
        this.resolution = resolution;
    }
}
