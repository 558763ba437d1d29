/*
 * Does the reading and writing behind ResourceLoader for files, assets, raw resources and asset
 * drawables. Blocking methods return the bytes, or null after logging a failure. The load methods
 * open the stream on the caller's thread and report an open failure to the callback there;
 * otherwise they hand a StreamReadTask to a new thread, so the callback runs on that thread.
 * Writes go through ensureFile first, and StreamIo does every full-stream read and write.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solsatra.android.GAND.GloftDMKP.solsatra.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ResourceReader {

  /**
   * Cuts at the last dot: "music.ogg" becomes "music", "a.b.c" becomes "a.b", and a name with no
   * dot is returned unchanged.
   */
  private String stripExtension(String name) {
    String result = name;
    int extpos = name.lastIndexOf(".");
    if (extpos != -1) {
      result = name.substring(0, extpos);
    }
    return result;
  }

  private InputStream openFile(String fname) throws FileNotFoundException {
    return new FileInputStream(fname);
  }

  // Returns true only when the file did not exist and was created here.
  private boolean ensureFile(String fname) throws IOException {
    boolean res = false;
    File file = new File(fname);
    if (!file.exists()) {
      String path = file.getParent();
      // A bare name such as "data.bin" has no parent, so nothing is created and the result stays
      // false.
      if (path != null) {
        File parent = new File(path);
        // Creates any missing directories so that createNewFile can make the file.
        parent.mkdirs();
        file.createNewFile();
        res = true;
      }
    }
    return res;
  }

  public String readTextOr(String path, String def) {
    byte[] data = readFile(path);
    // Decodes with the platform default charset; def is returned when the file cannot be read.
    return data != null ? new String(data) : def;
  }

  public void loadRawNamed(Context ctx, String name, LoadCallback callback) {
    // getIdentifier returns 0 when no raw resource has that base name, and loadRaw then reports
    // the NotFoundException from openRawResource to the callback.
    loadRaw(ctx, ctx.getResources().getIdentifier(stripExtension(name), "raw", ctx.getPackageName()), callback);
  }

  public void loadRaw(Context ctx, int rid, LoadCallback callback) {
    InputStream is = null;
    try {
      is = ctx.getResources().openRawResource(rid);
    } catch(Resources.NotFoundException e) {
      // The failure is reported on the caller's thread, before this method returns.
      if (callback != null) {
        callback.onLoaded(null, e);
      }
      Logger.error(e);
    }

    if (is != null) {
      StreamReadTask task = new StreamReadTask(new StreamIo(), is, callback);
      new Thread(new RawLoadRunnable(this, task)).start();
    }
  }

  public void loadAsset(Context ctx, String name, LoadCallback callback) {
    Resources res = ctx.getResources();
    InputStream is = null;
    try {
      is = res.getAssets().open(name);
    } catch(IOException e) {
      if (callback != null) {
        callback.onLoaded(null, e);
      }
      Logger.error(e);
    }
    
    if (is != null) {
        StreamReadTask task = new StreamReadTask(new StreamIo(), is, callback);
        new Thread(new AssetLoadRunnable(this, task)).start();
      }
  }

  public void readLines(String fname, LineListener listener) {

    if (listener == null) {
      throw new NullPointerException("OnLineReadingListener must be NOT NULL!");
    }
    
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(fname);
    } catch (FileNotFoundException ex) {
      Logger.error(ex);
      // A null line tells the listener that the file could not be opened; no other line follows.
      listener.onLine(null);
    }

    if (fis != null) {
      new LineReadTask(fis, listener).execute();
    }
  }

  public void loadFile(String fname, LoadCallback callback) {
    InputStream is = null;
    try {
      is = openFile(fname);
    } catch(IOException e) {
      // Unlike loadRaw and loadAsset, this failure path reports to the callback without logging.
      if (callback != null) {
        callback.onLoaded(null, e);
      }
    }

    if (is != null) {
      StreamReadTask task = new StreamReadTask(new StreamIo(), is, callback);
      new Thread(new FileLoadRunnable(this, task)).start();
    }
  }

  public void writeFileAsync(String fname, byte[] data, WriteCallback callback) {
    FileOutputStream os = null;
    try {
      // Because ensureFile is true only for a newly created file, an existing path goes to the
      // catch with this IOException, and the callback receives it.
      if (!ensureFile(fname)) {
        throw new IOException(String.format("Cannot make '%s' file!", fname));
      }
      os = new FileOutputStream(fname);
    } catch(IOException e) {
      Logger.error(e);
      if (callback != null) {
        callback.onWritten(e);
      }
    }

    if (os != null) {
        WriteTask task = new WriteTask(new StreamIo(), os, data, callback);
        new Thread(new FileWriteRunnable(this, task)).start();
    }
  }

  public boolean writeFile(String fname, byte[] data) {
    // True only when the path did not exist, has a parent directory, and the bytes were written;
    // an existing file makes the method log and return false.
    boolean res = false;
    try {
      if (!ensureFile(fname)) {
        throw new IOException(String.format("Cannot make '%s' file!", fname));
      }
      FileOutputStream os = new FileOutputStream(fname);
      new StreamIo().writeAll(os, data);
      res = true;
    } catch(IOException e) {
      Logger.error(e);
    }
    return res;
  }

  public byte[] readRaw(Context ctx, int rid) {
    byte[] res = null;
    InputStream is = null;
    try {
      is = ctx.getResources().openRawResource(rid);
    } catch(Resources.NotFoundException e) {
      Logger.error(e);
    }

    if (is != null) {
      try {
        res = new StreamIo().readAll(is);
      } catch(IOException e) {
        Logger.error(e);
      }
    }
    return res;
  }

  public byte[] readRawNamed(Context ctx, String rname) {
    byte[] res = null;
    int rid = ctx.getResources().getIdentifier(stripExtension(rname), "raw", ctx.getPackageName());
    // Skipping id 0 avoids calling readRaw when no resource matches the name.
    if (rid != 0) {
      res = readRaw(ctx, rid);
    } 
    return res;
  }

  public byte[] readAsset(Context ctx, String res) {
    byte[] raw = null;
    Resources resources = ctx.getResources();
        
    try {
      InputStream is = resources.getAssets().open(res);
      // readAll closes the asset stream once it has read all of it.
      raw = new StreamIo().readAll(is);
    } catch (IOException e) {
      Logger.error(e);
    }
    return raw;
  }

  public byte[] readFile(String fname) {
    byte[] data = null;
    StreamIo io = new StreamIo();
    try {
      data = io.readAll(openFile(fname));
    } catch (IOException e) {
      Logger.error(e);
    }
    return data;
  }

  public Drawable readDrawable(Context ctx, String path) {
    Drawable res = null;
    try {
      InputStream is = ctx.getAssets().open(path);
      // createFromStream may return null for data it cannot decode, and that null is returned as
      // is.
      res = Drawable.createFromStream(is, null);
      is.close();
    } catch (IOException e) {
      Logger.error(e);
    }
    return res;
  }
}
