package unnamed;

/** Hears about the IM accounts: added, removed, and changes of their connection status. */
public interface StatusListener {

    void accountAdded(ChatContact account);

    void accountRemoved(ChatContact account);

    void onStatusChanged(ChatContact account);
}
