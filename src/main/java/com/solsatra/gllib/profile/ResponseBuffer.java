/*
 * Collects a response as text lines plus a growing byte payload, and counts the bytes and chunks
 * appended to it. The copy constructor gives the payload a new array but shares the line list with
 * the source, so lines added through either object appear in both.
 */
package com.solsatra.gllib.profile;

import java.util.Vector;

public final class ResponseBuffer
{
    private Vector lines;
    private long totalLength;
    private int chunkCount;
    String playerName;
    String version;
    byte mode;
    public String label;
    public long timestamp;
    String source;
    ByteChunk data;

    public ResponseBuffer()
    {
        this.lines = new Vector();
        this.totalLength = 0L;
        this.chunkCount = 0;
        this.timestamp = 0L;
        this.playerName = "anonymous";
        this.version = "1";
        this.data = new ByteChunk();
    }

    public ResponseBuffer(ResponseBuffer src)
    {
        this.timestamp = src.timestamp;
        this.source = src.source;
        this.lines = src.lines;
        this.label = src.label;
        // src.data.bytes must be non-null, because ByteChunk(byte[]) reads init.length.
        this.data = new ByteChunk(src.data.bytes);
        this.totalLength = src.totalLength;
        this.chunkCount = src.chunkCount;
        this.playerName = src.playerName;
        this.version = src.version;
        this.mode = src.mode;
    }

    public final String getLastLine()
    {
        // Vector.lastElement throws NoSuchElementException when no line has been added.
        return (String) lines.lastElement();
    }

    public final void appendChunk(ByteChunk src)
    {
        // The payload grows by reallocation. For example, 4 held bytes plus a 3-byte chunk give a
        // new 7-byte array, with the old bytes at 0 to 3 and the chunk at 4 to 6.
        if (this.data.bytes != null)
        {
            int dataLen = this.data.bytes.length;
            byte[] backup = new byte[dataLen];
            System.arraycopy(this.data.bytes, 0, backup, 0, dataLen);
            this.data.bytes = new byte[dataLen + src.bytes.length];
            System.arraycopy(backup, 0, this.data.bytes, 0, dataLen);
            System.arraycopy(src.bytes, 0, this.data.bytes, dataLen, src.bytes.length);
        }
        else
        {
            this.data.bytes = new byte[src.bytes.length];
            System.arraycopy(src.bytes, 0, this.data.bytes, 0, src.bytes.length);
        }
        // Adds each chunk's length, so this equals the payload length when it starts from empty.
        this.totalLength += (long) src.bytes.length;
        this.chunkCount++;
    }

    public final void addLine(String line)
    {
        this.lines.addElement(line);
    }
}
