package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.Network;
import com.ralnerex.messenger.RichText;

/**
 * A text label, also a button: the text (rich-text markup, after an optional prefix) is wrapped to the
 * width, cut at the line limit with an ellipsis, and drawn in its colours; highlighted or focused, it is
 * drawn on the focus gradient. FIRE sends event 1 to the theme.
 */
public class AdPanel extends UiComponent {

    private String text;
    private String prefix = "";
    private final Network network;
    private int fontType;
    private int textColor = 0x000000;
    private int outlineColor = -1;
    private int secondaryColor = 0xffffff;
    private boolean highlighted;
    private boolean hideFocusColors;
    private boolean centered;
    private int lines;
    private int contentPosX;
    private int textY;
    private Drawable icon;
    private int state;
    private Object[][] rows = new Object[0][];
    /** Space kept above the text of an ad (none for a text ad). */
    protected int baseHeight;
    private int contentWidth;

    public AdPanel(String id, String text, Theme theme) {
        this(id, text, theme, null);
    }

    /** With a network, its emoticon codes are shown as images. */
    public AdPanel(String id, String text, Theme theme, Network network) {
        super(id, theme);
        this.text = text == null ? "" : text;
        this.network = network;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (width > 0) {
            setLayoutWidth(width);
        }
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Colour of a 1-pixel shadow under the text; -1 for none. */
    public void setOutlineColor(int color) {
        outlineColor = color;
    }

    /** Text colour while highlighted. */
    public void setSecondaryColor(int color) {
        secondaryColor = color;
    }

    /** Fills the background with this colour. */
    public void setBackgroundColour(int color) {
        backgroundColour = color;
        drawBackground = true;
    }

    /** 0 plain, 1 bold, 2 small. */
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setHideFocusColors(boolean hide) {
        hideFocusColors = hide;
    }

    /** The most rows shown; 0 for no limit. */
    public void setLines(int lines) {
        this.lines = lines;
    }

    /** Markup drawn before the text. */
    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setContentPosX(int x) {
        contentPosX = x;
    }

    public void setTextY(int y) {
        textY = y;
    }

    /** An icon drawn at the right of the text; null removes it. */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /** Validation state: 1 error, 2 ok, 3 checking. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int textWidth() {
        return width - 2 * paddingLeft - contentPosX - (icon == null ? 0 : icon.getWidth() + 2);
    }

    protected void layoutContent() {
        int available = textWidth();
        String[] wrapped = resources.wrapText(prefix + text, available, network, fontType);
        int count = lines > 0 && wrapped.length > lines ? lines : wrapped.length;
        // built aside, then published whole: a background thread may set the text while the label is painted
        Object[][] rows = new Object[count][];
        contentHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < count; i++) {
            if (i == count - 1 && count < wrapped.length) {
                StringBuffer rest = new StringBuffer(wrapped[i]);
                for (int j = i + 1; j < wrapped.length; j++) {
                    rest.append(' ').append(wrapped[j]);
                }
                rows[i] = RichText.wrap(fontType, resources, available, rest.toString(), network);
            } else {
                rows[i] = new RichText(wrapped[i], network).toElements(network != null);
            }
            contentHeight += resources.getMaxHeight(rows[i], fontType);
            int rowWidth = resources.measureTotalWidth(rows[i], fontType);
            if (rowWidth > contentWidth) {
                contentWidth = rowWidth;
            }
        }
        if (icon != null && icon.getHeight() > contentHeight) {
            contentHeight = icon.getHeight();
        }
        this.rows = rows;
    }

    protected void paintContent(Graphics g) {
        boolean lit = isLit();
        int alignment = getAlignment();
        boolean centre = centered || ((alignment & Graphics.HCENTER) != 0 && (alignment & Graphics.LEFT) == 0);
        int x = left + paddingLeft + contentPosX + (centre ? textWidth() / 2 : 0);
        int y = top + paddingTop + textY;
        int color = state == 1 ? 0x9e0b0f : lit ? secondaryColor : textColor;
        Object[][] rows = this.rows;
        for (int i = 0; i < rows.length; i++) {
            if (outlineColor != -1) {
                resources.setTextColor(outlineColor);
                resources.drawRow(g, rows[i], x + 1, y + 1, centre, false, fontType);
            }
            resources.setTextColor(color);
            y += resources.drawRow(g, rows[i], x, y, centre, false, fontType);
        }
        if (icon != null) {
            icon.draw(g, left + width - paddingLeft - icon.getWidth(), top + (height - icon.getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    boolean isLit() {
        return (highlighted || isFocused()) && !hideFocusColors;
    }

    protected boolean handleKey(int key, int gameAction) {
        if (gameAction == Canvas.FIRE && theme != null) {
            theme.onEvent(new UiEvent(this, 1, null));
            return false;
        }
        return super.handleKey(key, gameAction);
    }
}
