/*
 * Shows the general emoticon set as a grid of 24-pixel cells, with as many columns as fit inside
 * the padding and never fewer than one. The selected index is moved by the arrow keys or a pointer
 * tap and is highlighted with a gradient only while the selector has focus. The list is fetched
 * again from EmoticonSet on every layout, key, pointer and paint call, and the selection is only
 * an index into it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.EmoticonSet;
import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.UiResources;

/**
 * A grid of the general emoticons; the arrows move the selection, FIRE sends event 1 with the
 * emoticon's code (a String) as data.
 */
public class EmoticonSelector extends UiComponent {

    private static final int CELL = 24;
    private int selected;

    public EmoticonSelector(String id, Theme theme) {
        super(id, theme);
        setFocusable(true);
    }

    private static Vector emoticons() {
        return EmoticonSet.getInstance(Network.UNKNOWN).getMatchedNodes();
    }

    /**
     * Example: width 110 with paddingLeft 3 gives 104 / 24 = 4 columns.
     */
    private int columns() {
        int columns = (width - 2 * paddingLeft) / CELL;
        return columns < 1 ? 1 : columns;
    }

    protected void layoutContent() {
        // Rounds the row count up: 10 emoticons in 4 columns gives 3 rows, and an empty set still
        // reserves one row.
        int rows = (emoticons().size() + columns() - 1) / columns();
        contentHeight = (rows < 1 ? 1 : rows) * CELL;
    }

    protected boolean handleKey(int key, int gameAction) {
        int count = emoticons().size();
        int next = selected;
        if (gameAction == Canvas.LEFT) {
            next--;
        } else if (gameAction == Canvas.RIGHT) {
            next++;
        } else if (gameAction == Canvas.UP) {
            next -= columns();
        } else if (gameAction == Canvas.DOWN) {
            next += columns();
        } else if (gameAction == Canvas.FIRE && selected < count) {
            if (theme != null) {
                theme.onEvent(new UiEvent(this, 1, ((CachedImage) emoticons().elementAt(selected)).getCode(Network.UNKNOWN)));
            }
            return false;
        }
        // A move that would leave the list falls through to super, so the key can be used
        // elsewhere; inside the list LEFT and RIGHT cross row ends, e.g. with 4 columns LEFT from
        // index 4 selects 3.
        if (next != selected && next >= 0 && next < count) {
            selected = next;
            return false;
        }
        return super.handleKey(key, gameAction);
    }

    public void handlePointer(int x, int y, int type) {
        int column = (x - left - paddingLeft) / CELL;
        int index = (y - top - paddingTop) / CELL * columns() + column;
        // The selection changes only when the pointer lands on an existing cell; super gets the
        // event either way.
        if (column >= 0 && column < columns() && index >= 0 && index < emoticons().size()) {
            selected = index;
        }
        super.handlePointer(x, y, type);
    }

    protected void paintContent(Graphics g) {
        Vector emoticons = emoticons();
        for (int i = 0; i < emoticons.size(); i++) {
            CachedImage emoticon = (CachedImage) emoticons.elementAt(i);
            int x = left + paddingLeft + (i % columns()) * CELL;
            int y = top + paddingTop + (i / columns()) * CELL;
            if (isFocused() && i == selected) {
                UiResources.fillGradient(g, x, y, CELL, CELL,
                        resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
            }
            // Centres the emoticon in its cell, e.g. a 16-pixel picture is drawn 4 pixels in from
            // each edge.
            emoticon.draw(g, x + (CELL - emoticon.getWidth()) / 2, y + (CELL - emoticon.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
