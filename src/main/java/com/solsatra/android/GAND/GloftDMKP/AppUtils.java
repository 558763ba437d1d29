/*
 * Static helpers shared across the tracking code: gated debug logging through AppPaths.writeLog,
 * big-endian and little-endian packing of ints and longs into byte arrays, UTF-8 decoding, string
 * checks, and record-store and private-file storage. writeInternalFile and readInternalFile share
 * one layout, a 4-byte big-endian length followed by the payload, so a file is only read back when
 * that prefix matches the file size. writeExternalLog and deflateStream handle debug output to
 * external storage and compression of buffered bytes.
 */
package com.solsatra.android.GAND.GloftDMKP;

import android.content.Context;
import android.os.Environment;

import com.solsatra.android.wrapper.AppPaths;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.Deflater;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppUtils
{
	/**
	 * Threshold for logAtLevel: a message is written only when its level is at or below this
	 * value, so with the default 1 the level-2 calls from logInfo and logStackTrace write nothing.
	 */
	public static int logLevel = 1;
	/**
	 * Master switch for logDebug, logAtLevel and writeExternalLog; while false none of them writes
	 * anything.
	 */
	public static boolean debugEnabled = false;

	public static String escapeUnicode(String s)
	{
		if (s == null || s.isEmpty()) s = "N/A";
		
		String result = "";
		for(int i = 0; i < s.length(); ++i)
		{
			int shex = 0x10000 | (int)s.charAt(i);
			String hexStr = Integer.toHexString(shex);
			hexStr = hexStr.substring(1);
			result += "\\u" + hexStr;
		}

		return result;
	}

	public static void logDebug(String msg)
	{
		if (debugEnabled)
		{
			try {
				AppPaths.writeLog(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void logInfo(String msg)
	{
		logAtLevel(msg, 2);
	}

	public static void logStackTrace()
	{
		try
		{
			Throwable t = new Throwable();
			StackTraceElement[] trace = t.getStackTrace();
			for(int i = 0; i < trace.length; ++i)
			{
				logAtLevel("" + trace[i], 2);
			}
		} catch(Exception e) {}
	}

	/**
	 * Writes msg only when debugging is on and lvl does not exceed logLevel; write failures are
	 * printed, not thrown.
	 */
	public static void logAtLevel(String msg, int lvl)
	{
		if (debugEnabled && lvl <= logLevel)
		{
			try {
				AppPaths.writeLog(msg);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void logException(Exception ex)
	{
		ex.printStackTrace();
	}

	public static String formatTimestamp(long seconds)
	{
		// The argument is in seconds since the epoch, so it is scaled to the milliseconds Date
		// expects; formatting is fixed to GMT, so output does not depend on the device time zone.
		Date date = new Date(seconds * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); // the format of your date
		formatter.setTimeZone(TimeZone.getTimeZone("GMT")); // give a timezone reference for formatting

		return formatter.format(date);
	}

	/**
	 * Stores num most significant byte first at offset..offset+3, e.g. 0x01020304 becomes 01 02 03
	 * 04; readIntBE reverses it.
	 */
	public static void writeIntBE(int num, byte[] bytes, int offset)
	{
		bytes[offset]     = (byte) ((num >> 24)&0xFF);
		bytes[offset + 1] = (byte) ((num >> 16)&0xFF);
		bytes[offset + 2] = (byte) ((num >> 8)&0xFF);
		bytes[offset + 3] = (byte) (num&0xFF);
	}

	public static void writeLongBE(long num, byte[] bytes, int offset)
	{
		bytes[offset]     = (byte) ((num >> 56)&0xFF);
		bytes[offset + 1] = (byte) ((num >> 48)&0xFF);
		bytes[offset + 2] = (byte) ((num >> 40)&0xFF);
		bytes[offset + 3] = (byte) ((num >> 32)&0xFF);
		bytes[offset + 4] = (byte) ((num >> 24)&0xFF);
		bytes[offset + 5] = (byte) ((num >> 16)&0xFF);
		bytes[offset + 6] = (byte) ((num >> 8)&0xFF);
		bytes[offset + 7] = (byte) (num&0xFF);
	}

	public static int readIntBE(byte[] bytes, int offset)
	{
		// Each byte is masked with 0xFF after widening so a negative byte such as 0xFF adds 255
		// rather than sign-extending to -1 across the higher bits.
		int num = ((((int)bytes[offset])&0xFF) << 24);
		num |= ((((int)bytes[offset + 1])&0xFF) << 16);
		num |= ((((int)bytes[offset + 2])&0xFF) << 8);
		num |= (((int)bytes[offset + 3])&0xFF);

		return num;
	}

	public static long readLongBE(byte[] bytes, int offset)
	{
		// The cast binds before the mask, so each byte is widened to long and masked before
		// shifting; shifts up to 56 need the long type to keep the upper bytes.
		long num = ((((long)bytes[offset])&0xFF) << 56);
		num |= (((long)bytes[offset + 1]&0xFF) << 48);
		num |= (((long)bytes[offset + 2]&0xFF) << 40);
		num |= (((long)bytes[offset + 3]&0xFF) << 32);
		num |= (((long)bytes[offset + 4]&0xFF) << 24);
		num |= (((long)bytes[offset + 5]&0xFF) << 16);
		num |= (((long)bytes[offset + 6]&0xFF) << 8);
		num |= (((long)bytes[offset + 7]&0xFF));

		return num;
	}

	/**
	 * Packs each int low byte first (little-endian), four bytes per int: {0x01020304} yields 04 03
	 * 02 01; the result is always a new array of length data.length * 4.
	 */
	public static byte[] intsToBytes(int[] data, boolean ordering, byte[] bytes)
	{
		int bytelen = data.length << 2;
		byte[] tmp = new byte[bytelen];
		for (int i = 0; i < bytelen; ++i)
			tmp[i] = (byte) (data[i >>> 2] >>> ((i & 0x3) << 3));
		return tmp;
	}

	public static int[] bytesToInts(byte[] data, boolean order, int[] nums)
	{
		// Rounds the length up to whole ints, so 5 bytes give 2 ints, with the missing high bytes
		// of the last int left zero; bytes are read little-endian, matching intsToBytes.
		int[] tmp = new int[((data.length&0x3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1)];
		int len = data.length;
		for (int i = 0; i < len; ++i)
			tmp[i >>> 2] |= (data[i]&0xFF) << ((i & 0x3) << 3);
		return tmp;
	}

	/**
	 * Decodes everything from start to the end of src, e.g. start 4 skips a 4-byte prefix.
	 */
	public static String decodeUtf8From(byte[] src, int start)
	{
		return decodeUtf8(src, start, src.length - start);
	}

	public static String decodeUtf8(byte[] src, int start, int maxLen)
	{
		return new String(src, start, maxLen, Charset.forName("UTF-8"));
	}

	/**
	 * Returns null when the store is missing or opening fails for any reason, so callers test for
	 * null instead of catching.
	 */
	public static RecordStore openRecordStore(String str, boolean param)
	{
		RecordStore rs = null;

		try
		{
			// always opened without creating a missing store
			rs = RecordStore.openRecordStore(str, false);
		} catch(RecordStoreNotFoundException rsnfe) {
			// store does not exist
		} catch(Exception e) {
			// ignored, null is returned
		}

		return rs;
	}

	public static void deleteRecordStore(String str)
	{
		try {
			RecordStore.deleteRecordStore(str);
		} catch(Exception e) {
			// ignored
		}
	}

	/**
	 * Builds a new array holding every element except the one at position; an out-of-range
	 * position yields a full copy, null input yields null, and a JSONException while copying also
	 * yields null.
	 */
	public static JSONArray removeJsonItem(JSONArray jsonArray, int position)
	{
		JSONArray newArray = null;
		if (jsonArray != null)
		{
			newArray = new JSONArray();

			for (int i=0, l=jsonArray.length(); i<l; i++)
			{
				if(i != position)
				{
					try
					{
						newArray.put(jsonArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
						newArray = null;
						break;
					}
				}
			}
		}
		return newArray;
	}

	/**
	 * Accepts only the 36-character 8-4-4-4-12 form: dashes at indexes 8, 13, 18 and 23 and hex
	 * digits of either case elsewhere; a null argument throws NullPointerException at the length
	 * check.
	 */
	public static boolean isUuid(String str)
	{
		if (str.length() != 36)
			return false;
		for (int i = 0; i < str.length(); ++i)
		{
			char c = str.charAt(i);
			if (i == 8 || i == 13 || i == 18 || i == 23)
			{
				if (c != '-')
					return false;
			}
			else if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f'))
				return false;
		}
		return true;
	}

	public static boolean containsControlChars(String str)
	{
		// Null or empty strings count as having no control characters.
		if (str == null || str.isEmpty())
			return false;
		for (int i = 0; i < str.length(); ++i)
		{
			if (Character.isISOControl(str.charAt(i)))
				return true;
		}
		return false;
	}

	public static String getLine(String input, int lineNumber, char separator)
	{
		String line;
		int off = 0;
		// lines are always split on '\n'
		int next = input.indexOf('\n', off + 1);
		int lns = lineNumber;
		while (lns > 0)
		{
			// off turns -1 once the previous search ran out of newlines, meaning the requested
			// line lies past the end.
			if (off == -1)
				return null;
			off = next;
			next = input.indexOf('\n', off + 1);
			--lns;
		}
		if (off == -1)
			return null;
		if (next == -1)
			next = input.length();
		if (lineNumber > 0)
			off = off + 1;
		if (off == next)
			return "";
		else if (off > next)
			return null;
		try
		{
			char[] c = new char[next - off];
			input.getChars(off, next, c, 0);
			line = new String(c);
		}
		catch (IndexOutOfBoundsException e)
		{
			line = null;
		}
		return line;
	}

	/**
	 * Returns the payload written by writeInternalFile, or null when the file is missing,
	 * unreadable, or its size disagrees with the stored length.
	 */
	public static byte[] readInternalFile(String fileName)
	{
		byte[] bytes = null;
		try
		{
			FileInputStream is = AppPaths.getContext().openFileInput(fileName);
			if (is != null)
			{
				BufferedInputStream bis = new BufferedInputStream(is);
				byte sizeInBytes[] = new byte[4];
				for (int i = 0; i < 4; i++)
					sizeInBytes[i] = (byte) bis.read();
				int len = ((int) (sizeInBytes[0] & 0xFF) << 24) | ((int) (sizeInBytes[1] & 0xFF) << 16)
						| ((int) (sizeInBytes[2] & 0xFF) << 8) | ((int) sizeInBytes[3] & 0xFF);
				File file = AppPaths.getContext().getFileStreamPath(fileName); 
				long f_len = file.length();
				// the file holds a 4-byte length prefix followed by the payload
				if (f_len == len + 4)
				{
					bytes = new byte[len];
					bis.read(bytes, 0, len);
				}
				bis.close();
				is.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// missing file, null is returned
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Writes the 4-byte big-endian length, then the payload, and syncs the descriptor so the data
	 * reaches storage before true is returned; any exception, including null bytes, or a failed
	 * close gives false.
	 */
	public static boolean writeInternalFile(String fileName, byte[] bytes)
    {
		FileOutputStream outStream = null;
		boolean ret = false;
		try
		{
			outStream = AppPaths.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			byte sizeInBytes[] = new byte[4];
			writeIntBE(bytes.length, sizeInBytes, 0);
			outStream.write(sizeInBytes, 0, 4);
			outStream.write(bytes, 0, bytes.length);
			FileDescriptor fd = outStream.getFD();
			fd.sync();
			ret = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			if(outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
			}
		}

		return ret;
    }

	public static boolean deleteInternalFile(String fileName)
	{
		return AppPaths.getContext().deleteFile(fileName);
	}
	
	public static boolean internalFileExists(String fileName)
	{
		return AppPaths.getContext().getFileStreamPath(fileName).exists();
	}

	/**
	 * Appends data as one line to a file under the GlotDebug/gv3 directory on external storage,
	 * but only if that directory already exists (false otherwise); true is returned when debugging
	 * is off and after an IOException.
	 */
	public static boolean writeExternalLog(String fileName, String data)
	{
		if (debugEnabled)
		{
			try
			{
				boolean sdCARD = false;
				File logFile = new File(Environment.getExternalStorageDirectory(), "GlotDebug/gv3");
				if(logFile.exists()) {
					logFile = new File(logFile, fileName);

					FileWriter logWriter = new FileWriter(logFile, true);

					logWriter.append(data + "\n");

					logWriter.flush();
					logWriter.close();

					sdCARD = true;
				}

				return sdCARD;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Compresses the whole content of input at best compression into out, draining the deflater in
	 * 4 KB chunks until it reports finished; end() then releases the deflater's native resources.
	 */
	public static boolean deflateStream(ByteArrayOutputStream input, ByteArrayOutputStream out)
	{
		byte[] src = input.toByteArray();

		Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
		compresser.setInput(src);
		compresser.finish();
		
		byte[] buf = new byte[4096];
		while(!compresser.finished())
		{
			int sz = compresser.deflate(buf);
			out.write(buf, 0, sz);
		}

		compresser.end();

		return true;

	}

}
