package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** One HTTP exchange with the gateway: a one-shot request and its response, or the persistent event stream. */
final class StreamSession extends StreamListener {

    private final ServiceHandle owner;
    private final String url;
    private final boolean persistent;
    private HttpConnection connection;
    private InputStream input;
    private StreamReaderTask reader;
    private volatile boolean closed = false;
    private final long created = System.currentTimeMillis();

    // the "res" line of the response, if any
    Hashtable result;

    StreamSession(ServiceHandle owner, String url, boolean persistent) {
        this.owner = owner;
        this.url = url;
        this.persistent = persistent;
    }

    static InputStream getStream(StreamSession session) {
        return session.input;
    }

    // sends the request (a POST when there is a body) and reads the response: a one-shot one
    // here, the persistent stream on the reader's own thread
    void open(byte[] body, ProgressTracker progress) throws IOException {
        try {
            connection = (HttpConnection) Connector.open(HandlerUI.QueryTheUrl(url));
            HandlerUI.Request(connection);
            if (body != null) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream out = connection.openOutputStream();
                try {
                    for (int pos = 0; pos < body.length; pos += 1024) {
                        out.write(body, pos, Math.min(1024, body.length - pos));
                        if (progress != null) {
                            progress.setProgress(pos * 99 / body.length);
                        }
                    }
                } finally {
                    out.close();
                }
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            input = connection.openInputStream();
        } catch (IOException e) {
            closed = true;
            if (connection != null) {
                connection.close();
            }
            throw e;
        }
        reader = new StreamReaderTask(input, this, persistent ? connection : null);
        if (persistent) {
            reader.start(true);
        } else {
            reader.start(false);
            closed = true;
            connection.close();
        }
    }

    // closes the stream on a StreamCloseThread, since closing blocks while the reader waits for a byte
    void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        if (reader != null) {
            reader.stop(false);
        }
        new StreamCloseThread(this).start();
    }

    boolean isClosed() {
        return closed;
    }

    long lastActivity() {
        return reader != null ? reader.getLastActivity() : created;
    }

    public void onFlags(Hashtable flags) {
        if (flags.get("len") != null) {
            reader.startBinary(Integer.parseInt((String) flags.get("len")), flags);
        } else if ("res".equals(flags.get("t"))) {
            result = flags;
        } else {
            owner.handleFlags(flags);
        }
    }

    // keep-alive line (PING); the reader has recorded the activity
    public void onLine(String line) {
    }

    public void onBinaryData(byte[] data, Hashtable flags) {
        owner.handleBinary(data, flags);
    }

    public void onStreamFailed() {
        if (persistent) {
            closed = true;
            owner.onStreamClosed();
        }
    }
}
