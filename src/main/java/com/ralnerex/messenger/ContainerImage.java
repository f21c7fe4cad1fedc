/*
 * Lazily loads one image from a container stream: the bundled resource, or, for user-downloaded
 * containers, the bytes stored in the record store under the same name. At the given offset the
 * container holds a UTF string, which is skipped, then an int length and that many bytes of image
 * data. The decoded image is kept until unload drops it, so the next getImage reads it again.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.RecordStoreUtil;

public final class ContainerImage {
    private final String resourceName;
    private final int offset;
    private final boolean userDownloaded;
    private Image image;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.o");
    }

    public ContainerImage(String resName, boolean userDownloaded, int offset) {
        this.resourceName = resName;
        this.offset = offset;
        this.userDownloaded = userDownloaded;
    }

    public final void unload() {
        this.image = null;
    }

    public final Image getImage() {
        if(this.image == null) {
            InputStream stream = null;

            try {
                if(this.userDownloaded) {
                    byte[] data;
                    if((data = RecordStoreUtil.readRecords(this.resourceName)) != null) {
                        stream = new ByteArrayInputStream(data);
                    }
                } else {
                    stream = CalraRel.getResourceAsStream(AppMIDlet.getInstance().getClass(), this.resourceName, "com.ralnerex.messenger.o");
                }

                // A missing container is reported and null returned; the finally block still runs
                // but has nothing to close.
                if(stream == null) {
                    CalraRel.out.println("Unable to find the images container.");
                    return this.image;
                }

                DataInputStream input;
                (input = new DataInputStream(stream)).skip(this.offset);
                input.readUTF();
                int remaining;
                byte[] bytes = new byte[remaining = input.readInt()];
                int position = 0;

                // read may return fewer bytes than asked, so the loop advances position until the
                // whole length is in the buffer.
                while(remaining > 0) {
                    int read = input.read(bytes, position, remaining);
                    remaining -= read;
                    position += read;
                }

                this.image = Image.createImage(bytes, 0, bytes.length);
            } catch (IOException e) {
                CalraRel.out.println("Error loading image file");
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }

            }
        }

        return this.image;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.o");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
