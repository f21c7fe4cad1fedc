package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.ralnerex.messenger.AppMIDlet;
import com.ralnerex.messenger.Messenger;

/** The out-of-memory screen offers Exit and the download page, and both end the MIDlet. */
public class OutOfMemoryTest {

    private static MainCanvas start() throws Exception {
        MicroEmu.setUp();
        AppMIDlet midlet = new AppMIDlet();
        MicroEmu.setCurrent(midlet);
        midlet.startApp();
        for (int i = 0; i < 200 && !(Messenger.isCreated() && Messenger.getInstance().isReady()); i++) {
            Thread.sleep(50);
        }
        MainCanvas canvas = Messenger.getInstance().getCanvas();
        canvas.showOutOfMemory();
        for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof javax.microedition.lcdui.Form); i++) {
            Thread.sleep(50);
        }
        assertTrue(Display.getDisplay(midlet).getCurrent() instanceof javax.microedition.lcdui.Form);
        return canvas;
    }

    @Test
    public void exitAndTheDownloadPageBothEndTheMidlet() throws Exception {
        MainCanvas canvas = start();
        Command exit = new Command("Exit", Command.EXIT, 1);
        Command download = new Command("Download", Command.SCREEN, 2);
        new OomCommandListener(canvas, exit, download).commandAction(exit, null);
        assertFalse(Messenger.isCreated());

        MicroEmu.platformRequest = null;
        new OomCommandListener(start(), exit, download).commandAction(download, null);
        assertTrue(MicroEmu.platformRequest, MicroEmu.platformRequest.startsWith("http://download.example/index.php?&v=0.94&reason=oom&dev="));
        assertFalse(Messenger.isCreated());
    }
}
