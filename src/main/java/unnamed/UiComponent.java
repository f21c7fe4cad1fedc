package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ralnerex.messenger.UiResources;

/**
 * The base of every widget: an id, the Theme that gets its events, children stacked top-down,
 * layout at a given width, painting, keys, pointer and focus.
 * Geometry: left/top are relative to the parent, which paints its children translated by its own
 * left/top; paint and handlePointer take coordinates in the parent's space.
 * Focus: each container remembers its focused child; setFocused(true) moves the focus to a component
 * (the focused child chain from the root down to it); keys go down that chain, UP/DOWN that nobody
 * consumed move the focus to the previous/next focusable component.
 */
public abstract class UiComponent {

    protected String id;
    protected Theme theme;
    protected UiResources resources;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected int contentHeight;
    protected int preferredHeight;
    protected int preferredWidth;
    protected int paddingLeft = 2;
    protected int paddingTop = 2;
    protected int layoutMode;
    protected boolean drawBackground;
    protected boolean drawBorder = true;
    protected int backgroundColour = 0xffffff;

    private final Vector children = new Vector();
    private UiComponent parent;
    private UiComponent focusedChild;
    private boolean focusable;
    private boolean focused;
    private int alignment;
    private int style = 1;
    private boolean error;
    private Image background;
    private int backgroundFrom;
    private int backgroundTo;

    public UiComponent(String id, Theme theme) {
        this.id = id;
        this.theme = theme;
        this.resources = UiResources.getInstance();
    }

    public String getId() {
        return id;
    }

    // children

    public void add(UiComponent child) {
        children.addElement(child);
        child.parent = this;
    }

    public void remove(UiComponent child) {
        children.removeElement(child);
        if (focusedChild == child) {
            focusedChild = null;
        }
        child.parent = null;
    }

    public void removeAllChildren() {
        children.removeAllElements();
        focusedChild = null;
    }

    public Vector getChildren() {
        return children;
    }

    public UiComponent getParent() {
        return parent;
    }

    public void setOwner(UiComponent owner) {
        parent = owner;
    }

    // layout

    /** Lays the component out at the given width; sets contentHeight, height and preferredHeight. */
    public void setLayoutWidth(int width) {
        this.width = width;
        layoutChildren();
        if (layoutMode == 1 && preferredWidth > 0 && preferredWidth < width) {
            this.width = preferredWidth;
            layoutChildren();
        }
        height = contentHeight + 2 * paddingTop;
        preferredHeight = height;
    }

    /** Stacks the children top-down at the inner width, placed by their alignment, then layoutContent. */
    protected void layoutChildren() {
        int inner = width - 2 * paddingLeft;
        int y = paddingTop;
        for (int i = 0; i < children.size(); i++) {
            UiComponent child = (UiComponent) children.elementAt(i);
            child.setLayoutWidth(inner);
            int free = inner - child.width;
            int childAlignment = child.alignment;
            child.left = paddingLeft;
            if (free > 0 && (childAlignment & Graphics.RIGHT) != 0) {
                child.left += free;
            } else if (free > 0 && (((childAlignment & (Graphics.HCENTER | Graphics.VCENTER)) != 0 && (childAlignment & Graphics.LEFT) == 0)
                    || alignment == Graphics.VCENTER)) {
                child.left += free / 2;
            }
            child.top = y;
            y += child.height;
        }
        layoutContent();
    }

    /** contentHeight = the extent of the children below the top padding. */
    protected void layoutContent() {
        int bottom = 0;
        for (int i = 0; i < children.size(); i++) {
            UiComponent child = (UiComponent) children.elementAt(i);
            if (child.top + child.height - paddingTop > bottom) {
                bottom = child.top + child.height - paddingTop;
            }
        }
        contentHeight = bottom;
    }

    public void relayout() {
        setLayoutWidth(width);
    }

    /** Drops the cached background picture; the next paint builds it at the current size. */
    public void invalidate() {
        background = null;
    }

    // painting

    protected void paint(Graphics g) {
        paintBackground(g);
        paintContent(g);
        paintChildren(g);
    }

    protected void paintContent(Graphics g) {
    }

