package unnamed;

import java.util.Hashtable;

import com.ralnerex.messenger.Protocol;
import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiToolkit;

import calrarel.CalraRel;

public final class MessageTextCache {
    static { CalraRel.classLoaded("cz"); }
    
    private Hashtable cache = new Hashtable();
  
    public MessageTextCache(GroupNode listener) {
        listener.setTextCache(this);
    }

    public final void clear() {
        this.cache.clear();
    }

    public final Object[] formatParts(TreeNode node, int width, boolean flag, int prefixWidth) {
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line == null) {
            TreeNode target = node;
            if ((node instanceof AliasNode)) {
                target = ((AliasNode)target).getDelegate();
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
        UiToolkit ui = UiToolkit.getInstance();
        int kind = nodeKind(node);
        Object[] parts;
        if ((node instanceof Contact))
        {
            Contact chat = (Contact)node;
            String text = buildStatusText(chat, false);
            String[] lines = ui.wrapText(text, width, chat.getAccount().getProtocol(), kind);
            if (lines.length > 1)
            {
                parts = RichText.wrap(kind, ui, width, text, chat.getAccount().getProtocol());
            }
            else
            {
                RichText part = new RichText(lines[0], chat.getAccount().getProtocol());
                parts = part.toParts(true);
            }
            return parts;
        }
        if ((node instanceof GroupNode))
        {
            GroupNode item = (GroupNode)node;
            GroupNode target2 = item;
            boolean delta = flag;

            String prefix = "";

            // empty groups get their own tree icon, the others show the expanded or collapsed one
            prefix = (prefix = "") + ((target2 instanceof PersistentGroupNode) || target2.getContactCount() - (delta ? target2.getOfflineCount() : 0) != 0 ? target2.isExpanded() ? "`itree.3/1` " : "`itree.3/0` " : "`itree.3/2` ");


            String line = prefix + target2.toString();
            if (target2.getCountMode() == 2) {
                line = line + " (" + (target2.getContactCount() - target2.getOfflineCount()) + "/" + target2.getContactCount() + ")";
            } else if (target2.getCountMode() == 1) {
                line = line + " (" + target2.getContactCount() + ")";
            }
            int maxW = width;
            if (ui.measureString(line, Protocol.UNKNOWN, nodeKind(node)) > maxW) {
                int paren = line.lastIndexOf('(');
                if (paren != -1)
                {
                    String before = line.substring(0, paren - 1);
                    String paren_part = line.substring(paren - 1);
                    Object[] tree_parts = RichText.wrap(kind, ui, maxW - ui.measureString(paren_part, Protocol.UNKNOWN, nodeKind(node)), before, Protocol.UNKNOWN);
                    Object[] ret = new Object[tree_parts.length + 1];
                    System.arraycopy(tree_parts, 0, ret, 0, tree_parts.length);
                    ret[tree_parts.length] = paren_part;
                    return ret;
                }
                else
                {
                    return RichText.wrap(kind, ui, maxW, line, Protocol.UNKNOWN);
                }
            }
            else
            {
                RichText part2 = new RichText(line);
                return part2.toParts(true);
            }
        }
        else
        {
            return null;
        }
    }

    protected static String buildStatusText(Contact c, boolean b)
    {
        String message = "";
        message = message + (c.isBlocked() ? "`istatus_blocked_" + c.getAccount().getProtocol().getId() + "` " : "`i" + c.getStatus().getIconName() + "_" + c.getAccount().getProtocol().getId() + "` ");
        message = message + (c.isStarred() ? "`istar` " : "");
        message = message + (b ? c.getName() : c.getNameFormatter().format(c));
        return message;
    }

    public final void invalidate(TreeNode node) {
        if (node instanceof AliasNode) {
            node = ((AliasNode)node).getDelegate();
        }
        NodeTextEntry line = (NodeTextEntry)this.cache.get(node);
        if (line != null)
            line.invalidate();
    }

    public static void staticSuperCleaningRoutine() {}
    public static int nodeKind(TreeNode node)
    {
        return ((node instanceof GroupNode)) ? 1 : 0;
    }

    public static void staticClinitSuperClone() { CalraRel.classLoaded("cz"); }
}
