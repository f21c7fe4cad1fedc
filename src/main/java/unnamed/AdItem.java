package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import com.ralnerex.messenger.OnlineStatus;

/**
 * A node of the contact tree that has children: the root (Messenger.getContactTree(), whose EntryGrouper places the
 * contacts) or a group of contacts. A label-only AdItem also names a buddy's server-side group (ChatEntry.getAdItem).
 */
public class AdItem implements TreeNode {

    private String label;
    private SortOrder order;
    private EntryGrouper provider;
    // the child nodes (groups or contacts) in display order
    private SortedList nodes;
    // every contact under this node
    private Vector entries;
    private AdItem parent;
    private boolean expanded;
    private int countMode;
    private MessageTextCache textCache;

    // the root
    public AdItem(boolean expanded) {
        this.expanded = expanded;
        this.nodes = new SortedList(null);
        this.entries = new Vector();
    }

    // a group, its contacts kept in the given order (insertion order without one)
    public AdItem(String label, SortOrder order, AdItem parent) {
        this.label = label;
        this.order = order;
        this.parent = parent;
        this.expanded = true;
        this.nodes = new SortedList(order);
        this.entries = new Vector();
    }

    // every contact added to this node
    public Vector getItems() {
        return entries;
    }

    // the child nodes in display order: groups, or contacts (in a group, or at the root in flat mode)
    public Enumeration getNodes() {
        return nodes.elements();
    }

    public void clear() {
        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node instanceof AdItem) {
                ((AdItem) node).clear();
            } else if (node instanceof ChatEntry) {
                ((ChatEntry) node).removeAdItem(this);
            }
        }
        nodes = new SortedList(order);
        entries = new Vector();
        invalidate();
    }

    // the end of a bulk change drops every cached row text, so the rows are made again once
    public void setRefreshing(boolean refreshing) {
        if (!refreshing && textCache != null) {
            textCache.clear();
        }
    }

    public void setProvider(EntryGrouper provider) {
        this.provider = provider;
        this.order = provider;
        this.nodes = new SortedList(provider);
    }

    public void addEntry(ChatEntry entry) {
        entries.addElement(entry);
        if (provider != null) {
            provider.addEntry(entry, nodes, this);
        } else {
            addNode(entry);
        }
        changed();
    }

    public void addNode(TreeNode node) {
        nodes.insert(node);
        node.setParent(this);
        if (node instanceof ChatEntry) {
            ((ChatEntry) node).addAdItem(this);
        }
    }

    // the entry changed: re-sort it where it is shown and recount
    public void updateEntry(ChatEntry entry) {
        if (nodes.contains(entry)) {
            nodes.remove(entry);
            nodes.insert(entry);
        }
        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node instanceof AdItem && ((AdItem) node).entries.contains(entry)) {
                ((AdItem) node).updateEntry(entry);
            }
        }
        changed();
    }

    // takes the contact out of this node and its groups (RosterModel.removeContact)
    public void removeEntry(ChatEntry entry) {
        entries.removeElement(entry);
        if (nodes.contains(entry)) {
            nodes.remove(entry);
            entry.removeAdItem(this);
        }
        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node instanceof AdItem && ((AdItem) node).entries.contains(entry)) {
                ((AdItem) node).removeEntry(entry);
            }
        }
        changed();
    }

    public ChatEntry findEntry(String id, ChatContact account) {
        for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
            ChatEntry entry = (ChatEntry) e.nextElement();
            if (entry.getId().toLowerCase().equals(id.toLowerCase()) && entry.getContact().equals(account)) {
                return entry;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }

    // 0: the label alone, 1: " (total)", 2: " (online/total)"
    public int getCountMode() {
        return countMode;
    }

    public void setCountMode(int countMode) {
        this.countMode = countMode;
    }

    public int getContactCount() {
        return entries.size();
    }

    public int getOfflineCount() {
        int count = 0;
        for (Enumeration e = entries.elements(); e.hasMoreElements(); ) {
            if (((ChatEntry) e.nextElement()).getStatus() == OnlineStatus.offline) {
                count++;
            }
        }
        return count;
    }

    public boolean isExpanded() {
        return expanded;
    }

    // the row text is stale
    void invalidate() {
        if (textCache != null) {
            textCache.invalidate(this);
        }
    }

    // this node's text is stale and the grouper of its parent hears about the change
    private void changed() {
        invalidate();
        if (parent != null && parent.provider != null) {
            parent.provider.onNodeChanged(this);
        }
    }

    public void setTextCache(MessageTextCache cache) {
        textCache = cache;
    }

    // the user opens or closes the group
    public void handleEvent(UiEvent event) {
        expanded = !expanded;
        invalidate();
    }

    public boolean hasSubItems() {
        return true;
    }

    public AdItem getParent() {
        return parent;
    }

    public void setParent(AdItem parent) {
        this.parent = parent;
    }

    public int getDepth() {
        return parent == null ? 0 : 1 + parent.getDepth();
    }
}
