package unnamed;

/** How the root of the contact tree places its contacts (in groups or flat); compare orders the root's children. */
public interface EntryGrouper extends SortOrder {

    void addEntry(ChatEntry entry, SortedList nodes, AdItem parent);

    void onNodeChanged(AdItem node);
}
