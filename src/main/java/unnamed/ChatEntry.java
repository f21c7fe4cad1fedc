package unnamed;

import java.util.Vector;

import com.ralnerex.messenger.OnlineStatus;

/** One buddy of one of the user's IM accounts (ChatContact): a contact row of the contact tree. */
public class ChatEntry implements TreeNode {

    private final ChatContact contact;
    private final String id;
    private String title;
    private OnlineStatus status;
    private long timestamp;
    private boolean unread;
    private boolean muted;
    private boolean active;
    private String subtitle;
    private String note;
    private Message lastMessage;
    private int messageCount;
    private long lastActivity;
    private AdItem adItem;
    // the tree nodes that show this entry; they hear about its changes
    private final Vector adItems = new Vector();
    private MessageTextCache textCache;
    private AdItem parent;

    public ChatEntry(ChatContact contact, String id) {
        this.contact = contact;
        this.id = id;
        this.title = id;
        this.status = OnlineStatus.offline;
    }

    // the row text is stale and the nodes showing the entry may re-sort and recount
    private void changed() {
        if (textCache != null) {
            textCache.invalidate(this);
        }
        for (int i = 0; i < adItems.size(); i++) {
            ((AdItem) adItems.elementAt(i)).updateEntry(this);
        }
    }

    public void addAdItem(AdItem item) {
        adItems.addElement(item);
    }

    public void removeAdItem(AdItem item) {
        adItems.removeElement(item);
    }

    // resets the chat state: unread flag, last message and message count
    public void clear() {
        unread = false;
        lastMessage = null;
        messageCount = 0;
        changed();
    }

    public String getId() {
        return id;
    }

    public ChatContact getContact() {
        return contact;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public void setTitle(String title) {
        this.title = title != null ? title : id;
        changed();
    }

    public void setStatus(OnlineStatus status) {
        this.status = status;
        changed();
    }

    public OnlineStatus getStatus() {
        return status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        changed();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
        changed();
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message message) {
        lastMessage = message;
        messageCount++;
    }

    // the name as the contact list shows it
    public String getDisplayText() {
        return title;
    }

    // the row is selected: its chat is the active one (isActive)
    public void setSelected(boolean selected) {
        active = selected;
    }

    public void setAdItem(AdItem item) {
        adItem = item;
    }

    // the buddy's server-side group; its label is the group name
    public AdItem getAdItem() {
        return adItem;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setTextCache(MessageTextCache cache) {
        textCache = cache;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        changed();
    }

    public boolean isMuted() {
        return muted;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long time) {
        lastActivity = time;
    }

    public final void handleEvent(UiEvent event) {}

    public final boolean hasSubItems() {
        return false;
    }

    public final AdItem getParent() {
        return parent;
    }

    public final void setParent(AdItem parent) {
        this.parent = parent;
    }

    public final int getDepth() {
        return 1 + parent.getDepth();
    }

    // same account and same id (ignoring case); an alias (DelegatingItem) only equals an alias
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatEntry other = (ChatEntry) o;
        return contact.equals(other.contact) && id.toLowerCase().equals(other.id.toLowerCase());
    }

    public int hashCode() {
        return 97 * contact.hashCode() + id.toLowerCase().hashCode();
    }
}
