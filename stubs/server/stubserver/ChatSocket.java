/*
 * Stand-in for the app's backend server (see StubServer): its socket.io side (the chat server the app reaches at
 * BackendAPI.chatSeverUrl + "?token=<access token>"), served by netty-socketio on 127.0.0.1. It starts on first use
 * (StubServer.chatUrl() or chat().url()), because netty takes a moment to start and about 4 s to stop. A connection
 * is accepted only with a good access token; the client is then known as that user, so a group can send to a user
 * with emitToUser. Groups add their event listeners with onStart (applied at once when it already runs).
 */
package stubserver;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ChatSocket {
    /** Key under which a connected client holds its user id. */
    public static final String USER_ID = "userId";

    private final Store store;
    private final String host;
    private final List<Consumer<SocketIOServer>> setups = new ArrayList<>();
    private final ConcurrentHashMap<UUID, Integer> users = new ConcurrentHashMap<>();
    private SocketIOServer server;
    private int port;

    ChatSocket(Store store, String host) {
        this.store = store;
        this.host = host;
    }

    /** The socket.io base URL with a trailing "/", starting the server if needed. */
    public synchronized String url() {
        start();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + port + "/";
    }

    /** Runs setup on the netty-socketio server (now, if it runs, and at its start otherwise). */
    public synchronized void onStart(Consumer<SocketIOServer> setup) {
        setups.add(setup);
        if (server != null) setup.accept(server);
    }

    /** The user id of a connected client. */
    public Integer userOf(SocketIOClient client) {
        return users.get(client.getSessionId());
    }

    /** Sends an event with a JSON object to every connection of a user. */
    public void emitToUser(int userId, String event, JSONObject data) {
        SocketIOServer running;
        synchronized (this) {
            running = server;
        }
        if (running == null) return;
        for (SocketIOClient client : running.getAllClients()) {
            Integer id = users.get(client.getSessionId());
            if (id != null && id == userId) client.sendEvent(event, Json.toMap(data));
        }
    }

    /** How many clients of a user are connected. */
    public int connections(int userId) {
        return Collections.frequency(new ArrayList<>(users.values()), userId);
    }

    synchronized void start() {
        if (server != null) return;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("No free port for the socket.io server", e);
        }
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> {
            try {
                Store.Session session = store.sessionByBearer(data.getSingleUrlParam("token"));
                Store.User user = store.user(session.userId);
                if (user == null || !user.created) return AuthorizationResult.FAILED_AUTHORIZATION;
                return new AuthorizationResult(true, Collections.singletonMap(USER_ID, user.id));
            } catch (ApiError e) {
                return AuthorizationResult.FAILED_AUTHORIZATION;
            }
        });
        SocketIOServer created = new SocketIOServer(config);
        created.addConnectListener(client -> {
            Object id = client.get(USER_ID);
            if (id == null) {
                try {
                    id = store.sessionByBearer(client.getHandshakeData().getSingleUrlParam("token")).userId;
                } catch (ApiError e) {
                    client.disconnect();
                    return;
                }
            }
            users.put(client.getSessionId(), (Integer) id);
            store.log(StubServer.PREFIX + " socket.io connect user " + id);
        });
        created.addDisconnectListener(client -> {
            Integer id = users.remove(client.getSessionId());
            if (id != null) store.log(StubServer.PREFIX + " socket.io disconnect user " + id);
        });
        for (Consumer<SocketIOServer> setup : setups) setup.accept(created);
        created.start();
        server = created;
    }

    /** Stops netty in the background (it takes seconds). */
    synchronized void stop() {
        final SocketIOServer running = server;
        server = null;
        users.clear();
        if (running == null) return;
        Thread stopper = new Thread(running::stop, "stub-server-socketio-stop");
        stopper.setDaemon(true);
        stopper.start();
    }
}
