package com.solsatra.gllib.geometry;

// Represents a buffer of mesh data with state
public final class MeshBuffer
{

    // Checks if this buffer has indices
    public final boolean hasIndices()
    {
        return indices != null;
    }

    // Releases buffer resources
    public final void release()
    {
        // The indices array is handed to GuiNode.deleteBuffers with count 2 and then dropped, so
        // hasIndices turns false.
        GuiNode.deleteBuffers(2, indices, 0);
        indices = null;
    }

    public int indices[];
    public Snapshot state;
    public MeshBuffer()
    {
    }

    public MeshBuffer(int indices2[], Snapshot snap)
    {
        indices = indices2;
        state = snap;
    }
}
