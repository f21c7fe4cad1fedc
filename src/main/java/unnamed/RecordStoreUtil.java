/*
 * Stores one byte array across a chain of RMS record stores named storeName, storeName_1,
 * storeName_2 and so on, one record per store, and reads the chain back in the same order. Writing
 * clears the old chain first. Reading and deleting both walk the numbered names from 1 up to the
 * first name that does not open. A scratch store is used to probe free space, and
 * deleteAllRecordStores removes every listed store.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.CalraRel;

public final class RecordStoreUtil {
    static { CalraRel.classLoaded("dd"); }
    private RecordStoreUtil(){}

    /**
     * Returns false on any RecordStoreException and true once the last part is added.
     */
    public static boolean writeRecords(String storeName, byte[] buffer) {
        RecordStore rs = null;
        deleteRecordStores(storeName);
        try {
            int chunkIdx = 1;      
            int pos = 0;
            String recordName = storeName;
            rs = CalraRel.openRecordStore(recordName, true, "dd");

            // data that does not fit is spread over the stores storeName, storeName_1, storeName_2, ...
            for (; (buffer.length - pos) > rs.getSizeAvailable(); rs = CalraRel.openRecordStore(recordName, true, "dd"))
            {
                // Each full store gets one record of exactly its free size: with 10000 bytes and
                // 6000 free, 6000 go here and the remaining 4000 to storeName_1 if they fit there.
                int available = rs.getSizeAvailable();
                // A store with fewer than 8 bytes free ends the write with false instead of
                // looping on.
                if (available < 8) throw new RecordStoreException("Size < 8");
                rs.addRecord(buffer, pos, available);
                pos += available;
                rs.closeRecordStore();
                recordName = storeName + "_" + chunkIdx++;
            }
            rs.addRecord(buffer, pos, buffer.length - pos);
        } catch (RecordStoreException e) { return false; }
        
        finally
        {
            try 
            { 
                // Closes whichever store is open at the end, on failure too.
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreException e) { }
        }
        return true;
    }

    /**
     * A store exists if it opens without being created.
     */
    private static boolean storeExists(String storeName)
    {
        boolean exists = true;
        RecordStore rs = null;
        try {
            rs = CalraRel.openRecordStore(storeName, false, "dd");
        } catch (RecordStoreException e) {
            return false;
        }

        try
        {
            if (rs != null) rs.closeRecordStore();
        }
        catch (RecordStoreException closeException) { }
        return exists;
    }

    public static void deleteRecordStores(String storeName)
    {
        try
        {
            // the numbered stores go too when the first one is already gone
            try
            {
                // A missing first store is not an error.
                CalraRel.deleteRecordStore(storeName, "dd");
            } catch (RecordStoreException notFound) { }
            int chunkIdx = 1;           
            String recordName = storeName + "_" + chunkIdx;
            // Deletes storeName_1, storeName_2 and so on until a name does not exist.
            while (storeExists(recordName))
            {            
                CalraRel.deleteRecordStore(recordName, "dd");
                recordName = storeName + "_" + ++chunkIdx;
            }

            return;
        } catch(RecordStoreException e) {
            return;
        }
    }

    public static byte[] readRecords(String storeName)
    {
        RecordStore rs = null;
        // Holds one record per store; starts with room for 10 and doubles when full.
        byte chunks[][] = new byte[10][];
        int chunkCount = 0;
        int pos = 0;
        int chunkIdx = 1;
        String recordName = storeName;
        try {
             rs = CalraRel.openRecordStore(recordName, false, "dd");
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Only the first record of each store is read, matching the single record writeRecords
            // adds.
            if (re.hasNextElement())
            {
                chunks[chunkCount++] = rs.getRecord(re.nextRecordId());
                pos += chunks[chunkCount - 1].length;
            }

            recordName = storeName + "_" + chunkIdx;
            while (storeExists(recordName))           
            {
                // storeExists has opened and closed the next store; now the current one is closed
                // and the next opened for reading.
                rs.closeRecordStore();
                rs = CalraRel.openRecordStore(recordName, false, "dd");
                re = rs.enumerateRecords(null, null, false);

                if (re.hasNextElement())
                {
                    if (chunkCount == chunks.length)
                    {
                        byte grown[][] = new byte[chunkCount * 2][];
                        System.arraycopy(chunks, 0, grown, 0, chunkCount);
                        chunks = grown;
                    }
                    chunks[chunkCount++] = rs.getRecord(re.nextRecordId());
                    pos += chunks[chunkCount - 1].length;
                }
                recordName = storeName + "_" + ++chunkIdx;
            }

        } catch (RecordStoreException e) {
        } finally
        {
            try
            {            
                if (rs != null) rs.closeRecordStore();           
            }
            catch (RecordStoreException e) { }
        }
        
        // With no parts or one part, that record is returned as is; a missing first store gives
        // null.
        if (chunkCount < 2) return chunks[0];
        // pos holds the sum of all part lengths, so result is sized exactly before the parts are
        // copied in order.
        byte result[] = new byte[pos];
        pos = 0;
        for (int j = 0; j < chunkCount; j++)
        {
            System.arraycopy(chunks[j], 0, result, pos, chunks[j].length);
            pos += chunks[j].length;
        }

        return result;
    }

    public static int probeAvailableSize()
    {
        RecordStore rs = null;
        try
        {
            // Opens a scratch store only to read its free space and then deletes it; -1 means the
            // probe failed.
            rs = CalraRel.openRecordStore("temp_test", true, "dd");
            int size = rs.getSizeAvailable();
            rs.closeRecordStore();
            CalraRel.deleteRecordStore("temp_test", "dd");
            return size;
        } catch (RecordStoreException e) {
            return -1;
        }
    }

    public static void deleteAllRecordStores()
    {
        // A null list means there is nothing to delete; each failed delete is ignored so the
        // others still run.
        String allStores[] = CalraRel.listRecordStores("dd");
        if (allStores == null) return;
        for (int i = 0; i < allStores.length; i++)       
            try { CalraRel.deleteRecordStore(allStores[i], "dd"); } catch (RecordStoreException e) { }
    }

    public static void staticSuperCleaningRoutine() {}
    public static void staticClinitSuperClone() { CalraRel.classLoaded("dd"); }
}
