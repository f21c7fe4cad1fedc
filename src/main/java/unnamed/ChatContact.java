/*
 * Holds one contact on one Network: username, display name, presence, numeric status, free-text
 * fields and a list of Message objects. A lookup key is built from a prefix (an override or the
 * network's text) plus the lowercased username, and setUsername rebuilds it. Status and username
 * changes go out to the registered StatusListeners, and a new listener is called once straight
 * away. Equality and hashing use the network and the username compared without case, so contacts
 * that differ only in case are equal.
 */
package unnamed;

import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.OnlineStatus;

import java.util.Enumeration;
import java.util.Vector;

import calrarel.CalraRel;

public final class ChatContact {

    /**
     * isOnline treats the values 1 and 2 as online.
     */
    private int status;
    private final Vector listeners;
    private final Network network;
    private String prefixOverride;
    private String statusText;
    private String username;
    private String displayName;
    private OnlineStatus presence;
    private String note = "";
    private String extra;
    private Vector messages;
    private boolean flagged = false;
    private boolean visible = true;
    private boolean dirty = false;
    private String key;
    /**
     * volatile, so a write from one thread is seen by reads in other threads.
     */
    private volatile boolean closing = false;

    static {
        CalraRel.classLoaded("p");
    }

    /**
     * Both arguments are required. The key is taken from getPrefix() here, and the username is
     * stored with its case while the key uses it lowercased.
     */
    public ChatContact(Network network, String username) {
        if (network == null || username == null) {
            throw new NullPointerException("provider or user null");
        }
        this.network = network;
        this.username = username;
        this.key = new StringBuffer().append(getPrefix()).append(username.toLowerCase()).toString();
        this.messages = new Vector();
        this.presence = OnlineStatus.online;
        this.statusText = "";
        this.listeners = new Vector();
    }

    public void addMessage(Message message) {
        messages.addElement(message);
    }

    /**
     * Linear search that returns the first message with an equal id, or null. Each stored message
     * must have a non-null id, as getId().equals is called on it.
     */
    public Message findMessage(String id) {
        final Enumeration i = messages.elements();
        Message message;
        while (i.hasMoreElements()) {
            message = (Message) i.nextElement();
            if (message.getId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    public void setStatus(int status) {
        this.status = status;
        notifyListeners();
    }

    /**
     * A listener is stored only once, but onStatusChanged is called on every add, even for one
     * already present, so it starts with the current state.
     */
    public void addListener(StatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
        listener.onStatusChanged(this);
    }

    public void removeListener(StatusListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Only setStatus and setUsername call this; setPresence, setDisplayName and the other setters
     * notify no one.
     */
    private void notifyListeners() {
        StatusListener listener;
        final Enumeration i = listeners.elements();
        while (i.hasMoreElements()) {
            listener = (StatusListener) i.nextElement();
            listener.onStatusChanged(this);
        }
    }

    public Network getNetwork() {
        return network;
    }

    public String getUsername() {
        return username;
    }

    public String getLabel() {
        return new StringBuffer().append(network.toString()).append(": ").append(username).toString();
    }

    /**
     * Unlike the constructor, this stores the name lowercased, then rebuilds the key with the
     * current prefix and notifies listeners; e.g. prefix override "X" and "Bob" give username
     * "bob" and key "Xbob".
     */
    public void setUsername(String user) {
        if (user == null) {
            throw new NullPointerException("user is null");
        }
        username = user.toLowerCase();
        key = new StringBuffer().append(getPrefix()).append(username).toString();
        notifyListeners();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The Enumeration runs over the stored Vector itself, not a copy.
     */
    public Enumeration getMessages() {
        return messages.elements();
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isOnline() {
        return status == 1
                || status == 2;
    }

    public void setPresence(OnlineStatus presence) {
        this.presence = presence;
    }

    public OnlineStatus getPresence() {
        return presence;
    }

    /**
     * Network and username joined by an underscore; unlike getKey, this ignores the prefix
     * override and keeps the username's case.
     */
    public String toString() {
        return new StringBuffer().append(network).append("_").append(username).toString();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Sets a prefix to use instead of network.toString().
     */
    public void setPrefix(String prefix) {
        // The key keeps its old prefix until setUsername rebuilds it.
        prefixOverride = prefix;
    }

    public String getPrefix() {
        if (prefixOverride != null) {
            return prefixOverride;
        }
        return network.toString();
    }

    public String getKey() {
        return key;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty(boolean dirty) {
        this.dirty = true;
    }

    public boolean isClosing() {
        return closing;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /**
     * Two contacts are equal when they share the network (same reference or equals) and their
     * usernames match without regard to case.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChatContact other = (ChatContact) obj;
        if (this.network != other.network && (this.network == null || !this.network.equals(other.network))) {
            return false;
        }
        // Usernames are never null here, since the constructor and setUsername reject null; the
        // same reference, or the same text after lowercasing, counts as a match.
        if (this.username != other.username && (this.username == null || !this.username.toLowerCase().equals(other.username.toLowerCase()))) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the lowercased username, as equals compares it, so equal contacts hash alike.
     */
    public int hashCode() {
        int hash = 3;
        hash = 97 * hash + (this.network != null ? this.network.hashCode() : 0);
        hash = 97 * hash + (this.username != null ? this.username.toLowerCase().hashCode() : 0);
        return hash;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("p");
    }

    public static void staticSuperCleaningRoutine() {}
}
