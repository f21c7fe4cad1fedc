package unnamed;

import java.io.IOException;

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
    public static void Request(HttpConnection c) throws IOException {
        AppMIDlet midlet = AppMIDlet.getInstance();
        c.setRequestProperty("User-Agent", midlet.getAppProperty("MIDlet-Name") + "/" + midlet.getAppProperty("MIDlet-Version")
                + " Profile/MIDP-2.0 Configuration/CLDC-1.1");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("HandlerUI");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
