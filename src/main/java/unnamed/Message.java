/*
 * An immutable record of one received message: its id, text and time, all set once by the
 * constructor.
 */
package unnamed;

/** One chat message received from a buddy. */
public final class Message {

    private final String id;
    private final String text;
    private final long time;

    public Message(String id, String text, long time) {
        this.id = id;
        this.text = text;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
