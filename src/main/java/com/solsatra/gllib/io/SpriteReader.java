/*
 * Reads sprite data field by field from an InputStream, throwing IOException at the first byte
 * past the end instead of returning -1. Multi-byte values are built from single bytes taken
 * through next() in the order byteOrder selects, and byteOrder is checked on every read, so
 * callers may change it between fields.
 */
package com.solsatra.gllib.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the fields of a sprite file: signed/unsigned 8, 16 and 32 bit values in little-endian
 * order (byteOrder 1; 0 reads big-endian), byte blocks, and relative skips (seek).
 */
public class SpriteReader {
    private final InputStream in;
    /**
     * Any value other than 1 selects big-endian, not only 0.
     */
    public int byteOrder = 1;

    public SpriteReader(InputStream in) {
        this.in = in;
    }

    private int next() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("End of sprite data");
        }
        return b;
    }

    public byte readS8() throws IOException {
        return (byte) next();
    }

    public int readU8() throws IOException {
        return next();
    }

    public short readS16() throws IOException {
        int b0 = next();
        int b1 = next();
        // Bytes 0x34 0x12 give 0x1234 with byteOrder 1 and 0x3412 otherwise; the cast keeps bit 15
        // as the sign.
        return (short) (byteOrder == 1 ? b0 | b1 << 8 : b0 << 8 | b1);
    }

    public int readU16() throws IOException {
        // Masking turns the signed short back into 0..65535, so bytes 0xFF 0xFF read as 65535
        // instead of -1.
        return readS16() & 0xFFFF;
    }

    public int readS32() throws IOException {
        int b0 = next();
        int b1 = next();
        int b2 = next();
        int b3 = next();
        return byteOrder == 1 ? b0 | b1 << 8 | b2 << 16 | b3 << 24 : b0 << 24 | b1 << 16 | b2 << 8 | b3;
    }

    public void read(byte[] buffer, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            // InputStream.read may return fewer bytes than asked, so the loop repeats until
            // exactly len bytes are in the buffer.
            int n = in.read(buffer, off + total, len - total);
            if (n < 0) {
                throw new IOException("End of sprite data");
            }
            total += n;
        }
    }

    /** Skips n bytes forward from the current position. */
    public void seek(int n) throws IOException {
        while (n > 0) {
            long done = in.skip(n);
            // skip may move zero bytes before the end; reading one byte then either advances by
            // one or throws at the end, so the loop always makes progress.
            if (done <= 0) {
                next();
                done = 1;
            }
            n -= (int) done;
        }
    }
}
