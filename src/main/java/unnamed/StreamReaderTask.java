/*
 * Reads an input stream through a 2048-byte buffer, on a new thread or the caller's, and
 * dispatches to a StreamListener. Newline-terminated lines go to onLine, lines starting with '#'
 * are split into name/value flags for onFlags, and after startBinary the next bytes are gathered
 * into one array for onBinaryData. When built with an HttpConnection, it reports activity to the
 * shared ConnectionWatchdog and exits as soon as the watchdog rejects the thread. stop only sets a
 * flag, which the loop checks before each byte and which also makes closeStream do nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

public final class StreamReaderTask implements Runnable {

    private final InputStream input;
    private final StreamListener listener;
    private final HttpConnection connection;
    /**
     * Volatile because stop runs on a different thread from the reading loop.
     */
    private volatile boolean stopped = false;
    /**
     * Guarded by this object's lock; getLastActivity reads it there.
     */
    private long lastActivity = -1;
    private volatile boolean binaryMode = false;
    private byte[] binaryBuffer;
    private int binaryPos;
    private Hashtable headers;
    private boolean hasConnection = false;
    /**
     * Never changed here, so reaching the end of the stream notifies the listener unless stopped.
     */
    private boolean closeOnFail = true;

    static {
        CalraRel.classLoaded("ch");
    }

    public StreamReaderTask(InputStream input, StreamListener listener, HttpConnection aConnection) {
        this.input = input;
        this.listener = listener;
        lastActivity = System.currentTimeMillis();
        if (aConnection != null) {
            // Watchdog checks and registrations happen only when a connection was supplied.
            hasConnection = true;
            connection = aConnection;
        } else {
            connection = null;
        }
    }

    // stop the reader; the stream is then left open and no callback is made
    public final synchronized void stop(boolean isBrokenStream) {
        stopped = true;
    }


    // closes the stream unless stopped, optionally notifying the listener
    private synchronized void closeStream(boolean callListeners) {
        if (!stopped) {
            try {
                // A failure to close is ignored; the listener is still notified when asked.
                input.close();
            } catch (IOException ioe) {
            }
            if (callListeners) {
                listener.onStreamFailed();
            }
        }
    }

    // expect blob of this size
    public final void startBinary(int size, Hashtable aHeaders) {
        // A size of zero or less is ignored and text mode continues.
        if (size > 0) {
            binaryMode = true;
            binaryPos = 0;
            binaryBuffer = new byte[size];
            headers = aHeaders;
        }
    }

    // start reading, on a new thread or on the calling one
    public final void start(boolean spawnThread) {
        if (spawnThread) {
            new Thread(this).start();
        } else {
            run();
        }
    }

    // time of the last read activity
    public synchronized final long getLastActivity() {
        return lastActivity;
    }

    public final void run() {
        final int bufferSize = 2048;
        byte[] byteBuffer = new byte[bufferSize];
        int bPos = 0;
        int bSize = 0;
        StringBuffer textBuffer = new StringBuffer();
        int b = 0;
        lastActivity = System.currentTimeMillis();

        int throttle = 0;
        ConnectionWatchdog watchdog = ConnectionWatchdog.getInstance();
        // Ends at end of stream or when stopped; errors and watchdog rejection return from inside.
        while (b != -1 && !stopped) {
            try {
                // refill the buffer when exhausted
                if (bPos >= bSize) {
                    // The read may fill less than the buffer; bSize records how many bytes are
                    // valid.
                    bSize = input.read(byteBuffer, 0, byteBuffer.length);
                    bPos = 0;
                    if (bSize == -1) {
                        // End of stream leaves the loop and reaches closeStream(closeOnFail).
                        break;
                    }
                }
                b = (byteBuffer[bPos++] & 0xFF);
                if (hasConnection) {
                    try {
                        watchdog.checkThread(Thread.currentThread());
                    } catch (WatchdogException e) {
                        // A rejected thread returns without closing the stream or notifying
                        // anyone.
                        return;
                    }
                }
            } catch (IOException ioe) {
                if (hasConnection) {
                    try {
                        watchdog.checkThread(Thread.currentThread());
                    } catch (WatchdogException e) {
                        closeStream(false);
                        return;
                    }
                }
                // A read error with the watchdog still accepting the thread closes the stream and
                // calls onStreamFailed.
                closeStream(true);
                return;
            }

            // handle this byte..
            if (b != -1) {
                // The timestamp and watchdog are refreshed once per 102 bytes: throttle counts 0
                // to 101 before it resets.
                if (throttle++ > 100) {
                    throttle = 0;
                    synchronized (this) {
                        lastActivity = System.currentTimeMillis();
                    }
                    if (hasConnection) {
                        watchdog.registerActivity(Thread.currentThread(), connection);
                    }
                }

                // binary mode?
                if (binaryMode) {
                    binaryBuffer[binaryPos++] = (byte) b;
                    if (binaryPos == binaryBuffer.length) {
                        // The full array is delivered with its headers, then the reader returns to
                        // text mode and drops its reference.
                        listener.onBinaryData(binaryBuffer, headers);
                        binaryMode = false;
                        binaryBuffer = null;
                    }
                } else {// COMMAND/TEXT processing mode
                    // Only byte 10 ends a line, so a carriage return stays in the text; empty
                    // lines are skipped.
                    if (b == 10) { // end of line
                        if (textBuffer.length() > 0) {

                            // response/report?
                            if (textBuffer.charAt(0) == '#') {
                                // parse flags
                                String headerLine = textBuffer.toString();
                                Hashtable flags = new Hashtable();
                                int flagPos = 0;
                                int flagLen = headerLine.length();
                                // Example: "#a=1;b=2;" yields a=1 and b=2, since each name starts
                                // one past the '#' or ';'. A pair needs a following ';' to be
                                // kept, so "#a=1;b=2" yields only a.
                                while (flagPos < flagLen) {
                                    // read "name" part
                                    int flagNameStartPos = flagPos + 1;
                                    while (flagPos < flagLen && headerLine.charAt(flagPos) != '=') {
                                        flagPos++;
                                    }
                                    int flagValueStartPos;
                                    int flagNameEndPos = flagPos;
                                    if (flagPos < flagLen) {
                                        flagValueStartPos = flagPos + 1;
                                        while (flagPos < flagLen && headerLine.charAt(flagPos) != ';') {
                                            flagPos++;
                                        }
                                    } else {
                                        break; // no more processing
                                    }

                                    // valid range?
                                    if (flagNameStartPos < flagLen && flagNameEndPos < flagLen && flagValueStartPos < flagLen && flagPos < flagLen) {
                                        String name = headerLine.substring(flagNameStartPos, flagNameEndPos);
                                        String value = headerLine.substring(flagValueStartPos, flagPos);
                                        value = StreamListener.decodeValue(value);
                                        // Values are decoded first, then each backquote becomes an
                                        // apostrophe.
                                        flags.put(name, value.replace('`', '\''));
                                    } else {
                                        break; // no more processing
                                    }
                                }
                                // Parsing happens even after stop, but the flags are not
                                // delivered.
                                if (!stopped) {
                                    listener.onFlags(flags);
                                }
                            } else {
                                if (!stopped) {
                                    listener.onLine(textBuffer.toString());
                                }
                                // Yields after each text line so other threads get a turn.
                                Thread.yield();
                            }

                            textBuffer.delete(0, textBuffer.length());
                            synchronized (this) {
                                lastActivity = System.currentTimeMillis();
                            }
                            if (hasConnection) {
                                watchdog.registerActivity(Thread.currentThread(), connection);
                            }
                        }
                    } else {
                        // Each byte becomes the char with the same code 0 to 255, so a multi-byte
                        // character arrives as several chars.
                        textBuffer.append((char) b);
                    }
                }
            } // handle byte
        }

        closeStream(closeOnFail);
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("ch");
    }

    public static void staticSuperCleaningRoutine() {}
}
