/*
 * Draws a two-pixel rule, a grey line over a white line, across the width less the left padding on
 * each side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A horizontal rule. */
public class Separator extends UiComponent {

    public Separator(String id, Theme theme) {
        super(id, theme);
    }

    protected void layoutContent() {
        // One pixel for each of the two lines.
        contentHeight = 2;
    }

    protected void paintContent(Graphics g) {
        g.setColor(0xcbc9ca);
        g.drawLine(left + paddingLeft, top + paddingTop, left + width - paddingLeft - 1, top + paddingTop);
        g.setColor(0xffffff);
        g.drawLine(left + paddingLeft, top + paddingTop + 1, left + width - paddingLeft - 1, top + paddingTop + 1);
    }
}
