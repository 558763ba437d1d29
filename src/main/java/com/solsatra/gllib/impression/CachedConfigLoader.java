/*
 * Loads cached game configuration from local records through one shared instance.
 * ensureFilesLoaded reads the "filesConfig" record once, decodeConfig unwraps and checksums it,
 * and each three-field entry goes into the static cachedConfigs list. refreshFromCache then
 * decodes the record named by the first entry's second field and passes the text to
 * parseGameConfig, OfflineStore and GameHub, in that order. Failures travel as negative int codes,
 * and the static lastErrorCode holds the latest read or decode result. getInstance must run before
 * any loading, because only the constructor creates cachedConfigs.
 */
package com.solsatra.gllib.impression;

import com.solsatra.gllib.GLLib;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class CachedConfigLoader
{
	private static boolean defaultEnabled = true;
	private static boolean filesLoaded;

	public static void forceEnable()
	{
		forced = true;
	}

	public static CachedConfigLoader getInstance()
	{
		if(instance == null)
			instance = new CachedConfigLoader();
		return instance;
	}

	public static int getLastErrorCode()
	{
		return lastErrorCode;
	}

	/**
	 * Success is kept in the static filesLoaded flag, so the list is parsed once. A failure leaves
	 * the flag false, so the next call retries, and the failure is returned as -14.
	 */
	private int ensureFilesLoaded()
	{
		int i = 0;
		if(!filesLoaded) {
			if(loadFilesConfig() != 0) {
				filesLoaded = false;
				i = -14;
			}
			else {
				filesLoaded = true;
			}
		}
		return i;
	}

	/**
	 * Returns -7 for a missing record, -3 for a failed decode and -1 when an entry lacks a second
	 * or third field. Entries registered before that point stay in the list.
	 */
	private int loadFilesConfig()
	{
		byte parseError = -1;
		int i = -1;
		byte record[] = com.solsatra.gllib.RenderSurface.readRecord("filesConfig");
		if(record == null) {
			i = -7;
		}
		else {
			byte[] decoded;
			decoded = decodeConfig(record, null);
			if(decoded == null) {
				i = -3;
			}
			else {
				// each entry is made of three ';'-terminated fields
				for(String s = new String(decoded); s.indexOf(";") >= 0;) {
					// Example: "a;b;c;d;e;f;" registers [a,b,c] and [d,e,f]. A trailing "x" with
					// no ';' just ends the loop, while "a;b" returns -1.
					String s1 = s.substring(0, s.indexOf(";"));
					s = s.substring(s.indexOf(";") + ";".length());
					int j;
					if((j = s.indexOf(";")) < 0) {
						return parseError;
					}
					String s2 = s.substring(0, j);
					s = s.substring(j + ";".length());
					if((j = s.indexOf(";")) < 0) {
						return parseError;
					}
					String s3 = s.substring(0, j);
					s = s.substring(j + ";".length());
					Vector vector = new Vector();
					vector.addElement(s1);
					vector.addElement(s2);
					vector.addElement(s3);
					registerCachedConfig(vector);
				}

				i = 0;
			}
		}
		return i;
	}

	/**
	 * The decoded buffer holds a 4-byte length L, then L payload bytes, then a checksum string
	 * filling the rest. The checksum covers the prefix plus the payload, so with 20 bytes and L =
	 * 10 the first 14 bytes are hashed and the last 6 are compared. lastErrorCode becomes -3 for a
	 * failed decode or an L outside 0..size-4, -4 on a mismatch, and 0 on success.
	 */
	private static byte[] decodeConfig(byte[] data, String key) {
		byte[] result = null;
		byte[] decrypted;
		try {
			decrypted = GLLib.decodeBuffer(data, key, true);
		} catch (Exception e) {

			lastErrorCode = -3;
			return result;
		}
		if (decrypted == null) {
			lastErrorCode = -3;
		}
		else {
			int payloadLength = GLLib.readInt(decrypted, 0);
			if (payloadLength < 0 || payloadLength > decrypted.length - 4) {
				lastErrorCode = -3;
				return result;
			}
			byte[] checksumBytes = new byte[decrypted.length - payloadLength - 4];
			GLLib.copyBytes(decrypted, payloadLength + 4, checksumBytes);
			String storedChecksum;
			try {
				storedChecksum = new String(checksumBytes, "ISO-8859-1");
			} catch (Exception e) {
				return result;
			}
			byte[] payload = new byte[payloadLength + 4];
			System.arraycopy(decrypted, 0, payload, 0, payload.length);
			GLLib.resetChecksum();
			try {
				GLLib.updateChecksum(new String(payload, "ISO-8859-1"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (!storedChecksum.equals(GLLib.getChecksum())) {
				lastErrorCode = -4;
			}
			else {
				result = new byte[payloadLength];
				GLLib.copyBytes(payload, 4, result);
				lastErrorCode = 0;
			}
		}
		return result;
	}

	/**
	 * Keeps the previous gameConfig when the text has no "game" object or fails to parse.
	 */
	private void parseGameConfig(String config) {
		try {
			JSONObject root = new JSONObject(com.solsatra.gllib.RenderSurface.stripBrackets(config));
			if (root.has("game"))
				this.gameConfig = root.getJSONObject("game");
		} catch (JSONException e) {
			GLLib.logException();
		}
	}

	/**
	 * Entries are keyed by their first field. A repeated key replaces the old entry in its
	 * position, and any other key is appended.
	 */
	private static void registerCachedConfig(Vector vector)
	{
		String s = (String)vector.elementAt(0);
		for(int i = 0; i < cachedConfigs.size(); i++)
			if(s.equals((String)((Vector)cachedConfigs.elementAt(i)).elementAt(0))) {
				cachedConfigs.setElementAt(vector, i);
				return;
			}

		cachedConfigs.addElement(vector);
	}

	public final JSONObject getGameConfig() {
		return this.gameConfig;
	}

	public final boolean isOfflineReady()
	{
		return offlineReady;
	}

	public final int takeStatus() {
		int i;
		if (this.statusPending) {
			this.statusPending = false;
			i = this.lastStatus;
		} else {
			i = -1;
		}
		return i;
	}

	public final int getCachedConfigCount()
	{
		// Gives -11 when caching is off, 0 when the file list cannot be loaded or is empty, and
		// otherwise the entry count.
		return !cacheEnabled ? -11 : ensureFilesLoaded() != 0 ? 0 : cachedConfigs.size();
	}

	/**
	 * Returns -11 when caching is off and -12 when there is no entry or the record cannot be read.
	 * Otherwise it returns the GameHub code, which alone decides refreshed; an offline store
	 * failure is only logged.
	 */
	public final int refreshFromCache()
	{
		int j = -11;
		refreshed = false;
		int statusCode = getCachedConfigCount();
		if(statusCode != -11) {
			if(statusCode == 0) {
				hasError = true;
				statusLog += "No cached config available";
				refreshed = false;
				j = -12;
			}
			else {
				String s = readCachedConfig();
				if(s == null)
					j = -12;
				else {
					parseGameConfig(s);
					int offlineCode = OfflineStore.getInstance().loadOfflineStore(s);
					if(offlineCode != 0) {
						hasError = true;
						statusLog += (new StringBuilder()).append("Failed to refresh offline items with cached config, error: ").append(offlineCode).toString();
					}
					GameHub.getInstance().reset();
					int crmCode = GameHub.getInstance().applyConfig(s, true);
					if(crmCode != 0) { 
						statusLog += (new StringBuilder()).append("Failed to refresh crm manager with cached config, error: ").append(crmCode).toString();
						refreshed = false;
					} else {
						refreshed = true;
					}
					j = crmCode;
				}
			}
		}
		return j;
	}

	/**
	 * Reads only the first entry's record, so at least one entry must be registered. A checksum
	 * failure ends here as -3, replacing the -4 set by decodeConfig.
	 */
	public final String readCachedConfig()
	{
		String s = null;
		byte record[] = com.solsatra.gllib.RenderSurface.readRecord((String)((Vector)cachedConfigs.elementAt(0)).elementAt(1));
		if(record == null) {
			lastErrorCode = -5;
		}
		else
		{
			byte decoded[] = null;
			decoded = decodeConfig(record, null);
			if(decoded == null) {
				lastErrorCode = -3;
			}
			else {
				s = new String(decoded);
			}
		}
		return s;
	}

	public final void recordError(int code, String message, String errorSource, int detail, Exception cause)
	{
		// Calls whose source does not start with "hestia" are dropped, and the stored error stays
		// unchanged.
		if(errorSource.startsWith("hestia"))
		{
			errorCode = code;
			errorMessage = message;
			source = errorSource;
			detailCode = detail;
			exception = cause;
		}
	}

	private static boolean cacheEnabled = true;
	private static boolean forced = false;
	private static CachedConfigLoader instance = null;
	private static int lastErrorCode;
	private int errorCode;
	private String errorMessage;
	private String source;
	private int detailCode;
	private Exception exception;
	private boolean pending;
	private boolean statusPending;
	private int lastStatus;
	public boolean configReady;
	private boolean offlineReady;
	private boolean hasError;
	public String statusLog;
	public boolean refreshed;
	public JSONObject gameConfig;
	private String cachedText;
	private static Vector cachedConfigs;

	static
	{
		filesLoaded = false;
	}

	/**
	 * cachedConfigs is static, so each construction replaces the shared list with an empty one.
	 */
	public CachedConfigLoader()
	{
		errorCode = -1;
		exception = null;
		pending = false;
		statusPending = false;
		configReady = false;
		offlineReady = false;
		refreshed = false;
		cachedText = null;
		gameConfig = new JSONObject();
		cachedConfigs = new Vector();
	}
}
