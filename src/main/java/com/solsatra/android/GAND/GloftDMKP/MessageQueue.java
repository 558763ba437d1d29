/*
 * Persists tracking messages for three queues, each with a pending file and an "Async" file in
 * internal storage. saveMessage encrypts a message with the TrackingManager's gameGgi and writes
 * it to the pending file. getMessage copies it to the async file and deletes the pending one, so
 * the copy stays on disk until clearAsync removes it. isAsyncReady and readAsyncMessage read that
 * copy back. validateQueue wipes all six files when stored data no longer matches a given hash.
 * Per-queue locks guard only the async files; pending-file access is not synchronized.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.support.v4.app.cj;

import java.nio.charset.Charset;

public final class MessageQueue {
    /**
     * Renaming any of these names leaves files written under the old name unread.
     */
    private static String priorityFileName = "GLOT_Priority";
    private static String streamFileName = "GLOT_Stream";
    private static String batchedFileName = "GLOT_Batched";

    private static String priorityAsyncFileName = "GLOT_Priority_Async";
    private static String streamAsyncFileName = "GLOT_Stream_Async";
    private static String batchedAsyncFileName = "GLOT_Batched_Async";

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static MessageQueue instance = null;
    private final Object priorityLock = new Object();
    private final Object streamLock = new Object();
    private final Object batchedLock = new Object();
    
    /**
     * Supplies the gameGgi key for encryption and decryption, and receives error events.
     */
    private TrackingManager ss;
    private MessageQueue(TrackingManager ss)
    {
    	this.ss = ss;
    }

    // queue ids: 0 = stream, 1 = priority, 2 = batched
    private static void removeQueue(int queue) {
        // Deletes only the pending file; failures are swallowed, and an unknown id does nothing.
        try {
            switch(queue) {
                case 1:
                    AppUtils.deleteInternalFile(priorityFileName);
                    break;
                case 0:
                    AppUtils.deleteInternalFile(streamFileName);
                    break;
                case 2:
                    AppUtils.deleteInternalFile(batchedFileName);
                    break;
            }
        } catch (Exception ex) {
            // Empty => no logging is required here
        }
    }

    /**
     * Only the first call's TrackingManager is kept; later arguments are ignored.
     */
    public static MessageQueue getInstance(TrackingManager ss) {
        if (instance == null) {
            instance = new MessageQueue(ss);
        }
        return instance;
    }

    /**
     * Encrypts the message text with gameGgi and writes its UTF-8 bytes to the pending file.
     * Returns false when the write reports failure or throws; an id outside 0 to 2 writes nothing.
     */
    public boolean saveMessage(cj message, int queue) {
        String emessage = message.toString();
        emessage = TrackingManager.encryptString(emessage,ss.gameGgi);
        byte[] toSerialize = emessage.getBytes(Charset.forName("UTF-8"));
        boolean ok = true;
        try {
            switch(queue) {
                case 1:
                    ok = AppUtils.writeInternalFile(priorityFileName, toSerialize);
                    if (!ok)
                        AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + priorityFileName + "' file!!!");
                    break;

                case 0:
                    ok = AppUtils.writeInternalFile(streamFileName, toSerialize);
                    if (!ok) AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + streamFileName + "' file!!!");
                    break;

                case 2:
                    ok = AppUtils.writeInternalFile(batchedFileName, toSerialize);
                    if (!ok)
                        AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + batchedFileName + "' file!!!");
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return false;
        }
        return ok;
    }

    /**
     * Takes the first readable message, trying stream, then priority, then batched, and compares
     * its aO() value with hash. A mismatch deletes all pending and async files and returns false.
     * No message, or a match, returns true; for example, empty stream and priority files plus a
     * matching batched message leave everything in place.
     */
    public boolean validateQueue(int hash) {
        boolean result = true;
        cj pm = readMessage(0);
        if (pm == null) {
            pm = readMessage(1);
        }
        if (pm == null) {
            pm = readMessage(2);
        }
        if (pm != null) {
            if (hash != pm.aO()) {
                removeQueue(0);
                removeQueue(1);
                removeQueue(2);
                deleteAsync(0);
                deleteAsync(1);
                deleteAsync(2);
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks only that the async file exists, not that it decodes; isAsyncReady adds that check.
     */
    public boolean hasAsyncMessage(int queue) {
        boolean result = false;
        switch(queue) {
            case 1:
                synchronized (priorityLock) {
                    result = AppUtils.internalFileExists(priorityAsyncFileName);
                }
                break;

            case 0:
                synchronized (streamLock) {
                    result = AppUtils.internalFileExists(streamAsyncFileName);
                }
                break;

            case 2:
                synchronized (batchedLock) {
                    result = AppUtils.internalFileExists(batchedAsyncFileName);
                }
                break;

        }
        return result;
    }

    /**
     * True only when the async file exists and readAsyncMessage decodes it without control
     * characters.
     */
    public boolean isAsyncReady(int queue) {
        if (hasAsyncMessage(queue)) {
            if (readAsyncMessage(queue) != null)
                return true;
        }
        return false;
    }

    public void clearAsync(int queue) {
        deleteAsync(queue);
    }

    /**
     * The pending file is deleted only after the async copy is written. A failed read or write
     * therefore returns null and leaves the pending file untouched.
     */
    public cj getMessage(int queue) {
        cj pm = readMessage(queue);
        if (pm != null && saveAsyncMessage(pm, queue)) {
            // all is fine, remove queue
            removeQueue(queue);
        } else {
            // something went wrong !!!
            pm = null;
        }
        return pm;
    }

    /**
     * Each deletion runs under its queue's lock, so it cannot interleave with an async read or
     * write of the same queue; errors are ignored.
     */
    void deleteAsync(int queue) {
        try {
            switch(queue) {
                case 1:
                    synchronized (priorityLock) {
                        AppUtils.deleteInternalFile(priorityAsyncFileName);
                    }
                    break;

                case 0:
                    synchronized (streamLock) {
                        AppUtils.deleteInternalFile(streamAsyncFileName);
                    }
                    break;

                case 2:
                    synchronized (batchedLock) {
                        AppUtils.deleteInternalFile(batchedAsyncFileName);
                    }
                    break;
            }
        } catch (Exception ex) {
            // Empty => no logging is required here
        }
    }

    /**
     * Decrypts only text that starts with the "JavaGLOTv3Encrypted" marker, so unmarked plain text
     * is also accepted. A missing file or an unknown id gives null.
     */
    cj readMessage(int queue) {
        byte[] data = null;
        switch(queue) {
            case 1:
                data = AppUtils.readInternalFile(priorityFileName);
                break;

            case 0:
                data = AppUtils.readInternalFile(streamFileName);
                break;

            case 2:
                data = AppUtils.readInternalFile(batchedFileName);
                break;
        }
        cj pm = null;
        if (data != null) {
            try {
                String emessage = AppUtils.decodeUtf8From(data, 0);
                if (emessage.startsWith("JavaGLOTv3Encrypted"))
                    emessage = TrackingManager.decryptString(emessage,ss.gameGgi);
                // Text with control characters is reported as error 162005 and the pending file is
                // deleted, so the same damaged data is not read again; null is returned.
                if (AppUtils.containsControlChars(emessage)){
                    AppUtils.logInfo("Data read on GetMessage from file "+queue+" have control character!");
                    ss.addErrorEvent(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                    switch (queue) {
                        case 1:
                            removeQueue(1);
                            break;
                        case 0:
                            removeQueue(0);
                            break;
                        case 2:
                            removeQueue(2);
                            break;
                    }
                }
                else {
                    // An exception while building the cj is logged and yields null, and the file
                    // is kept.
                    pm = new cj(emessage);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
        return pm;
    }

    cj readAsyncMessage(int queue) {
        byte[] data = null;
        switch(queue) {
            case 1:
                synchronized (priorityLock) {
                    data = AppUtils.readInternalFile(priorityAsyncFileName);
                }
                break;

            case 0:
                synchronized (streamLock) {
                    data = AppUtils.readInternalFile(streamAsyncFileName);
                }
                break;

            case 2:
                synchronized (batchedLock) {
                    data = AppUtils.readInternalFile(batchedAsyncFileName);
                }
                break;
        }
        cj pm = null;
        if (data != null) {
            try {
                String emessage = AppUtils.decodeUtf8From(data, 0);
                if (emessage.startsWith("JavaGLOTv3Encrypted"))
                    emessage = TrackingManager.decryptString(emessage,ss.gameGgi);
                // Unlike readMessage, a file with control characters is reported but not deleted;
                // it stays until clearAsync or validateQueue removes it.
                if (AppUtils.containsControlChars(emessage)){
                    AppUtils.logInfo("Data read on GetMessageAsync from file "+queue+" have control character!");
                    ss.addErrorEvent(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                }
                else {
                    pm = new cj(emessage);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
        return pm;
    }

    /**
     * Encodes the same way as saveMessage, but writes the async file under the queue's lock.
     */
    public boolean saveAsyncMessage(cj message, int queue) {
        String emessage = message.toString();
        emessage = TrackingManager.encryptString(emessage,ss.gameGgi);
        byte[] toSerialize = emessage.getBytes(Charset.forName("UTF-8"));
        boolean ok = true;
        try {
            switch(queue) {
                case 1:
                    synchronized (priorityLock) {
                        ok = AppUtils.writeInternalFile(priorityAsyncFileName, toSerialize);
                        if (!ok)
                            AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + priorityAsyncFileName + "' file!!!");
                    }
                    break;

                case 0:
                    synchronized (streamLock) {
                        ok = AppUtils.writeInternalFile(streamAsyncFileName, toSerialize);
                        if (!ok) AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + streamAsyncFileName + "' file!!!");
                    }
                    break;

                case 2:
                    synchronized (batchedLock) {
                        ok = AppUtils.writeInternalFile(batchedAsyncFileName, toSerialize);
                        if (!ok)
                            AppUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + batchedAsyncFileName + "' file!!!");
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return false;
        }
        return ok;
    }
	

}