    /** Background and frame by style: 0 framed box, 1 plain, 5 button, 6 blue button, 9 gradient, 11 none. */
    void paintBackground(Graphics g) {
        int from = -1;
        int to = -1;
        if (style == 6) {
            from = resources.pickColor(UiResources.colorsStandard);
            to = resources.pickColor(UiResources.colorsDeep);
        } else if (style == 5 && !focused && !isLit()) {
            from = 0xffffff;
            to = 0xd6d6d6;
        } else if (style == 5 || isLit()) {
            from = resources.pickColor(UiResources.colorsAlt);
            to = resources.pickColor(UiResources.colorsDeep);
        } else if (style == 9) {
            from = resources.pickColor(UiResources.colorsStandard);
            to = resources.pickColor(UiResources.colorsSoft);
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        if (from != -1) {
            if (background == null || background.getWidth() != width || background.getHeight() != height
                    || backgroundFrom != from || backgroundTo != to) {
                background = UiResources.createBorderedGradientImage(width, height, from, to, 0xffffffff);
                backgroundFrom = from;
                backgroundTo = to;
            }
            g.drawImage(background, left, top, Graphics.TOP | Graphics.LEFT);
        } else if (style != 11 && (drawBackground || style == 0)) {
            g.setColor(backgroundColour);
            g.fillRect(left, top, width, height);
        }
        if ((style == 0 && drawBorder) || style == 5 || style == 6) {
            g.setColor(0x999999);
            g.drawRect(left, top, width - 1, height - 1);
        }
        if (style == 6 && focused) {
            g.setColor(0xfa5800);
            g.drawRect(left, top, width - 1, height - 1);
            g.drawRect(left + 1, top + 1, width - 3, height - 3);
        }
        if (error) {
            g.setColor(0x9e0b0f);
            g.drawRect(left, top, width - 1, height - 1);
        }
    }

    /** Drawn on the focus gradient (a highlighted label). */
    boolean isLit() {
        return false;
    }

    void paintChildren(Graphics g) {
        g.translate(left, top);
        for (int i = 0; i < children.size(); i++) {
            ((UiComponent) children.elementAt(i)).paint(g);
        }
        g.translate(-left, -top);
    }

    // input

    /** Passes the key down the focus chain; returns true when it was not consumed (it bubbles up). */
    protected boolean handleKey(int key, int gameAction) {
        if (focusedChild != null && !focusedChild.handleKey(key, gameAction)) {
            return false;
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            return !moveFocus(gameAction == Canvas.DOWN);
        }
        return true;
    }

    /**
     * Moves the focus to the next (or previous) focusable component among the children after (before)
     * the focused child, entering containers; from the first (last) when none is focused.
     * Returns false when there is none.
     */
    protected boolean moveFocus(boolean forward) {
        int step = forward ? 1 : -1;
        int i = focusedChild == null ? (forward ? 0 : children.size() - 1) : children.indexOf(focusedChild) + step;
        for (; i >= 0 && i < children.size(); i += step) {
            UiComponent child = (UiComponent) children.elementAt(i);
            if (child.isFocusable()) {
                child.setFocused(true);
                return true;
            }
            if (child.moveFocus(forward)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pointer event at (x, y) in the parent's space; type 1 pressed, 2 dragged, 3 released.
     * A focusable component takes the focus on press and fires on release; a container passes the
     * event to the child under the point.
     */
    public void handlePointer(int x, int y, int type) {
        if (focusable) {
            if (type == 1 && !focused) {
                setFocused(true);
            } else if (type == 3 && focused) {
                handleKey(-1, Canvas.FIRE);
            }
            return;
        }
        x -= left;
        y -= top + childOffset();
        for (int i = children.size() - 1; i >= 0; i--) {
            UiComponent child = (UiComponent) children.elementAt(i);
            if (child.containsPoint(x, y)) {
                child.handlePointer(x, y, type);
                return;
            }
        }
    }

    /** Vertical offset at which the children are drawn (a scrolled panel's offset). */
    int childOffset() {
        return 0;
    }

    boolean containsPoint(int x, int y) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    // state

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * With true: takes the focus from whatever component of the same tree had it, makes each ancestor's
     * focused child point down to this one, and scrolls the panels above it to show it.
     * With false: drops the focus.
     */
    public void setFocused(boolean value) {
        if (!value) {
            focused = false;
            if (parent != null && parent.focusedChild == this) {
                parent.focusedChild = null;
            }
            return;
        }
        UiComponent root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        root.clearFocus();
        focused = true;
        int y = 0;
        for (UiComponent c = this; c.parent != null; c = c.parent) {
            c.parent.focusedChild = c;
            y = c.parent.showArea(y + c.top, height) + y + c.top;
        }
    }

    UiComponent focusedChild() {
        return focusedChild;
    }

    /** Clears the focus chain from this component down. */
    void clearFocus() {
        for (UiComponent c = this; c != null; ) {
            UiComponent next = c.focusedChild;
            c.focused = false;
            c.focusedChild = null;
            c = next;
        }
    }

    /** Scrolls so that the rows y..y+h of the children are visible; returns the children's offset. */
    int showArea(int y, int h) {
        return 0;
    }

    public boolean isEnabled() {
        return true;
    }

    /** Graphics anchor bits: HCENTER (or VCENTER) centres, RIGHT right-aligns, LEFT wins over both. */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    int getAlignment() {
        return alignment;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setOpaque(boolean opaque) {
        drawBackground = opaque;
    }

    /** 1: the width shrinks to preferredWidth. */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public void setPadding(int padding) {
        paddingLeft = padding;
        paddingTop = padding;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    // geometry

    public void setX(int x) {
        left = x;
    }

    public void setY(int y) {
        top = y;
    }

    public int getY() {
        return top;
    }

    public int getHeight() {
        return height;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }
}
