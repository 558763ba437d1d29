package com.solsatra.gllib.save;

import android.util.Base64;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.federation.CloudSave;
import com.solsatra.gllib.profile.ByteChunk;
import com.solsatra.gllib.profile.ResponseBuffer;
import com.solsatra.gllib.profile.ServiceThread;
import com.solsatra.gllib.stream.HttpConnection;
import com.solsatra.gllib.stream.RmsStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Cloud saves of the signed-in account. A save is a local file of buffers (each written as its
 * length and its bytes) that is uploaded to or downloaded from the cloud storage whole, over HTTP
 * (HttpConnection, with the federation session's access token; the bytes travel as Base64 text).
 * Each cloud operation runs on a ServiceThread (one at a time, requestType tells which) and its
 * outcome is reported through CloudSave.getResponse()/getLastError().
 */
public final class SaveGameManager {
    /** The cloud operation the ServiceThread runs: 1 list, 2 customer care prepare, 3 download, 4 customer care restore, 5 upload, 6 delete. */
    public static int requestType;
    private static boolean busy = false;
    private static CloudSave chosenSave;
    private static byte[] uploadData;
    private static String credential;
    private static Vector<CloudSave> cloudSaves = new Vector<CloudSave>();
    private static DataInputStream reader;
    private static DataOutputStream writer;
    private static String saveFile;
    private static int savedSize;
    private static int lastError;
    private static boolean customerCareLoad = false;

    private SaveGameManager() {
    }

    public static void init(String credentialId) {
        credential = credentialId;
    }

    private static File file(String name) {
        return new File(GLLib.getContext().getFilesDir(), name);
    }

    /** Starts a cloud operation on a ServiceThread; false while another one runs. */
    private static boolean start(int type, Object[] args) {
        // Only endRequest clears busy, so every later start returns false until it is called.
        // Without init(), credential is null and nothing starts.
        if (busy || credential == null) return false;
        busy = true;
        // This is set before the thread starts, so the thread sees which operation to run.
        requestType = type;
        new ServiceThread(args).start();
        return true;
    }

    public static void endRequest() {
        busy = false;
    }

    private static boolean onServiceThread() {
        return Thread.currentThread() instanceof ServiceThread;
    }

    /** Sends a request to the cloud storage (method 0 GET, 1 POST) and waits on the ServiceThread for its end. */
    private static HttpConnection call(String path, String name, String data, int method) {
        HttpConnection http = new HttpConnection();
        if (RmsStore.getFedAccessToken() != null) http.addHeader("Authorization", "Bearer " + RmsStore.getFedAccessToken());
        try {
            // The query is null when no name is given.
            String query = name == null ? null : "name=" + URLEncoder.encode(name, "UTF-8");
            if (data != null) query += "&data=" + URLEncoder.encode(data, "UTF-8");
            http.request(RmsStore.getPandoraUrl() + path, query, method);
        } catch (java.io.UnsupportedEncodingException e) {
            return http;
        }
        // Blocks the calling thread and polls every 20 ms until the connection finishes.
        while (http.running) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
            }
        }
        return http;
    }

    /** The error of a finished request: 0 when answered 200, else the HTTP code (-1 with no answer). */
    private static int error(HttpConnection http) {
        // For example, 200 gives 0, 404 gives 404, and no answer (code 0) gives -1.
        return http.responseCode == 200 ? 0 : http.responseCode == 0 ? -1 : http.responseCode;
    }

    /** Asks for the list of the account's saves; 404 when there is none yet. */
    public static boolean getCloudSaves() {
        // Off the ServiceThread this only starts operation 1. The work below runs only on a
        // ServiceThread.
        if (!onServiceThread()) return start(1, new Object[0]);
        // A new Vector, not a cleared one, so a list already obtained from getCloudSaveList keeps
        // its contents.
        cloudSaves = new Vector<CloudSave>();
        HttpConnection http = call("glcloud/saves", null, null, 0);
        int error = error(http);
        try {
            // A failed request parses "{}" instead, giving an empty list while error keeps the
            // HTTP code.
            JSONObject list = new JSONObject(error == 0 ? http.responseBody : "{}");
            for (Iterator<String> i = list.keys(); i.hasNext(); ) {
                String name = i.next();
                cloudSaves.addElement(new CloudSave(name, list.getLong(name), name));
            }
        } catch (Exception e) {
            error = -1;
        }
        // A successful but empty list is reported as 404, the same as an account with no saves
        // yet.
        CloudSave.finish(2, error != 0 ? error : cloudSaves.isEmpty() ? 404 : 0);
        return true;
    }

    public static Vector<CloudSave> getCloudSaveList() {
        return cloudSaves;
    }

    /** Downloads a cloud save into the local file. */
    public static boolean downloadCloudSave(String fileName, CloudSave save) {
        // Kept for downloadCloudSave(String), which runs later on the ServiceThread.
        chosenSave = save;
        return start(3, new Object[] { fileName });
    }

    public static void downloadCloudSave(String fileName) {
        CloudSave.finish(5, writeFile(fileName, call("glcloud/save", chosenSave.name, null, 0)));
    }

    /** Writes the save a request answered (as Base64 text) into the file; the request's error if it failed. */
    private static int writeFile(String fileName, HttpConnection http) {
        if (error(http) != 0) return error(http);
        try {
            FileOutputStream out = new FileOutputStream(file(fileName));
            // A body that is not valid Base64 ends in the catch and gives -1.
            out.write(Base64.decode(http.responseBody, Base64.DEFAULT));
            out.close();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int beginLoad(String fileName) {
        try {
            // A missing or unreadable file reports 404.
            reader = new DataInputStream(new FileInputStream(file(fileName)));
            lastError = 0;
        } catch (Exception e) {
            lastError = 404;
        }
        return lastError;
    }

    /** The next buffer of the file being loaded, or null (with getLastError() set) past its end. */
    public static byte[] readBuffer() {
        try {
            // Each buffer is a 4-byte big-endian length followed by that many bytes, as
            // writeBuffer writes it. The end of the file, or a short buffer, gives null and -1.
            byte[] b = new byte[reader.readInt()];
            reader.readFully(b);
            lastError = 0;
            return b;
        } catch (Exception e) {
            lastError = -1;
            return null;
        }
    }

    public static int endLoad() {
        try {
            if (reader != null) reader.close();
        } catch (Exception e) {
        }
        reader = null;
        // The flag set by prepareCustomerCareLoad lasts only until this load ends.
        customerCareLoad = false;
        return 0;
    }

    public static int beginSave(String fileName) {
        try {
            saveFile = fileName;
            savedSize = 0;
            writer = new DataOutputStream(new FileOutputStream(file(fileName)));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int writeBuffer(byte[] buffer, int length) {
        try {
            writer.writeInt(length);
            writer.write(buffer, 0, length);
            // Adds 4 length bytes plus the data, so a 100-byte buffer adds 104.
            savedSize += 4 + length;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getSavedSize() {
        return savedSize;
    }

    /** Closes the file being saved and uploads it under the name. */
    public static int uploadCloudSave(String name, boolean replace) {
        try {
            // Ends the save begun by beginSave, so writer must be open here. The file is then read
            // back whole.
            writer.close();
            writer = null;
            FileInputStream in = new FileInputStream(file(saveFile));
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) data.write(b, 0, n);
            in.close();
            // Kept in a field because the upload on the ServiceThread sends uploadData.
            uploadData = data.toByteArray();
            ResponseBuffer buffer = new ResponseBuffer();
            buffer.label = name;
            buffer.timestamp = System.currentTimeMillis();
            buffer.appendChunk(new ByteChunk(uploadData));
            // Also -1 when another operation is running. The upload's own result arrives later
            // through CloudSave.finish(1, ...).
            return start(5, new Object[] { name, buffer }) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void uploadCloudSave(String name, ResponseBuffer buffer) {
        CloudSave.finish(1, error(call("glcloud/save", name, Base64.encodeToString(uploadData, Base64.NO_WRAP), 1)));
    }

    public static int getLastError() {
        return lastError;
    }

    public static void deleteFile(String fileName) {
        file(fileName).delete();
    }

    /** Deletes the local file of the last save written. */
    public static void deleteFile() {
        if (saveFile != null) file(saveFile).delete();
    }

    public static void prepareCustomerCareLoad() {
        customerCareLoad = true;
    }

    /** Fetches the save customer care attached to a message (stored as "cc_<index>") into the file. */
    public static boolean restoreCustomerCareSave(String messageIndex, String fileName) {
        if (!onServiceThread()) return start(4, new Object[] { messageIndex, fileName });
        // The save is stored under "cc_" plus the index, so index 3 reads "cc_3".
        CloudSave.finish(4, writeFile(fileName, call("glcloud/save", "cc_" + messageIndex, null, 0)));
        return true;
    }
}
