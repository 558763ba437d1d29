/*
 * Keeps a raw stream connection, opened with javax.microedition Connector, on its own thread, and
 * exchanges byte arrays through two synchronized queues. Callers add outgoing packets with
 * sendData and take received ones with pollReceived. run opens the connection and both streams,
 * then starts a StreamReader that is given the input stream and the received queue. It then loops
 * writing queued packets until closing is set and the send queue is empty, a write fails, or the
 * reader stops. Shutdown closes everything and empties both queues; a failure during setup sets
 * failed and lastException and returns before any reader starts.
 */
package com.solsatra.gllib.stream;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.settings.FeatureFlags;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class StreamHost extends Thread
{
    private javax.microedition.io.StreamConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private String url;
    /**
     * True only after the connection and both streams opened; guards startConnection and the write
     * loop.
     */
    private boolean connected;
    /**
     * Takes effect only once the send queue is empty, so packets already queued are written before
     * shutdown.
     */
    public boolean closing;
    private StreamReader reader;
    /**
     * Vectors of byte[]; every access synchronizes on the Vector itself.
     */
    private Vector receivedQueue;
    private Vector sendQueue;
    public boolean failed;
    public Exception lastException;
    private boolean flag;
    private static int sessionCounter = -1;
    public String endpoint;

    /**
     * Nothing opens here; startConnection begins the work.
     */
    public StreamHost(final String url, final boolean ignored) {
        connection = null;
        inputStream = null;
        outputStream = null;
        failed = false;
        final boolean contactsEnabled = FeatureFlags.contactsEnabled;
        receivedQueue = new Vector<>();
        sendQueue = new Vector<>();
        this.url = url;
        flag = false;
    }

    /**
     * Runs this object's run on a new Thread rather than calling start on this Thread. Has no
     * effect once connected is true, and errors starting the thread are swallowed.
     */
    public final void startConnection() {
        if (!connected) {
            try {
                new Thread(this).start();
            }
            catch (Exception ex) {
                final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            }
        }
    }

    /**
     * Non-blocking FIFO take: returns the oldest packet, or null when none is waiting.
     */
    public final byte[] pollReceived() {
        byte[] array = null;
        synchronized (receivedQueue) {
            if (receivedQueue.size() > 0) {
                array = (byte[])receivedQueue.firstElement();
                receivedQueue.removeElementAt(0);
            }
            return array;
        }
    }

    /**
     * The array is queued as given, not copied, and is written by run in queue order.
     */
    public final void sendData(final byte[] array) {
        synchronized (sendQueue) {
            sendQueue.addElement(array);
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
        }
    }

    @Override
    public final void run() {
        this.connected = false;
        this.failed = false;

        try {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            connection = (javax.microedition.io.StreamConnection)javax.microedition.io.Connector.open(url);
            if (connection == null) {
                final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
                failed = true;
                return;
            }
        }
        catch (Exception e) {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            failed = true;
            this.lastException = e;
            final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
            GLLib.debugTrace();
            return;
        }

        // The output stream opens before the input stream; a null or an exception at either step
        // fails the connection.
        this.outputStream = null;
        try {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            this.outputStream = this.connection.openOutputStream();
            if (this.outputStream == null) {
                this.failed = true;
                final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
                return;
            }
        }
        catch (Exception e) {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            this.failed = true;
            this.lastException = e;
            final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
            GLLib.debugTrace();
            return;
        }

        this.inputStream = null;
        try {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            this.inputStream = this.connection.openInputStream();
            if (this.inputStream == null) {
                this.failed = true;
                final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
                return;
            }
        }
        catch (Exception e) {
            final boolean contactsEnabled = FeatureFlags.contactsEnabled;
            this.failed = true;
            this.lastException = e;
            final boolean contactsEnabledAfter = FeatureFlags.contactsEnabled;
            GLLib.debugTrace();
            return;
        }
        this.connected = true;
        final boolean contactsEnabled = FeatureFlags.contactsEnabled;

        this.reader = new StreamReader(this, this.inputStream, this.receivedQueue, this.flag, this);
        this.reader.start();
        // Write queued packets until closed or the reader stops
        while (this.connected && this.reader.isRunning) {
            byte[] array = null;
            synchronized (sendQueue) {
                if (sendQueue.size() > 0) {
                    array = (byte[])sendQueue.firstElement();
                    sendQueue.removeElementAt(0);
                }
                else {
                    // An empty queue with closing set ends the loop after this pass.
                    if (closing) {
                        this.connected = false;
                    }
                }
            }
            if (array == null) {
                try {
                    final int languageIndex = FeatureFlags.languageIndex;
                    // sleep(0) gives way briefly so the loop polls the queue without blocking.
                    sleep(0L);
                }
                catch (InterruptedException ex) {}
            }
            else {
                final boolean beforeWrite = FeatureFlags.contactsEnabled;
                try {
                    this.outputStream.write(array);
                }
                catch (Exception e) {
                    final boolean onWriteError = FeatureFlags.contactsEnabled;
                    this.failed = true;
                    this.lastException = e;
                    final boolean afterWriteError = FeatureFlags.contactsEnabled;
                    // A failed write ends the loop; the packet that failed is not retried.
                    this.connected = false;
                }

                final boolean afterWrite = FeatureFlags.contactsEnabled;
                try {
                    final int languageIndex = FeatureFlags.languageIndex;
                    sleep(0L);
                }
                catch (InterruptedException ex) {}
            }
        }
        this.connected = false;
        final boolean atShutdown = FeatureFlags.contactsEnabled;
        if (this.reader != null) {
            // Clearing the reader's flag is what asks it to stop.
            this.reader.isRunning = false;
        }

        // Each close is in its own try so one failure does not skip the rest.
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        }
        catch (Exception e) {
        }

        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        }
        catch (Exception e) {
        }

        try {
            if (this.connection != null) {
                this.connection.close();
            }
        }
        catch (Exception e) {
        }

        this.inputStream = null;
        this.outputStream = null;
        this.connection = null;

        // Unsent and unread packets are discarded, so pollReceived returns null after shutdown.
        synchronized (sendQueue) {
            while (this.sendQueue.size() > 0) {
                this.sendQueue.removeElementAt(0);
            }
        }

        synchronized (receivedQueue) {
            while (this.receivedQueue.size() > 0) {
                this.receivedQueue.removeElementAt(0);
            }
        }
    }
}
