package unnamed;

import javax.microedition.lcdui.Canvas;

import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

/**
 * A modal message over the current screen: an icon and a title, the message, and an OK button (type 0)
 * or OK and Cancel buttons (type 1). A button (FIRE, or the left/right soft key for OK/Cancel) closes it
 * and tells the listener: event 1 for OK, 5 for Cancel, the tag as data.
 */
public final class TimeoutDialog extends Panel {

    private final Theme listener;
    private final Object tag;
    private final AdPanel cancel;

    public TimeoutDialog(String id, String title, String message, String iconName, int type, Theme listener, Object tag) {
        super(id, null);
        this.listener = listener;
        this.tag = tag;
        UiResources ui = UiResources.getInstance();
        setColours(0xffffff, ui.pickColor(UiResources.colorsPale), 0xffffff, 0, 0x333333, 0x666666, 0);
        AdPanel titleLabel = new AdPanel("", "`i" + iconName + "` " + title, null);
        titleLabel.setFontType(1);
        add(titleLabel);
        add(new AdPanel("", message, null));
        AdPanel ok = button(ui.getString("%TXT_OK%"));
        cancel = type == 1 ? button(ui.getString("%TXT_CANCEL%")) : null;
        ok.setFocused(true);
    }

    private AdPanel button(String text) {
        AdPanel button = new AdPanel("", text, null);
        button.setStyle(5);
        button.setCentered(true);
        button.setFocusable(true);
        add(button);
        return button;
    }

    protected boolean handleKey(int key, int gameAction) {
        if (gameAction != Canvas.FIRE && key != ScreenManager.SOFT_LEFT && key != ScreenManager.SOFT_RIGHT) {
            super.handleKey(key, gameAction);
            return false;
        }
        boolean cancelled = cancel != null && (key == ScreenManager.SOFT_RIGHT || (gameAction == Canvas.FIRE && cancel.isFocused()));
        Messenger.getInstance().getScreenManager().closeDialog();
        if (listener != null) {
            listener.onEvent(new UiEvent(this, cancelled ? 5 : 1, tag));
        }
        return false;
    }
}
