/*
 * Flattens the recent chats and the contact tree into one list of rows, which is rebuilt on each
 * layout. Collapsed groups hide their children, and offline contacts are hidden when that flag is
 * set. A group row gets a pale fill, and a contact row adds its subtitle in small type under the
 * name. The MessageTextCache formats each row's parts, and row heights are worked out again on
 * each paint, each selection and each pointer hit rather than stored. Only the selected index
 * survives a relayout, and it is clamped to the new row count.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.OnlineStatus;
import com.ralnerex.messenger.RecentChats;

/**
 * The contact list: the recent chats, then Messenger's contact tree (groups and their
 * contacts, as the list mode arranges them), one row per node with its status icon and name and, for a
 * contact, its personal message. UP/DOWN move the selection, FIRE opens or closes a group, and on a
 * contact sends event 1 with the contact as data.
 */
public final class Alert extends UiComponent {

    private static final int INDENT = 8;

    private MessageTextCache cache;
    private boolean hideOffline;
    private Vector rows = new Vector();
    private int selected;

    public Alert(String id, Theme theme) {
        super(id, theme);
        setFocusable(true);
    }

    /** List mode (0 by account, 1 by group, 2 flat), sort order (0 recent, 1 name), 1 to hide offline contacts. */
    public void configure(int mode, int order, int hideOfflineFlag) {
        this.hideOffline = hideOfflineFlag == 1;
        Messenger.getInstance().rebuildContactTree(mode, order);
    }

    /** The contact tree was rebuilt: its text is drawn afresh. */
    public void reset() {
        cache = new MessageTextCache(Messenger.getInstance().getContactTree());
        selected = 0;
    }

    private void collectRows() {
        rows = new Vector();
        // The recent-chat list goes in as a single tree node, so it adds a group row with its own
        // children if it is an AdItem.
        addRows(RecentChats.getInstance().getChatList());
        for (Enumeration e = Messenger.getInstance().getContactTree().getNodes(); e.hasMoreElements();) {
            addRows((TreeNode) e.nextElement());
        }
        // Keeps the selection inside the new list: if the rows shrink from 10 to 4 while row 7 is
        // selected, row 3 is selected. An empty list gives -1 here, which the next check turns
        // into 0.
        if (selected >= rows.size()) {
            selected = rows.size() - 1;
        }
        if (selected < 0) {
            selected = 0;
        }
    }

    private void addRows(TreeNode node) {
        if (node instanceof AdItem) {
            AdItem group = (AdItem) node;
            rows.addElement(group);
            if (group.isExpanded()) {
                for (Enumeration e = group.getNodes(); e.hasMoreElements();) {
                    addRows((TreeNode) e.nextElement());
                }
            }
        } else if (!hideOffline || ((ChatEntry) node).getStatus() != OnlineStatus.offline) {
            rows.addElement(node);
        }
    }

    protected void layoutContent() {
        // The cache is built on the first layout if reset has not yet been called.
        if (cache == null) {
            reset();
        }
        collectRows();
        contentHeight = 0;
        for (int i = 0; i < rows.size(); i++) {
            contentHeight += rowHeight((TreeNode) rows.elementAt(i));
        }
    }

    private int rowHeight(TreeNode node) {
        // The two extra pixels give the row one pixel above its text, as drawn at y + 1 in
        // paintContent, and one below. A non-empty subtitle adds a line of font type 2.
        int h = resources.getMaxHeight(parts(node), MessageTextCache.nodeKind(node)) + 2;
        if (node instanceof ChatEntry && ((ChatEntry) node).getSubtitle() != null
                && ((ChatEntry) node).getSubtitle().length() > 0) {
            h += resources.getLineHeight(2);
        }
        return h;
    }

    private Object[] parts(TreeNode node) {
        int indent = indent(node);
        Object[] parts = cache.formatParts(node, width - 2 * paddingLeft, hideOffline, indent);
        return parts == null ? new Object[0] : parts;
    }

