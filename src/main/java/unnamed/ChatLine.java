package unnamed;

import com.ralnerex.messenger.Network;

/**
 * One line of a conversation: the message text with the network's emoticons, the user's own lines
 * (senders 3 and 4) in grey.
 */
public class ChatLine extends AdPanel {

    /** Cache key of the picture requests of this line; defaultImageSource when null. */
    protected String imageSource;
    static String defaultImageSource;

    private final String message;

    public ChatLine(String text, Theme theme, Network network, int sender, Object source, long timestamp) {
        super("", text, theme, network == null ? Network.UNKNOWN : network);
        message = text;
        setTextColor(sender == 3 || sender == 4 ? 0x666666 : 0x000000);
        initContent();
    }

    /** Sets the text shown and lays the line out at its width. */
    protected void initContent() {
        setText(message);
    }

    /** Lines are shown in full. */
    public boolean isExpanded() {
        return true;
    }
}
