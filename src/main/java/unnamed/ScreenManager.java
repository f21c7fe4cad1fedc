package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.AppController;
import com.ralnerex.messenger.LanguageSettings;
import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

/**
 * Holds the screens built from layout.xml (the children of the node "screens", by their id: a number or
 * a name), the one on display and the way back, the own-account title bars, the contact list, and the
 * pop-up (a dialog or a menu) and the notice shown over the current screen.
 */
public final class ScreenManager implements DismissListener {

    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    private final Messenger messenger;
    private final Hashtable screens = new Hashtable();
    private final Vector history = new Vector();
    private ActivityScreen current;
    private TrafficIndicator accountPanel;
    private TrafficIndicator chatsAccountPanel;
    private Alert alert;
    private Panel popup;
    private TimedNotice notice;

    public ScreenManager(Messenger messenger) {
        this.messenger = messenger;
    }

    /** Builds every screen; the start-up screen (6) is the current one. */
    public void initialize() {
        AppController controller = (AppController) messenger.getUiHandler();
        UiResources ui = UiResources.getInstance();
        accountPanel = new TrafficIndicator(controller);
        chatsAccountPanel = new TrafficIndicator(controller);
        screens.clear();
        Vector nodes = ui.findNode("screens", null).getChildren();
        for (int i = 0; i < nodes.size(); i++) {
            ConfigNode node = (ConfigNode) nodes.elementAt(i);
            UiComponent root = ui.createComponent(node, controller);
            Form content = node.hasAttribute("progresstext") ? new DownloadTask((SplashPanel) root) : new Form(root);
            String header = node.getAttributeOrEmpty("header");
            TrafficIndicator bar = null;
            if (header.equals("account")) {
                bar = accountPanel;
            } else if (header.equals("chats")) {
                bar = chatsAccountPanel;
            } else if (node.hasAttribute("title")) {
                bar = new TrafficIndicator(controller);
                bar.setText(ui.resolveText(node, "title"));
            }
            String name = node.getAttributeOrEmpty("id");
            screens.put(name, new ActivityScreen(this, name, content, bar, header.length() > 0,
                    new AdPanel(node.getAttributeOrEmpty("leftid"), ui.resolveText(node, "left"), controller),
                    new AdPanel(node.getAttributeOrEmpty("rightid"), ui.resolveText(node, "right"), controller)));
        }
        history.removeAllElements();
        current = getActivityScreen(6);
        if (alert != null) {
            createAlert();
        }
    }

    /** The settings screen's content. */
    public Form getSettings() {
        return getScreen("settings_ea");
    }

    public ActivityScreen getCurrentScreen() {
        return current;
    }

    /** The number of the current screen, or -1 for a named one. */
    public int getCurrentScreenId() {
        try {
            return Integer.parseInt(current.getName());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public ActivityScreen getActivityScreen(int id) {
        return (ActivityScreen) screens.get(String.valueOf(id));
    }

    /** The content of the screen with that id. */
    public Form getScreen(String id) {
        return ((ActivityScreen) screens.get(id)).getContent();
    }

    /** Shows screen id; reset forgets the way back. */
    public void showScreen(int id, boolean reset) {
        show(getActivityScreen(id), reset);
    }

    /** Shows the named screen, on the tab page pageId when it has tabs. */
    public void showScreen(String id, String pageId) {
        ActivityScreen screen = (ActivityScreen) screens.get(id);
        show(screen, false);
        UiComponent page = pageId == null ? null : screen.getContent().getItem(pageId);
        if (page instanceof TabPage) {
            ActivityScreen.findTabs(screen.getContent().getRoot()).selectTab((TabPage) page);
        }
    }

    void show(ActivityScreen screen, boolean reset) {
        if (reset) {
            history.removeAllElements();
        } else if (current != null && current != screen) {
            history.removeElement(current);
            history.addElement(current);
        }
        current = screen;
        screen.focusFirst();
        repaint();
    }

    /** Back to the screen shown before the current one. */
    public void back() {
        if (!history.isEmpty()) {
            current = (ActivityScreen) history.lastElement();
            history.removeElementAt(history.size() - 1);
            repaint();
        }
    }

    /** Forgets the way back. */
    public void clearHistory() {
        history.removeAllElements();
    }

    /** The own-account title bar of the contact list. */
    public TrafficIndicator getAccountPanel() {
        return accountPanel;
    }

    /** The own-account title bar of the conversations. */
    public TrafficIndicator getChatsAccountPanel() {
        return chatsAccountPanel;
    }

    /** The contact list, once the first IM account is there. */
    public Alert getAlert() {
        return alert;
    }

    public void createAlert() {
        LanguageSettings settings = messenger.getSettings();
        alert = new Alert("contactlist", messenger.getUiHandler());
        getScreen("contacts").getRoot().add(alert);
        alert.setFocused(true);
        alert.configure(settings.getListMode(), settings.getSortOrder(), settings.getHideOffline());
    }

    public void setFocusedItem(UiComponent item) {
        item.setFocused(true);
        repaint();
    }

    /** Shows a dialog or a menu over the current screen. */
    public void showDialog(Panel dialog) {
        popup = dialog;
        repaint();
    }

    public void closeDialog() {
        popup = null;
        repaint();
    }

    /** A short message at the bottom of the screen. */
    public void showNotice(String text) {
        notice = new TimedNotice("notice", text, "warning", null, null, this);
        repaint();
    }

    public void onDismiss(TimedNotice dismissed) {
        if (notice == dismissed) {
            notice = null;
        }
    }

    boolean isShown() {
        return messenger.getCanvas().isShown();
    }

    void repaint() {
        messenger.getCanvas().repaint();
    }

    public void paint(Graphics g) {
        int w = MainCanvas.getScreenWidth();
        int h = MainCanvas.getScreenHeight();
        current.paint(g, w, h);
        if (popup != null) {
            popup.setViewHeight(h - 8);
            popup.setLayoutWidth(w - 8);
            popup.setX(4);
            popup.setY((h - popup.getHeight()) / 2);
            popup.paint(g);
        }
        if (notice != null) {
            notice.setLayoutWidth(w - 4);
            notice.setX(2);
            notice.setY(h - notice.getHeight() - 2);
            notice.paint(g);
        }
    }

    public void handleKey(int key, int gameAction) {
        if (notice != null && !notice.handleKey(key, gameAction)) {
            return;
        }
        if (popup != null) {
            if (popup.handleKey(key, gameAction) && (key == SOFT_LEFT || key == SOFT_RIGHT)) {
                closeDialog();
            }
            return;
        }
        current.handleKey(key, gameAction);
    }

    public void handlePointer(int x, int y, int type) {
        if (popup != null) {
            if (popup.containsPoint(x, y)) {
                popup.handlePointer(x, y, type);
            } else if (type == 3) {
                closeDialog();
            }
            return;
        }
        current.handlePointer(x, y, type);
    }
}
