package com.ralnerex.messenger;

import java.util.Hashtable;
import java.util.Vector;

import unnamed.AdItem;
import unnamed.AvatarItem;
import unnamed.ChatContact;
import unnamed.ChatEntry;
import unnamed.Message;
import unnamed.UiEvent;

/**
 * The roster model the connection layer reports into: contacts, their presence, incoming messages and fetched
 * avatar images. Changes to Messenger's contact tree are made under Messenger's lock.
 */
public final class RosterModel {

    private final Messenger messenger;
    // server-side group name -> label-only AdItem
    private final Hashtable groups = new Hashtable();
    // account key + " " + buddy id (lower case) -> avatar URL
    private final Hashtable avatarUrls = new Hashtable();
    // AvatarItems waiting for an image
    private final Vector requests = new Vector();
    private int messageCount;

    public RosterModel(Messenger messenger) {
        this.messenger = messenger;
    }

    // a buddy was added or changed
    public void updateContact(ChatContact acc, String id, String name, String group, OnlineStatus status, String pm, String avatarUrl) {
        synchronized (messenger.getLock()) {
            AdItem contactTree = messenger.getContactTree();
            ChatEntry entry = contactTree.findEntry(id, acc);
            boolean added = entry == null;
            if (added) {
                entry = new ChatEntry(acc, id);
            }
            entry.setTitle(name);
            entry.setStatus(status);
            entry.setSubtitle(pm);
            AdItem groupNode = (AdItem) groups.get(group);
            if (groupNode == null) {
                groupNode = new AdItem(group, null, null);
                groups.put(group, groupNode);
            }
            entry.setAdItem(groupNode);
            if (avatarUrl != null) {
                avatarUrls.put(avatarKey(acc, id), avatarUrl);
            } else {
                avatarUrls.remove(avatarKey(acc, id));
            }
            if (added) {
                contactTree.addEntry(entry);
                // a contact of a recent chat saved for this account comes back in the recent chats
                RecentChats.getInstance().addEntry(entry);
                if (entry.getTimestamp() > 0) {
                    RecentChats.getInstance().refreshChats();
                }
            } else {
                contactTree.updateEntry(entry);
            }
        }
    }

    public void removeContact(ChatContact acc, String id) {
        synchronized (messenger.getLock()) {
            ChatEntry entry = messenger.getContactTree().findEntry(id, acc);
            if (entry != null) {
                messenger.getContactTree().removeEntry(entry);
            }
            avatarUrls.remove(avatarKey(acc, id));
        }
    }

    private static String avatarKey(ChatContact acc, String id) {
        return acc.getKey() + " " + id.toLowerCase();
    }

    // the avatar URL the gateway gave for this contact (or its alias), or null
    public String getAvatarUrl(ChatEntry entry) {
        return (String) avatarUrls.get(avatarKey(entry.getContact(), entry.getId()));
    }

    public void receiveMessage(ChatContact acc, String from, String text, long time) {
        synchronized (messenger.getLock()) {
            ChatEntry entry = messenger.getContactTree().findEntry(from, acc);
            if (entry == null) {
                entry = new ChatEntry(acc, from);
            }
            Message message = new Message(String.valueOf(++messageCount), text, time);
            acc.addMessage(message);
            entry.setLastMessage(message);
            entry.setUnread(true);
            entry.setTimestamp(time);
            messenger.dispatchMessage(entry);
            messenger.getUiHandler().onEvent(new UiEvent(this, 44, message, entry));
        }
    }

    // the image fetched for url (null: the fetch failed) goes to every AvatarItem waiting for it
    public void receiveImage(String url, byte[] data) {
        AvatarItem[] items;
        synchronized (requests) {
            items = new AvatarItem[requests.size()];
            requests.copyInto(items);
        }
        for (int i = 0; i < items.length; i++) {
            if (url.equals(items[i].getImageUrl()) && requests.removeElement(items[i])) {
                if (data != null) {
                    items[i].onImageData(data, url);
                } else {
                    items[i].clearIfUrl(url);
                }
            }
        }
    }

    // the item asked ServiceHandle.fetchAvatar for its image
    public void registerCachedAvatarRequest(AvatarItem item) {
        requests.addElement(item);
    }

    // the item asked ServiceHandle.fetchImageByUrl for its image
    public void registerAvatarRequest(AvatarItem item) {
        requests.addElement(item);
    }
}
