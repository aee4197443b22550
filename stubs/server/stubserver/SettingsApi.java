/*
 * Stand-in for the app's backend server (see StubServer): settings and account: notification settings, username, phone change, currency, account merge, invites and coupons, and the owner's commerce, promotion and funding lists.
 */
package stubserver;

public class SettingsApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
