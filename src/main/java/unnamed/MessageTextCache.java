/*
 * Turns tree nodes into drawable text parts: a ChatEntry becomes status icon, unread star and
 * text, and an AdItem group becomes tree icon, name and an optional contact count. formatParts
 * keeps one NodeTextEntry per node in a Hashtable, keyed by the real node, so a DelegatingItem
 * shares its delegate's entry. invalidate marks one entry stale and clear drops them all.
 */
package unnamed;

import java.util.Hashtable;

import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiResources;

import calrarel.CalraRel;

public final class MessageTextCache {
    static { CalraRel.classLoaded("cz"); }
    
    private Hashtable cache = new Hashtable();
  
    /**
     * Registers itself on the root group when constructed.
     */
    public MessageTextCache(AdItem root) {
        root.setTextCache(this);
    }

    public final void clear() {
        this.cache.clear();
    }

    public final Object[] formatParts(TreeNode node, int width, boolean hideOffline, int prefixWidth) {
        // Looks up the node itself first, then its delegate; new entries are stored under the
        // delegate, so a DelegatingItem never becomes a key.
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line == null) {
            TreeNode target = node;
            if (node instanceof DelegatingItem) {
                target = ((DelegatingItem)target).getDelegate();
                line = (NodeTextEntry)this.cache.get(target);
            }
            if (line == null) {
                line = new NodeTextEntry(target);
                // The node is told which cache holds its entry.
                target.setTextCache(this);
                this.cache.put(target, line);
            }
        }
        return line.getParts(width, hideOffline, prefixWidth);
    }

    public static Object[] formatMessage(TreeNode node, int width, boolean hideOffline) {
        UiResources ui = UiResources.getInstance();
        int kind = nodeKind(node);
        Object[] parts;
        if (node instanceof ChatEntry)
        {
            ChatEntry chat = (ChatEntry)node;
            String text = buildStatusText(chat, false);
            // Wrapped once only to count lines: multi-line text goes through RichText.wrap, and a
            // single line becomes one set of elements.
            String[] lines = ui.wrapText(text, width, chat.getContact().getNetwork(), kind);
            if (lines.length > 1)
            {
                parts = RichText.wrap(kind, ui, width, text, chat.getContact().getNetwork());
            }
            else
            {
                parts = new RichText(lines[0], chat.getContact().getNetwork()).toElements(true);
            }
            return parts;
        }
        if (node instanceof AdItem)
        {
            AdItem group = (AdItem)node;

            // empty groups get their own tree icon, the others show the expanded or collapsed one
            String prefix = (group instanceof RecentChatList) || group.getContactCount() - (hideOffline ? group.getOfflineCount() : 0) != 0 ? group.isExpanded() ? "`itree.3/1` " : "`itree.3/0` " : "`itree.3/2` ";


            String line = prefix + group.toString();
            // Count mode 2 shows online over total, e.g. 10 contacts with 3 offline give (7/10);
            // mode 1 shows the total, (10); other modes add nothing.
            if (group.getCountMode() == 2) {
                line = line + " (" + (group.getContactCount() - group.getOfflineCount()) + "/" + group.getContactCount() + ")";
            } else if (group.getCountMode() == 1) {
                line = line + " (" + group.getContactCount() + ")";
            }
            // When too wide, the text before the last '(' and its leading space is wrapped into
            // the width left after the count, and the count is appended whole as the last part, so
            // it is never split.
            if (ui.measureString(line, Network.UNKNOWN, nodeKind(node)) > width) {
                int paren = line.lastIndexOf('(');
                if (paren != -1)
                {
                    String before = line.substring(0, paren - 1);
                    String paren_part = line.substring(paren - 1);
                    Object[] tree_parts = RichText.wrap(kind, ui, width - ui.measureString(paren_part, Network.UNKNOWN, nodeKind(node)), before, Network.UNKNOWN);
                    Object[] ret = new Object[tree_parts.length + 1];
                    System.arraycopy(tree_parts, 0, ret, 0, tree_parts.length);
                    ret[tree_parts.length] = paren_part;
                    return ret;
                }
                else
                {
                    return RichText.wrap(kind, ui, width, line, Network.UNKNOWN);
                }
            }
            else
            {
                return new RichText(line).toElements(true);
            }
        }
        else
        {
            // Other node types have no text.
            return null;
        }
    }

    /**
     * Builds marked-up text: a blocked icon when muted, otherwise the status icon, each suffixed
     * with the network's protocol id, then a star if unread, then the title or the display text.
     */
    protected static String buildStatusText(ChatEntry entry, boolean useTitle)
    {
        String message = "";
        message = message + (entry.isMuted() ? "`istatus_blocked_" + entry.getContact().getNetwork().getProtocolId() + "` " : "`i" + entry.getStatus().getIconName() + "_" + entry.getContact().getNetwork().getProtocolId() + "` ");
        message = message + (entry.isUnread() ? "`istar` " : "");
        message = message + (useTitle ? entry.getTitle() : entry.getDisplayText());
        return message;
    }

    /**
     * Resolves a DelegatingItem to its delegate, the same key formatParts uses; nodes with no
     * entry are ignored.
     */
    public final void invalidate(TreeNode node) {
        if (node instanceof DelegatingItem) {
            node = ((DelegatingItem)node).getDelegate();
        }
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line != null)
            line.invalidate();
    }

    public static void staticSuperCleaningRoutine() {}
    /**
     * Style kind passed to measuring and wrapping: 1 for groups, 0 for every other node.
     */
    public static int nodeKind(TreeNode node)
    {
        return ((node instanceof AdItem)) ? 1 : 0;
    }

    public static void staticClinitSuperClone() { CalraRel.classLoaded("cz"); }
}
