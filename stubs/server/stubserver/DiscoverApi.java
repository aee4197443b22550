/*
 * Stand-in for the app's backend server (see StubServer): discover and search: the discover lists, accounts, tags and places, tag and place posts, tag follows, and the metrics host's impressions.
 */
package stubserver;

public class DiscoverApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
