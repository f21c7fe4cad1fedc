package unnamed;

/** A long text; the panel around it scrolls it with UP/DOWN. */
public class TextScroll extends AdPanel {

    public TextScroll(String id, String text, Theme theme) {
        super(id, text, theme);
    }
}
