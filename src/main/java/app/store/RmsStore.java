/*
 * Wraps a MIDP record store that is opened by name, and created if it does not exist, with every
 * exception caught and printed. saveRecord adds a record while the store is empty and otherwise
 * overwrites the given record id. loadState reads five big-endian ints from record 1 into a
 * RecordData.
 */
package app.store;

import app.record.RecordData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RmsStore {

    private RecordStore store;
    private String storeName;
    
    public RmsStore(String name) {
        this.storeName = name;
        try {
            // If opening fails, store stays null. Later calls then fail inside their try blocks,
            // and the exception is printed.
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean isEmpty() {
        try {
            if (this.store.getNumRecords() <= 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure counts as empty, so saveRecord then tries to add a record.
        return true;
    }

    public final void saveRecord(byte[] bytes, int positionRecord) {
        try {
            if (isEmpty()) {
                // When the store is empty, positionRecord is ignored. The added record gets id 1,
                // the first id a record store assigns.
                this.store.addRecord(bytes, 0, bytes.length);
            } else {
                this.store.setRecord(positionRecord, bytes, 0, bytes.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final byte[] loadRecord(int positionRecord) {
        byte[] bytes = null;
        try {
            bytes = this.store.getRecord(positionRecord);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reads five ints in a fixed order from record 1. The writer must emit them in the order
     * of RecordData's fields.
     */
    public final void loadState(RecordData s, int position) {
        if (isEmpty()) {
            return;
        }
        byte[] bytes = loadRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(bais);
        try {
            s.bestScore = in.readInt();
            s.bestTime1 = in.readInt();
            s.bestTime2 = in.readInt();
            s.bestTime3 = in.readInt();
            s.bestTime4 = in.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void close() {
        try {
            this.store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
