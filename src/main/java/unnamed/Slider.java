/*
 * A focusable value slider. handleKey steps value between 0 and STEPS and reports each change
 * through the theme. layoutContent reserves 14 pixels below the title, and paint draws a gray
 * track there with a knob placed in proportion to value.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;


/** A slider under a title: LEFT/RIGHT change its value (0 to 10) and send event 1 with the value as data. */
public class Slider extends TitledField {

    private static final int STEPS = 10;
    private int value;

    public Slider(String id, String title, Theme theme) {
        super(id, theme, title);
        setFocusable(true);
    }

    protected void layoutContent() {
        super.layoutContent();
        contentHeight += 14;
    }

    protected boolean handleKey(int key, int gameAction) {
        // Any other game action gives next == value, so the key falls through to the superclass.
        int next = value + (gameAction == Canvas.LEFT ? -1 : gameAction == Canvas.RIGHT ? 1 : 0);
        if (next != value && next >= 0 && next <= STEPS) {
            value = next;
            if (theme != null) {
                theme.onEvent(new UiEvent(this, 1, new Integer(value)));
            }
            // False means the key was used; a step past either end (RIGHT at 10 gives 11) is
            // refused and passed on.
            return false;
        }
        return super.handleKey(key, gameAction);
    }

    /** Focused, it is drawn on the focus gradient. */
    boolean isLit() {
        return isFocused();
    }

    protected void paint(Graphics g) {
        super.paint(g);
        int x = left + paddingLeft + 6;
        int w = width - 2 * paddingLeft - 12;
        // The track sits 7 pixels above the bottom of the content, inside the 14 pixels added by
        // layoutContent.
        int y = top + paddingTop + contentHeight - 7;
        g.setColor(0x999999);
        g.fillRect(x, y - 1, w, 3);
        // With w = 100 and value 3 the knob sits 30 pixels right of x; value 10 puts it at the
        // track's right end.
        int knob = x + value * w / STEPS;
        g.setColor(0xfa5800);
        g.fillRect(knob - 3, y - 5, 7, 11);
        g.setColor(0x666666);
        g.drawRect(knob - 3, y - 5, 6, 10);
    }
}
