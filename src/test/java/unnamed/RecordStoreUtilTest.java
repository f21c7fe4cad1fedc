package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreUtilTest {

    @BeforeClass
    public static void host() {
        MicroEmu.setUp();
    }

    @Before
    public void empty() {
        RecordStoreUtil.deleteAllRecordStores();
    }

    @Test
    public void writesReadsBackListsAndDeletes() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        assertTrue(RecordStoreUtil.writeRecords("pack", data));
        assertTrue(RecordStoreUtil.writeRecords("language", "x=y".getBytes()));
        assertArrayEquals(data, RecordStoreUtil.readRecords("pack"));
        String[] stores = RecordStore.listRecordStores();
        Arrays.sort(stores);
        assertEquals("[language, pack]", Arrays.toString(stores));

        assertTrue(RecordStoreUtil.writeRecords("pack", new byte[] {7}));
        assertArrayEquals(new byte[] {7}, RecordStoreUtil.readRecords("pack"));

        RecordStoreUtil.deleteRecordStores("pack");
        assertNull(RecordStoreUtil.readRecords("pack"));
        RecordStoreUtil.deleteAllRecordStores();
        assertNull(RecordStore.listRecordStores());

        // a phone with small stores spreads the data over pack, pack_1, ... pack_11
        for (int i = 0; i < 12; i++) {
            RecordStore store = RecordStore.openRecordStore(i == 0 ? "pack" : "pack_" + i, true);
            store.addRecord(new byte[] {(byte) i}, 0, 1);
            store.closeRecordStore();
        }
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, RecordStoreUtil.readRecords("pack"));
    }
}
