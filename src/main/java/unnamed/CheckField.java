package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;


/** A check box: a box with its text (the title) beside it, and an optional smaller info text. FIRE toggles it. */
public class CheckField extends TitledField {

    private static final int BOX = 12;
    private boolean checked;

    public CheckField(String id, String text, Theme theme) {
        super(id, theme, text);
        setFocusable(true);
        getTitleField().setAlignment(Graphics.LEFT);
        getTitleField().paddingLeft = BOX + 8;
    }

    /** A second, smaller text under the check text. */
    public void setInfo(String text) {
        AdPanel info = new AdPanel(id + "_info", text, null);
        info.setFontType(2);
        info.setTextColor(0x666666);
        info.setAlignment(Graphics.LEFT);
        info.paddingLeft = BOX + 8;
        add(info);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    protected boolean handleKey(int key, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            checked = !checked;
            if (theme != null) {
                theme.onEvent(new UiEvent(this, 1, null));
            }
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
        int x = left + paddingLeft + 4;
        int y = top + getTitleField().top + (getTitleField().height - BOX) / 2;
        g.setColor(0xffffff);
        g.fillRect(x, y, BOX, BOX);
        g.setColor(0x666666);
        g.drawRect(x, y, BOX, BOX);
        if (checked) {
            g.setColor(0xfa5800);
            for (int i = 0; i < 2; i++) {
                g.drawLine(x + 2, y + 5 + i, x + 5, y + 8 + i);
                g.drawLine(x + 5, y + 8 + i, x + 10, y + 2 + i);
            }
        }
    }
}
