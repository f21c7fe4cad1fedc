/*
 * A single shared explorer browses the phone's file system and loads picture files for its
 * listeners. refreshAsync starts one thread per request: a ResourceLoadThread for a directory
 * entry (type 0) or an ImageDecodeThread for any other entry. The static helpers take the explorer
 * as an argument and do the work. They list a directory and keep only folders and picture files,
 * read a file within a size limit, check a JPEG's decoded size, and send the loaded-file event.
 * refreshDirectory records the listed directory as currentDir under the explorer's monitor. Every
 * listener call runs under the Messenger's lock.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.Messenger;

/**
 * The photo browser: lists the phone's file system (JSR-75) and loads picture files on its threads
 * (ResourceLoadThread, ImageDecodeThread), reporting to its listeners with event 95 (directory listed:
 * data = the directory, payload = Vector of FileEntry or null) and 96 (file loaded: data = preview Image
 * or null, payload = the file's bytes or null).
 */
public final class PhotoExplorer {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static PhotoExplorer instance;

    /**
     * Holds Theme listeners; addListener skips one that is already present, judged by
     * Vector.contains, which uses equals.
     */
    private final Vector listeners = new Vector();

    /**
     * The starting entry has a null URL, which makes refreshDirectory list the file system roots
     * instead of opening a connection.
     */
    private FileEntry currentDir = new FileEntry(null, "/", 0, null);

    private PhotoExplorer() {
    }

    /**
     * Synchronized so that two threads calling this for the first time at once cannot create two
     * instances.
     */
    public static synchronized PhotoExplorer getInstance() {
        if (instance == null) {
            instance = new PhotoExplorer();
        }
        return instance;
    }

    public static boolean isFileApiSupported() {
        // The JSR-75 platform sets this property only when the FileConnection API is present, so
        // null means no file access.
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    public void addListener(Theme listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized FileEntry getCurrentDir() {
        return currentDir;
    }

    /** Lists a directory, or loads a picture file, on a thread of its own. */
    public void refreshAsync(FileEntry entry) {
        // refreshDirectory gives type 0 to names ending in "/", type 1 to JPEGs and type 2 to PNG
        // or GIF files.
        if (entry.getType() == 0) {
            new ResourceLoadThread(this, entry).start();
        } else {
            new ImageDecodeThread(this, entry).start();
        }
    }

    private void notifyListeners(UiEvent event) {
        // ServiceHandle delivers its UI events under the same lock, so listeners never run
        // alongside those events.
        synchronized (Messenger.getInstance().getLock()) {
            for (int i = 0; i < listeners.size(); i++) {
                ((Theme) listeners.elementAt(i)).onEvent(event);
            }
        }
    }

    /**
     * On any failure the payload is null, but currentDir still moves to dir and event 95 is still
     * sent.
     */
    static void refreshDirectory(PhotoExplorer explorer, FileEntry dir) {
        Vector children = new Vector();
        FileConnection connection = null;
        try {
            Enumeration names;
            if (dir.getUrl() == null) {
                names = FileSystemRegistry.listRoots();
            } else {
                connection = (FileConnection) Connector.open(dir.getUrl(), Connector.READ);
                names = connection.list();
            }
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String url = (dir.getUrl() == null ? "file:///" : dir.getUrl()) + name;
                // the file API ignores list filters, so the pictures are picked here
                String lower = name.toLowerCase();
                // The trailing "/" is tested on the original name and the extensions on the
                // lower-cased copy, so "IMG.JPG" matches; every other file is dropped.
                if (name.endsWith("/")) {
                    children.addElement(new FileEntry(url, name, 0, dir));
                } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                    children.addElement(new FileEntry(url, name, 1, dir));
                } else if (lower.endsWith(".png") || lower.endsWith(".gif")) {
                    children.addElement(new FileEntry(url, name, 2, dir));
                }
            }
        } catch (IOException e) {
            children = null;
        } catch (SecurityException e) {
            // JSR-75 throws SecurityException when file access is refused; this is treated like an
            // I/O failure.
            children = null;
        } finally {
            // The connection is closed even when listing failed partway through.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        // Written under the explorer's monitor to match the synchronized getCurrentDir.
        synchronized (explorer) {
            explorer.currentDir = dir;
        }
        explorer.notifyListeners(new UiEvent(explorer, 95, dir, children));
    }

    /**
     * Returns the whole file, or null when its size is unknown (negative), larger than maxBytes,
     * or when opening or reading fails.
     */
    static byte[] readFileFor(PhotoExplorer explorer, FileEntry entry, int maxBytes) {
        FileConnection connection = null;
        InputStream in = null;
        try {
            connection = (FileConnection) Connector.open(entry.getUrl(), Connector.READ);
            long size = connection.fileSize();
            // The size is checked before the allocation, so an oversized file is never allocated;
            // after this test the int cast cannot overflow.
            if (size < 0 || size > maxBytes) {
                return null;
            }
            byte[] data = new byte[(int) size];
            in = connection.openInputStream();
            int offset = 0;
            int read;
            // One read may return fewer bytes than asked for, so reads repeat until the array is
            // full or the stream ends.
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Whether the JPEG's decoded bitmap (4 bytes a pixel, size read from its first SOFn segment) fits in maxBytes. */
    static boolean isSmallJpeg(PhotoExplorer explorer, byte[] jpeg, int maxBytes) {
        // A JPEG must begin with the start-of-image marker FF D8.
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            return false;
        }
        int pos = 2;
        // Requiring pos + 8 < length keeps every byte a frame header reads (up to pos + 8) inside
        // the array.
        while (pos + 8 < jpeg.length) {
            // Each segment has to start with FF; any other byte ends the scan with false.
            if ((jpeg[pos] & 0xFF) != 0xFF) {
                return false;
            }
            int marker = jpeg[pos + 1] & 0xFF;
            // FF fill bytes before a marker are skipped one at a time.
            if (marker == 0xFF) {
                pos++;
                continue;
            }
            // C0 to CF are start-of-frame markers, except C4 (Huffman tables), C8 and CC, which
            // are not frames.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                // A frame header holds the marker, a 2-byte length, one precision byte, then the
                // height and width as big-endian 16-bit values at pos+5..pos+8.
                long height = ((jpeg[pos + 5] & 0xFF) << 8) | (jpeg[pos + 6] & 0xFF);
                long width = ((jpeg[pos + 7] & 0xFF) << 8) | (jpeg[pos + 8] & 0xFF);
                // For example, 640x480 needs 640*480*4 = 1,228,800 bytes; longs keep a 65535x65535
                // product from overflowing.
                return width * height * 4 <= maxBytes;
            }
            // Skips the 2 marker bytes plus the segment length, which counts its own two length
            // bytes: a length of 16 at pos 2 moves pos to 20.
            pos += 2 + (((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF));
        }
        // The data ran out before a frame header was found.
        return false;
    }

    static void notifyImageLoaded(PhotoExplorer explorer, byte[] data, Image preview) {
        // Event 96 carries the preview as data and the file bytes as the payload.
        explorer.notifyListeners(new UiEvent(explorer, 96, preview, data));
    }
}
