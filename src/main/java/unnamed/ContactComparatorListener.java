package unnamed;

import java.util.Enumeration;

import calrarel.CalraRel;

public final class ContactComparatorListener implements EntryGrouper {

    private SortOrder listener;

    static {
        CalraRel.classLoaded("ck");
    }

    public ContactComparatorListener(SortOrder sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException();
        }
        listener = sortOrder;
    }

    public final void onNodeChanged(AdItem item) {}

    // adds the entry to its group, creating the group when missing
    public final void addEntry(ChatEntry entry, SortedList aList, AdItem parent) {
        String groupName = entry.getAdItem().getLabel();
        for (Enumeration i = aList.elements(); i.hasMoreElements(); ) {
            AdItem item = (AdItem) i.nextElement();
            String itemName = (String) item.getLabel();
            if (itemName.toLowerCase().equals(groupName.toLowerCase())) {
                item.addEntry(entry);
                return;
            }
        }

        // add new group..
        AdItem newGroup = new AdItem(groupName, listener, parent);
        newGroup.setLabel(groupName);
        newGroup.setCountMode(2);
        parent.addNode(newGroup);
        newGroup.addEntry(entry);
    }

    public final int compare(Object aObject, Object aObject2) {
        String a = (String) ((AdItem) aObject).getLabel();
        String b = (String) ((AdItem) aObject2).getLabel();
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("ck");
    }

    public static void staticSuperCleaningRoutine() {}
}
