/*
 * Holder that consumePending fills with the type code of the event it hands out.
 */
package com.solsatra.gllib.impression;

public final class EventSlot
{
    int eventType;

    EventSlot() {}
}
