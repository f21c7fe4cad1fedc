/*
 * Reads one file for PhotoExplorer on its own thread, sets memory limits from the free heap after
 * a garbage collection, and reports the bytes back through notifyImageLoaded, together with a
 * decoded Image when decoding was tried and worked.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class ImageDecodeThread extends Thread {
   static { CalraRel.classLoaded("dc"); }
    private final PhotoExplorer explorer;
    private final FileEntry request;
    ImageDecodeThread(PhotoExplorer explorer, FileEntry entry) { this.explorer = explorer; request = entry; }
    public final void run() 
    {
        System.gc();
        long freeMem = Runtime.getRuntime().freeMemory();
        // The limits are a sixth and a ninth of free memory: with 900000 bytes free, 150000 for
        // reading and 100000 for the decode check.
        int largeThreshold = (int)(freeMem / 6L);
        int smallThreshold = (int)(freeMem / 9L);
        byte[] fileBytes = PhotoExplorer.readFileFor(explorer, request, largeThreshold);
        if(fileBytes != null)
        {
            Image image = null;
            // Only entries of type 1 that pass the isSmallJpeg check are decoded; a failed decode
            // still reports the bytes with a null image.
            if(request.getType() == 1 && PhotoExplorer.isSmallJpeg(explorer, fileBytes, smallThreshold))
            {
                try
                {
                    image = Image.createImage(fileBytes, 0, fileBytes.length);
                }
                catch(IllegalArgumentException e) { }
            }
            PhotoExplorer.notifyImageLoaded(explorer, fileBytes, image);
        }
        else
        {
            // A failed read is reported as null bytes and a null image.
            PhotoExplorer.notifyImageLoaded(explorer, null, null);
        }
    }

    public static void staticSuperCleaningRoutine() {}
    public static void staticClinitSuperClone() { CalraRel.classLoaded("dc"); }
}
