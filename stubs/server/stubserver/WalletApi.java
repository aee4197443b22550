/*
 * Stand-in for the app's backend server (see StubServer): the wallet: PIN code, balances, exchange rates, fees, transfers, withdrawals, raw transactions from the Samsung wallet, invoices, activity, exchange and swap.
 *
 * Balances live in Store.User.balances (a new account starts with none; tests fund it through the Store). The PIN is
 * Store.User.pinCode (4 digits). The rest is kept under store.ext(KEY) in a Wallet: invoices, each user's activity,
 * on-chain balances per address (what a withdrawal to an outside address adds to; the Samsung wallet page reads them),
 * each address's nonce and the chain's gas price (what a raw transaction from the Samsung wallet is checked against),
 * the market prices behind the exchange rates, the withdrawal fees and the DEX pools of the swap.
 *
 * Other groups: checkPin(user, pin_code) confirms a paid action; pay(...) moves a balance from a user to another (or
 * to the service) and writes both users' activity; record(...) writes one activity row; newInvoice(...) makes an
 * invoice; invoices(store), invoice(store, id) and invoiceForPost(store, postId, buyer) read them. Accepting a
 * digital goods invoice tells PostApi.digitalGoodsPaid (the purchase message in the buyer's room).
 *
 * Invoice (JSON in invoiceJson): {id, type ("invoice" for a payment request, "digital_goods" for a digital goods
 * purchase), status (requested | accepted | rejected), value, coin: {symbol}, description, from_user (who is paid),
 * to_user (who pays and who accepts or rejects it), post_id, room_id, created_at, updated_at}. A payment request
 * is from its maker to the friend asked; a digital goods invoice is made by the buyer with the seller as
 * recipient_uuid, so it is from the seller to the buyer.
 *
 * Amounts: a value has at most its coin's decimals (BTC 8, the others 18; AICREDIT whole numbers) and must be above 0;
 * a withdrawal must be more than its fee (the amount that arrives is value - fee). Swap errors answer {"error": ...}
 * (Utility.parseErrorPex reads that key), besides the usual message.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.web3j.crypto.Hash;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class WalletApi implements Api {

    public static final String KEY = "wallet";

    public static final String REQUESTED = "requested";
    public static final String ACCEPTED = "accepted";
    public static final String REJECTED = "rejected";

    private static final Pattern ETH_ADDRESS = Pattern.compile("0x[0-9a-fA-F]{40}");
    private static final Pattern BTC_ADDRESS = Pattern.compile("(bc1[02-9ac-hj-np-z]{11,71}|[13][1-9A-HJ-NP-Za-km-z]{25,34})");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The PIB token's contract on Ethereum (the app's Constants.SMART_CONTRACT_ADDRESS); 18 decimals. */
    private static final String PIB_CONTRACT = "0x1864cE27E9F7517047933CaAE530674e8C70b8A7";
    /** The ERC-20 transfer(address,uint256) selector. */
    private static final String TRANSFER = "a9059cbb";

    public static class Invoice {
        public final int id;
        public final String type;
        /** Who is paid. */
        public final int fromUserId;
        /** Who pays: the one who accepts or rejects. */
        public final int toUserId;
        /** Who made it. */
        public final int creatorId;
        public final BigDecimal value;
        public final String symbol;
        public final String description;
        public final int postId;
        public int roomId;
        public String status = REQUESTED;
        public final long createdAt;
        public long updatedAt;

        Invoice(int id, String type, int fromUserId, int toUserId, int creatorId, BigDecimal value, String symbol,
                String description, int postId, long createdAt) {
            this.id = id;
            this.type = type;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.creatorId = creatorId;
            this.value = value;
            this.symbol = symbol;
            this.description = description;
            this.postId = postId;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }
    }

    /** One row of a user's wallet activity; the coins it shows under (coin_type). */
    static class Activity {
        final int userId;
        final long createdAt;
        final Set<String> symbols;
        final JSONObject json;

        Activity(int userId, long createdAt, Set<String> symbols, JSONObject json) {
            this.userId = userId;
            this.createdAt = createdAt;
            this.symbols = symbols;
            this.json = json;
        }
    }

    /** A DEX pool of two tokens (constant product, 0.3% fee). */
    static class Pool {
        final int tokenA;
        final int tokenB;
        BigDecimal reserveA;
        BigDecimal reserveB;
        final String address;

        Pool(int tokenA, int tokenB, BigDecimal reserveA, BigDecimal reserveB, String address) {
            this.tokenA = tokenA;
            this.tokenB = tokenB;
            this.reserveA = reserveA;
            this.reserveB = reserveB;
            this.address = address;
        }
    }

    static class Dex {
        final int id;
        final String name;
        /** Token id to symbol. */
        final Map<Integer, String> tokens = new LinkedHashMap<>();
        final List<Pool> pools = new ArrayList<>();

        Dex(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The wallet's state in the Store. */
    public static class Wallet {
        final List<Invoice> invoices = new ArrayList<>();
        final List<Activity> activities = new ArrayList<>();
        /** Normalised address (lower case, no 0x) to chain symbol to amount. */
        final Map<String, Map<String, BigDecimal>> chain = new LinkedHashMap<>();
        /** Normalised address to the nonce its next transaction must have. */
        final Map<String, BigInteger> nonces = new LinkedHashMap<>();
        /** The chain's gas price in wei (20 gwei). */
        final BigInteger gasPrice = new BigInteger("20000000000");
        /** Market price in USD of a coin or currency. */
        public final Map<String, BigDecimal> prices = new LinkedHashMap<>();
        /** Withdrawal fee by chain symbol (PIB is the ERC-20 PIB, PIBK the PIB on Klaytn). */
        public final Map<String, BigDecimal> fees = new LinkedHashMap<>();
        final Map<Integer, Dex> dexes = new LinkedHashMap<>();
        int nextActivityId = 1;
        int nextInvoiceId = 1;

        Wallet() {
            price("USD", "1");
            price("KRW", "0.00074074");
            price("PIB", "0.0012");
            price("PRB", "0.0012");
            price("PGB", "0.012");
            price("KLAY", "0.18");
            price("ETH", "3000");
            price("WETH", "3000");
            price("BTC", "60000");
            price("AICREDIT", "0.00069");

            fees.put("PIB", new BigDecimal("100"));
            fees.put("PIBK", new BigDecimal("10"));
            fees.put("KLAY", new BigDecimal("0.5"));
            fees.put("ETH", new BigDecimal("0.004"));
            fees.put("BTC", new BigDecimal("0.0005"));

            // Token ids are shared by the DEXes: 1 PIB, 2 KLAY, 3 ETH, 4 WETH.
            Dex klayswap = dex(1, "KlaySwap");
            klayswap.tokens.put(1, "PIB");
            klayswap.tokens.put(2, "KLAY");
            pool(klayswap, 1, 2, "15000000", "100000");
            Dex uniswap = dex(2, "UniSwap");
            uniswap.tokens.put(1, "PIB");
            uniswap.tokens.put(3, "ETH");
            uniswap.tokens.put(4, "WETH");
            pool(uniswap, 1, 3, "25000000", "10");
            pool(uniswap, 3, 4, "500", "500");
            Dex sushiswap = dex(3, "SushiSwap");
            sushiswap.tokens.put(1, "PIB");
            sushiswap.tokens.put(3, "ETH");
            pool(sushiswap, 1, 3, "5000000", "2");
        }

        private void price(String symbol, String usd) {
            prices.put(symbol, new BigDecimal(usd));
        }

        private Dex dex(int id, String name) {
            Dex dex = new Dex(id, name);
            dexes.put(id, dex);
            return dex;
        }

        private void pool(Dex dex, int tokenA, int tokenB, String reserveA, String reserveB) {
            String address = "0x" + Store.hash(dex.name, tokenA + "/" + tokenB).substring(0, 40);
            dex.pools.add(new Pool(tokenA, tokenB, new BigDecimal(reserveA), new BigDecimal(reserveB), address));
        }
    }

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;

        // PUT {pin_code} sets the first PIN.
        router.put("/account/wallet/pin-code", request -> {
            Store.User user = store.authUser(request);
            String pin = validPin(request.param("pin_code"));
            if (user.pinCode != null) throw ApiError.conflict("A PIN code is already set for this wallet.");
            user.pinCode = pin;
            return Response.message("Your PIN code has been set.");
        });

        // POST {pin_code} checks the PIN.
        router.post("/account/wallet/pin-code", request -> {
            Store.User user = store.authUser(request);
            checkPin(user, request.param("pin_code"));
            return Response.message("PIN code confirmed.");
        });

        // {pin_code, token}: the token comes from GET /account/auth/confirmation for a pincode_reset code.
        router.post("/account/wallet/pin-code-restore", request -> {
            Store.User user = store.authUser(request);
            String pin = validPin(request.param("pin_code"));
            String token = request.required("token");
            Store.User owner = store.useActionToken(Store.CODE_PINCODE_RESET, token);
            if (owner != user) throw ApiError.badRequest("The reset link is invalid or has expired.");
            user.pinCode = pin;
            return Response.message("Your PIN code has been changed.");
        });

        // [{symbol, available}], PRB first and PIB
        // second (AskingHelpSetAmountActivity reads PIB there; the other readers look up by symbol).
        router.get("/account/wallet/balance", request -> {
            JSONArray balances = store.balancesJson(store.authUser(request));
            Object pib = balances.get(0);
            balances.put(0, balances.get(1));
            balances.put(1, pib);
            return Response.ok(balances);
        });

        // The on-chain balances of an address (the Samsung wallet's): {address, PIB, ETH, ...}.
        router.get("/account/wallet/blockchain/balance/{address}", request -> {
            store.authUser(request);
            String address = request.pathParam("address").trim();
            if (!ETH_ADDRESS.matcher(address).matches()) throw ApiError.badRequest("The address is not valid: " + address);
            Map<String, BigDecimal> balances = wallet().chain.get(normalAddress(address));
            JSONObject json = Json.obj("address", address, "PIB", "0", "ETH", "0");
            if (balances != null) {
                for (Map.Entry<String, BigDecimal> entry : balances.entrySet()) {
                    Json.put(json, entry.getKey(), plain(entry.getValue()));
                }
            }
            return Response.ok(json);
        });

        // The nonce of an address's next transaction on the chain: {nonce}.
        router.get("/account/wallet/nonce/{address}", request -> {
            store.authUser(request);
            String address = request.pathParam("address").trim();
            if (!ETH_ADDRESS.matcher(address).matches()) throw ApiError.badRequest("The address is not valid: " + address);
            synchronized (store) {
                return Response.ok(Json.obj("nonce", wallet().nonces.getOrDefault(normalAddress(address), BigInteger.ZERO).toString()));
            }
        });

        // The chain's gas price in wei: {gas_price}.
        router.get("/account/wallet/gasprice", request -> {
            store.authUser(request);
            return Response.ok(Json.obj("gas_price", wallet().gasPrice.toString()));
        });

        // {transaction_data}: a signed Ethereum transaction (hex RLP) from an address outside the service (the
        // Samsung wallet's): ETH to an address, or PIB as the token contract's transfer(recipient, amount). Its signer
        // pays the value and the gas (gas limit x gas price, in ETH) from its chain balances. What an address of a
        // user's wallet receives goes to that user's balance, as with a withdrawal; other addresses get it on the chain.
        router.post("/account/wallet/sendRawTransaction", request -> {
            store.authUser(request);
            String data = request.required("transaction_data").trim();
            RawTransaction transaction = TransactionDecoder.decode(data);
            if (!(transaction instanceof SignedRawTransaction)) throw ApiError.badRequest("The transaction is not signed.");
            String from;
            try {
                from = ((SignedRawTransaction) transaction).getFrom();
            } catch (SignatureException e) {
                throw ApiError.badRequest("The transaction's signature is not valid.");
            }
            String call = Numeric.cleanHexPrefix(transaction.getData());
            String symbol;
            String recipient;
            BigInteger value;
            if (call.isEmpty()) {
                symbol = "ETH";
                recipient = transaction.getTo();
                value = transaction.getValue();
            } else if (PIB_CONTRACT.equalsIgnoreCase(transaction.getTo()) && call.startsWith(TRANSFER) && call.length() == 136
                    && transaction.getValue().signum() == 0) {
                symbol = "PIB";
                recipient = "0x" + call.substring(32, 72);
                value = new BigInteger(call.substring(72), 16);
            } else {
                throw ApiError.badRequest("Only ETH transfers and PIB token transfers are supported.");
            }
            if (!ETH_ADDRESS.matcher(recipient).matches()) {
                throw ApiError.badRequest("The address is not a valid ETH address.");
            }
            BigDecimal amount = new BigDecimal(value, 18);
            BigDecimal gas = new BigDecimal(transaction.getGasLimit().multiply(transaction.getGasPrice()), 18);
            BigDecimal eth = symbol.equals("ETH") ? amount.add(gas) : gas;
            String hash = Hash.sha3(data.startsWith("0x") ? data : "0x" + data);
            synchronized (store) {
                BigInteger nonce = wallet().nonces.getOrDefault(normalAddress(from), BigInteger.ZERO);
                if (!transaction.getNonce().equals(nonce)) {
                    throw ApiError.badRequest("The nonce of the transaction is not " + nonce + ", the next one of " + from + ".");
                }
                if (chainBalance(store, from, "ETH").compareTo(eth) < 0) {
                    throw ApiError.badRequest("Insufficient ETH balance for the amount and the gas.");
                }
                if (symbol.equals("PIB") && chainBalance(store, from, "PIB").compareTo(amount) < 0) {
                    throw ApiError.badRequest("Insufficient PIB balance.");
                }
                wallet().nonces.put(normalAddress(from), nonce.add(BigInteger.ONE));
                addChainBalance(store, from, "ETH", eth.negate());
                if (symbol.equals("PIB")) addChainBalance(store, from, "PIB", amount.negate());
                Store.User owner = ownerOf(recipient);
                if (owner != null) {
                    owner.addBalance(symbol, amount);
                    record(store, owner, symbol, Json.obj("entity_type", "external", "type", "deposit", "status", "completed",
                            "value", plain(amount), "coin", Json.obj("symbol", symbol), "to_user", store.userJson(owner, null),
                            "from_address", from, "to_address", recipient, "transaction_hash", hash));
                } else {
                    addChainBalance(store, recipient, symbol, amount);
                }
            }
            return Response.ok(Json.obj("message", "Transaction sent.", "tx_hash", hash, "value", plain(amount), "coin", symbol));
        });

        // ?from=<coin or currency>&to=<coin or currency> -> {from, to, rate}: units of "to" for one "from".
        router.get("/account/wallet/exchange-rate", request -> {
            store.authUser(request);
            String from = symbolOf(request.query("from"));
            String to = symbolOf(request.query("to"));
            return Response.ok(Json.obj("from", from, "to", to, "rate", plain(rate(from, to))));
        });

        // [{symbol, withdrawal_fee}].
        router.get("/account/wallet/fees", request -> {
            store.authUser(request);
            JSONArray array = new JSONArray();
            for (Map.Entry<String, BigDecimal> entry : wallet().fees.entrySet()) {
                array.put(Json.obj("symbol", entry.getKey(), "withdrawal_fee", plain(entry.getValue())));
            }
            return Response.ok(array);
        });

        // {recipient_uuid, value, coin, pin_code}: from the user's balance to a friend's.
        router.post("/account/wallet/transfer", request -> {
            Store.User user = store.authUser(request);
            checkPin(user, request.param("pin_code"));
            Store.User recipient = store.userByUuid(request.required("recipient_uuid").trim());
            if (recipient == null) throw ApiError.notFound("The recipient was not found.");
            if (recipient == user) throw ApiError.badRequest("You are the recipient of this transfer.");
            String symbol = coin(request.required("coin"));
            BigDecimal value = amount(request.required("value"), symbol);
            user.addBalance(symbol, value.negate());
            recipient.addBalance(symbol, value);
            String hash = txHash();
            JSONObject row = Json.obj("entity_type", "internal", "type", "transfer", "status", "completed",
                    "value", plain(value), "coin", Json.obj("symbol", symbol),
                    "from_user", store.userJson(user, null), "to_user", store.userJson(recipient, null),
                    "from_address", address(user, symbol), "to_address", address(recipient, symbol),
                    "transaction_hash", hash, "fee", "0");
            record(store, user, symbol, row);
            record(store, recipient, symbol, new JSONObject(row.toString()));
            return Response.ok(Json.obj("message", "Sent.", "transaction_hash", hash, "value", plain(value), "coin", symbol));
        });

        // {recipient (address), value, coin (pib, pibk, klay, eth, btc), pin_code}: the fee is taken from the value.
        router.post("/account/wallet/withdraw", request -> {
            Store.User user = store.authUser(request);
            checkPin(user, request.param("pin_code"));
            String chain = request.required("coin").trim().toUpperCase(Locale.ROOT);
            BigDecimal fee = wallet().fees.get(chain);
            if (fee == null) throw ApiError.badRequest("Withdrawals of " + chain + " are not supported.");
            String symbol = chain.equals("PIBK") ? "PIB" : chain;
            String address = request.required("recipient").trim();
            if (!(symbol.equals("BTC") ? BTC_ADDRESS : ETH_ADDRESS).matcher(address).matches()) {
                throw ApiError.badRequest("The address is not a valid " + chain + " address.");
            }
            BigDecimal value = amount(request.required("value"), symbol);
            if (value.compareTo(fee) <= 0) {
                throw ApiError.badRequest("The amount must be more than the withdrawal fee of " + plain(fee) + " " + chain + ".");
            }
            BigDecimal arrives = value.subtract(fee);
            user.addBalance(symbol, value.negate());
            String hash = txHash();
            Store.User owner = ownerOf(address);
            if (owner != null) {
                owner.addBalance(symbol, arrives);
                record(store, owner, symbol, Json.obj("entity_type", "external", "type", "deposit", "status", "completed",
                        "value", plain(arrives), "coin", Json.obj("symbol", symbol), "to_user", store.userJson(owner, null),
                        "from_address", address(user, chain), "to_address", address, "transaction_hash", hash));
            } else {
                addChainBalance(store, address, chain.equals("PIBK") ? "PIBK" : symbol, arrives);
            }
            record(store, user, symbol, Json.obj("entity_type", "external", "type", "withdraw", "status", "completed",
                    "value", plain(value), "coin", Json.obj("symbol", symbol), "from_user", store.userJson(user, null),
                    "from_address", address(user, chain), "to_address", address, "transaction_hash", hash,
                    "fee", plain(fee)));
            return Response.ok(Json.obj("message", "Withdrawal sent.", "transaction_hash", hash, "value", plain(value),
                    "fee", plain(fee), "amount", plain(arrives), "coin", chain));
        });

        // The users this user sent to lately (newest first): {items[], pagination}.
        router.get("/account/wallet/recent-sent-transactions-users", request -> {
            Store.User user = store.authUser(request);
            Set<Integer> ids = new LinkedHashSet<>();
            List<Activity> rows = activities(user);
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.get(i).json;
                JSONObject from = row.optJSONObject("from_user");
                JSONObject to = row.optJSONObject("to_user");
                if ("transfer".equals(row.optString("type")) && from != null && to != null && from.optInt("id") == user.id) {
                    ids.add(to.optInt("id"));
                }
            }
            List<JSONObject> items = new ArrayList<>();
            for (int id : ids) {
                Store.User other = store.user(id);
                if (other != null) items.add(Json.put(store.userJson(other, user), "wallets", store.walletsJson(other)));
            }
            return Response.ok(page(items, request));
        });

        // {recipient_uuid, value (whole number), coin, description, type?, post_id?} -> the invoice.
        router.put("/account/wallet/invoice", request -> {
            Store.User user = store.authUser(request);
            Store.User recipient = store.userByUuid(request.required("recipient_uuid").trim());
            if (recipient == null) throw ApiError.notFound("The recipient was not found.");
            if (recipient == user) throw ApiError.badRequest("You are the recipient of this invoice.");
            String symbol = coin(request.required("coin"));
            BigDecimal value = amount(request.required("value"), symbol);
            String type = request.param("type");
            type = type == null || type.trim().isEmpty() ? "invoice" : type.trim();
            String description = request.param("description");
            Invoice invoice;
            if (type.equals("digital_goods")) {
                int postId = parseInt(request.required("post_id"), "post_id");
                Store.Post post = store.post(postId);
                if (post == null) throw ApiError.notFound("The post was not found.");
                if (post.userId != recipient.id) throw ApiError.badRequest("The recipient is not the seller of this item.");
                JSONObject commerce = post.extra.optJSONObject("commerce");
                if (commerce != null && commerce.has("price") && value.compareTo(new BigDecimal(commerce.optString("price"))) != 0) {
                    throw ApiError.badRequest("The price of this item is " + commerce.optString("price") + " " + symbol + ".");
                }
                Invoice bought = invoiceForPost(store, postId, user);
                if (bought != null && ACCEPTED.equals(bought.status)) {
                    throw ApiError.conflict("You have already bought this item.");
                }
                invoice = newInvoice(store, recipient, user, user, value, symbol, description, type, postId);
            } else {
                int postId = request.param("post_id") == null ? 0 : parseInt(request.param("post_id"), "post_id");
                invoice = newInvoice(store, user, recipient, user, value, symbol, description, type, postId);
            }
            return Response.ok(invoiceJson(store, invoice));
        });

        // ?page&per_page&status: the invoices this user is asked to pay, newest first.
        router.get("/account/wallet/invoice", request -> {
            Store.User user = store.authUser(request);
            String status = request.query("status");
            List<JSONObject> items = new ArrayList<>();
            List<Invoice> invoices = wallet().invoices;
            for (int i = invoices.size() - 1; i >= 0; i--) {
                Invoice invoice = invoices.get(i);
                if (invoice.toUserId != user.id) continue;
                if (status != null && !status.isEmpty() && !status.equals(invoice.status)) continue;
                items.add(invoiceJson(store, invoice));
            }
            return Response.ok(page(items, request));
        });

        // {invoice_id, pin_code}: the payer pays the invoice.
        router.post("/account/wallet/invoice/accept", request -> {
            Store.User user = store.authUser(request);
            Invoice invoice = payersInvoice(user, request.required("invoice_id"));
            checkPin(user, request.param("pin_code"));
            Store.User payee = store.user(invoice.fromUserId);
            user.addBalance(invoice.symbol, invoice.value.negate());
            payee.addBalance(invoice.symbol, invoice.value);
            invoice.status = ACCEPTED;
            invoice.updatedAt = System.currentTimeMillis();
            if ("digital_goods".equals(invoice.type)) PostApi.digitalGoodsPaid(store, server, invoice); // the room is told
            return Response.ok(Json.put(invoiceJson(store, invoice), "message", "Paid."));
        });

        // {invoice_id}: the payer turns the invoice down.
        router.post("/account/wallet/invoice/reject", request -> {
            Store.User user = store.authUser(request);
            Invoice invoice = payersInvoice(user, request.required("invoice_id"));
            invoice.status = REJECTED;
            invoice.updatedAt = System.currentTimeMillis();
            return Response.ok(Json.put(invoiceJson(store, invoice), "message", "Rejected."));
        });

        // ?page&per_page&coin_type (brush = PRB and PGB, or a coin): the user's rows, newest first.
        router.get("/account/wallet/activity", request -> {
            Store.User user = store.authUser(request);
            String coinType = request.query("coin_type");
            Set<String> wanted = new LinkedHashSet<>();
            if (coinType != null && !coinType.trim().isEmpty()) {
                if (coinType.trim().equalsIgnoreCase("brush")) {
                    wanted.add("PRB");
                    wanted.add("PGB");
                } else {
                    wanted.add(coinType.trim().toUpperCase(Locale.ROOT));
                }
            }
            List<Object[]> rows = new ArrayList<>();
            for (Activity activity : activities(user)) {
                if (wanted.isEmpty() || intersects(activity.symbols, wanted)) rows.add(new Object[]{activity.createdAt, activity.json});
            }
            for (Invoice invoice : wallet().invoices) {
                if (invoice.fromUserId != user.id && invoice.toUserId != user.id) continue;
                if (!wanted.isEmpty() && !wanted.contains(invoice.symbol)) continue;
                rows.add(new Object[]{invoice.createdAt, Json.put(invoiceJson(store, invoice), "entity_type", "invoice")});
            }
            rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
            List<JSONObject> items = new ArrayList<>();
            for (Object[] row : rows) items.add((JSONObject) row[1]);
            return Response.ok(page(items, request));
        });

        // {from, to, value (whole number)} at the market rate; the PIN was checked just before.
        router.post("/account/wallet/exchange", request -> {
            Store.User user = store.authUser(request);
            String from = coin(request.required("from"));
            String to = coin(request.required("to"));
            if (from.equals(to)) throw ApiError.badRequest("Choose two different coins.");
            BigDecimal value = amount(request.required("value"), from);
            BigDecimal rate = rate(from, to);
            BigDecimal received = value.multiply(rate).setScale(decimals(to), RoundingMode.DOWN).stripTrailingZeros();
            if (received.signum() <= 0) throw ApiError.badRequest("The amount is too small to exchange.");
            user.addBalance(from, value.negate());
            user.addBalance(to, received);
            Set<String> symbols = new LinkedHashSet<>();
            symbols.add(from);
            symbols.add(to);
            record(store, user, symbols, Json.obj("entity_type", "exchange", "status", "completed",
                    "from", Json.obj("symbol", from, "icon", ""), "to", Json.obj("symbol", to, "icon", ""),
                    "from_value", plain(value), "to_value", plain(received)));
            return Response.ok(Json.obj("message", "Exchanged.", "from", from, "to", to, "from_value", plain(value),
                    "to_value", plain(received), "rate", plain(rate)));
        });

        // The DEX swap: markets, their tokens (with the user's balance), a quote, the pool's address, a trade.
        router.get("/swap/dex", swap(request -> {
            store.authUser(request);
            JSONArray dexs = new JSONArray();
            for (Dex dex : wallet().dexes.values()) dexs.put(Json.obj("id", dex.id, "name", dex.name));
            return Response.ok(Json.obj("dexs", dexs));
        }));

        router.get("/swap/dex/{dex}/tokens", swap(request -> {
            Store.User user = store.authUser(request);
            Dex dex = dex(request);
            JSONArray tokens = new JSONArray();
            for (Map.Entry<Integer, String> token : dex.tokens.entrySet()) {
                tokens.put(Json.obj("id", token.getKey(), "symbol", token.getValue(),
                        "available", user.balance(token.getValue()).doubleValue()));
            }
            return Response.ok(Json.obj("dex", dex.name, "tokens", tokens));
        }));

        router.get("/swap/dex/{dex}/price/{in}/{out}", swap(request -> {
            store.authUser(request);
            Dex dex = dex(request);
            Quote quote = quote(dex, request.pathInt("in"), request.pathInt("out"), request.query("tradeType"),
                    request.query("amountIn"), request.query("amountOut"));
            swapSettings(request.query("slippage"), request.query("deadlineMinute"));
            return Response.ok(Json.obj("amountInExe", plain(quote.in), "amountOutExe", plain(quote.out),
                    "priceImpact", quote.priceImpact.doubleValue(), "fee", plain(quote.fee)));
        }));

        router.get("/swap/dex/{dex}/pair/{in}/{out}", swap(request -> {
            store.authUser(request);
            Dex dex = dex(request);
            Pool pool = pool(dex, request.pathInt("in"), request.pathInt("out"));
            return Response.ok(Json.obj("pair", pool.address));
        }));

        // {amountIn, amountOut, deadlineInMinute, slippage (hundredths of a percent), TradeType, pin_code}.
        router.post("/swap/dex/{dex}/trade/{in}/{out}", swap(request -> {
            Store.User user = store.authUser(request);
            Dex dex = dex(request);
            checkPin(user, request.param("pin_code"));
            int inId = request.pathInt("in");
            int outId = request.pathInt("out");
            String tradeType = request.param("TradeType");
            BigDecimal slippage = swapSettings(request.param("slippage"), request.param("deadlineInMinute"));
            Quote quote = quote(dex, inId, outId, tradeType, request.param("amountIn"), request.param("amountOut"));
            BigDecimal tolerance = slippage.movePointLeft(4);
            if ("EXACT_OUTPUT".equals(tradeType)) {
                BigDecimal max = decimal(request.param("amountIn"), "amountIn").multiply(BigDecimal.ONE.add(tolerance));
                if (quote.in.compareTo(max) > 0) throw swapError("The price moved more than your slippage tolerance.");
            } else {
                BigDecimal min = decimal(request.param("amountOut"), "amountOut").multiply(BigDecimal.ONE.subtract(tolerance));
                if (quote.out.compareTo(min) < 0) throw swapError("The price moved more than your slippage tolerance.");
            }
            String inSymbol = dex.tokens.get(inId);
            String outSymbol = dex.tokens.get(outId);
            if (user.balance(inSymbol).compareTo(quote.in) < 0) throw swapError("Insufficient " + inSymbol + " balance.");
            user.addBalance(inSymbol, quote.in.negate());
            user.addBalance(outSymbol, quote.out);
            Pool pool = pool(dex, inId, outId);
            if (pool.tokenA == inId) {
                pool.reserveA = pool.reserveA.add(quote.in);
                pool.reserveB = pool.reserveB.subtract(quote.out);
            } else {
                pool.reserveB = pool.reserveB.add(quote.in);
                pool.reserveA = pool.reserveA.subtract(quote.out);
            }
            String hash = txHash();
            Set<String> symbols = new LinkedHashSet<>();
            symbols.add(inSymbol);
            symbols.add(outSymbol);
            record(store, user, symbols, Json.obj("entity_type", "swap", "status", "completed", "dex_name", dex.name,
                    "in_coin_symbol", inSymbol, "out_coin_symbol", outSymbol, "in_value", plain(quote.in),
                    "out_value", plain(quote.out), "tx_hash", hash));
            return Response.ok(Json.obj("message", "Swapped.", "tx_hash", hash, "amountIn", plain(quote.in),
                    "amountOut", plain(quote.out)));
        }));
    }

    // ------------------------------------------------------------------ for other groups and tests

    /** The wallet's state in a Store. */
    public static Wallet wallet(Store store) {
        return store.ext(KEY, Wallet::new);
    }

    /** The PIN of a paid action: 400 when the wallet has no PIN or the PIN differs. */
    public static void checkPin(Store.User user, String pin) {
        if (user.pinCode == null) throw ApiError.badRequest("Set a PIN code for your wallet first.");
        if (pin == null || !user.pinCode.equals(pin.trim())) throw ApiError.badRequest("The PIN code is incorrect.");
    }

    /**
     * Moves amount of symbol from payer to payee (null: to the service) and writes the row
     * {entity_type, value, coin, from_user, to_user, ...extra} into both users' activity; 400 when the balance is short.
     */
    public static void pay(Store store, Store.User payer, Store.User payee, String symbol, BigDecimal amount,
                           String entityType, JSONObject extra) {
        synchronized (store) {
            if (amount.signum() <= 0) throw ApiError.badRequest("The amount must be more than 0.");
            payer.addBalance(symbol, amount.negate());
            if (payee != null) payee.addBalance(symbol, amount);
            JSONObject row = Json.obj("entity_type", entityType, "type", entityType, "status", "completed",
                    "value", plain(amount), "coin", Json.obj("symbol", symbol),
                    "from_user", store.userJson(payer, null), "to_user", payee == null ? null : store.userJson(payee, null));
            Json.merge(row, extra);
            record(store, payer, symbol, row);
            if (payee != null) record(store, payee, symbol, Json.merge(new JSONObject(), row));
        }
    }

    /** Writes a row into a user's activity under one coin; it gets an id and created_at if it has none. */
    public static void record(Store store, Store.User user, String symbol, JSONObject row) {
        Set<String> symbols = new LinkedHashSet<>();
        symbols.add(symbol);
        record(store, user, symbols, row);
    }

    static void record(Store store, Store.User user, Set<String> symbols, JSONObject row) {
        synchronized (store) {
            Wallet wallet = wallet(store);
            long now = System.currentTimeMillis();
            if (!row.has("id")) Json.put(row, "id", wallet.nextActivityId++);
            if (!row.has("created_at")) Json.put(row, "created_at", Store.isoMillis(now));
            wallet.activities.add(new Activity(user.id, now, symbols, row));
        }
    }

    /** A new open invoice: payee is paid, payer pays (and accepts or rejects it), maker made it; postId 0 for none. */
    public static Invoice newInvoice(Store store, Store.User payee, Store.User payer, Store.User maker, BigDecimal value,
                                     String symbol, String description, String type, int postId) {
        synchronized (store) {
            Wallet wallet = wallet(store);
            Invoice invoice = new Invoice(wallet.nextInvoiceId++, type, payee.id, payer.id, maker.id, value, symbol,
                    description == null ? "" : description, postId, System.currentTimeMillis());
            wallet.invoices.add(invoice);
            return invoice;
        }
    }

    /** All invoices, oldest first. */
    public static List<Invoice> invoices(Store store) {
        synchronized (store) {
            return new ArrayList<>(wallet(store).invoices);
        }
    }

    public static Invoice invoice(Store store, int id) {
        synchronized (store) {
            for (Invoice invoice : wallet(store).invoices) {
                if (invoice.id == id) return invoice;
            }
            return null;
        }
    }

    /** The buyer's newest digital goods invoice for a post (an accepted one first), or null. */
    public static Invoice invoiceForPost(Store store, int postId, Store.User buyer) {
        synchronized (store) {
            Invoice found = null;
            for (Invoice invoice : wallet(store).invoices) {
                if (invoice.postId != postId || buyer == null || invoice.toUserId != buyer.id) continue;
                if (!"digital_goods".equals(invoice.type)) continue;
                if (found == null || !ACCEPTED.equals(found.status)) found = invoice;
            }
            return found;
        }
    }

    /** The invoices a user is asked to pay that are still open (the profile's active_invoice_count). */
    public static int activeInvoiceCount(Store store, Store.User user) {
        synchronized (store) {
            int count = 0;
            for (Invoice invoice : wallet(store).invoices) {
                if (invoice.toUserId == user.id && REQUESTED.equals(invoice.status)) count++;
            }
            return count;
        }
    }

    public static JSONObject invoiceJson(Store store, Invoice invoice) {
        Store.User from = store.user(invoice.fromUserId);
        Store.User to = store.user(invoice.toUserId);
        return Json.obj("id", invoice.id, "type", invoice.type, "status", invoice.status,
                "value", plain(invoice.value), "coin", Json.obj("symbol", invoice.symbol),
                "description", invoice.description,
                "from_user", from == null ? null : store.userJson(from, null),
                "to_user", to == null ? null : store.userJson(to, null),
                "post_id", invoice.postId == 0 ? null : invoice.postId,
                "room_id", invoice.roomId == 0 ? null : invoice.roomId,
                "created_at", Store.isoMillis(invoice.createdAt), "updated_at", Store.isoMillis(invoice.updatedAt));
    }

    /** Adds to the on-chain balance of an address (chain symbol PIB, PIBK, ETH, KLAY, BTC). */
    public static void addChainBalance(Store store, String address, String symbol, BigDecimal amount) {
        synchronized (store) {
            Map<String, BigDecimal> balances = wallet(store).chain.computeIfAbsent(normalAddress(address), k -> new LinkedHashMap<>());
            balances.put(symbol, balances.getOrDefault(symbol, BigDecimal.ZERO).add(amount));
        }
    }

    public static BigDecimal chainBalance(Store store, String address, String symbol) {
        synchronized (store) {
            Map<String, BigDecimal> balances = wallet(store).chain.get(normalAddress(address));
            return balances == null ? BigDecimal.ZERO : balances.getOrDefault(symbol, BigDecimal.ZERO);
        }
    }

    // ------------------------------------------------------------------ helpers

    private Wallet wallet() {
        return wallet(store);
    }

    private List<Activity> activities(Store.User user) {
        List<Activity> list = new ArrayList<>();
        for (Activity activity : wallet().activities) {
            if (activity.userId == user.id) list.add(activity);
        }
        return list;
    }

    /** The invoice that user has to pay; 404 / 403 / 409 otherwise. */
    private Invoice payersInvoice(Store.User user, String id) {
        Invoice invoice = invoice(store, parseInt(id, "invoice_id"));
        if (invoice == null) throw ApiError.notFound("The invoice was not found.");
        if (invoice.toUserId != user.id) throw ApiError.forbidden("This invoice is not addressed to you.");
        if (!REQUESTED.equals(invoice.status)) throw ApiError.conflict("This invoice was already " + invoice.status + ".");
        return invoice;
    }

    /** A coin of the app's wallet, upper case; 400 for another. */
    private static String coin(String value) {
        String symbol = value.trim().toUpperCase(Locale.ROOT);
        for (String known : Store.BALANCE_SYMBOLS) {
            if (known.equals(symbol)) return symbol;
        }
        throw ApiError.badRequest("Unknown coin: " + value.trim());
    }

    /** A coin or a currency with a market price, upper case; 400 for another. */
    private String symbolOf(String value) {
        if (value == null || value.trim().isEmpty()) throw ApiError.badRequest("The fields from and to are required.");
        String symbol = value.trim().toUpperCase(Locale.ROOT);
        if (!wallet().prices.containsKey(symbol)) throw ApiError.badRequest("Unknown currency: " + value.trim());
        return symbol;
    }

    /** Units of "to" for one "from". */
    private BigDecimal rate(String from, String to) {
        Map<String, BigDecimal> prices = wallet().prices;
        return prices.get(from).divide(prices.get(to), new MathContext(12, RoundingMode.HALF_EVEN)).stripTrailingZeros();
    }

    private static int decimals(String symbol) {
        switch (symbol) {
            case "BTC":
                return 8;
            case "AICREDIT":
                return 0;
            default:
                return 18;
        }
    }

    /** A positive amount of a coin with at most its decimals; 400 otherwise. */
    private static BigDecimal amount(String text, String symbol) {
        BigDecimal value = decimal(text, "value");
        if (value.signum() <= 0) throw ApiError.badRequest("The amount must be more than 0.");
        if (value.stripTrailingZeros().scale() > decimals(symbol)) {
            throw ApiError.badRequest("Amounts of " + symbol + " have at most " + decimals(symbol) + " decimals.");
        }
        return value.stripTrailingZeros();
    }

    private static BigDecimal decimal(String text, String field) {
        try {
            return new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The field " + field + " is not a number: " + text);
        }
    }

    private static int parseInt(String text, String field) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The field " + field + " is not a number: " + text);
        }
    }

    private static String validPin(String pin) {
        String value = pin == null ? "" : pin.trim();
        if (!value.matches("\\d{4}")) throw ApiError.badRequest("The PIN code must be 4 digits.");
        return value;
    }

    /** The user whose wallet address this is, or null. */
    private Store.User ownerOf(String address) {
        for (Store.User user : store.users()) {
            for (String own : user.wallets.values()) {
                if (own.equalsIgnoreCase(address)) return user;
            }
        }
        return null;
    }

    private static String address(Store.User user, String symbol) {
        String address = user.wallets.get(symbol);
        return address == null ? "" : address;
    }

    private static String normalAddress(String address) {
        String value = address.trim().toLowerCase(Locale.ROOT);
        return value.startsWith("0x") ? value.substring(2) : value;
    }

    private static boolean intersects(Set<String> a, Set<String> b) {
        for (String value : a) {
            if (b.contains(value)) return true;
        }
        return false;
    }

    /** {items: page of list, pagination: {page, per_page, pages, total}} for ?page&per_page. */
    private static JSONObject page(List<JSONObject> list, Request request) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = Math.max(1, request.queryInt("per_page", 15));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) items.put(list.get(i));
        int pages = (list.size() + perPage - 1) / perPage;
        return Json.obj("items", items, "pagination",
                Json.obj("page", page, "per_page", perPage, "pages", pages, "total", list.size()));
    }

    static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static String txHash() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder("0x");
        for (byte b : bytes) hex.append(String.format(Locale.ROOT, "%02x", b));
        return hex.toString();
    }

    // ------------------------------------------------------------------ swap

    private static class Quote {
        BigDecimal in;
        BigDecimal out;
        BigDecimal fee;
        BigDecimal priceImpact;
    }

    private static ApiError swapError(String message) {
        return ApiError.badRequest(message);
    }

    /** A swap handler whose errors also carry their message under "error", the key Utility.parseErrorPex reads. */
    private static Router.Handler swap(Router.Handler handler) {
        return request -> {
            try {
                return handler.handle(request);
            } catch (ApiError e) {
                Response response = Response.error(e.status, e.getMessage());
                JSONObject body = new JSONObject(response.text());
                return Response.json(e.status, Json.put(body, "error", e.getMessage()));
            }
        };
    }

    private Dex dex(Request request) {
        Dex dex = wallet().dexes.get(request.pathInt("dex"));
        if (dex == null) throw swapError("Unknown market: " + request.pathParam("dex"));
        return dex;
    }

    private static Pool pool(Dex dex, int in, int out) {
        for (Pool pool : dex.pools) {
            if ((pool.tokenA == in && pool.tokenB == out) || (pool.tokenA == out && pool.tokenB == in)) return pool;
        }
        throw swapError(dex.name + " has no pool for this pair.");
    }

    /** Slippage in hundredths of a percent (above 0, below 5000) and a deadline of at least a minute. */
    private static BigDecimal swapSettings(String slippage, String deadline) {
        BigDecimal value;
        int minutes;
        try {
            value = new BigDecimal(slippage == null ? "" : slippage.trim());
            minutes = Integer.parseInt(deadline == null ? "" : deadline.trim());
        } catch (NumberFormatException e) {
            throw swapError("The slippage tolerance and the deadline must be numbers.");
        }
        if (value.signum() <= 0 || value.compareTo(new BigDecimal(5000)) >= 0) {
            throw swapError("The slippage tolerance must be more than 0% and less than 50%.");
        }
        if (minutes < 1) throw swapError("The transaction deadline must be at least 1 minute.");
        return value;
    }

    /** Constant product with a 0.3% fee on the input: EXACT_INPUT gives the output, EXACT_OUTPUT the input. */
    private static Quote quote(Dex dex, int inId, int outId, String tradeType, String amountIn, String amountOut) {
        if (!dex.tokens.containsKey(inId) || !dex.tokens.containsKey(outId)) throw swapError("Unknown token for " + dex.name + ".");
        if (inId == outId) throw swapError("Choose two different tokens.");
        Pool pool = pool(dex, inId, outId);
        BigDecimal reserveIn = pool.tokenA == inId ? pool.reserveA : pool.reserveB;
        BigDecimal reserveOut = pool.tokenA == inId ? pool.reserveB : pool.reserveA;
        BigDecimal keep = new BigDecimal("0.997");
        MathContext mc = new MathContext(34, RoundingMode.HALF_EVEN);
        Quote quote = new Quote();
        if ("EXACT_OUTPUT".equals(tradeType)) {
            quote.out = swapAmount(amountOut, "amountOut");
            if (quote.out.compareTo(reserveOut) >= 0) throw swapError("Insufficient liquidity for this trade.");
            quote.in = reserveIn.multiply(quote.out).divide(reserveOut.subtract(quote.out).multiply(keep), mc)
                    .setScale(18, RoundingMode.UP).stripTrailingZeros();
        } else if (tradeType == null || "EXACT_INPUT".equals(tradeType)) {
            quote.in = swapAmount(amountIn, "amountIn");
            BigDecimal inAfterFee = quote.in.multiply(keep);
            quote.out = inAfterFee.multiply(reserveOut).divide(reserveIn.add(inAfterFee), mc)
                    .setScale(18, RoundingMode.DOWN).stripTrailingZeros();
            if (quote.out.signum() <= 0) throw swapError("The amount is too small to swap.");
        } else {
            throw swapError("Unknown trade type: " + tradeType);
        }
        quote.fee = quote.in.multiply(new BigDecimal("0.003")).stripTrailingZeros();
        BigDecimal ideal = quote.in.multiply(reserveOut).divide(reserveIn, mc);
        quote.priceImpact = ideal.subtract(quote.out).multiply(new BigDecimal(100)).divide(ideal, mc).setScale(2, RoundingMode.HALF_UP);
        return quote;
    }

    private static BigDecimal swapAmount(String text, String field) {
        BigDecimal value;
        try {
            value = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw swapError("Enter the amount (" + field + ").");
        }
        if (value.signum() <= 0) throw swapError("The amount must be more than 0.");
        return value;
    }
}
