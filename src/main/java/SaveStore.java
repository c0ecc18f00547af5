/*
 * Keeps one byte array per named RMS record store at record ID 1; readRecord opens without
 * creating and gives null on a missing store or any failure, while writeRecord creates the store
 * and overwrites record 1 or adds the first record.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps one record in the record store of a given name, at record ID 1 as SaveData does.
 */
public final class SaveStore {

    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = null;
            // An empty store gives null, the same as a missing one.
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            // Any failure, including a null data array, is only logged, so callers never learn the
            // write failed.
            GameController.logError("writeRecord " + name + ": " + ex);
        }
    }
}
