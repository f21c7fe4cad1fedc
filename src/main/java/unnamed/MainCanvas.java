/*
 * Full-screen canvas that starts two threads when built: its own clock loop, which stamps the
 * frame time and asks for a repaint every 100 ms until stop is called, and an UpdateThread given
 * this canvas. Until the Messenger exists and is marked ready, paint draws the splash and keys and
 * pointer events are dropped. Afterwards painting, keys and pointer events go to the screen
 * manager while holding the Messenger's lock, so they don't interleave with other code that takes
 * that lock. The screen size and frame time are static so other classes read them without the
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.LanguageLoader;
import com.ralnerex.messenger.Messenger;
import com.ralnerex.messenger.UiResources;

/**
 * The messenger's canvas: the splash while the resources load and the messenger starts (on
 * UpdateThread), then the current screen; keys and pointer go to it. A clock repaints it about ten
 * times a second and keeps the frame time that animations and blinking read.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Read at construction and updated by sizeChanged.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int frameTime;
    /**
     * Frame time is an int of milliseconds since class load, so it overflows after 2^31 ms, about
     * 24.8 days.
     */
    private static final long startTime = System.currentTimeMillis();

    private final SplashScreen splash;
    /**
     * Volatile so the clock thread sees a stop() made from another thread.
     */
    private volatile boolean running = true;

    public MainCanvas() {
        // Full-screen mode is set before the size is read, so the stored size covers the whole
        // display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The splash exists before either thread starts, because the clock's first repaint may
        // draw it.
        splash = new SplashScreen();
        new Thread(this).start();
        new UpdateThread(this).start();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Milliseconds since the start, sampled at every frame. */
    public static int getFrameTime() {
        return frameTime;
    }

    /** The copyright holder's name; the cipher of the porting tool is unknown, so the bytes are read as characters. */
    public static String decode(byte[] bytes) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            text.append((char) bytes[i]);
        }
        return text.toString();
    }

    static void initialize(MainCanvas canvas) {
        canvas.initialize();
    }

    private void initialize() {
        try {
            UiResources ui = UiResources.getInstance();
            ui.loadResources();
            // The language record is tried first; if loadStrings reports failure the default
            // strings file is loaded instead.
            if (!ui.loadStrings(LanguageLoader.LANG_RECORD, true)) {
                ui.loadStrings(LanguageLoader.DEFAULT_FILE, false);
            }
            // markReady comes last, so isReady becomes true only after the messenger is created
            // and its providers are applied.
            Messenger.create(this);
            Messenger.getInstance().applyProviders();
            Messenger.getInstance().markReady();
        } catch (OutOfMemoryError e) {
            showOutOfMemory();
        }
    }

    private static boolean isReady() {
        return Messenger.isCreated() && Messenger.getInstance().isReady();
    }

    /** Offers to exit or to open the download page, on a plain MIDP form. */
    public void showOutOfMemory() {
        UiResources ui = UiResources.getInstance();
        // The fully qualified name is needed because this package has its own Form class.
        javax.microedition.lcdui.Form form = new javax.microedition.lcdui.Form("ralnerex messenger");
        form.append(ui.getString("%TXT_OUT_OF_MEMORY%"));
        Command exit = new Command(ui.getString("%TXT_EXIT%"), Command.EXIT, 1);
        Command openUrl = new Command(ui.getString("%TXT_DOWNLOAD%"), Command.SCREEN, 2);
        form.addCommand(exit);
        form.addCommand(openUrl);
        form.setCommandListener(new OomCommandListener(this, exit, openUrl));
        Display.getDisplay(AppMIDlet.getInstance()).setCurrent(form);
    }

    /** Ends the clock. */
    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            // With a 100 ms sleep this gives about ten frames a second; an interrupt ends the
            // loop.
            frameTime = (int) (System.currentTimeMillis() - startTime);
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        // Sampled here too, so repaints not caused by the clock also see the current time.
        frameTime = (int) (System.currentTimeMillis() - startTime);
        if (isReady()) {
            synchronized (Messenger.getInstance().getLock()) {
                Messenger.getInstance().getScreenManager().paint(g);
            }
        } else {
            splash.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (isReady()) {
            int gameAction = 0;
            try {
                // An invalid key code makes getGameAction throw; the key is then passed on with
                // game action 0.
                gameAction = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
            synchronized (Messenger.getInstance().getLock()) {
                Messenger.getInstance().getScreenManager().handleKey(keyCode, gameAction);
            }
            repaint();
        }
    }

    protected void keyRepeated(int keyCode) {
        // Held keys act as repeated presses, so a held arrow keeps moving.
        keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        // Pointer event types passed on: 1 press, 2 drag, 3 release.
        pointer(x, y, 1);
    }

    protected void pointerDragged(int x, int y) {
        pointer(x, y, 2);
    }

    protected void pointerReleased(int x, int y) {
        pointer(x, y, 3);
    }

    private void pointer(int x, int y, int type) {
        if (isReady()) {
            synchronized (Messenger.getInstance().getLock()) {
                Messenger.getInstance().getScreenManager().handlePointer(x, y, type);
            }
            repaint();
        }
    }

    protected void sizeChanged(int w, int h) {
        // Only the stored size changes here; nothing is laid out again.
        screenWidth = w;
        screenHeight = h;
    }
}
