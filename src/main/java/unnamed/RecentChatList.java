package unnamed;

/** The "most recent chats" group: aliases (DelegatingItem) of the contacts last chatted with, in the order added. */
public final class RecentChatList extends AdItem {

    public RecentChatList(String title) {
        super(title, null, null);
    }

    public void addEntry(ChatEntry entry) {
        super.addEntry(new DelegatingItem(entry));
    }

    // the list was rebuilt
    public void refresh() {
        invalidate();
    }
}
