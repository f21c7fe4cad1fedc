package unnamed;

/** Receives the events of the components it is given to: the application's UI event handler. */
public interface Theme {

    void onEvent(UiEvent e);
}
