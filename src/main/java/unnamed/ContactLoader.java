package unnamed;

import calrarel.CalraRel;

final class ContactLoader extends Thread {

    private final String url;
    private final ContentPanel owner;

    static {
        CalraRel.classLoaded("cj");
    }

    ContactLoader(ContentPanel bcl, String url) {
        this.owner = bcl;
        this.url = url;
    }

    public final void run() {
        ContentPanel.fetch(owner);
        if (ContentPanel.getResult(owner) != null) {
            owner.onLoaded();
            com.ralnerex.messenger.Messenger msngr = com.ralnerex.messenger.Messenger.getInstance2();
            synchronized (msngr.getLock()) {
                msngr.getUiHandler().onEvent(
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
