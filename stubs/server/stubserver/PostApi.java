/*
 * Stand-in for the app's backend server (see StubServer): what the author and buyers do with a post: edit, delete, engagement, help requests, promotions, fundings, goods and digital goods orders, the leaderboards and the gift event.
 */
package stubserver;

public class PostApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
