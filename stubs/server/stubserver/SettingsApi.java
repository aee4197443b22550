/*
 * Stand-in for the app's backend server (see StubServer): settings and account: notification settings, username, phone change, currency, account merge, invites and coupons, and the owner's commerce, promotion and funding lists.
 *
 * Activity feed: the server watches the answered requests (StubServer.observe) and records what a user did to
 * another user or to another user's post: a follow, a brush of a post, a comment or reply on a post, a friend request
 * and its acceptance. GET /feeds/my gives what others did to the viewer, GET /feeds/friends what the users the
 * viewer follows did to others; both newest first, without the users the viewer muted.
 *
 * Notification settings: GET/PATCH /account/settings; Store.User.settings holds what a user changed, over
 * DEFAULT_SETTINGS. A key takes a boolean or, for the "who" settings, one of its choices.
 *
 * Account: the username (letters or numbers, USERNAME_MIN to USERNAME_MAX characters, unique); a phone
 * change confirmed first by a code sent to the account's e-mail (which gives a phone-change token) and then by a
 * code sent to the new number (AuthApi's GET /account/confirmation/addinfo applies it); the display currency
 * (CURRENCIES); a merge request, confirmed by a code sent to the other account's e-mail.
 *
 * Owner's lists: the commerce the user sells (digital goods and goods) or bought (a paid digital goods
 * invoice, WalletApi, or a goods order that is not returned, PostApi); the promotions (post.extra "promotion", made
 * by PostApi) active, paused or closed, their pause switch, their close (the budget not spent goes back in PIB) and
 * their statistics (the metrics the apps reported, DiscoverApi.metrics); the fundings active, ended and donated to
 * (PostApi's donations) and their contributors.
 *
 * Invites and coupons: every user has an invite code (Store.User.referral); a user registers another user's
 * code once. A coupon (addCoupon) adds its amount to the balance of each user who redeems it, once per user, while it
 * has redemptions left.
 *
 * Close friends and muted accounts: a friendship ends with POST /user/{username}/friendship/cancel; GET
 * /user/muted-users lists the users muted (FeedApi's POST /user/{id}/feed/settings).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsApi implements Api {

    /** The notification settings and their values before a user changes them. */
    static final JSONObject DEFAULT_SETTINGS = Json.obj(
            "allow_push_notification", true,
            "allow_email_and_sms_notification", true,
            "allow_push_notification_upvoted_post", true,
            "allow_push_notification_commented", true,
            "allow_push_notification_upvoted_comment", true,
            "allow_push_notification_created_post", true,
            "allow_push_notification_created_first_post", true,
            "allow_push_notification_created_digital_post", true,
            "allow_push_notification_created_shop_post", true,
            "allow_push_notification_new_follower", true,
            "allow_push_notification_friend_request_arrived", true,
            "allow_push_notification_friend_request_accepted", true,
            "allow_push_notification_followed", true,
            "allow_push_notification_profile_updated", "friends_and_following",
            "allow_push_notification_profile_level_up", "friends_and_following",
            "allow_push_notification_chat_new_message", true,
            "allow_push_notification_new_promotion", "friends_and_following",
            "allow_push_notification_new_funding", "friends_and_following",
            "allow_push_notification_funding_contributed", true,
            "allow_push_notification_wallet_deposit", true,
            "allow_push_notification_wallet_withdraw", true,
            "allow_push_notification_wallet_pincode_changed", true,
            "allow_push_notification_account_password_changed", true,
            "allow_push_notification_account_username_changed", "friends_and_following");

    /** The choices of the "who" settings (the others are booleans). */
    static final Map<String, List<String>> CHOICES = new HashMap<>();

    static {
        List<String> friends = Arrays.asList("off", "friends_and_following");
        List<String> everyone = Arrays.asList("off", "friends_and_following", "everyone");
        CHOICES.put("allow_push_notification_profile_updated", friends);
        CHOICES.put("allow_push_notification_profile_level_up", friends);
        CHOICES.put("allow_push_notification_account_username_changed", friends);
        CHOICES.put("allow_push_notification_new_promotion", everyone);
        CHOICES.put("allow_push_notification_new_funding", everyone);
    }

    /** The display currencies the wallet offers. */
    static final List<String> CURRENCIES = Arrays.asList("KRW", "USD");

    public static final int USERNAME_MIN = 6;
    public static final int USERNAME_MAX = 20;

    /** Code purposes of this group (Store.issueCode). */
    static final String CODE_PHONE_CHANGE = "phone_change";
    static final String CODE_MERGE_ACCOUNT = "merge_account";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9]+");

    /** Paths whose success the activity feed records. */
    private static final Pattern FOLLOW = Pattern.compile("/user/([^/]+)/follow");
    private static final Pattern BRUSH_POST = Pattern.compile("/post/(\\d+)/up-vote");
    private static final Pattern COMMENT = Pattern.compile("/post/(\\d+)/comment(?:/\\d+/reply)?");
    private static final Pattern FRIENDSHIP = Pattern.compile("/user/([^/]+)/friendship/(request|accept)");

    /** One thing a user did to another user or to another user's post. */
    public static class Activity {
        public final int id;
        /** add_follower, upvote, comment, friend_request, friend_accepted. */
        public final String type;
        public final int fromId;
        /** The user it was done to (the post's author for a post). */
        public final int toId;
        /** The post it was done to; 0 for none. */
        public final int postId;
        /** The amount of a brush, the text of a comment. */
        public final String detail;
        public final long time;

        Activity(int id, String type, int fromId, int toId, int postId, String detail, long time) {
            this.id = id;
            this.type = type;
            this.fromId = fromId;
            this.toId = toId;
            this.postId = postId;
            this.detail = detail;
            this.time = time;
        }
    }

    /** A coupon: what it adds to a balance and how often it may still be redeemed. */
    public static class Coupon {
        public final String code;
        public final String symbol;
        public final BigDecimal amount;
        public int left;
        public final Set<Integer> redeemedBy = new LinkedHashSet<>();

        Coupon(String code, String symbol, BigDecimal amount, int left) {
            this.code = code;
            this.symbol = symbol;
            this.amount = amount;
            this.left = left;
        }
    }

    /** A token of a confirmed e-mail code that lets its user send a code to a new phone number. */
    static class PhoneChange {
        final int userId;
        final long expires;

        PhoneChange(int userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** What this group keeps in the Store. */
    public static class State {
        public final List<Activity> activities = new ArrayList<>();
        public final Map<String, Coupon> coupons = new LinkedHashMap<>();
        /** User id to the id of the user whose invite code the user registered. */
        public final Map<Integer, Integer> invitedBy = new LinkedHashMap<>();
        /** User id to the id of the account the user asked to merge with. */
        public final Map<Integer, Integer> mergeRequests = new LinkedHashMap<>();
        final Map<String, PhoneChange> phoneChanges = new HashMap<>();
    }

    public static State state(Store store) {
        return store.ext("settings", State::new);
    }

    /** Adds a coupon that may be redeemed times times (once per user), each adding amount of symbol. */
    public static Coupon addCoupon(Store store, String code, String symbol, BigDecimal amount, int times) {
        synchronized (store) {
            Coupon coupon = new Coupon(code.trim().toUpperCase(Locale.ROOT), symbol, amount, times);
            state(store).coupons.put(coupon.code, coupon);
            return coupon;
        }
    }

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;
        State state = state(store);
        server.observe(this::record);

        // ---------------------------------------------------------------- Activity feed

        router.get("/feeds/my", request -> {
            Store.User viewer = store.authUser(request);
            List<JSONObject> items = new ArrayList<>();
            for (int i = state.activities.size() - 1; i >= 0; i--) {
                Activity activity = state.activities.get(i);
                if (activity.toId != viewer.id || viewer.muted.contains(activity.fromId)) continue;
                JSONObject item = activityJson(activity, viewer);
                if (item != null) items.add(item);
            }
            return Response.ok(FeedApi.page(request, items));
        });

        router.get("/feeds/friends", request -> {
            Store.User viewer = store.authUser(request);
            List<JSONObject> items = new ArrayList<>();
            for (int i = state.activities.size() - 1; i >= 0; i--) {
                Activity activity = state.activities.get(i);
                if (!viewer.followings.contains(activity.fromId) || activity.toId == viewer.id
                        || viewer.muted.contains(activity.fromId)) continue;
                JSONObject item = activityJson(activity, viewer);
                if (item != null) items.add(item);
            }
            return Response.ok(FeedApi.page(request, items));
        });

        // ---------------------------------------------------------------- Notification settings

        router.get("/account/settings", request -> Response.ok(settingsJson(store.authUser(request))));

        // {<key>: true|false} or {<key>: "<choice>"}; answers with all the settings.
        router.patch("/account/settings", request -> {
            Store.User user = store.authUser(request);
            JSONObject body = request.json();
            if (body.length() == 0) throw ApiError.badRequest("Nothing to change: send a setting.");
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = body.opt(key);
                if (!DEFAULT_SETTINGS.has(key)) throw ApiError.badRequest("Unknown setting: " + key);
                List<String> choices = CHOICES.get(key);
                if (choices == null ? !(value instanceof Boolean) : !choices.contains(String.valueOf(value))) {
                    throw ApiError.badRequest("Invalid value for " + key + ": " + value);
                }
            }
            Json.merge(user.settings, body);
            return Response.ok(settingsJson(user));
        });

        // ---------------------------------------------------------------- Username

        router.patch("/account/username", request -> {
            Store.User user = store.authUser(request);
            String username = request.required("username").trim();
            if (username.length() < USERNAME_MIN || username.length() > USERNAME_MAX) {
                throw ApiError.badRequest("A username has " + USERNAME_MIN + " to " + USERNAME_MAX + " characters.");
            }
            if (!USERNAME.matcher(username).matches()) throw ApiError.badRequest("A username has letters or numbers only.");
            if (username.equals(user.username)) throw ApiError.badRequest("This is already your username.");
            Store.User other = store.userByUsername(username);
            if (other != null && other != user) throw ApiError.conflict("This username is already taken.");
            user.username = username;
            return Response.ok(Json.obj("message", "Your username is now " + username + ".", "username", username));
        });

        // ---------------------------------------------------------------- Phone change

        // {verifyType: "email", purpose}: a code to the account's e-mail.
        router.post("/account/auth/verify-info", request -> {
            Store.User user = store.authUser(request);
            if (!"email".equals(request.param("verifyType"))) throw ApiError.badRequest("Only email verification is offered.");
            store.issueCode(CODE_PHONE_CHANGE, user, user.email, null);
            return Response.message("A verification code was sent to " + user.email + ".");
        });

        // ?hash=<e-mail code> -> {token} for /account/auth/verify/changephone.
        router.get("/account/auth/verify-info", request -> {
            Store.User user = store.authUser(request);
            store.useCode(CODE_PHONE_CHANGE, user, request.query("hash"));
            String token = Store.randomToken(24);
            state.phoneChanges.put(token, new PhoneChange(user.id, store.now() + store.actionTokenTtlSeconds));
            return Response.ok(Json.obj("token", token));
        });

        // {token, phone: {number, country_id, country_code (ISO)}, purpose}: a code to the new number.
        router.post("/account/auth/verify/changephone", request -> {
            Store.User user = store.authUser(request);
            PhoneChange change = state.phoneChanges.get(request.param("token") == null ? "" : request.param("token").trim());
            if (change == null || change.userId != user.id || change.expires <= store.now()) {
                throw ApiError.badRequest("Verify your email again to change your phone number.");
            }
            JSONObject phone = request.json().optJSONObject("phone");
            if (phone == null) throw ApiError.badRequest("The field phone is required.");
            String number = phone.optString("number").trim().replaceAll("[\\s-]", "");
            while (number.startsWith("0")) number = number.substring(1);
            if (!number.matches("\\d{4,15}")) throw ApiError.badRequest("The phone number is not valid.");
            Store.Country country = store.country(parseInt(phone.optString("country_id")));
            if (country == null || !country.iso.equalsIgnoreCase(phone.optString("country_code"))) {
                throw ApiError.badRequest("Select your country.");
            }
            if (number.equals(user.phone) && country.id == user.countryId) {
                throw ApiError.badRequest("This is already your phone number.");
            }
            String target = "+" + country.phonecode + " " + number;
            store.issueCode(Store.CODE_PHONE, user, target, Json.obj("number", number, "country_id", country.id));
            return Response.message("A verification code was sent to " + target + ".");
        });

        // ---------------------------------------------------------------- Account merge

        router.post("/account/auth/merge-account", request -> {
            Store.User user = store.authUser(request);
            String email = request.required("email").trim();
            if (!EMAIL.matcher(email).matches()) throw ApiError.badRequest("The email address is not valid.");
            if (email.equalsIgnoreCase(user.email)) throw ApiError.badRequest("You are signed in with this account.");
            Store.User other = store.userByEmail(email);
            if (other == null || !other.created) throw ApiError.notFound("No account is registered with this email.");
            store.issueCode(CODE_MERGE_ACCOUNT, other, other.email, Json.obj("from", user.id));
            state.mergeRequests.put(user.id, other.id);
            return Response.ok(Json.obj("title", "Check your email",
                    "message", "We sent a confirmation code to " + other.email + ". Enter it in that account to switch."));
        });

        // ---------------------------------------------------------------- Currency

        router.post("/account/profile/currency", request -> {
            Store.User user = store.authUser(request);
            String currency = request.required("currency").trim().toUpperCase(Locale.ROOT);
            if (!CURRENCIES.contains(currency)) throw ApiError.badRequest("Unknown currency: " + currency);
            user.currency = currency;
            return Response.ok(Json.obj("currency", currency, "message", "Your currency is now " + currency + "."));
        });

        // ---------------------------------------------------------------- Commerce

        router.get("/post/my-commerce", request -> {
            Store.User viewer = store.authUser(request);
            List<JSONObject> items = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.userId == viewer.id && isCommerce(post)) items.add(store.postJson(post, viewer));
            }
            return Response.ok(FeedApi.page(request, items));
        });

        router.get("/post/purchased-commerce", request -> {
            Store.User viewer = store.authUser(request);
            Set<Integer> bought = new LinkedHashSet<>();
            for (WalletApi.Invoice invoice : WalletApi.invoices(store)) {
                if (invoice.toUserId == viewer.id && "digital_goods".equals(invoice.type)
                        && WalletApi.ACCEPTED.equals(invoice.status)) bought.add(invoice.postId);
            }
            for (PostApi.GoodsOrder order : PostApi.state(store).goodsOrders.values()) {
                if (order.buyerId == viewer.id && !order.status.equals("returned")) bought.add(order.postId);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (bought.contains(post.id)) items.add(store.postJson(post, viewer));
            }
            return Response.ok(FeedApi.page(request, items));
        });

        // ---------------------------------------------------------------- Promotions

        router.get("/post/promotion/list/{status}", request -> {
            Store.User viewer = store.authUser(request);
            String status = request.pathParam("status");
            if (!Arrays.asList("active", "paused", "close").contains(status)) {
                throw ApiError.notFound("Unknown promotion list: " + status);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                JSONObject promotion = post.extra.optJSONObject("promotion");
                if (post.userId != viewer.id || promotion == null) continue;
                if (promotionStatus(promotion).equals(status)) items.add(store.postJson(post, viewer));
            }
            return Response.ok(FeedApi.page(request, items));
        });

        // Pauses a running promotion, or resumes a paused one.
        router.put("/post/promotion/{id}/change_pause", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = promotedPost(request, user);
            JSONObject promotion = post.extra.optJSONObject("promotion");
            if (promotion.optBoolean("is_close")) throw ApiError.badRequest("This promotion is closed.");
            Json.put(promotion, "is_paused", !promotion.optBoolean("is_paused"));
            return Response.ok(Json.obj("promotion", promotion, "post_id", post.id));
        });

        // Closes a promotion; the budget it has not spent goes back to its author in PIB.
        router.delete("/post/promotion/{id}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = promotedPost(request, user);
            JSONObject promotion = post.extra.optJSONObject("promotion");
            if (promotion.optBoolean("is_close")) throw ApiError.badRequest("This promotion is already closed.");
            int refund = Math.max(0, promotion.optInt("budget") - promotion.optInt("total_spent"));
            user.addBalance("PIB", BigDecimal.valueOf(refund));
            Json.put(promotion, "is_close", true);
            Json.put(promotion, "is_paused", false);
            return Response.ok(Json.obj("message", "The promotion is closed. " + refund + " PIB went back to your wallet.",
                    "promotion", promotion, "post_id", post.id));
        });

        // The promotion's numbers: what the apps reported for it (DiscoverApi.metrics) and its budget and spend.
        router.get("/post/promotion/statistic/{id}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = promotedPost(request, user);
            JSONObject promotion = post.extra.optJSONObject("promotion");
            Map<String, Integer> counts = new HashMap<>();
            for (DiscoverApi.Metric metric : DiscoverApi.metrics(store)) {
                if (metric.data.optInt("promo_id") != promotion.optInt("id")) continue;
                counts.merge(metric.data.optString("type"), 1, Integer::sum);
            }
            return Response.ok(Json.obj(
                    "id", promotion.optInt("id"),
                    "post_id", post.id,
                    "impression", counts.getOrDefault("impression", 0),
                    "profile_view", counts.getOrDefault("profile_view", 0),
                    "action_button_click", counts.getOrDefault("action_button_click", 0),
                    "budget", promotion.optInt("budget"),
                    "total_spent", promotion.optInt("total_spent"),
                    "impressionSpent", promotion.optInt("impressionSpent"),
                    "actionSpent", promotion.optInt("actionSpent")));
        });

        // ---------------------------------------------------------------- Fundings

        router.get("/funding/{action}", request -> {
            Store.User viewer = store.authUser(request);
            String action = request.pathParam("action");
            List<Store.Post> posts = new ArrayList<>();
            switch (action) {
                case "active":
                case "ended":
                    for (Store.Post post : store.posts()) {
                        JSONObject funding = post.extra.optJSONObject("funding");
                        if (post.userId != viewer.id || funding == null) continue;
                        boolean active = "processing".equals(funding.optString("status"));
                        if (active == action.equals("active")) posts.add(post);
                    }
                    break;
                case "donated":
                    List<PostApi.Donation> donations = new ArrayList<>(PostApi.state(store).donations);
                    Collections.reverse(donations);
                    Set<Integer> seen = new LinkedHashSet<>();
                    for (PostApi.Donation donation : donations) {
                        Store.Post post = store.post(donation.postId);
                        if (donation.userId == viewer.id && post != null && seen.add(post.id)) posts.add(post);
                    }
                    break;
                default:
                    throw ApiError.notFound("Unknown funding list: " + action);
            }
            List<JSONObject> items = new ArrayList<>();
            for (Store.Post post : posts) items.add(store.postJson(post, viewer));
            return Response.ok(FeedApi.page(request, items));
        });

        // The donations to a funding post, newest first: {value, price (the reward's price), user, created_at}.
        router.get("/funding/{id}/contributors", request -> {
            Store.User viewer = store.authUser(request);
            Store.Post post = store.post(request.pathInt("id"));
            if (post == null || post.extra.optJSONObject("funding") == null) throw ApiError.notFound("Funding not found.");
            List<JSONObject> items = new ArrayList<>();
            List<PostApi.Donation> donations = PostApi.state(store).donations;
            for (int i = donations.size() - 1; i >= 0; i--) {
                PostApi.Donation donation = donations.get(i);
                Store.User donor = store.user(donation.userId);
                if (donation.postId != post.id || donor == null) continue;
                JSONObject item = Json.obj("value", donation.sum, "user", store.userJson(donor, viewer),
                        "created_at", Store.isoTime(donation.time));
                if (donation.tier != null) Json.put(item, "price", rewardLabel(donation.tier));
                items.add(item);
            }
            return Response.ok(FeedApi.page(request, items));
        });

        // ---------------------------------------------------------------- Invites and coupons

        router.get("/referral/owner", request -> {
            Store.User user = store.authUser(request);
            return Response.ok(Json.obj("refcode", user.referral, "message", inviteMessage(user),
                    "referral", invitedCode(user)));
        });

        // {referral}: the invite code of the user who invited this one, once.
        router.post("/referral/register", request -> {
            Store.User user = store.authUser(request);
            String code = request.required("referral").trim();
            if (state.invitedBy.containsKey(user.id)) throw ApiError.conflict("You have already registered an invite code.");
            Store.User inviter = null;
            for (Store.User other : store.users()) {
                if (other.referral != null && other.referral.equalsIgnoreCase(code)) inviter = other;
            }
            if (inviter == null) throw ApiError.notFound("This invite code does not exist.");
            if (inviter == user) throw ApiError.badRequest("This is your own invite code.");
            state.invitedBy.put(user.id, inviter.id);
            return Response.ok(Json.obj("message", "You were invited by " + inviter.username + ".",
                    "referral", inviter.referral));
        });

        // {code}
        router.post("/coupon/redeem", request -> {
            Store.User user = store.authUser(request);
            Coupon coupon = state.coupons.get(request.required("code").trim().toUpperCase(Locale.ROOT));
            if (coupon == null) throw ApiError.notFound("This coupon code does not exist.");
            if (coupon.redeemedBy.contains(user.id)) throw ApiError.conflict("You have already used this coupon.");
            if (coupon.left <= 0) throw ApiError.badRequest("This coupon has been used up.");
            user.addBalance(coupon.symbol, coupon.amount);
            coupon.redeemedBy.add(user.id);
            coupon.left--;
            return Response.ok(Json.obj("message", coupon.amount.toPlainString() + " " + coupon.symbol
                    + " was added to your wallet.", "code", coupon.code));
        });

        // ---------------------------------------------------------------- Close friends, muted accounts

        router.post("/user/{username}/friendship/cancel", request -> {
            Store.User viewer = store.authUser(request);
            Store.User friend = store.userByUsername(request.pathParam("username"));
            if (friend == null || !viewer.friends.contains(friend.id)) {
                throw ApiError.notFound("You are not friends with " + request.pathParam("username") + ".");
            }
            viewer.friends.remove(friend.id);
            friend.friends.remove(viewer.id);
            return Response.ok(Json.obj("message", "You are no longer friends with " + friend.username + ".",
                    "user", store.userJson(friend, viewer)));
        });

        // The users the viewer muted, newest first with order=desc.
        router.get("/user/muted-users", request -> {
            Store.User viewer = store.authUser(request);
            List<JSONObject> items = new ArrayList<>();
            for (int id : viewer.muted) {
                Store.User user = store.user(id);
                if (user != null) items.add(store.userJson(user, viewer));
            }
            if ("desc".equalsIgnoreCase(request.query("order"))) Collections.reverse(items);
            return Response.ok(FeedApi.page(request, items));
        });
    }

    // ------------------------------------------------------------------ activity feed

    /** Records what a successful request did to another user (StubServer calls it under the store's lock). */
    private void record(Request request, Response response) {
        if (response.status >= 400 || !request.method.equals("POST") && !request.method.equals("PUT")) return;
        Store.User user = store.optionalUser(request);
        if (user == null) return;
        String path = request.path;
        Matcher m;
        if ((m = FOLLOW.matcher(path)).matches() && request.method.equals("POST")) {
            Store.User target = store.userByUsername(Request.decode(m.group(1)));
            if (target != null) add("add_follower", user, target.id, 0, null);
        } else if ((m = BRUSH_POST.matcher(path)).matches() && request.method.equals("POST")) {
            Store.Post post = store.post(Integer.parseInt(m.group(1)));
            if (post != null) add("upvote", user, post.userId, post.id, String.valueOf(post.upVotes.get(user.id)));
        } else if ((m = COMMENT.matcher(path)).matches()) {
            Store.Post post = store.post(Integer.parseInt(m.group(1)));
            if (post != null && post.userId != user.id) add("comment", user, post.userId, post.id, request.param("body"));
        } else if ((m = FRIENDSHIP.matcher(path)).matches() && request.method.equals("POST")) {
            Store.User other = store.userByUsername(Request.decode(m.group(1)));
            if (other == null) return;
            if (m.group(2).equals("request") && !user.friends.contains(other.id)) add("friend_request", user, other.id, 0, null);
            else add("friend_accepted", user, other.id, 0, null);
        }
    }

    private void add(String type, Store.User from, int toId, int postId, String detail) {
        if (toId == from.id) return;
        State state = state(store);
        state.activities.add(new Activity(store.nextId("activity"), type, from.id, toId, postId, detail, store.now()));
    }

    /** An activity as MyFeedActivity reads it; null when its user or post is gone. */
    private JSONObject activityJson(Activity activity, Store.User viewer) {
        Store.User from = store.user(activity.fromId);
        Store.User to = store.user(activity.toId);
        if (from == null || to == null) return null;
        boolean mine = to.id == viewer.id;
        String whose = mine ? "your" : "@" + to.username + "'s";
        String message;
        String entityType;
        JSONObject entity = null;
        switch (activity.type) {
            case "add_follower":
                message = "@" + from.username + " started following " + (mine ? "you" : "@" + to.username) + ".";
                entityType = mine ? "follower" : "user";
                break;
            case "upvote":
                message = "@" + from.username + " brushed " + whose + " post"
                        + (mine && activity.detail != null ? " with " + activity.detail + " PGB" : "") + ".";
                entityType = "post";
                break;
            case "comment":
                message = "@" + from.username + " commented on " + whose + " post: " + activity.detail;
                entityType = "post";
                break;
            case "friend_request":
                message = "@" + from.username + " sent " + (mine ? "you" : "@" + to.username) + " a friend request.";
                entityType = mine ? "friend" : "user";
                break;
            default:
                message = mine ? "@" + from.username + " accepted your friend request."
                        : "@" + from.username + " and @" + to.username + " are now friends.";
                entityType = mine ? "friend" : "user";
                break;
        }
        if (entityType.equals("post")) {
            Store.Post post = store.post(activity.postId);
            if (post == null) return null;
            JSONArray media = new JSONArray();
            for (Store.Media item : post.media) media.put(store.mediaJson(item));
            entity = Json.obj("id", post.id, "type", post.type, "media", media);
        } else if (entityType.equals("user")) {
            entity = Json.obj("id", to.id, "username", to.username, "avatar", emptyToNull(to.avatar));
        }
        JSONObject userFrom = Json.obj("id", from.id, "username", from.username, "avatar", emptyToNull(from.avatar),
                "interaction_status", store.interactionJson(from, viewer));
        return Json.obj("id", activity.id, "type", activity.type, "entity_type", entityType, "message", message,
                "created_at", Store.isoTime(activity.time), "user_from", userFrom, "entity", entity);
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject settingsJson(Store.User user) {
        JSONObject json = Json.merge(new JSONObject(), DEFAULT_SETTINGS);
        Iterator<String> keys = user.settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (DEFAULT_SETTINGS.has(key)) Json.put(json, key, user.settings.opt(key));
        }
        return json;
    }

    private static boolean isCommerce(Store.Post post) {
        return post.type.equals("digital_goods") || post.type.equals("goods");
    }

    /** active, paused or close. */
    private static String promotionStatus(JSONObject promotion) {
        if (promotion.optBoolean("is_close")) return "close";
        return promotion.optBoolean("is_paused") ? "paused" : "active";
    }

    /** The post whose promotion has the path's id; 404 when there is none, 403 when it is not the user's. */
    private Store.Post promotedPost(Request request, Store.User user) {
        int id = request.pathInt("id");
        for (Store.Post post : store.posts()) {
            JSONObject promotion = post.extra.optJSONObject("promotion");
            if (promotion == null || promotion.optInt("id") != id) continue;
            if (post.userId != user.id) throw ApiError.forbidden("Only the author can manage this promotion.");
            return post;
        }
        throw ApiError.notFound("Promotion not found.");
    }

    private static String rewardLabel(String tier) {
        switch (tier) {
            case "super_early":
                return "Super early bird";
            case "early":
                return "Early bird";
            default:
                return "Regular";
        }
    }

    private static String inviteMessage(Store.User user) {
        return "Join me on the app! Sign up and enter my invite code " + user.referral + ".";
    }

    /** The invite code the user registered, or null. */
    private String invitedCode(Store.User user) {
        Integer inviterId = state(store).invitedBy.get(user.id);
        Store.User inviter = inviterId == null ? null : store.user(inviterId);
        return inviter == null ? null : inviter.referral;
    }

    private static Object emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
