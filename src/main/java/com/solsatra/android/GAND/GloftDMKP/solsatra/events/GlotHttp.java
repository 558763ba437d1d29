/*
 * Sends one HTTP GET or POST at a time on its own thread and exposes the outcome through public
 * fields that callers poll. sendByGet and sendByPost set busy and start run on a new thread;
 * callers wait for isBusy to turn false and then read responseCode, redirectUrl and responseBody.
 * For POST, run turns the JSON postBody into a binary stream with writeJson and writeValue,
 * deflates it and prefixes a ClientInfo block, unless FeatureConfig.isTitan selects a plain JSON
 * PUT. close tears down the streams and connection once per request and clears busy, and failures
 * can be reported to an optional NetworkSender once per kind.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;
import com.solsatra.android.GAND.GloftDMKP.solsatra.interfaceconfig.FeatureConfig;
import com.solsatra.android.GAND.GloftDMKP.solsatra.net.ConnectionFactory;
import com.solsatra.android.GAND.GloftDMKP.solsatra.util.Sha1Hasher;

public class GlotHttp implements Runnable {
    private static final boolean VERBOSE = true;
    private static final String TAG = GlotHttp.class.getSimpleName();
    /**
     * Sent as User-Agent on GET requests when not null.
     */
    public static String userAgent = "GLOTv3/";

    /**
     * Holds the response body text after a 200 or 304, or the Location header after a 302 on a
     * GET; reset clears it.
     */
    public String redirectUrl;
    public long contentLength;
    public int responseCode;
    private String url;
    private String postBody;
    /**
     * Read size, in bytes, for the response loop in run.
     */
    private final int bufferSize = 16;
    /**
     * close clears thread, while worker keeps a reference to the last started thread so the next
     * send can still join it.
     */
    private Thread thread = null;
    private Thread worker = null;
    private com.solsatra.android.GAND.GloftDMKP.solsatra.net.HttpConnection connection = null;
    private InputStream input = null;
    private OutputStream output = null;
    public byte[] responseBody;
    private boolean isPost = false;
    private boolean busy = false;
    private boolean cancelled = false;
    /**
     * Static, so shared by all instances: each error kind is reported to a listener at most once
     * until a listener reports a retry count of 0.
     */
    private static boolean writeErrorSent = false;
    private static boolean connectErrorSent = false;
    private static boolean readErrorSent = false;
    /**
     * Copied once when the class loads, so later changes to NetConfig.writeTimeout do not apply;
     * it bounds how long sendByGet and sendByPost tolerate a busy request.
     */
    private static final long timeoutMs = NetConfig.writeTimeout;
    /**
     * Time of the first send attempt made while busy; 0 means no wait is being timed.
     */
    private long startTime;
    public boolean finished = false;
    public int lastStatus = 0;
    public int lastError = 0;
    private NetworkSender listener = null;

    //default constructor
    public GlotHttp() {
    }

    //Constructor to inject NetworkSender
    public GlotHttp(NetworkSender _listener) {
        listener = _listener;
    }

    /**
     * Closes any open request and drops the previous results so a new request starts empty.
     */
    public void reset() {
        close();
        redirectUrl = null;
        responseBody = null;
    }

    /**
     * Layout written: headers 19 and 18, the top-level key count, then each key followed by its
     * value. An "events" array is written as header 18 and its length, each event as headers 2 and
     * 18, its field count and fields, and an event's "data" object as header 18, its count and its
     * entries. A null jsonString means postBody is used.
     */
    void writeJson(NetworkByteOrderStream out, String jsonString) {
        out.writeHeader(19);
        out.writeHeader(18);
        try {
            JSONObject jsonObject;
            if (jsonString != null)
                jsonObject = new JSONObject(jsonString);
            else
                jsonObject = new JSONObject(postBody);
            // Counts are written with writeInt's second argument true, while scalar ints from
            // writeValue use false.
            out.writeInt(jsonObject.length(), true);
            Iterator<String> header_events = jsonObject.keys();
            while (header_events.hasNext()) {
                String key = header_events.next();
                out.writeString(key);
                if (key.equals("events")) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("events");
                        int eventsSize = jsonArray.length();
                        out.writeHeader(18);
                        out.writeInt(eventsSize, true);
                        for (int i = 0; i < eventsSize; i++) {
                            JSONObject event = jsonArray.getJSONObject(i);
                            out.writeHeader(2);
                            out.writeHeader(18);
                            out.writeInt(event.length(), true);
                            Iterator<String> events = event.keys();
                            while (events.hasNext()) {
                                String eventKey = events.next();
                                out.writeString(eventKey);
                                if (eventKey.equals("data")) {
                                    JSONObject data = event.getJSONObject("data");
                                    out.writeHeader(18);
                                    out.writeInt(data.length(), true);
                                    Iterator<String> dataObjs = data.keys();
                                    while (dataObjs.hasNext()) {
                                        String dataKey = dataObjs.next();
                                        out.writeString(dataKey);
                                        // Values under "data" are written with the encoded string
                                        // form unless TrackingManager.isVersionParam accepts the key.
                                        boolean doEncode=!TrackingManager.isVersionParam(dataKey);
                                        writeValue(data.get(dataKey),out,doEncode);
                                    }
                                } else {
                                    Object raw = event.get(eventKey);
                                    writeValue(raw,out,false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error inside the events array is printed and ends the events
                        // loop; writing goes on with the next top-level key.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Object raw = jsonObject.get(key);
                        writeValue(raw,out,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            // If the JSON does not parse, only the two leading headers are written.
            e.printStackTrace();
        }
    }

    /**
     * Integer, Long, Float and Double get their own numeric writers; any other value, such as a
     * Boolean or JSONObject.NULL, is written as its toString text.
     */
    void writeValue(Object raw,NetworkByteOrderStream out,boolean doEncode){
        //strings are written encoded only when doEncode is set and the value
        //does not carry the encrypted prefix
        if(raw instanceof Integer ){
            out.writeInt((Integer)raw, false);
        }else if(raw instanceof Long){
            out.writeLong((Long)raw);
        }else if(raw instanceof Float){
            out.writeFloat((Float)raw);
        }else if(raw instanceof Double){
            out.writeDouble((Double)raw);
        }else {
            String data=raw.toString();
            boolean doEncrypt = false;
            // The 19-character prefix is stripped and the rest written with writeString. Example:
            // "JavaGLOTv3Encryptedabc" is written as "abc" even when doEncode is true.
            if(data.startsWith("JavaGLOTv3Encrypted")){
                doEncrypt = true;
                data=data.substring(19);
            }
            if (doEncode && !doEncrypt) {
                out.writeEncodedString(data);
            } else
                out.writeString(data);
        }

    }

    /**
     * Does not queue: while busy it only waits up to 50 ms and returns, so nothing is sent and the
     * caller must call again. The first busy call stamps startTime, and a busy call more than
     * timeoutMs later closes the stuck request. Example: busy calls at 0 and 6000 ms with a 5000
     * ms timeout close the old request on the second call, and a third call starts the new one.
     */
    public void sendByGet(String baseUrl, String params) {

        if (startTime == 0L) startTime = System.currentTimeMillis();
        if (this.busy) {
            try {
                if ((System.currentTimeMillis() - startTime) > timeoutMs) {
                    startTime = 0L;
                    close();

                }
                synchronized (this) {
                    wait(50L);
                }
            } catch (Exception e) {
            }
        } else {
            startTime = 0L;
            AppUtils.logDebug("SendByGet - CONNECT TO SERVER: '" + baseUrl + params + "'");
            this.isPost = false;
            // Waits for the previous worker thread to end before its fields are reset and reused.
            if (this.worker != null) {
                try {
                    this.worker.join();
                }
                catch (Exception e)
                {
                }
            }
            // reset runs close, which only acts if the previous request was not already cancelled.
            reset();
            this.busy = true;
            // Cleared so that this request's own close can run later.
            this.cancelled = false;
            this.url = (baseUrl + params);

            if (this.thread != null) {
                try {
                    this.thread.join();
                }
                catch (Exception e)
                {
                }
            }
            this.finished = false;
            // run executes on this new thread; busy is already set, so isBusy reports true from
            // the start.
            this.thread = new Thread(this);
            this.thread.start();
            this.worker = this.thread;

        }
    }

    /**
     * Guarded by cancelled, so the teardown runs once per request; the input, connection and
     * output are closed in separate try blocks so one failure does not skip the rest. Setting
     * cancelled also makes run stop at its next cancelled check, and clearing busy ends a caller's
     * wait.
     */
    public synchronized void close() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                try {
                    synchronized (this.connection) {
                        this.input.close();
                    }
                }
                catch (Exception e)
                {
                }
                try {
                    synchronized (this.connection) {
                        this.connection.close();
                    }
                }
                catch (Exception e)
                {
                }
                try {
                    synchronized (this.output) {
                        this.output.close();
                    }
                }
                catch (Exception e)
                {
                }
                this.output = null;
            }
            this.input = null;
            this.connection = null;
            this.busy = false;
            this.thread = null;
            System.gc();
        }
    }

    /**
     * Same busy handling as sendByGet; run later builds the payload from postBody, and the url
     * gains "/binary" unless FeatureConfig.isTitan is true.
     */
    public void sendByPost(String baseUrl, String postBody) {

        if (startTime == 0L) startTime = System.currentTimeMillis();
            if (this.busy) {
                try {
                    if ((System.currentTimeMillis() - startTime) > timeoutMs) {
                        startTime = 0L;
                        close();
                    }
                    synchronized (this) {
                        wait(50L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startTime = 0L;
                Logger.log(TAG, "SendByPost");
                AppUtils.logDebug("SendByPost - CONNECT TO SERVER: " + baseUrl + "\t" + postBody);
                this.isPost = true;
                System.gc();
                if (this.worker != null) {
                    try {
                        this.worker.join();
                    } catch (Exception e) {
                    }
                }
                reset();
                this.busy = true;
                this.cancelled = false;
                this.url = baseUrl;
                this.postBody = postBody;
                if (this.thread != null) {
                    try {
                        this.thread.join();
                    } catch (Exception e) {
                    }
                }
                this.finished = false;
                this.thread = new Thread(this);
                this.thread.start();
                this.worker = this.thread;
            }

    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Works in stages: open, write headers and body, read the status, then read the body. An open
     * failure ends without notifying the listener; write, status and read failures each pass their
     * own code to the listener, at most once until the flags are reset.
     */
    @Override
    public void run()
    {
        int size;
        ByteArrayOutputStream memory = null;
        byte[] data;

        // Nothing to send: clear state and stop.
        if (this.url == null)
        {
            close();
            this.finished = true;
            this.busy = false;
            return;
        }
        else if ((this.isPost) && (this.postBody == null)) {
            close();
            this.finished = true;
            this.busy = false;
            return;
        }

        try {
            this.finished = false;
            if (this.cancelled)
            {
                this.busy = false;
                return;
            }

            if (this.isPost) {
                if (FeatureConfig.isTitan())
                {
                    this.url = this.url;
                }
                else
                {
                    this.url = (this.url + "/binary");
                }
            }
            this.connection = (com.solsatra.android.GAND.GloftDMKP.solsatra.net.HttpConnection)ConnectionFactory.open(this.url);
         }
        catch (Exception openException) {
            this.finished = true;
            this.busy = false;
            AppUtils.logDebug("[Network]: (!) Failed on open HTTP connection!");
            AppUtils.logDebug(Arrays.toString(openException.getStackTrace()));
            openException.printStackTrace();
            return;
        }

        // A retry count of 0 marks a new send sequence, so each error kind may be reported again.
        if (listener != null) {
            AppUtils.logDebug("[Retries]: " + listener.getRetryCount());
            if (listener.getRetryCount() == 0) {
                writeErrorSent = false;
                connectErrorSent = false;
                readErrorSent = false;
            }
        }

        try {

            this.connection.setRequestProperty("Connection", "close");
            if (!this.isPost) {
                if (userAgent != null) {
                    this.connection.setRequestProperty("User-Agent", userAgent);
                }
                // Only GETs to the global id endpoint carry the X-GL-mimetype header.
                if (this.url.contains("/assign_global_id/?")) {
                    this.connection.setRequestProperty("X-GL-mimetype", "json");
                }
            }
            if (this.isPost) {
                if (FeatureConfig.isTitan())
                {
                    this.connection.setRequestMethod("PUT");
                }
                else
                {
                    this.connection.setRequestMethod("POST");
                }


                // Payload: writeJson output is deflated, then a ClientInfo block built from the
                // SHA-1 of the compressed bytes is written ahead of them.
                ByteArrayOutputStream byte_data = new ByteArrayOutputStream();
                writeJson(new NetworkByteOrderStream(byte_data), null);
                ByteArrayOutputStream compressed = new ByteArrayOutputStream();
                AppUtils.deflateStream(byte_data, compressed);
                memory = new ByteArrayOutputStream();
                ClientInfo datainfo = new ClientInfo(Sha1Hasher.getInstance().hash(compressed.toByteArray()));
                datainfo.writeTo(new NetworkByteOrderStream(memory));
                memory.write(compressed.toByteArray());
                data = memory.toByteArray();


                String contentType;

                // Titan mode sends postBody's UTF-8 bytes as JSON instead of the built payload;
                // otherwise the SHA-1 of the whole payload goes in X-ETS-sha1.
                if (FeatureConfig.isTitan())
                {
                    contentType = "application/json";
                    data = postBody.getBytes(Charset.forName("UTF-8"));
                }
                else
                {
                    this.connection.setRequestProperty("X-ETS-sha1", Sha1Hasher.getInstance().hash(data));
                    contentType = "application/gl-stream";
                }

                this.connection.setRequestProperty("Content-Type", contentType);
                size = data.length;
                this.connection.setRequestProperty("Content-Length", String.valueOf(size));
                this.output = this.connection.openOutputStream();
                this.output.write(data, 0, size);
                this.output.flush();
            }
            else {
                this.connection.setRequestMethod("GET");
            }
        } catch (Exception writeException) {
            this.finished = true;
            this.busy = false;
            AppUtils.logDebug("[Network]: (!) Failed on writing outputstream!");
            writeException.printStackTrace();
            if (listener != null && !writeErrorSent) {
                writeErrorSent = true;
                listener.onError(1403, "[Network]: (!) Failed on writing outputstream!");
            }
            return;
        }

        try {
            this.responseCode = this.connection.getResponseCode();
            this.contentLength = this.connection.getDate();
            this.etsDelay = this.connection.getHeaderFieldInt("X-ETS-delay", 0);
        }
        catch (Exception connectException) {
            this.finished = true;
            this.busy = false;
            AppUtils.logDebug("[Network]: (!) Failed on connecting to endpoint!");
            connectException.printStackTrace();
            AppUtils.logDebug(Arrays.toString(connectException.getStackTrace()));
            if (listener != null && !connectErrorSent) {
                connectErrorSent = true;
                listener.onError(1402, "[Network]: (!) Failed on connecting to endpoint!");
            }
            return;
        }

        // Only 200 and 304 have their body read; a 302 on a GET stores the Location header, and
        // any other code keeps only responseCode.
        if ((this.responseCode == 200) || (this.responseCode == 304)) {
            if (this.cancelled) {
                this.busy = false;
                return;
            } else
                try {
                    synchronized (this.connection) {
                        this.input = this.connection.openInputStream();
                    }
                    this.thread.yield();
                    memory = new ByteArrayOutputStream();
                    data = new byte[this.bufferSize];
                    size = 0;
                    // Reads 16 bytes at a time until end of stream, stopping early if close has
                    // cancelled the request.
                    while (true) {
                        if (size == -1) break;
                        if (this.cancelled) {
                            this.busy = false;
                            return;
                        }
                        size = this.input.read(data, 0, this.bufferSize);
                        if (size == -1) {
                            break;
                        }
                        memory.write(data, 0, size);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset;
                    // the raw bytes are kept in responseBody.
                    this.redirectUrl = memory.toString();
                    this.responseBody = memory.toByteArray();
                    // The finally block's close runs after this return and clears busy, which
                    // tells pollers the response is ready.
                    return;
                } catch (Exception readException) {
                    this.finished = true;
                    this.busy = false;
                    AppUtils.logDebug("[Network]: (!) Failed on reading content body!");
                    readException.printStackTrace();

                    if (listener != null && !readErrorSent) {
                        readErrorSent = true;
                        listener.onError(1409, "[Network]: (!) Failed on reading content body!");
                    }
                } finally {
                    close();
                }
        } else if ((!this.isPost) && (this.responseCode == 302)) {
            try {
                this.redirectUrl = this.connection.getHeaderFieldByName("Location");
            } catch (Exception e) {
                AppUtils.logDebug("Cannot get redirect url");
            }
        }

        // Reached for codes other than 200 and 304 and after a read failure; close clears busy if
        // it has not already run.
        close();
        this.finished = true;
        this.busy = false;
    }

    /**
     * Value of the X-ETS-delay header of the last response, 0 when the header is absent.
     */
    public int etsDelay;
}
