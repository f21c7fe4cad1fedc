package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.CalraRel;

public final class RecordStoreUtil {
    static { CalraRel.classLoaded("dd"); }
    private RecordStoreUtil(){}

    public static boolean writeRecords(String s, byte[] buffer) {
        RecordStore rs = null;
        deleteRecordStores(s);
        try {
            int chunkIdx = 1;      
            int pos = 0;
            String recordName = s;
            rs = CalraRel.openRecordStore(recordName, true, "dd");

            // data that does not fit is spread over the stores s, s_1, s_2, ...
            for (; (buffer.length - pos) > rs.getSizeAvailable(); rs = CalraRel.openRecordStore(recordName, true, "dd"))
            {
                int av = rs.getSizeAvailable();
                if (av < 8) throw new RecordStoreException("Size < 8");
                rs.addRecord(buffer, pos, av);
                pos += av;
                rs.closeRecordStore();
                recordName = s + "_" + chunkIdx++;
            }
            rs.addRecord(buffer, pos, buffer.length - pos);
        } catch (RecordStoreException e) { return false; }
        
        finally
        {
            try 
            { 
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreException e1) { }
        }
        return true;
    }

    private static boolean storeExists(String s)
    {
        boolean flag = true;
        RecordStore rs = null;
        try {
            rs = CalraRel.openRecordStore(s, false, "dd");
        } catch (RecordStoreException e) {
            return false;
        }

        try
        {
            if (rs != null) rs.closeRecordStore();
        }
        catch (RecordStoreException closeException) { }
        return flag;
    }

    public static void deleteRecordStores(String s)
    {
        try
        {
            // the numbered stores go too when the first one is already gone
            try
            {
                CalraRel.deleteRecordStore(s, "dd");
            } catch (RecordStoreException notFound) { }
            int chunkIdx = 1;           
            String recordName = s + "_" + chunkIdx;
            while (storeExists(recordName))
            {            
                CalraRel.deleteRecordStore(recordName, "dd");
                recordName = s + "_" + ++chunkIdx;
            }

            return;
        } catch(RecordStoreException recordstoreexception) {
            return;
        }
    }

    public static byte[] readRecords(String s)
    {
        RecordStore rs = null;
        byte chunks[][] = new byte[10][];
        int chunkCount = 0;
        int pos = 0;
        int chunkIdx = 1;
        String recordName = s;
        try {
             rs = CalraRel.openRecordStore(recordName, false, "dd");
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement())
            {
                chunks[chunkCount++] = rs.getRecord(re.nextRecordId());
                pos += chunks[chunkCount - 1].length;
            }

            recordName = s + "_" + chunkIdx;
            while (storeExists(recordName))           
            {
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
                recordName = s + "_" + ++chunkIdx;
            }

        } catch (RecordStoreException recordstoreexception) {
        } finally
        {
            try
            {            
                if (rs != null) rs.closeRecordStore();           
            }
            catch (RecordStoreException recordstoreexception1) { }
        }
        
        if (chunkCount < 2) return chunks[0];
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
            rs = CalraRel.openRecordStore("temp_test", true, "dd");
            int size = rs.getSizeAvailable();
            rs.closeRecordStore();
            CalraRel.deleteRecordStore("temp_test", "dd");
            return size;
        } catch (RecordStoreException recordstoreexception) {
            return -1;
        }
    }

    public static void deleteAllRecordStores()
    {
        String allStores[] = CalraRel.listRecordStores("dd");
        if (allStores == null) return;
        for (int i = 0; i < allStores.length; i++)       
            try { CalraRel.deleteRecordStore(allStores[i], "dd"); } catch (RecordStoreException recordstoreexception) { }
    }

    public static void staticSuperCleaningRoutine() {}
    public static void staticClinitSuperClone() { CalraRel.classLoaded("dd"); }
}
