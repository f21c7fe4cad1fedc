/*
 * Checks whether an emoticon pack can be stored before it is downloaded, one check at a time per
 * manager. It waits on the manager's monitor until the downloading flag is clear, claims the flag,
 * asks the server for the file's length, compares it with free record store space and reports the
 * outcome to the theme listener as a UiEvent, then clears the flag and wakes waiters.
 */
package com.ralnerex.messenger;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;

import unnamed.HandlerUI;
import unnamed.RecordStoreUtil;
import unnamed.UiEvent;
import unnamed.Theme;

final class EmoticonDownloadThread extends Thread {
    private final EmoticonManager manager;
    private final String fileName;
    private final Theme listener;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.t");
    }

    EmoticonDownloadThread(EmoticonManager manager, String fileName, Theme listener) {
        this.manager = manager;
        this.fileName = fileName;
        this.listener = listener;
    }

    public final void run() {
        HttpConnection connection = null;
        synchronized(this.manager) {
            // A loop rather than a single wait, since notifyAll wakes every waiter and only one of
            // them may claim the flag.
            while(EmoticonManager.getDownloading(manager)) {
                try {
                    manager.wait();
                } catch (InterruptedException e) {
                }
            }

            EmoticonManager.setDownloading(manager, true);
        }

        try {
            String url = (new StringBuffer()).append(EmoticonManager.emoticonPath).append(this.fileName).toString();
            connection = (HttpConnection)Connector.open(HandlerUI.QueryTheUrl(url));
            int length = (int)connection.getLength();
            int available = RecordStoreUtil.probeAvailableSize();
            // HttpConnection.getLength returns -1 when the length is unknown, which gives event 35
            // like a network error; with length 2000 and 1500 available the event is 33, with 3000
            // available it is 34 carrying both numbers.
            if(length < 1) {
                listener.onEvent(new UiEvent(null, 35, null));
            } else if(available < length) {
                listener.onEvent(new UiEvent(null, 33, null));
            } else {
                listener.onEvent(new UiEvent(null, 34, new int[]{length, available}));
            }
        } catch (IOException e) {
            listener.onEvent(new UiEvent(null, 35, null));
        } catch (SecurityException e) {
            listener.onEvent(new UiEvent(null, 35, null));
        } finally {
            if(connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }

            // Runs after a failure too, so the flag is released and waiting threads can proceed.
            synchronized(this.manager) {
                EmoticonManager.setDownloading(this.manager, false);
                this.manager.notifyAll();
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.t");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
