/*
 * Runs a panel's fetch on its own thread and, when a result comes back, tells the panel and then
 * posts event type 94 with the url and the panel's payload to the messenger's UI handler, holding
 * the messenger lock.
 */
package unnamed;

import calrarel.CalraRel;

final class ContactLoader extends Thread {

    private final String url;
    private final ContentPanel owner;

    static {
        CalraRel.classLoaded("cj");
    }

    ContactLoader(ContentPanel panel, String url) {
        this.owner = panel;
        this.url = url;
    }

    public final void run() {
        ContentPanel.fetch(owner);
        // With no result, nothing is announced and the busy flag is left as it is.
        if (ContentPanel.getResult(owner) != null) {
            owner.onLoaded();
            com.ralnerex.messenger.Messenger messenger = com.ralnerex.messenger.Messenger.getInstance();
            synchronized (messenger.getLock()) {
                messenger.getUiHandler().onEvent(
                  new UiEvent(owner, 94, url, owner.getPayload()));
            }
            ContentPanel.setBusy(owner, false);
        }
    }

    public static void staticClinitSuperClone() {
        calrarel.CalraRel.classLoaded("cj");
    }

    public static void staticSuperCleaningRoutine() {}
}
