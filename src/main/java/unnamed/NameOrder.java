package unnamed;

/** The recency order of contacts: the latest chat first (getTimestamp() descending), then by name as EntryComparator. */
public final class NameOrder implements SortOrder {

    private final EntryComparator names = new EntryComparator();

    public int compare(Object a, Object b) {
        long timeA = ((ChatEntry) a).getTimestamp();
        long timeB = ((ChatEntry) b).getTimestamp();
        if (timeA != timeB) {
            return timeA > timeB ? -1 : 1;
        }
        return names.compare(a, b);
    }
}
