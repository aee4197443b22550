/*
 * Stand-in for the app's backend server (see StubServer): profiles: users and their posts, brush rewards, followers, followings, friends and friend requests, followed tags, and profile edits.
 *
 * "me" in a /user/{username} path is the signed-in user. Follows are Store.User.followers/followings (FeedApi
 * follows and unfollows), friends Store.User.friends, pending friend requests Store.User.friendRequests (the ids of
 * the users who asked), followed tags Store.User.followedTags (DiscoverApi follows tags). Brush rewards are read from
 * the brushes FeedApi records: red brushes (PRB) are what others gave to the user's posts, comments and profile,
 * green brushes (PGB) what the user gave. Lists page with ?page (from 1) and ?per_page (15 unless given); follows,
 * friends and friend requests come oldest first (the app asks order=ASC), newest first with order=desc.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

public class ProfileApi implements Api {

    /** The longest description the profile editor takes (its counter shows n/200). */
    static final int MAX_DESCRIPTION = 200;

    /** Fields of the full profile that only its owner sees. */
    private static final String[] PRIVATE_FIELDS = {"email", "phone", "referral", "wallets", "pin_code_presence",
            "email_verified", "phone_verified", "is_mail_verified", "is_phone_verified", "sns_type"};

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;

        // A user's profile; the signed-in user's own ("me" or the own name) in full, with the
        // badge counts: wallet invoices waiting for the user's answer, and unread chat messages.
        router.get("/user/{username}", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            JSONObject json = store.profileJson(user, viewer);
            if (user.id != viewer.id) {
                for (String field : PRIVATE_FIELDS) json.remove(field);
                return Response.ok(json);
            }
            int invoices = 0;
            for (WalletApi.Invoice invoice : WalletApi.invoices(store)) {
                if (invoice.toUserId == user.id && WalletApi.REQUESTED.equals(invoice.status)) invoices++;
            }
            int unread = 0;
            for (ChatApi.Room room : ChatApi.rooms(store).values()) {
                ChatApi.Member member = room.member(user.id);
                if (member != null && !member.left) unread += room.unread(user.id);
            }
            Json.put(json, "active_invoice_count", invoices);
            return Response.ok(Json.put(json, "unread_messages_count", unread));
        });

        // The post tabs. Grid: the user's posts, newest first.
        router.get("/user/{username}/posts", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.userId == user.id) list.add(post);
            }
            return Response.ok(postsPage(list, request, viewer));
        });

        // Favorites: the posts the signed-in user marked, newest first.
        router.get("/post/favorites", request -> {
            Store.User viewer = store.authUser(request);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.favorites.contains(viewer.id)) list.add(post);
            }
            return Response.ok(postsPage(list, request, viewer));
        });

        // Green brush: the posts the user brushed; with order=desc the biggest brush first.
        router.get("/user/{username}/up-voted-posts", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.upVotes.containsKey(user.id)) list.add(post);
            }
            if (descending(request)) list.sort(Comparator.comparingInt((Store.Post post) -> post.upVotes.get(user.id)).reversed());
            return Response.ok(postsPage(list, request, viewer));
        });

        // Red brush: the user's posts that others brushed; with order=desc the most brushed first.
        router.get("/user/{username}/up-voted-users-posts", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.userId == user.id && !post.upVotes.isEmpty()) list.add(post);
            }
            if (descending(request)) list.sort(Comparator.comparingInt(Store.Post::upVotesAmount).reversed());
            return Response.ok(postsPage(list, request, viewer));
        });

        // The graph: red (PRB received) and green (PGB given) brushes a day of this week (Monday first) or a
        // month of this year (January first), server days (UTC).
        router.get("/user/{username}/brush-rewards-history", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            String period = request.query("period");
            if (!"week".equals(period) && !"year".equals(period)) throw ApiError.badRequest("The period must be week or year.");
            return Response.ok(brushHistory(user, period));
        });

        // Friend requests: request (to {username}), accept or reject (a request from {username}).
        router.post("/user/{username}/friendship/{action}", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            String action = request.pathParam("action");
            if (user.id == viewer.id) throw ApiError.badRequest("You can't be your own friend.");
            switch (action) {
                case "request":
                    if (viewer.friends.contains(user.id)) throw ApiError.conflict("You are already friends with " + user.username + ".");
                    if (user.friendRequests.contains(viewer.id)) throw ApiError.conflict("Your friend request to " + user.username + " is waiting for an answer.");
                    if (viewer.friendRequests.remove(user.id)) {
                        befriend(viewer, user);
                        return Response.ok(Json.obj("message", "You are now friends with " + user.username + ".",
                                "user", store.userJson(user, viewer)));
                    }
                    user.friendRequests.add(viewer.id);
                    return Response.ok(Json.obj("message", "Friend request sent to " + user.username + ".",
                            "user", store.userJson(user, viewer)));
                case "accept":
                case "reject":
                    if (!viewer.friendRequests.remove(user.id)) throw ApiError.notFound("No friend request from " + user.username + ".");
                    if (action.equals("accept")) befriend(viewer, user);
                    return Response.ok(Json.obj("message", (action.equals("accept") ? "Accepted" : "Rejected")
                            + " the friend request from " + user.username + ".", "user", store.userJson(user, viewer)));
                default:
                    throw ApiError.notFound("Not found: " + request.method + " " + request.path);
            }
        });

        // The friend requests the signed-in user received, oldest first.
        router.get("/user/friendship-requests", request -> {
            Store.User viewer = store.authUser(request);
            return Response.ok(usersPage(viewer.friendRequests, request, viewer, false));
        });

        // A user's followers, followings and friends.
        router.get("/user/{username}/followers", request -> {
            Store.User viewer = store.authUser(request);
            return Response.ok(usersPage(user(request, viewer).followers, request, viewer, false));
        });
        router.get("/user/{username}/following", request -> {
            Store.User viewer = store.authUser(request);
            return Response.ok(usersPage(user(request, viewer).followings, request, viewer, false));
        });
        // The own friends list also gives each friend's wallet addresses (to send them coins).
        router.get("/user/{username}/friends", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            return Response.ok(usersPage(user.friends, request, viewer, user.id == viewer.id));
        });

        // The tags a user follows, in the order followed.
        router.get("/tag/{username}/followed", request -> {
            Store.User viewer = store.authUser(request);
            Store.User user = user(request, viewer);
            List<String> names = new ArrayList<>();
            for (int id : user.followedTags) {
                String name = store.tagName(id);
                if (name != null) names.add(name);
            }
            return Response.ok(page(names, request, name -> DiscoverApi.tagJson(store, name, viewer)));
        });

        // {description, first_name, last_name, site_name}; a field left out keeps its value.
        router.post("/account/profile", request -> {
            Store.User user = store.authUser(request);
            String description = request.param("description");
            if (description != null && description.length() > MAX_DESCRIPTION) {
                throw ApiError.badRequest("The description may be at most " + MAX_DESCRIPTION + " characters long.");
            }
            String firstName = request.param("first_name");
            String lastName = request.param("last_name");
            String siteName = request.param("site_name");
            if (description != null) user.description = description;
            if (firstName != null) user.firstName = firstName.trim();
            if (lastName != null) user.lastName = lastName.trim();
            if (siteName != null) user.siteName = siteName.trim();
            return Response.ok(store.profileJson(user, user));
        });

        // The avatar (part "avatar") and the wall cover (part "wall_cover"), JPEG or PNG images.
        router.post("/account/profile/avatar", request -> {
            Store.User user = store.authUser(request);
            Store.Media media = image(request, user, "avatar");
            user.avatar = media.url;
            return Response.ok(Json.obj("media", store.mediaJson(media)));
        });
        router.post("/account/profile/wall-cover", request -> {
            Store.User user = store.authUser(request);
            Store.Media media = image(request, user, "wall_cover");
            user.wallCover = media.url;
            return Response.ok(Json.obj("media", store.mediaJson(media)));
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The user named in the path ("me" is the viewer); 404 when there is none. */
    private Store.User user(Request request, Store.User viewer) {
        String username = request.pathParam("username");
        if ("me".equals(username)) return viewer;
        Store.User user = store.userByUsername(username);
        if (user == null || !user.created) throw ApiError.notFound("User not found.");
        return user;
    }

    private static boolean descending(Request request) {
        return "desc".equalsIgnoreCase(request.query("order"));
    }

    private static void befriend(Store.User a, Store.User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        a.friendRequests.remove(b.id);
        b.friendRequests.remove(a.id);
    }

    private Store.Media image(Request request, Store.User user, String name) {
        Request.Part part = request.part(name);
        if (part == null || !part.isFile() || part.data.length == 0) throw ApiError.badRequest("The field " + name + " is required.");
        String type = part.contentType == null ? "" : part.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/jpeg") && !type.startsWith("image/png")) throw ApiError.badRequest("The " + name + " must be a JPEG or PNG image.");
        return store.putMedia(user, part.data, type, part.filename);
    }

    /** {period, PRB[], PGB[]}: one {amount, date} per day of this week or month of this year. */
    private JSONObject brushHistory(Store.User user, String period) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        boolean week = period.equals("week");
        LocalDate first = week ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfYear(1);
        int slots = week ? 7 : 12;
        int[] red = new int[slots];
        int[] green = new int[slots];
        for (FeedApi.Brush brush : FeedApi.state(store).brushes) {
            LocalDate day = Instant.ofEpochSecond(brush.time).atZone(ZoneOffset.UTC).toLocalDate();
            int slot = week ? (int) (day.toEpochDay() - first.toEpochDay()) : (day.getYear() == first.getYear() ? day.getMonthValue() - 1 : -1);
            if (slot < 0 || slot >= slots) continue;
            if (brush.userId == user.id) green[slot] += brush.amount;
            if (receiver(brush) == user.id) red[slot] += brush.amount;
        }
        JSONArray prb = new JSONArray();
        JSONArray pgb = new JSONArray();
        for (int i = 0; i < slots; i++) {
            // Noon of the day (the 15th of the month), so that any device time zone sees the same day.
            LocalDate day = week ? first.plusDays(i) : first.plusMonths(i).withDayOfMonth(15);
            String date = DATE.format(day.atTime(12, 0));
            prb.put(Json.obj("symbol", "PRB", "amount", red[i], "date", date));
            pgb.put(Json.obj("symbol", "PGB", "amount", green[i], "date", date));
        }
        return Json.obj("period", period, "PRB", prb, "PGB", pgb);
    }

    /** The id of the user a brush went to. */
    private int receiver(FeedApi.Brush brush) {
        switch (brush.target) {
            case "post": {
                Store.Post post = store.post(brush.targetId);
                return post == null ? 0 : post.userId;
            }
            case "comment": {
                FeedApi.Comment comment = FeedApi.state(store).comments.get(brush.targetId);
                return comment == null ? 0 : comment.userId;
            }
            case "user":
                return brush.targetId;
            default:
                return 0;
        }
    }

    private JSONObject postsPage(List<Store.Post> posts, Request request, Store.User viewer) {
        return page(posts, request, post -> store.postJson(post, viewer));
    }

    /** Users by id, as the lists show them: oldest first, newest first with order=desc. */
    private JSONObject usersPage(Set<Integer> ids, Request request, Store.User viewer, boolean withWallets) {
        List<Store.User> users = new ArrayList<>();
        for (int id : ids) {
            Store.User user = store.user(id);
            if (user != null) users.add(user);
        }
        String order = request.query("order");
        if (order != null && order.equalsIgnoreCase("desc")) Collections.reverse(users);
        return page(users, request, user -> {
            JSONObject json = store.userJson(user, viewer);
            if (withWallets) Json.put(json, "wallets", store.walletsJson(user));
            return json;
        });
    }

    /** {items, pagination} of the page asked for. */
    private static <T> JSONObject page(List<T> list, Request request, Function<T, JSONObject> view) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = Math.max(1, request.queryInt("per_page", 15));
        long from = (long) (page - 1) * perPage;
        JSONArray items = new JSONArray();
        for (long i = from; i < Math.min(list.size(), from + perPage); i++) items.put(view.apply(list.get((int) i)));
        return Json.obj("items", items, "pagination", Json.obj("page", page, "per_page", perPage, "total", list.size(),
                "pages", (list.size() + perPage - 1) / perPage));
    }
}
