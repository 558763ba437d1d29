package com.solsatra.gllib.profile;

/** Holds a copy of a byte array. */
public final class ByteChunk
{
    public byte[] bytes;

    public ByteChunk()
    {
        this.bytes = null;
    }

    /**
     * Copies init, so later writes to init do not reach this chunk. init must not be null.
     */
    public ByteChunk(byte[] init)
    {
        this.bytes = new byte[init.length];
        System.arraycopy(init, 0, this.bytes, 0, init.length);
    }
}
