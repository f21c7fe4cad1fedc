/*
 * Groups chat entries under child items by label, ignoring case, and orders items by lowercase
 * label. addEntry scans the existing nodes for a label that matches the label of the entry's item.
 * On a match the entry joins that group; otherwise a new group with count mode 2 is attached to
 * the parent and gets the entry. The sort order given to the constructor goes to every group this
 * creates.
 */
package unnamed;

import java.util.Enumeration;

import calrarel.CalraRel;

public final class ContactComparatorListener implements EntryGrouper {

    private SortOrder sorter;

    static {
        CalraRel.classLoaded("ck");
    }

    public ContactComparatorListener(SortOrder sortOrder) {
        if (sortOrder == null) {
            // A null sort order is rejected here rather than when a group is built.
            throw new IllegalArgumentException();
        }
        sorter = sortOrder;
    }

    public final void onNodeChanged(AdItem item) {}

    // adds the entry to its group, creating the group when missing
    public final void addEntry(ChatEntry entry, SortedList nodes, AdItem parent) {
        String groupName = entry.getAdItem().getLabel();
        for (Enumeration i = nodes.elements(); i.hasMoreElements(); ) {
            AdItem item = (AdItem) i.nextElement();
            if (item.getLabel().toLowerCase().equals(groupName.toLowerCase())) {
                item.addEntry(entry);
                return;
            }
        }

        // add new group..
        AdItem newGroup = new AdItem(groupName, sorter, parent);
        newGroup.setLabel(groupName);
        newGroup.setCountMode(2);
        parent.addNode(newGroup);
        newGroup.addEntry(entry);
    }

    public final int compare(Object a, Object b) {
        String labelA = ((AdItem) a).getLabel();
        String labelB = ((AdItem) b).getLabel();
        // Example: "bob" against "Alice" compares "bob" to "alice", which is positive, so Alice
        // comes first; arguments that are not AdItem throw ClassCastException.
        return labelA.toLowerCase().compareTo(labelB.toLowerCase());
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("ck");
    }

    public static void staticSuperCleaningRoutine() {}
}
