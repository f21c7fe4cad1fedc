package unnamed;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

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
        setMarginLeft(0);
        setMarginTop(0);
        setFocusable(true);
        setAlignment(4);
        setSource(host.getAdSource());
    }

    public TextAdForm(AdScreen host) {
        this(host, Messenger.getInstance2().getUiHandler());
    }

    public void onEvent(MessageTextCache mt) {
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
        super.drawContent(g);
    }

    public void onResize(int width) {
        super.onResize(width);
        setTextY(baseHeight + UiResources.getInstance().getLineHeight(0) / 3);
    }

    public void onPointerEvent(int x, int y, int kind) {
        if (kind == 3) {
            onKeyEvent(-1, 8);
        }
    }

    public final boolean onKeyEvent(int modifiers, int key) {
        if (key == 8) {
            close();
            return false;
        }
        return true;
    }

    public void close() {
        Messenger.getInstance2();
        AdDispatcher.dismissAd(host);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("l");
    }

    public static void staticSuperCleaningRoutine() {}
}
