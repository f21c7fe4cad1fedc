package unnamed;

import java.util.Hashtable;

import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiResources;

import calrarel.CalraRel;

public final class MessageTextCache {
    static { CalraRel.classLoaded("cz"); }
    
    private Hashtable cache = new Hashtable();
  
    public MessageTextCache(AdItem listener) {
        listener.setTextCache(this);
    }

    public final void clear() {
        this.cache.clear();
    }

    public final Object[] formatParts(TreeNode node, int width, boolean flag, int prefixWidth) {
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line == null) {
            TreeNode target = node;
            if ((node instanceof DelegatingItem)) {
                target = ((DelegatingItem)target).getDelegate();
                line = (NodeTextEntry)this.cache.get(target);
            }
            if (line == null) {
                line = new NodeTextEntry(target);
                target.setTextCache(this);
                this.cache.put(target, line);
            }
        }
        return line.getParts(width, flag, prefixWidth);
    }

    public static Object[] formatMessage(TreeNode node, int width, boolean flag) {
        UiResources ui = UiResources.getInstance();
        int kind = nodeKind(node);
        Object[] parts;
        if ((node instanceof ChatEntry))
        {
            ChatEntry chat = (ChatEntry)node;
            String text = buildStatusText(chat, false);
            String[] lines = ui.wrapText(text, width, chat.getContact().getAccount(), kind);
            if (lines.length > 1)
            {
                parts = RichText.wrap(kind, ui, width, text, chat.getContact().getAccount());
            }
            else
            {
                RichText part = new RichText(lines[0], chat.getContact().getAccount());
                parts = part.toElements(true);
            }
            return parts;
        }
        if ((node instanceof AdItem))
        {
            AdItem item = (AdItem)node;
            AdItem target2 = item;
            boolean delta = flag;

            String prefix = "";

            // empty groups get their own tree icon, the others show the expanded or collapsed one
            prefix = (prefix = "") + ((target2 instanceof RecentChatList) || target2.getContactCount() - (delta ? target2.getOfflineCount() : 0) != 0 ? target2.isExpanded() ? "`itree.3/1` " : "`itree.3/0` " : "`itree.3/2` ");


            String line = prefix + target2.toString();
            if (target2.getCountMode() == 2) {
                line = line + " (" + (target2.getContactCount() - target2.getOfflineCount()) + "/" + target2.getContactCount() + ")";
            } else if (target2.getCountMode() == 1) {
                line = line + " (" + target2.getContactCount() + ")";
            }
            int maxW = width;
            if (ui.measureString(line, Network.UNKNOWN, nodeKind(node)) > maxW) {
                int paren = line.lastIndexOf('(');
                if (paren != -1)
                {
                    String before = line.substring(0, paren - 1);
                    String paren_part = line.substring(paren - 1);
                    Object[] tree_parts = RichText.wrap(kind, ui, maxW - ui.measureString(paren_part, Network.UNKNOWN, nodeKind(node)), before, Network.UNKNOWN);
                    Object[] ret = new Object[tree_parts.length + 1];
                    System.arraycopy(tree_parts, 0, ret, 0, tree_parts.length);
                    ret[tree_parts.length] = paren_part;
                    return ret;
                }
                else
                {
                    return RichText.wrap(kind, ui, maxW, line, Network.UNKNOWN);
                }
            }
            else
            {
                RichText part2 = new RichText(line);
                return part2.toElements(true);
            }
        }
        else
        {
            return null;
        }
    }

    protected static String buildStatusText(ChatEntry c, boolean b)
    {
        String message = "";
        message = message + (c.isMuted() ? "`istatus_blocked_" + c.getContact().getAccount().getProtocolId() + "` " : "`i" + c.getStatus().getIconName() + "_" + c.getContact().getAccount().getProtocolId() + "` ");
        message = message + (c.isUnread() ? "`istar` " : "");
        message = message + (b ? c.getTitle() : c.getDisplayText());
        return message;
    }

    public final void invalidate(TreeNode node) {
        if (node instanceof DelegatingItem) {
            node = ((DelegatingItem)node).getDelegate();
        }
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line != null)
            line.invalidate();
    }

    public static void staticSuperCleaningRoutine() {}
    public static int nodeKind(TreeNode node)
    {
        return ((node instanceof AdItem)) ? 1 : 0;
    }

    public static void staticClinitSuperClone() { CalraRel.classLoaded("cz"); }
}