    private static int indent(TreeNode node) {
        // Group rows are not indented. A contact right under the root is at depth 1 and gets 0,
        // while one inside a group is at depth 2 and is indented 8 pixels.
        return node instanceof AdItem ? 0 : INDENT * (node.getDepth() - 1);
    }

    protected void paintContent(Graphics g) {
        int y = top + paddingTop;
        for (int i = 0; i < rows.size(); i++) {
            TreeNode node = (TreeNode) rows.elementAt(i);
            int h = rowHeight(node);
            int kind = MessageTextCache.nodeKind(node);
            // The highlight gradient appears only while the list has focus; an unfocused list
            // shows no selected row.
            if (i == selected && isFocused()) {
                com.ralnerex.messenger.UiResources.fillGradient(g, left, y, width, h,
                        resources.pickColor(com.ralnerex.messenger.UiResources.colorsAlt),
                        resources.pickColor(com.ralnerex.messenger.UiResources.colorsDeep));
            } else if (node instanceof AdItem) {
                g.setColor(0xe8eef7);
                g.fillRect(left, y, width, h);
            }
            int x = left + paddingLeft + indent(node);
            resources.setTextColor(i == selected && isFocused() ? 0xffffff : 0x000000);
            // drawRow returns the height it used, so rowTop is where the subtitle line starts.
            int rowTop = y + 1 + resources.drawRow(g, parts(node), x, y + 1, false, false, kind);
            if (node instanceof ChatEntry) {
                String pm = ((ChatEntry) node).getSubtitle();
                if (pm != null && pm.length() > 0) {
                    resources.setTextColor(i == selected && isFocused() ? 0xffffff : 0x666666);
                    resources.drawRow(g, new Object[] { pm }, x + INDENT, rowTop, false, false, 2);
                }
            }
            y += h;
        }
    }

    protected boolean handleKey(int key, int gameAction) {
        // With no rows, every key is reported as unused and left to the container.
        if (rows.isEmpty()) {
            return true;
        }
        TreeNode node = (TreeNode) rows.elementAt(selected);
        if (gameAction == Canvas.FIRE) {
            if (node instanceof AdItem) {
                // A group toggles open or closed and the rows are rebuilt at once. A contact is
                // passed on to the theme instead.
                node.handleEvent(new UiEvent(this, 1, node));
                relayout();
            } else {
                theme.onEvent(new UiEvent(this, 1, node));
            }
            return false;
        }
        // At the first row UP is reported as unused, which lets the screen move the highlight up
        // into its account header.
        if (gameAction == Canvas.UP && selected > 0) {
            select(selected - 1);
            return false;
        }
        if (gameAction == Canvas.DOWN && selected < rows.size() - 1) {
            select(selected + 1);
            return false;
        }
        return true;
    }

    private void select(int row) {
        selected = row;
        // Sums the heights of the rows above the target, then asks the parent to scroll that row's
        // area into view.
        int y = paddingTop;
        for (int i = 0; i < row; i++) {
            y += rowHeight((TreeNode) rows.elementAt(i));
        }
        if (getParent() != null) {
            getParent().showArea(top + y, rowHeight((TreeNode) rows.elementAt(row)));
        }
    }

    public void handlePointer(int x, int y, int type) {
        // A tap focuses the list and selects the row under the pointer, and type 3 also fires it
        // as FIRE would. A point below the last row changes nothing.
        if (!isFocused()) {
            setFocused(true);
        }
        int rowY = top + paddingTop;
        for (int i = 0; i < rows.size(); i++) {
            int h = rowHeight((TreeNode) rows.elementAt(i));
            if (y >= rowY && y < rowY + h) {
                selected = i;
                if (type == 3) {
                    handleKey(0, Canvas.FIRE);
                }
                return;
            }
            rowY += h;
        }
    }
}
