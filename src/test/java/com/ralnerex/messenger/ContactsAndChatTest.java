package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AdItem;
import unnamed.Alert;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.ChatLine;
import unnamed.ChatNode;
import unnamed.ProviderField;
import unnamed.RecordStoreUtil;
import unnamed.TreeNode;
import unnamed.UiEvent;

/** Issue H: IM accounts, the contact list, chat, recent chats and own status, with a second user on the gateway. */
public class ContactsAndChatTest {

    private AppDriver app;
    private GatewayClient bob;

    @Before
    public void signedIn() throws Exception {
        unnamed.MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
        AppDriver.startGateway();
        bob = new GatewayClient("bob", "bob123");
        app = AppDriver.start();
        app.chooseEnglish();
        app.signIn("alice", "alice123");
        AppDriver.await(() -> app.showing("contacts") && app.entry("carol@hotmail.com") != null && app.entry("carol@gmail.com") != null
                && app.entry("bob@hotmail.com").getStatus() == OnlineStatus.online
                && app.entry("bob@gmail.com").getStatus() == OnlineStatus.online);
    }

    @After
    public void exit() throws Exception {
        bob.logout();
        app.exit();
        AppDriver.stopGateway();
    }

    /** The rows of the contact list as drawn: group labels and contact names. */
    private String rows() {
        Alert alert = app.screens().getAlert();
        alert.setLayoutWidth(400);
        StringBuffer rows = new StringBuffer();
        for (Enumeration e = RecentChats.getInstance().getChatList().getNodes(); e.hasMoreElements();) {
            rows.append(((ChatEntry) e.nextElement()).getTitle()).append(',');
        }
        rows.append('|');
        for (Enumeration e = app.messenger().getDispatcher().getNodes(); e.hasMoreElements();) {
            TreeNode node = (TreeNode) e.nextElement();
            if (node instanceof AdItem) {
                AdItem group = (AdItem) node;
                rows.append(group.getLabel()).append(" (").append(group.getContactCount() - group.getOfflineCount())
                        .append('/').append(group.getContactCount()).append("):");
                for (Enumeration c = group.getNodes(); c.hasMoreElements();) {
                    rows.append(((ChatEntry) c.nextElement()).getId()).append(',');
                }
            } else {
                rows.append(((ChatEntry) node).getId()).append(',');
            }
            rows.append(' ');
        }
        return rows.toString().trim();
    }

