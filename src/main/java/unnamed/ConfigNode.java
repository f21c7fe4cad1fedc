/*
 * Holds one parsed element as a tree node: its tag name, an attribute table and optional text,
 * with addChild linking a child into this node's child vector and pointing the child's parent back
 * here. The attribute table and the child vector are made only when first needed, so a node built
 * with null attributes or given no children keeps null there until setAttribute or addChild runs.
 * toString walks the node and its descendants depth first to write them back as markup.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** An element read by TagParser: tag name, attributes, text and child elements. */
public final class ConfigNode {

    private final String tagName;
    private ConfigNode parent;
    private Hashtable attributes;
    private String text;
    private Vector children;

    /**
     * The parent given here is only recorded; this node is not put into the parent's children,
     * which only addChild does.
     */
    public ConfigNode(String tagName, ConfigNode parent, Hashtable attributes) {
        this.tagName = tagName;
        this.parent = parent;
        this.attributes = attributes;
    }

    /**
     * Leaf form: the parent stays null until some node's addChild links this one.
     */
    public ConfigNode(String tagName, String text, Hashtable attributes) {
        this.tagName = tagName;
        this.text = text;
        this.attributes = attributes;
    }

    public String getTagName() {
        return tagName;
    }

    public ConfigNode getParent() {
        return parent;
    }

    /**
     * Points the child at this node without taking it out of any earlier parent's list, so a node
     * added twice, or to two parents, is listed in both places.
     */
    public void addChild(ConfigNode child) {
        if (children == null) {
            children = new Vector();
        }
        children.addElement(child);
        child.parent = this;
    }

    /** The child elements, or null when there are none. */
    public Vector getChildren() {
        return children;
    }

    /** The first direct child with that tag name, or null. */
    public ConfigNode getChild(String name) {
        // Scans in insertion order, so with duplicate tag names the earliest added child wins.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ConfigNode child = (ConfigNode) children.elementAt(i);
                if (child.tagName.equals(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        return attributes == null ? null : (String) attributes.get(name);
    }

    /**
     * Folds both a missing attribute and a null table to "", so callers can't tell missing from
     * present-but-empty; hasAttribute can.
     */
    public String getAttributeOrEmpty(String name) {
        String value = getAttribute(name);
        return value == null ? "" : value;
    }

    public boolean hasAttribute(String name) {
        return attributes != null && attributes.containsKey(name);
    }

    public void setAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(name, value);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The element as TagParser reads it back: no whitespace added, nothing escaped. */
    public String toString() {
        StringBuffer sb = new StringBuffer("<").append(tagName);
        if (attributes != null) {
            // Hashtable enumeration order is unspecified, so attributes may come out in a
            // different order from the one they were parsed in.
            for (Enumeration keys = attributes.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                sb.append(' ').append(key).append("=\"").append(attributes.get(key)).append('"');
            }
        }
        // Example: tag "a" with no children and text "" gives "<a/>", while text "x" gives
        // "<a>x</a>".
        if (children == null && (text == null || text.length() == 0)) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (text != null) {
            sb.append(text);
        }
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Appending the child object calls its toString, so the whole subtree is written
                // recursively after this node's text.
                sb.append(children.elementAt(i));
            }
        }
        return sb.append("</").append(tagName).append('>').toString();
    }
}
