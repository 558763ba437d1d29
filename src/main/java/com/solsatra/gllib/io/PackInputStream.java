package com.solsatra.gllib.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream over a pack file that counts the bytes consumed (position) and reads
 * little-endian shorts and ints. A missing file (null stream) reads as empty.
 */
public class PackInputStream extends InputStream {
    private final InputStream in;
    /** Bytes consumed since the file was opened, header included. */
    public int position;
    /** How the file was opened (1 asset, 2 file). */
    public int readMode;

    public PackInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        if (in == null) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            position++;
        }
        return b;
    }

    /** Reads until len bytes arrived or the file ends. */
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        if (in == null) {
            return -1;
        }
        int total = 0;
        // The underlying stream may return fewer bytes than asked, so reading loops until len
        // bytes arrive or the stream reports its end.
        while (total < len) {
            int n = in.read(buffer, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        position += total;
        // A zero-byte result for a non-zero len means the file had already ended, so it is
        // reported as -1. A request for zero bytes returns 0.
        return total == 0 && len > 0 ? -1 : total;
    }

    public int readShort() throws IOException {
        int b0 = read();
        int b1 = read();
        // Valid bytes are 0..255, so OR-ing them is negative only if some read hit the end. One
        // test covers both bytes.
        if ((b0 | b1) < 0) {
            throw new IOException("End of pack");
        }
        // The cast sign-extends the value: bytes 0xFE, 0xFF give -2, not 65534.
        return (short) (b0 | b1 << 8);
    }

    public int readInt() throws IOException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        int b3 = read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new IOException("End of pack");
        }
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    @Override
    public long skip(long n) throws IOException {
        if (in == null) {
            return 0;
        }
        long done = in.skip(n);
        if (done <= 0 && n > 0) {
            // skip may move nothing without being at the end. Reading one byte either advances or
            // shows the end of the file.
            done = read() < 0 ? 0 : 1;
            // read() has already counted this byte in position. Taking it off here stops the
            // addition below from counting it twice.
            position -= (int) done;
        }
        position += (int) done;
        return done;
    }

    @Override
    public int available() throws IOException {
        return in == null ? 0 : in.available();
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
