package unnamed;

import calrarel.CalraRel;

final class ResourceLoadThread extends Thread {
     static { CalraRel.classLoaded("db"); }
    private final PhotoExplorer loader;
    private final FileEntry request;
    ResourceLoadThread(PhotoExplorer photoexplorer, FileEntry entry) { loader = photoexplorer; request = entry; }
    public final void run() { PhotoExplorer.refreshDirectory(loader, request); }
    public static void staticSuperCleaningRoutine() { } 
    public static void staticClinitSuperClone()     { CalraRel.classLoaded("db"); }
}
