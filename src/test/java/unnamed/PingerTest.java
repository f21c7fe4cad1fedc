package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PingerTest {

    private pinger midlet;

    @BeforeClass
    public static void host() {
        MicroEmu.setUp();
    }

    @After
    public void stop() {
        if (midlet != null) {
            midlet.commandAction(new Command("Stop", Command.STOP, 1), pinger.getForm(midlet));
        }
    }

    @Test
    public void pingsAnHttpHostEveryIntervalThenStopsAndShowsTheFormAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            Form form = ping(host);
            waitForLines(form, 2);
            assertEquals("Pinging " + host + "\n", text(form, 0));
            assertEquals("Pinging " + host + "\n", text(form, 1));

            midlet.commandAction(new Command("Stop", Command.STOP, 1), form);
            assertEquals(3, form.size());
            assertEquals(host, pinger.getHostField(midlet).getString());
            midlet = null;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void saysItCannotConnectToAHostThatRefuses() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Form form = ping("127.0.0.1:" + port);
        waitForLines(form, 1);
        assertEquals("Can't connect to 127.0.0.1:" + port + "\n", text(form, 0));
    }

    @Test
    public void anEmptyOrZeroIntervalKeepsTheForm() {
        for (String interval : new String[] {"", "0"}) {
            Form form = ping("127.0.0.1", interval);
            assertEquals(3, form.size());
            assertEquals(interval, ((javax.microedition.lcdui.TextField) form.get(1)).getString());
        }
        midlet = null;
    }

    private Form ping(String host) {
        return ping(host, "1");
    }

    private Form ping(String host, String interval) {
        midlet = new pinger();
        MicroEmu.setCurrent(midlet);
        midlet.startApp();
        Form form = pinger.getForm(midlet);
        assertEquals(3, form.size());
        pinger.getHostField(midlet).setString(host);
        ((javax.microedition.lcdui.TextField) form.get(1)).setString(interval);
        midlet.commandAction(new Command("Ok", Command.OK, 1), form);
        return form;
    }

    private static void waitForLines(Form form, int lines) throws InterruptedException {
        for (int i = 0; i < 100 && form.size() < lines; i++) {
            Thread.sleep(50);
        }
        assertTrue("lines appended: " + form.size(), form.size() >= lines);
    }

    private static String text(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }
}
