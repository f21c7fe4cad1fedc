/*
 * Tracks the reader threads of the event stream in one shared instance: a reader calls
 * registerActivity as data arrives, and a timer task runs check every 15 s, moving any live thread
 * idle for more than 90 s from the activity table to the expired list. The reader learns of this
 * through checkThread, which throws once for each expiry. Both tables are guarded by the instance
 * lock, and the service handle is told after that lock is released.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import com.ralnerex.messenger.Messenger;

/** Notices that the gateway's event stream has stalled (no byte for 90 s) and reports it to the ServiceHandle. */
public final class ConnectionWatchdog {

    private static final long IDLE_LIMIT = 90000;

    private static ConnectionWatchdog instance;

    // reader thread -> time of its last activity
    private final Hashtable activity = new Hashtable();
    /**
     * Threads whose stream was given up on but that have not yet been told through checkThread.
     */
    private final Vector expired = new Vector();

    private ConnectionWatchdog() {
        // First check after 15 s, then every 15 s, so a stall is noticed between 90 and 105 s
        // after the last activity.
        new Timer().schedule(new TimerTask() {
            public void run() {
                check();
            }
        }, 15000, 15000);
    }

    public static synchronized ConnectionWatchdog getInstance() {
        if (instance == null) {
            instance = new ConnectionWatchdog();
        }
        return instance;
    }

    /**
     * Overwrites the thread's time, and also puts an expired thread back under watch.
     */
    public synchronized void registerActivity(Thread thread, HttpConnection connection) {
        activity.put(thread, new Long(System.currentTimeMillis()));
    }

    // throws (once) if the watchdog gave up on this thread's stream
    public synchronized void checkThread(Thread thread) throws WatchdogException {
        // removeElement both tests and clears the entry, so only the first call after an expiry
        // throws.
        if (expired.removeElement(thread)) {
            throw new WatchdogException();
        }
    }

    private void check() {
        boolean stalled = false;
        synchronized (this) {
            long now = System.currentTimeMillis();
            // The keys are copied first because entries are removed inside the loop, which would
            // disturb a live enumeration of the table.
            Vector threads = new Vector();
            for (Enumeration e = activity.keys(); e.hasMoreElements();) {
                threads.addElement(e.nextElement());
            }
            for (int i = 0; i < threads.size(); i++) {
                Thread thread = (Thread) threads.elementAt(i);
                if (!thread.isAlive()) {
                    activity.remove(thread);
                } else if (now - ((Long) activity.get(thread)).longValue() > IDLE_LIMIT) {
                    activity.remove(thread);
                    expired.addElement(thread);
                    stalled = true;
                }
            }
            // Walks backwards so removals don't shift entries not yet visited; dead threads that
            // never called checkThread are dropped here.
            for (int i = expired.size() - 1; i >= 0; i--) {
                if (!((Thread) expired.elementAt(i)).isAlive()) {
                    expired.removeElementAt(i);
                }
            }
        }
        // Called once per check however many threads stalled, and outside the synchronized block
        // so the handle runs without the watchdog's lock.
        if (stalled) {
            ServiceHandle handle = Messenger.getInstance().getServiceHandle();
            if (handle != null) {
                handle.onStreamClosed();
            }
        }
    }
}
