/*
 * Every open of one name, until it is fully closed, shares one RecordStore from a static table, so
 * all callers see the same records. Records live in memory in insertion order, and the whole file
 * is written again after each add or set. The class lock guards the table and the instance lock
 * guards the records, and each public method checks that the store is still open.
 */
package javax.microedition.rms;

import android.content.Context;

import com.solsatra.android.wrapper.AppPaths;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MIDP record store: numbered byte records kept under a name. Each store is a file
 * "&lt;name&gt;.rms" in the application's files directory, rewritten on every change.
 * File layout: int next id, int record count, then per record int id, int length, bytes.
 */
public class RecordStore {
   private static final String SUFFIX = ".rms";
   /**
    * Keyed by store name; an entry stays until closeRecordStore brings its open count to 0, or
    * until deleteRecordStore removes it.
    */
   private static final Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

   private final String name;
   private final File file;
   private final LinkedHashMap<Integer, byte[]> records = new LinkedHashMap<Integer, byte[]>();
   /**
    * Starts at 1 and is saved with the records, so ids keep rising across runs and a loaded store
    * goes on from its saved value.
    */
   private int nextId = 1;
   /**
    * Incremented by each open and decremented by each close; the store counts as open while this
    * is above 0.
    */
   private int openCount;

   private RecordStore(String name, File file) {
      this.name = name;
      this.file = file;
   }

   private static File fileFor(String name) {
      Context context = AppPaths.getContext();
      return new File(context.getFilesDir(), name + SUFFIX);
   }

   public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary)
         throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
      RecordStore store = openStores.get(name);
      if(store == null) {
         // A name not yet in the table is loaded from its file. If there is no file,
         // createIfNecessary decides between failing and writing an empty store.
         File file = fileFor(name);
         store = new RecordStore(name, file);
         if(file.exists()) {
            store.load();
         } else if(!createIfNecessary) {
            throw new RecordStoreNotFoundException(name);
         } else {
            // A new store is written at once: nextId 1 and count 0, 8 bytes. A later open then
            // finds the file even with no records added.
            store.save();
         }
         openStores.put(name, store);
      }
      // Counted for cached and new stores alike; each open needs a matching closeRecordStore.
      store.openCount++;
      return store;
   }

   public static synchronized void deleteRecordStore(String name)
         throws RecordStoreException, RecordStoreNotFoundException {
      File file = fileFor(name);
      if(!file.exists()) {
         throw new RecordStoreNotFoundException(name);
      }
      // Removed from the table before the file is deleted, so a later open reads from disk again.
      openStores.remove(name);
      if(!file.delete()) {
         throw new RecordStoreException("cannot delete " + name);
      }
   }

   public synchronized void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
      checkOpen();
      // The table entry is removed under the class lock, the same lock that openRecordStore holds.
      if(--openCount == 0) {
         synchronized(RecordStore.class) {
            openStores.remove(name);
         }
      }
   }

   public synchronized int getNumRecords() throws RecordStoreNotOpenException {
      checkOpen();
      return records.size();
   }

   public synchronized byte[] getRecord(int id)
         throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
      checkOpen();
      byte[] data = records.get(Integer.valueOf(id));
      if(data == null) {
         throw new InvalidRecordIDException("record " + id);
      }
      // A copy is returned, so changes to the array a caller gets do not reach the stored record.
      return data.clone();
   }

   public synchronized int addRecord(byte[] data, int offset, int length)
         throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
      checkOpen();
      // The id is taken and nextId advanced before the save, so the written file already holds the
      // next free id.
      int id = nextId++;
      records.put(Integer.valueOf(id), copy(data, offset, length));
      save();
      return id;
   }

   public synchronized void setRecord(int id, byte[] data, int offset, int length)
         throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException,
         RecordStoreFullException {
      checkOpen();
      if(!records.containsKey(Integer.valueOf(id))) {
         throw new InvalidRecordIDException("record " + id);
      }
      records.put(Integer.valueOf(id), copy(data, offset, length));
      save();
   }

   private void checkOpen() throws RecordStoreNotOpenException {
      if(openCount <= 0) {
         throw new RecordStoreNotOpenException(name);
      }
   }

   private static byte[] copy(byte[] data, int offset, int length) {
      // A null data array still stores a record of length zero-filled bytes. Otherwise the range
      // offset to offset+length must lie inside data.
      byte[] out = new byte[length];
      if(data != null) {
         System.arraycopy(data, offset, out, 0, length);
      }
      return out;
   }

   private void load() throws RecordStoreException {
      DataInputStream in = null;
      try {
         in = new DataInputStream(new FileInputStream(file));
         // Reads in the same order save writes: nextId, count, then id, length and bytes for each
         // record. A short file ends with an EOFException, which becomes a RecordStoreException.
         nextId = in.readInt();
         int count = in.readInt();
         for(int i = 0; i < count; i++) {
            int id = in.readInt();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            records.put(Integer.valueOf(id), data);
         }
      } catch(IOException e) {
         throw new RecordStoreException(e.toString());
      } finally {
         try {
            if(in != null) {
               in.close();
            }
         } catch(IOException e) {
         }
      }
   }

   private void save() throws RecordStoreFullException {
      DataOutputStream out = null;
      try {
         // FileOutputStream truncates the file, so every save writes the store in full. One record
         // with id 1 and 3 bytes makes 4+4+4+4+3 = 19 bytes.
         out = new DataOutputStream(new FileOutputStream(file));
         out.writeInt(nextId);
         out.writeInt(records.size());
         for(Map.Entry<Integer, byte[]> e : records.entrySet()) {
            out.writeInt(e.getKey().intValue());
            out.writeInt(e.getValue().length);
            out.write(e.getValue());
         }
      } catch(IOException e) {
         // Any write failure is reported as RecordStoreFullException, so a full disk and other I/O
         // errors look the same to callers.
         throw new RecordStoreFullException(e.toString());
      } finally {
         try {
            if(out != null) {
               out.close();
            }
         } catch(IOException e) {
         }
      }
   }
}
