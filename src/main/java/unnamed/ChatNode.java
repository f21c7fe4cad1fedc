package unnamed;

import com.ralnerex.messenger.Conversation;

/** The tab of a conversation: its children are the chat lines (the conversation's history). */
public class ChatNode extends TabPage {

    private Conversation conversation;
    private boolean unread;

    public ChatNode(String contactId) {
        super(contactId, "", "", null);
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /** The tab titles (rich-text markup). */
    public void setLabels(String title, String shortTitle) {
        this.title = title;
        this.shortTitle = shortTitle;
    }

    public boolean isUnread() {
        return unread;
    }

    /** Unread pages get a mark on their tab. */
    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** It is the selected tab of its TabControl. */
    public boolean isActive() {
        return getParent() instanceof TabControl && ((TabControl) getParent()).getCurrentTab() == this;
    }

    /** The Conversation. */
    public Object getData() {
        return conversation;
    }
}
