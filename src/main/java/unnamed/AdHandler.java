package unnamed;

/** The kind of component that shows an ad (TextAdForm). */
public interface AdHandler {
}
