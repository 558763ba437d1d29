package com.solsatra.gllib.geometry;

import com.solsatra.gllib.tilemap.PushNotifier;

// Cloneable state snapshot holding integer values and a texture
public final class Snapshot implements Cloneable
{

    // Creates a shallow copy of the snapshot
    public final Snapshot copy()
    {
        Snapshot copy;
        try
        {
            // Shallow copy: the texture is shared with the original, only the ints are
            // duplicated.
            copy = (Snapshot)clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            clonenotsupportedexception.printStackTrace();
            // Returns null if cloning fails, so callers must check.
            copy = null;
        }
        return copy;
    }

    public PushNotifier texture;
    public int frameIndex;
    public int loopStart;
    public int loopEnd;
    public int flags;
    public int frameCount;
}
