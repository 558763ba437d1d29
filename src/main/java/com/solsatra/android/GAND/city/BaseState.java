/*
 * Base for the per-building state objects: each callback is a no-op, so a subclass overrides only
 * what it needs. read and write are final and empty, so no state object persists data of its own.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.Persistable;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class BaseState     implements Persistable
{
    public void onEvent(Actor actor, int event) {}
    public void onActiveChanged(Actor actor, boolean active) {}

    @Override
    public final void read(DataInputStream stream)
    {
    }

    @Override
    public final void write(DataOutputStream stream)
    {
    }

    public void onEnter(Actor actor) {}
    public void onExit(Actor actor) {}
    public void onUpdate(Actor actor) {}
    public void onRender(Actor actor) {}
    public void onOverlay(Actor actor) {}
}
