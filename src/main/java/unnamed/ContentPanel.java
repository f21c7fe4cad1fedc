package unnamed;

import java.io.IOException;

/**
 * Content loaded from a URL on a ContactLoader thread; when it has arrived, the UI handler gets
 * event 94 (data = the URL, payload = its payload) with this panel as the source.
 */
public class ContentPanel {

    private String url;
    private Object payload;
    private Object result;
    private boolean busy;

    /** Turns the loaded body into the content's text. */
    public void onLoaded() {
        try {
            result = new String((byte[]) result, "UTF-8");
        } catch (IOException e) {
            result = new String((byte[]) result);
        }
    }

    public Object getPayload() {
        return payload;
    }

    static void fetch(ContentPanel panel) {
        try {
            panel.result = HandlerUI.get(panel.url, null);
        } catch (IOException e) {
            panel.result = null;
            panel.busy = false;
        } catch (SecurityException e) {
            panel.result = null;
            panel.busy = false;
        }
    }

    static Object getResult(ContentPanel panel) {
        return panel.result;
    }

    static void setBusy(ContentPanel panel, boolean busy) {
        panel.busy = busy;
    }
}
