package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Record store of the wrapper: each record is a file "&lt;name&gt;_&lt;id&gt;" in the app's files
 * folder, ids counting from 1; a deleted record leaves a gap the enumeration steps over.
 */
public class RecordStore {

    final String name;
    int lastId;

    private RecordStore(String name) {
        this.name = name;
        int id = 0;
        String[] files = GameConfig.getInstance().getFilesDir().list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].startsWith(name + "_")) {
                try {
                    id = Math.max(id, Integer.parseInt(files[i].substring(name.length() + 1)));
                } catch (NumberFormatException e) {
                    // another store whose name starts with this one
                }
            }
        }
        this.lastId = id;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws InvalidRecordException {
        RecordStore store = new RecordStore(name);
        if (!createIfNecessary && store.lastId == 0) {
            throw new InvalidRecordException("no record store " + name);
        }
        return store;
    }

    private static File fileFor(String recordName) {
        return new File(GameConfig.getInstance().getFilesDir(), recordName);
    }

    static boolean exists(String recordName) {
        return fileFor(recordName).exists();
    }

    public String getName() {
        return name;
    }

    public int getNumRecords() {
        int count = 0;
        for (int id = 1; id <= lastId; id++) {
            if (exists(name + "_" + id)) {
                count++;
            }
        }
        return count;
    }

    public int addRecord(byte[] data, int offset, int length) throws InvalidRecordException {
        int id = lastId + 1;
        write(id, data, offset, length);
        lastId = id;
        return id;
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws InvalidRecordException {
        if (id < 1 || id > lastId || !exists(name + "_" + id)) {
            throw new InvalidRecordException("id: " + id);
        }
        write(id, data, offset, length);
    }

    public void deleteRecord(int id) throws InvalidRecordException {
        if (!fileFor(name + "_" + id).delete()) {
            throw new InvalidRecordException("id: " + id);
        }
    }

    byte[] readRecord(int id) throws InvalidRecordException {
        File file = fileFor(name + "_" + id);
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new InvalidRecordException("id: " + id);
        }
        return data;
    }

    public byte[] getRecord(int id) throws InvalidRecordException {
        return readRecord(id);
    }

    private void write(int id, byte[] data, int offset, int length) throws InvalidRecordException {
        try {
            FileOutputStream out = new FileOutputStream(fileFor(name + "_" + id));
            try {
                out.write(data, offset, length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new InvalidRecordException("id: " + id);
        }
    }

    public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
        return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
    }
}
