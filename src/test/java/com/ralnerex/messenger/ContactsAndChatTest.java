/*
 * Drives the messenger UI from sign-in to chat against a local gateway, with a second user, bob,
 * signed in through GatewayClient as alice's buddy on both of her networks. The setup order
 * matters: emulator setup and wiped record stores come first, then the gateway, then bob's login,
 * then the app and alice's sign-in, and finally a wait until both of bob's entries show online.
 * The helpers read state back for the assertions. rows() flattens the recent chats and the contact
 * tree into one comparable string, drawn() renders a row to pixels, open() and write() feed
 * UiEvents into the controller, and chat() and lines() read the chats screen. Teardown logs bob
 * out before stopping the gateway.
 */
package com.ralnerex.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AdItem;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.ChatLine;
import unnamed.ChatNode;
import unnamed.MessageTextCache;
import unnamed.ProviderField;
import unnamed.RecordStoreUtil;
import unnamed.TreeNode;
import unnamed.UiEvent;

/** IM accounts, the contact list, chat, recent chats and own status, with a second user on the gateway. */
public class ContactsAndChatTest {

    private AppDriver app;
    private GatewayClient bob;
    /**
     * Formats group and contact rows the way the contact list draws them; built only after sign-in
     * because it wraps the signed-in contact tree.
     */
    private MessageTextCache cache;

    @Before
    public void signedIn() throws Exception {
        unnamed.MicroEmu.setUp();
        // Wiping every record store here keeps accounts and recent chats saved by an earlier test
        // out of this one.
        RecordStoreUtil.deleteAllRecordStores();
        AppDriver.startGateway();
        bob = new GatewayClient("bob", "bob123");
        app = AppDriver.start();
        app.chooseEnglish();
        app.signIn("alice", "alice123");
        // Presence and roster arrive asynchronously over the event stream, so row-order assertions
        // would race without waiting until all four of bob's and carol's entries exist and bob is
        // online on both networks.
        AppDriver.await(() -> app.showing("contacts") && app.entry("carol@hotmail.com") != null && app.entry("carol@gmail.com") != null
                && app.entry("bob@hotmail.com").getStatus() == OnlineStatus.online
                && app.entry("bob@gmail.com").getStatus() == OnlineStatus.online);
        cache = new MessageTextCache(app.messenger().getContactTree());
    }

    @After
    public void exit() throws Exception {
        // bob must log out while the gateway still runs: GatewayClient.get asserts an answer line
        // starting with "#t=res", so stopping the gateway first would fail the teardown.
        bob.logout();
        app.exit();
        AppDriver.stopGateway();
    }

