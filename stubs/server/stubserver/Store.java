/*
 * Stand-in for the app's backend server (see StubServer): everything the server knows, in memory. Users (password
 * hash, profile fields, balances, wallet addresses, relations), sessions and tokens, verification codes, one-time
 * action tokens (password reset), device tokens, uploaded media served back by URL, posts, and countries. Endpoint
 * groups share it; a group that needs state of its own keeps it under ext(key, init).
 *
 * Tokens. A session has a refresh token and a bearer token of one of two kinds: SIGNUP (the "sign_up_token" of an
 * account whose sign-up is not finished) or ACCESS (the "access_token" of a created account). "expires_in" in the
 * answers is the bearer token's expiry as ABSOLUTE epoch seconds (Utility.isLifeToken compares it with the clock).
 * Refreshing rotates the refresh token; an access token stays good until it expires, also after sign-out (sign-out
 * ends the session: its refresh token and its device binding). A device_id given at sign-in maps to the session's
 * current refresh token.
 *
 * All public methods are synchronized; StubServer also runs each request under this object's lock.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class Store {

    public static final String[] BALANCE_SYMBOLS = {"PIB", "PRB", "PGB", "ETH", "WETH", "BTC", "KLAY", "AICREDIT"};
    public static final String[] WALLET_SYMBOLS = {"ETH", "WETH", "PIB", "BTC", "KLAY", "PIBK"};

    /** Verification code purposes. */
    public static final String CODE_EMAIL = "email";
    public static final String CODE_PHONE = "phone";
    public static final String CODE_PASSWORD_RESET = "password_reset";
    public static final String CODE_PINCODE_RESET = "pincode_reset";

    public enum Kind { SIGNUP, ACCESS }

    /** Lifetimes in seconds; tests may shorten them to see tokens and codes expire. */
    public long accessTtlSeconds = 3600;
    public long signUpTtlSeconds = 3600;
    public long refreshTtlSeconds = 30L * 24 * 3600;
    public long codeTtlSeconds = 600;
    public long actionTokenTtlSeconds = 1800;

    // ------------------------------------------------------------------ records

    public static class User {
        public final int id;
        public final String uuid;
        public String email;
        public String username;
        String passwordSalt;
        String passwordHash;
        public String firstName = "";
        public String lastName = "";
        public String siteName = "";
        public String description = "";
        public String avatar = "";
        public String wallCover = "";
        public String referral;
        public String phone = "";
        public int countryId;
        public boolean emailVerified;
        public boolean phoneVerified;
        /** True once the sign-up is finished (/account/create) or the account was made by createUser. */
        public boolean created;
        /** "email", "google" or "apple": how the account was first made. */
        public String snsType = "email";
        /** Social provider ("google", "apple") to the provider's user id. */
        public final Map<String, String> snsIds = new LinkedHashMap<>();
        public String currency = "KRW";
        public int level = 1;
        public int levelAvailable = 0;
        public int levelNecessary = 100;
        public int brushEarn = 0;
        public int brushLimit = 100;
        public int prize = 0;
        public boolean banned;
        /** Wallet PIN, null until set. */
        public String pinCode;
        public final Map<String, BigDecimal> balances = new LinkedHashMap<>();
        public final Map<String, String> wallets = new LinkedHashMap<>();
        public final Set<Integer> followers = new LinkedHashSet<>();
        public final Set<Integer> followings = new LinkedHashSet<>();
        public final Set<Integer> friends = new LinkedHashSet<>();
        /** Ids of the users whose friend request to this user waits for an answer (ProfileApi). */
        public final Set<Integer> friendRequests = new LinkedHashSet<>();
        public final Set<Integer> muted = new LinkedHashSet<>();
        /** Ids (tagId) of the tags the user follows (POST /tag/{id}/follow, DiscoverApi). */
        public final Set<Integer> followedTags = new LinkedHashSet<>();
        public final List<String> deviceTokens = new ArrayList<>();
        /** Account settings (GET/PATCH /account/settings) and anything a later group keeps per user. */
        public final JSONObject settings = new JSONObject();
        /** Extra profile fields: merged into profileJson as they are. */
        public final JSONObject extra = new JSONObject();
        public final long createdAt;

        User(int id, long createdAt) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.createdAt = createdAt;
            for (String symbol : BALANCE_SYMBOLS) balances.put(symbol, BigDecimal.ZERO);
        }

        public void setPassword(String password) {
            passwordSalt = randomToken(12);
            passwordHash = hash(passwordSalt, password);
        }

        public boolean checkPassword(String password) {
            return passwordHash != null && password != null && passwordHash.equals(hash(passwordSalt, password));
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }

        public BigDecimal balance(String symbol) {
            BigDecimal value = balances.get(symbol);
            return value == null ? BigDecimal.ZERO : value;
        }

        /** Adds (or with a negative amount takes) from a balance; 400 when it would go below zero. */
        public BigDecimal addBalance(String symbol, BigDecimal amount) {
            BigDecimal value = balance(symbol).add(amount);
            if (value.signum() < 0) throw ApiError.badRequest("Insufficient " + symbol + " balance.");
            balances.put(symbol, value);
            return value;
        }
    }

    public static class Session {
        public final int id;
        public final int userId;
        public Kind kind;
        public String deviceId;
        public String refreshToken;
        public long refreshExpires;
        /** The newest bearer token (access or sign-up) and its expiry. */
        public String bearerToken;
        public long bearerExpires;
        public boolean ended;

        Session(int id, int userId, Kind kind) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
        }
    }

    static class Token {
        final String value;
        final Kind kind;
        final Session session;
        final long expires;

        Token(String value, Kind kind, Session session, long expires) {
            this.value = value;
            this.kind = kind;
            this.session = session;
            this.expires = expires;
        }
    }

    public static class Code {
        public final String purpose;
        /** 0 when the code is not tied to a user yet. */
        public final int userId;
        /** Where it was "sent": an e-mail address or "+<phonecode> <number>". */
        public final String target;
        public final String code;
        public final long expires;
        /** What the code confirms, e.g. {"number": .., "country_id": ..} for a phone. */
        public final JSONObject data;

        Code(String purpose, int userId, String target, String code, long expires, JSONObject data) {
            this.purpose = purpose;
            this.userId = userId;
            this.target = target;
            this.code = code;
            this.expires = expires;
            this.data = data == null ? new JSONObject() : data;
        }
    }

    static class ActionToken {
        final String purpose;
        final int userId;
        final long expires;

        ActionToken(String purpose, int userId, long expires) {
            this.purpose = purpose;
            this.userId = userId;
            this.expires = expires;
        }
    }

    public static class Media {
        public final int id;
        public final String uuid;
        /** File name under /files/ of this server. */
        public final String name;
        public final String mimetype;
        public final byte[] data;
        public final int width;
        public final int height;
        public final String url;
        public final int ownerId;

        Media(int id, String name, String mimetype, byte[] data, int width, int height, String url, int ownerId) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.name = name;
            this.mimetype = mimetype;
            this.data = data;
            this.width = width;
            this.height = height;
            this.url = url;
            this.ownerId = ownerId;
        }
    }

    public static class Post {
        public final int id;
        public final String uuid;
        public final int userId;
        public String type;
        public final long createdAt;
        public String caption = "";
        /** atts.datatype as the app sent it (DT_TEXT, DT_MEDIA, ...); "" when none. */
        public String datatype = "";
        public final List<Media> media = new ArrayList<>();
        public final List<String> tags = new ArrayList<>();
        /** Upvoter's user id to the amount given. */
        public final Map<Integer, Integer> upVotes = new LinkedHashMap<>();
        public final Set<Integer> favorites = new LinkedHashSet<>();
        public int commentsCount;
        /** Further post fields (promotion, funding, commerce, goods, place, help, ...): merged into postJson. */
        public final JSONObject extra = new JSONObject();

        Post(int id, int userId, String type, long createdAt) {
            this.id = id;
            this.uuid = UUID.randomUUID().toString();
            this.userId = userId;
            this.type = type;
            this.createdAt = createdAt;
        }

        public int upVotesAmount() {
            int sum = 0;
            for (int amount : upVotes.values()) sum += amount;
            return sum;
        }
    }

    public static class Country {
        public final int id;
        public final String iso;
        public final String name;
        public final String phonecode;

        Country(int id, String iso, String name, String phonecode) {
            this.id = id;
            this.iso = iso;
            this.name = name;
            this.phonecode = phonecode;
        }
    }

    // ------------------------------------------------------------------ state

    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Session> byDevice = new HashMap<>();
    private final List<Code> codes = new ArrayList<>();
    private final Map<String, ActionToken> actionTokens = new HashMap<>();
    private final Map<String, Media> media = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Country> countries = new ArrayList<>();
    private final Map<String, Object> ext = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    String baseUrl = "";
    Consumer<String> log = System.out::println;

    public Store() {
        String[][] list = {
                {"KR", "Korea, Republic of", "82"}, {"US", "United States", "1"}, {"CA", "Canada", "1"},
                {"JP", "Japan", "81"}, {"CN", "China", "86"}, {"TW", "Taiwan", "886"}, {"HK", "Hong Kong", "852"},
                {"MO", "Macao", "853"}, {"MN", "Mongolia", "976"}, {"VN", "Viet Nam", "84"}, {"TH", "Thailand", "66"},
                {"PH", "Philippines", "63"}, {"MY", "Malaysia", "60"}, {"SG", "Singapore", "65"},
                {"ID", "Indonesia", "62"}, {"KH", "Cambodia", "855"}, {"LA", "Lao", "856"}, {"MM", "Myanmar", "95"},
                {"IN", "India", "91"}, {"PK", "Pakistan", "92"}, {"BD", "Bangladesh", "880"},
                {"LK", "Sri Lanka", "94"}, {"NP", "Nepal", "977"}, {"KZ", "Kazakhstan", "7"},
                {"UZ", "Uzbekistan", "998"}, {"RU", "Russian Federation", "7"}, {"UA", "Ukraine", "380"},
                {"TR", "Turkey", "90"}, {"AE", "United Arab Emirates", "971"}, {"SA", "Saudi Arabia", "966"},
                {"QA", "Qatar", "974"}, {"IL", "Israel", "972"}, {"EG", "Egypt", "20"}, {"ZA", "South Africa", "27"},
                {"NG", "Nigeria", "234"}, {"KE", "Kenya", "254"}, {"GB", "United Kingdom", "44"},
                {"IE", "Ireland", "353"}, {"FR", "France", "33"}, {"DE", "Germany", "49"},
                {"NL", "Netherlands", "31"}, {"BE", "Belgium", "32"}, {"LU", "Luxembourg", "352"},
                {"CH", "Switzerland", "41"}, {"AT", "Austria", "43"}, {"IT", "Italy", "39"}, {"ES", "Spain", "34"},
                {"PT", "Portugal", "351"}, {"GR", "Greece", "30"}, {"PL", "Poland", "48"},
                {"CZ", "Czech Republic", "420"}, {"HU", "Hungary", "36"}, {"RO", "Romania", "40"},
                {"SE", "Sweden", "46"}, {"NO", "Norway", "47"}, {"DK", "Denmark", "45"}, {"FI", "Finland", "358"},
                {"EE", "Estonia", "372"}, {"AU", "Australia", "61"}, {"NZ", "New Zealand", "64"},
                {"MX", "Mexico", "52"}, {"BR", "Brazil", "55"}, {"AR", "Argentina", "54"}, {"CL", "Chile", "56"},
                {"CO", "Colombia", "57"}, {"PE", "Peru", "51"}
        };
        for (int i = 0; i < list.length; i++) countries.add(new Country(i + 1, list[i][0], list[i][1], list[i][2]));
    }

    // ------------------------------------------------------------------ basics

    /** Now in epoch seconds. */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The next id of a kind ("user", "post", "comment", ...), from 1. */
    public synchronized int nextId(String kind) {
        int id = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, id);
        return id;
    }

    /** State kept by an endpoint group under its own key, made by init on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T ext(String key, Supplier<T> init) {
        Object value = ext.get(key);
        if (value == null) {
            value = init.get();
            ext.put(key, value);
        }
        return (T) value;
    }

    /** This server's base URL (no trailing "/"). */
    public String baseUrl() {
        return baseUrl;
    }

    /** Prints a line with the server's prefix and keeps it in the server's log. */
    public void log(String line) {
        log.accept(line);
    }

    // ------------------------------------------------------------------ users

    /**
     * A finished account as if signed up and verified (e-mail verified, phone not set): what a test or the launcher
     * uses to have someone to sign in as.
     */
    public synchronized User createUser(String email, String username, String password) {
        User user = newUser(email, username, password);
        user.emailVerified = true;
        finishAccount(user);
        return user;
    }

    /** An account whose sign-up is not finished (what /account/auth/sign-up makes). */
    public synchronized User newUser(String email, String username, String password) {
        if (email != null && userByEmail(email) != null) throw ApiError.conflict("This email is already registered.");
        if (userByUsername(username) != null) throw ApiError.conflict("This username is already taken.");
        User user = new User(nextId("user"), now());
        user.email = email == null ? "" : email.trim();
        user.username = username;
        if (password != null) user.setPassword(password);
        user.referral = randomToken(6).replaceAll("[^A-Za-z0-9]", "X").toUpperCase(Locale.ROOT);
        users.put(user.id, user);
        return user;
    }

    /** Marks the sign-up finished and gives the account its wallet addresses. */
    public synchronized void finishAccount(User user) {
        user.created = true;
        for (String symbol : WALLET_SYMBOLS) {
            if (!user.wallets.containsKey(symbol)) user.wallets.put(symbol, walletAddress(user, symbol));
        }
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByEmail(String email) {
        if (email == null) return null;
        String wanted = email.trim();
        for (User user : users.values()) {
            if (!user.email.isEmpty() && user.email.equalsIgnoreCase(wanted)) return user;
        }
        return null;
    }

    public synchronized User userByUsername(String username) {
        if (username == null) return null;
        for (User user : users.values()) {
            if (username.equalsIgnoreCase(user.username)) return user;
        }
        return null;
    }

    public synchronized User userByUuid(String uuid) {
        for (User user : users.values()) {
            if (user.uuid.equals(uuid)) return user;
        }
        return null;
    }

    public synchronized User userBySns(String provider, String providerId) {
        for (User user : users.values()) {
            if (providerId != null && providerId.equals(user.snsIds.get(provider))) return user;
        }
        return null;
    }

    /** base, or base with a number appended, that no user has yet. */
    public synchronized String uniqueUsername(String base) {
        String clean = base == null ? "" : base.replaceAll("[^A-Za-z0-9_.]", "");
        if (clean.isEmpty()) clean = "user";
        String name = clean;
        for (int i = 2; userByUsername(name) != null; i++) name = clean + i;
        return name;
    }

    public synchronized Country country(int id) {
        for (Country country : countries) {
            if (country.id == id) return country;
        }
        return null;
    }

    public synchronized List<Country> countries() {
        return new ArrayList<>(countries);
    }

    // ------------------------------------------------------------------ sessions and tokens

    /** Starts a session and issues its tokens; the answer holds access_token or sign_up_token, and refresh_token. */
    public synchronized JSONObject startSession(User user, Kind kind, String deviceId) {
        Session session = new Session(nextId("session"), user.id, kind);
        sessions.put(session.id, session);
        bindDevice(session, deviceId);
        return issueTokens(session);
    }

    /** A session of a created account for a test: like signing in on device deviceId (may be null). */
    public synchronized JSONObject signIn(User user, String deviceId) {
        return startSession(user, Kind.ACCESS, deviceId);
    }

    /** New refresh token (the old one stops working) and new bearer token for the session. */
    public synchronized JSONObject issueTokens(Session session) {
        if (session.refreshToken != null) byRefresh.remove(session.refreshToken);
        long now = now();
        session.refreshToken = "rt." + randomToken(32);
        session.refreshExpires = now + refreshTtlSeconds;
        byRefresh.put(session.refreshToken, session);
        long ttl = session.kind == Kind.ACCESS ? accessTtlSeconds : signUpTtlSeconds;
        session.bearerToken = (session.kind == Kind.ACCESS ? "at." : "st.") + randomToken(32);
        session.bearerExpires = now + ttl;
        tokens.put(session.bearerToken, new Token(session.bearerToken, session.kind, session, session.bearerExpires));
        JSONObject answer = new JSONObject();
        Json.put(answer, session.kind == Kind.ACCESS ? "access_token" : "sign_up_token", session.bearerToken);
        Json.put(answer, "refresh_token", session.refreshToken);
        Json.put(answer, "expires_in", session.bearerExpires);
        Json.put(answer, "token_type", "Bearer");
        return answer;
    }

    /** Turns a sign-up session into an account session (keeping its device) and issues access tokens. */
    public synchronized JSONObject upgradeSession(Session session) {
        session.kind = Kind.ACCESS;
        return issueTokens(session);
    }

    public synchronized void bindDevice(Session session, String deviceId) {
        if (deviceId == null || deviceId.trim().isEmpty()) return;
        session.deviceId = deviceId.trim();
        byDevice.put(session.deviceId, session);
    }

    /** The live session whose refresh token this is, or 401. */
    public synchronized Session sessionByRefresh(String refreshToken) {
        Session session = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (session == null || session.ended) throw ApiError.unauthorized("Invalid refresh token.");
        if (session.refreshExpires <= now()) throw ApiError.unauthorized("The refresh token has expired.");
        return session;
    }

    /** The live session bound to a device, or null. */
    public synchronized Session sessionByDevice(String deviceId) {
        Session session = deviceId == null ? null : byDevice.get(deviceId.trim());
        if (session == null || session.ended || session.refreshExpires <= now()) return null;
        return session;
    }

    /** The session a bearer token belongs to (any kind, not expired), or 401. */
    public synchronized Session sessionByBearer(String bearer) {
        return token(bearer, null).session;
    }

    /** Ends a session: its refresh token and device binding stop working. Its access tokens run out on their own. */
    public synchronized void endSession(Session session) {
        session.ended = true;
        byRefresh.remove(session.refreshToken);
        if (session.deviceId != null && byDevice.get(session.deviceId) == session) byDevice.remove(session.deviceId);
    }

    /** Ends every session of a user (after a password change). */
    public synchronized void endSessions(User user) {
        for (Session session : sessions.values()) {
            if (session.userId == user.id && !session.ended) endSession(session);
        }
    }

    /** The user of the request's access token; 401 when there is none, it is unknown or expired. */
    public synchronized User authUser(Request request) {
        return user(token(request.bearer(), Kind.ACCESS).session.userId);
    }

    /** The user of the request's sign-up token (an account still signing up); 401 otherwise. */
    public synchronized User authSignUpUser(Request request) {
        return user(token(request.bearer(), Kind.SIGNUP).session.userId);
    }

    /** The user of the request's access or sign-up token; 401 otherwise. */
    public synchronized User authAnyUser(Request request) {
        return user(token(request.bearer(), null).session.userId);
    }

    /** The user of the request's access token, or null when it has none that is good. */
    public synchronized User optionalUser(Request request) {
        try {
            return authUser(request);
        } catch (ApiError e) {
            return null;
        }
    }

    private Token token(String bearer, Kind kind) {
        if (bearer == null || bearer.isEmpty() || bearer.equals("null")) throw ApiError.unauthorized("Authorization token is missing.");
        Token token = tokens.get(bearer);
        if (token == null) throw ApiError.unauthorized("Invalid token.");
        if (token.expires <= now()) throw ApiError.unauthorized("The token has expired.");
        if (kind != null && token.kind != kind) {
            throw ApiError.unauthorized(kind == Kind.ACCESS ? "The account sign-up is not finished." : "A sign-up token is required.");
        }
        return token;
    }

    // ------------------------------------------------------------------ verification codes

    /**
     * Makes a 4-digit code for purpose, "sends" it to target (prints and logs
     * "[stub-server] verification code for <target>: <code>") and returns it. A new code replaces the user's (or,
     * with user null, the target's) pending code of the same purpose. Codes are unique among pending codes of one
     * purpose, so a code alone finds its request.
     */
    public synchronized Code issueCode(String purpose, User user, String target, JSONObject data) {
        int userId = user == null ? 0 : user.id;
        long now = now();
        Iterator<Code> it = codes.iterator();
        while (it.hasNext()) {
            Code old = it.next();
            boolean same = old.purpose.equals(purpose) && (userId != 0 ? old.userId == userId : old.target.equalsIgnoreCase(target));
            if (same || old.expires <= now) it.remove();
        }
        String value;
        do {
            value = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
        } while (findCode(purpose, value) != null);
        Code code = new Code(purpose, userId, target, value, now + codeTtlSeconds, data);
        codes.add(code);
        log(StubServer.PREFIX + " verification code for " + target + ": " + value);
        return code;
    }

    /** The pending code of a purpose with this value, or null. */
    public synchronized Code findCode(String purpose, String value) {
        long now = now();
        for (Code code : codes) {
            if (code.purpose.equals(purpose) && code.code.equals(value) && code.expires > now) return code;
        }
        return null;
    }

    /** Takes the user's pending code of a purpose if value matches; 400 otherwise. */
    public synchronized Code useCode(String purpose, User user, String value) {
        Code code = findCode(purpose, value == null ? "" : value.trim());
        if (code == null || (user != null && code.userId != user.id)) throw ApiError.badRequest("Invalid verification code.");
        codes.remove(code);
        return code;
    }

    /** The newest pending code sent to target (any purpose), or null. */
    public synchronized String pendingCode(String target) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).target.equalsIgnoreCase(target)) return codes.get(i).code;
        }
        return null;
    }

    /** A one-time token for an action confirmed by a code (password or PIN reset). */
    public synchronized String issueActionToken(String purpose, User user) {
        String token = randomToken(24);
        actionTokens.put(token, new ActionToken(purpose, user.id, now() + actionTokenTtlSeconds));
        return token;
    }

    /** The user of a one-time action token, which is used up; 400 when it is unknown, used or expired. */
    public synchronized User useActionToken(String purpose, String token) {
        ActionToken action = token == null ? null : actionTokens.get(token.trim());
        if (action == null || !action.purpose.equals(purpose) || action.expires <= now()) {
            throw ApiError.badRequest("The reset link is invalid or has expired.");
        }
        actionTokens.remove(token.trim());
        return user(action.userId);
    }

    // ------------------------------------------------------------------ media

    /** Keeps uploaded bytes and returns the record whose url this server serves them at. */
    public synchronized Media putMedia(User owner, byte[] data, String mimetype, String filename) {
        int id = nextId("media");
        String type = mimetype == null || mimetype.isEmpty() ? "application/octet-stream" : mimetype;
        String extension = "";
        if (filename != null && filename.lastIndexOf('.') > 0) extension = filename.substring(filename.lastIndexOf('.'));
        else if (type.startsWith("image/jpeg")) extension = ".jpg";
        else if (type.startsWith("image/png")) extension = ".png";
        else if (type.startsWith("video/mp4")) extension = ".mp4";
        String name = "m" + id + extension.replaceAll("[^A-Za-z0-9.]", "");
        int width = 0, height = 0;
        if (type.startsWith("image/")) {
            try {
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
            } catch (Throwable e) {
                // size unknown
            }
        } else if (type.startsWith("video/mp4")) {
            int[] size = mp4Size(data, 0, data.length);
            if (size != null) {
                width = size[0];
                height = size[1];
            }
        }
        Media item = new Media(id, name, type, data, width, height, baseUrl + "/files/" + name, owner == null ? 0 : owner.id);
        media.put(name, item);
        return item;
    }

    /**
     * The picture size of an MP4 (the first track header, moov/trak/tkhd, with a width), or null: its width and
     * height are 16.16 fixed-point numbers at the end of the tkhd box.
     */
    static int[] mp4Size(byte[] data, int from, int to) {
        int pos = from;
        while (pos + 8 <= to) {
            long size = ((data[pos] & 0xffL) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
            String box = new String(data, pos + 4, 4, StandardCharsets.ISO_8859_1);
            int end = size < 8 || pos + size > to ? to : (int) (pos + size);
            if (box.equals("moov") || box.equals("trak")) {
                int[] inner = mp4Size(data, pos + 8, end);
                if (inner != null) return inner;
            } else if (box.equals("tkhd") && end - 8 >= pos + 8) {
                int width = ((data[end - 8] & 0xff) << 8) | (data[end - 7] & 0xff);
                int height = ((data[end - 4] & 0xff) << 8) | (data[end - 3] & 0xff);
                if (width > 0 && height > 0) return new int[]{width, height};
            }
            pos = end;
        }
        return null;
    }

    public synchronized Media media(String name) {
        return media.get(name);
    }

    /** The media item whose own uuid this is, or null. */
    public synchronized Media mediaByUuid(String uuid) {
        for (Media item : media.values()) {
            if (item.uuid.equals(uuid)) return item;
        }
        return null;
    }

    // ------------------------------------------------------------------ posts

    public synchronized Post newPost(User author, String type) {
        Post post = new Post(nextId("post"), author.id, type, now());
        posts.put(post.id, post);
        return post;
    }

    public synchronized Post post(int id) {
        return posts.get(id);
    }

    public synchronized Post postByUuid(String uuid) {
        for (Post post : posts.values()) {
            if (post.uuid.equals(uuid)) return post;
        }
        return null;
    }

    public synchronized void removePost(int id) {
        posts.remove(id);
    }

    /** All posts, newest first. */
    public synchronized List<Post> posts() {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    // ------------------------------------------------------------------ tags

    private final Map<String, Integer> tagIds = new HashMap<>();
    private final Map<Integer, String> tagNames = new LinkedHashMap<>();

    /** The id of a tag (a name as in post.tags, without "#"; case does not count), given on first use. */
    public synchronized int tagId(String name) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        Integer id = tagIds.get(key);
        if (id == null) {
            id = nextId("tag");
            tagIds.put(key, id);
            tagNames.put(id, name.trim());
        }
        return id;
    }

    /** The name of a tag id, or null when no tag has it. */
    public synchronized String tagName(int id) {
        return tagNames.get(id);
    }

    /** How many posts carry the tag. */
    public synchronized int tagPosted(String name) {
        int count = 0;
        for (Post post : posts.values()) {
            for (String tag : post.tags) {
                if (tag.trim().equalsIgnoreCase(name.trim())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ JSON views

    /**
     * A user as the app's ParseUtility.userModel reads it (inside posts, lists, ...). A user without an avatar has
     * avatar null, which the app reads as the text "null" and shows the initials instead.
     */
    public synchronized JSONObject userJson(User user, User viewer) {
        return Json.obj(
                "id", user.id,
                "uuid", user.uuid,
                "username", user.username,
                "level", user.level,
                "first_name", user.firstName,
                "last_name", user.lastName,
                "avatar", user.avatar.isEmpty() ? null : user.avatar,
                "prize", user.prize,
                "balances", balancesJson(user),
                "is_current_user", viewer != null && viewer.id == user.id,
                "interaction_status", interactionJson(user, viewer));
    }

    /** The full profile (GET /account/profile), as ParseUtility.parsingProfileData and ProfileUserModel read it. */
    public synchronized JSONObject profileJson(User user, User viewer) {
        Country country = country(user.countryId);
        JSONObject json = Json.obj(
                "id", user.id,
                "uuid", user.uuid,
                "username", user.username,
                "level", user.level,
                "first_name", user.firstName,
                "last_name", user.lastName,
                "site_name", user.siteName,
                "referral", user.referral,
                "avatar", user.avatar.isEmpty() ? null : user.avatar,
                "wall_cover", user.wallCover,
                "description", user.description,
                "email", user.email,
                "phone", user.phone.isEmpty() ? null : user.phone,
                "email_verified", user.emailVerified,
                "phone_verified", user.phoneVerified,
                "is_mail_verified", user.emailVerified,
                "is_phone_verified", user.phoneVerified,
                "sns_type", user.snsType,
                "currency", user.currency,
                "country", country == null ? null : countryJson(country),
                "prize", user.prize,
                "is_banned", user.banned,
                "is_current_user", viewer != null && viewer.id == user.id,
                "pin_code_presence", user.pinCode != null,
                "active_invoice_count", viewer != null && viewer.id == user.id ? WalletApi.activeInvoiceCount(this, user) : 0,
                "balances", balancesJson(user),
                "wallets", walletsJson(user),
                "level_up_points", Json.obj("available", user.levelAvailable, "necessary", user.levelNecessary),
                "brush_rewards", Json.obj("earn", user.brushEarn, "limit", user.brushLimit),
                "stats", Json.obj(
                        "followers_count", user.followers.size(),
                        "followings_count", user.followings.size(),
                        "friends_count", user.friends.size(),
                        "posts_count", postsCount(user)),
                "interaction_status", interactionJson(user, viewer),
                "created_at", isoTime(user.createdAt));
        return Json.merge(json, user.extra);
    }

    public synchronized JSONArray balancesJson(User user) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, BigDecimal> entry : user.balances.entrySet()) {
            array.put(Json.obj("symbol", entry.getKey(), "available", entry.getValue().toPlainString()));
        }
        return array;
    }

    public synchronized JSONArray walletsJson(User user) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : user.wallets.entrySet()) {
            array.put(Json.obj("symbol", entry.getKey(), "address", entry.getValue()));
        }
        return array;
    }

    public synchronized JSONObject interactionJson(User user, User viewer) {
        boolean following = viewer != null && user.followers.contains(viewer.id);
        boolean friend = viewer != null && user.friends.contains(viewer.id);
        boolean muted = viewer != null && viewer.muted.contains(user.id);
        boolean inbound = viewer != null && viewer.friendRequests.contains(user.id);
        boolean outbound = viewer != null && user.friendRequests.contains(viewer.id);
        return Json.obj("is_following", following, "is_friend", friend, "is_muted", muted,
                "inbound_friend_requested", inbound, "outbound_friend_requested", outbound);
    }

    public JSONObject countryJson(Country country) {
        return Json.obj("id", country.id, "iso", country.iso, "name", country.name, "phonecode", country.phonecode);
    }

    /** A media item as ParseUtility.postModel reads media[]. */
    public JSONObject mediaJson(Media item) {
        return Json.obj(
                "id", item.id,
                "uuid", item.uuid,
                "s3Id", item.name,
                "url", item.url,
                "thumbnail", item.url,
                "poster", item.mimetype.startsWith("video/") ? "" : item.url,
                "mimetype", item.mimetype,
                "width", item.width,
                "height", item.height,
                "original_width", item.width,
                "original_height", item.height);
    }

    /** A post with the fields every post has; post.extra adds the rest. */
    public synchronized JSONObject postJson(Post post, User viewer) {
        JSONArray mediaArray = new JSONArray();
        for (Media item : post.media) mediaArray.put(mediaJson(item));
        User author = user(post.userId);
        JSONObject json = Json.obj(
                "id", post.id,
                "uuid", post.uuid,
                "type", post.type,
                "created_at", isoTime(post.createdAt),
                "up_votes_amount", post.upVotesAmount(),
                "comments_count", post.commentsCount,
                "up_voted", viewer != null && post.upVotes.containsKey(viewer.id),
                "favorites", viewer != null && post.favorites.contains(viewer.id),
                "atts", Json.obj("caption", post.caption, "datatype", post.datatype),
                "media", mediaArray,
                "tags", Json.arr(post.tags),
                "user", author == null ? null : userJson(author, viewer));
        for (PostView view : postViews) view.addTo(json, post, viewer);
        return Json.merge(json, post.extra);
    }

    /** Adds fields that an endpoint group keeps for a post (e.g. its comments) to the post's JSON. */
    public interface PostView {
        void addTo(JSONObject json, Post post, User viewer);
    }

    /** The PostViews of the endpoint groups, applied by postJson in order. */
    public final List<PostView> postViews = new java.util.concurrent.CopyOnWriteArrayList<>();

    public synchronized int postsCount(User user) {
        int count = 0;
        for (Post post : posts.values()) {
            if (post.userId == user.id) count++;
        }
        return count;
    }

    /** Epoch seconds as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC), the form the app's date parsers (Utility.getTimeAgo) read. */
    public static String isoTime(long epochSeconds) {
        return isoMillis(epochSeconds * 1000);
    }

    /** Epoch milliseconds in the same form. */
    public static String isoMillis(long epochMillis) {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(epochMillis));
    }

    // ------------------------------------------------------------------ helpers

    private static String walletAddress(User user, String symbol) {
        String hex = hash(user.uuid, symbol);
        // A BTC address is bech32, whose letters leave out "1" and "b" (WalletApi checks it): "l" and "s" stand in.
        return symbol.equals("BTC") ? "bc1q" + hex.substring(0, 38).replace('1', 'l').replace('b', 's') : "0x" + hex.substring(0, 40);
    }

    static String randomToken(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static String hash(String salt, String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
