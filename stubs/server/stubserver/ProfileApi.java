/*
 * Stand-in for the app's backend server (see StubServer): profiles: users and their posts, brush rewards, followers, followings, friends and friend requests, followed tags, and profile edits.
 */
package stubserver;

public class ProfileApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
