/*
 * Stand-in for the device that hosts the app, shared by Launch and the tests: one stub backend (StubServer) per
 * class loader, the app's Application started with the stub server saved as its CUSTOM server setting (the state
 * the app is in after DevModeActivity's restart), the runtime permissions a user grants, and a session left on the
 * device as a sign-in leaves it.
 *
 * A real start is a new process, in which every static field of the app's classes holds its first value (for example
 * BackendAPI's path fields, which BackendAPI.initVariables prefixes once per process, the flags in Constants, the lists
 * of open screens). Under Robolectric one class loader serves many starts, so App first gives those fields back the
 * values they had when the first start found them.
 *
 * The device's log is what the app logs in this process (android.util.Log, Robolectric's ShadowLog), written in
 * logcat's threadtime form to the file named by the environment variable DEVICE_LOG, which the logcat stand-in
 * (stubs/bin/logcat) prints.
 */
package stubserver;

import android.Manifest;
import android.app.Application;

import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.BackendAPI;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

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
            freshStatics();
            startDeviceLog();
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

    private static final DateTimeFormatter THREADTIME_TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS", Locale.ROOT);
    private static PrintStream deviceLog;

    /** A new process's device log: the file named by DEVICE_LOG, emptied; without DEVICE_LOG there is none. */
    static synchronized void startDeviceLog() {
        String path = System.getenv("DEVICE_LOG");
        if (path == null) return;
        if (deviceLog != null) deviceLog.close();
        try {
            deviceLog = new PrintStream(new FileOutputStream(path), true, StandardCharsets.UTF_8) {
                private String prefix = "";

                @Override
                public synchronized void println(String logged) { // ShadowLog's "L/tag: message"
                    int colon = logged.indexOf(": ");
                    prefix = String.format(Locale.ROOT, "%s %5d %5d %c %-8s: ", LocalDateTime.now().format(THREADTIME_TIME),
                            android.os.Process.myPid(), android.os.Process.myTid(), logged.charAt(0), logged.substring(2, colon));
                    for (String line : logged.substring(colon + 2).split("\n", -1)) super.println(prefix + line);
                }

                @Override
                public synchronized void println(Object traceLine) { // the stack trace of a logged Throwable, a line at a time
                    super.println(prefix + traceLine);
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowLog.stream = deviceLog;
    }

    /** Each static field of the app's classes and the value a new process gives it; noted at the first start. */
    private static Map<Field, Object> firstValues;

    /**
     * Gives every static field (not final) of the app's own classes (com.star.pibbledev) the value it has in a new
     * process. At the first start each class that has such fields is initialized and their values are noted: a list,
     * set or map by its items (given back as a new one of its kind), an array as a copy, anything else as it is.
     */
    static synchronized void freshStatics() {
        boolean first = firstValues == null;
        if (first) {
            firstValues = new LinkedHashMap<>();
            for (Class<?> type : appClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        firstValues.put(field, null);
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : firstValues.entrySet()) {
            Field field = entry.getKey();
            try {
                field.setAccessible(true);
                if (first) entry.setValue(copy(field.get(null)));
                else field.set(null, copy(entry.getValue()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's classes: every class file under com/star/pibbledev beside PibbleApplication's, loaded, not initialized. */
    private static List<Class<?>> appClasses() {
        ClassLoader loader = PibbleApplication.class.getClassLoader();
        String own = PibbleApplication.class.getName().replace('.', '/') + ".class";
        URL url = loader.getResource(own);
        if (url == null || !url.getProtocol().equals("file")) throw new IllegalStateException("app classes not in a folder: " + url);
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Paths.get(url.toURI());
            for (int i = own.split("/").length; i > 0; i--) root = root.getParent();
            try (Stream<Path> files = Files.walk(root.resolve("com/star/pibbledev"))) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /** value as a new process would have it again: collections and arrays copied, anything else as it is. */
    private static Object copy(Object value) {
        try {
            if (value instanceof Collection) {
                @SuppressWarnings("unchecked")
                Collection<Object> copy = (Collection<Object>) value.getClass().getDeclaredConstructor().newInstance();
                copy.addAll((Collection<?>) value);
                return copy;
            }
            if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> copy = (Map<Object, Object>) value.getClass().getDeclaredConstructor().newInstance();
                copy.putAll((Map<?, ?>) value);
                return copy;
            }
        } catch (ReflectiveOperationException e) {
            return value; // an unmodifiable view: nothing to take back
        }
        if (value != null && value.getClass().isArray()) {
            int length = Array.getLength(value);
            Object copy = Array.newInstance(value.getClass().getComponentType(), length);
            System.arraycopy(value, 0, copy, 0, length);
            return copy;
        }
        return value;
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
