package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.ralnerex.messenger.AppMIDlet;

import calrarel.CalraRel;

/** The hook every outgoing HTTP request of the app passes through: the URL to open and the common headers. */
public final class HandlerUI {

    static {
        CalraRel.classLoaded("HandlerUI");
    }

    // the URL to open for an app URL; this host opens it unchanged
    public static String QueryTheUrl(String url) {
        return url;
    }

    // sets the common request headers
    public static void Request(HttpConnection connection) throws IOException {
        AppMIDlet midlet = AppMIDlet.getInstance();
        connection.setRequestProperty("User-Agent", midlet.getAppProperty("MIDlet-Name") + "/" + midlet.getAppProperty("MIDlet-Version")
                + " Profile/MIDP-2.0 Configuration/CLDC-1.1");
    }

    // GETs an app URL through the hooks and returns the body, telling its progress to the given tracker (may be null)
    public static byte[] get(String url, ProgressTracker progress) throws IOException {
        HttpConnection http = (HttpConnection) Connector.open(QueryTheUrl(url));
        InputStream in = null;
        try {
            Request(http);
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            long length = http.getLength();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            in = http.openInputStream();
            for (int read; (read = in.read(buffer)) != -1;) {
                body.write(buffer, 0, read);
                if (progress != null && length > 0) {
                    progress.setProgress((int) (100 * body.size() / length));
                }
            }
            return body.toByteArray();
        } finally {
            if (in != null) {
                in.close();
            }
            http.close();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("HandlerUI");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
