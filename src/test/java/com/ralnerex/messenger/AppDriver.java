package com.ralnerex.messenger;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import gateway.Gateway;
import unnamed.ActivityScreen;
import unnamed.CachedImage;
import unnamed.CheckField;
import unnamed.MainCanvas;
import unnamed.MicroEmu;
import unnamed.ScreenManager;
import unnamed.TextInputField;
import unnamed.UiComponent;

/**
 * Runs the messenger MIDlet headless as MicroEmulator would, against the stand-in gateway on
 * 127.0.0.1:18080 (the server setting), and works its screens with keys as a user does.
 */
final class AppDriver {

    static Gateway gateway;

    final AppMIDlet midlet;

    private AppDriver() {
        midlet = new AppMIDlet();
        MicroEmu.setCurrent(midlet);
        midlet.startApp();
        await(() -> Messenger.isCreated() && Messenger.getInstance().isReady());
    }

    /**
     * Starts the MIDlet as a relaunch does: the classes that hold the user's data start afresh (through the
     * porting runtime's restart table), the record stores of an earlier start are kept.
     */
    static AppDriver start() {
        MicroEmu.setUp();
        calrarel.ClassManager.cleanClass("com.ralnerex.messenger.m");
        calrarel.ClassManager.reinitClass("com.ralnerex.messenger.m");
        return new AppDriver();
    }

    /** On a first start: English from the language screen, then the welcome screen. */
    void chooseEnglish() {
        await(() -> showing(21));
        fire("lang_en");
        await(() -> showing(9));
    }

    static void startGateway() throws Exception {
        startGateway("stubs/gateway/static");
    }

    static void startGateway(String staticDir) throws Exception {
        if (gateway == null) {
            gateway = Gateway.start(18080, staticDir);
        }
    }

    static void stopGateway() {
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
    }

    /** Ends the MIDlet as Exit does, without ending the test's VM. */
    void exit() {
        midlet.destroyApp(true);
    }

    Messenger messenger() {
        return Messenger.getInstance();
    }

    /** The star of the emoticon pack offer, and the warning of a notice or the sign-in timeout (placeholder icons). */
    static final int STAR = 0xf7d01a;
    static final int WARNING = 0xf59a1a;

    /** The colour that an emoticon draws at the middle of its frame, once its picture is loaded (by the queue or by hand). */
    static int drawn(CachedImage node) {
        Image canvas = Image.createImage(20, 20);
        int[] pixel = new int[1];
        await(() -> {
            node.draw(canvas.getGraphics(), 0, 0, 0);
            canvas.getRGB(pixel, 0, 1, 10, 10, 1, 1);
            return pixel[0] != 0xFFFFFFFF;
        });
        return pixel[0] & 0xFFFFFF;
    }

    /** The pixels of the top rows of the screen as the canvas paints it, pop-up and notice included. */
    int[] pixels(int height) {
        Image screen = Image.createImage(MainCanvas.getScreenWidth(), height);
        synchronized (messenger().getLock()) {
            screens().paint(screen.getGraphics());
        }
        int[] pixels = new int[screen.getWidth() * height];
        screen.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), height);
        return pixels;
    }

    /** The screen shows a pixel of this colour. */
    boolean painted(int rgb) {
        int[] pixels = pixels(MainCanvas.getScreenHeight());
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == rgb) {
                return true;
            }
        }
        return false;
    }

    ScreenManager screens() {
        return messenger().getScreenManager();
    }

    AppController controller() {
        return (AppController) messenger().getUiHandler();
    }

    boolean showing(int id) {
        return screens().getCurrentScreen() == screens().getActivityScreen(id);
    }

    boolean showing(String id) {
        return screens().getCurrentScreen().getContent() == screens().getScreen(id);
    }

    UiComponent item(String id) {
        return screens().getCurrentScreen().getContent().getItem(id);
    }

    /** A key with its game action, as the canvas passes it on. */
    void key(int keyCode, int gameAction) {
        synchronized (messenger().getLock()) {
            screens().handleKey(keyCode, gameAction);
        }
    }

    void fireKey() {
        key(-5, Canvas.FIRE);
    }

    void leftSoftKey() {
        key(ScreenManager.SOFT_LEFT, 0);
    }

    void rightSoftKey() {
        key(ScreenManager.SOFT_RIGHT, 0);
    }

    /** Moves the focus to the item of the current screen and presses FIRE. */
    void fire(String id) {
        UiComponent item = item(id);
        synchronized (messenger().getLock()) {
            screens().setFocusedItem(item);
        }
        fireKey();
    }

    void type(String id, String text) {
        ((TextInputField) item(id)).setText(text);
    }

    void check(String id, boolean checked) {
        ((CheckField) item(id)).setChecked(checked);
    }

    /** The contact with that id in the contact list, or null. */
    unnamed.ChatEntry entry(String id) {
        for (java.util.Enumeration e = messenger().getContactTree().getItems().elements(); e.hasMoreElements();) {
            unnamed.ChatEntry entry = (unnamed.ChatEntry) e.nextElement();
            if (entry.getId().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** An item of a menu (the soft-key pop-ups) is chosen. */
    void menu(String command) {
        controller().onEvent(new unnamed.UiEvent(null, 1, command));
    }

    ActivityScreen current() {
        return screens().getCurrentScreen();
    }

    /** From the welcome screen: the login form, user name and password, sign in. */
    void signIn(String user, String password) {
        fire("gotologin");
        type("username", user);
        type("password", password);
        fire("signin");
    }

    /** Sign out from the menu, then wait until the gateway session has ended, so that a late logout cannot meet the next sign-in. */
    void signOut() {
        menu("m_signout");
        await(() -> messenger().getServiceHandle().getConnectionState() == 0);
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
