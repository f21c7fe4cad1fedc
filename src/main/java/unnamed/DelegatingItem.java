/*
 * Wraps an existing ChatEntry and passes each overridden getter and setter straight to it,
 * covering ad items, title, status, timestamp, subtitle, note, unread, last message, selection,
 * text cache, mute and activity. The class declares no field besides the wrapped reference.
 * Equality and hashing are also taken from the wrapped entry, so two wrappers around equal entries
 * can stand in for each other as keys. Loading the class registers it with CalraRel.
 */
package unnamed;

import calrarel.CalraRel;

public final class DelegatingItem extends ChatEntry
{
    /**
     * The wrapped entry that all state reads and writes go to, so a change made through this item
     * is visible when the entry is read directly.
     */
    private final ChatEntry delegate;

    static
    {
        // Registers the class with CalraRel under its tag at load time; staticClinitSuperClone
        // makes the same call on demand.
        CalraRel.classLoaded("g");
    }

    DelegatingItem(ChatEntry delegate)
    {
        // The superclass is given the delegate's contact and id, so a null delegate fails here.
        // Afterwards getId and getContact are answered by the delegate, not by whatever the
        // superclass kept.
        super(delegate.getContact(), delegate.getId());
        this.delegate = delegate;
    }

    public final ChatEntry getDelegate()
    {
        return delegate;
    }

    public final void addAdItem(AdItem item)
    {
        delegate.addAdItem(item);
    }

    public final void removeAdItem(AdItem item)
    {
        delegate.removeAdItem(item);
    }

    public final void clear()
    {
        delegate.clear();
    }

    public final String getId()
    {
        return delegate.getId();
    }

    public final ChatContact getContact()
    {
        return delegate.getContact();
    }

    public final String getTitle()
    {
        return delegate.getTitle();
    }

    public final boolean isActive()
    {
        return delegate.isActive();
    }

    public final void setTitle(String title)
    {
        delegate.setTitle(title);
    }

    public final void setStatus(com.ralnerex.messenger.OnlineStatus status)
    {
        delegate.setStatus(status);
    }

    public final com.ralnerex.messenger.OnlineStatus getStatus()
    {
        return delegate.getStatus();
    }

    public final void setTimestamp(long timestamp)
    {
        delegate.setTimestamp(timestamp);
    }

    public final long getTimestamp()
    {
        return delegate.getTimestamp();
    }

    public final String getSubtitle()
    {
        return delegate.getSubtitle();
    }

    public final void setSubtitle(String subtitle)
    {
        delegate.setSubtitle(subtitle);
    }

    public final String getNote()
    {
        return delegate.getNote();
    }

    public final void setNote(String note)
    {
        delegate.setNote(note);
    }

    public final boolean isUnread()
    {
        return delegate.isUnread();
    }

    public final void setUnread(boolean unread)
    {
        delegate.setUnread(unread);
    }

    public final Message getLastMessage()
    {
        return delegate.getLastMessage();
    }

    public final void setLastMessage(Message message)
    {
        delegate.setLastMessage(message);
    }

    public final String getDisplayText()
    {
        return delegate.getDisplayText();
    }

    public final void setSelected(boolean selected)
    {
        delegate.setSelected(selected);
    }

    public final void setAdItem(AdItem item)
    {
        delegate.setAdItem(item);
    }

    public final AdItem getAdItem()
    {
        return delegate.getAdItem();
    }

    public final int getMessageCount()
    {
        return delegate.getMessageCount();
    }

    public final void setTextCache(MessageTextCache cache)
    {
        delegate.setTextCache(cache);
    }

    public final void setMuted(boolean muted)
    {
        delegate.setMuted(muted);
    }

    public final boolean isMuted()
    {
        return delegate.isMuted();
    }

    public final long getLastActivity()
    {
        return delegate.getLastActivity();
    }

    public final void setLastActivity(long time)
    {
        delegate.setLastActivity(time);
    }

    /**
     * Two wrappers are equal when their delegates are equal. A wrapper never equals a bare
     * ChatEntry, even its own delegate, because that object fails the instanceof test.
     */
    public final boolean equals(Object o)
    {
        if(o != null && (o instanceof DelegatingItem))
            return delegate.equals(((DelegatingItem)o).delegate);
        else
            return false;
    }

    /**
     * Consistent with equals: wrappers of equal delegates return the same hash, provided the
     * delegate's own equals and hashCode agree.
     */
    public final int hashCode()
    {
        return delegate.hashCode();
    }

    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("g");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
