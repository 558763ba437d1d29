package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

/**
 * Unit of work that runs against a shared AppContext.
 */
abstract class EventTask
{
    final AppContext manager;

    EventTask(AppContext manager)
    {
        this.manager = manager;
    }

    public abstract void execute();
}
