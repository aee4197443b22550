/*
 * Stand-in for the app's backend server (see StubServer): the home feed: the post lists, the top wallet panel's limits, the events list, and what a post offers (upvotes, comments, favorites, follows, reports, mutes).
 *
 * Lists: GET /post is every post, newest first; the /topgroup/* lists are the categories of the home
 * feed's header: news, coin and webtoon hold the posts tagged with that topic (coin also "blockchain", "crypto"),
 * newbie the posts of level-1 authors, funding the funding posts, promoted the posts with a running promotion
 * (post.extra "promotion" with a budget, not paused or closed), shop the goods and digital goods, and hot the brushed
 * posts, most brushed first. Every list leaves out the posts a viewer blocked or reported and the posts of the users
 * the viewer muted. Pages: page, per_page -> {items, pagination{page, per_page, total, pages}}. The promotions the
 * feed mixes in, GET {metrics}/metric/posts?count, are running promotions of other users, those shown least to the
 * viewer first (newest first among equals).
 *
 * Brushes (upvotes): the upvoter pays the amount in PGB and the author of the post, comment or profile
 * receives it in PRB. A brush needs a verified phone (403 otherwise: the app then asks for phone verification), at
 * least MIN_BRUSH, enough PGB, and someone else's post, comment or profile; a post or a comment is brushed once per
 * user; post brushes count against a daily limit (State.dayLimit, see /account/profile/up-vote-limits). Every brush
 * is kept in State.brushes and written into the wallet activity of both users (WalletApi.record).
 *
 * Comments are kept here (State.comments) and shown in every post's JSON ("comments": the latest
 * POST_COMMENTS top-level comments, oldest first); comments_count is the number of top-level comments.
 *
 * Events: GET /events/list gives the events of the viewer (State.events, added with addEvent, for one user or
 * for everyone).
 *
 * Follows are Store.User.followers/followings, mutes Store.User.muted; reports and blocks are kept
 * per user in State.reported and State.blocked.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

public class FeedApi implements Api {

    /** The smallest brush, in PGB. */
    public static final int MIN_BRUSH = 10;
    /** How many top-level comments a post's JSON carries. */
    public static final int POST_COMMENTS = 4;

    /** The reasons a post can be reported for: type to label. */
    static final String[][] REPORT_REASONS = {
            {"spam", "Spam or misleading"},
            {"nudity", "Nudity or sexual content"},
            {"violence", "Violence or dangerous acts"},
            {"harassment", "Harassment or bullying"},
            {"hate", "Hate speech"},
            {"copyright", "Copyright infringement"},
            {"other", "Something else"}
    };

    /** A comment on a post, or (parentId != 0) a reply to one. */
    public static class Comment extends Remark {
        public final int postId;

        Comment(int id, int postId, int parentId, int userId, String body, long createdAt) {
            super(id, parentId, userId, body, createdAt);
            this.postId = postId;
        }
    }

    /** An event of the home feed: a notification strip, a banner header or a popup, with its text and image. */
    public static class Event {
        public final String type;
        public final String text;
        public final String url;
        /** The user it is for; 0 for everyone. */
        public final int userId;

        Event(String type, String text, String url, int userId) {
            this.type = type;
            this.text = text;
            this.url = url;
            this.userId = userId;
        }
    }

    /** One brush given: who, to what ("post", "comment", "user" and its id), how much, when (epoch seconds). */
    public static class Brush {
        public final int userId;
        public final String target;
        public final int targetId;
        public final int amount;
        public final long time;

        Brush(int userId, String target, int targetId, int amount, long time) {
            this.userId = userId;
            this.target = target;
            this.targetId = targetId;
            this.amount = amount;
            this.time = time;
        }
    }

    /** What this group keeps in the Store. */
    public static class State {
        public final Map<Integer, Comment> comments = new LinkedHashMap<>();
        public final List<Event> events = new ArrayList<>();
        /** User id to the ids of the posts the user blocked. */
        public final Map<Integer, Set<Integer>> blocked = new HashMap<>();
        /** User id to the reports the user made: post id to reason type. */
        public final Map<Integer, Map<Integer, String>> reported = new HashMap<>();
        public final List<Brush> brushes = new ArrayList<>();
        /** How many posts a user may brush a day. */
        public int dayLimit = 10;
        /** User id to how often each promotion (post id) was served to the user. */
        public final Map<Integer, Map<Integer, Integer>> promotionsShown = new HashMap<>();
    }

    private Store store;

    public static State state(Store store) {
        return store.ext("feed", State::new);
    }

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;
        State state = state(store);
        store.postViews.add((json, post, viewer) -> Json.put(json, "comments", postComments(store, post, viewer)));

        // ---------------------------------------------------------------- Lists, events, promotions

        router.get("/post", request -> list(request, (post, viewer) -> true, null));
        router.get("/topgroup/news", request -> list(request, tagged("news"), null));
        router.get("/topgroup/coin", request -> list(request, tagged("coin", "blockchain", "crypto"), null));
        router.get("/topgroup/webtoon", request -> list(request, tagged("webtoon"), null));
        router.get("/topgroup/newbie", request -> list(request, (post, viewer) -> {
            Store.User author = store.user(post.userId);
            return author != null && author.level <= 1;
        }, null));
        router.get("/topgroup/funding", request -> list(request, (post, viewer) -> post.type.startsWith("funding"), null));
        router.get("/topgroup/promoted", request -> list(request, (post, viewer) -> promoted(post), null));
        router.get("/topgroup/shop", request -> list(request,
                (post, viewer) -> post.type.equals("goods") || post.type.equals("digital_goods"), null));
        router.get("/topgroup/hot", request -> list(request, (post, viewer) -> post.upVotesAmount() > 0,
                Comparator.comparingInt((Store.Post post) -> post.upVotesAmount()).reversed()));

        // One post.
        router.get("/post/{id}", request -> {
            Store.User viewer = store.authUser(request);
            return Response.ok(store.postJson(post(request), viewer));
        });

        // The events of the viewer.
        router.get("/events/list", request -> {
            Store.User viewer = store.authUser(request);
            JSONArray items = new JSONArray();
            for (Event event : state.events) {
                if (event.userId != 0 && event.userId != viewer.id) continue;
                items.put(Json.obj("type", event.type, "message", Json.obj("text", event.text, "url", event.url)));
            }
            return Response.ok(Json.obj("items", items));
        });

        // Count running promotions of other users; a viewer is shown the ones shown to them least, newest first.
        router.get(StubServer.METRICS_PREFIX + "/metric/posts", request -> {
            Store.User viewer = store.authUser(request);
            int count = Math.max(0, request.queryInt("count", 2));
            Map<Integer, Integer> shown = state.promotionsShown.computeIfAbsent(viewer.id, k -> new HashMap<>());
            List<Store.Post> running = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (promoted(post) && post.userId != viewer.id && visible(post, viewer)) running.add(post);
            }
            running.sort(Comparator.comparingInt((Store.Post post) -> shown.getOrDefault(post.id, 0)));
            JSONArray items = new JSONArray();
            for (Store.Post post : running.subList(0, Math.min(count, running.size()))) {
                shown.merge(post.id, 1, Integer::sum);
                items.put(store.postJson(post, viewer));
            }
            return Response.ok(Json.obj("items", items));
        });

        // ---------------------------------------------------------------- The top wallet panel

        router.get("/account/profile/up-vote-limits", request -> {
            Store.User user = store.authUser(request);
            return Response.ok(Json.obj("post", Json.obj("day_count", brushesToday(store, user, "post"), "day_limit", state.dayLimit)));
        });

        // ---------------------------------------------------------------- Brushes

        router.post("/post/{id}/up-vote", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            brushPost(store, user, post, amount(request));
            return Response.ok(store.postJson(post, user));
        });

        router.get("/post/{id}/up-votes", request -> {
            Store.User viewer = store.authUser(request);
            Store.Post post = post(request);
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : post.upVotes.entrySet()) {
                Store.User upvoter = store.user(entry.getKey());
                if (upvoter != null) items.add(Json.obj("amount", entry.getValue(), "user", store.userJson(upvoter, viewer)));
            }
            return Response.ok(page(request, items));
        });

        router.post("/user/{username}/up-vote", request -> {
            Store.User user = store.authUser(request);
            Store.User target = store.userByUsername(request.pathParam("username"));
            if (target == null) throw ApiError.notFound("User not found.");
            int amount = amount(request);
            if (target.id == user.id) throw ApiError.badRequest("You can't brush your own profile.");
            pay(store, user, target, amount, "user", target.id);
            return Response.ok(Json.obj("amount", amount, "user", store.userJson(target, user)));
        });

        router.post("/post/{id}/comment/{cid}/up-vote", request -> {
            Store.User user = store.authUser(request);
            Comment comment = comment(request, post(request));
            int amount = amount(request);
            comment.checkBrush(user, "comment");
            pay(store, user, store.user(comment.userId), amount, "comment", comment.id);
            comment.upVotes.put(user.id, amount);
            return Response.ok(commentJson(store, comment, user));
        });

        // ---------------------------------------------------------------- Comments

        router.put("/post/{id}/comment", request -> {
            Store.User user = store.authUser(request);
            Comment comment = addComment(store, user, post(request), 0, request.param("body"));
            return Response.ok(commentJson(store, comment, user));
        });

        router.get("/post/{id}/comment", request -> {
            Store.User viewer = store.authUser(request);
            Store.Post post = post(request);
            List<JSONObject> items = new ArrayList<>();
            for (Comment comment : topComments(store, post)) items.add(commentJson(store, comment, viewer));
            return Remark.threadPage(request, items, viewer, post.userId);
        });

        router.get("/post/{id}/comment/{cid}", request -> {
            Store.User viewer = store.authUser(request);
            return Response.ok(commentJson(store, comment(request, post(request)), viewer));
        });

        router.post("/post/{id}/comment/{cid}/reply", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            Comment parent = comment(request, post);
            Comment reply = addComment(store, user, post, parent.threadId(), request.param("body"));
            return Response.ok(commentJson(store, reply, user));
        });

        router.delete("/post/{id}/comment/{cid}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            Comment comment = comment(request, post);
            if (comment.userId != user.id && post.userId != user.id) {
                throw ApiError.forbidden("Only the writer of the comment or of the post may delete it.");
            }
            Remark.removeWithReplies(state.comments.values(), comment);
            if (comment.parentId == 0) post.commentsCount = topComments(store, post).size();
            return Response.message("The comment has been deleted.");
        });

        // ---------------------------------------------------------------- Favorites

        router.post("/post/{id}/favorites", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            post.favorites.add(user.id);
            return Response.ok(Json.obj("favorites", true, "post_id", post.id));
        });

        router.delete("/post/{id}/favorites", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            post.favorites.remove(user.id);
            return Response.ok(Json.obj("favorites", false, "post_id", post.id));
        });

        // ---------------------------------------------------------------- Follow

        router.post("/user/{username}/follow", request -> follow(request, true));
        router.post("/user/{username}/unfollow", request -> follow(request, false));

        // ---------------------------------------------------------------- Report and block

        router.get("/report/inappropriate/reasons", request -> {
            store.authUser(request);
            JSONArray items = new JSONArray();
            for (String[] reason : REPORT_REASONS) items.put(Json.obj("type", reason[0], "label", reason[1]));
            return Response.ok(Json.obj("items", items));
        });

        router.post("/report/inappropriate/{id}/{reason}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            String reason = request.pathParam("reason");
            boolean known = false;
            for (String[] item : REPORT_REASONS) known |= item[0].equals(reason);
            if (!known) throw ApiError.badRequest("Unknown report reason: " + reason);
            if (post.userId == user.id) throw ApiError.badRequest("You can't report your own post.");
            Map<Integer, String> reports = state.reported.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
            if (reports.containsKey(post.id)) throw ApiError.conflict("You have already reported this post.");
            reports.put(post.id, reason);
            return Response.message("Thank you. The post has been reported.");
        });

        router.post("/report/block/{id}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = post(request);
            if (post.userId == user.id) throw ApiError.badRequest("You can't block your own post.");
            state.blocked.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(post.id);
            return Response.message("The post has been blocked.");
        });

        // ---------------------------------------------------------------- Mute

        router.post("/user/{userId}/feed/settings", request -> {
            Store.User user = store.authUser(request);
            Store.User target = store.user(request.pathInt("userId"));
            if (target == null) throw ApiError.notFound("User not found.");
            JSONObject options = request.json().optJSONObject("options");
            if (options == null || !options.has("muted")) throw ApiError.badRequest("The field options.muted is required.");
            if (target.id == user.id) throw ApiError.badRequest("You can't mute yourself.");
            boolean muted = options.optBoolean("muted");
            if (muted) user.muted.add(target.id);
            else user.muted.remove(target.id);
            return Response.ok(Json.obj("options", Json.obj("muted", muted)));
        });
    }

    // ------------------------------------------------------------------ lists

    private Response list(Request request, BiPredicate<Store.Post, Store.User> filter, Comparator<Store.Post> order) {
        Store.User viewer = store.authUser(request);
        List<Store.Post> posts = new ArrayList<>();
        for (Store.Post post : store.posts()) {
            if (visible(post, viewer) && filter.test(post, viewer)) posts.add(post);
        }
        if (order != null) posts.sort(order);
        List<JSONObject> items = new ArrayList<>();
        for (Store.Post post : posts) items.add(store.postJson(post, viewer));
        return Response.ok(page(request, items));
    }

    /** False for a post the viewer blocked or reported, or whose author the viewer muted. */
    public static boolean visible(Store store, Store.Post post, Store.User viewer) {
        if (viewer == null) return true;
        State state = state(store);
        if (viewer.muted.contains(post.userId)) return false;
        Set<Integer> blocked = state.blocked.get(viewer.id);
        if (blocked != null && blocked.contains(post.id)) return false;
        Map<Integer, String> reports = state.reported.get(viewer.id);
        return reports == null || !reports.containsKey(post.id);
    }

    private boolean visible(Store.Post post, Store.User viewer) {
        return visible(store, post, viewer);
    }

    private static BiPredicate<Store.Post, Store.User> tagged(String... topics) {
        return (post, viewer) -> {
            for (String tag : post.tags) {
                String clean = tag.startsWith("#") ? tag.substring(1) : tag;
                for (String topic : topics) {
                    if (clean.equalsIgnoreCase(topic)) return true;
                }
            }
            return false;
        };
    }

    /** True when the post's promotion has a budget and is neither paused nor closed. */
    static boolean promoted(Store.Post post) {
        JSONObject promotion = post.extra.optJSONObject("promotion");
        return promotion != null && promotion.optInt("budget") > 0
                && !promotion.optBoolean("is_paused") && !promotion.optBoolean("is_close");
    }

    /** One page of items: page and per_page from the query (1 and 10 when absent or below 1). */
    static JSONObject page(Request request, List<JSONObject> all) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = request.queryInt("per_page", 10);
        if (perPage < 1) perPage = 10;
        int total = all.size();
        int pages = (total + perPage - 1) / perPage;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(total, page * perPage); i++) items.put(all.get(i));
        return Json.obj("items", items,
                "pagination", Json.obj("page", page, "per_page", perPage, "total", total, "pages", pages));
    }

    private Store.Post post(Request request) {
        Store.Post post = store.post(request.pathInt("id"));
        if (post == null) throw ApiError.notFound("Post not found.");
        return post;
    }

    private Comment comment(Request request, Store.Post post) {
        Comment comment = state(store).comments.get(request.pathInt("cid"));
        if (comment == null || comment.postId != post.id) throw ApiError.notFound("Comment not found.");
        return comment;
    }

    // ------------------------------------------------------------------ brushes

    private static int amount(Request request) {
        String value = request.param("amount");
        int amount;
        try {
            amount = Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The field amount is required.");
        }
        checkMinBrush(amount);
        return amount;
    }

    /** A brush is at least MIN_BRUSH PGB. */
    static void checkMinBrush(int amount) {
        if (amount < MIN_BRUSH) throw ApiError.badRequest("The smallest brush is " + MIN_BRUSH + " PGB.");
    }

    /** A brush of a post by user (the rules of POST /post/{id}/up-vote); tests use it to set up brushes too. */
    public static void brushPost(Store store, Store.User user, Store.Post post, int amount) {
        checkMinBrush(amount);
        if (post.userId == user.id) throw ApiError.badRequest("You can't brush your own post.");
        if (post.upVotes.containsKey(user.id)) throw ApiError.conflict("You have already brushed this post.");
        if (brushesToday(store, user, "post") >= state(store).dayLimit) {
            throw ApiError.badRequest("You have used all of today's brushes.");
        }
        pay(store, user, store.user(post.userId), amount, "post", post.id);
        post.upVotes.put(user.id, amount);
    }

    /**
     * The upvoter pays amount PGB, the receiver gets it as PRB; the brush is recorded, and written into both wallets'
     * activity (entity_type "upvote_post", "upvote_comment" or "upvote_user"; the brush tab shows PGB and PRB rows).
     */
    private static void pay(Store store, Store.User user, Store.User receiver, int amount, String target, int targetId) {
        moveBrush(user, receiver, amount);
        BigDecimal value = BigDecimal.valueOf(amount);
        state(store).brushes.add(new Brush(user.id, target, targetId, amount, store.now()));
        for (String symbol : new String[]{"PGB", "PRB"}) {
            Store.User owner = symbol.equals("PGB") ? user : receiver;
            if (owner == null) continue;
            JSONObject row = Json.obj("entity_type", "upvote_" + target, "type", "upvote_" + target, "status", "completed",
                    "value", value.toPlainString(), "coin", Json.obj("symbol", symbol),
                    "from_user", store.userJson(user, null), "to_user", receiver == null ? null : store.userJson(receiver, null));
            if (target.equals("post")) Json.put(row, "post", store.postJson(store.post(targetId), null));
            WalletApi.record(store, owner, symbol, row);
        }
    }

    /** The brusher, with a verified phone and enough PGB, pays amount PGB; the receiver (if any) gets it as PRB. */
    static void moveBrush(Store.User user, Store.User receiver, int amount) {
        if (!user.phoneVerified) throw ApiError.forbidden("Verify your phone number to brush.");
        BigDecimal value = BigDecimal.valueOf(amount);
        if (user.balance("PGB").compareTo(value) < 0) throw ApiError.badRequest("Insufficient PGB balance.");
        user.addBalance("PGB", value.negate());
        if (receiver != null) receiver.addBalance("PRB", value);
    }

    /** How many brushes of a kind the user gave today (server day, UTC). */
    public static int brushesToday(Store store, Store.User user, String target) {
        LocalDate today = LocalDate.now(ZoneId.of("UTC"));
        int count = 0;
        for (Brush brush : state(store).brushes) {
            if (brush.userId != user.id || !brush.target.equals(target)) continue;
            LocalDate day = java.time.Instant.ofEpochSecond(brush.time).atZone(ZoneId.of("UTC")).toLocalDate();
            if (day.equals(today)) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ comments

    /** A comment (parentId 0) or a reply by user on post; tests use it to set up comments too. */
    public static Comment addComment(Store store, Store.User user, Store.Post post, int parentId, String body) {
        String text = body == null ? "" : body.trim();
        if (text.isEmpty()) throw ApiError.badRequest("The comment is empty.");
        Comment comment = new Comment(store.nextId("comment"), post.id, parentId, user.id, text, store.now());
        state(store).comments.put(comment.id, comment);
        if (parentId == 0) post.commentsCount = topComments(store, post).size();
        return comment;
    }

    /** The top-level comments of a post, oldest first. */
    public static List<Comment> topComments(Store store, Store.Post post) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : state(store).comments.values()) {
            if (comment.postId == post.id && comment.parentId == 0) list.add(comment);
        }
        return list;
    }

    private static JSONObject postComments(Store store, Store.Post post, Store.User viewer) {
        List<Comment> top = topComments(store, post);
        JSONArray items = new JSONArray();
        for (Comment comment : top.subList(Math.max(0, top.size() - POST_COMMENTS), top.size())) {
            items.put(commentJson(store, comment, viewer));
        }
        return Json.obj("items", items, "total", top.size());
    }

    /** A comment as ParseUtility.commentsModel reads it; a top-level comment carries its replies. */
    public static JSONObject commentJson(Store store, Comment comment, Store.User viewer) {
        return comment.json(store, viewer, state(store).comments.values());
    }

    // ------------------------------------------------------------------ follow

    private Response follow(Request request, boolean follow) {
        Store.User user = store.authUser(request);
        Store.User target = store.userByUsername(request.pathParam("username"));
        if (target == null) throw ApiError.notFound("User not found.");
        if (target.id == user.id) throw ApiError.badRequest("You can't follow yourself.");
        if (follow) {
            target.followers.add(user.id);
            user.followings.add(target.id);
        } else {
            target.followers.remove(user.id);
            user.followings.remove(target.id);
        }
        return Response.ok(Json.obj("is_following", follow, "username", target.username));
    }

    // ------------------------------------------------------------------ events

    /** Adds an event of type notification, banner or popup for user (null: for everyone). */
    public static Event addEvent(Store store, Store.User user, String type, String text, String url) {
        Event event = new Event(type.toLowerCase(Locale.ROOT), text, url, user == null ? 0 : user.id);
        synchronized (store) {
            state(store).events.add(event);
        }
        return event;
    }
}
