/*
 * Stand-in for the app's backend server (see StubServer): the wallet: PIN code, balances, exchange rates, fees, transfers, withdrawals, invoices, activity, exchange and swap.
 */
package stubserver;

public class WalletApi implements Api {
    @Override
    public void register(Router router, Store store, StubServer server) {
    }
}