    private ChatNode chat(ChatEntry entry) {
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
            if (line instanceof ChatLine) {
                lines.addElement(((ChatLine) line).getText());
            }
        }
        return lines;
    }

    /** The first MSN conversation offers MSN's extra emoticon pack. */
    private void declinePackOffer() {
        AppDriver.await(() -> app.screens().getDialog() != null);
        app.rightSoftKey();
    }

    @Test
    public void imAccountsAreAddedEditedAndRemovedAndABadIdSendsNothing() {
        app.menu("m_addaccount");
        ProviderField provider = (ProviderField) app.item("provider");
        assertEquals(0, provider.getSelectedIndex());
        app.key(0, Canvas.RIGHT);
        for (int i = 0; i < 6; i++) {
            app.fire("provider");
        }
        assertEquals("7 networks, cycled back to the start", 0, provider.getSelectedIndex());

        app.type("accid", "not an address");
        app.type("accnick", "Work");
        app.fire("addaccount_ok");
        assertTrue(app.showing("addaccount_ea"));
        app.type("accid", "");
        app.fire("addaccount_ok");
        assertTrue(app.showing("addaccount_ea"));
        assertEquals(2, app.messenger().getAccounts().size());

        app.type("accid", "alice@work.example");
        app.fire("addaccount_ok");
        AppDriver.await(() -> app.messenger().findAccountContact("alice@work.example", Network.MSN) != null);
        ChatContact work = app.messenger().findAccountContact("alice@work.example", Network.MSN);
        assertEquals(2, work.getStatus());

        app.menu("m_editaccount");
        app.key(0, Canvas.DOWN);
        app.key(0, Canvas.DOWN);
        app.fireKey();
        assertTrue(app.showing("edit_network"));
        app.type("accid", "alice@home.example");
        app.fire("editaccount_ok");
        AppDriver.await(() -> app.messenger().findAccountContact("alice@home.example", Network.MSN) != null
                && app.messenger().findAccountContact("alice@work.example", Network.MSN) == null);

        app.menu("m_editaccount");
        app.key(0, Canvas.DOWN);
        app.key(0, Canvas.DOWN);
        app.fireKey();
        app.fire("removeaccount");
        AppDriver.await(() -> app.messenger().getAccounts().size() == 2);
    }

    @Test
    public void theContactListGroupsCountsAndFollowsStatusChanges() throws Exception {
        assertEquals("|GTALK: alice@gmail.com (1/2):bob@gmail.com,carol@gmail.com, "
                + "MSN: alice@hotmail.com (1/2):bob@hotmail.com,carol@hotmail.com,", rows());
        assertEquals("Bob", app.entry("bob@hotmail.com").getTitle());

        bob.status("BSY", "in a meeting");
        AppDriver.await(() -> app.entry("bob@hotmail.com").getStatus() == OnlineStatus.busy);
        assertEquals("in a meeting", app.entry("bob@hotmail.com").getSubtitle());

        app.controller().showScreen("settings_ea", "settings_ea_app");
        app.fire("listmode");
        assertEquals("|Friends (2/4):bob@gmail.com,bob@hotmail.com,carol@gmail.com,carol@hotmail.com,", rows());
        app.fire("listmode");
        app.fire("sortorder");
        assertEquals("|bob@gmail.com, bob@hotmail.com, carol@gmail.com, carol@hotmail.com,", rows());

        bob.logout();
        bob = new GatewayClient("carol", "carol123");
        AppDriver.await(() -> app.entry("bob@gmail.com").getStatus() == OnlineStatus.offline
                && app.entry("carol@gmail.com").getStatus() == OnlineStatus.online);
        app.fire("listmode");
        assertEquals("|GTALK: alice@gmail.com (1/2):bob@gmail.com,carol@gmail.com, "
                + "MSN: alice@hotmail.com (1/2):bob@hotmail.com,carol@hotmail.com,", rows());
    }

    @Test
    public void aChatGoesBothWaysAndAMessageToAnOfflineContactIsNotDelivered() throws Exception {
        app.screens().getAlert().setLayoutWidth(200);
        ChatEntry bobEntry = app.entry("bob@hotmail.com");
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, bobEntry));
        assertTrue(app.showing("chats"));
        declinePackOffer();

        app.leftSoftKey();
        app.controller().onEvent(new UiEvent(null, 2, "hi bob :)"));
        bob.await("msg", "from", "alice@hotmail.com", "acc", "bob@hotmail.com", "text", "hi bob :)");
        assertEquals("[alice: hi bob :)]", lines(bobEntry).toString());

        app.screens().showScreen("contacts", null);
        bob.send("MSN", "bob@hotmail.com", "alice@hotmail.com", "hello alice");
        AppDriver.await(() -> lines(bobEntry).size() == 2 && chat(bobEntry).isUnread());
        assertEquals("Bob: hello alice", lines(bobEntry).elementAt(1));
        assertTrue(bobEntry.isUnread());
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, bobEntry));
        assertFalse(bobEntry.isUnread());
        assertFalse(chat(bobEntry).isUnread());

        ChatEntry carol = app.entry("carol@hotmail.com");
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, carol));
        app.leftSoftKey();
        app.controller().onEvent(new UiEvent(null, 2, "are you there?"));
        AppDriver.await(() -> lines(carol).size() == 2);
        assertEquals("Could not be delivered: carol@hotmail.com is offline", lines(carol).elementAt(1));
    }

    @Test
    public void recentChatsListTheNewestFirstAndComeBackAfterSigningInAgain() throws Exception {
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, app.entry("carol@gmail.com")));
        app.leftSoftKey();
        app.controller().onEvent(new UiEvent(null, 2, "first"));
        Thread.sleep(20);
        app.controller().onEvent(new UiEvent(app.screens().getAlert(), 1, app.entry("bob@hotmail.com")));
        declinePackOffer();
        app.leftSoftKey();
        app.controller().onEvent(new UiEvent(null, 2, "second"));
        assertTrue(rows(), rows().startsWith("Bob,Carol,|"));

        app.menu("m_signout");
        assertTrue(app.showing(10));
        calrarel.ClassManager.cleanClass("com.ralnerex.messenger.m");
        calrarel.ClassManager.reinitClass("com.ralnerex.messenger.m");
        app.fire("signin");
        AppDriver.await(() -> app.showing("contacts") && rows().startsWith("Bob,Carol,|"));
    }

    @Test
    public void ownStatusAndPersonalMessageReachTheOthers() throws Exception {
        app.key(0, Canvas.UP);
        assertTrue(app.item("TextAd").isFocused());
        app.key(0, Canvas.UP);
        app.fireKey();
        assertTrue(app.showing("settings_ea"));
        ProviderField status = (ProviderField) app.item("status");
        status.setSelectedIndex(1);
        app.type("pm", "at work");
        app.fire("savestatus");
        assertTrue(app.showing("contacts"));
        assertEquals(OnlineStatus.busy, app.messenger().getCurrentAccount().getState());
        bob.await("buddy", "id", "alice@hotmail.com", "status", "BSY", "pm", "at work");
        bob.await("buddy", "id", "alice@gmail.com", "status", "BSY", "pm", "at work");
    }
}
