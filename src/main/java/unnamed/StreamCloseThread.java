/*
 * Closes a StreamSession's stream on a separate thread and then tells the service handle that the
 * stream is closed.
 */
package unnamed;

import java.io.IOException;

import com.ralnerex.messenger.Messenger;

import calrarel.CalraRel;

final class StreamCloseThread extends Thread {
    static { CalraRel.classLoaded("d"); }
    
    private final StreamSession source;
    StreamCloseThread(StreamSession session) { source = session; }
    public final void run()
    {
        // With no stream the close is skipped and close errors are ignored; onStreamClosed is
        // called in every case.
        if (StreamSession.getStream(source) != null)
            try {
                StreamSession.getStream(source).close();
            }
            catch(IOException e) { }
        Messenger.getInstance().getServiceHandle().onStreamClosed();
    }

    public static void staticClinitSuperClone() { CalraRel.classLoaded("d"); }
    public static void staticSuperCleaningRoutine() { } 
}
