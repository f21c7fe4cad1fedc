/*
 * Stand-in for the ad server, which cannot be had: instead of fetching text ads it gives AdDispatcher
 * one fixed text ad, shown through TextAdForm and dismissed with FIRE.
 */
package unnamed;

final class AdServer implements AdScreen {

    public String getAdSource() {
        return "ralnerex messenger: chat on MSN, Yahoo, AIM, GTalk, ICQ, Facebook and Hyves. Press FIRE to close.";
    }
}
