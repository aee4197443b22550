/*
 * Stand-in for the app's backend server: a small HTTP server (JDK com.sun.net.httpserver) on this machine's loopback
 * that answers the endpoints the app calls through services/network (BackendAPI, ServerRequest, ServerMethod), with
 * its data in memory (Store), plus the socket.io chat server (ChatSocket). The app reaches it through its own CUSTOM
 * server setting: BackendAPI.saveServerInfo(ctx, ServerTypeCustom, baseUrl(), metricsUrl(), chatUrl()) before
 * BackendAPI.initVariables runs.
 *
 *   StubServer server = new StubServer().start();   // from a test
 *   ... server.baseUrl(), server.metricsUrl(), server.chatUrl(), server.store(), server.log() ...
 *   server.stop();
 *
 * Run by hand: its main() starts it and prints the URLs. Every request is printed and kept in log() as
 * "[stub-server] METHOD /path?query -> status", and so is every verification code it "sends", as
 * "[stub-server] verification code for <e-mail or +<phonecode> <number>>: <code>" (see lastCode).
 *
 * Endpoint groups: each is a class implementing Api, listed once in GROUPS below.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String PREFIX = "[stub-server]";

    /** The metrics host (BackendAPI.metricsUrl) is this server under this path prefix. */
    public static final String METRICS_PREFIX = "/metrics";

    /** The endpoint groups. Add a group with one line. */
    static final List<Supplier<Api>> GROUPS = Arrays.asList(
            FilesApi::new,
            AuthApi::new,
            FeedApi::new,
            PostApi::new,
            CreateApi::new,
            DiscoverApi::new,
            ProfileApi::new,
            ChatApi::new,
            SettingsApi::new,
            WalletApi::new
    );

    private final Store store = new Store();
    private final Router router = new Router();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private ExecutorService executor;
    private ChatSocket chat;
    private String baseUrl;
    private String host;

    public StubServer() {
        store.log = this::log;
    }

    /** Binds to the loopback address on a free port and registers every group. Returns this. */
    public synchronized StubServer start() throws IOException {
        if (http != null) return this;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        host = loopback.getHostAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "stub-server-http");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        baseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort();
        store.baseUrl = baseUrl;
        chat = new ChatSocket(store, host);
        for (Supplier<Api> group : GROUPS) group.get().register(router, store, this);
        http.start();
        return this;
    }

    /** Stops the HTTP server at once and the socket.io server (if it ran) in the background. */
    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        chat.stop();
        http = null;
    }

    /** "http://127.0.0.1:<port>", no trailing "/" (BackendAPI's base URLs have none). */
    public String baseUrl() {
        return baseUrl;
    }

    /** The metrics host: baseUrl() + METRICS_PREFIX. */
    public String metricsUrl() {
        return baseUrl + METRICS_PREFIX;
    }

    /** The socket.io base URL with a trailing "/" (starts the socket.io server on first call). */
    public String chatUrl() {
        return chat.url();
    }

    public ChatSocket chat() {
        return chat;
    }

    public Store store() {
        return store;
    }

    public Router router() {
        return router;
    }

    /** Told of each answered request, under the store's lock (SettingsApi records the activity feed from them). */
    public interface Observer {
        void answered(Request request, Response response);
    }

    private final List<Observer> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void observe(Observer observer) {
        observers.add(observer);
    }

    /** Every line printed so far (requests and verification codes), oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The newest verification code the log shows for target (an e-mail or "+82 1012345678"), or null. */
    public String lastCode(String target) {
        Pattern pattern = Pattern.compile(Pattern.quote(PREFIX + " verification code for " + target + ": ") + "(\\d+)");
        List<String> lines = log();
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = pattern.matcher(lines.get(i));
            if (m.matches()) return m.group(1);
        }
        return null;
    }

    void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Requests received and not yet answered in full. */
    private final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();

    /** True while a request is being answered (received, its answer not yet sent in full). */
    public boolean busy() {
        return open.get() > 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                if (!entry.getValue().isEmpty()) headers.put(entry.getKey(), String.join(", ", entry.getValue()));
            }
            byte[] body = Request.readAll(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), headers, body);
            Response response;
            synchronized (store) {
                response = router.dispatch(request);
                for (Observer observer : observers) observer.answered(request, response);
            }
            log(PREFIX + " " + request + " -> " + response.status + errorText(response));
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            boolean noBody = response.body.length == 0 || request.method.equals("HEAD");
            exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            exchange.close();
            open.decrementAndGet();
        }
    }

    private static String errorText(Response response) {
        if (response.status < 400) return "";
        try {
            return " " + new JSONObject(response.text()).optString("message");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts the server and prints its URLs; it runs until the process is stopped. Each argument
     * "email:password" makes a finished account to sign in with.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer().start();
        for (String arg : args) {
            int colon = arg.indexOf(':');
            if (colon <= 0) continue;
            String email = arg.substring(0, colon);
            Store.User user = server.store().createUser(email, server.store().uniqueUsername(email.split("@")[0]), arg.substring(colon + 1));
            System.out.println(PREFIX + " account " + user.email + " (username " + user.username + ")");
        }
        System.out.println(PREFIX + " base URL:    " + server.baseUrl());
        System.out.println(PREFIX + " metrics URL: " + server.metricsUrl());
        System.out.println(PREFIX + " chat URL:    " + server.chatUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
