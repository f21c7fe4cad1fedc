package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AdPanel;
import unnamed.RecordStoreUtil;
import unnamed.TextInputField;

/** Start, language, sign in, sign out, exit, as a new user runs them. */
public class StartAndSignInTest {

    private AppDriver app;

    @Before
    public void freshPhone() throws Exception {
        unnamed.MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
        AppDriver.startGateway();
    }

    @After
    public void exit() {
        if (app != null) {
            app.exit();
        }
        AppDriver.stopGateway();
    }

    @Test
    public void firstStartOffersTheLanguagesThenLaterStartsShowWelcomeOrTheRememberedLogin() {
        app = AppDriver.start();
        AppDriver.await(() -> app.showing(21));
        assertEquals("Sign in", UiResources.getInstance().getString("%TXT_SIGNIN%"));
        app.chooseEnglish();

        app.exit();
        app = AppDriver.start();
        assertTrue(app.showing(9));

        app.fire("gotologin");
        app.type("username", "alice");
        app.type("password", "alice123");
        app.check("remember", true);
        app.fire("signin");
        AppDriver.await(() -> app.showing("contacts"));
        app.exit();

        app = AppDriver.start();
        assertTrue(app.showing(10));
        assertEquals("alice", ((TextInputField) app.item("username")).getText());
        assertEquals("alice123", ((TextInputField) app.item("password")).getText());
    }

    @Test
    public void aDownloadedLanguageReplacesTheStringsAndAFailedDownloadLeavesThem() throws Exception {
        AppDriver.stopGateway();
        app = AppDriver.start();
        AppDriver.await(() -> app.showing(21));

        app.fire("lang_nl");
        AppDriver.await(() -> app.showing(21));
        assertEquals("Sign in", UiResources.getInstance().getString("%TXT_SIGNIN%"));

        AppDriver.startGateway();
        app.fire("lang_nl");
        AppDriver.await(() -> app.showing(9));
        assertEquals("Aanmelden", ((AdPanel) app.item("gotologin")).getText());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInTheTimeoutDialogAndTheLoginForm() throws Exception {
        AppDriver.stopGateway();
        try (ServerSocket silent = new ServerSocket(18080, 5, InetAddress.getByName("127.0.0.1"))) {
            app = AppDriver.start();
            app.chooseEnglish();
            app.signIn("alice", "alice123");
            Socket caller = silent.accept();
            assertTrue(app.showing(12));

            new SignInTimeoutTask(app.controller()).run();
            assertTrue(app.showing(10));
            assertTrue(app.painted(AppDriver.WARNING));
            app.fireKey();
            assertFalse(app.painted(AppDriver.WARNING));
            caller.close();
        }
    }

    @Test
    public void signOutShowsTheLoginFormAndTheOthersSeeTheUserOffline() throws Exception {
        app = AppDriver.start();
        app.chooseEnglish();
        app.signIn("alice", "alice123");
        AppDriver.await(() -> app.showing("contacts"));

        GatewayClient bob = new GatewayClient("bob", "bob123");
        bob.await("buddy", "id", "alice@hotmail.com", "status", "NLN");

        app.leftSoftKey();
        app.key(0, javax.microedition.lcdui.Canvas.UP);
        app.key(0, javax.microedition.lcdui.Canvas.UP);
        app.fireKey();
        assertTrue(app.showing(10));
        bob.await("buddy", "id", "alice@hotmail.com", "status", "FLN");

        app.rightSoftKey();
        AppMIDlet midlet = app.midlet;
        AppDriver.await(() -> !Messenger.isCreated() && org.microemu.MIDletBridge.getMIDletContext(midlet) == null);
        app = null;
        bob.logout();
    }
}
