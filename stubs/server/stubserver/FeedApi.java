/*
 * Stand-in for the app's backend server (see StubServer): the home feed: the post lists, the top wallet panel's limits, the events list, and what a post offers (upvotes, comments, favorites, follows, reports, mutes).
 */
package stubserver;

public class FeedApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
