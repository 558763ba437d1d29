/*
 * Reads resources out of pack files. On first open, a pack's header and entry table are parsed
 * into a per-pack RecordTable, and each entry names its file, offset and size. Those values let
 * one shared input stream seek to a resource and read it as bytes or as an array. All pack state
 * is static, so one pack is current at a time. setPackNames must run first, then openPack, then
 * the read calls. Instances separately hold a price list and a replaced price list filled from a
 * shop item's JSON, and static helpers expose the preferred and selected data centers.
 */
package com.solsatra.gllib.stream;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.impression.PriceList;
import com.solsatra.gllib.io.PackInputStream;
import com.solsatra.gllib.records.Record;
import com.solsatra.gllib.records.RecordTable;
import com.solsatra.gllib.settings.FeatureFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackManager {
    /**
     * Table of the pack opened by openPackFile; seekToResource and seekToOffset look entries up
     * here by index.
     */
    private static RecordTable packHeader;
    private static int headerResourceCount;
    /**
     * Pack names whose positions are the indexes into packInfos; indexOfPack searches it.
     */
    private static String[] packNames;
    private static int packIndex;
    public static String currentPackId;
    /**
     * File the shared stream is open on, which may be a subpack file such as "name.1".
     * currentPackId is instead the pack name passed to openPackFile.
     */
    private static String currentPackPath;
    private static PackInputStream stream;
    /**
     * Picks how openStream opens a path: 1 from assets, 2 from the file system. Each caller that
     * changes it puts it back to 1.
     */
    private static int streamType;
    /**
     * First entry index of each subpack file, as read by the most recent readPackHeader.
     */
    private static short[] subpackStarts;
    private static boolean resourceOpened;
    private static byte[] skipBuffer;
    private static String selectedDc;
    public static String preferredDc;
    /**
     * Filled by DataCenterListHandler, one slot per element of the data-center response.
     */
    static DataCenter[] dataCenters;
    /**
     * One table per entry of packNames, index-aligned with it. Each record stores the resource
     * name in value, offset in order, size in weight, source file in key and stream type in score.
     */
    private static ArrayList<RecordTable> packInfos;
    /**
     * Per-instance, unlike the static pack state; parseItemPrices fills it and clearPrices
     * replaces it.
     */
    private PriceList priceList = new PriceList();
    private PriceList replacedPriceList = new PriceList();

    public static String getPreferredDc() {
        return preferredDc;
    }

    /**
     * Private-mode preferences under GLLib's preferences name, fetched through the application
     * context.
     */
    public static SharedPreferences getPrefs() {
        Context ctx = GLLib.context.getApplicationContext();
        return ctx.getSharedPreferences(GLLib.getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Loads "selected_dc" once, defaulting to the empty string. Later calls return the cached
     * value, so changes made to the preferences afterwards are not seen.
     */
    public static String getSelectedDc() {
        if (selectedDc == null) {
            selectedDc = getPrefs().getString("selected_dc", "");
        }
        return selectedDc;
    }

    /**
     * Close errors are ignored and the reference is dropped either way. currentPackPath is left as
     * is; reset clears it separately.
     */
    private static void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable e) {
            }
            stream = null;
        }
    }

    private static boolean isInitialized() {
        if (packInfos != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs packNames set by setPackNames, and creates one empty table per name.
     */
    private static void initPackList() {
        if (packInfos == null) {
            packInfos = new ArrayList<RecordTable>(packNames.length);
            for (int i = 0; i < packNames.length; i++) {
                packInfos.add(new RecordTable());
            }
        }
    }

    public static String getCurrentPackId() {
        return currentPackId;
    }

    /**
     * An entry is one length byte, then that many name bytes, then an int offset and an int size.
     * Names are therefore at most 255 bytes. At end of file read() gives -1, so the array
     * allocation throws, and readPackInfo's catch ends the entry loop.
     */
    private static void readResourceEntry(Record record)
            throws IOException {
        PackInputStream inputStream = stream;
        int nameLength = inputStream.read();
        new StringBuilder("  Name length: ").append(nameLength);
        byte[] nameBytes = new byte[nameLength];
        inputStream.read(nameBytes, 0, nameLength);
        GLLib.debugAssert();
        // Decoded with the platform default charset.
        String resourceName = new String(nameBytes);
        record.value = resourceName;
        new StringBuilder("  Name: ").append(resourceName);
        int offset = inputStream.readInt();
        new StringBuilder("  Offset: ").append(offset);
        record.order = offset;
        int size = inputStream.readInt();
        record.weight = size;
        new StringBuilder("  Size: ").append(size);
    }

    /**
     * Returns null if the seek, available() or the read fails. The buffer gets the full size, but
     * only min(size, available) bytes are read in one call, so any remainder stays zero. The data
     * starts one byte past the recorded offset, because seekToResource consumes that byte.
     */
    private static byte[] readResourceData(int idx, byte[] buffer) {
        byte[] retval = null;
        new StringBuilder("ReadData for resource ").append(idx);
        new StringBuilder("Invalid resource index ").append(idx);
        GLLib.debugAssert();
        int resSize = seekToResource(idx);
        new StringBuilder("Invalid resource size received ").append(resSize);
        GLLib.debugAssert();
        if (resSize < 0) {
            return retval;
        }
        int available;
        InputStream stream = PackManager.stream;
        boolean preload = FeatureFlags.preloadEnabled;
        try {
            available = stream.available();
        } catch (IOException e) {
            GLLib.reportException();
            return retval;
        }
        byte[] buf = new byte[resSize];
        if (readBytes(stream, buf, 0, Math.min(resSize, available)) != -1) {
            GLLib.debugAssert();
            retval = buf;
        }
        return retval;
    }

    /**
     * A single read into resBuff starting at index 0. It returns the byte count, or -1 after
     * reporting any exception.
     */
    private static int readBytes(InputStream stream, byte[] resBuff, int idx, int size) {
        int ret;
        try {
            ret = stream.read(resBuff, 0, size);
        } catch (Exception e) {
            GLLib.reportException();
            ret = -1;
        }
        return ret;
    }

    public static void openPack(String fileName) {
        openPackFile(fileName, FeatureFlags.packCacheEnabled);
    }

    /**
     * Keeps calling read for the bytes still missing, writing after those already read, until len
     * bytes are in. An exception ends the loop early. The return value is len itself.
     */
    public static int readFully(byte[] buff, int off, int len) {
        GLLib.debugAssert();
        GLLib.debugAssert();
        GLLib.debugAssert();
        GLLib.debugAssert();
        int totbytes = 0;
        int pos = len;
        while (pos > 0) {
            try {
                int nbytes = stream.read(buff, totbytes, pos);
                GLLib.debugAssert();

                pos -= nbytes;
                totbytes += nbytes;
            } catch (Exception e) {
                GLLib.debugAssert();
                break;
            }
        }
        return len;
    }

    public static String getResourceName(int packIdx, int entryIdx) {
        return getPackInfo(packIdx).getValue(entryIdx);
    }

    /**
     * Offsets count from the start of the entry's own file, since they are compared directly with
     * the stream position.
     */
    private static PackInputStream seekToOffset(int idx, int offset) {
        int currentPos;
        PackInputStream inputStream = stream;
        currentPos = inputStream.position;
        if (currentPos != offset) {
            if (currentPos > offset) {
                // Cannot seek backwards: reopen the pack and skip from its start
                closeStream();
                // The entry's score picks asset or file opening for this reopen only, and
                // streamType goes back to 1 right after.
                streamType = packHeader.getScore(idx);
                inputStream = openStream(packHeader.getKey(idx));
                stream = inputStream;
                streamType = 1;
                GLLib.debugAssert();
            } else {
                // Forward seek skips only the gap, e.g. position 500 and offset 800 skip 300. A
                // backward seek instead reopens and skips the full 800.
                offset -= currentPos;
            }
            skipBytes(offset);
        }
        return inputStream;
    }

    /**
     * Exact, case-sensitive match; the first match wins and -1 means not found.
     */
    public static int indexOfPack(String path) {
        int i = 0;
        while (i < packNames.length) {
            if (path.equals(packNames[i])) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * streamType 1 opens an asset and 2 a file on disk. For a missing file it logs and returns
     * null. After an exception the stream is still wrapped with a null source.
     */
    private static PackInputStream openStream(String path) {
        PackInputStream retVal = null;
        InputStream is = null;
        if (streamType == 1) {
            GLLib gl = GLLib.instance;
            is = GLLib.openAsset(path);
        } else if (streamType == 2) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    is = new FileInputStream(file);
                } else {
                    GLLib.logError(new StringBuilder().append("GLPackManager::GetInputStream: ").append(path).append(" is missing").toString());
                    return retVal;
                }
            } catch (Exception e) {
                GLLib.logError(new StringBuilder().append("Exception while reading file from external file system : ").append(path).toString());
                is = null;
                GLLib.reportException();
            }
        }
        // Recorded before wrapping, so openStreamCached now treats this path as open. The
        // missing-file return above leaves the old path.
        currentPackPath = path;
        retVal = new PackInputStream(is);
        retVal.readMode = 1;
        return retVal;
    }

    /**
     * Reusing keeps the current position, which is why seekToOffset compares positions before
     * skipping.
     */
    private static PackInputStream openStreamCached(String path) {
        PackInputStream inputStream;
        if (path.equals(currentPackPath)) {
            inputStream = stream;
        } else {
            closeStream();
            inputStream = openStream(path);
            stream = inputStream;
        }
        return inputStream;
    }

    /**
     * Skips all work when the same pack is already open with a live stream. Otherwise it parses
     * the main file, then subpack files 1 to count − 1, and makes that pack's table current.
     */
    public static void openPackFile(String packPath, boolean useCache) {
        if (stream == null || packPath == null || !packPath.equals(currentPackId)) {
            int i;
            streamType = 1;
            new StringBuilder("Open ").append(packPath);
            currentPackId = packPath;
            packIndex = indexOfPack(packPath);
            readPackInfo(packPath, 0);
            // readPackHeader stored the subpack count in count, so a pack with 3 subpacks reads
            // files p, p.1 and p.2.
            int loadPacksCount = getPackInfo(packIndex).count;
            for (i = 1; i < loadPacksCount; i++) {
                readPackInfo(packPath, i);
            }
            packHeader = packInfos.get(packIndex);
            useCache = FeatureFlags.packCacheEnabled;
        }
    }

    /**
     * Header layout is three shorts (version, resource count, subpack count), followed by one
     * short per subpack giving its first entry index.
     */
    private static RecordTable readPackHeader(String path, boolean isDlcPack) throws IOException {
        new StringBuilder("ReadPackHeader. packId: ").append(path).append(", subPack: ").append("").append(", isDlcPack: ").append(isDlcPack);
        PackInputStream inputStream = stream;
        int version = inputStream.readShort();
        new StringBuilder("Read pack system version: ").append(version);
        int fileCount = inputStream.readShort();
        new StringBuilder("Resources count: ").append(fileCount);
        int subCount = inputStream.readShort();
        new StringBuilder("Subpacks count: ").append(fileCount);
        if (subCount > 0) {
            subpackStarts = new short[subCount];
            for (int i = 0; i < subCount; i++) {
                int subStartIdx = inputStream.readShort();
                subpackStarts[i] = (short) subStartIdx;
                new StringBuilder("Subpack start index: ").append(subStartIdx);
            }
        }
        RecordTable info;
        // For a DLC pack it only records the resource count and returns the current packHeader.
        // The non-DLC path sizes the pack's table and stores the subpack count in count.
        if (isDlcPack) {
            headerResourceCount = fileCount;
            info = packHeader;
        } else {
            info = getPackInfo(packIndex);
            info.allocate(fileCount);
            info.count = subCount;
        }
        return info;
    }

    /**
     * Must run before any open, because indexOfPack and initPackList read packNames. Clearing
     * packInfos forces every header to be parsed again.
     */
    public static void setPackNames(String[] names) {
        packNames = null;
        packIndex = 0;
        currentPackId = null;
        stream = null;
        currentPackPath = null;
        subpackStarts = null;
        resourceOpened = false;
        skipBuffer = null;
        packInfos = null;
        packNames = names;
    }

    /**
     * Subpack 2 of "data" is read from "data.2".
     */
    private static PackInputStream readPackInfo(String path, int subpack) {
        if (subpack > 0) {
            path = path + "." + subpack;
        }
        PackInputStream cachedStream = openStreamCached(path);
        new StringBuilder("Read pack info from ").append(path);
        try {
            int packInfoIndex = PackManager.packIndex;
            RecordTable info;
            // The header is parsed only while the pack's table reports no size. After that,
            // subpack files are read as entry records from their first byte.
            boolean useCache = (packInfos == null || packInfos.get(packInfoIndex) == null || packInfos.get(packInfoIndex).size() <= 0) ? false : true;
            if (useCache) {
                info = packInfos.get(packIndex);
            } else {
                // readPackHeader calls getPackInfo, which creates packInfos, so the set below
                // finds the list even on the first open.
                info = readPackHeader(path, false);
                packInfos.set(packIndex, info);
            }
            // A file's key is added once its entries are stored, so reopening the same pack reads
            // no entries again.
            if (!info.hasKey(currentPackPath)) {
                int total = info.size();
                // With subpackStarts {0, 40, 90} and 120 entries, subpack 0 fills 0 to 39, subpack
                // 1 fills 40 to 89, and subpack 2 fills 90 to 119.
                if (subpack + 1 < subpackStarts.length) {
                    total = subpackStarts[subpack + 1];
                }
                int j = subpackStarts[subpack];
                while (j < total) {
                    Record record = new Record();
                    readResourceEntry(record);
                    // Score 1 makes seekToResource open this file from assets, and the key records
                    // which file holds the entry.
                    record.score = 1;
                    record.key = path;
                    info.setRecord(j, record);
                    j++;
                }
                info.addKey(currentPackPath);
            }
        } catch (Throwable th) {
        }
        return cachedStream;
    }

    /**
     * Creates the per-pack list on first use, so it works before any pack is opened once packNames
     * is set.
     */
    public static RecordTable getPackInfo(int i) {
        if (isInitialized()) {
            return packInfos.get(i);
        }
        initPackList();
        return packInfos.get(i);
    }

    /**
     * The stream is left one byte past the entry offset, and GLLib.readArray parses from there in
     * array mode 0.
     */
    public static Object readArray(int i) {
        GLLib.debugAssert();
        packHeader.size();
        GLLib.debugAssert();
        new StringBuilder("ReadArray(").append(i).append(")");
        seekToResource(i);
        GLLib.setArrayMode(0);
        boolean preload = FeatureFlags.preloadEnabled;
        return GLLib.readArray(stream);
    }

    /**
     * Seeks to the resource, then reads and drops its first byte. The result is therefore size −
     * 1, with the stream at offset + 1, so size 100 returns 99. Any failure returns -1.
     */
    public static int seekToResource(int i) {
        int result = -1;
        GLLib.debugAssert();
        new StringBuilder("Positioning to resource: ").append(i);
        try {
            String key = packHeader.getKey(i);
            // Only the open below uses the entry's stream type; setting it back to 1 keeps later
            // opens on assets.
            streamType = packHeader.getScore(i);
            PackInputStream inputStream = openStreamCached(key);
            streamType = 1;
            int position = inputStream.position;
            int available = inputStream.available();
            int offset = packHeader.getRecord(i).order;
            int size2 = packHeader.getRecord(i).weight;
            new StringBuilder("Current stream pos: ").append(position).append(", available: ").append(available).append(", resource offset: ").append(offset).append(", size: ").append(size2);
            PackInputStream positioned = seekToOffset(i, offset);
            resourceOpened = false;
            int firstByte = (byte) positioned.read() & 0xff;
            boolean preload = FeatureFlags.preloadEnabled;
            result = size2 - 1;
        } catch (Throwable th) {
        }
        return result;
    }

    public static byte[] readResource(int i) {
        GLLib.debugAssert();
        GLLib.traceResource(i);
        String key = currentPackId;
        return readResourceData(i, null);
    }

    /**
     * Zero-length skips do nothing. Errors from stream.skip end the skip early.
     */
    private static void skipBytes(int n) {
        if (n != 0) {
            new StringBuilder("Skip ").append(n).append(" bytes");
            if (FeatureFlags.skipChunkSize == 0) {
                while (n > 0) {
                    try {
                        long skipped = stream.skip((long) n);
                        n = (int) (((long) n) - skipped);
                    } catch (Exception e) {
                        GLLib.debugAssert();
                        return;
                    }
                }
                return;
            }
            if (skipBuffer == null) {
                skipBuffer = new byte[FeatureFlags.skipChunkSize];
            }
            while (n > FeatureFlags.skipChunkSize) {
                readFully(skipBuffer, 0, FeatureFlags.skipChunkSize);
                n -= FeatureFlags.skipChunkSize;
            }
            if (n > 0) {
                readFully(skipBuffer, 0, n);
            }
        }
    }

    /**
     * Closes the stream and forgets the current pack, so the next openPack reopens it. packInfos
     * is kept, so parsed tables are reused.
     */
    public static void reset() {
        closeStream();
        currentPackId = null;
        currentPackPath = null;
        GLLib.collectGarbage();
    }

    /**
     * Returns 0 when the price list is non-empty after parsing, and Integer.MIN_VALUE + 2
     * otherwise. A "price" that is not a JSONArray leaves the current list in place. Every element
     * must be a JSON object, or getJSONObject throws.
     */
    public int parseItemPrices(JSONObject jsonObject) throws JSONException {
        int result = 0;
        if (jsonObject.get("type") == null) {
            clearPrices();
        }
        if (jsonObject.get("name") == null) {
            clearPrices();
        }
        Object obj = jsonObject.get("price");
        if (obj != null) {
            if ((obj instanceof JSONArray)) {
                JSONArray array = (JSONArray) obj;
                JSONObject[] objects = new JSONObject[array.length()];
                for (int j = 0; j < objects.length; j++) {
                    objects[j] = array.getJSONObject(j);
                }
                this.priceList.setPrices(objects);
            }
        } else {
            clearPrices();
        }
        if (this.priceList.prices.size() <= 0) {
            result = -2147483646;
        } else {
            // Replaced prices are read only when normal prices exist, and only from a JSONArray.
            obj = jsonObject.get("replaced_price");
            if (obj != null && (obj instanceof JSONArray)) {
                JSONArray array = (JSONArray) obj;
                JSONObject[] objects = new JSONObject[array.length()];
                for (int j = 0; j < objects.length; j++) {
                    objects[j] = array.getJSONObject(j);
                }
                this.replacedPriceList.setPrices(objects);
            }
        }
        return result;
    }

    /**
     * Installs new lists instead of emptying the old ones, so references obtained earlier from the
     * getters keep their contents.
     */
    public void clearPrices() {
        new String();
        new String();
        this.priceList = new PriceList();
        this.replacedPriceList = new PriceList();
    }

    public PriceList getPriceList() {
        return this.priceList;
    }

    public PriceList getReplacedPriceList() {
        return this.replacedPriceList;
    }

    // Names the loaders use for the same pack reader.
    public static void open(String fileName) {
        openPack(fileName);
    }

    /**
     * Same as reset: the parsed pack tables survive.
     */
    public static void close() {
        reset();
    }

    public static byte[] readData(int i) {
        return readResource(i);
    }

    public static byte[] readEntry(int i) {
        return readResource(i);
    }

    public static byte[] readValue(int i) {
        return readResource(i);
    }

    public static Object readObject(int i) {
        return readArray(i);
    }
}
