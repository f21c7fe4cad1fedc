package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

import unnamed.CachedImage;
import unnamed.RecordStoreUtil;

public final class EmoticonSet {
    private static BackgroundTaskQueue loadQueue;
    private static ContainerImage currentImage;
    private static Hashtable groupsByName = new Hashtable();
    private static Hashtable emoticonsByCode = new Hashtable();
    private Hashtable nodesByKey = new Hashtable();
    private Vector sortedKeys = new Vector();
    private Vector matchedNodes = new Vector();
    private final Network network;

    private EmoticonSet(Network network) {
        if (loadQueue == null) {
            loadQueue = BackgroundTaskQueue.getInstance();
        }
        this.network = network;
    }

    public static EmoticonSet getInstance(Network network) {
        if (network != null) {
            if (network.getEmoticons() == null) {
                network.setEmoticons(new EmoticonSet(network));
            }
            return network.getEmoticons();
        }
        return getInstance(Network.UNKNOWN);
    }

    /**
     * Returns the image for an emoticon code, keeping only the most recently used container image loaded.
     */
    public static Image getImage(String code) {
        if (currentImage != null && currentImage == emoticonsByCode.get(code)) {
            return currentImage.getImage();
        }
        if (currentImage != null) {
            // unload the previously used image
            currentImage.unload();
        }
        if ((currentImage = (ContainerImage) emoticonsByCode.get(code)) != null) {
            return currentImage.getImage();
        }
        return null;
    }

    /**
     * Retrieve the XtraPack file of a network unless it is ignored.
     * 
     * @param network
     *            The network for which to get an emoticon pack name.
     * @return The name of the emoticon pack, or null.
     */
    public static String getPackFile(Network network) {
        String xtrapack;
        if (!Messenger.getInstance().getSettings().isIgnored(xtrapack = network.getXtraPackFile())) {
            return xtrapack;
        } else {
            return null;
        }
    }

    public final Vector getKeys() {
        return this.sortedKeys;
    }

    public final Vector getMatchedNodes() {
        return this.matchedNodes;
    }

    public final CachedImage getNode(Object key) {
        return (CachedImage) this.nodesByKey.get(key);
    }

    /**
     * Adds an emoticon code to the named group and to the keys sorted by descending length.
     */
    private void addEntry(String code, String groupName) {
        if (code != null && groupName != null && code.length() != 0 && groupName.length() != 0) {
            // find the node with the specified label
            CachedImage node = (CachedImage) groupsByName.get(groupName);
            if (node == null) {
                groupsByName.put(groupName, node = new CachedImage(groupName));
            }
            // register the code with the group
            if (node.setCodeIfAbsent(this.network, code)) {
                this.matchedNodes.addElement(node);
            }
            // update the list of keys sorted by descending length (binary insertion)
            if (this.nodesByKey.put(code, node) == null) {
                int keyCount = this.sortedKeys.size();
                int length = code.length();
                if (keyCount == 0) {
                    this.sortedKeys.addElement(code);
                } else {
                    int bot = 0;
                    int top = keyCount;
                    int mid = (top + 0) / 2;
                    while (true) {
                        if (mid == 0) {
                            mid = ((String) this.sortedKeys.elementAt(0)).length() >= length ? mid + 1 : mid;
                            break;
                        }
                        if (mid == bot) {
                            mid++;
                            break;
                        }
                        int midValue;
                        if ((midValue = ((String) this.sortedKeys.elementAt(mid)).length()) == length) {
                            break;
                        }
                        if (midValue > length) {
                            bot = mid;
                        } else {
                            top = mid;
                        }
                        mid = (bot + top) / 2;
                    }
                    this.sortedKeys.insertElementAt(code, mid);
                }
            }
        }
    }

    public static void notifyUpdated(CachedImage group) {
        if (loadQueue != null) {
            loadQueue.enqueue(group);
        }
    }

