package com.solsatra.gllib.geometry;

// Represents a buffer of mesh data with state
public final class MeshBuffer
{

    // Checks if this buffer has indices
    public final boolean hasIndices()
    {
        return bufferIds != null;
    }

    // Releases buffer resources
    public final void release()
    {
        // The two buffer ids are deleted and then dropped, so hasIndices turns false.
        GlBatch.deleteBuffers(2, bufferIds, 0);
        bufferIds = null;
    }

    public int bufferIds[];
    public Snapshot batch;
    public MeshBuffer()
    {
    }

    public MeshBuffer(int indices2[], Snapshot snap)
    {
        bufferIds = indices2;
        batch = snap;
    }
}
