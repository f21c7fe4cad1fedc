package com.ralnerex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import calrarel.ClassManager;
import unnamed.AdItem;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.MessageTextCache;
import unnamed.RecordStoreUtil;

/** Issue C: the contact tree in each list mode and order, its group counts, and the recent chats. */
public class RosterTest {

    private AppDriver app;
    private Messenger m;
    private RosterModel roster;
    private final ChatContact msn = new ChatContact(Network.MSN, "me@hotmail.com");
    private final ChatContact yahoo = new ChatContact(Network.YAHOO, "me_y");

    @Before
    public void start() {
        unnamed.MicroEmu.setUp();
        RecordStoreUtil.deleteAllRecordStores();
        app = AppDriver.start();
        m = app.messenger();
        roster = m.getRosterModel();
        m.addAccountContact(yahoo);
        m.addAccountContact(msn);
    }

    @After
    public void exit() {
        app.exit();
        restartRecentChats();
    }

    private static void restartRecentChats() {
        ClassManager.cleanClass("com.ralnerex.messenger.m");
        ClassManager.reinitClass("com.ralnerex.messenger.m");
    }

    private void buddy(ChatContact acc, String id, String name, String group, OnlineStatus status) {
        roster.updateContact(acc, id, name, group, status, "", null);
    }

    private void reportFourBuddies() {
        buddy(yahoo, "dave", "Dave", "Friends", OnlineStatus.online);
        buddy(yahoo, "amy", "Amy", "Work", OnlineStatus.online);
        buddy(msn, "carol@x.com", "Carol", "work", OnlineStatus.away);
        buddy(msn, "bob@x.com", "Bob", "Friends", OnlineStatus.offline);
    }

    /** The root's rows: a group as "label[contacts]", a contact by its title. */
    private String tree(AdItem node) {
        StringBuffer b = new StringBuffer();
        for (Enumeration e = node.getNodes(); e.hasMoreElements(); ) {
            Object n = e.nextElement();
            b.append(b.length() > 0 ? "," : "");
            b.append(n instanceof AdItem ? ((AdItem) n).getLabel() + "[" + tree((AdItem) n) + "]" : ((ChatEntry) n).getTitle());
        }
        return b.toString();
    }

    private static String text(Object[] parts) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof String) {
                b.append(parts[i]);
            }
        }
        return b.toString().trim();
    }

    @Test
    public void eachListModeAndOrderArrangesEveryContactAndRebuildingKeepsThemAll() {
        reportFourBuddies();
        roster.receiveMessage(yahoo, "dave", "hi", 1000);
        String[][] expected = {
            // order 0: the latest chat first, then by name; order 1: by name
            {"MSN: me@hotmail.com[Bob,Carol],YAHOO: me_y[Dave,Amy]", "MSN: me@hotmail.com[Bob,Carol],YAHOO: me_y[Amy,Dave]"},
            {"Friends[Dave,Bob],Work[Amy,Carol]", "Friends[Bob,Dave],Work[Amy,Carol]"},
            {"Dave,Amy,Bob,Carol", "Amy,Bob,Carol,Dave"},
        };
        for (int pass = 0; pass < 2; pass++) {
            for (int mode = 0; mode < 3; mode++) {
                for (int order = 0; order < 2; order++) {
                    m.rebuildDispatcher(mode, order);
                    assertEquals("mode " + mode + " order " + order, expected[mode][order], tree(m.getDispatcher()));
                    assertEquals(4, m.getDispatcher().getItems().size());
                }
            }
        }
    }

    @Test
    public void theGroupRowCountsOnlineOfAllAndFollowsStatusChanges() {
        m.rebuildDispatcher(1, 1);
        reportFourBuddies();
        MessageTextCache cache = new MessageTextCache(m.getDispatcher());
        AdItem friends = (AdItem) m.getDispatcher().getNodes().nextElement();
        assertEquals("Friends (1/2)", text(cache.formatParts(friends, 1000, false, 0)));

        buddy(msn, "bob@x.com", "Bob", "Friends", OnlineStatus.busy);
        assertEquals("Friends (2/2)", text(cache.formatParts(friends, 1000, false, 0)));
        buddy(yahoo, "dave", "Dave", "Friends", OnlineStatus.offline);
        assertEquals("Friends (1/2)", text(cache.formatParts(friends, 1000, false, 0)));
        assertEquals(4, m.getDispatcher().getItems().size());
    }

    private String recent() {
        return tree(RecentChats.getInstance().getChatList());
    }

    // the same ids on MSN (named A..F) and one of them on Yahoo as well
    private void reportSixPlusOne(String[] ids) {
        for (int i = 0; i < ids.length; i++) {
            buddy(msn, ids[i], ids[i].substring(0, 1).toUpperCase(), "Friends", OnlineStatus.online);
        }
        buddy(yahoo, "c@x.com", "Yc", "Friends", OnlineStatus.online);
    }

    @Test
    public void recentChatsKeepTheFiveNewestAndComeBackAfterARestartForTheSameAccountOnly() {
        String[] ids = {"a@x.com", "b@x.com", "c@x.com", "d@x.com", "e@x.com", "f@x.com"};
        reportSixPlusOne(ids);
        for (int i = 0; i < ids.length; i++) {
            roster.receiveMessage(msn, ids[i], "hi", 1000 + i);
        }
        roster.receiveMessage(msn, "c@x.com", "again", 2000);
        assertEquals("C,F,E,D,B", recent());

        Account me = new Account("me", "secret");
        RecentChats.getInstance().saveRecentChats(me);
        restartRecentChats();
        m.getDispatcher().clear();
        RecentChats.getInstance().loadRecentChats(me);
        reportSixPlusOne(ids);
        assertEquals("C,F,E,D,B", recent());

        restartRecentChats();
        m.getDispatcher().clear();
        RecentChats.getInstance().loadRecentChats(new Account("other", "secret"));
        buddy(msn, "c@x.com", "C", "Friends", OnlineStatus.online);
        assertEquals("", recent());
        assertNull(RecordStoreUtil.readRecords("recentchats"));
    }
}
