/*
 * A leaf tree node holding the elements that RichText makes from a string; it has no sub-items,
 * ignores events and text caches, and reports a depth one more than its parent's.
 */
package unnamed;

import calrarel.CalraRel;

public final class ValueNode implements TreeNode {

    private final Object[] values;
    private AdItem parent;

    static {
        CalraRel.classLoaded("cg");
    }

    public ValueNode(String valueString) {
        values = new com.ralnerex.messenger.RichText(valueString).toElements(true);
    }

    public final Object[] getValues() {
        return values;
    }

    public final void handleEvent(UiEvent event) {}

    public final boolean hasSubItems() {
        return false;
    }

    public final AdItem getParent() {
        return parent;
    }

    public final void setParent(AdItem parent) {
        this.parent = parent;
    }

    public final void setTextCache(MessageTextCache cache) {}

    public final int getDepth() {
        // setParent must run first; with no parent this throws NullPointerException.
        return 1 + parent.getDepth();
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("cg");
    }

    public static void staticSuperCleaningRoutine() {}
}
