/*
 * Stand-in for the app's backend server (see StubServer): messages and the AI chat: chat rooms and messages (with ChatSocket), the AI rooms and their streamed answers.
 */
package stubserver;

public class ChatApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
