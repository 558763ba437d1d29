/*
 * Static helpers called from across the game: clamped and saturating integer math, random numbers,
 * rectangle and convex-polygon tests, sprite bounding boxes and camera-relative drawing, save-file
 * encoding of animation players and length-prefixed blocks, device-name checks that switch
 * rendering options, cached connectivity and application properties, and logging to
 * android.util.Log. Most public methods further down forward to one implementation under another
 * name, so changing an implementation changes every alias. Shared static state ties calls
 * together: random is seeded with 0 until init reseeds it, replaceAll and padTwoDigits reuse
 * textBuffer, getMaxAnimationBoundingBox reuses boundsScratch, and inflateToString reuses one
 * Inflater and buffer, so overlapping calls from several threads would share them.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.GloftDMKP.GameLauncher;
import com.solsatra.android.GAND.GloftDMKP.GloftDMKP;
import com.solsatra.android.GAND.balance.FontManager;
import com.solsatra.android.GAND.balance.InputState;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.balance.StringTable;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.events.GameEvents;
import com.solsatra.android.GAND.screens.GUILayer;
import com.solsatra.android.GAND.systems.BalanceState;
import com.solsatra.android.GAND.screens.LayoutGrid;
import com.solsatra.android.GAND.screens.ScreenManager;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.GuiNode;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.net.OnlineUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.microedition.midlet.MIDlet;

/**
 * Holds only static state apart from mode and modeValue, which belong to the instance that
 * getInstance creates on first use.
 */
public final class Log2 {
   /**
    * Frames drawn since fpsTimestamp; drawFps resets it each time it recomputes fps, once more
    * than 1000 ms have passed.
    */
   private static int frameCounter;
   private static int fps;
   private static long fpsTimestamp;
   /**
    * Time after which getConnectivityType asks again; until then it returns connectivityName
    * unchanged.
    */
   private static long connectivityExpiry;
   private static String connectivityName;
   /**
    * Key for inflateToString, stored encoded and turned back by TimeUtil.decodeString on each use.
    */
   private static String zipKey = TimeUtil.xorString("");
   /**
    * One Inflater for all inflateToString calls; it is reset before each input, so calls must not
    * overlap.
    */
   private static Inflater inflater = new Inflater();
   /**
    * 1024-byte chunk that inflateToString inflates into before copying to its output stream.
    */
   private static byte[] inflateBuffer = new byte['\u0400'];
   private static int tickCount = 0;
   /**
    * Seeded with 0 by the static block, so random sequences repeat from run to run until init
    * reseeds it with the current time.
    */
   private static Random random;
   /**
    * Set only by createBillingHelper, from GloftDMKP.gameCore, and never cleared, so a gameCore
    * assigned later is not picked up once this is non-null.
    */
   private static GameLauncher helper;
   public static boolean lowQualityA;
   public static boolean lowQualityB;
   public static boolean lowQualityC;
   public static boolean lowQualityD;
   public static boolean vboEnabled;
   public static boolean vboTilemapEnabled;
   public static boolean flagI;
   /**
    * Four-int scratch that getMaxAnimationBoundingBox fills for each frame; a caller must not pass
    * this same array as that method's bounds, or each frame rect would overwrite the running
    * union.
    */
   public static int[] boundsScratch;
   public static boolean flagK;
   public static boolean flagL;
   public static boolean flagM;
   public static int valueN;
   public static long timeLimit;
   public static boolean flagP;
   public static boolean nexus9Flag;
   public static boolean flagR;
   public static Object lock;
   /**
    * Shared by replaceAll and padTwoDigits; each clears it first and returns its toString, so a
    * returned string stays valid, but two calls building at the same time on different threads
    * would mix their text.
    */
   private static StringBuilder textBuffer;
   /**
    * Cache of the IGP-VERSION property; a missing property leaves it null, so checkIgpVersion
    * reads the property again on the next call.
    */
   private static String igpVersion;
   public static boolean flagW;
   /**
    * Language ids in cycling order for the volume-key switch; findLanguageIndex reads entries 12
    * down to 0, so the table needs at least 13 ids.
    */
   private static int[] languageIds;
   /**
    * Device-name fragments that detectDeviceQuirks matches case-insensitively as substrings of the
    * microedition.device property.
    */
   private static final String[] LOW_MEM_DEVICES;
   private static final String[] NOT_VBO_DEVICES;
   private static final String[] NOT_VBO_TILEMAP;
   public static boolean use4444;
   private static final String[] USE_4444_DEVICES;
   public static boolean skip4444;
   private static final String[] SKIP_4444_DEVICES;
   public static boolean featureEnabled;
   public static boolean freeTmpFound;
   private static final String[] FREE_TMP_ARRAY_DEVICES;
   public static boolean featureOverride;
   public static int featureLevel;
   public static boolean featurePending;
   public static boolean featureLocked;

   /** The purchase helper (the game core) once createBillingHelper has made it; null before. */
   public static GameLauncher getBillingHelper() {
      return helper;
   }

   /**
    * The first call copies GloftDMKP.gameCore; a call made while gameCore is still null stores
    * null, and a later call tries again.
    */
   public static GameLauncher createBillingHelper() {
      if (helper == null) {
         helper = getGameDMKP();
      }
      return helper;
   }

   public static void reserved1() {
   }

   public static void reserved2() {
   }

   public static void reserved3() {
   }

   public static void reserved4() {
   }

   public static void reserved5() {
   }

   public static float nextRandomFloat() {
      return random.nextFloat();
   }

   public static void reserved6() {
   }

   public static final GameLauncher getGameDMKP() {
      return GloftDMKP.gameCore;
   }

   public static final MIDlet getMidlet() {
      return GloftDMKP.instance;
   }

   /**
    * Call once per frame: each call counts a frame, and each time more than 1000 ms have passed
    * the rate becomes frames times 1000 divided by the elapsed milliseconds. Example: 45 frames
    * over 1500 ms gives 45000 / 1500 = 30 FPS, and the count restarts.
    */
   public static void drawFps() {
      ++frameCounter;
      long now = GLLib.getTime();
      if (now - fpsTimestamp > 1000L) {
         // Integer division truncates: 59 frames over 1001 ms gives 59000 / 1001 = 58.
         fps = frameCounter * 1000 / (int)(now - fpsTimestamp);
         frameCounter = 0;
         fpsTimestamp = now;
      }

      GuiNode font;
      // Nothing is drawn while no font is current, but the frame counter still advances.
      if ((font = FontManager.getCurrentFont()) != null) {
         font.setPalette(0);
         font.drawString(fps + "FPS", GLLib.getScreenWidth(), 50, 24);
      }

   }

   public static String getMidletVersion() {
      return GLLib.getProperty("MIDlet-Version");
   }

   public static int getCurrentLanguageId() {
      return StringTable.getCurrentLanguage();
   }

   public static String getCurrentLanguageName() {
      return GLLib.getLanguageName(StringTable.getCurrentLanguage());
   }

   /**
    * A new Date on each call, from the same clock as drawFps.
    */
   public static Date getCurrentDate() {
      return new Date(GLLib.getTime());
   }

   public static float getDeviceScale() {
      return GlBatch.getCameraZoom();
   }

   /**
    * The name is cached for 250 ms so a caller that asks every frame does not read the property
    * each time. readConnectivityCode reduces the raw property to 0 to 4; 1 becomes EDGE, 4 WIFI,
    * codes 2 and 3 their own names, and 0 or anything else NoConn.
    */
   public static String getConnectivityType() {
      if (GLLib.getTime() > connectivityExpiry) {
         int code = readConnectivityCode();
         logTag("ONLINE-CONN", "Getting connectivity: " + code);
         switch(code) {
         case 1:
            connectivityName = "EDGE";
            break;
         case 2:
            connectivityName = "";
            break;
         case 3:
            connectivityName = "";
            break;
         case 4:
            connectivityName = "WIFI";
            break;
         default:
            connectivityName = "NoConn";
         }

         // Expiry is measured from after the lookup, so the cache lasts 250 ms past the read.
         connectivityExpiry = GLLib.getTime() + 250L;
      }

      return connectivityName;
   }

   /**
    * Starts at 1, so a missing, empty or non-numeric type.connectivity property, or any value not
    * listed below, reports code 1, which getConnectivityType names EDGE. Listed values map 0 to 0,
    * 1 and 4 to 4, 7 to 2 and 8 to 3. Example: property "1" returns 4, named WIFI.
    */
   private static int readConnectivityCode() {
      int code = 1;
      String value;
      logTag("ONLINE-CONN", "Getting connectivity internal: " + (value = GLLib.getProperty("type.connectivity")));
      if (value != null && !value.equals("")) {
         try {
            switch(Integer.parseInt(value)) {
            case 0:
               code = 0;
               break;
            case 1:
            case 4:
               code = 4;
               break;
            case 2:
            case 3:
            case 5:
            case 6:
            default:
               break;
            case 7:
               code = 2;
               break;
            case 8:
               code = 3;
               break;
            }
         } catch (Exception ignored) {
         }
      }

      return code;
   }