    /**
     * Joins only the String parts of a formatted row and skips every other kind of part, then
     * trims, so a group header compares as plain text such as "Friends (4/4)".
     */
    private static String text(Object[] parts) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof String) {
                b.append(parts[i]);
            }
        }
        return b.toString().trim();
    }

    /** The rows of the contact list: the recent chats' names, then the groups as drawn with their contacts' ids. */
    private String rows() {
        // Builds, for example, "Carol,|Friends (4/4):bob@...,carol@...,": recent-chat titles, a
        // '|', then one space-separated block per top-level node, with the trailing space trimmed.
        StringBuffer rows = new StringBuffer();
        for (Enumeration e = RecentChats.getInstance().getChatList().getNodes(); e.hasMoreElements();) {
            rows.append(((ChatEntry) e.nextElement()).getTitle()).append(',');
        }
        rows.append('|');
        for (Enumeration e = app.messenger().getContactTree().getNodes(); e.hasMoreElements();) {
            TreeNode node = (TreeNode) e.nextElement();
            // AdItem nodes are group rows that contribute their header text and then their
            // children's ids; any other top-level node is a single contact and contributes only
            // its id, as in the flat list mode.
            if (node instanceof AdItem) {
                rows.append(text(cache.formatParts(node, 400, false, 0))).append(':');
                for (Enumeration c = ((AdItem) node).getNodes(); c.hasMoreElements();) {
                    rows.append(((ChatEntry) c.nextElement()).getId()).append(',');
                }
            } else {
                rows.append(((ChatEntry) node).getId()).append(',');
            }
            rows.append(' ');
        }
        return rows.toString().trim();
    }

    /** The pixels of a contact row as the contact list draws it: status icon, unread mark and name. */
    private int[] drawn(TreeNode row) {
        // The 200-pixel width matches the width passed to formatParts, so both rows compared by
        // recentRowsAreDrawnAsTheContacts are laid out alike.
        Image image = Image.createImage(200, 20);
        UiResources.getInstance().drawRow(image.getGraphics(), cache.formatParts(row, 200, false, 0), 0, 0, false, false, 0);
        int[] pixels = new int[200 * 20];
        image.getRGB(pixels, 0, 200, 0, 0, 200, 20);
        return pixels;
    }

    private void open(ChatEntry row) {
        // The tests that call this expect the chats screen afterwards and the contact's unread
        // mark cleared.
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, row));
    }

    private void write(String text) {
        // The left soft key comes before the event carrying the text; the tests then find that
        // text as the newest line of the open chat.
        app.leftSoftKey();
        app.controller().onEvent(new UiEvent(null, 2, text));
    }

    private ChatNode chat(ChatEntry entry) {
        // Matches a conversation to its contact by reference, so only the same ChatEntry object
        // matches. It returns null when no conversation is open for the entry, and lines() would
        // then fail on the null.
        for (Enumeration e = app.screens().getScreen("chats").getRoot().getChildren().elements(); e.hasMoreElements();) {
            ChatNode chat = (ChatNode) e.nextElement();
            if (((Conversation) chat.getData()).getContact() == entry) {
                return chat;
            }
        }
        return null;
    }

    private Vector lines(ChatEntry entry) {
        Vector lines = new Vector();
        for (Enumeration l = chat(entry).getChildren().elements(); l.hasMoreElements();) {
            Object line = l.nextElement();
            // Children that are not ChatLines are skipped, so the result holds only message texts
            // in screen order, for example "[alice: hi]".
            if (line instanceof ChatLine) {
                lines.addElement(((ChatLine) line).getText());
            }
        }
        return lines;
    }

    /** The first MSN conversation offers MSN's extra emoticon pack. */
    private void declinePackOffer() {
        // The offer is recognised by the STAR glyph being painted and is dismissed with the right
        // soft key before anything is typed.
        AppDriver.await(() -> app.painted(AppDriver.STAR));
        app.rightSoftKey();
    }

    @Test
    public void imAccountsAreAddedEditedAndRemovedAndABadIdSendsNothing() {
        app.menu("m_addaccount");
        // The provider field starts at its first choice, and both refused submissions below keep
        // the form open and leave alice's two sign-in accounts as the only ones.
        assertEquals(0, ((ProviderField) app.item("provider")).getSelectedIndex());
        app.type("accid", "not an address");
        app.type("accnick", "Work");
        app.fire("addaccount_ok");
        assertTrue(app.showing("addaccount_ea"));
        app.type("accid", "");
        app.fire("addaccount_ok");
        assertTrue(app.showing("addaccount_ea"));
        assertEquals(2, app.messenger().getAccounts().size());

        // A valid id is accepted and the new account appears under Network.MSN once the gateway
        // has answered, hence the wait.
        app.type("accid", "alice@work.example");
        app.fire("addaccount_ok");
        AppDriver.await(() -> app.messenger().findAccountContact("alice@work.example", Network.MSN) != null);
        ChatContact work = app.messenger().findAccountContact("alice@work.example", Network.MSN);
        assertEquals(2, work.getStatus());

        app.menu("m_editaccount");
        // Two DOWN presses move to the third account in the edit list, which the test treats as
        // the newly added one.
        app.key(0, Canvas.DOWN);
        app.key(0, Canvas.DOWN);
        app.fireKey();
        assertTrue(app.showing("edit_network"));
        app.type("accid", "alice@home.example");
        app.fire("editaccount_ok");
        // Editing replaces the id: the test waits until the new id is present and the old one is
        // gone, not just until the new one appears.
        AppDriver.await(() -> app.messenger().findAccountContact("alice@home.example", Network.MSN) != null
                && app.messenger().findAccountContact("alice@work.example", Network.MSN) == null);

        app.menu("m_editaccount");
        app.key(0, Canvas.DOWN);
        app.key(0, Canvas.DOWN);
        app.fireKey();
        // Removing the same third account brings the count back to the two accounts from sign-in.
        app.fire("removeaccount");
        AppDriver.await(() -> app.messenger().getAccounts().size() == 2);
    }

    @Test
    public void theContactListGroupsSortsAndCountsInEachModeAndFollowsStatusChanges() throws Exception {
        GatewayClient carol = new GatewayClient("carol", "carol123");
        AppDriver.await(() -> app.entry("carol@gmail.com").getStatus() == OnlineStatus.online
                && app.entry("carol@hotmail.com").getStatus() == OnlineStatus.online);
        // A message from carol's gmail account makes her the latest chat, so her name heads the
        // recent rows and she is listed before bob in that group.
        carol.send("GTALK", "carol@gmail.com", "alice@gmail.com", "hi");
        AppDriver.await(() -> app.entry("carol@gmail.com").isUnread());
        // by account, the latest chat first
        assertEquals("Carol,|GTALK: alice@gmail.com (2/2):carol@gmail.com,bob@gmail.com, "
                + "MSN: alice@hotmail.com (2/2):bob@hotmail.com,carol@hotmail.com,", rows());

        app.controller().showScreen("settings_ea", "settings_ea_app");
        // After toggling the sort order, contacts inside each group are ordered by id instead of
        // by latest chat, which moves bob ahead of carol in the first group.
        app.fire("sortorder");
        assertEquals("Carol,|GTALK: alice@gmail.com (2/2):bob@gmail.com,carol@gmail.com, "
                + "MSN: alice@hotmail.com (2/2):bob@hotmail.com,carol@hotmail.com,", rows());
        // The list mode toggle merges both accounts into one "Friends" group holding all four
        // contacts.
        app.fire("listmode");
        assertEquals("Carol,|Friends (4/4):bob@gmail.com,bob@hotmail.com,carol@gmail.com,carol@hotmail.com,", rows());

        bob.status("BSY", "in a meeting");
        carol.logout();
        AppDriver.await(() -> app.entry("bob@hotmail.com").getStatus() == OnlineStatus.busy
                && app.entry("carol@gmail.com").getStatus() == OnlineStatus.offline);
        assertEquals("in a meeting", app.entry("bob@hotmail.com").getSubtitle());
        // bob being busy still counts as online while both of carol's entries went offline, so the
        // header reads 2 of 4.
        assertEquals("Carol,|Friends (2/4):bob@gmail.com,bob@hotmail.com,carol@gmail.com,carol@hotmail.com,", rows());

        app.fire("listmode");
        // The next list mode drops the groups, and each contact becomes its own top-level row.
        assertEquals("Carol,|bob@gmail.com, bob@hotmail.com, carol@gmail.com, carol@hotmail.com,", rows());
        app.fire("sortorder");
        // Switching the sort back puts carol's gmail entry, the latest chat, first again even
        // though she is offline.
        assertEquals("Carol,|carol@gmail.com, bob@gmail.com, bob@hotmail.com, carol@hotmail.com,", rows());
        app.fire("listmode");
        assertEquals("Carol,|GTALK: alice@gmail.com (1/2):carol@gmail.com,bob@gmail.com, "
                + "MSN: alice@hotmail.com (1/2):bob@hotmail.com,carol@hotmail.com,", rows());
        // The tree still holds exactly four items after all the mode and sort toggles.
        assertEquals(4, app.messenger().getContactTree().getItems().size());
    }

    @Test
    public void aChatGoesBothWaysAndAMessageToAnOfflineContactIsNotDelivered() throws Exception {
        // Gives the alert the same 200-pixel layout width that drawn() uses.
        app.screens().getAlert().setLayoutWidth(200);
        ChatEntry bobEntry = app.entry("bob@hotmail.com");
        open(bobEntry);
        assertTrue(app.showing("chats"));
        declinePackOffer();

        // The text mixes '&', '+', '%', a non-ASCII letter and a smiley, so bob's await only
        // matches if every character survives encoding to the gateway and decoding in
        // GatewayClient.field.
        write("Tom & Jerry + 100% = ü; :)");
        bob.await("msg", "from", "alice@hotmail.com", "acc", "bob@hotmail.com", "text", "Tom & Jerry + 100% = ü; :)");
        assertEquals("[alice: Tom & Jerry + 100% = ü; :)]", lines(bobEntry).toString());

        // Leaving the chat before bob answers makes the reply arrive in the background, which is
        // what marks both the entry and the chat unread.
        app.screens().showScreen("contacts", null);
        bob.send("MSN", "bob@hotmail.com", "alice@hotmail.com", "Grüße; `ok`");
        AppDriver.await(() -> lines(bobEntry).size() == 2 && chat(bobEntry).isUnread());
        // bob's backticks are shown as apostrophes, and the line is prefixed with his display
        // name.
        assertEquals("Bob: Grüße; 'ok'", lines(bobEntry).elementAt(1));
        assertTrue(bobEntry.isUnread());
        open(bobEntry);
        assertFalse(bobEntry.isUnread());
        assertFalse(chat(bobEntry).isUnread());

        ChatEntry carol = app.entry("carol@hotmail.com");
        open(carol);
        // carol never signs in during this test, so her offline state produces a delivery-failure
        // line instead of a relayed message.
        write("are you there?");
        AppDriver.await(() -> lines(carol).size() == 2);
        assertEquals("Could not be delivered: carol@hotmail.com is offline", lines(carol).elementAt(1));
    }

    /** The recent-chat row of a contact: its alias in the "most recent chats" group. */
    private ChatEntry recentRow(String id) {
        // Linear scan of the recent-chat group by id; returns null when the contact has no recent
        // row.
        for (Enumeration e = RecentChats.getInstance().getChatList().getNodes(); e.hasMoreElements();) {
            ChatEntry row = (ChatEntry) e.nextElement();
            if (row.getId().equals(id)) {
                return row;
            }
        }
        return null;
    }

    private void recentRowsAreDrawnAsTheContacts() {
        for (Enumeration e = RecentChats.getInstance().getChatList().getNodes(); e.hasMoreElements();) {
            ChatEntry row = (ChatEntry) e.nextElement();
            // Each recent row must draw identically, pixel for pixel, to the contact entry with
            // the same id and belong to the same group, so status and name changes reach the
            // alias.
            assertArrayEquals(row.getId(), drawn(app.entry(row.getId())), drawn(row));
            assertEquals(app.entry(row.getId()).getAdItem(), row.getAdItem());
        }
    }

    @Test
    public void recentChatsListEachConversationOnceNewestFirstAsTheContactIsAndComeBackForTheSameUser() throws Exception {
        bob.send("MSN", "bob@hotmail.com", "alice@hotmail.com", "hi alice");
        AppDriver.await(() -> rows().startsWith("Bob,|"));
        // The 20 ms pauses give each chat a distinct, later timestamp, so newest-first ordering is
        // well defined.
        Thread.sleep(20);
        open(app.entry("carol@gmail.com"));
        write("first");
        assertTrue(rows(), rows().startsWith("Carol,Bob,|"));

        // bob's chat is opened from his recent row and answered
        Thread.sleep(20);
        open(recentRow("bob@hotmail.com"));
        declinePackOffer();
        write("second");
        recentRowsAreDrawnAsTheContacts();
        // bob going away after the alias was drawn checks that the recent row follows status
        // changes, not just the state at creation.
        bob.status("AWY", "brb");
        AppDriver.await(() -> app.entry("bob@hotmail.com").getStatus() == OnlineStatus.away);
        recentRowsAreDrawnAsTheContacts();

        // four more MSN chats: five are listed
        RosterModel roster = app.messenger().getRosterModel();
        ChatContact msn = app.messenger().findAccountContact("alice@hotmail.com", Network.MSN);
        String[] names = { "Dave", "Eve", "Finn", "Gus" };
        for (int i = 0; i < names.length; i++) {
            Thread.sleep(20);
            String id = names[i].toLowerCase() + "@x.com";
            roster.updateContact(msn, id, names[i], "Friends", OnlineStatus.online, "", null);
            // Four injected contacts, each with a fresh message, push the list past its capacity:
            // only five names remain, and carol, the oldest, falls off.
            roster.receiveMessage(msn, id, "hi", System.currentTimeMillis());
        }
        assertTrue(rows(), rows().startsWith("Gus,Finn,Eve,Dave,Bob,|"));

        app.signOut();
        assertTrue(app.showing(10));
        // Signing in again as alice reloads the recent chats, led by Bob and then Carol, and they
        // are drawn with bob's current away status.
        app.fire("signin");
        AppDriver.await(() -> app.showing("contacts") && rows().startsWith("Bob,Carol,|")
                && app.entry("bob@hotmail.com").getStatus() == OnlineStatus.away);
        recentRowsAreDrawnAsTheContacts();

        // another user finds none and they are forgotten
        app.signOut();
        app.type("username", "carol");
        app.type("password", "carol123");
        app.fire("signin");
        AppDriver.await(() -> app.showing("contacts") && app.entry("bob@hotmail.com") != null);
        assertTrue(rows(), rows().startsWith("|"));
        // Signing in as another user shows no recent rows, and the stored recent-chats records no
        // longer exist.
        assertNull(RecordStoreUtil.readRecords("recentchats"));
    }

    @Test
    public void ownStatusAndPersonalMessageReachTheOthers() throws Exception {
        // The first UP focuses the TextAd item and the second moves past it; firing there opens
        // the settings screen where status is edited.
        app.key(0, Canvas.UP);
        assertTrue(app.item("TextAd").isFocused());
        app.key(0, Canvas.UP);
        app.fireKey();
        assertTrue(app.showing("settings_ea"));
        ProviderField status = (ProviderField) app.item("status");
        // Index 1 of the status field is the choice that the assertions below see as busy, both
        // locally and as "BSY" at bob's end.
        status.setSelectedIndex(1);
        app.type("pm", "at work");
        app.fire("savestatus");
        assertTrue(app.showing("contacts"));
        // Captures the top 18 pixel rows, the title bar, so the chats screen can be shown to draw
        // the same bar after the status change.
        int[] contactsBar = app.pixels(18); // the title bar
        app.rightSoftKey();
        assertTrue(app.showing("chats"));
        assertArrayEquals(contactsBar, app.pixels(18));
        assertEquals(OnlineStatus.busy, app.messenger().getCurrentAccount().getState());
        // Both of alice's accounts must announce the new status and personal message to bob
        // separately.
        bob.await("buddy", "id", "alice@hotmail.com", "status", "BSY", "pm", "at work");
        bob.await("buddy", "id", "alice@gmail.com", "status", "BSY", "pm", "at work");
    }
}
