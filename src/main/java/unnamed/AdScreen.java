package unnamed;

/** Where a text ad comes from: gives the ad's text to the TextAdForm that shows it. */
public interface AdScreen {

    String getAdSource();
}
