package unnamed;

import java.util.Vector;

/** The content of a screen: the component tree built from its layout node, whose items are found by id. */
public class Form {

    private final UiComponent root;

    public Form(UiComponent root) {
        this.root = root;
    }

    public UiComponent getRoot() {
        return root;
    }

    /** The first component with that id, depth first, or null. */
    public UiComponent getItem(String id) {
        return find(root, id);
    }

    private static UiComponent find(UiComponent component, String id) {
        if (id.equals(component.getId())) {
            return component;
        }
        Vector children = component.getChildren();
        for (int i = 0; i < children.size(); i++) {
            UiComponent found = find((UiComponent) children.elementAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
