package unnamed;

/** Is told when UiResources switches to another colour scheme. */
public interface ColorSchemeListener {

    void onColorSchemeChanged();
}
