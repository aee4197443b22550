/*
 * Stand-in for the device that hosts the app, shared by Launch and the tests: one stub backend (StubServer) per
 * class loader, the app's Application started with the stub server saved as its CUSTOM server setting (the state
 * the app is in after DevModeActivity's restart), the runtime permissions a user grants, and a session left on the
 * device as a sign-in leaves it.
 *
 * A real start is a new process: BackendAPI.initVariables prefixes BackendAPI's path fields once per process. Under
 * Robolectric one class loader serves many starts, so App first takes back the prefix an earlier start put on them.
 */
package stubserver;

import android.Manifest;
import android.app.Application;

import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    private static StubServer server;

    private Host() {
    }

    /** The stub server of this class loader, started on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** The app's Application, started with the stub server saved as its CUSTOM server. */
    public static class App extends PibbleApplication {
        @Override
        public void onCreate() {
            StubServer stub = server();
            allowPatch();
            unprefixBackendPaths();
            BackendAPI.saveServerInfo(this, BackendAPI.ServerTypeCustom, stub.baseUrl(), stub.metricsUrl(), stub.chatUrl());
            super.onCreate();
        }
    }

    /**
     * The device's HTTP stack (Android's HttpURLConnection, under Volley's HurlStack) sends PATCH; the JDK's refuses
     * the method name ("Invalid HTTP method: PATCH"). The host adds PATCH to the JDK's list of methods, once per JVM.
     */
    static synchronized void allowPatch() {
        try {
            Field methods = java.net.HttpURLConnection.class.getDeclaredField("methods");
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Object base = unsafe.staticFieldBase(methods);
            long offset = unsafe.staticFieldOffset(methods);
            String[] known = (String[]) unsafe.getObject(base, offset);
            if (java.util.Arrays.asList(known).contains("PATCH")) return;
            String[] more = java.util.Arrays.copyOf(known, known.length + 1);
            more[known.length] = "PATCH";
            unsafe.putObject(base, offset, more);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PATCH can't be enabled for HttpURLConnection", e);
        }
    }

    /** Gives BackendAPI's path fields back the relative paths they hold when a process starts. */
    static void unprefixBackendPaths() {
        String prefix = BackendAPI.baseUrl;
        String metrics = BackendAPI.metricsUrl; // under baseUrl here, so taken off first (postImpression)
        for (Field field : BackendAPI.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != String.class) continue;
            try {
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.startsWith(metrics + "/")) field.set(null, value.substring(metrics.length()));
                else if (value != null && value.startsWith(prefix + "/")) field.set(null, value.substring(prefix.length()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The storage and media permissions MainActivity asks for, granted as a user would. */
    public static void grantPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** Makes the account on the server (unless it exists) and leaves its session on this device, as a sign-in does. */
    public static Store.User signIn(Application app, String email, String password) {
        Store store = server().store();
        Store.User user = store.userByEmail(email);
        if (user == null) user = store.createUser(email, store.uniqueUsername(email.split("@")[0]), password);
        String deviceId = Utility.makeDeviceId();
        JSONObject tokens = store.signIn(user, deviceId);
        Utility.saveUUIDToStorage(app, deviceId);
        Utility.saveRefreshToken(app, tokens);
        return user;
    }
}
