/*
 * Keeps the recent-chats list: a sorted queue of chat entries, up to five of them shown in a
 * RecentChatList, and per-account last-chat times that persist in the recentchats record store.
 * New activity stamps an entry and moves it in the queue, after which refreshChats rebuilds the
 * visible list. loadRecentChats only fills the stored times; they reach entries later when
 * addEntry sees a matching contact id. saveRecentChats writes stored times together with current
 * queue entries, and a record written for another username is deleted on load.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calrarel.CalraRel;

import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.ChatNode;
import unnamed.ConfigNode;
import unnamed.NameOrder;
import unnamed.TabPage;
import unnamed.ActivityScreen;
import unnamed.RecentChatList;
import unnamed.RecordStoreUtil;
import unnamed.SortedList;
import unnamed.TagParser;

public final class RecentChats {
    private final SortedList recentQueue;
    private final RecentChatList chatList;
    /** record the last chat time of each contact */
    private Hashtable lastChatTimes;
    /**
     * Timestamp of the last entry refreshChats inspected; addEntry compares against it to decide
     * whether a refresh is needed.
     */
    private long lastShownTimestamp;

    private static UiResources resources;

    private static RecentChats instance;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.m");
        resources = UiResources.getInstance();
    }

    private RecentChats() {
        this.recentQueue = new SortedList(new NameOrder());
        this.chatList = new RecentChatList(resources.getString("%TXT_MOST_RECENT_CHATS%"));
    }

    /**
     * Created lazily with no locking; staticSuperCleaningRoutine clears it so the next call builds
     * a fresh list.
     */
    public static RecentChats getInstance() {
        if (instance == null) {
            instance = new RecentChats();
        }

        return instance;
    }

    public final RecentChatList getChatList() {
        return this.chatList;
    }

    public final void addChat(ChatEntry chatEntry) {
        if (chatEntry == null) return;

        // The current time is normally newer than the stored stamp, so the entry moves; the list
        // is refreshed either way.
        this.updateIfNewer(chatEntry, System.currentTimeMillis());
        this.refreshChats();
    }

    public final void refreshChats() {
        this.chatList.setRefreshing(true);
        this.chatList.clear();

        ChatEntry chatEntry = (ChatEntry) this.recentQueue.first();

        // Shows at most five entries from the head of the queue and stops at the first one with a
        // timestamp of zero or less, which is not shown.
        for (int i = 0; chatEntry != null && i < 5; ++i) {
            if((this.lastShownTimestamp = chatEntry.getTimestamp()) <= 0) break;
            this.chatList.addEntry(chatEntry);
            chatEntry = (ChatEntry) this.recentQueue.next(chatEntry);
        }
        this.chatList.setRefreshing(false);
        this.chatList.refresh();
    }

    public final void setRefreshing(boolean refreshing) {
        this.chatList.setRefreshing(refreshing);
    }

    /**
     * Only moves timestamps forward: with 100 stored, 120 updates and returns true while 90 or 100
     * change nothing. The entry is removed and re-inserted so the sorted queue places it again
     * with its new stamp.
     */
    public final boolean updateIfNewer(ChatEntry chatEntry, long timeStamp) {
        if (timeStamp > chatEntry.getTimestamp()) {
            chatEntry.setTimestamp(timeStamp);
            this.recentQueue.remove(chatEntry);
            this.recentQueue.insert(chatEntry);
            return true;
        } 
        return false;
    }

    private void recordLastChat(String accn, String contact, long time) {
        // The outer table maps an account key to a table of contact id to Long time, and is
        // created on first use.
        this.lastChatTimes = this.lastChatTimes == null ?
          new Hashtable() : this.lastChatTimes;

        Hashtable accnLastChat = (Hashtable)this.lastChatTimes.get(accn);
        if (accnLastChat == null) {
            accnLastChat = new Hashtable(5);
            this.lastChatTimes.put(accn, accnLastChat);
        }

        Long ts = (Long)accnLastChat.get(contact);
        // Keeps the largest time seen: with 100 stored, 90 is ignored and 120 replaces it.
        if(ts == null || ((ts != null) && (ts.longValue() < time))){
            accnLastChat.put(contact, new Long(time));
        }
    }

    public final void recordChatTime(ChatContact accn, String contact, long time) {
        this.recordLastChat(accn.getKey(), contact, time);
    }

    /**
     * Walks the queue in its order, takes entries of this account (compared by reference) until
     * five are found or one with a zero timestamp appears, then records each entry's time.
     */
    public final void recordChatTimes(ChatContact accn) {
        Vector entries = new Vector(5);
        
        for(Enumeration elems = this.recentQueue.elements(); elems.hasMoreElements(); ) {
            ChatEntry entry = (ChatEntry)elems.nextElement();
            if(entry.getContact() == accn) {
                if(entry.getTimestamp() == 0L) {
                    break;
                }

                entries.addElement(entry);
                if(entries.size() >= 5) {
                    break;
                }
            }
        }

        for(int i = 0; i < entries.size(); ++i) {
            ChatEntry entry = (ChatEntry)entries.elementAt(i);
            this.recordChatTime(accn, entry.getId(), entry.getTimestamp());
        }

    }

    public final void addEntry(ChatEntry entry) {
        if(entry != null) {
            boolean updated = false;
            // A stored time from loadRecentChats is applied only when newer than the entry's own
            // stamp; updateIfNewer then also places the entry in the queue.
            if(this.lastChatTimes != null) {
                Hashtable contactTimes = (Hashtable)this.lastChatTimes.get(entry.getContact().getKey());
                if(contactTimes != null) {
                    Long lastChat;
                    if((lastChat = (Long)contactTimes.get(entry.getId())) != null) {
                        updated = this.updateIfNewer(entry, lastChat.longValue());
                    }
                }
            }

            // Otherwise the entry is inserted unless already queued, so adding the same entry
            // twice keeps one copy.
            if(!updated) {
                if (!this.recentQueue.contains(entry)) {
                    this.recentQueue.insert(entry);
                }
            }

            // A refresh is done only when the entry's stamp is later than the last one
            // refreshChats inspected.
            if(entry.getTimestamp() > this.lastShownTimestamp) {
                this.refreshChats();
            }
        }
    }

    public final void removeAndRefresh(ChatEntry entry) {
        this.removeEntry(entry, true);
    }

    public final void removeEntry(ChatEntry entry, boolean refresh) {
        this.recentQueue.remove(entry);
        if(refresh) {
            this.refreshChats();
        }

    }

    /**
     * Returns null when no times are stored for this account, so the caller falls back to an empty
     * node; otherwise one contact child per stored id.
     */
    private ConfigNode buildContactNode(ChatContact contact) {
        if(this.lastChatTimes == null) {
            return null;
        } else {
            Hashtable contactTimes = (Hashtable)this.lastChatTimes.get(contact.getKey());
            if(contactTimes == null) {
                return null;
            } else {
                ConfigNode node = new ConfigNode(contact.getKey(), (String)null, null);
                Enumeration userIds = contactTimes.keys();

                while(userIds.hasMoreElements()) {
                    String userId = (String)userIds.nextElement();
                    Long lastChat = (Long)contactTimes.get(userId);
                    node.addChild(createContactNode(userId, String.valueOf(lastChat)));
                }

                return node;
            }
        }
    }

    private static ConfigNode createContactNode(String userId, String lastChat) {
        Hashtable attributes = new Hashtable();
        attributes.put("userID", userId);
        attributes.put("lastChat", String.valueOf(lastChat));
        return new ConfigNode("contact", (String)null, attributes);
    }

    /**
     * Writes one child per known account, tagged with its key. Accounts whose status is not 2
     * start from their stored times; then up to five queue entries per account are appended, so a
     * contact can appear twice and loading keeps the larger time.
     */
    public final void saveRecentChats(Account account) {
        if(account != null) {
            ConfigNode root = new ConfigNode("recentchats", (String)null, null);
            root.setAttribute("accountID", account.getUsername());
            ConfigNode childNode = null;
            Vector accounts;
            if((accounts = Messenger.getInstance().getAccounts()) == null) {
                // Without an account list nothing is written and the previous record stays.
                return;
            }

            Hashtable counts = new Hashtable();

            for(int i = 0; i < accounts.size(); ++i) {
                childNode = null;
                ChatContact contact = (ChatContact)accounts.elementAt(i);

                if(contact.getStatus() != 2) {
                    childNode = this.buildContactNode(contact);
                }

                if(childNode == null) {
                    childNode = new ConfigNode(contact.getKey(), (String)null, null);
                }

                root.addChild(childNode);
                counts.put(contact.getKey(), new Integer(0));
            }

            Enumeration elems = this.recentQueue.elements();
            Object num;

            while(elems.hasMoreElements()) {
                ChatEntry entry = (ChatEntry)elems.nextElement();
                String key = entry.getContact().getKey();
                int count;
                ConfigNode accountNode;
                // counts holds only keys added as children above, so root.getChild finds a node
                // for each key that passes; entries of other accounts are skipped.
                if((num = counts.get(key)) != null && (count = ((Integer)num).intValue()) < 5) {
                    accountNode = root.getChild(key);
                    accountNode.addChild(createContactNode(entry.getId(), String.valueOf(entry.getTimestamp())));
                    ++count;
                    counts.put(key, new Integer(count));
                }
            }

            // Encoded with the platform default charset, matching the default InputStreamReader
            // used when loading.
            RecordStoreUtil.writeRecords("recentchats", root.toString().getBytes());
        }
    }

    public final void loadRecentChats(Account account) {
        if(account != null) {
            byte[] data;
            if((data = RecordStoreUtil.readRecords("recentchats")) != null) {
                ConfigNode root;
                if((root = TagParser.parse(new InputStreamReader(new ByteArrayInputStream(data)))) != null) {
                    String accountId = root.getAttribute("accountID");
                    // Data saved under a different username is discarded by deleting the record
                    // store, and nothing is loaded.
                    if(!account.getUsername().equals(accountId)) {
                        RecordStoreUtil.deleteRecordStores("recentchats");
                    } else {
                        Vector accountNodes;
                        if((accountNodes = root.getChildren()) != null) {
                            for(int i = 0; i < accountNodes.size(); ++i) {
                                ConfigNode accountNode;
                                String accountKey = (accountNode = (ConfigNode)accountNodes.elementAt(i)).getTagName();
                                Vector contactNodes;
                                if((contactNodes = accountNode.getChildren()) != null) {
                                    for(int j = 0; j < contactNodes.size(); ++j) {
                                        // A contact node with a missing or non-numeric lastChat
                                        // fails Long.parseLong and is skipped alone, without
                                        // stopping the rest.
                                        try {
                                            ConfigNode contactNode = (ConfigNode)contactNodes.elementAt(j);
                                            String userId = contactNode.getAttribute("userID");
                                            String lastChat = contactNode.getAttribute("lastChat");
                                            long time = Long.parseLong(lastChat);
                                            this.recordLastChat(accountKey, userId, time);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Clears unread marks on every chat item of the current screen; for an active item holding a
     * Conversation, its contact entry is re-stamped with the current time through addChat, which
     * also refreshes the list.
     */
    public final void clearUnread() {
        ActivityScreen screen;
        if((screen = Messenger.getInstance().getScreenManager().getCurrentScreen()) == null) {
            return;
        }

        Enumeration items = screen.getItems().elements();

        while(items.hasMoreElements()) {
            TabPage item;
            if((item = (TabPage)items.nextElement()) instanceof ChatNode) {
                ChatNode chatItem = (ChatNode)item;
                if(chatItem.isUnread()) {
                    chatItem.setUnread(false);
                }

                Object data;
                if(chatItem.isActive() && ((data = item.getData()) instanceof Conversation)) {
                    Conversation conversation = (Conversation)data;
                    ChatEntry entry = conversation.getContact();
                    if(entry != null) {
                        this.addChat(entry);
                    }
                }
            }
        }

    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.m");
        resources = UiResources.getInstance();
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
