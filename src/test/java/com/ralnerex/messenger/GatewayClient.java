package com.ralnerex.messenger;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** A second user of the stand-in gateway, on plain HTTP: signs in, reads its event stream, sends messages. */
final class GatewayClient {

    /**
     * Fixed port; in GatewayConnectionTest the Wire proxy listens there and forwards to the
     * gateway's actual port.
     */
    private static final String GW = "http://127.0.0.1:18080/gw?";

    /**
     * Written by the reader thread and read by find; every access synchronizes on the list itself.
     */
    private final List<String> lines = new ArrayList<String>();
    private final String sid;
    /**
     * volatile because the stream is opened on the constructing thread and disconnected by logout,
     * possibly on another thread.
     */
    private volatile HttpURLConnection stream;

    GatewayClient(String user, String password) throws Exception {
        String res = get("cmd=login&v=2&status=NLN&user=" + user + "&pass=" + password);
        sid = field(res, "sid");
        stream = (HttpURLConnection) new URL(GW + "cmd=stream&sid=" + sid).openConnection();
        final InputStream in = stream.getInputStream();
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // Reads until the stream ends; any exception, such as the one after logout
                    // disconnects, ends the thread quietly.
                    for (String line; (line = r.readLine()) != null;) {
                        synchronized (lines) {
                            lines.add(line);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends a message from the own account acc on net to the account to; returns the answer line. */
    String send(String net, String acc, String to, String text) throws Exception {
        // URLEncoder turns spaces into '+' and a literal '+' into "%2B"; replacing '+' with "%20"
        // sends spaces without relying on '+' being decoded as a space.
        return get("cmd=msg&sid=" + sid + "&net=" + net + "&acc=" + acc + "&to=" + to + "&text="
                + URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
    }

    void status(String status, String pm) throws Exception {
        get("cmd=status&sid=" + sid + "&status=" + status + "&pm=" + URLEncoder.encode(pm, "UTF-8").replace("+", "%20"));
    }

    /** POSTs data with a command (setavatar, upload); returns the answer line. */
    String post(String command, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GW + "cmd=" + command + "&sid=" + sid).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(data);
        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
        return r.readLine();
    }

    void logout() throws Exception {
        get("cmd=logout&sid=" + sid);
        // Closing the stream connection ends the reader thread's loop.
        stream.disconnect();
    }

    /** Waits for a stream line of type t in which every name=value pair given stands. */
    void await(String t, String... pairs) {
        AppDriver.await(() -> find(t, pairs) != null);
    }

    String find(String t, String... pairs) {
        synchronized (lines) {
            for (String line : lines) {
                if (field(line, "t").equals(t)) {
                    boolean all = true;
                    // pairs alternate name and value, e.g. ("from", x, "text", y); all must match,
                    // and an odd count throws ArrayIndexOutOfBoundsException.
                    for (int i = 0; i < pairs.length; i += 2) {
                        all &= pairs[i + 1].equals(field(line, pairs[i]));
                    }
                    if (all) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    static String field(String line, String name) {
        // substring(1) drops the leading '#'. Only the first '=' splits a pair, so "eq=a=b" yields
        // "a=b", and pairs with no '=' or an empty name are skipped. A missing name gives ""
        // rather than null.
        for (String pair : line.substring(1).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    // '+' is first turned into "%2B" so URLDecoder keeps it as a plus instead of
                    // decoding it to a space.
                    return URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    private static String get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(GW + query).openConnection();
        BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
        String last = "";
        // Only the last answer line is kept and checked.
        for (String line; (line = r.readLine()) != null;) {
            last = line;
        }
        assertTrue("answer of " + query + ": " + last, last.startsWith("#t=res"));
        return last;
    }
}
