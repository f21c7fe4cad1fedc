package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

import unnamed.FileEntry;
import unnamed.MicroEmu;
import unnamed.PhotoExplorer;
import unnamed.UiEvent;

/** The photo browser lists folders and pictures of MicroEmulator's JSR-75 file system. */
public class PhotoExplorerTest {

    private final Vector<UiEvent> events = new Vector<>();

    /** The listing the browser reports for dir: each name with its type. */
    private Map<String, Integer> list(PhotoExplorer explorer, FileEntry dir) {
        events.clear();
        explorer.refreshAsync(dir);
        AppDriver.await(() -> events.size() == 1);
        UiEvent e = events.get(0);
        assertEquals(95, e.getId());
        assertSame(dir, e.getData());
        assertSame(dir, explorer.getCurrentDir());
        Vector<?> children = (Vector<?>) e.getPayload();
        if (children == null) {
            return null;
        }
        Map<String, Integer> names = new TreeMap<>();
        for (Object child : children) {
            names.put(((FileEntry) child).getName(), ((FileEntry) child).getType());
        }
        return names;
    }

    @Test
    public void listsOnlyFoldersAndPictures() throws Exception {
        File root = new File("target/photo-fs");
        File c = new File(root, "c");
        new File(c, "holiday").mkdirs();
        for (String name : new String[] {"cat.JPG", "dog.png", "notes.txt"}) {
            new File(c, name).createNewFile();
        }
        MicroEmu.setUp();
        new org.microemu.cldc.file.FileSystem().registerImplementation(
                Collections.singletonMap("fsRoot", root.getAbsolutePath()));
        AppDriver app = AppDriver.start();
        try {
            PhotoExplorer explorer = PhotoExplorer.getInstance();
            explorer.addListener(events::add);

            FileEntry top = explorer.getCurrentDir();
            assertEquals("{c/=0}", String.valueOf(list(explorer, top)));
            FileEntry drive = (FileEntry) ((Vector<?>) events.get(0).getPayload()).get(0);
            assertEquals("{cat.JPG=1, dog.png=2, holiday/=0}", String.valueOf(list(explorer, drive)));
            assertNull(list(explorer, new FileEntry(drive.getUrl() + "gone/", "gone/", 0, drive)));
        } finally {
            app.exit();
        }
    }
}