   /**
    * Before the string table is loaded, the built-in default name is returned. After it loads, the
    * MIDlet-Name property wins over string 194; then a MIDlet-Name-Localize list of
    * comma-separated language=name pairs may replace it with the first pair whose language matches
    * StringTable's language code, ignoring case. Example: "en=Foo,fr=Bar" with code "FR" gives
    * "Bar".
    */
   public static String getLocalizedAppName() {
      String name = "Kingdoms";
      if (StringTable.isLoaded()) {
         String fallback = StringTable.getString(194);
         if ((name = GloftDMKP.instance.getAppProperty("MIDlet-Name")) == null) {
            name = fallback;
         }

         String localized;
         if ((localized = GloftDMKP.instance.getAppProperty("MIDlet-Name-Localize")) != null) {
            Vector entries = OnlineUtils.split(localized, ",");

            String match;
            for(int i = 0; i < entries.size(); ++i) {
               String languageCode = StringTable.getLanguageCode();
               String entry = (String)entries.elementAt(i);
               match = null;
               if (entry != null) {
                  // Without a language code, the first non-null entry ends the search with
                  // language name 0 instead of a pair's value.
                  if (languageCode == null) {
                     match = GameLauncher.getLanguageName(0);
                  } else {
                     // entries look like "<language>=<name>"
                     Vector pair = OnlineUtils.split(entry, "=");
                     // Entries that do not split into exactly two parts around "=" are passed
                     // over.
                     if (pair.size() == 2 && ((String)pair.elementAt(0)).toLowerCase().equals(languageCode.toLowerCase())) {
                        match = (String)pair.elementAt(1);
                     }
                  }
               }

               if (match != null) {
                  name = match;
                  break;
               }
            }
         }
      }

      return name;
   }

   /**
    * Steps through languageIds as a ring of 13: the key the message calls VOLUME_DOWN (1024) steps
    * back and VOLUME_UP (512) steps forward, each wrapping around. Example: at index 0, back gives
    * (0 + 12) % 13 = 12; at 12, forward gives 0. If the current language is not in the table,
    * findLanguageIndex returns -1, so back lands on 11 and forward on 0. Acts only while
    * LayoutGrid.isEnabled().
    */
   public static void handleLanguageChangeByVolumeKeys() {
      if (LayoutGrid.isEnabled()) {
         int cheatIndex = -1;
         if (InputState.isKeyPressed(1024)) {
            cheatIndex = (findLanguageIndex() + 12) % 13;
            StringBuilder downMessage = new StringBuilder("HandleLanguageChangeByVolumeKeys() - VOLUME_DOWN - iCurrentLangCheatID:");
            downMessage.append(cheatIndex);
         } else if (InputState.isKeyPressed(512)) {
            cheatIndex = (findLanguageIndex() + 1) % 13;
            StringBuilder upMessage = new StringBuilder("HandleLanguageChangeByVolumeKeys() - VOLUME_UP - iCurrentLangCheatID:");
            upMessage.append(cheatIndex);
         }

         if (cheatIndex != -1) {
            int languageId = languageIds[cheatIndex];
            StringBuilder changeMessage = new StringBuilder("HandleLanguageChangeByVolumeKeys() - Changing language to ");
            changeMessage.append(languageId);
            StringTable.setLanguage(languageId);
            ScreenManager.updateTimers();
         }
      }

   }

   /**
    * Each press of GLLib key 2 toggles ScreenManager updating.
    */
   public static void handleVolumeKeyLanguageCheat() {
      if (GLLib.isKeyPressed(2)) {
         ScreenManager.toggleUpdating();
      }

   }

   /**
    * Searches from index 12 down to 0 and returns the first match, so with duplicate ids the
    * highest index wins; -1 means the current language is not listed.
    */
   private static int findLanguageIndex() {
      int languageId = StringTable.getCurrentLanguage();
      int index = 12;

      while(true) {
         if (index < 0) {
            index = -1;
            break;
         }

         if (languageIds[index] == languageId) {
            break;
         }

         --index;
      }

      return index;
   }

   /**
    * Returns false when IGP-VERSION is missing, empty or "0", true otherwise; once found, the
    * property value is kept for later calls.
    */
   public static boolean checkIgpVersion() {
      boolean valid = true;
      if (igpVersion == null) {
         igpVersion = GloftDMKP.instance.getAppProperty("IGP-VERSION");
      }

      String version = igpVersion;
      if (version == null || version.length() == 0 || version.equals("0")) {
         GameEvents.isSupported();
         valid = false;
      }

      return valid;
   }

   /**
    * Returns min below the range and max above it. If min exceeds max, values below min get min
    * and all others get max; with min 10 and max 5, 7 gives 10 and 12 gives 5.
    */
   public static int clampInt(int value, int min, int max) {
      return value < min ? min : (value > max ? max : value);
   }

   public static int clampIntAlt(int value, int min, int max) {
      return value < min ? min : (value > max ? max : value);
   }

   /**
    * Returns valueTo at fraction 0 and valueFrom at fraction 1, moving from valueTo toward
    * valueFrom; a fraction above 1 returns valueTo unchanged. The cast truncates toward zero.
    * Example: from 10, to 20, fraction 0.25 gives 20 + (int)(-2.5) = 18.
    */
   public static int lerp(int valueFrom, int valueTo, float fraction) {
      if (!(fraction > 1.0F)) {
         StringBuilder message = new StringBuilder("--- Lerp: valueFrom = ");
         message.append(valueFrom);
         message.append(", valueTo = ");
         message.append(valueTo);
         message.append(", fraction = ");
         message.append(fraction);
         valueTo = valueTo + (int)((float)(valueFrom - valueTo) * fraction);
      }

      return valueTo;
   }

   /**
    * Draws through paintFrameUnrotated with both scales at 100 and angle 0, at x and y as given.
    */
   public static void paintFrameAt(Camera camera, Image sprite, int frame, float x, float y, int flags) {
      paintFrameUnrotated(sprite, frame, x, y, 100.0F, 100.0F, 0.0F);
   }

   /**
    * Converts a world point to layer coordinates: subtracts the screen position of the world
    * origin, lifts y by height, then applies the camera zoom. Example: x 300 with the origin at
    * screen x 100 gives scaleByZoom(200).
    */
   public static void placeLayer(GUILayer layer, Camera camera, float x, float y, float height) {
      layer.bounds.x = camera.scaleByZoom((int)(x - (float)camera.worldToScreenX(0)));
      layer.bounds.y = camera.scaleByZoom((int)(y - height - (float)camera.worldToScreenY(0)));
   }

   public static void paintFrame(Image sprite, int frame, float x, float y) {
      sprite.drawFrame(frame, x, y);
   }

   /**
    * Exceptions from the sprite are caught here, so one bad frame does not stop the rest of the
    * draw pass.
    */
   public static void paintFrameTransformed(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      try {
         sprite.drawFrameTransformed(frame, x, y, scaleX, scaleY, angle);
      } catch (Exception e) {
         e.getMessage();
         StringBuilder message = new StringBuilder("Error in sprite in frame ");
         message.append(frame);
      }

   }

   /**
    * Reports the box covering every frame of one animation as x, y, width, height. Each frame rect
    * is turned into inclusive edges, merged, and turned back at the end. Example: frames
    * (0,0,10,10) and (5,-3,10,10) give edges (0,0,9,9) and (5,-3,14,6), union (0,-3,14,9), result
    * (0,-3,15,13). When no frame contributes, the final step turns the zeroed box into width 1 and
    * height 1.
    */
   public static void getMaxAnimationBoundingBox(Image sprite, int animation, int[] bounds) {
      bounds[0] = 0;
      bounds[1] = 0;
      bounds[2] = 0;
      bounds[3] = 0;
      if (sprite.getAnimCount() < animation) {
         StringBuilder message = new StringBuilder("GetMaxSpritAnimationeBoundingBox() - Invalid _iAnimation:");
         message.append(animation);
      }

      int frameCount;
      if ((frameCount = sprite.getAnimFrameCount(animation)) == 0) {
         bounds[0] = 0;
         bounds[1] = 0;
         bounds[2] = 0;
         bounds[3] = 0;
      } else {
         int[] scratch = boundsScratch;
         boolean first = true;

         for(int i = 0; i < frameCount; ++i) {
            // Frames with no modules are passed over, so empty frames do not pull the box toward
            // 0,0.
            if (sprite.getFrameModuleCount(sprite.getAnimFrameId(animation, i)) > 0) {
               sprite.getFrameRect(animation, i, 0, scratch, false);
               // turn width/height into right/bottom edges
               scratch[2] = scratch[0] + scratch[2] - 1;
               scratch[3] = scratch[1] + scratch[3] - 1;
               // The first contributing frame seeds the box; merging into the zeroed array instead
               // would also take in the origin.
               if (first) {
                  bounds[0] = scratch[0];
                  bounds[1] = scratch[1];
                  bounds[2] = scratch[2];
                  bounds[3] = scratch[3];
                  first = false;
               } else {
                  mergeBounds(bounds, scratch);
               }
            }
         }
      }

      // Inverse of the edge conversion: right minus left plus 1 gives width, e.g. 14 - 0 + 1 = 15.
      bounds[2] -= bounds[0] - 1;
      bounds[3] -= bounds[1] - 1;
   }

