package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gateway.Gateway;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.MicroEmu;
import unnamed.RecordStoreUtil;
import unnamed.StreamListener;
import unnamed.StreamReaderTask;

/** The gateway's line format, account ids per network, sign-in, relay and reconnect through ServiceHandle. */
public class GatewayConnectionTest {

    private Gateway gateway;
    private Wire wire;
    private AppDriver app;

    @Before
    public void network() throws Exception {
        MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
        // Port 0 lets the gateway pick any free port; Wire bridges the fixed client port to it.
        gateway = Gateway.start(0, "stubs/gateway/static");
        wire = new Wire(gateway.getPort());
    }

    @After
    public void end() throws Exception {
        // The parsing and validation tests never start the app, so app may be null here.
        if (app != null) {
            app.exit();
        }
        wire.listen.close();
        gateway.stop();
    }

    @Test
    public void flagLinesDecodeEscapesAndEmptyValuesAndDropAPairWithoutItsSemicolon() throws Exception {
        final List<Hashtable> flags = new ArrayList<Hashtable>();
        // The first line covers an escaped value, a raw non-ASCII value, a value holding '=' and
        // an empty value. The second line ends without a semicolon after "b=2", and that last pair
        // is expected to be dropped.
        byte[] stream = "#t=msg;text=Gr%C3%BC%C3%9Fe%3B%2050%25%20%60ok%60;raw=é;eq=a=b;empty=;\n#t=x;a=1;b=2\n".getBytes("UTF-8");
        new StreamReaderTask(new ByteArrayInputStream(stream), new StreamListener() {
            public void onFlags(Hashtable f) {
                flags.add(f);
            }
            public void onLine(String line) {
            }
            public void onBinaryData(byte[] data, Hashtable f) {
            }
            public void onStreamFailed() {
            }
        }, null).start(false);

        assertEquals(2, flags.size());
        // The decoded "%60" backticks come out as apostrophes.
        assertEquals("Grüße; 50% 'ok'", flags.get(0).get("text"));
        assertEquals("é", flags.get(0).get("raw"));
        assertEquals("a=b", flags.get(0).get("eq"));
        assertEquals("", flags.get(0).get("empty"));
        assertEquals("1", flags.get(1).get("a"));
        assertNull(flags.get(1).get("b"));
    }

