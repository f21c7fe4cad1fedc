/*
 * A combo box drawn under TitledField's title. The option labels are Strings in a Vector, and
 * selectedIndex points into it. LEFT, RIGHT and FIRE step the selection with wrap-around and send
 * event 1 to the theme. Layout adds one row below the title, and paint draws that row at the
 * bottom of the content area with arrows at both ends and the selected label in the middle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.RichText;
import com.ralnerex.messenger.UiResources;

/**
 * A combo box: its title above a "< option >" row. LEFT/RIGHT or FIRE cycle through the options.
 * getOptions() is the field itself, with clear() and append(String) for the option list.
 */
public class ProviderField extends TitledField {

    /**
     * Holds Strings only; paint casts each option to String.
     */
    private final Vector options = new Vector();
    /**
     * setSelectedIndex does not range-check this, and paint draws no label when it is out of
     * range.
     */
    private int selectedIndex;

    public ProviderField(String id, String title, String[] labels, Theme theme) {
        super(id, theme, title);
        setFocusable(true);
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                options.addElement(labels[i]);
            }
        }
    }

    public ProviderField getOptions() {
        // Returns the field itself, so callers edit the list through clear and append.
        return this;
    }

    /** Removes every option. */
    public void clear() {
        options.removeAllElements();
        // Reset so that the index does not point past the now empty list.
        selectedIndex = 0;
    }

    public void append(String option) {
        options.addElement(option);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private int rowHeight() {
        // One text line plus 2 px above and 2 px below.
        return resources.getLineHeight(0) + 4;
    }

    protected void layoutContent() {
        super.layoutContent();
        // The extra 2 px separate the option row from the title.
        contentHeight += 2 + rowHeight();
    }

    protected boolean handleKey(int key, int gameAction) {
        int count = options.size();
        if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) && count > 0) {
            // LEFT adds count-1, which modulo count steps back one: with 3 options, 0 becomes
            // (0+2)%3 = 2. RIGHT and FIRE add 1, so 2 becomes 0.
            selectedIndex = (selectedIndex + (gameAction == Canvas.LEFT ? count - 1 : 1)) % count;
            if (theme != null) {
                theme.onEvent(new UiEvent(this, 1, null));
            }
            return false;
        }
        return super.handleKey(key, gameAction);
    }

    protected void paint(Graphics g) {
        super.paint(g);
        int x = left + paddingLeft;
        // The row occupies the last rowHeight pixels of the content area, below the title that
        // super lays out.
        int y = top + paddingTop + contentHeight - rowHeight();
        int w = width - 2 * paddingLeft;
        if (isFocused()) {
            UiResources.fillGradient(g, x, y, w, rowHeight(),
                    resources.pickColor(UiResources.colorsAlt), resources.pickColor(UiResources.colorsDeep));
        } else {
            g.setColor(0xffffff);
            g.fillRect(x, y, w, rowHeight());
        }
        g.setColor(0x666666);
        g.drawRect(x, y, w - 1, rowHeight() - 1);
        resources.setTextColor(isFocused() ? 0xffffff : 0x333333);
        resources.drawRow(g, new Object[] { "<" }, x + 3, y + 2, false, false, 1);
        // The ">" is placed so that its right edge sits 3 px inside the row's right edge.
        resources.drawRow(g, new Object[] { ">" }, x + w - 3 - resources.measureWidth(">", 1), y + 2, false, false, 1);
        if (selectedIndex >= 0 && selectedIndex < options.size()) {
            Object[] row = new RichText((String) options.elementAt(selectedIndex)).toElements(false);
            // The label is drawn from the row's horizontal middle, x + w/2.
            resources.drawRow(g, row, x + w / 2, y + 2, true, false, 0);
        }
    }
}
