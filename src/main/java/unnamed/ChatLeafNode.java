package unnamed;

/** The placeholder item of a conversation, under its ChatNode. */
public class ChatLeafNode {

    private ChatNode parent;

    public ChatLeafNode(String id, String text, Object data) {
    }

    public void setParent(ChatNode parent) {
        this.parent = parent;
    }
}
