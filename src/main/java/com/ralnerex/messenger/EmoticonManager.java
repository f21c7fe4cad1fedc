/*
 * Entry point for emoticon packs: each request starts its own thread, one kind to check a pack's
 * size and one to fetch it, each given this manager. The downloading flag, read and written
 * through the static accessors while EmoticonDownloadThread holds this object's monitor, lets
 * those checks run one at a time.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.Theme;

public final class EmoticonManager {
    public static String emoticonPath;
    private volatile boolean downloading = false;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.r");
        // Base URL for pack files: the resourceurl setting plus /emos/, to which a file name is
        // appended.
        EmoticonManager.emoticonPath = UiResources.getInstance().getSetting("resourceurl") + "/emos/";
    }

    public EmoticonManager() {
        new Vector();
        new Vector();
    }

    private synchronized boolean isAborted() {
        return false;
    }

    public final void checkPackSize(Theme theme, String fileName) {
        (new EmoticonDownloadThread(this, fileName, theme)).start();
    }

    public final void downloadPack(Theme theme, String fileName) {
        (new ImageFetchThread(this, fileName, theme)).start();
    }

    static boolean getDownloading(EmoticonManager manager) {
        return manager.downloading;
    }

    static boolean setDownloading(EmoticonManager manager, boolean downloading) {
        manager.downloading = downloading;
        return downloading;
    }

    static boolean getAborted(EmoticonManager manager) {
        return manager.isAborted();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.r");
        EmoticonManager.emoticonPath = UiResources.getInstance().getSetting("resourceurl") + "/emos/";
    }

    public static void staticSuperCleaningRoutine() {
    }
}