   /**
    * Same union as getMaxAnimationBoundingBox, taken over every animation; each per-animation
    * result comes back as width and height and is turned into edges before merging. With no
    * animations the result is 0, 0, 1, 1.
    */
   public static void getMaxSpriteBoundingBox(Image sprite, int[] bounds) {
      int animationCount = sprite.getAnimCount();
      // its own array: getMaxAnimationBoundingBox works in boundsScratch
      int[] scratch = new int[4];
      if (animationCount <= 0) {
         bounds[0] = 0;
         bounds[1] = 0;
         bounds[2] = 0;
         bounds[3] = 0;
      } else {
         for(int i = 0; i < animationCount; ++i) {
            getMaxAnimationBoundingBox(sprite, i, scratch);
            scratch[2] = scratch[0] + scratch[2] - 1;
            scratch[3] = scratch[1] + scratch[3] - 1;
            if (i == 0) {
               System.arraycopy(scratch, 0, bounds, 0, 4);
            } else {
               mergeBounds(bounds, scratch);
            }
         }
      }

      bounds[2] -= bounds[0] - 1;
      bounds[3] -= bounds[1] - 1;
   }

   public static void drawPlayer(AnimationPlayer player) {
      player.draw();
   }

   /**
    * Turns a world position into the player's screen position by subtracting the screen position
    * of the world origin and lifting y by height, then draws; unlike placeLayer, no zoom scaling
    * is applied.
    */
   public static void drawPlayerAt(AnimationPlayer player, Camera camera, float x, float y, float height, int flags) {
      int screenX = (int)x - camera.worldToScreenX(0);
      int screenY = (int)(y - height) - camera.worldToScreenY(0);
      player.setPosition(screenX, screenY);
      player.draw();
   }

   /**
    * Writes a presence flag, then a sheet flag with sprite and pack ids, then x, y, sequence,
    * frame, overlay, loops left, x scale, flags and elapsed time. readSprite reads the same fields
    * in the same order, so both must change together.
    */
   public static void writeSprite(AnimationPlayer player, DataOutputStream stream) throws IOException {
      stream.writeBoolean(player != null);
      if (player != null) {
         Image sheet = player.getSheet();
         stream.writeBoolean(sheet != null);
         if (sheet != null) {
            stream.writeInt(SpriteBank.getSpriteId(sheet));
            stream.writeInt(SpriteBank.getPackId(sheet));
         }

         // Positions pass through floatToFixed and are truncated to int, so fractional pixels are
         // not kept.
         stream.writeInt((int)floatToFixed(player.getX()));
         stream.writeInt((int)floatToFixed(player.getY()));
         stream.writeInt(player.getSequence());
         stream.writeInt(player.getFrame());
         stream.writeInt(player.getOverlay());
         stream.writeInt(player.getLoopsLeft());
         // Only the x scale is saved; readSprite applies it as the single scale on load.
         stream.writeFloat(player.getScaleX());
         stream.writeInt(player.getFlags());
         stream.writeInt(player.getElapsed());
      }

   }

   /**
    * Every block is prefixed with its byte length, so the whole block is consumed even when target
    * is null; readBlock relies on that to skip a block. The target reads from a stream holding
    * only that block, so it cannot read into the next one.
    */
   public static void readPersistable(DataInputStream stream, Persistable target) throws IOException {
      byte[] data = readByteArray(stream);
      DataInputStream blockStream = new DataInputStream(new ByteArrayInputStream(data));
      if (target != null) {
         target.readFrom(blockStream);
      }

   }

   /**
    * The source is written to memory first so its length is known before writeByteArray puts the
    * length and then the bytes.
    */
   public static void writePersistable(DataOutputStream stream, Persistable source) throws IOException {
      ByteArrayOutputStream buffer;
      source.writeTo(new DataOutputStream(buffer = new ByteArrayOutputStream()));
      writeByteArray(stream, buffer.toByteArray());
   }

   public static void writeByteArray(DataOutputStream stream, byte[] data) throws IOException {
      stream.writeInt(data.length);
      stream.write(data);
   }

   /**
    * Bounding box of two x, y, w, h rects, written into result. Example: (0,0,10,10) and
    * (5,5,10,10) give (0,0,15,15).
    */
   public static void unionRects(int[] result, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if (x1 < x2) {
         result[0] = x1;
      } else {
         result[0] = x2;
      }

      if (y1 < y2) {
         result[1] = y1;
      } else {
         result[1] = y2;
      }

      if (x1 + w1 > x2 + w2) {
         result[2] = x1 + w1 - result[0];
      } else {
         result[2] = x2 + w2 - result[0];
      }

      if (y1 + h1 > y2 + h2) {
         result[3] = y1 + h1 - result[1];
      } else {
         result[3] = y2 + h2 - result[1];
      }

   }

   /**
    * Turns the measured width and height into exclusive right and bottom edges: a frame at 4, 6 of
    * size 10 by 8 becomes 4, 6, 14, 14.
    */
   public static void getFrameRect(int[] rect, Image sprite, int frame, int x, int y) {
      sprite.measureFrameSimple(rect, frame, x, y);
      rect[2] += rect[0];
      rect[3] += rect[1];
   }

   /**
    * Only the size is scaled, not the origin: size 10 by 8 at 4, 6 with scale 0.5 gives right 9
    * and bottom 10.
    */
   public static void getFrameRectScaled(int[] rect, Image sprite, int frame, int x, int y, float scale) {
      sprite.measureFrameSimple(rect, frame, x, y);
      rect[2] = (int)((float)rect[2] * scale + (float)rect[0]);
      rect[3] = (int)((float)rect[3] * scale + (float)rect[1]);
   }

   public static void getFrameRectTransformed(int[] rect, Image sprite, int frame, int x, int y, float scaleX, float scaleY, boolean flag) {
      sprite.measureFrame(rect, frame, x, y, scaleX, scaleY, 0.0F, false);
      rect[2] += rect[0];
      rect[3] += rect[1];
   }

   /**
    * Writes a presence flag and exactly four values, so values must hold at least four entries;
    * readIntArray4 reads the same layout.
    */
   public static void writeIntArray4(int[] values, DataOutputStream stream) throws IOException {
      stream.writeBoolean(values != null);
      if (values != null) {
         for(int i = 0; i < 4; ++i) {
            stream.writeInt((int)floatToFixed((float)values[i]));
         }

      }
   }

   public static void swapBooleans(boolean[] values, int first, int second) {
      boolean temp = values[first];
      values[first] = values[second];
      values[second] = temp;
   }

   /**
    * points holds vertexCount x, y pairs in order. For each edge the sign of the cross product
    * tells which side the point lies on; all signs must agree, so either winding order works. A
    * point on an edge, or on its line, gives 0 and returns false. Example: square 0,0 / 10,0 /
    * 10,10 / 0,10 and point 5,5 gives 50 on every edge, so true.
    */
   public static boolean pointInConvexPolygon(int vertexCount, int[] points, int px, int py) {
      if (vertexCount < 3) {
         return false;
      } else {
         // inside only if the point lies strictly on the same side of every edge
         int previousSign = 0;

         for(int i = 0; i < vertexCount; ++i) {
            int index = i << 1;
            int x0 = points[index];
            int y0 = points[index + 1];
            // Index of the next vertex's x, wrapping to 0 after the last so the closing edge is
            // tested too.
            int next = (i + 1) % vertexCount << 1;
            int cross = (py - y0) * (points[next] - x0) - (px - x0) * (points[next + 1] - y0);
            int sign;
            if (cross > 0) {
               sign = 1;
            } else if (cross < 0) {
               sign = -1;
            } else {
               sign = 0;
            }

            if (sign == 0) {
               return false;
            }

            if (previousSign != 0 && previousSign != sign) {
               return false;
            }

            previousSign = sign;
         }

         return true;
      }
   }

   public static short[] wrapText(GuiNode font, String text, int width, int reserved, boolean reservedFlag) {
      return font.wrapText(text, width, 1, false, 1.0F);
   }

   /**
    * Share of a 24-hour day (86,400,000 ms) that time spans, in whole percent rounded down:
    * 43,200,000 ms gives 50, and spans longer than a day exceed 100.
    */
   public static int dayPercent(long time, long reference) {
      return (int)Math.floor((double)time / 8.64E7D * 100.0D);
   }

   /**
    * Same screen position as placeLayer, passed to layer.contains instead of being stored.
    */
   public static void applyLayerPosition(GUILayer layer, Camera camera, float x, float y, float height) {
      layer.contains(camera.scaleByZoom((int)(x - (float)camera.worldToScreenX(0))), camera.scaleByZoom((int)(y - height - (float)camera.worldToScreenY(0))));
   }

   public static void paintFrameUnrotated(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      paintFrameTransformed(sprite, frame, x, y, scaleX, scaleY, 0.0F);
   }

   /**
    * Clears target before copying, so passing the same Vector as both arguments leaves it empty.
    */
   public static void copyVector(Vector target, Vector source) {
      target.removeAllElements();

      for(int i = 0; i < source.size(); ++i) {
         target.addElement(source.elementAt(i));
      }

   }

