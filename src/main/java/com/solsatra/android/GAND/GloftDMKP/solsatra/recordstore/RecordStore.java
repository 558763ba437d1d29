/*
 * Counts and reads records kept as separate files in the folder GameConfig reports; a record's
 * file name is the store name, an underscore and its id.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.recordstore;

import com.solsatra.android.GAND.GloftDMKP.solsatra.util.GameConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Record store of the wrapper: each record is a file "&lt;name&gt;_&lt;id&gt;" in the app's files
 * folder, ids counting from 1; a deleted record leaves a gap the enumeration steps over.
 */
public class RecordStore {

    String name;
    int lastId;

    private static File fileFor(String recordName) {
        return new File(GameConfig.getInstance().getFilesDir(), recordName);
    }

    static boolean exists(String recordName) {
        return fileFor(recordName).exists();
    }

    public int getNumRecords() {
        int count = 0;
        // Scans every id from 1 to lastId, one existence check each, skipping gaps: with lastId 5
        // and record 3 deleted the count is 4.
        for (int id = 1; id <= lastId; id++) {
            if (exists(name + "_" + id)) {
                count++;
            }
        }
        return count;
    }

    byte[] readRecord(int id) throws InvalidRecordException {
        File file = fileFor(name + "_" + id);
        // A missing file has length 0, and the FileInputStream below then throws, which surfaces
        // as InvalidRecordException for that id.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // Stops early if the file ends sooner than its length said, leaving the
                    // remaining bytes of the array zero.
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
}
