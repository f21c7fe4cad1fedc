/*
 * Shows one screen in three horizontal bands: an optional header at the top, the soft-key bar at
 * the bottom, and the content form clipped into the band between them. Each paint first calls
 * layout, which measures the header and the two keys. The content root then gets the height that
 * remains. Keys and pointer events go to the band they belong to, and the bar's two labels take
 * the left and right halves of the width. An UP press that the content leaves unused can move the
 * highlight into an account header.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.UiResources;

/**
 * One screen of the messenger: a title bar (the screen's title, or the own account), the content built
 * from its layout node, and the soft-key bar. The soft keys fire their labels (event 1, the label's id).
 */
public final class ActivityScreen {

    private final ScreenManager manager;
    private final String name;
    private final Form content;
    private final TrafficIndicator header;
    private final boolean accountHeader;
    private final AdPanel leftKey;
    private final AdPanel rightKey;
    private int headerHeight;
    private int barHeight;

    ActivityScreen(ScreenManager manager, String name, Form content, TrafficIndicator header, boolean accountHeader,
            AdPanel leftKey, AdPanel rightKey) {
        this.manager = manager;
        this.name = name;
        this.content = content;
        this.header = header;
        this.accountHeader = accountHeader;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        leftKey.setTextColor(0xffffff);
        rightKey.setTextColor(0xffffff);
        rightKey.setCentered(true);
    }

    String getName() {
        return name;
    }

    public void show() {
        manager.show(this, false);
    }

    /** This is the screen on display. */
    public boolean isShowing() {
        return manager.getCurrentScreen() == this && manager.isShown();
    }

    public void refresh() {
        manager.repaint();
    }

    /** In edit mode the screen's text fields can be edited. */
    public void setEditMode(boolean editMode) {
        setEditMode(content.getRoot(), editMode);
        focusFirst();
    }

    /**
     * Walks the whole component tree depth-first and switches every TextInputField in it, however
     * deeply nested.
     */
    private static void setEditMode(UiComponent component, boolean editMode) {
        if (component instanceof TextInputField) {
            ((TextInputField) component).setEnabled(editMode);
        }
        Vector children = component.getChildren();
        for (int i = 0; i < children.size(); i++) {
            setEditMode((UiComponent) children.elementAt(i), editMode);
        }
    }

    /** The pages of the screen's tab control (conversations), or none. */
    public Vector getItems() {
        TabControl tabs = findTabs(content.getRoot());
        return tabs == null ? new Vector() : tabs.getChildren();
    }

    /**
     * Depth-first search in child order that returns the first TabControl it meets, so only the
     * first of several tab controls is reported.
     */
    static TabControl findTabs(UiComponent component) {
        if (component instanceof TabControl) {
            return (TabControl) component;
        }
        Vector children = component.getChildren();
        for (int i = 0; i < children.size(); i++) {
            TabControl found = findTabs((UiComponent) children.elementAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public AdPanel getBottomBar() {
        return leftKey;
    }

    public Form getContent() {
        return content;
    }

    /** Moves the focus to the first item when none has it. */
    void focusFirst() {
        UiComponent root = content.getRoot();
        // Follows the chain of focused children down from the root; if any node on that chain
        // already holds focus, the current focus is kept.
        for (UiComponent c = root; c != null; c = c.focusedChild()) {
            if (c.isFocused()) {
                return;
            }
        }
        root.moveFocus(true);
    }

    /**
     * Runs on every paint, so a key whose text has changed resizes the bar on the next frame.
     */
    void layout(int w, int h) {
        headerHeight = header == null ? 0 : header.getHeight();
        // The right key gets the odd pixel: for w = 241 the left key is 120 wide at x 0 and the
        // right key is 121 wide at x 120.
        leftKey.setLayoutWidth(w / 2);
        rightKey.setLayoutWidth(w - w / 2);
        // With both labels empty the bar takes no height and the content reaches the bottom edge.
        barHeight = leftKey.getText().length() + rightKey.getText().length() == 0 ? 0
                : Math.max(leftKey.getHeight(), rightKey.getHeight());
        leftKey.setX(0);
        rightKey.setX(w / 2);
        leftKey.setY(h - barHeight);
        rightKey.setY(h - barHeight);
        UiComponent root = content.getRoot();
        if (root instanceof Panel) {
            ((Panel) root).setViewHeight(h - headerHeight - barHeight);
        }
        root.setLayoutWidth(w);
    }

    void paint(Graphics g, int w, int h) {
        layout(w, h);
        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);
        if (header != null) {
            header.paint(g);
        }
        // Clipping keeps content that is taller than its band off the header and the bar, and the
        // translate lets the content paint from its own y of 0. Both are undone before the keys
        // are drawn.
        g.setClip(0, headerHeight, w, h - headerHeight - barHeight);
        g.translate(0, headerHeight);
        content.getRoot().paint(g);
        g.translate(0, -headerHeight);
        g.setClip(0, 0, w, h);
        if (barHeight > 0) {
            UiResources ui = UiResources.getInstance();
            UiResources.fillGradient(g, 0, h - barHeight, w, barHeight,
                    ui.pickColor(UiResources.colorsStandard), ui.pickColor(UiResources.colorsDeep));
            leftKey.paint(g);
            rightKey.paint(g);
        }
    }

    void handleKey(int key, int gameAction) {
        if (key == ScreenManager.SOFT_LEFT) {
            fire(leftKey);
        } else if (key == ScreenManager.SOFT_RIGHT) {
            fire(rightKey);
        } else if (header != null && header.isHighlighted()) {
            if (gameAction == Canvas.FIRE) {
                header.handleKey(Canvas.FIRE);
            } else if (gameAction == Canvas.DOWN) {
                header.setHighlighted(false);
            }
        } else if (content.getRoot().handleKey(key, gameAction) && gameAction == Canvas.UP && accountHeader) {
            header.setHighlighted(true);
        }
    }

    void handlePointer(int x, int y, int type) {
        if (y < headerHeight) {
            if (accountHeader && type == 3) {
                header.handleKey(Canvas.FIRE);
            }
        } else if (y >= MainCanvas.getScreenHeight() - barHeight) {
            if (type == 3) {
                fire(x < MainCanvas.getScreenWidth() / 2 ? leftKey : rightKey);
            }
        } else {
            // The content sees y relative to its own top, below the header.
            content.getRoot().handlePointer(x, y - headerHeight, type);
        }
    }

    /**
     * An empty label does nothing, so a key with no text cannot be fired.
     */
    private static void fire(AdPanel key) {
        if (key.getText().length() > 0) {
            key.handleKey(0, Canvas.FIRE);
        }
    }
}
