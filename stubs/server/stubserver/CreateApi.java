/*
 * Stand-in for the app's backend server (see StubServer): creating posts: uuids, media uploads, categories, teams, tags, and the post itself.
 */
package stubserver;

public class CreateApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
