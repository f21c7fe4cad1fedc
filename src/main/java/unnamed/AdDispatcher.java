package unnamed;

import com.ralnerex.messenger.Messenger;

/**
 * Shows the text ad: the ad server's stand-in (AdServer) gives one ad, shown as a TextAdForm until the
 * user dismisses it. Messenger owns the one dispatcher (getAdDispatcher()).
 */
public final class AdDispatcher {

    private int width;
    private int height;
    private AdScreen host;
    private TextAdForm ad;

    public AdDispatcher() {
    }

    /** The area an ad may use. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The ad to show, or null once it is dismissed. Call it only after Messenger.create() has returned. */
    public synchronized UiComponent getAd() {
        if (host == null) {
            host = new AdServer();
            ad = new TextAdForm(host);
            // the ad has no background of its own: focused, its text turns blue
            ad.setSecondaryColor(0x0000cc);
        }
        return ad;
    }

    /** Hides the ad shown for host and refreshes the screens. */
    public static void dismissAd(AdScreen host) {
        Messenger messenger = Messenger.getInstance();
        AdDispatcher dispatcher = messenger.getAdDispatcher();
        synchronized (dispatcher) {
            if (dispatcher.ad != null && dispatcher.host == host) {
                if (dispatcher.ad.getParent() != null) {
                    dispatcher.ad.getParent().remove(dispatcher.ad);
                }
                dispatcher.ad = null;
            }
        }
        messenger.refreshScreens();
    }
}