    @Test
    public void accountIdsFollowTheSyntaxOfTheirNetwork() {
        // Each case is "NETWORK|id|expected", where 0 means accepted and 1 refused; an unknown
        // network name is refused too.
        String[] cases = { "MSN|bob@hotmail.com|0", "GTALK|bob.b@gmail.com|0", "FACEBOOK|b@fb.co|0", "ICQ|123456|0",
                "YAHOO|bob_77|0", "HYVES|bob|0", "AIM|bob 77|0", "MSN|bob|1", "MSN|@hotmail.com|1", "MSN|bob@hotmail|1",
                "MSN|bob@.com|1", "MSN|bob@hotmail.|1", "MSN|bo b@hotmail.com|1", "GTALK|bob|1", "FACEBOOK|bob|1",
                "ICQ|12a4|1", "YAHOO|bob 77|1", "HYVES|bo b|1", "UNKNOWN|bob|1" };
        for (String c : cases) {
            String[] p = c.split("\\|");
            ChatContact contact = new ChatContact(Network.findByName(p[0]), p[1]);
            // Every case gets the same display name, so differing results come from the network
            // and id alone.
            contact.setDisplayName("Bob");
            assertEquals(c, Integer.parseInt(p[2]), Messenger.validateContact(contact));
        }
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordWithoutAStreamThenShowsTheContactList() {
        startAndSignIn("");
        // An empty password keeps the sign-in screen and never creates a ServiceHandle.
        assertTrue(app.showing(10));
        assertNull(app.messenger().getServiceHandle());

        app.type("password", "wrong");
        app.fire("signin");
        // A wrong password returns to screen 10 with connection state 0; the empty streams list
        // shows that no event stream was requested through the proxy.
        AppDriver.await(() -> app.showing(10) && app.messenger().getServiceHandle().getConnectionState() == 0);
        Account account = app.messenger().getCurrentAccount();
        assertFalse(account.isOnline());
        assertFalse(account.isBusy());
        assertFalse(app.messenger().isConnected());
        assertFalse(app.messenger().isLoggingIn());
        assertTrue(wire.streams.isEmpty());

        app.type("password", "alice123");
        app.fire("signin");
        AppDriver.await(() -> app.showing("contacts") && app.screens().getAlert() != null);
        assertTrue(app.messenger().getCurrentAccount().isOnline());
        // Both of alice's network accounts appear only after sign-in completes, hence the separate
        // wait.
        AppDriver.await(() -> app.messenger().getAccounts().size() == 2);
    }

    @Test
    public void afterTheStreamDropsTheClientReopensItWithItsSessionAndStillGetsMessages() throws Exception {
        startAndSignIn("alice123");
        AppDriver.await(() -> app.showing("contacts") && bobEntry() != null);
        String sid = wire.streams.get(0);

        // After the reset the client must open exactly one new stream and reuse the old sid
        // instead of logging in again.
        wire.cut(sid);
        AppDriver.await(() -> wire.streams.size() == 2);
        assertEquals(sid, wire.streams.get(1));

        GatewayClient bob = new GatewayClient("bob", "bob123");
        bob.send("MSN", "bob@hotmail.com", "alice@hotmail.com", "still there?");
        AppDriver.await(() -> "still there?".equals(lastTextFromBob()));
        // State 2 here is the state the client reports once it is connected again after the
        // reconnect.
        assertEquals(2, app.messenger().getServiceHandle().getConnectionState());
        assertTrue(app.messenger().isConnected());
        bob.logout();
    }

    private void startAndSignIn(String password) {
        app = AppDriver.start();
        AppDriver.await(() -> app.showing(21));
        app.fire("lang_en");
        AppDriver.await(() -> app.showing(9));
        app.signIn("alice", password);
    }

    /** Alice's MSN buddy bob, as her contact list holds him. */
    private ChatEntry bobEntry() {
        ChatContact alice = app.messenger().findAccountContact("alice@hotmail.com", Network.MSN);
        // Null until alice's account contact exists, so the await conditions can poll it safely
        // during sign-in.
        return alice == null ? null : app.messenger().getContactTree().findEntry("bob@hotmail.com", alice);
    }

    private String lastTextFromBob() {
        ChatEntry bob = bobEntry();
        return bob == null || bob.getLastMessage() == null ? null : bob.getLastMessage().getText();
    }

    /** The network between the phone and the gateway: 127.0.0.1:18080 forwarded, event streams noted by sid. */
    private static final class Wire extends Thread {
        /**
         * Matched against each chunk of client-to-gateway bytes, so a request split across two
         * reads would not be noted.
         */
        private static final Pattern STREAM = Pattern.compile("cmd=stream&sid=(\\w+)");

        /**
         * Sids in the order their stream requests passed through; copy-on-write because pump
         * threads append while the test thread reads.
         */
        final List<String> streams = new CopyOnWriteArrayList<String>();
        final ServerSocket listen;
        private final Map<Socket, String> streamSockets = new ConcurrentHashMap<Socket, String>();
        private final int port;

        Wire(int port) throws IOException {
            this.port = port;
            // Listens on loopback only, with a backlog of 50 pending connections.
            listen = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"));
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    Socket phone = listen.accept();
                    // Each client connection gets its own gateway connection and two pump threads;
                    // only the client-to-gateway pump receives the phone socket, so only requests
                    // are scanned for sids.
                    Socket server = new Socket("127.0.0.1", port);
                    pump(phone, server, phone);
                    pump(server, phone, null);
                }
            } catch (IOException e) {
            }
        }

        private void pump(Socket from, Socket to, Socket phone) {
            Thread t = new Thread(() -> {
                byte[] b = new byte[8192];
                try {
                    for (int n; (n = from.getInputStream().read(b)) > 0;) {
                        // ISO-8859-1 maps each byte to one char, so the regex sees the raw request
                        // bytes.
                        Matcher m = STREAM.matcher(phone != null ? new String(b, 0, n, "ISO-8859-1") : "");
                        if (m.find()) {
                            // Remembers which client socket carries which sid, so cut() can find
                            // it later.
                            streamSockets.put(phone, m.group(1));
                            streams.add(m.group(1));
                        }
                        to.getOutputStream().write(b, 0, n);
                    }
                } catch (IOException e) {
                }
                // When either direction ends, both sockets are closed, which makes the opposite
                // pump's read fail and that thread end as well.
                close(from, false);
                close(to, false);
            });
            t.setDaemon(true);
            t.start();
        }

        /** Resets the connections carrying this session's stream, as a failing network does. */
        void cut(String sid) {
            // Every socket recorded for the sid is reset, including any from earlier stream
            // requests of that session.
            streamSockets.forEach((s, id) -> {
                if (id.equals(sid)) {
                    close(s, true);
                }
            });
        }

        private static void close(Socket s, boolean reset) {
            try {
                // SO_LINGER on with a zero timeout makes close() send a TCP reset instead of an
                // orderly shutdown; with reset false, lingering is switched off and the close is
                // normal.
                s.setSoLinger(reset, 0);
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
