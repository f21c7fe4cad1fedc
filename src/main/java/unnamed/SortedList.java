package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** A list kept in the order of a SortOrder (insertion order without one); equal elements stay in insertion order. */
public final class SortedList {

    private final SortOrder order;
    private final Vector items = new Vector();

    public SortedList(SortOrder order) {
        this.order = order;
    }

    public void insert(Object item) {
        int i = items.size();
        if (order != null) {
            i = 0;
            while (i < items.size() && order.compare(items.elementAt(i), item) <= 0) {
                i++;
            }
        }
        items.insertElementAt(item, i);
    }

    public void remove(Object item) {
        items.removeElement(item);
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public Object first() {
        return items.isEmpty() ? null : items.firstElement();
    }

    // the element after the given one, or null
    public Object next(Object item) {
        int i = items.indexOf(item) + 1;
        return i > 0 && i < items.size() ? items.elementAt(i) : null;
    }

    public Enumeration elements() {
        return items.elements();
    }
}
