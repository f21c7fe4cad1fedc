/*
 * Runs PhotoExplorer.refreshDirectory for one FileEntry on its own thread, so the thread that
 * starts it does not wait for the refresh.
 */
package unnamed;

import calrarel.CalraRel;

final class ResourceLoadThread extends Thread {
     static { CalraRel.classLoaded("db"); }
    private final PhotoExplorer explorer;
    private final FileEntry request;
    ResourceLoadThread(PhotoExplorer explorer, FileEntry entry) { this.explorer = explorer; request = entry; }
    public final void run() { PhotoExplorer.refreshDirectory(explorer, request); }
    public static void staticSuperCleaningRoutine() { } 
    public static void staticClinitSuperClone()     { CalraRel.classLoaded("db"); }
}