   /**
    * Both arrays must be in edge form (left, top, right, bottom), not width and height; keeps the
    * smaller left and top and the larger right and bottom.
    */
   private static void mergeBounds(int[] bounds, int[] other) {
      if (other[0] < bounds[0]) {
         bounds[0] = other[0];
      }

      if (other[1] < bounds[1]) {
         bounds[1] = other[1];
      }

      if (other[2] > bounds[2]) {
         bounds[2] = other[2];
      }

      if (other[3] > bounds[3]) {
         bounds[3] = other[3];
      }

   }

   /**
    * Strict comparisons, so rects that only touch do not overlap: (0,0,10,10) and (10,0,5,5) give
    * false.
    */
   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x2 + w2 > x1 && y2 + h2 > y1 && x2 < x1 + w1 && y2 < y1 + h1;
   }

   /**
    * Result is zeroed first, so on false it reads 0, 0, 0, 0. Example: (0,0,10,10) and (5,5,10,10)
    * give (5,5,5,5).
    */
   public static boolean intersectRects(int[] result, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      result[3] = 0;
      result[2] = 0;
      result[1] = 0;
      result[0] = 0;
      boolean intersects = false;
      if (rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2)) {
         if (x1 < x2) {
            result[0] = x2;
            if (x1 + w1 < x2 + w2) {
               result[2] = x1 + w1 - x2;
            } else {
               result[2] = w2;
            }
         } else {
            result[0] = x1;
            if (x1 + w1 > x2 + w2) {
               result[2] = x2 + w2 - x1;
            } else {
               result[2] = w1;
            }
         }

         if (y1 < y2) {
            result[1] = y2;
            if (y1 + h1 < y2 + h2) {
               result[3] = y1 + h1 - y2;
            } else {
               result[3] = h2;
            }
         } else {
            result[1] = y1;
            if (y1 + h1 > y2 + h2) {
               result[3] = y2 + h2 - y1;
            } else {
               result[3] = h1;
            }
         }

         intersects = true;
      }

      return intersects;
   }

   public static void reservedLog(String message) {
   }

   /**
    * A missing property gives false; a value that is not a whole number makes Integer.parseInt
    * throw NumberFormatException out of this method.
    */
   public static boolean isPropertyOne(String key) {
      String value = GLLib.getProperty(key);
      if (value != null && Integer.parseInt(value) == 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Maps a string's hash to 0 to 999999; negative remainders are moved up, so hash -5 gives
    * 999995. null gives 0, the same bucket as any hash divisible by 1,000,000.
    */
   public static int stringHashBucket(String text) {
      int bucket;
      if (text == null) {
         bucket = 0;
      } else {
         bucket = (int)((long)text.hashCode() % 1000000L);
         if (bucket < 0) {
            bucket += 1000000;
         }
      }

      return bucket;
   }

   /**
    * Whole days between two times, given in either order; the long division already truncates, so
    * 1.5 days gives 1.
    */
   public static int daysBetween(long start, long end) {
      long difference = Math.abs(end - start);
      return (new Double(Math.floor((double)(difference / 86400000L)))).intValue();
   }

   /**
    * Replaces only the first occurrence; text without search is returned as it is.
    */
   public static String replaceFirst(String text, String search, String replacement) {
      int index = text.indexOf(search);
      if (index >= 0) {
         int end = index + search.length();
         StringBuilder builder = new StringBuilder();
         builder.append(text.substring(0, index));
         builder.append(replacement);
         if (end < text.length()) {
            builder.append(text.substring(end));
         }

         text = builder.toString();
      }

      return text;
   }

   /**
    * Turns both rects into edge form, merges, and turns both back to width and height, so other
    * comes back as it went in. Example: (0,0,10,10) with (5,5,10,10) becomes (0,0,15,15).
    */
   public static void unionRectsInPlace(int[] rect, int[] other) {
      rect[2] += rect[0];
      rect[3] += rect[1];
      other[2] += other[0];
      other[3] += other[1];
      mergeBounds(rect, other);
      rect[2] -= rect[0];
      rect[3] -= rect[1];
      other[2] -= other[0];
      other[3] -= other[1];
   }

   public static boolean contains(int[] values, int value) {
      boolean found = false;

      for(int i = 0; i < values.length; ++i) {
         if (values[i] == value) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Paints a 10-pixel strip across the top: opaque red (ARGB -65536) across the whole width, then
    * opaque yellow (-256) for the used share of the heap. Example: 30,000 of 60,000 KB used on a
    * 1280-wide screen gives 640 pixels of yellow.
    */
   public static void drawMemoryBar(boolean enabled) {
      int freeKb = (int)(Runtime.getRuntime().freeMemory() / 1024L);
      int totalKb = (int)(Runtime.getRuntime().totalMemory() / 1024L);
      GLLib.setColor(-65536);
      GLLib.fillRect(0.0F, 0.0F, GLLib.getScreenWidth(), 10.0F);
      GLLib.setColor(-256);
      GLLib.fillRect(0.0F, 0.0F, (totalKb - freeKb) * GLLib.getScreenWidth() / totalKb, 10.0F);
      FontManager.getCurrentFont();
   }

   public static float clampFloat(float value, float min, float max) {
      return value < min ? min : (value > max ? max : value);
   }

   /**
    * Sum that stops at Long.MAX_VALUE: MAX_VALUE - 5 plus 10 gives MAX_VALUE instead of wrapping
    * to a negative.
    */
   public static long addSaturatedLong(long first, long second) {
      return Long.MAX_VALUE - first >= second ? first + second : Long.MAX_VALUE;
   }

   /**
    * Scans left to right and never rescans inserted text, so a replacement that contains search is
    * not replaced again. Uses the shared textBuffer.
    */
   public static final String replaceAll(String text, String search, String replacement) {
      textBuffer.setLength(0);

      int index;
      while((index = text.indexOf(search, 0)) >= 0) {
         textBuffer.append(text.substring(0, index));
         textBuffer.append(replacement);
         text = text.substring(index + search.length());
      }

      textBuffer.append(text);
      return textBuffer.toString();
   }

   /**
    * x is uniform in [0, 1) and y = sqrt(1 - x squared), so the vector has length 1 and lies in
    * the first quadrant; x 0.6 gives y 0.8.
    */
   public static void randomUnitVector(Vec2 vector) {
      vector.x = nextRandomFloat();
      vector.y = (float)Math.sqrt((double)(1.0F - vector.x * vector.x));
   }

   public static boolean hasFlag(int flags, int mask) {
      return (flags & mask) != 0;
   }

   public static int setFlags(int flags, int mask) {
      return flags | mask;
   }

   public static int clearFlags(int flags, int mask) {
      return flags & ~mask;
   }

   /**
    * Inclusive of both ends, given in either order: (3, 7) and (7, 3) both give nextInt(5) + 3, a
    * value from 3 to 7.
    */
   public static int randomInRange(int first, int second) {
      return first < second ? random.nextInt(second - first + 1) + first : random.nextInt(first - second + 1) + second;
   }

   public static int divideInt(int dividend, int divisor) {
      return dividend / divisor;
   }

   public static int modInt(int dividend, int divisor) {
      return dividend % divisor;
   }

   /**
    * Sum that stops at Integer.MAX_VALUE instead of wrapping: 2,000,000,000 + 500,000,000 gives
    * 2,147,483,647.
    */
   public static int addSaturatedInt(int first, int second) {
      return Integer.MAX_VALUE - first >= second ? first + second : Integer.MAX_VALUE;
   }

   /**
    * Doubles with a ceiling: any value above Integer.MAX_VALUE / 2 (1,073,741,823) returns
    * MAX_VALUE, so 1,500,000,000 gives 2,147,483,647. Zero is handled first because MAX_VALUE /
    * value would divide by zero.
    */
   public static int doubleSaturated(int value, int unused) {
      int result;
      if (value == 0) {
         result = 0;
      } else if (Integer.MAX_VALUE / value < 2) {
         result = Integer.MAX_VALUE;
      } else {
         result = value << 1;
      }

      return result;
   }

   /**
    * Difference that never goes below 0: with both non-negative, 5 - 8 gives 0; with a negative
    * second it becomes a saturated add, so 5 - (-3) gives 8. A negative first returns 0.
    */
   public static int subtractClampedInt(int first, int second) {
      int result = 0;
      if (first >= 0 && second >= 0) {
         int difference = first - second;
         if (difference >= 0) {
            result = difference;
         }
      } else if (first >= 0 && second < 0) {
         // Integer.MIN_VALUE cannot be negated (it stays MIN_VALUE), so the result goes straight
         // to MAX_VALUE.
         if (second == Integer.MIN_VALUE) {
            result = Integer.MAX_VALUE;
         } else {
            result = addSaturatedInt(first, -second);
         }
      }

      return result;
   }

   /**
    * Left-pads with zeros to two characters: 7 gives "07", while 42 and 123 stay as they are. Uses
    * the shared textBuffer.
    */
   public static String padTwoDigits(int value, int unused) {
      textBuffer.setLength(0);
      textBuffer.append(String.valueOf(value));

      while(textBuffer.length() < 2) {
         textBuffer.insert(0, '0');
      }

      return textBuffer.toString();
   }

   /**
    * Product that stops at Long.MAX_VALUE; a zero factor returns 0 before the division, which
    * would otherwise divide by zero.
    */
   public static long multiplySaturated(long first, long second) {
      long result = 0L;
      if (first != 0L && second != 0L) {
         if (Long.MAX_VALUE / first < second) {
            result = Long.MAX_VALUE;
         } else {
            result = first * second;
         }
      }

      return result;
   }

   public static void drawCross(float x, float y, float radius) {
      GLLib.drawLine(x - radius, y - radius, x + radius, y + radius);
      GLLib.drawLine(x - radius, y + radius, x + radius, y - radius);
   }

   /**
    * Draws the outline in opaque black and restores the previous batch color, so later drawing
    * keeps the caller's color.
    */
   public static void drawColoredRect(float x, float y, float width, float height) {
      int previousColor = GlBatch.getColorArgb();
      GlBatch.setColor(0, 0, 0, 255);
      GLLib.drawRect(x, y, width, height);
      GlBatch.setColorArgb(previousColor);
   }

   /**
    * Inclusive on every side; right and bottom are edges, not sizes.
    */
   public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
      return x >= left && x <= right && y >= top && y <= bottom;
   }

   /**
    * Long counterpart of subtractClampedInt, with the same cases.
    */
   public static long subtractClampedLong(long first, long second) {
      long result = 0L;
      if (first >= 0L && second >= 0L) {
         long difference = first - second;
         if (difference >= 0L) {
            result = difference;
         }
      } else if (first >= 0L && second < 0L) {
         if (second == Long.MIN_VALUE) {
            result = Long.MAX_VALUE;
         } else {
            result = addSaturatedLong(first, -second);
         }
      }

      return result;
   }

   public static void swapInts(int[] values, int first, int second) {
      int temp = values[first];
      values[first] = values[second];
      values[second] = temp;
   }

   /**
    * Mirror of writeIntArray4: a false flag returns null, otherwise four ints.
    */
   public static int[] readIntArray4(DataInputStream stream) throws IOException {
      int[] values;
      if (!stream.readBoolean()) {
         values = null;
      } else {
         values = new int[4];

         for(int i = 0; i < 4; ++i) {
            values[i] = (int)fixedToFloat((float)stream.readInt());
         }
      }

      return values;
   }

   /**
    * Mirror of writeSprite, reading the fields in the same order. A sheet not yet in SpriteBank is
    * loaded and looked up again; if it is still not found, the player gets a null sheet.
    */
   public static AnimationPlayer readSprite(DataInputStream stream) throws IOException {
      AnimationPlayer player;
      if (!stream.readBoolean()) {
         player = null;
      } else {
         player = new AnimationPlayer();
         if (stream.readBoolean()) {
            int spriteId = stream.readInt();
            int packId = stream.readInt();
            Image sheet = SpriteBank.findSprite(packId, spriteId);
            if (sheet == null) {
               SpriteBank.loadSprite(packId, spriteId, true, false);
               sheet = SpriteBank.findSprite(packId, spriteId);
            }

            player.setSheet(sheet);
         }

         int x = (int)fixedToFloat((float)stream.readInt());
         int y = (int)fixedToFloat((float)stream.readInt());
         int sequence = stream.readInt();
         int frame = stream.readInt();
         int overlay = stream.readInt();
         int loopsLeft = stream.readInt();
         float scale = stream.readFloat();
         int flags = stream.readInt();
         int elapsed = stream.readInt();
         // A non-negative loop count is raised by one before play, so a saved 2 plays with 3;
         // negative counts pass unchanged. Position, frame and the other fields are applied after
         // play, over whatever play set.
         player.play(sequence, loopsLeft >= 0 ? loopsLeft + 1 : loopsLeft);
         player.setPosition(x, y);
         player.setFrame(frame);
         player.setOverlay(overlay);
         player.setScale(scale);
         player.setFlags(flags);
         player.setElapsed(elapsed);
      }

      return player;
   }

   /**
    * When enabled, text with no character from the listed Arabic blocks is placed between the two
    * string literals below; text with any such character, or any text when not enabled, is
    * returned unchanged.
    */
   public static String wrapRtlText(String text, boolean enabled) {
      if (enabled) {
         boolean hasArabic = false;

         for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Arabic, Arabic Supplement, Arabic Extended-A and Arabic presentation form blocks
            if (c >= '\u0600' && c <= '\u06ff' || c >= '\u0750' && c <= '\u077f' || c >= '\u08a0' && c <= '\u08ff' || c >= '\ufb50' && c <= '\ufdff' || c >= '\ufe70' && c <= '\ufeff') {
               hasArabic = true;
               break;
            }
         }

         if (!hasArabic) {
            text = "" + text + "";
         }
      }

      return text;
   }

   /**
    * Decrypts data with the decoded zipKey, inflates it in 1024-byte steps until the Inflater
    * reports the end, and builds a String in the platform's default charset. The shared Inflater
    * is reset first so no state from an earlier call remains.
    */
   private static String inflateToString(byte[] data) {
      byte[] decoded = GLLib.decrypt(data, TimeUtil.decodeString(zipKey), false);
      inflater.reset();
      inflater.setInput(decoded);
      ByteArrayOutputStream output = new ByteArrayOutputStream(decoded.length);

      while(!inflater.finished()) {
         try {
            // Each pass writes only the bytes that this inflate call produced.
            output.write(inflateBuffer, 0, inflater.inflate(inflateBuffer));
         } catch (DataFormatException e) {
            e.printStackTrace();
         }
      }

      try {
         output.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return new String(output.toByteArray());
   }

   /**
    * Matches microedition.device against each list, case-insensitively and as a substring, and
    * sets rendering flags: a FREE_TMP_ARRAY_DEVICES match sets freeTmpFound, NOT_VBO_DEVICES
    * clears vboEnabled, NOT_VBO_TILEMAP clears vboTilemapEnabled, and the two 4444 lists set
    * skip4444 or use4444. With no device property none of the checks run. Call after the static
    * block has built the lists; init does so.
    */
   public static void detectDeviceQuirks() {
      String device;
      if ((device = GLLib.getProperty("microedition.device")) != null) {
         for(int i = 0; i <= 0; ++i) {
            if (device.toUpperCase().indexOf(FREE_TMP_ARRAY_DEVICES[i].toUpperCase()) >= 0) {
               freeTmpFound = true;
               StringBuilder message = new StringBuilder(" ========= [GO] Found in FREE_TMP_ARRAY_DEVICES: ");
               message.append(device);
               break;
            }
         }
      }

      if (device != null) {
         for(int i = 0; i < 33; ++i) {
            if (device.toUpperCase().indexOf(LOW_MEM_DEVICES[i].toUpperCase()) >= 0) {
               StringBuilder message = new StringBuilder(" ========= [GO] Found in LOW_MEM_DEVICES: ");
               message.append(device);
               break;
            }
         }
      }

      if (device != null) {
         for(int i = 0; i < 6; ++i) {
            if (device.toUpperCase().indexOf(NOT_VBO_DEVICES[i].toUpperCase()) >= 0) {
               vboEnabled = false;
               StringBuilder message = new StringBuilder(" ========= [GO] Found in NOT_VBO_DEVICES: ");
               message.append(device);
               break;
            }
         }
      }

      int i;
      // Once skip4444 is true, the use-4444 search below does not run, so skip wins for a device
      // on both lists.
      if (device != null && !skip4444) {
         for(i = 0; i < 7; ++i) {
            if (device.toUpperCase().indexOf(SKIP_4444_DEVICES[i].toUpperCase()) >= 0) {
               skip4444 = true;
               break;
            }
         }
      }

      if (device != null && !use4444 && !skip4444) {
         for(i = 0; i < 18; ++i) {
            if (device.toUpperCase().indexOf(USE_4444_DEVICES[i].toUpperCase()) >= 0) {
               use4444 = true;
               StringBuilder message = new StringBuilder(" ========= [GO] Found in use USE_4444_DEVICES: ");
               message.append(device);
               break;
            }
         }
      }

      if (device != null) {
         for(i = 0; i < 13; ++i) {
            if (device.toUpperCase().indexOf(NOT_VBO_TILEMAP[i].toUpperCase()) >= 0) {
               vboTilemapEnabled = false;
               StringBuilder message = new StringBuilder(" ========= [GO] Found in NOT_VBO_TILEMAP: ");
               message.append(device);
               break;
            }
         }
      }

      // nexus9Flag is set by exact name matches, not by the substring test the lists use.
      if (device != null && (device.equals("") || device.equals("Nexus 9") || device.equals(""))) {
         nexus9Flag = true;
      }

      // flagR is set only by an exact match of the whole device name.
      if (device != null && device.equals("")) {
         flagR = true;
      }

   }

   /**
    * Reads a length and then that many bytes, the layout writeByteArray produces.
    */
   public static byte[] readByteArray(DataInputStream stream) throws IOException {
      byte[] data = new byte[stream.readInt()];
      stream.read(data);
      return data;
   }

   public static void readBlock(DataInputStream stream) throws IOException {
      readPersistable(stream, null);
   }

   public static int toFixed6(int value) {
      return (value << 6) / 64;
   }

   public static int scaleWidth(int value) {
      return value * 1280 / 1280;
   }

   public static int scaleHeight(int value) {
      return value * 720 / 720;
   }

   /**
    * Reads resource 1 of pack "/41" and resets PackManager before inflateToString decrypts and
    * inflates the bytes.
    */
   public static String loadJsonResource(int id) {
      PackManager.openPack("/41");
      byte[] data;
      if ((data = PackManager.readResource(1)) == null) {
         StringBuilder message = new StringBuilder("loadJSON() - ERROR - This json is null! : ");
         message.append(1);
      }

      PackManager.reset();
      return inflateToString(data);
   }

   /**
    * Formats as "[tag] message" under the Game log tag, e.g. "[ONLINE-CONN] Getting connectivity:
    * 4".
    */
   public static void logTag(String tag, String message) {
      StringBuilder line = new StringBuilder("[");
      line.append(tag);
      line.append("] ");
      line.append(message);
      android.util.Log.d(LOG_TAG, line.toString());
   }

   public static boolean propertyEquals(String key, String expected) {
      String value = GLLib.getProperty(key);
      return value == null ? false : value.equals(expected);
   }

   /**
    * Sets the camera zoom to value.
    */
   public static void setAlpha(float value) {
      GlBatch.setCameraZoom(value);
   }

   /**
    * Multiplies by 64 and divides by 64 in float, so values come back as given; floatToFixed does
    * the same, and save code applies one on write and the other on read.
    */
   public static float fixedToFloat(float value) {
      return value * 64.0F / 64.0F;
   }

   public static float floatToFixed(float value) {
      return value * 64.0F / 64.0F;
   }

   static {
      Math.tan(22.5D);
      Math.tan(67.5D);
      Math.cos(15.0D);
      new Vector();
      new Vector();
      // Fixed seed 0 gives the same random sequence on every run until init reseeds.
      random = new Random(0L);
      lowQualityA = false;
      lowQualityB = false;
      lowQualityC = false;
      lowQualityD = false;
      vboEnabled = true;
      vboTilemapEnabled = true;
      flagI = false;
      boundsScratch = new int[4];
      new StringBuffer(5);
      new Hashtable(16);
      flagK = false;
      flagL = false;
      flagM = false;
      valueN = 0;
      timeLimit = 100000000L;
      flagP = false;
      nexus9Flag = false;
      flagR = false;
      lock = new Object();
      textBuffer = new StringBuilder();
      igpVersion = null;
      flagW = false;
      languageIds = new int[]{};
      // List lengths (33, 6, 13, 18, 7 and 1) equal the loop bounds in detectDeviceQuirks, so
      // adding an entry means raising that bound as well.
      LOW_MEM_DEVICES = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "4007", "", "", "", "", "",
            "", "", "", "4018", "", "", "", "", "", "", "",
            "", "", "", "", ""};
      NOT_VBO_DEVICES = new String[]{"", "", "", "", "", ""};
      NOT_VBO_TILEMAP = new String[]{"", "", "", "", "", "", "", "",
            "", "", "", "4018", ""};
      use4444 = false;
      USE_4444_DEVICES = new String[]{"", "", "", "", "", "", "", "",
            "", "4007", "", "", "", "", "", "", "", ""};
      skip4444 = false;
      SKIP_4444_DEVICES = new String[]{"", "", "", "", "4007", "", ""};
      featureEnabled = true;
      freeTmpFound = false;
      FREE_TMP_ARRAY_DEVICES = new String[]{"HTC Wildfire S"};
      featureOverride = false;
      featureLevel = -1;
      featurePending = false;
      featureLocked = false;
   }

   public Log2() {
      super();
   }

   // ------------------------------------------------------------------ logging

   private static final String LOG_TAG = "Game";

   /**
    * String.valueOf turns a null message into "null", so it still logs.
    */
   public static void log(String message) {
      android.util.Log.d(LOG_TAG, String.valueOf(message));
   }

   public static void log(String tag, String message) {
      logTag(tag, message);
   }

   public static void debug(String message) {
      android.util.Log.d(LOG_TAG, String.valueOf(message));
   }

   public static void debug(String tag, String message) {
      logTag(tag, message);
   }

   public static void print(String message) {
      android.util.Log.i(LOG_TAG, String.valueOf(message));
   }

   public static void printTagged(String tag, String message) {
      logTag(tag, message);
   }

   public static void logTagged(String tag, String message) {
      logTag(tag, message);
   }

   public static void logWithTag(String tag, String message) {
      logTag(tag, message);
   }

   public static void info(String message) {
      android.util.Log.i(LOG_TAG, String.valueOf(message));
   }

   public static void info(String tag, String message) {
      // Uses tag itself as the Android tag, falling back to LOG_TAG when null; the other tagged
      // methods go through logTag, which puts the tag in brackets inside the message.
      android.util.Log.i(tag == null ? LOG_TAG : tag, String.valueOf(message));
   }

   public static void warn(String message) {
      android.util.Log.w(LOG_TAG, String.valueOf(message));
   }

   public static void error(String message) {
      android.util.Log.e(LOG_TAG, String.valueOf(message));
   }

   public static void logError(String message) {
      android.util.Log.e(LOG_TAG, String.valueOf(message));
   }

   public static void debugLog(String message) {
      android.util.Log.d(LOG_TAG, String.valueOf(message));
   }

   /**
    * String concatenation turns a null message into "null".
    */
   public static void track(String message) {
      android.util.Log.i(LOG_TAG, "track: " + message);
   }

   public static void write(String message) {
      android.util.Log.i(LOG_TAG, String.valueOf(message));
   }

   public static void printSeparator() {
      android.util.Log.d(LOG_TAG, "----------------------------------------");
   }

   /**
    * Logs a new Throwable so the Android log shows the current call stack.
    */
   public static void logStackTrace() {
      android.util.Log.d(LOG_TAG, "stack", new Throwable());
   }

   // Marks left without their arguments at the call sites: each only notes that the place was
   // reached.
   public static void debug() {
   }

   public static void warn() {
   }

   public static void trace() {
   }

   public static void logException() {
   }

   public static void logDebug() {
   }

   public static void logInfo() {
   }

   public static void logEvent() {
   }

   public static void reportError() {
   }

   public static void reportMissing() {
   }

   public static void logMissing() {
   }

   public static void logMissingCity() {
   }

   public static void logMissingImage() {
   }

   public static void clearLog() {
   }

   public static void checkpoint() {
   }

   public static void checkState() {
   }

   public static void halt() {
   }

   public static void mark(int value) {
   }

   public static boolean isDebug() {
      return debugEnabled;
   }

   // ------------------------------------------------------------------ debug and state switches

   public static boolean enabled;
   public static boolean debugEnabled;
   public static boolean debugFlag;
   public static boolean debugBounds;
   public static boolean debugLoading;
   public static boolean tracingEnabled;
   public static boolean profiling;
   public static boolean profilingEnabled;
   public static boolean profilingMode;
   public static boolean doProfiling;
   public static long profilerFullWidthTime;
   public static boolean showFps;
   public static boolean showProfiler;
   public static boolean showProfilerTags;
   public static boolean showDiagnostics;
   public static boolean showDropInfo;
   public static boolean drawBoundingBoxes;
   /**
    * These two switches start true; shopSelection starts at -1 and every other field here starts
    * false or 0.
    */
   public static boolean allowVisitorRespawn = true;
   public static boolean visitorSpawnEnabled = true;
   public static boolean frameLimitEnabled;
   public static int limitedFrameCount;
   public static boolean lowMemoryMode;
   public static boolean releaseTempArrays;
   public static boolean releaseTempArraysEarly;
   public static boolean extendedZoom;
   public static boolean useFixedShopSizes;
   public static boolean paused;
   public static boolean hudHidden;
   public static boolean hudLocked;
   public static int hudLockStep;
   public static boolean specialLayerDrawn;
   public static boolean levelUpFlag;
   public static boolean levelUpHandled;
   public static boolean resetFlagA;
   public static boolean resetFlagB;
   public static boolean shopVisible;
   public static int shopSelection = -1;

   // Shared scratch rectangles (x, y, w, h): each caller overwrites them and reads them at once.
   public static int[] rect = new int[4];
   public static int[] tempRect = new int[4];
   public static int[] tmpRect = new int[4];
   public static int[] rectBuffer = new int[4];
   public static int[] rectCache = new int[4];
   public static int[] screenRect = new int[4];
   public static int[] scratch = new int[4];
   public static int[] scratchRect = new int[4];
   public static int[] frameBounds = new int[4];
   public static int[] defaultRect = new int[4];

   private static Log2 instance;

   /**
    * The first call creates the instance; later calls return the same one.
    */
   public static Log2 getInstance() {
      if (instance == null) {
         instance = new Log2();
      }
      return instance;
   }

   /** Start-up of the helper state: random source and device quirks. */
   public static void init() {
      // Reseeds with the current time, replacing the fixed seed 0, then runs the device checks;
      // call once at start-up, before code reads the quirk flags.
      random = new Random(System.currentTimeMillis());
      detectDeviceQuirks();
   }

   /**
    * loadDefaults does only this.
    */
   public static void reset() {
      limitedFrameCount = 0;
   }

   public static void beginTransition() {
   }

   public static void endTransition() {
   }

   /**
    * Clears specialLayerDrawn so each layer pass starts with it false.
    */
   public static void beginLayerUpdate() {
      specialLayerDrawn = false;
   }

   public static void loadDefaults() {
      reset();
   }

   /**
    * Makes sure the billing helper exists before it is needed.
    */
   public static void prepare() {
      createBillingHelper();
   }

   /**
    * Created once with the class and shared by every caller.
    */
   private static final BalanceState balanceState = new BalanceState();

   public static BalanceState getBalanceState() {
      return balanceState;
   }

   // ------------------------------------------------------------------ numbers (names used by callers)

   public static int clamp(int value, int min, int max) {
      return clampInt(value, min, max);
   }

   public static float clamp(float value, float min, float max) {
      return clampFloat(value, min, max);
   }

   public static int random(int first, int second) {
      return randomInRange(first, second);
   }

   public static int randomInt(int first, int second) {
      return randomInRange(first, second);
   }

   public static int randomRange(int first, int second) {
      return randomInRange(first, second);
   }

   public static int randomBetween(int first, int second) {
      return randomInRange(first, second);
   }

   /** 0 .. bound-1. */
   public static int random(int bound) {
      // A bound of 0 or less returns 0 instead of letting nextInt throw IllegalArgumentException.
      return bound <= 0 ? 0 : random.nextInt(bound);
   }

   /**
    * Any int, negatives included.
    */
   public static int random() {
      return random.nextInt();
   }

   /**
    * From 0 to max inclusive, e.g. max 3 gives 0, 1, 2 or 3.
    */
   public static int randomDelay(int max) {
      return randomInRange(0, max);
   }

   public static int randomDelay(int min, int max) {
      return randomInRange(min, max);
   }

   /** -amount .. amount. */
   public static int jitter(int amount) {
      return randomInRange(-amount, amount);
   }

   public static boolean checkFlag(int flags, int mask) {
      return hasFlag(flags, mask);
   }

   public static int setFlag(int flags, int mask) {
      return setFlags(flags, mask);
   }

   public static int clearFlag(int flags, int mask) {
      return clearFlags(flags, mask);
   }

   public static int add(int first, int second) {
      return addSaturatedInt(first, second);
   }

   public static int increase(int value, int amount) {
      return addSaturatedInt(value, amount);
   }

   public static int accumulate(int value, int amount) {
      return addSaturatedInt(value, amount);
   }

   public static int increaseByTime(int value, int amount) {
      return addSaturatedInt(value, amount);
   }

   public static long addElapsed(long value, long amount) {
      return addSaturatedLong(value, amount);
   }

   public static long safeAdd(long first, long second) {
      return addSaturatedLong(first, second);
   }

   public static int subtract(int first, int second) {
      return subtractClampedInt(first, second);
   }

   public static int decrease(int value, int amount) {
      return subtractClampedInt(value, amount);
   }

   public static int reduceByTime(int value, int amount) {
      return subtractClampedInt(value, amount);
   }

   public static int countDown(int value, int amount) {
      return subtractClampedInt(value, amount);
   }

   public static int divide(int dividend, int divisor) {
      return divideInt(dividend, divisor);
   }

   public static int divideBy(int dividend, int divisor) {
      return divideInt(dividend, divisor);
   }

   public static int modulo(int dividend, int divisor) {
      return modInt(dividend, divisor);
   }

   public static int lerpInt(int valueFrom, int valueTo, float fraction) {
      return lerp(valueFrom, valueTo, fraction);
   }

   /** part as a whole percentage of whole (0 when whole is 0). */
   public static int percent(long part, long whole) {
      // Truncates toward zero: 3 of 8 gives 37.
      return whole == 0L ? 0 : (int) (part * 100L / whole);
   }

   /**
    * encodeInt and decodeInt go through TimeUtil.rotateInt and unrotateInt; a value encoded with
    * one must be decoded with the other.
    */
   public static int encodeInt(int value) {
      return TimeUtil.rotateInt(value);
   }

   public static int decodeInt(int value) {
      return TimeUtil.unrotateInt(value);
   }

   /** Saved coordinates: float to the stored fixed value and back. */
   public static float mask(float value) {
      return floatToFixed(value);
   }

   public static int unmask(int value) {
      return (int) fixedToFloat((float) value);
   }

   public static float roundValue(float value) {
      return floatToFixed(value);
   }

   public static float decodeCoord(float value) {
      return fixedToFloat(value);
   }

   public static float scaledFloat(float value) {
      return fixedToFloat(value);
   }

   public static int encodeOffset(int value) {
      return toFixed6(value);
   }

   /** Two 16-bit halves in one id: (high << 16) | low. */
   public static int packId(int high, int low) {
      // low is masked to 16 bits so a negative low cannot overwrite high: packId(2, 5) is 131077
      // and packId(2, -1) is 196607.
      return high << 16 | (low & 0xFFFF);
   }

   public static int toTicks(int millis) {
      return millis;
   }

   /**
    * Same clock as drawFps and getConnectivityType.
    */
   public static long timestamp() {
      return GLLib.getTime();
   }

   public static long getTimestamp() {
      return GLLib.getTime();
   }

   // Lengths given for the 1280x720 layout, scaled to the screen.
   public static int scale(int value) {
      return scaleWidth(value);
   }

   public static int scaleX(int value) {
      return scaleWidth(value);
   }

   public static int scaleY(int value) {
      return scaleHeight(value);
   }

   public static int dp(int value) {
      return scaleWidth(value);
   }

   public static int dpToPx(int value) {
      return scaleWidth(value);
   }

   public static int scaledPx(int value) {
      return scaleWidth(value);
   }

   public static int toPixels(int value) {
      return scaleWidth(value);
   }

   public static int scaleToScreen(int value) {
      return scaleWidth(value);
   }

   public static int scaleValue(int value) {
      return scaleWidth(value);
   }

   public static int scaleOffset(int value) {
      return scaleWidth(value);
   }

   public static int scaleDistance(int value) {
      return scaleWidth(value);
   }

   public static int scaleDuration(int value) {
      return scaleWidth(value);
   }

   /**
    * Goes through the height scale, unlike the width-based aliases above.
    */
   public static int getConfigValue(int value) {
      return scaleHeight(value);
   }

   // ------------------------------------------------------------------ rectangles and lists

   public static boolean isInRect(int x, int y, int left, int top, int right, int bottom) {
      // Edges, not sizes, as in pointInRect.
      return pointInRect(x, y, left, top, right, bottom);
   }

   public static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
      return pointInRect(x, y, left, top, right, bottom);
   }

   public static boolean isInside(int x, int y, int left, int top, int right, int bottom) {
      return pointInRect(x, y, left, top, right, bottom);
   }

   public static boolean isPointInRect(int x, int y, int left, int top, int right, int bottom) {
      return pointInRect(x, y, left, top, right, bottom);
   }

   public static boolean containsPoint(int x, int y, int left, int top, int right, int bottom) {
      return pointInRect(x, y, left, top, right, bottom);
   }

   /**
    * Sizes, not edges; rects that only touch do not count.
    */
   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
   }

   /**
    * Fills result with the overlap, or with zeros when there is none.
    */
   public static boolean intersects(int[] result, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return intersectRects(result, x1, y1, w1, h1, x2, y2, w2, h2);
   }

   public static boolean intersect(int[] result, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return intersectRects(result, x1, y1, w1, h1, x2, y2, w2, h2);
   }

   /**
    * other is returned to width and height form afterwards.
    */
   public static void unionBox(int[] rect, int[] other) {
      unionRectsInPlace(rect, other);
   }

   /**
    * Tests the point against a convex polygon given as x, y pairs.
    */
   public static boolean hitTestPixel(int vertexCount, int[] points, int px, int py) {
      return pointInConvexPolygon(vertexCount, points, px, py);
   }

   public static void swapFlags(boolean[] values, int first, int second) {
      swapBooleans(values, first, second);
   }

   /**
    * Clears target first.
    */
   public static void copy(Vector target, Vector source) {
      copyVector(target, source);
   }

   /**
    * Replaces every occurrence, unlike replaceFirst.
    */
   public static String replace(String text, String search, String replacement) {
      return replaceAll(text, search, replacement);
   }

   public static void randomizeUnitVector(Vec2 vector) {
      randomUnitVector(vector);
   }

   // ------------------------------------------------------------------ sprites and layers

   public static void drawFrame(Image sprite, int frame, float x, float y) {
      paintFrame(sprite, frame, x, y);
   }

   public static void drawSpriteFrame(Image sprite, int frame, int x, int y) {
      paintFrame(sprite, frame, x, y);
   }

   public static void drawFrame(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      paintFrameTransformed(sprite, frame, x, y, scaleX, scaleY, angle);
   }

   public static void drawScaled(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      paintFrameTransformed(sprite, frame, x, y, scaleX, scaleY, angle);
   }

   public static void drawSprite(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      paintFrameTransformed(sprite, frame, x, y, scaleX, scaleY, angle);
   }

   public static void drawFrameScaled(Image sprite, int frame, float x, float y, float scaleX, float scaleY, float angle) {
      paintFrameTransformed(sprite, frame, x, y, scaleX, scaleY, angle);
   }

   /**
    * The int position is widened to float on the way to paintFrameAt.
    */
   public static void drawImageOnCamera(Camera camera, Image sprite, int frame, int x, int y, int flags) {
      paintFrameAt(camera, sprite, frame, x, y, flags);
   }

   public static void draw(AnimationPlayer player) {
      drawPlayer(player);
   }

   public static void drawAnimation(AnimationPlayer player) {
      drawPlayer(player);
   }

   public static void drawSprite(AnimationPlayer player) {
      drawPlayer(player);
   }

   public static void drawInWorld(AnimationPlayer player) {
      drawPlayer(player);
   }

   /**
    * The world position goes through drawPlayerAt, without zoom scaling.
    */
   public static void draw(AnimationPlayer player, Camera camera, float x, float y, float height, int flags) {
      drawPlayerAt(player, camera, x, y, height, flags);
   }

   public static void drawAnimation(AnimationPlayer player, Camera camera, float x, float y, float height, int flags) {
      drawPlayerAt(player, camera, x, y, height, flags);
   }

   /**
    * Stores the zoomed screen position in the layer's bounds.
    */
   public static void drawAt(GUILayer layer, Camera camera, float x, float y, float height) {
      placeLayer(layer, camera, x, y, height);
   }

   public static void drawModeAt(GUILayer layer, Camera camera, float x, float y, float height) {
      placeLayer(layer, camera, x, y, height);
   }

   public static void anchorLayer(GUILayer layer, Camera camera, float x, float y, float height) {
      placeLayer(layer, camera, x, y, height);
   }

   /**
    * Draws an X of two diagonals, each arm reaching radius along x and y.
    */
   public static void drawCircle(float x, float y, float radius) {
      drawCross(x, y, radius);
   }

   /**
    * Outline in black; the batch color is restored afterwards.
    */
   public static void drawRect(float x, float y, float width, float height) {
      drawColoredRect(x, y, width, height);
   }

   public static void getFrameRect(int[] rect, Image sprite, int frame, int x, int y, float scaleX, float scaleY, boolean flag) {
      getFrameRectTransformed(rect, sprite, frame, x, y, scaleX, scaleY, flag);
   }

   /**
    * Scales the size but not the origin.
    */
   public static void computeFrameBounds(int[] rect, Image sprite, int frame, int x, int y, float scale) {
      getFrameRectScaled(rect, sprite, frame, x, y, scale);
   }

   /**
    * Right and bottom come back as edges, not sizes.
    */
   public static void computeSpriteBounds(int[] rect, Image sprite, int frame, int x, int y) {
      getFrameRect(rect, sprite, frame, x, y);
   }

   public static void fillFrameRect(int[] rect, Image sprite, int frame, int x, int y) {
      getFrameRect(rect, sprite, frame, x, y);
   }

   /**
    * A sprite with no animations gives 0, 0, 1, 1.
    */
   public static void getBounds(Image sprite, int[] bounds) {
      getMaxSpriteBoundingBox(sprite, bounds);
   }

   public static void getSpriteBox(Image sprite, int animation, int[] bounds) {
      getMaxAnimationBoundingBox(sprite, animation, bounds);
   }

   public static void flush() {
      GlBatch.flush();
   }

   public static void flushRender() {
      GlBatch.flush();
   }

   /** Sprite scale (percent) meaning "unchanged", kept by GLLib.unitScale. */
   public static float getRenderScale() {
      return GLLib.unitScale;
   }

   /**
    * Changes a global in GLLib that every later draw sees.
    */
   public static void setRenderScale(float scale) {
      GLLib.unitScale = scale;
   }

   /** Camera zoom in percent. */
   public static void setZoom(float percent) {
      // Example: 150 becomes 1.5.
      GlBatch.setCameraZoom(percent / 100.0F);
   }

   public static void setLevel(float percent) {
      GlBatch.setCameraZoom(percent / 100.0F);
   }

   // ------------------------------------------------------------------ saving

   public static void writeAnimation(AnimationPlayer player, DataOutputStream stream) throws IOException {
      // Layout read back by readAnimation and readSprite.
      writeSprite(player, stream);
   }

   public static void writeAnimationPlayer(AnimationPlayer player, DataOutputStream stream) throws IOException {
      writeSprite(player, stream);
   }

   public static AnimationPlayer readAnimation(DataInputStream stream) throws IOException {
      return readSprite(stream);
   }

   public static AnimationPlayer readAnimationPlayer(DataInputStream stream) throws IOException {
      return readSprite(stream);
   }

   public static void writeIntArray(int[] values, DataOutputStream stream) throws IOException {
      writeIntArray4(values, stream);
   }

   public static int[] readIntArray(DataInputStream stream) throws IOException {
      return readIntArray4(stream);
   }

   /**
    * Length-prefixed, as writeBytes writes.
    */
   public static byte[] readBytes(DataInputStream stream) throws IOException {
      return readByteArray(stream);
   }

   public static void writeBytes(DataOutputStream stream, byte[] data) throws IOException {
      writeByteArray(stream, data);
   }

   /**
    * Reads one length-prefixed block into target.
    */
   public static void readWithReader(DataInputStream stream, Persistable target) throws IOException {
      readPersistable(stream, target);
   }

   public static void read(DataInputStream stream, Persistable target) throws IOException {
      readPersistable(stream, target);
   }

   public static void readInto(DataInputStream stream, Persistable target) throws IOException {
      readPersistable(stream, target);
   }

   /**
    * Writes target's data behind its byte length.
    */
   public static void writeWithWriter(DataOutputStream stream, Persistable source) throws IOException {
      writePersistable(stream, source);
   }

   public static void write(DataOutputStream stream, Persistable source) throws IOException {
      writePersistable(stream, source);
   }

   public static void saveComponent(DataOutputStream stream, Persistable source) throws IOException {
      writePersistable(stream, source);
   }

   /**
    * Consumes one length-prefixed block without passing its contents to any object.
    */
   public static void skip(DataInputStream stream) throws IOException {
      readBlock(stream);
   }

   public static String loadJsonText(int id) {
      return loadJsonResource(id);
   }

   // ------------------------------------------------------------------ application

   public static String getVersion() {
      return getMidletVersion();
   }

   public static int getLanguage() {
      return getCurrentLanguageId();
   }

   /**
    * false when the property is missing.
    */
   public static boolean checkSetting(String key, String expected) {
      return propertyEquals(key, expected);
   }

   /** Application properties (getValue(key)). */
   public static final class Config {
      /**
       * Reads through GLLib.getAppProperty, not the GLLib.getProperty used elsewhere in this
       * class.
       */
      public String getValue(String key) {
         return GLLib.getAppProperty(key);
      }
   }

   /**
    * One Config shared by every caller.
    */
   private static final Config config = new Config();

   public static Config getConfig() {
      return config;
   }

   /** The privacy settings entry is offered when the PRIVACY-OPTION property is 1. */
   public static boolean hasPrivacyOption() {
      return isPropertyOne("PRIVACY-OPTION");
   }

   /** Purchase flow state of the billing service. */
   public static int getMode() {
      return GLLib.getState();
   }

   /**
    * The current font, or null when none is current, which drawFps allows for.
    */
   public static Object getFontHandle() {
      return FontManager.getCurrentFont();
   }

   /**
    * Always a comma.
    */
   public static String getNumberFormat() {
      return ",";
   }

   /**
    * Currency of the default locale; if the lookup throws, for example for a locale without a
    * country, "USD" is returned.
    */
   public static String getCurrencyCode() {
      try {
         return java.util.Currency.getInstance(java.util.Locale.getDefault()).getCurrencyCode();
      } catch (Exception e) {
         return "USD";
      }
   }

   /**
    * Bounding box of both rects, not their overlap.
    */
   public static void computeBounds(int[] result, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      unionRects(result, x1, y1, w1, h1, x2, y2, w2, h2);
   }

   /**
    * Per-instance state, unlike the static fields; only setMode writes it.
    */
   private int mode;
   private int modeValue;

   /** Mode of this helper instance and its parameter. */
   public void setMode(int mode, int value) {
      this.mode = mode;
      this.modeValue = value;
   }

   public static void computeScaledBounds(int[] rect, Image sprite, int frame, int x, int y, float scaleX, float scaleY, boolean flag) {
      getFrameRectTransformed(rect, sprite, frame, x, y, scaleX, scaleY, flag);
   }

   /**
    * Stops at Long.MAX_VALUE instead of wrapping.
    */
   public static long add(long first, long second) {
      return addSaturatedLong(first, second);
   }

   public static long advanceTime(long value, long amount) {
      return addSaturatedLong(value, amount);
   }

   public static long addTime(long value, long amount) {
      return addSaturatedLong(value, amount);
   }

   /**
    * Never below 0 when first is non-negative; a negative first gives 0.
    */
   public static long subtract(long first, long second) {
      return subtractClampedLong(first, second);
   }

   public static int setBit(int flags, int mask) {
      return setFlags(flags, mask);
   }

   public static int clearBit(int flags, int mask) {
      return clearFlags(flags, mask);
   }

   /**
    * rightToLeft turns on the check in wrapRtlText.
    */
   public static String format(String text, boolean rightToLeft) {
      return wrapRtlText(text, rightToLeft);
   }
}
