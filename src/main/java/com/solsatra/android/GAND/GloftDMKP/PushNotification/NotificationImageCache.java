/*
 * Keeps notification images on disk under a pn_images folder of the app data path, one subfolder
 * per key holding image.jpg and etag.txt. A static timeLog maps save timestamps to keys and
 * persists as comma-separated lines in Time_log.txt. loadTimeLog creates that map, so it has to
 * run before putTimestamp, removeExpired or trimOldest can change anything. The expiry and
 * trimming passes delete a key's folder when they drop its entry, and saveTimeLog writes the log
 * back in time order.
 */
package com.solsatra.android.GAND.GloftDMKP.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solsatra.android.wrapper.AppPaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public final class NotificationImageCache
{
    /**
     * Keyed by timestamp, so two keys given the same millisecond share one slot and the later put
     * wins; after sortTimeLog it is a TreeMap in ascending time order.
     */
    private static Map<Long, String> timeLog = null;
    /**
     * 604800000 ms is seven days (7 × 24 × 3600 × 1000).
     */
    private static Integer expiryMillis = 604800000;
    /**
     * Cap applied by trimOldest, which leaves room for one more entry.
     */
    private static Integer maxEntries = 15;
    
    /**
     * Creates pn_images and the key folder with mkdir, one level each, then writes the bitmap as
     * JPEG at quality 100. Returns the key folder path, or null when opening or writing the file
     * throws.
     */
    public static String saveImage(Context context, Bitmap bmp, String key)
    {
        String result = null;
        String path = getImageDir();
        File destDir = new File(path);
        if (!destDir.exists())
            destDir.mkdir();
        path += "/" + key;
        destDir = new File(path);
        if (!destDir.exists())
            destDir.mkdir();
        File dest = new File(path + "/image.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            // NullPointerException here if bmp is null
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The key's directory is returned, whatever compress reports
            result = path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Drops every entry whose key matches case-insensitively before adding the new one, so a
     * re-saved key keeps only the timestamp given here.
     */
    public static void putTimestamp(String key, Long timestamp)
	{
        if (timeLog != null && !timeLog.isEmpty())
        {
        	Set<Entry<Long, String>> entrySet = timeLog.entrySet();
        	Iterator<Entry<Long, String>> entrySetIterator = entrySet.iterator();
        
        	while (entrySetIterator.hasNext())
            {
                Entry<Long, String> currentEntry = entrySetIterator.next();
            
                if (key.equalsIgnoreCase(currentEntry.getValue()))
                    entrySetIterator.remove();
            }
        }
        timeLog.put(timestamp, key);
	}
    
    /**
     * Creates the key folder and an empty etag.txt when missing, then overwrites the file with the
     * etag in the default charset. Every failure is swallowed, so the caller cannot tell whether
     * the etag was stored.
     */
    public static void saveEtag(Context context, String key, String etag)
	{
        String path = getImageDir();
        path += "/" + key + "/etag.txt";
        File file = null;

        try {
            file = new File(path);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
        }
        catch (Exception e) {}

        try {
            FileOutputStream fos = new FileOutputStream(path);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(etag);
            osw.flush();
            osw.close();
            fos.close();
        }
        catch (Exception e) {}
	}

    /**
     * Returns null when image.jpg is absent for the key, when reading throws, or when
     * BitmapFactory cannot decode the file.
     */
    public static Bitmap loadImage(Context context, String key)
	{
        Bitmap result = null;
        String path = getImageDir();
        try {
            path += "/" + key + "/image.jpg";
            
            File dest = new File(path);
            if (dest.exists()) {
                FileInputStream fis = new FileInputStream(dest);
                try {
                    result = BitmapFactory.decodeStream(fis);
                } finally {
                    fis.close();
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
	}
    
    private static String getImageDir()
    {
    	return AppPaths.getDataPath() + "/pn_images";
    }
    
    /**
     * Copies into a TreeMap so iteration runs oldest timestamp first; trimOldest relies on that
     * order.
     */
    private static void sortTimeLog()
	{
		timeLog = new TreeMap<Long, String>(timeLog);
	}
    
    /**
     * Deletes the files directly inside the key folder, then the folder itself; a nested subfolder
     * would make the final delete fail. Returns true without deleting anything when listFiles
     * gives null.
     */
    private static boolean deleteImageDir(Context context, String key)
	{
        String path = getImageDir();
        path += "/" + key;
        File dir = new File(path);

        if (dir.exists())
        {
            File[] files = dir.listFiles();
            if (files == null)
            	return true;
            for (int i = 0; i < files.length; i++)
                files[i].delete();
        }
        return dir.delete();
	}

    public static String loadEtag(Context context, String key)
	{
        String etag = null;
        String path = getImageDir();
        path += "/" + key + "/etag.txt";
        // Fallback value, returned when the file is missing or reading throws.
        etag = "0000000000";

        try {
            File pathobj = new File(path);
            if (pathobj.exists()) {
                // Reads the whole file with a single read sized from its length and decodes it
                // with the default charset.
                byte[] buf = new byte[(int) pathobj.length()];
                FileInputStream fis = new FileInputStream(pathobj);
                fis.read(buf);
                fis.close();
                etag = new String(buf);
            }
        }catch (Exception e) { etag="0000000000"; }
        return etag;
	}
    
    /**
     * Replaces timeLog with a new map on each call, so afterwards it holds only the file's lines.
     * A missing file returns before sortTimeLog and leaves an empty HashMap.
     */
    public static void loadTimeLog(Context context)
	{
        String path = getImageDir();
        path += "/Time_log.txt";
        
        timeLog = null;
        timeLog = new HashMap<Long, String>();
        try {
    		File file = new File(path);
            if (!file.exists())
            	return;

    		BufferedReader in = new BufferedReader(new FileReader(file));
            String line = null;
            
            try {
            while ((line = in.readLine()) != null) {
            	// Splits at the first comma only: "1000,abc" gives 1000 and abc, and any further
            	// commas stay in the key. A line without a comma is skipped, while a non-numeric
            	// timestamp throws NumberFormatException, which is not caught here and leaves
            	// loadTimeLog.
            	String[] split_line = line.split(",",2);
            	if (split_line.length >= 2)
            	{
                    Long key = Long.parseLong(split_line[0]);
                    String value = split_line[1];
                    timeLog.put(key, value);            		
            	}
            }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sortTimeLog();
	}
    
    public static void saveTimeLog(Context context)
	{
        if (timeLog == null)
        	return;
        String path = getImageDir() + "/Time_log.txt";
        File file = null;
        try
        {
            file = new File(path);
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
            // An empty log removes the file, just created if it was missing, so the next
            // loadTimeLog starts empty.
            if (timeLog.isEmpty())
                file.delete();
            else
            {
            	// Sorting first makes the lines come out oldest first.
            	sortTimeLog();
	        	FileWriter Log = new FileWriter(file);
	            BufferedWriter tempLog = new BufferedWriter(Log);
	
	            Iterator<Long> timeIterator = timeLog.keySet( ).iterator( );
	            while(timeIterator.hasNext())
	            {
	                Long temp = timeIterator.next();
	                String entry = temp.toString() + "," + timeLog.get(temp) + "\n";
	                tempLog.write(entry);
	            }
	            tempLog.close();
            }
        } catch (Exception e) { }
	}
    
    /**
     * Removes every entry older than expiryMillis and deletes its folder; the entry is dropped
     * even when the folder deletion fails. Example: now 1,000,000,000 and timestamp 390,000,000
     * gives 994,800,000, which is below now, so the entry expires.
     */
    public static void removeExpired(Context context)
	{
        if (timeLog != null && !timeLog.isEmpty())
        {
	    	Long currentTime = System.currentTimeMillis();
	        Set<Entry<Long, String>> entrySet = timeLog.entrySet();
	        Iterator<Entry<Long, String>> entrySetIterator = entrySet.iterator();
	        
	        while (entrySetIterator.hasNext())
	        {
	            Entry<Long, String> currentEntry = entrySetIterator.next();
	            
	            // Long plus Integer is summed as long, so millisecond times do not overflow here.
	            if (currentEntry.getKey() + expiryMillis < currentTime)
	            {
	                deleteImageDir(context, currentEntry.getValue());
	                entrySetIterator.remove();
	            }
	        }
        }
	}
    
    /**
     * Removes oldest entries until one fewer than maxEntries remain, leaving space for the next
     * save. With 20 entries and a cap of 15, extra is 6 and 14 remain; below the cap, extra is
     * zero or negative and nothing is removed.
     */
    public static void trimOldest(Context context)
	{
        if (timeLog != null && !timeLog.isEmpty())
        {
	    	sortTimeLog();
	        
	        // Snapshot taken after sorting, so index i stays the i-th oldest timestamp while
	        // entries are removed from the map.
	        List<Long> keyList = new ArrayList<Long>(timeLog.keySet());
	        Integer extra = timeLog.size() - maxEntries + 1;
	        
	        for (Integer i = 0; i < extra; i++)
	        {
	        	deleteImageDir(context, timeLog.get(keyList.get(i)));
	        	timeLog.remove(keyList.get(i));
	        }
        }
	}
}
