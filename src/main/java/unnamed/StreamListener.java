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
    public static String decodeValue(String value) {
        byte[] bytes = new byte[value.length()];
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '%') {
                bytes[length++] = (byte) Integer.parseInt(value.substring(i + 1, i + 3), 16);
                i += 2;
            } else {
                bytes[length++] = (byte) ch;
            }
        }
        try {
            return new String(bytes, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, length);
        }
    }
}
