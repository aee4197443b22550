/*
 * Stand-in for the app's backend server (see StubServer): one group of endpoints. StubServer makes each group listed
 * in StubServer.GROUPS and lets it register its routes; the group keeps its data in the shared Store.
 */
package stubserver;

public interface Api {
    void register(Router router, Store store, StubServer server);
}
