/*
 * Shows the ad source text of an AdScreen as a focusable, padded, left-aligned panel with no items
 * of its own. A FIRE key, or a pointer event of kind 3, closes it by passing the host to
 * AdDispatcher.dismissAd.
 */
package unnamed;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TextAdForm extends AdPanel implements AdHandler {

    private AdScreen host;

    static {
        CalraRel.classLoaded("l");
    }

    private TextAdForm(AdScreen host, Theme theme) {
        super("TextAd", host.getAdSource(), theme);
        setPadding(10);
        this.host = host;
        setX(0);
        setY(0);
        setFocusable(true);
        setAlignment(Graphics.LEFT);
        setText(host.getAdSource());
    }

    public TextAdForm(AdScreen host) {
        this(host, Messenger.getInstance().getUiHandler());
    }

    public void onEvent(MessageTextCache cache) {
    }

    public AdItem getFocusItem() {
        return null;
    }

    public int getItemCount() {
        return 0;
    }

    public boolean isSelectable() {
        return false;
    }

    public void paint(Graphics g) {
        super.paintContent(g);
    }

    public void setLayoutWidth(int width) {
        super.setLayoutWidth(width);
        // Puts the text a third of a line below baseHeight, with integer division; e.g. a line
        // height of 16 adds 5.
        setTextY(baseHeight + UiResources.getInstance().getLineHeight(0) / 3);
    }

    public void handlePointer(int x, int y, int kind) {
        // Kind 3 is handled like FIRE; other kinds are ignored.
        if (kind == 3) {
            handleKey(-1, Canvas.FIRE);
        }
    }

    /**
     * Returns false once FIRE has closed the ad; any other key changes nothing and returns true.
     */
    public final boolean handleKey(int key, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            close();
            return false;
        }
        return true;
    }

    public void close() {
        Messenger.getInstance();
        AdDispatcher.dismissAd(host);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine() {}
}
