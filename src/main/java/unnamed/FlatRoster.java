package unnamed;

/** Contact list mode 2: no groups, every contact is a child of the root, in the order of the sorter. */
public final class FlatRoster implements EntryGrouper {

    private final SortOrder sorter;

    public FlatRoster(SortOrder sorter) {
        this.sorter = sorter;
    }

    public void addEntry(ChatEntry entry, SortedList nodes, AdItem parent) {
        parent.addNode(entry);
    }

    public void onNodeChanged(AdItem node) {}

    public int compare(Object a, Object b) {
        return sorter.compare(a, b);
    }
}
