package unnamed;

/** Thrown to a stream reader whose stream the ConnectionWatchdog gave up on; the reader then leaves quietly. */
public final class WatchdogException extends Exception {

    public WatchdogException() {
    }
}
