package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

/**
 * Unit of work that runs against a shared TrackingManager.
 */
abstract class EventTask
{
    final TrackingManager manager;

    EventTask(TrackingManager manager)
    {
        this.manager = manager;
    }

    public abstract void execute();
}
