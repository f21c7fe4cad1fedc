package unnamed;

/** An order of the nodes of a list: negative, 0 or positive as a sorts before, with or after b. */
public interface SortOrder {

    int compare(Object a, Object b);
}
