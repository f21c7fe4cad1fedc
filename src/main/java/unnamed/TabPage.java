package unnamed;

/** A page of a TabControl: a panel with the title (and the short title for narrow tabs) of its tab. */
public class TabPage extends Panel {

    protected String title;
    protected String shortTitle;

    public TabPage(String id, String title, String shortTitle, Theme theme) {
        super(id, theme);
        this.title = title;
        this.shortTitle = shortTitle;
    }

    /** What the page stands for: nothing here. */
    public Object getData() {
        return null;
    }
}
