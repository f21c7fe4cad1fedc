package unnamed;

import calrarel.CalraRel;

public final class DelegatingItem extends ChatEntry
{
    private final ChatEntry delegate;

    static
    {
        CalraRel.classLoaded("g");
    }

    DelegatingItem(ChatEntry _delegate)
    {
        super(_delegate.getContact(), _delegate.getId());
        delegate = _delegate;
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

    public final void setTitle(String s)
    {
        delegate.setTitle(s);
    }

    public final void setStatus(com.ralnerex.messenger.OnlineStatus _status)
    {
        delegate.setStatus(_status);
    }

    public final com.ralnerex.messenger.OnlineStatus getStatus()
    {
        return delegate.getStatus();
    }

    public final void setTimestamp(long l)
    {
        delegate.setTimestamp(l);
    }

    public final long getTimestamp()
    {
        return delegate.getTimestamp();
    }

    public final String getSubtitle()
    {
        return delegate.getSubtitle();
    }

    public final void setSubtitle(String s)
    {
        delegate.setSubtitle(s);
    }

    public final String getNote()
    {
        return delegate.getNote();
    }

    public final void setNote(String s)
    {
        delegate.setNote(s);
    }

    public final boolean isUnread()
    {
        return delegate.isUnread();
    }

    public final void setUnread(boolean flag)
    {
        delegate.setUnread(flag);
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

    public final void setSelected(boolean flag)
    {
        delegate.setSelected(flag);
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

    public final void setTextCache(MessageTextCache _cache)
    {
        delegate.setTextCache(_cache);
    }

    public final void setMuted(boolean flag)
    {
        delegate.setMuted(flag);
    }

    public final boolean isMuted()
    {
        return delegate.isMuted();
    }

    public final long getLastActivity()
    {
        return delegate.getLastActivity();
    }

    public final void setLastActivity(long l)
    {
        delegate.setLastActivity(l);
    }

    public final boolean equals(Object o)
    {
        if(o != null && (o instanceof DelegatingItem))
            return delegate.equals(((DelegatingItem)o).delegate);
        else
            return false;
    }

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
