/*
 * An immutable event that a component hands to its Theme's onEvent; TimeoutDialog, for instance,
 * sends itself as source, id 1 (OK) or 5 (Cancel) and its tag as data.
 */
package unnamed;

/** An event that a component, thread or loader reports to its Theme. */
public final class UiEvent {

    private final Object source;
    private final int id;
    private final Object data;
    private final Object payload;

    public UiEvent(Object source, int id, Object data) {
        // The three-argument form leaves the payload null, so getPayload returns null for such
        // events.
        this(source, id, data, null);
    }

    public UiEvent(Object source, int id, Object data, Object payload) {
        this.source = source;
        this.id = id;
        this.data = data;
        this.payload = payload;
    }

    public Object getSource() {
        return source;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    public Object getPayload() {
        return payload;
    }
}
