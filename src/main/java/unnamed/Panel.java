package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.UiResources;

/**
 * A container that scrolls: given a view height (setViewHeight) smaller than its content, it shows a
 * window of its children, follows the focus, and UP/DOWN that no child used scroll it by a line.
 * setColours gives it its own background and frame colours.
 */
public class Panel extends UiComponent {

    /** The content is taller than the panel. */
    protected boolean scrolled;
    /** Vertical offset (0 or negative) at which the children are drawn. */
    protected int scrollOffset;

    private int[] colours;
    private boolean showScrollbar = true;
    private boolean innerPanel;
    private int viewHeight;

    public Panel(String id, Theme theme) {
        super(id, theme);
    }

    /** The screen manager is the pop-up's host; the focus itself is moved through setFocused. */
    public Panel(String id, Theme theme, ScreenManager screens) {
        super(id, theme);
    }

    /**
     * Background gradient (from, to), third colour, shadow, frame, scrollbar colour and a style
     * (kept as given).
     */
    public void setColours(int from, int to, int third, int shadow, int frame, int bar, int style) {
        colours = new int[] { from, to, third, shadow, frame, bar, style };
    }

    public void setShowScrollbar(boolean show) {
        showScrollbar = show;
    }

    /** An inner panel has no frame of its own. */
    public void setInnerPanel(boolean inner) {
        innerPanel = inner;
    }

    /** The most height the panel takes; the content scrolls inside it. 0: as tall as the content. */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setLayoutWidth(int width) {
        super.setLayoutWidth(width);
        scrolled = viewHeight > 0 && height > viewHeight;
        if (scrolled) {
            height = viewHeight;
        }
        setScrollOffset(scrollOffset);
    }

    /** Scrolls so that content row y is in the middle of the panel. */
    public void scrollTo(int y) {
        setScrollOffset(height / 2 - y);
    }

    private void setScrollOffset(int offset) {
        int lowest = height - contentHeight - 2 * paddingTop;
        if (!scrolled || offset > 0) {
            offset = 0;
        } else if (offset < lowest) {
            offset = lowest;
        }
        scrollOffset = offset;
    }

    int showArea(int y, int h) {
        if (y + scrollOffset < 0) {
            setScrollOffset(-y);
        } else if (y + h + scrollOffset > height) {
            setScrollOffset(height - y - h);
        }
        return scrollOffset;
    }

    int childOffset() {
        return scrollOffset;
    }

    protected boolean handleKey(int key, int gameAction) {
        if (!super.handleKey(key, gameAction)) {
            return false;
        }
        if (scrolled && (gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
            int old = scrollOffset;
            int line = resources.getLineHeight(0);
            setScrollOffset(scrollOffset + (gameAction == Canvas.UP ? line : -line));
            return old == scrollOffset;
        }
        return true;
    }

    void paintBackground(Graphics g) {
        if (colours == null) {
            super.paintBackground(g);
            return;
        }
        UiResources.fillGradient(g, left, top, width, height, colours[0], colours[1]);
        if (drawBorder && !innerPanel) {
            g.setColor(colours[4]);
            g.drawRect(left, top, width - 1, height - 1);
        }
    }

    void paintChildren(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(left, top, width, height);
        g.translate(left, top + scrollOffset);
        for (int i = 0; i < getChildren().size(); i++) {
            UiComponent child = (UiComponent) getChildren().elementAt(i);
            if (child.top + child.height + scrollOffset >= 0 && child.top + scrollOffset < height) {
                child.paint(g);
            }
        }
        g.translate(-left, -(top + scrollOffset));
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (scrolled && showScrollbar) {
            int total = contentHeight + 2 * paddingTop;
            int barHeight = height * height / total;
            int barY = top - scrollOffset * height / total;
            g.setColor(0xdddddd);
            g.fillRect(left + width - 3, top, 3, height);
            g.setColor(colours != null ? colours[5] : resources.pickColor(UiResources.colorsDeep));
            g.fillRect(left + width - 3, barY, 3, barHeight);
        }
    }
}
