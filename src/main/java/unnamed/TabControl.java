/*
 * Only current is laid out and painted as a page; the other pages stay as children, used for the
 * header row. layoutChildren places current below a header one text line plus 6 pixels tall and
 * passes it the view height less that header. Keys and pointer events go to current first.
 * LEFT/RIGHT that the page leaves unused, and taps in the header, switch pages through selectTab,
 * which clears focus in the whole tree and relays out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiResources;

/**
 * Tabs: a header row with the title of each TabPage (the short title when the title does not fit)
 * above the current page, the only one laid out and shown. LEFT/RIGHT that the page does not use
 * switch to the previous/next tab. Unread conversation tabs have an orange mark.
 */
public class TabControl extends Panel {

    /**
     * Null only while there are no pages; remove picks the first remaining child when the current
     * page goes.
     */
    private TabPage current;
    private int headerHeight;
    private int pageViewHeight;

    public TabControl(String id, Theme theme) {
        super(id, theme);
        // No padding, so the header and the page span the full width and start at the top.
        paddingLeft = 0;
        paddingTop = 0;
    }

    /** Adds a page; the first page, or one added with select, becomes the current one. */
    public void addTab(TabPage page, boolean select) {
        add(page);
        if (select || current == null) {
            current = page;
        }
    }

    public void remove(UiComponent child) {
        super.remove(child);
        if (child == current) {
            current = getChildren().isEmpty() ? null : (TabPage) getChildren().elementAt(0);
        }
    }

    public TabPage getCurrentTab() {
        return current;
    }

    /** Shows the page and moves the focus to its first focusable item. */
    public void selectTab(TabPage page) {
        current = page;
        UiComponent root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        // Focus is cleared from the topmost ancestor so that no item of the old page stays
        // focused.
        root.clearFocus();
        // Before the first layout width is 0, and layout is left to the normal pass.
        if (width > 0) {
            relayout();
        }
        page.moveFocus(true);
    }

    /** The view height goes to the pages, less the header, so that the header stays. */
    public void setViewHeight(int viewHeight) {
        pageViewHeight = viewHeight;
    }

    protected void layoutChildren() {
        headerHeight = resources.getLineHeight(0) + 6;
        if (current != null) {
            // A view height of 0 (never set) stays 0 for the page; otherwise 200 with a 20-pixel
            // header leaves 180.
            current.setViewHeight(pageViewHeight > 0 ? pageViewHeight - headerHeight : 0);
            current.setLayoutWidth(width);
            current.left = 0;
            current.top = headerHeight;
        }
        contentHeight = headerHeight + (current == null ? 0 : current.height);
    }

    protected boolean moveFocus(boolean forward) {
        return current != null && current.moveFocus(forward);
    }

    protected boolean handleKey(int key, int gameAction) {
        // The page gets the key first; false from it means it used the key.
        if (current != null && !current.handleKey(key, gameAction)) {
            return false;
        }
        int count = getChildren().size();
        if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) && count > 1) {
            // Adding count - 1 steps back without a negative index: with 3 tabs, LEFT from index 0
            // gives (0 + 2) % 3 = 2, and RIGHT from 2 gives 3 % 3 = 0.
            int index = getChildren().indexOf(current) + (gameAction == Canvas.LEFT ? count - 1 : 1);
            selectTab((TabPage) getChildren().elementAt(index % count));
            return false;
        }
        // True tells the caller the key was not used here.
        return true;
    }

    public void handlePointer(int x, int y, int type) {
        int count = getChildren().size();
        if (y - top < headerHeight) {
            // Only type 1 events in the header switch tabs; other types there are ignored.
            if (type == 1 && count > 0) {
                // The header is split into equal slots: with width 240 and 3 tabs, a tap at x -
                // left = 170 gives 170 * 3 / 240 = 2.
                int index = (x - left) * count / width;
                if (index >= 0 && index < count && getChildren().elementAt(index) != current) {
                    selectTab((TabPage) getChildren().elementAt(index));
                }
            }
        } else if (current != null) {
            // Coordinates are made relative to this control, matching the translate used when the
            // page is painted.
            current.handlePointer(x - left, y - top, type);
        }
    }

    void paintChildren(Graphics g) {
        int count = getChildren().size();
        for (int i = 0; i < count; i++) {
            TabPage page = (TabPage) getChildren().elementAt(i);
            // Slot edges use the same integer division as the pointer mapping, so the slots cover
            // the width exactly.
            int x = left + i * width / count;
            int w = left + (i + 1) * width / count - x;
            if (page == current) {
                UiResources.fillGradient(g, x, top, w, headerHeight,
                        resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
            } else {
                UiResources.fillGradient(g, x, top, w, headerHeight, 0xffffff, 0xcbc9ca);
            }
            g.setColor(0x999999);
            g.drawRect(x, top, w - 1, headerHeight - 1);
            if (page instanceof ChatNode && ((ChatNode) page).isUnread()) {
                g.setColor(0xfa5800);
                g.fillRect(x + 1, top + 1, w - 2, 3);
            }
            Object[] row = new RichText(page.title).toElements(false);
            // The short title is used when the full one is wider than the slot less 4 pixels.
            if (resources.measureTotalWidth(row, 0) > w - 4) {
                row = new RichText(page.shortTitle).toElements(false);
            }
            // The clip is saved and restored so that a long title cannot spill into the next tab
            // or the page.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.clipRect(x + 1, top, w - 2, headerHeight);
            resources.setTextColor(page == current ? 0xffffff : 0x333333);
            resources.drawRow(g, row, x + w / 2, top + 3, true, false, 0);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (current != null) {
            // Page coordinates are relative to this control, hence the translate around its paint.
            g.translate(left, top);
            current.paint(g);
            g.translate(-left, -top);
        }
    }
}
