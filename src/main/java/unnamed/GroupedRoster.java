/*
 * Places each new contact in the group whose label equals the contact's account label, creating
 * that group under the root the first time the label is seen. Groups order among themselves by
 * their labels compared without regard to case.
 */
package unnamed;

import java.util.Enumeration;

/** Contact list mode 0: one group per IM account (ChatContact), labelled like the account, its contacts in the order of the sorter. */
public final class GroupedRoster implements EntryGrouper {

    private final SortOrder sorter;

    public GroupedRoster(SortOrder sorter) {
        // Each new group is built with this sorter, so it must be present.
        if (sorter == null) {
            throw new IllegalArgumentException();
        }
        this.sorter = sorter;
    }

    public void addEntry(ChatEntry entry, SortedList nodes, AdItem parent) {
        String label = entry.getContact().getLabel();
        // Linear search of the root's current nodes; the match is case-sensitive while compare
        // ignores case, so "Work" and "work" become two groups.
        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            AdItem group = (AdItem) e.nextElement();
            if (group.getLabel().equals(label)) {
                group.addEntry(entry);
                return;
            }
        }

        AdItem group = new AdItem(label, sorter, parent);
        group.setCountMode(2);
        parent.addNode(group);
        group.addEntry(entry);
    }

    public void onNodeChanged(AdItem node) {}

    public int compare(Object a, Object b) {
        return ((AdItem) a).getLabel().toLowerCase().compareTo(((AdItem) b).getLabel().toLowerCase());
    }
}
