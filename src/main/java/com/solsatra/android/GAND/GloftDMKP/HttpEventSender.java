/*
 * Runs one HTTP request at a time on its own worker thread. connect stores the URL and starts a
 * thread whose run opens the connection, sends a GET, or a POST of a binary-encoded body when
 * binary is set, and reads the body into response. running, aborted and the connection and stream
 * fields are shared between the calling thread and the worker. disconnect is the one teardown
 * path, and it runs at most once per request because it checks aborted. Failures to write, connect
 * or read are reported to the optional listener with codes 1403, 1402 and 1409, each at most once
 * until run clears the static flags.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.support.v4.app.cl;
import android.support.v4.app.cp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

import com.solsatra.android.wrapper.AppPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpEventSender
  implements Runnable
{
  /**
   * Sent only with non-binary requests.
   */
  private static String userAgent = "GLOTv3/";
  public String jsonBody;
  public boolean binary = false;
  /**
   * Set by connect and cleared by disconnect or by each early return in run. While it is true,
   * connect refuses new requests.
   */
  public boolean running = false;
  /**
   * Once set, disconnect does nothing and the worker stops at its next check; connect clears it
   * only after reset has run.
   */
  public boolean aborted = false;
  public int statusCode;
  /**
   * Read from the X-ETS-delay response header, 0 when that header is absent.
   */
  public int serverDelay;
  public long contentLength;
  /**
   * The body text of a 200 or 304 response, or the Location header of a 302 to a GET; it is null
   * after reset and for any other status.
   */
  public String response;
  public Thread worker = null;
  /**
   * Kept so the next connect can wait for the previous worker to end before it reuses the shared
   * fields.
   */
  private Thread lastWorker = null;
  /**
   * 0 means no busy period is being timed; connect stamps it on the first call that finds the
   * sender busy.
   */
  public long lastConnectTime;
  public String url;
  private javax.microedition.io.HttpConnection connection = null;
  private InputStream input = null;
  private OutputStream output = null;
  private cp listener = null;
  /**
   * A static final copied from NetworkConfig.idleTimeout when this class loads, so later changes
   * to idleTimeout do not affect it.
   */
  public static final long reuseWindow = NetworkConfig.idleTimeout;
  /**
   * Static, so the flags are shared by every sender instance.
   */
  private static boolean writeErrorReported = false;
  private static boolean connectErrorReported = false;
  private static boolean readErrorReported = false;
  
  public HttpEventSender() {}
  
  public HttpEventSender(cp listener)
  {
    this.listener = listener;
  }
  
  /**
   * Parses jsonBody and writes the root key count followed by each key and its value. "events" is
   * expanded into an array header, each event's key count, and each event's fields. Inside an
   * event's "data" object, values are written encoded unless TrackingManager.isVersionKey accepts
   * their key. A JSONException inside one key is printed and only that key's value is skipped.
   */
  private void writeJson(NetworkByteOrderStream out, String extra)
  {
    out.writeHeader(19);
    out.writeHeader(18);
    try
    {
      JSONObject root = new JSONObject(this.jsonBody);
      out.writeInt(root.length(), true);
      Iterator<String> keys = root.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        out.writeString(key);
        if (key.equals("events"))
        {
          try
          {
            JSONArray events = root.getJSONArray("events");
            int count = events.length();
            out.writeHeader(18);
            out.writeInt(count, true);
            for (int i = 0; i < count; i++)
            {
              JSONObject event = events.getJSONObject(i);
              out.writeHeader(2);
              out.writeHeader(18);
              out.writeInt(event.length(), true);
              Iterator<String> eventKeys = event.keys();
              while (eventKeys.hasNext())
              {
                String eventKey = eventKeys.next();
                out.writeString(eventKey);
                if (eventKey.equals("data"))
                {
                  JSONObject data = event.getJSONObject("data");
                  out.writeHeader(18);
                  out.writeInt(data.length(), true);
                  Iterator<String> dataKeys = data.keys();
                  while (dataKeys.hasNext())
                  {
                    String dataKey = dataKeys.next();
                    out.writeString(dataKey);
                    writeValue(data.get(dataKey), out, !TrackingManager.isVersionKey(dataKey));
                  }
                  continue;
                }
                writeValue(event.get(eventKey), out, false);
              }
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          continue;
        }
        try
        {
          writeValue(root.get(key), out, false);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Integer, Float and Double get typed writes. Anything else is written as its toString text, so
   * an org.json Long such as 5000000000 goes out as the string "5000000000".
   */
  private static void writeValue(Object value, NetworkByteOrderStream out, boolean encode)
  {
    if ((value instanceof Integer))
    {
      out.writeInt(((Integer)value).intValue(), false);
      return;
    }
    if ((value instanceof Float))
    {
      out.writeFloat(((Float)value).floatValue());
      return;
    }
    if ((value instanceof Double))
    {
      out.writeDouble(((Double)value).doubleValue());
      return;
    }
    String text = value.toString();
    boolean alreadyEncrypted = false;
    // Values carrying this prefix are written as they are, without the prefix
    if (text.startsWith("JavaGLOTv3Encrypted"))
    {
      alreadyEncrypted = true;
      text = text.substring("JavaGLOTv3Encrypted".length());
    }
    // Encoding applies only when the caller asks for it and the value did not carry the prefix.
    if ((encode) && (!alreadyEncrypted))
    {
      out.writeEncodedString(text);
      return;
    }
    out.writeString(text);
  }
  
  /**
   * When a request is already running, the call waits at most 50 ms and returns without sending
   * anything. For example, with the default 5000 ms window, a first busy call at 0 ms starts the
   * timer; a busy call at 6000 ms finds 6000 > 5000, so it clears the timer and tears down the
   * stuck request.
   */
  public final void connect(String baseUrl, String query)
  {
    if (this.lastConnectTime == 0L) {
      this.lastConnectTime = System.currentTimeMillis();
    }
    if (this.running)
    {
      // A request is still in flight: drop it once it has been busy for too long
      try
      {
        if (System.currentTimeMillis() - this.lastConnectTime > reuseWindow)
        {
          this.lastConnectTime = 0L;
          disconnect();
        }
        synchronized (this)
        {
          wait(50L);
        }
      }
      catch (Exception e) {}
      return;
    }
    this.lastConnectTime = 0L;
    AppUtils.logInfo("CONNECT TO SERVER: " + baseUrl + query);
    this.binary = false;
    // reset's disconnect tears down any leftover connection and sets aborted. aborted has to be
    // cleared further down, after this call, or the new worker would stop at once.
    reset();
    // Waits for the previous worker so two threads never use the connection fields at once. A
    // worker that calls connect from inside itself skips the join, because a thread joining itself
    // would wait forever.
    if ((this.lastWorker != null) && (this.lastWorker != Thread.currentThread()))
    {
      try
      {
        this.lastWorker.join();
      }
      catch (Exception e) {}
    }
    this.running = true;
    this.aborted = false;
    this.url = (baseUrl + query);
    this.worker = new Thread(this);
    this.lastWorker = this.worker;
    this.worker.start();
  }
  
  public final void reset()
  {
    disconnect();
    this.response = null;
  }
  
  /**
   * Each close has its own try block, so a failure in one, or a null stream, does not skip the
   * others. AppPaths.onConnectionClosed runs once per teardown.
   */
  public final synchronized void disconnect()
  {
    if (!this.aborted)
    {
      this.aborted = true;
      if (this.connection != null)
      {
        try
        {
          synchronized (this.connection)
          {
            this.input.close();
          }
        }
        catch (Exception e) {}
        try
        {
          synchronized (this.connection)
          {
            this.connection.close();
          }
        }
        catch (Exception e) {}
        try
        {
          synchronized (this.output)
          {
            this.output.close();
          }
        }
        catch (Exception e) {}
        this.output = null;
      }
      this.input = null;
      this.connection = null;
      this.running = false;
      this.worker = null;
      AppPaths.onConnectionClosed();
    }
  }
  
  /**
   * Each early exit clears running, so connect can accept the next request.
   */
  @Override
  public final void run()
  {
    if (this.url == null)
    {
      disconnect();
      this.running = false;
      return;
    }
    if ((this.binary) && (this.jsonBody == null))
    {
      disconnect();
      this.running = false;
      return;
    }
    try
    {
      if (this.aborted)
      {
        this.running = false;
        return;
      }
      if (this.binary) {
        this.url += "/binary";
      }
      // If opening the connection fails, run returns with running false but does not call
      // disconnect, so aborted stays false.
      this.connection = ((javax.microedition.io.HttpConnection)android.support.a.a_2.e(this.url));
    }
    catch (Exception e)
    {
      this.running = false;
      AppUtils.logInfo("[Network]: (!) Failed on open HTTP connection!");
      AppUtils.logInfo(Arrays.toString(e.getStackTrace()));
      e.printStackTrace();
      return;
    }
    if (this.listener != null)
    {
      AppUtils.logInfo("[Retries]: " + this.listener.aQ());
      // On the first attempt each kind of error may be reported again
      if (this.listener.aQ() == 0)
      {
        writeErrorReported = false;
        connectErrorReported = false;
        readErrorReported = false;
      }
    }
    try
    {
      // Asks the server to close the connection after this response.
      this.connection.setRequestProperty("Connection", "close");
      if (!this.binary)
      {
        if (userAgent != null) {
          this.connection.setRequestProperty("User-Agent", userAgent);
        }
        // Only global id assignment requests carry this header.
        if (this.url.contains("/assign_global_id/?")) {
          this.connection.setRequestProperty("X-GL-mimetype", "json");
        }
      }
      if (this.binary)
      {
        this.connection.setRequestMethod("POST");
        // The JSON is re-encoded into rawStream and then deflated into compressedStream, and both
        // the length and the hash below are taken from the final body.
        ByteArrayOutputStream rawStream = new ByteArrayOutputStream();
        writeJson(new NetworkByteOrderStream(rawStream), null);
        ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
        AppUtils.deflateStream(rawStream, compressedStream);
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        NetworkByteOrderStream bodyWriter = new NetworkByteOrderStream(bodyStream);
        new cl(AppPaths.sha1Hex(compressedStream.toByteArray())).a(bodyWriter);
        // The compressed payload follows whatever was written to bodyStream just above, and
        // X-ETS-sha1 is the hash of that complete body.
        bodyStream.write(compressedStream.toByteArray());
        byte[] body = bodyStream.toByteArray();
        this.connection.setRequestProperty("X-ETS-sha1", AppPaths.sha1Hex(body));
        this.connection.setRequestProperty("Content-Type", "application/gl-stream");
        int length = body.length;
        this.connection.setRequestProperty("Content-Length", String.valueOf(length));
        this.output = this.connection.openOutputStream();
        this.output.write(body, 0, length);
        this.output.flush();
      }
      else
      {
        this.connection.setRequestMethod("GET");
      }
    }
    catch (Exception e)
    {
      this.running = false;
      AppUtils.logInfo("[Network]: (!) Failed on writing outputstream!");
      e.printStackTrace();
      if ((this.listener != null) && (!writeErrorReported))
      {
        writeErrorReported = true;
        this.listener.a(1403, "[Network]: (!) Failed on writing outputstream!");
      }
      return;
    }
    try
    {
      // Reading the status code is the step that performs the exchange, so network failures show
      // up here as error 1402.
      this.statusCode = this.connection.getResponseCode();
      this.contentLength = this.connection.getDate();
      this.serverDelay = this.connection.getHeaderFieldInt("X-ETS-delay", 0);
    }
    catch (Exception e)
    {
      this.running = false;
      AppUtils.logInfo("[Network]: (!) Failed on connecting to endpoint!");
      e.printStackTrace();
      AppUtils.logInfo(Arrays.toString(e.getStackTrace()));
      if ((this.listener != null) && (!connectErrorReported))
      {
        connectErrorReported = true;
        this.listener.a(1402, "[Network]: (!) Failed on connecting to endpoint!");
      }
      return;
    }
    // Only 200 and 304 have their body read. Any other status tears down the connection, and
    // response keeps the Location header of a 302 to a GET or stays null.
    if ((this.statusCode != 200) && (this.statusCode != 304))
    {
      if ((!this.binary) && (this.statusCode == 302))
      {
        try
        {
          this.response = this.connection.getHeaderField("Location");
        }
        catch (Exception e)
        {
          AppUtils.logInfo("Cannot get redirect url");
        }
      }
      disconnect();
      this.running = false;
      return;
    }
    if (this.aborted)
    {
      this.running = false;
      return;
    }
    try
    {
      synchronized (this.connection)
      {
        this.input = this.connection.openInputStream();
      }
      Thread.yield();
      ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
      // Reads in 16-byte chunks and checks aborted between reads, so disconnect from another
      // thread stops the loop within one read.
      byte[] buffer = new byte[16];
      int count = 0;
      while (count != -1)
      {
        if (this.aborted)
        {
          this.running = false;
          return;
        }
        count = this.input.read(buffer, 0, 16);
        if (count == -1) {
          break;
        }
        responseStream.write(buffer, 0, count);
      }
      // ByteArrayOutputStream.toString decodes the bytes with the platform's default charset.
      this.response = responseStream.toString();
      responseStream.toByteArray();
    }
    catch (Exception e)
    {
      this.running = false;
      AppUtils.logInfo("[Network]: (!) Failed on reading content body!");
      e.printStackTrace();
      if ((this.listener != null) && (!readErrorReported))
      {
        readErrorReported = true;
        this.listener.a(1409, "[Network]: (!) Failed on reading content body!");
      }
    }
    finally
    {
      // Runs on the abort return as well, where disconnect does nothing because aborted is already
      // set.
      disconnect();
    }
  }
}
