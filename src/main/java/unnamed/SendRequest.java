/*
 * Collects one gateway command: its name, name/value pairs in insertion order, and an optional
 * body. toQuery turns them into "cmd=...&name=value", with each value percent-encoded from its
 * UTF-8 bytes. Names are appended as given.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/** One command for the gateway: the cmd value, its parameters and an optional POST body. */
public final class SendRequest {

    private final String command;
    /**
     * names and values are parallel; put appends to both.
     */
    private final Vector names = new Vector();
    private final Vector values = new Vector();
    private byte[] body;

    public SendRequest(String command) {
        this.command = command;
    }

    // a parameter; null values are skipped
    public void put(String name, String value) {
        // A null value is dropped together with its name, so an absent field never appears as
        // "null".
        if (value != null) {
            names.addElement(name);
            values.addElement(value);
        }
    }

    // the payload sent as the POST body
    public void setBody(byte[] data) {
        body = data;
    }

    byte[] getBody() {
        return body;
    }

    // cmd=<command>&name=value..., each value %-encoded UTF-8
    String toQuery() {
        StringBuffer query = new StringBuffer("cmd=").append(command);
        for (int i = 0; i < names.size(); i++) {
            query.append('&').append(names.elementAt(i)).append('=').append(encode((String) values.elementAt(i)));
        }
        return query.toString();
    }

    private static String encode(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            bytes = value.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // The RFC 3986 unreserved characters are copied as they are.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~') {
                out.append((char) b);
            } else {
                // High nibble, then low nibble: a space (0x20) becomes "%20", and "é" (UTF-8 C3
                // A9) becomes "%C3%A9".
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
