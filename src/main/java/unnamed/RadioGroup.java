/*
 * Radio buttons stacked under TitledField's title. Two parallel Vectors hold each option's text
 * and value. The highlighted row (cursor) and the checked row (selected) are kept apart. UP, DOWN
 * and pointer presses move the cursor; FIRE copies the cursor to selected and sends event 1 with
 * that option's value. firstRow recovers where the rows begin from the content height that
 * layoutContent grew.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiResources;

/**
 * Radio buttons under a title: UP/DOWN move between the options, FIRE selects one and sends event 1
 * with the option's value as data.
 */
public class RadioGroup extends TitledField {

    /**
     * texts and values are parallel; addOption appends to both, so index i refers to the same
     * option in each.
     */
    private final Vector texts = new Vector();
    private final Vector values = new Vector();
    /**
     * Both start at 0, so the first option is drawn checked before any choice is made.
     */
    private int selected;
    private int cursor;

    public RadioGroup(String id, String title, Theme theme) {
        super(id, theme, title);
        setFocusable(true);
    }

    public void addOption(String text, String value) {
        texts.addElement(text);
        values.addElement(value);
    }

    private int rowHeight() {
        return resources.getLineHeight(0) + 4;
    }

    private int firstRow() {
        // The rows fill the end of the content area: with top 10, paddingTop 2, contentHeight 60
        // and 2 rows of 16, the first row starts at 10+2+60-32 = 40.
        return top + paddingTop + contentHeight - texts.size() * rowHeight();
    }

    protected void layoutContent() {
        super.layoutContent();
        contentHeight += texts.size() * rowHeight();
    }

    protected boolean handleKey(int key, int gameAction) {
        // At the first or last row, UP or DOWN falls through to super.handleKey.
        if (gameAction == Canvas.UP && cursor > 0) {
            cursor--;
            return false;
        }
        if (gameAction == Canvas.DOWN && cursor < texts.size() - 1) {
            cursor++;
            return false;
        }
        // With no options, FIRE goes to super instead of reading values.
        if (gameAction == Canvas.FIRE && cursor < texts.size()) {
            selected = cursor;
            if (theme != null) {
                theme.onEvent(new UiEvent(this, 1, values.elementAt(selected)));
            }
            return false;
        }
        return super.handleKey(key, gameAction);
    }

    public void handlePointer(int x, int y, int type) {
        // Maps y to a row: with firstRow 40 and rowHeight 16, y 75 gives row 2. Because integer
        // division truncates toward zero, y 30 would also give 0, which is why the y >= firstRow
        // test is needed.
        int row = (y - firstRow()) / rowHeight();
        if (y >= firstRow() && row < texts.size()) {
            cursor = row;
        }
        // The pointer event still reaches super after the cursor moves.
        super.handlePointer(x, y, type);
    }

    protected void paint(Graphics g) {
        super.paint(g);
        int x = left + paddingLeft;
        int y = firstRow();
        int w = width - 2 * paddingLeft;
        for (int i = 0; i < texts.size(); i++) {
            boolean lit = isFocused() && i == cursor;
            if (lit) {
                UiResources.fillGradient(g, x, y, w, rowHeight(),
                        resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
            }
            // The circle is inset 4 px from the row's top and bottom edges.
            int diameter = rowHeight() - 8;
            g.setColor(0xffffff);
            g.fillArc(x + 4, y + 4, diameter, diameter, 0, 360);
            g.setColor(0x666666);
            g.drawArc(x + 4, y + 4, diameter, diameter, 0, 360);
            if (i == selected) {
                g.setColor(0xfa5800);
                // The filled dot marks the checked option inside the outlined circle.
                g.fillArc(x + 7, y + 7, diameter - 5, diameter - 5, 0, 360);
            }
            resources.setTextColor(lit ? 0xffffff : 0x333333);
            // The text starts 10 px past the circle's diameter from x, which leaves a 6 px gap
            // after the circle.
            resources.drawRow(g, new RichText((String) texts.elementAt(i)).toElements(false), x + diameter + 10, y + 2,
                    false, false, 0);
            y += rowHeight();
        }
    }
}
