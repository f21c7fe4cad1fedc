package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/** Receives what a StreamReaderTask reads: flag lines, plain lines, binary blobs and the end of the stream. */
public abstract class StreamListener {

    public abstract void onFlags(Hashtable flags);

    public abstract void onLine(String line);

    public abstract void onBinaryData(byte[] data, Hashtable flags);

    public abstract void onStreamFailed();

    // %XX to byte XX, any other char to its low byte, then the bytes read as UTF-8
    public static String decodeValue(String v) {
        byte[] bytes = new byte[v.length()];
        int n = 0;
        for (int i = 0; i < v.length(); i++) {
            char ch = v.charAt(i);
            if (ch == '%') {
                bytes[n++] = (byte) Integer.parseInt(v.substring(i + 1, i + 3), 16);
                i += 2;
            } else {
                bytes[n++] = (byte) ch;
            }
        }
        try {
            return new String(bytes, 0, n, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, n);
        }
    }
}
