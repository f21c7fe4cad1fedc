package unnamed;

/** A node of the contact tree: a group (AdItem), a contact (ChatEntry) or a line of text (ValueNode). */
public interface TreeNode {

    void setTextCache(MessageTextCache cache);

    void handleEvent(UiEvent event);

    boolean hasSubItems();

    AdItem getParent();

    void setParent(AdItem parent);

    int getDepth();
}
