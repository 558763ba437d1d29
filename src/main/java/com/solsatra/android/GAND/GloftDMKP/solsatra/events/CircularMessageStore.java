/*
 * Keeps at most one encrypted, serialized EventPackage per queue slot in internal storage, with a
 * main file and an async file for each of the three slots. Messages are encrypted through the
 * shared TrackingManager when written, and decrypted when read if they carry the encrypted marker.
 * takeMessage moves a message from a slot's main file into its async file and then deletes the
 * main file. Access to async files is serialized by one lock per slot, while main files are used
 * without locking. purgeMismatched wipes all six files when the stored ggid differs from the
 * current one.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.events;

import com.solsatra.android.GAND.GloftDMKP.AppUtils;

public class CircularMessageStore {
	private static String priorityFile = "GLOT_Priority";
	private static String streamFile = "GLOT_Stream";
	private static String batchedFile = "GLOT_Batched";
	private static String priorityAsyncFile =  "GLOT_Priority_Async";
	private static String streamAsyncFile = "GLOT_Stream_Async";
	private static String batchedAsyncFile = "GLOT_Batched_Async";
	/**
	 * Set by the first getInstance call only; every later call returns this object and ignores its
	 * argument.
	 */
	private static CircularMessageStore instance = null; //singleton assurance
	/**
	 * These locks guard only the async files, one per slot, so work on different slots never
	 * blocks.
	 */
	private final Object priorityLock = new Object();
	private final Object streamLock = new Object();
	private final Object batchedLock = new Object();
	
	/**
	 * Used to encrypt, decrypt and report errors for every stored message.
	 */
	private TrackingManager session; //target TrackingManager object to be used
	
	public static CircularMessageStore getInstance(TrackingManager sess) {
		if (instance == null)
			instance = new CircularMessageStore(sess);
		return instance;
	}

	/**
	 * Public, so callers can also build separate stores that do not share the singleton.
	 */
	public CircularMessageStore(TrackingManager sess) {
		this.session = sess;
	}
	
	/**
	 * Maps a slot to its main file; an unknown slot number deletes nothing, and any exception is
	 * swallowed.
	 */
	private void deleteFile(int fileNum) {
		try {
			switch (fileNum) {
			case QueueSlots.SLOT_ZERO:
				AppUtils.deleteInternalFile(streamFile);
				break;
			case QueueSlots.SLOT_ONE:
				AppUtils.deleteInternalFile(priorityFile);
				break;
			case QueueSlots.SLOT_TWO:
				AppUtils.deleteInternalFile(batchedFile);
				break;
			}
		} catch (Exception ex) {
			// deletion failures are ignored
		}
	}
	
	/**
	 * Same mapping as deleteFile but for the async files, holding that slot's lock while deleting.
	 */
	private void deleteAsyncFile(int fileNum) {
		try {
			switch (fileNum) {
			case QueueSlots.SLOT_ZERO:
				synchronized (streamLock) {
					AppUtils.deleteInternalFile(streamAsyncFile);
				}
				break;
			case QueueSlots.SLOT_ONE:
				synchronized (priorityLock) {
					AppUtils.deleteInternalFile(priorityAsyncFile);
				}
				break;
			case QueueSlots.SLOT_TWO:
				synchronized (batchedLock) {
					AppUtils.deleteInternalFile(batchedAsyncFile);
				}
				break;
			}
		} catch (Exception ex) {
			// deletion failures are ignored
		}
	}
	
	/**
	 * Returns null when no bytes are read, when the text holds control characters, or when
	 * decoding, decryption or EventPackage parsing throws. Exceptions are only logged.
	 */
	private EventPackage readMessage(int fileNum) {
		String temp;
		EventPackage e = null;
		byte[] bytes = null;
		switch (fileNum) {
		case QueueSlots.SLOT_ZERO:
			bytes = AppUtils.readInternalFile(streamFile);
			break;
		case QueueSlots.SLOT_ONE:
			bytes = AppUtils.readInternalFile(priorityFile);
			break;
		case QueueSlots.SLOT_TWO:
			bytes = AppUtils.readInternalFile(batchedFile);
			break;
		}
		if (bytes != null) {
			try {
				temp = AppUtils.decodeUtf8From(bytes, 0);
				// Only text starting with this marker is decrypted; anything else is parsed as
				// plain text.
				if (temp.startsWith("JavaGLOTv3Encrypted"))
					temp = session.decrypt(temp);
				boolean control_char = AppUtils.containsControlChars(temp);
				if (control_char) {
					AppUtils.logDebug("Data read on GetMessage from file " + fileNum + " have control character!");
					session.reportError(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
					// Deletes the main file that produced the bad text, so the next read of this
					// slot finds nothing rather than the same data. An unknown fileNum never gets
					// here because bytes stays null.
					switch (fileNum) {
					case QueueSlots.SLOT_ZERO:
						deleteFile(QueueSlots.SLOT_ZERO);
						break;
					case QueueSlots.SLOT_ONE:
						deleteFile(QueueSlots.SLOT_ONE);
						break;
					case QueueSlots.SLOT_TWO:
						deleteFile(QueueSlots.SLOT_TWO);
						break;
					}
				} else {
					e = new EventPackage(temp);
				}
			} catch (Exception ex) {
				AppUtils.logException(ex);
			}
		}
		return e;
	}
	
	/**
	 * The slot lock covers only the file read, and decoding and parsing run outside it. Unlike
	 * readMessage, a file with control characters is reported but kept.
	 */
	private EventPackage readAsyncMessage(int fileNum) {
		String temp;
		EventPackage e = null;
		byte[] bytes = null;
		switch (fileNum) {
		case QueueSlots.SLOT_ZERO:
			synchronized (streamLock) {
				bytes = AppUtils.readInternalFile(streamAsyncFile);
			}
			break;
		case QueueSlots.SLOT_ONE:
			synchronized (priorityLock) {
				bytes = AppUtils.readInternalFile(priorityAsyncFile);
			}
			break;
		case QueueSlots.SLOT_TWO:
			synchronized (batchedLock) {
				bytes = AppUtils.readInternalFile(batchedAsyncFile);
			}
			break;
		}
		if (bytes != null) {
			try {
				temp = AppUtils.decodeUtf8From(bytes, 0);
				if (temp.startsWith("JavaGLOTv3Encrypted"))
					temp = session.decrypt(temp);
				boolean control_char = AppUtils.containsControlChars(temp);
				if (control_char) {
					AppUtils.logDebug("Data read on GetMessageAsync from file " + fileNum + " have control character!");
					session.reportError(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A"); 
				} else {
					e = new EventPackage(temp);
				}
			} catch (Exception ex) {
				AppUtils.logException(ex);
			}
		}
		return e;
	}
	
	/**
	 * Checks the files one-by-one for a valid EventPackage object and, when its
	 * ggid differs from the current one, purges all files.
	 * 
	 * @param curGgid
	 * @return false if the stored files belonged to another ggid
	 */
	public boolean purgeMismatched(int curGgid) {

		EventPackage e = null;
		boolean previouslyValid = true;

		// Only the first readable message, checked in slot order 0, 1, 2, decides the outcome.
		// Example: slot 0 is empty, slot 1 has ggid 5 and curGgid is 7, so all six files are
		// deleted and false is returned.
		if ((e = readMessage(QueueSlots.SLOT_ZERO)) == null)
			e = readMessage(QueueSlots.SLOT_ONE);
		if (e == null)
			e = readMessage(QueueSlots.SLOT_TWO);

		// When no slot holds a readable message, nothing is deleted and the result stays true.
		boolean ggidMismatched = (e == null) ? false : (curGgid != e.getGgid());
		if (ggidMismatched) {
			previouslyValid = false;
			deleteFile(QueueSlots.SLOT_ZERO);
			deleteFile(QueueSlots.SLOT_ONE);
			deleteFile(QueueSlots.SLOT_TWO);
			deleteAsyncFile(QueueSlots.SLOT_ZERO);
			deleteAsyncFile(QueueSlots.SLOT_ONE);
			deleteAsyncFile(QueueSlots.SLOT_TWO);
		}
		return previouslyValid;
	}

	/**
	 * Writes the EventPackage object to file
	 * 
	 * @param ep
	 * @param destFile
	 * @return false if writing failed or threw an exception
	 */
	public boolean writeMessage(EventPackage ep, int destFile) {

		// The whole package text is encrypted before the slot is checked, so every call does this
		// work even for an unknown slot.
		StringBuffer sb = new StringBuffer(ep.toString());
		byte[] temp;

		temp = (session.encrypt(sb.toString())).getBytes();

		switch (destFile) {
		case QueueSlots.SLOT_ZERO:
			try {
				// A write reported as failed and a thrown exception both give false. The file is
				// replaced by this single message rather than appended to.
				if (AppUtils.writeInternalFile(streamFile, temp) == false) {
					AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '"+streamFile+"' file!!!");
					return false;
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		case QueueSlots.SLOT_ONE:
			try {
				if (AppUtils.writeInternalFile(priorityFile, temp) == false) {
					AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '"+priorityFile+"' file!!!");
					return false;
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		case QueueSlots.SLOT_TWO:
			try {
				if (AppUtils.writeInternalFile(batchedFile, temp) == false) {
					AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '"+batchedFile+"' file!!!");
					return false;
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		// An unknown slot writes nothing yet still returns true.
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * writes the message on async file
	 * 
	 * @param ep
	 * @param whichFile
	 * @return false if writing failed or threw an exception
	 */
	public boolean writeAsyncMessage(EventPackage ep, int whichFile){
		
		// Same flow as writeMessage, but each write holds the slot's lock so it cannot interleave
		// with async reads or deletes.
		StringBuffer sb = new StringBuffer(ep.toString());
		byte[] temp;

		temp = (session.encrypt(sb.toString())).getBytes();

		switch (whichFile) {
		case QueueSlots.SLOT_ZERO:
			try {
				synchronized (streamLock) {
					if (AppUtils.writeInternalFile(streamAsyncFile, temp) == false) {
						AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '" + streamAsyncFile + "' file!!!");
						return false;
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		case QueueSlots.SLOT_ONE:
			try {
				synchronized (priorityLock) {
					if (AppUtils.writeInternalFile(priorityAsyncFile, temp) == false) {
						AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '" + priorityAsyncFile
								+ "' file!!!");
						return false;
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		case QueueSlots.SLOT_TWO:
			try {
				synchronized (batchedLock) {
					if (AppUtils.writeInternalFile(batchedAsyncFile, temp) == false) {
						AppUtils.logInfo("CircularSynchronizer.serialize: cannot save '" + batchedAsyncFile
								+ "' file!!!");
						return false;
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e);
				return false;
			}
			break;
		// An unknown slot writes nothing yet still returns true.
		default:
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Takes the first object present in the specified file from the cache
	 * (returning a null reference when the file does not exist or doesn't hold
	 * any valid message). The message is written to the matching async file
	 * and, if that was successful, the source file gets cleared.
	 * 
	 * @param fileToTake
	 *            one of the 3 defined in QueueSlots interface
	 * @return the EventPackage retrieved or null when the specified file coulnd't
	 *         be found or didn't hold any EventPackage
	 */
	public EventPackage takeMessage(int fileToTake) {

		// The async copy is written before the main file is cleared, so a message is never lost
		// between the two steps. If the async write fails, the main file is kept and null is
		// returned. Any earlier async message for the slot is overwritten.
		EventPackage msg = readMessage(fileToTake);
		if ((msg != null) && writeAsyncMessage(msg, fileToTake))
			clearFile(fileToTake);
		else
			msg = null;
		
		return msg;
	}
	
	/**
	 * Retrieves the first object present in the specified file without clearing
	 * the source file.
	 * 
	 * @param fileToPeek
	 *            one of the 3 defined from QueueSlots interface
	 * @return null when there's no file found at the specified location or when
	 *         the file doesn't hold any valid EventPackage object
	 */
	public EventPackage peekMessage(int fileToPeek) {
		// A main file with control characters is still deleted as a side effect of this read.
		return readMessage(fileToPeek);
	}
	
	/**
	 * Retrieves the first object present in the specified async file without clearing
	 * the source file.
	 * 
	 * @param fileToPeek
	 *            one of the 3 defined from QueueSlots interface
	 * @return null when there's no file found at the specified location or when
	 *         the file doesn't hold any valid EventPackage object
	 */
	public EventPackage peekAsyncMessage(int fileToPeek) {
		return readAsyncMessage(fileToPeek);
	}
	
	/**
	 * Checks whether the file of the specified slot exists.
	 * 
	 * @param whichFile
	 * @return true when the file of the specified physical slot exists
	 */
	public boolean hasFile(int whichFile) {
		// Checks only that the file exists, not that it holds a readable message; an unknown slot
		// gives false.
		int destSlot = whichFile;
		boolean correctFile = false;
		switch (destSlot) {
		case QueueSlots.SLOT_ZERO:
			correctFile = AppUtils.internalFileExists(streamFile);
			break;
		case QueueSlots.SLOT_ONE:
			correctFile = AppUtils.internalFileExists(priorityFile);
			break;
		case QueueSlots.SLOT_TWO:
			correctFile = AppUtils.internalFileExists(batchedFile);
			break;
		}
		return correctFile;
	}
	
	/**
	 * Checks whether the async file of the specified slot exists.
	 * 
	 * @param fileNum
	 * @return true when the async file of the specified physical slot exists
	 */
	public boolean hasAsyncFile(int fileNum) {
		// Holds the slot lock only for the existence check.
		int fileNumber = fileNum;
		boolean correctFile = false;
		switch (fileNumber) {
		case QueueSlots.SLOT_ZERO:
			synchronized (streamLock) {
				correctFile = AppUtils.internalFileExists(streamAsyncFile);
			}
			break;
		case QueueSlots.SLOT_ONE:
			synchronized (priorityLock){
				correctFile = AppUtils.internalFileExists(priorityAsyncFile);
			}
			break;
		case QueueSlots.SLOT_TWO:
			synchronized (batchedLock){
				correctFile = AppUtils.internalFileExists(batchedAsyncFile);
			}
			break;
		}
		return correctFile;
	}
	
	/**
	 * Checks whether the async file of the specified slot exists and contains
	 * a readable async message.
	 * 
	 * @param fileNum
	 * @return true when the physical slot chosen contains a non-null EventPackage
	 */
	public boolean hasAsyncMessage(int fileNum) {
		// The lock is released between the existence check and the read, so the file can change in
		// between. A file containing control characters is reported each time this is called.
		return (hasAsyncFile(fileNum) && (readAsyncMessage(fileNum) != null));
	}
	
	/**
	 * Clear specified async physical slot sent as param.
	 * 
	 * @param fileNum
	 */
	public void clearAsyncFile(int fileNum) {
		deleteAsyncFile(fileNum);
	}
	
	/**
	 * Directly clear specified physical slot sent as param without checking its content.
	 * 
	 * @param fileNum
	 */
	public void clearFile(int fileNum) {
		// Main files are not locked, so concurrent take and write calls on the same slot are not
		// serialized here.
		deleteFile(fileNum);
	}
}
