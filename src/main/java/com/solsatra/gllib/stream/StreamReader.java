/*
 * Background thread that reads an InputStream and appends byte arrays to a shared Vector, locking
 * on it for each add. In raw mode, each successful read becomes one array. In packet mode, a
 * 2-byte big-endian length precedes each payload and only whole payloads are queued; buffers and
 * bufferPos carry unconsumed bytes between reads. The loop ends once isRunning is cleared, which
 * happens at end of stream, after a read exception, or when a length of -1 is read.
 */
package com.solsatra.gllib.stream;

import java.io.InputStream;
import java.util.Vector;

// Asynchronous stream reader - reads data from InputStream in background thread
final class StreamReader extends Thread
{

    public StreamReader(StreamHost streamhost, InputStream inputstream, Vector vector, boolean flag, StreamHost streamhost1)
    {
        host = streamhost;
        stream = inputstream;
        output = vector;
        // This 2048-byte scratch array caps each single read, whether it is queued directly or
        // appended to the packet carry-over.
        buffer = new byte[2048];
        usePacketMode = flag;
        errorHandler = streamhost1;
    }

    // Main thread loop - reads data and adds it to the output queue
    @Override
    public final void run()
    {
        // start sets isRunning before the thread begins, so this loop runs, and the carry-over
        // starts empty.
        buffers = new byte[0];
        bufferPos = 0;
        while(isRunning)
        {
            if(usePacketMode)
            {
                // Lengths are signed 16-bit, so 0x8000 to 0xFFFF read as negative; zero and other
                // negative lengths queue nothing, while -1 stops the loop.
                int collectedBytes = readShort();
                if(collectedBytes == -1)
                    isRunning = false;
                else
                if(collectedBytes > 0)
                {
                    byte buf[] = readBytes(collectedBytes);
                    synchronized(output)
                    {
                        output.addElement(buf);
                    }
                    try
                    {
                        // sleep(0) yields briefly to other threads between queued items.
                        sleep(0L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        // interruption is ignored
                    }
                }
            } else
            {
                readChunk();
                if(incomingBytes > 0)
                {
                    // The bytes are copied out because buffer is overwritten by the next read.
                    byte chunkData[] = new byte[incomingBytes];
                    System.arraycopy(buffer, 0, chunkData, 0, incomingBytes);
                    synchronized(output)
                    {
                        output.addElement(chunkData);
                    }
                    try
                    {
                        sleep(0L);
                    }
                    catch(InterruptedException interruptedexception1)
                    {
                        // interruption is ignored
                    }
                }
            }
        }
    }

    // Starts reader thread
    @Override
    public final void start()
    {
        isRunning = true;
        super.start();
    }

    private void readChunk()
    {
        // -2 stays only if read throws; being negative, it stops the loop below even when the host
        // is closing and no error is recorded.
        incomingBytes = -2;
        try
        {
            if(usePacketMode)
                incomingBytes = stream.read(buffer, 0, buffer.length);
            else
                incomingBytes = stream.read(buffer, 0, buffer.length);
        }
        catch(Exception ex)
        {
            if(!host.closing)
            {
                host.failed = true;
                errorHandler.lastException = ex;
                isRunning = false;
            }
        }
        // read returns -1 at end of stream.
        if(incomingBytes < 0)
        {
            isRunning = false;
            return;
        }
        if(incomingBytes == 0)
            return;
        if(usePacketMode)
        {
            // append the new chunk to the not yet consumed bytes
            int remaining = buffers.length - bufferPos;
            byte buf[] = new byte[incomingBytes + remaining];
            // Example: 3 unread bytes plus a 10-byte read give a 13-byte array with the leftovers
            // first, and bufferPos resets to 0.
            System.arraycopy(buffers, bufferPos, buf, 0, buffers.length - bufferPos);
            System.arraycopy(buffer, 0, buf, buffers.length - bufferPos, incomingBytes);
            bufferPos = 0;
            buffers = buf;
        }
        yield();
    }

    private int readShort()
    {
        // Blocks in readChunk until at least two unread bytes exist, then reads two bytes.
        for(; isRunning && buffers.length - bufferPos < 2; readChunk());
        int readShort = 0;
        if(!isRunning)
            return readShort = -1;
        else
        {
            // Big-endian: the bytes 0x01 0x02 give 258.
            readShort |= (buffers[bufferPos++] & 0xff) << 8;
            readShort |= buffers[bufferPos++] & 0xff;
            return (short)readShort;
        }
    }

    private byte[] readBytes(int count)
    {
        // Like readShort, this keeps reading chunks until count unread bytes exist or the reader
        // stops.
        for(; isRunning && buffers.length - bufferPos < count; readChunk());
        byte ret[] = new byte[count];
        System.arraycopy(buffers, bufferPos, ret, 0, count);
        bufferPos += count;
        return ret;
    }

    private byte buffer[];
    private byte buffers[];
    private int incomingBytes;
    private InputStream stream;
    private Vector output;
    /**
     * Package-visible; clearing it makes run exit once the current blocking read returns.
     */
    boolean isRunning;
    private int bufferPos;
    private boolean usePacketMode;
    private StreamHost host;
    private StreamHost errorHandler;
}
