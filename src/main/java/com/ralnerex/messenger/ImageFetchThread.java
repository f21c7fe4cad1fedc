package com.ralnerex.messenger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

import unnamed.HandlerUI;
import unnamed.UiEvent;
import unnamed.RecordStoreUtil;
import unnamed.Theme;

final class ImageFetchThread extends Thread {
    private final Theme listener;
    private final String path;
    private final EmoticonManager loader;

    ImageFetchThread(EmoticonManager loader, String path, Theme listener) {
        this.loader = loader;
        this.path = path;
        this.listener = listener;
    }

    public final void run() {
        // go into a waiting room until we can acquire the right to start a download
        synchronized (this.loader) {
            while (EmoticonManager.getDownloading(this.loader)) {
                try {
                    this.loader.wait();
                } catch (InterruptedException e) {}
            }
            EmoticonManager.setDownloading(this.loader, true);
        }

        HttpConnection http = null;
        InputStream fin = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Send the request to the server
            String url = HandlerUI.QueryTheUrl(new StringBuffer().append(EmoticonManager.emoticonPath).append(this.path).toString());
            http = (HttpConnection) Connector.open(url);
            http.setRequestMethod("GET");
            HandlerUI.Request(http);
            // Open the input stream from the server
            fin = http.openInputStream();
            int currentByte = -1;
            // Parse the input stream from the server byte by byte
            for (int i = 0; (currentByte = fin.read()) != -1; i++) {
                // Write the data to the output stream (byte by byte)
                baos.write(currentByte);
                // Do not continue if the EmoticonManager Is to die
                if (i % 50 == 0 && EmoticonManager.getAborted(this.loader)) {
                    return;
                }
            }
        } catch (IOException ioe) {
            // Report the failure, close the connection and streams, then give up on this download.
            listener.onEvent(new UiEvent(null, 32, null));
            return;
        } catch (SecurityException e) {
            // Report the failure, close the connection and streams, then give up on this download.
            listener.onEvent(new UiEvent(null, 32, null));
            return;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception ex) {
                }
            }
            if (http != null) {
                try {
                    http.close();
                } catch (Exception ex) {
                }
            }
            // Make sure that subsequent threads are notified once this one is done processing the current URL
            synchronized (this.loader) {
                EmoticonManager.setDownloading(this.loader, false);
                this.loader.notifyAll();
            }
        }
        // When the connection has been aborted, return
        if (!EmoticonManager.getAborted(this.loader)) {
            byte[] data = baos.toByteArray();
            if (data.length > 500) {
                // Store and load the new emoticon pack
                if (RecordStoreUtil.writeRecords(path, data) && EmoticonSet.loadPack(path, true)) {
                    // Register the downloaded container
                    Messenger.getInstance().getSettings().addDownloadedPack(path);
                    // All is fine, report success
                    listener.onEvent(new UiEvent(null, 31, null));
                } else {
                    // Failed to store or load the container file. Abort.
                    listener.onEvent(new UiEvent(null, 32, null));
                }
            } else {
                // Failed to download the container file. Abort.
                listener.onEvent(new UiEvent(null, 32, null));
            }
            try {
                // We're done with the ByteArrayOutputStream, close it before we exit.
                baos.close();
            } catch (IOException e) {
                // Do nothing - There is nothing we can do
            }
            return;
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.u");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.u");
    }
}
