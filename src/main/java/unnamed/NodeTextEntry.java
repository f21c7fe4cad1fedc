package unnamed;

/** One cached row of MessageTextCache: a node's text parts, made again when invalidated or laid out at another width. */
final class NodeTextEntry {

    private final TreeNode node;
    private Object[] parts;
    private int width;
    private boolean hideOffline;
    private int prefixWidth;

    NodeTextEntry(TreeNode node) {
        this.node = node;
    }

    Object[] getParts(int width, boolean hideOffline, int prefixWidth) {
        if (parts == null || width != this.width || hideOffline != this.hideOffline || prefixWidth != this.prefixWidth) {
            this.width = width;
            this.hideOffline = hideOffline;
            this.prefixWidth = prefixWidth;
            parts = node instanceof ValueNode ? ((ValueNode) node).getValues()
                    : MessageTextCache.formatMessage(node, width - prefixWidth, hideOffline);
        }
        return parts;
    }

    void invalidate() {
        parts = null;
    }
}
