/*
 * Tracks one chat session with a contact: the member ids, the chat node it registers itself on,
 * and an item list seeded with an empty placeholder leaf. Both addMember and removeMember end in
 * updateLabels, which rewrites the node's long and short labels from either the member count or a
 * shortened display name. The constructor needs the Messenger contact tree to be reachable,
 * because it looks up the contact entry while building the object.
 */
package com.ralnerex.messenger;

import java.util.Vector;

import calrarel.CalraRel;

import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.ChatLeafNode;
import unnamed.ChatNode;

public final class Conversation {
    private final String contactId;
    private final ChatContact account;
    private final ChatNode chat;
    private final Vector history;
    private final Vector members;
    private final Vector items;
    private final ChatEntry contact;
    private String displayName;
    private String statusMessage;
    private boolean modified;

    public Conversation(String contactId, ChatContact account, String displayName) {
        this.contactId = contactId;
        this.account = account;
        this.displayName = displayName;
        this.contact = Messenger.getInstance().getContactTree().findEntry(contactId, account);
        this.statusMessage = null;
        this.members = new Vector();
        this.chat = new ChatNode(contactId);
        this.chat.setConversation(this);
        // history is the vector the node's getChildren returns at construction; no separate list
        // is built here.
        this.history = this.chat.getChildren();
        this.items = new Vector();
        // The item list never starts empty: its first element is a leaf with empty strings whose
        // parent is this chat node.
        ChatLeafNode placeholder = new ChatLeafNode("", "", null);
        placeholder.setParent(this.chat);
        this.items.addElement(placeholder);
        // displayName must be non-null here, since updateLabels calls length() on it.
        this.updateLabels();
    }

    private void updateLabels() {
        String shortTitle = null;
        String title = null;
        // With two or more members the labels show the count, e.g. three members give "(3)";
        // otherwise they show the start of the display name.
        if (this.members.size() > 1) {
            title = new StringBuffer().append("`i").append(this.account.getNetwork().getProtocolId()).append("``c0` (").append(this.members.size()).append(")").toString();
            shortTitle = new StringBuffer().append("`c0`(").append(this.members.size()).append(")").toString();
        } else {
            // Names are cut to five characters for the title and three for the short title, so
            // "Alexander" yields "Alexa" and "Ale"; shorter names pass through whole.
            String shortName = this.displayName.length() < 5 ? this.displayName : this.displayName.substring(0, 5);
            title = new StringBuffer().append("`i").append(this.account.getNetwork().getProtocolId()).append("``c0` ").append(shortName).toString();
            String tinyName = this.displayName.length() < 3 ? this.displayName : this.displayName.substring(0, 3);
            shortTitle = new StringBuffer().append("`c0`").append(tinyName).toString();
        }
        this.chat.setLabels(title, shortTitle);
    }

    public final boolean addMember(String memberId, String statusMessage) {
        // The flag is set even when the id is already present, so every call marks the
        // conversation changed.
        this.modified = true;
        boolean newJoin = false;
        if (!this.members.contains(memberId)) {
            this.members.addElement(memberId);
            newJoin = true;
        }
        // A null status keeps the previous message instead of clearing it.
        if (statusMessage != null) {
            this.statusMessage = statusMessage;
        }
        this.updateLabels();
        return newJoin;
    }

    public final void removeMember(String memberId) {
        this.members.removeElement(memberId);
        // When one member remains, the display name becomes that member's contact title, or the
        // raw id if the tree has no entry; members [a, b] minus b gives a's title. With zero
        // members the old name stays.
        if (this.members.size() == 1) {
            memberId = (String) this.members.firstElement();
            ChatEntry memberEntry;
            this.displayName = (memberEntry = Messenger.getInstance().getContactTree().findEntry(memberId, this.account)) != null ? memberEntry.getTitle() : memberId;
        }
        this.updateLabels();
    }

    public final String getStatusMessage() {
        return this.statusMessage;
    }

    public final String getContactId() {
        return this.contactId;
    }

    /**
     * Returns the live vector, so edits made through it skip the modified flag and the label
     * refresh.
     */
    public final Vector getMembers() {
        return this.members;
    }

    public final ChatNode getChat() {
        return this.chat;
    }

    public final ChatContact getAccount() {
        return this.account;
    }

    public final Vector getHistory() {
        return this.history;
    }

    public final Vector getItems() {
        return this.items;
    }

    public final ChatEntry getContact() {
        return this.contact;
    }

    public final boolean isModified() {
        return this.modified;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.y");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.y");
    }
}
