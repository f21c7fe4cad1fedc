/*
 * Stand-in for the porting runtime "calrarel" (CalraRel), which cannot be had.
 * The original tool bundled the MIDlets of this suite into one runtime and routed MIDP entry
 * points through these hooks. On a MIDP host such as MicroEmulator each hook is a one-line
 * delegation to MIDP; this host adds no commands of its own and restarts a MIDlet with fresh
 * classes, so the registration hook has nothing to do.
 */
package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CalraRel {

    /** Diagnostics output of the runtime. */
    public static final PrintStream out = System.out;

    private CalraRel() {
    }

    /** Registration hook of a class for an in-VM restart; MicroEmulator loads fresh classes on each launch. */
    public static void classLoaded(String name) {
    }

    public static InputStream getResourceAsStream(Class c, String name, String caller) {
        return c.getResourceAsStream(name);
    }

    public static Image createImage(String name, String caller) throws IOException {
        return Image.createImage(name);
    }

    public static RecordStore openRecordStore(String name, boolean create, String caller) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String caller) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }

    public static String[] listRecordStores(String caller) {
        return RecordStore.listRecordStores();
    }

    /** True when the runtime consumed one of its own commands; this host adds none. */
    public static boolean previewCommandAction(CommandListener listener, Command command, Displayable displayable) {
        return false;
    }
}
