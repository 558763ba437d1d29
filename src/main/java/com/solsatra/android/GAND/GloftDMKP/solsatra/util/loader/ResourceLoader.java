/*
 * Static entry points for reading and writing files, assets, raw resources and drawables; each
 * call creates a fresh ResourceReader and delegates to it. Every method is synchronized on the
 * class, so only one call is set up at a time. The load and async-write methods release the lock
 * once their worker thread starts, while the others hold it for the whole read or write.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceLoader {

  private ResourceLoader() {}

  public synchronized static String readText(String path, String def) {
    return new ResourceReader().readTextOr(path, def);
  }
 
  public synchronized static Drawable readDrawable(Context ctx, String res) {
    return new ResourceReader().readDrawable(ctx, res);
  }
  
  public synchronized static byte[] readAsset(Context ctx, String res) {
    return new ResourceReader().readAsset(ctx, res);
  }

  public synchronized static byte[] readFile(String fname) {
    return new ResourceReader().readFile(fname);
  }

  public synchronized static byte[] readRawNamed(Context ctx, String rname) {
    return new ResourceReader().readRawNamed(ctx, rname);
  }

  public synchronized static byte[] readRaw(Context ctx, int rid) {
    return new ResourceReader().readRaw(ctx, rid);
  }

  public synchronized static boolean writeFile(String fname, byte[] data) {
    return new ResourceReader().writeFile(fname, data);
  }

  public synchronized static void writeFileAsync(String fname, byte[] data, WriteCallback callback) {
    new ResourceReader().writeFileAsync(fname, data, callback);
  }

  public synchronized static void loadFile(String fname, LoadCallback callback) {
    new ResourceReader().loadFile(fname, callback);
  }

  /**
   * Unlike the load methods, this reads synchronously, so the class lock is held until the last
   * line is delivered or the listener cancels.
   */
  public synchronized static void readLines(String fname, LineListener listener) {
    new ResourceReader().readLines(fname, listener);
  }

  public synchronized static void loadRawNamed(Context ctx, String name, LoadCallback callback) {
    new ResourceReader().loadRawNamed(ctx, name, callback);
  }

  public synchronized static void loadAsset(Context ctx, String name, LoadCallback callback) {
    new ResourceReader().loadAsset(ctx, name, callback);
  }

  public synchronized static void loadRaw(Context ctx, int rid, LoadCallback callback) {
    new ResourceReader().loadRaw(ctx, rid, callback);
  }
}