    public static boolean loadPack(String location, boolean userDownloaded) {
        InputStream input = null;
        int position = 0;
        int packLength = -1;
        try {
            // Load the XtraPack file ; If necessary get it from the record store.
            byte[] data;
            if (userDownloaded) {
                // Get the file from the record store
                if ((data = RecordStoreUtil.readRecords(location)) != null) {
                    input = new ByteArrayInputStream(data);
                    packLength = data.length;
                }
            } else {
                // Get the XtraPack from the jar file.
                input = CalraRel.getResourceAsStream(AppMIDlet.getInstance().getClass(), location, "com.ralnerex.messenger.v");
            }
            if (input == null) {
                CalraRel.out.println("Unable to find the images container.");
                return false;
            }
            // Wrap the input stream in a DataInputStream because some data in the file is in UTF8 and DataInputStream can decode that for us.
            DataInputStream dataInput = new DataInputStream(input);
            // Read the Xtrapack magic
            String magic = dataInput.readUTF();
            position += 2 + magic.getBytes("UTF-8").length;
            // Make sure it is an emoticon pack
            if (!magic.equals("ralneRexEmoticonPack")) {
                CalraRel.out.println("This file is not a Chatterbox Emoticon Pack");
                return false;
            }
            // Read the header
            String header = dataInput.readUTF();
            position += 2 + header.getBytes("UTF-8").length;
            // Get the number of images and groups to load
            int groupCount = dataInput.readInt();
            position += 4;
            int imageCount = dataInput.readInt();
            position += 4;
            // Read in the groups
            for (int i = 0; i < groupCount; i++) {
                String protocol = dataInput.readUTF();
                position += 2 + protocol.getBytes("UTF-8").length;
                String emoticonCode = dataInput.readUTF();
                position += 2 + emoticonCode.getBytes("UTF-8").length;
                String name = dataInput.readUTF();
                position += 2 + name.getBytes("UTF-8").length;
                // Check if we have that protocol
                Network network = Network.findByName(protocol);
                if (network != Network.UNKNOWN || protocol.equals("GENERAL")) {
                    EmoticonSet.getInstance(network).addEntry(emoticonCode, name);
                }
            }
            // Read in the images
            for (int i = 0; i < imageCount; i++) {
                int start = position;
                String code = dataInput.readUTF();
                position += 2 + code.getBytes("UTF-8").length;
                int imageSize = dataInput.readInt();
                position += 4;
                if (imageSize < 0 || (packLength >= 0 && imageSize > packLength - position)) {
                    throw new IOException("Invalid image size");
                }
                data = new byte[imageSize];
                int offset = 0;
                while (imageSize > 0) {
                    // Get the bytes already in the buffer (we may not have read imageSize bytes on the first read)
                    int bytesReadThisPass = dataInput.read(data, offset, imageSize);
                    if (bytesReadThisPass < 0) {
                        throw new IOException("Unexpected end of pack");
                    }
                    position += bytesReadThisPass;
                    imageSize -= bytesReadThisPass;
                    offset += bytesReadThisPass;
                }
                // Map the code to the image's offset in the pack
                ContainerImage container = new ContainerImage(location, userDownloaded, start);
                emoticonsByCode.put(code, container);
            }
        } catch (IOException ioe) {
            CalraRel.out.println("Error loading emo pack");
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
        }
        return true;
    }

    /**
     * Surrounds every known emoticon code in the input with spaces.
     * 
     * @param input
     *            The string on which to operate.
     */
    public final String tokenizeCodes(String input) {
        boolean hasFound;
        StringBuffer result = new StringBuffer();
        Vector validCodes = this.sortedKeys;
        for (int i = 0; i < input.length();) {
            hasFound = false;
            // Do not attempt to find a smiley if the char is a space
            if (input.charAt(i) != ' ') {
                for (int j = 0; j < validCodes.size() && !hasFound; j++) {
                    // look for a known code starting at position i
                    String code = (String) validCodes.elementAt(j);
                    if (input.startsWith(code, i)) {
                        hasFound = true;
                        // separate the code from the preceding text
                        if (result.length() > 0 && result.charAt(result.length() - 1) != ' ') {
                            result.append(' ');
                        }
                        result.append(code);
                        i += code.length();
                        if (i < input.length() && input.charAt(i) != ' ') {
                            result.append(' ');
                        }
                    }
                }
            }
            if (!hasFound) {
                result.append(input.charAt(i++));
            }
        }
        // return the final string
        return result.toString().trim();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.v");
        groupsByName = new Hashtable();
        emoticonsByCode = new Hashtable();
    }

    public static void staticSuperCleaningRoutine() {
        currentImage = null;
        loadQueue = null;
    }

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.v");
    }
}
