/*
 * Stand-in for the app's backend server (see StubServer): what the author and buyers do with a post: edit, delete, engagement, help requests, promotions, fundings, goods and digital goods orders, the leaderboards and the gift event.
 *
 * Edit and delete: only the author edits (PATCH /post/{id}: atts.caption, place, tags) or deletes a post
 * (DELETE /post, id in the body or the query); deleting costs the author half the post's brushes in PRB.
 *
 * Engagement: the post's brushers and comments (FeedApi), and what its viewers' apps reported to the metrics
 * host (DiscoverApi.metrics): profile views, collects, tag and follow taps, impressions. Only the author sees it.
 *
 * Help: anyone may ask for help on a post that has none yet, paying the reward in PIB (PIN checked); the asker
 * picks one answer, whose writer receives the reward, and the request closes. Answers and their replies are kept
 * here (State.answers); a brush of an answer follows the feed's rules (FeedApi: PGB from the brusher, PRB to the
 * writer, a verified phone, at least FeedApi.MIN_BRUSH, once per answer).
 *
 * Promotion: the author pays the whole budget in PIB (PIN checked); post.extra "promotion" holds it, with the
 * label of its action button.
 *
 * Funding: post.extra "funding" holds the campaign (title, goal, raised, donators, status, dates, rewards).
 * A donation moves PIB from the donor to the author; a reward campaign sells its tiers at their price, super early,
 * early, then regular. The author closes a campaign (POST /funding/stop): succeeded when the goal was reached,
 * failed otherwise (the donations are then paid back).
 *
 * Digital goods: post.extra "commerce" {name, price, is_downloadable, status, ...}. A buyer pays through
 * a wallet invoice (WalletApi: PUT /account/wallet/invoice, type digital_goods, then accept, which calls
 * digitalGoodsPaid: the buyer's room with the seller gets a system message, so the open room shows the purchase).
 * A post's JSON tells its viewer "invoice": {id, status} of the viewer's invoice, and "sales" (the accepted
 * invoices). The seller and the buyers download the media as a zip and see the originals; buyers rate the item
 * once (PUT /post/{id}/feedback).
 *
 * Goods: post.extra "goods" {id, title, price, site, description, status free|booked|sold, is_new}. POST
 * /goods-order takes the price in PIB from the buyer (PIN checked) and books the goods; the order is "waiting". The
 * buyer confirms (the seller is paid, the goods are sold) or asks to return it ("return_requested"); the seller
 * accepts a return (the buyer is paid back, the goods are free again). Each step sets the goods room's
 * "goods_order" {id, status} and posts a system message with the order there (ChatApi). A post's JSON tells its
 * viewer "goods_order_id" (null without an open order of the viewer) and "sales" (the completed orders).
 *
 * Leaderboards: a user's value is the brushes the user's posts received (FeedApi brushes) in the last "days"
 * days (all time without days); winners-posts are the user's brushed posts, most brushed first.
 *
 * Gift event: State.gift is the running event; a purchase takes its price in PIB (PIN checked), at most
 * limit_per_day a day per user, and needs a verified phone (403).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PostApi implements Api {

    /** The action buttons of a promotion to a site: type to label. */
    static final String[][] ACTION_BUTTONS = {
            {"learn_more", "Learn More"},
            {"shop_now", "Shop Now"},
            {"sign_up", "Sign Up"},
            {"book_now", "Book Now"},
            {"contact_us", "Contact Us"},
            {"download", "Download"}
    };

    /** The smallest daily promotion budget, in PIB. */
    public static final int MIN_DAILY_BUDGET = 100;
    /** The longest promotion, in days. */
    public static final int MAX_PROMOTION_DAYS = 30;

    /** A help request on a post. */
    public static class Help {
        public final int id;
        public final int postId;
        public final int userId;
        public final String description;
        public final int reward;
        public final long createdAt;
        public boolean closed;

        Help(int id, int postId, int userId, String description, int reward, long createdAt) {
            this.id = id;
            this.postId = postId;
            this.userId = userId;
            this.description = description;
            this.reward = reward;
            this.createdAt = createdAt;
        }
    }

    /** An answer to a help request, or (parentId != 0) a reply to an answer. */
    public static class Answer extends Remark {
        public final int helpId;

        Answer(int id, int helpId, int parentId, int userId, String body, long createdAt) {
            super(id, parentId, userId, body, createdAt);
            this.helpId = helpId;
        }
    }

    /** A donation to a funding post. */
    public static class Donation {
        public final int postId;
        public final int userId;
        public final int sum;
        /** The reward tier bought ("super_early", "early", "regular"), or null. */
        public final String tier;
        public final long time;

        Donation(int postId, int userId, int sum, String tier, long time) {
            this.postId = postId;
            this.userId = userId;
            this.sum = sum;
            this.tier = tier;
            this.time = time;
        }
    }

    /** A physical goods order. */
    public static class GoodsOrder {
        public final int id;
        public final int postId;
        public final int buyerId;
        public final int sellerId;
        public final int value;
        public final long createdAt;
        /** waiting, completed, return_requested, returned. */
        public String status = "waiting";

        GoodsOrder(int id, int postId, int buyerId, int sellerId, int value, long createdAt) {
            this.id = id;
            this.postId = postId;
            this.buyerId = buyerId;
            this.sellerId = sellerId;
            this.value = value;
            this.createdAt = createdAt;
        }
    }

    /** A rating of bought digital goods. */
    public static class Feedback {
        public final int postId;
        public final int userId;
        public final int rate;
        public final String comment;

        Feedback(int postId, int userId, int rate, String comment) {
            this.postId = postId;
            this.userId = userId;
            this.rate = rate;
            this.comment = comment;
        }
    }

    /** The gift event (GET /gift/event/starbucks); tests change it through state(store).gift. */
    public static class GiftEvent {
        public int pricePib = 300;
        public int limitPerDay = 2;
        public String colorBg = "F3E9DC";
        public String eventTitle = "Coffee gift event";
        public String textTitle = "A coffee for your PIB";
        public String textDescription1 = "Buy a coffee coupon with PIB.";
        public String textDescription2 = "The coupon is sent to your verified phone.";
        public String goodsName = "Caffe Americano Tall";
        /** The goods picture; empty for none. */
        public String goodsImg = "";
    }

    /** One gift bought. */
    public static class GiftPurchase {
        public final int userId;
        public final int price;
        public final String coupon;
        public final long time;

        GiftPurchase(int userId, int price, String coupon, long time) {
            this.userId = userId;
            this.price = price;
            this.coupon = coupon;
            this.time = time;
        }
    }

    /** What this group keeps in the Store. */
    public static class State {
        public final Map<Integer, Help> helps = new LinkedHashMap<>();
        public final Map<Integer, Answer> answers = new LinkedHashMap<>();
        public final List<Donation> donations = new ArrayList<>();
        public final Map<Integer, GoodsOrder> goodsOrders = new LinkedHashMap<>();
        public final List<Feedback> feedbacks = new ArrayList<>();
        public final GiftEvent gift = new GiftEvent();
        public final List<GiftPurchase> giftPurchases = new ArrayList<>();
        /** The line under the leaderboard header (GET /topgroup/banner_message). */
        public String bannerMessage = "Brush the best posts of the day: the top brushed win prizes at midnight.";
    }

    private Store store;
    private StubServer server;

    public static State state(Store store) {
        return store.ext("post", State::new);
    }

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;
        this.server = server;
        State state = state(store);
        store.postViews.add((json, post, viewer) -> addViewerFields(json, post, viewer));

        // ---------------------------------------------------------------- Edit

        // {atts: {caption}, place: {place_id, description, lat, lng}} or {tags: [...]}; an empty place removes it.
        router.patch("/post/{id}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = ownPost(request, user, "edit");
            JSONObject body = request.json();
            if (!body.has("atts") && !body.has("place") && !body.has("tags")) {
                throw ApiError.badRequest("Nothing to change: send atts, place or tags.");
            }
            JSONObject atts = body.optJSONObject("atts");
            if (atts != null && atts.has("caption")) {
                post.caption = atts.optString("caption", "");
                JSONObject extraAtts = post.extra.optJSONObject("atts");
                if (extraAtts != null) Json.put(extraAtts, "caption", post.caption);
            }
            if (body.has("place")) {
                JSONObject place = body.optJSONObject("place");
                if (place == null || place.optString("description", "").trim().isEmpty()) {
                    post.extra.remove("place");
                } else {
                    Json.put(post.extra, "place", Json.obj(
                            "place_id", place.optString("place_id", ""),
                            "description", place.optString("description").trim(),
                            "lat", place.optString("lat", ""),
                            "lng", place.optString("lng", "")));
                }
            }
            if (body.has("tags")) {
                JSONArray tags = body.optJSONArray("tags");
                if (tags == null) throw ApiError.badRequest("The field tags must be a list.");
                Set<String> clean = new LinkedHashSet<>();
                for (int i = 0; i < tags.length(); i++) {
                    String tag = tags.optString(i, "").trim();
                    while (tag.startsWith("#")) tag = tag.substring(1).trim();
                    if (!tag.isEmpty()) clean.add(tag);
                }
                post.tags.clear();
                post.tags.addAll(clean);
            }
            return Response.ok(store.postJson(post, user));
        });

        // ---------------------------------------------------------------- Delete

        // The id comes in the body {id} or, as the app's transport sends no DELETE body, in the query.
        router.delete("/post", request -> {
            Store.User user = store.authUser(request);
            String id = request.required("id");
            Store.Post post;
            try {
                post = store.post(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("Invalid id: " + id);
            }
            if (post == null) throw ApiError.notFound("Post not found.");
            if (post.userId != user.id) throw ApiError.forbidden("Only the author can delete this post.");
            BigDecimal cost = BigDecimal.valueOf(post.upVotesAmount() / 2);
            if (user.balance("PRB").compareTo(cost) < 0) {
                throw ApiError.badRequest("Deleting this post takes " + cost + " PRB; you have " + user.balance("PRB").toPlainString() + ".");
            }
            user.addBalance("PRB", cost.negate());
            store.removePost(post.id);
            return Response.ok(Json.obj("message", "The post has been deleted.", "id", post.id, "spent_prb", cost.intValue()));
        });

        // ---------------------------------------------------------------- Originals of digital goods

        // The token may come in the query (?token=) or as the bearer.
        router.get("/media/original/digital-goods/{fileId}", request -> {
            Store.User user = userOfTokenOrQuery(request);
            Store.Media media = store.media(request.pathParam("fileId"));
            Store.Post post = media == null ? null : postOfMedia(media);
            if (post == null || !post.type.equals("digital_goods")) throw ApiError.notFound("No such digital goods file.");
            if (!hasBought(post, user)) throw ApiError.forbidden("Buy this item to see the original.");
            Store.Media file = original(media);
            return Response.bytes(200, file.mimetype, file.data);
        });

        // ---------------------------------------------------------------- Engagement

        router.get("/post/{id}/engage", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = ownPost(request, user, "see the engagement of");
            return Response.ok(engageJson(post));
        });

        // ---------------------------------------------------------------- Help

        // {description, reward, pin_code}: the asker pays the reward in PIB.
        router.post("/help/{postId}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = store.post(request.pathInt("postId"));
            if (post == null) throw ApiError.notFound("Post not found.");
            WalletApi.checkPin(user, request.param("pin_code"));
            String description = request.param("description");
            if (description == null || description.trim().isEmpty()) throw ApiError.badRequest("Describe what you need help with.");
            int reward = intParam(request, "reward");
            if (reward <= 0) throw ApiError.badRequest("The reward must be more than 0 PIB.");
            for (Help help : state.helps.values()) {
                if (help.postId == post.id) throw ApiError.conflict("This post already has a help request.");
            }
            user.addBalance("PIB", BigDecimal.valueOf(reward).negate());
            Help help = new Help(store.nextId("help"), post.id, user.id, description.trim(), reward, store.now());
            state.helps.put(help.id, help);
            Json.put(post.extra, "help", Json.obj("id", help.id, "reward", help.reward, "closed", false));
            return Response.ok(helpJson(help, user));
        });

        router.get("/help/{helpId}", request -> {
            Store.User user = store.authUser(request);
            return Response.ok(helpJson(help(request), user));
        });

        // Answers newest first (order=desc) or oldest first; each with its replies.
        router.get("/help/{helpId}/answers", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            List<JSONObject> items = new ArrayList<>();
            for (Answer answer : state.answers.values()) {
                if (answer.helpId == help.id && answer.parentId == 0) items.add(answerJson(answer, user));
            }
            return Remark.threadPage(request, items, user, help.userId);
        });

        router.get("/help/answer/{answerId}", request -> {
            Store.User user = store.authUser(request);
            Answer answer = state.answers.get(request.pathInt("answerId"));
            if (answer == null) throw ApiError.notFound("Answer not found.");
            return Response.ok(answerJson(answer, user));
        });

        router.post("/help/{helpId}/answer", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            Answer answer = addAnswer(help, user, 0, request.param("body"));
            return Response.ok(answerJson(answer, user));
        });

        router.post("/help/{helpId}/answer/{answerId}/reply", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            Answer parent = answer(request, help);
            Answer reply = addAnswer(help, user, parent.threadId(), request.param("body"));
            return Response.ok(answerJson(reply, user));
        });

        // The asker picks an answer: its writer receives the reward and the request closes.
        router.post("/help/{helpId}/answer/{answerId}", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            Answer answer = answer(request, help);
            if (help.userId != user.id) throw ApiError.forbidden("Only the one who asked for help picks an answer.");
            if (help.closed) throw ApiError.badRequest("An answer has already been picked.");
            if (answer.parentId != 0) throw ApiError.badRequest("Pick an answer, not a reply.");
            if (answer.userId == user.id) throw ApiError.badRequest("You can't pick your own answer.");
            Store.User writer = store.user(answer.userId);
            if (writer != null) writer.addBalance("PIB", BigDecimal.valueOf(help.reward));
            answer.picked = true;
            help.closed = true;
            Store.Post post = store.post(help.postId);
            if (post != null) Json.put(post.extra, "help", Json.obj("id", help.id, "reward", help.reward, "closed", true));
            return Response.ok(answerJson(answer, user));
        });

        router.delete("/help/{helpId}/answer/{answerId}", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            Answer answer = answer(request, help);
            if (answer.userId != user.id) throw ApiError.forbidden("Only the writer can delete this answer.");
            if (answer.picked) throw ApiError.badRequest("A picked answer stays.");
            Remark.removeWithReplies(state.answers.values(), answer);
            return Response.message("The answer has been deleted.");
        });

        router.post("/help/{helpId}/answer/{answerId}/up-vote", request -> {
            Store.User user = store.authUser(request);
            Help help = help(request);
            Answer answer = answer(request, help);
            int amount = intParam(request, "amount");
            FeedApi.checkMinBrush(amount);
            answer.checkBrush(user, "answer");
            FeedApi.moveBrush(user, store.user(answer.userId), amount);
            answer.upVotes.put(user.id, amount);
            return Response.ok(answerJson(answer, user));
        });

        // ---------------------------------------------------------------- Promotion

        router.get("/post/promotion/action-buttons-list", request -> {
            store.authUser(request);
            JSONArray items = new JSONArray();
            for (String[] button : ACTION_BUTTONS) items.put(Json.obj("type", button[0], "label", button[1]));
            return Response.ok(Json.obj("items", items));
        });

        // {budget (the whole run), duration (days), destination profile|site, site_url, action_button (type), pin_code}
        router.put("/post/{id}/promotion", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = ownPost(request, user, "promote");
            WalletApi.checkPin(user, request.param("pin_code"));
            JSONObject old = post.extra.optJSONObject("promotion");
            if (old != null && !old.optBoolean("is_close")) throw ApiError.conflict("This post is already promoted.");
            int budget = intParam(request, "budget");
            int duration = intParam(request, "duration");
            if (duration < 1 || duration > MAX_PROMOTION_DAYS) {
                throw ApiError.badRequest("A promotion runs 1 to " + MAX_PROMOTION_DAYS + " days.");
            }
            if (budget < MIN_DAILY_BUDGET * duration) {
                throw ApiError.badRequest("The budget must be at least " + MIN_DAILY_BUDGET + " PIB a day.");
            }
            String destination = request.param("destination");
            String siteUrl = "";
            String label = "";
            if ("site".equals(destination)) {
                siteUrl = request.param("site_url") == null ? "" : request.param("site_url").trim();
                if (siteUrl.isEmpty()) throw ApiError.badRequest("Enter the website to promote.");
                label = actionLabel(request.param("action_button"));
                if (label == null) throw ApiError.badRequest("Unknown action button: " + request.param("action_button"));
            } else if (!"profile".equals(destination)) {
                throw ApiError.badRequest("The destination must be profile or site.");
            }
            user.addBalance("PIB", BigDecimal.valueOf(budget).negate());
            JSONObject promotion = Json.obj(
                    "id", store.nextId("promotion"),
                    "budget", budget,
                    "duration", duration,
                    "destination", destination,
                    "is_paused", false,
                    "is_close", false,
                    "action_button", label,
                    "site_url", siteUrl,
                    "impressionSpent", 0,
                    "actionSpent", 0,
                    "total_spent", 0,
                    "created_at", iso(store.now()));
            Json.put(post.extra, "promotion", promotion);
            return Response.ok(Json.obj("promotion", promotion, "post_id", post.id));
        });

        // ---------------------------------------------------------------- Funding

        // {post_id, price (a reward tier's price, for reward campaigns), sum, coin}
        router.post("/funding/donate", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = store.post(intParam(request, "post_id"));
            JSONObject funding = post == null ? null : post.extra.optJSONObject("funding");
            if (funding == null) throw ApiError.notFound("Funding not found.");
            if (!"processing".equals(funding.optString("status"))) throw ApiError.badRequest("This funding is closed.");
            if (post.userId == user.id) throw ApiError.badRequest("You can't donate to your own funding.");
            String coin = request.param("coin");
            if (coin == null || !coin.trim().equalsIgnoreCase("PIB")) throw ApiError.badRequest("Donations are made in PIB.");
            int sum = intParam(request, "sum");
            if (sum <= 0) throw ApiError.badRequest("Enter an amount to donate.");
            String tier = null;
            if (post.type.equals("funding_reward_crowd")) {
                tier = activeTier(funding);
                if (tier == null) throw ApiError.badRequest("All rewards are gone.");
                JSONObject reward = funding.optJSONObject("rewards").optJSONObject(tier);
                int price = request.param("price") == null ? -1 : intParam(request, "price");
                if (price != reward.optInt("price") || sum != price) {
                    throw ApiError.badRequest("The reward now costs " + reward.optInt("price") + " PIB.");
                }
            }
            BigDecimal value = BigDecimal.valueOf(sum);
            if (user.balance("PIB").compareTo(value) < 0) throw ApiError.badRequest("Insufficient PIB balance.");
            user.addBalance("PIB", value.negate());
            Store.User author = store.user(post.userId);
            if (author != null) author.addBalance("PIB", value);
            state.donations.add(new Donation(post.id, user.id, sum, tier, store.now()));
            if (tier != null) takeReward(funding, tier);
            updateFunding(post);
            return Response.ok(Json.obj("message", "Thank you for your support.", "funding", funding));
        });

        // {post_id}: the author closes the campaign.
        router.post("/funding/stop", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = store.post(intParam(request, "post_id"));
            JSONObject funding = post == null ? null : post.extra.optJSONObject("funding");
            if (funding == null) throw ApiError.notFound("Funding not found.");
            if (post.userId != user.id) throw ApiError.forbidden("Only the author can close this funding.");
            if (!"processing".equals(funding.optString("status"))) throw ApiError.badRequest("This funding is already closed.");
            boolean reached = funding.optInt("raised") >= funding.optInt("goal");
            if (!reached) {
                for (Donation donation : state.donations) {
                    if (donation.postId != post.id) continue;
                    Store.User donor = store.user(donation.userId);
                    BigDecimal value = BigDecimal.valueOf(donation.sum);
                    user.addBalance("PIB", value.negate());
                    if (donor != null) donor.addBalance("PIB", value);
                }
            }
            Json.put(funding, "status", reached ? "succeeded" : "failed");
            Json.put(funding, "end_date", iso(store.now()));
            return Response.ok(Json.obj("message", reached ? "The funding is closed." : "The funding is closed and the donations are paid back.",
                    "funding", funding));
        });

        // ---------------------------------------------------------------- Digital goods

        // The media of the item as a zip (the seller's and the buyers' download).
        router.post("/media/download/digital-goods/{postId}", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = store.post(request.pathInt("postId"));
            if (post == null || !post.type.equals("digital_goods")) throw ApiError.notFound("No such digital goods.");
            if (!hasBought(post, user)) throw ApiError.forbidden("Buy this item to download it.");
            JSONObject commerce = post.extra.optJSONObject("commerce");
            if (commerce != null && commerce.has("is_downloadable") && !commerce.optBoolean("is_downloadable")) {
                throw ApiError.forbidden("This item is not downloadable.");
            }
            return Response.bytes(200, "application/zip", zip(post));
        });

        // {comment, rate 1..5}: a buyer rates the item once.
        router.put("/post/{id}/feedback", request -> {
            Store.User user = store.authUser(request);
            Store.Post post = store.post(request.pathInt("id"));
            if (post == null || !post.type.equals("digital_goods")) throw ApiError.notFound("No such digital goods.");
            if (post.userId == user.id || !isBuyer(post, user)) throw ApiError.forbidden("Only a buyer can rate this item.");
            int rate = intParam(request, "rate");
            if (rate < 1 || rate > 5) throw ApiError.badRequest("Choose a rating from 1 to 5 stars.");
            for (Feedback feedback : state.feedbacks) {
                if (feedback.postId == post.id && feedback.userId == user.id) throw ApiError.conflict("You have already rated this item.");
            }
            String comment = request.param("comment");
            state.feedbacks.add(new Feedback(post.id, user.id, rate, comment == null ? "" : comment.trim()));
            return Response.ok(Json.obj("message", "Thank you for your rating.", "rate", rate));
        });

        // ---------------------------------------------------------------- Goods orders

        // {value, coin, post_id, pin_code}
        router.post("/goods-order", request -> {
            Store.User user = store.authUser(request);
            WalletApi.checkPin(user, request.param("pin_code"));
            Store.Post post = store.post(intParam(request, "post_id"));
            JSONObject goods = post == null ? null : post.extra.optJSONObject("goods");
            if (goods == null || !post.type.equals("goods")) throw ApiError.notFound("No such goods.");
            if (post.userId == user.id) throw ApiError.badRequest("You can't buy your own goods.");
            if (!"free".equals(goods.optString("status", "free"))) throw ApiError.conflict("These goods are already sold.");
            String coin = request.param("coin");
            if (coin == null || !coin.trim().equalsIgnoreCase("PIB")) throw ApiError.badRequest("Goods are paid in PIB.");
            int price = (int) Math.round(goods.optDouble("price", 0));
            int value = intParam(request, "value");
            if (value != price) throw ApiError.badRequest("The price is " + price + " PIB.");
            user.addBalance("PIB", BigDecimal.valueOf(value).negate());
            GoodsOrder order = new GoodsOrder(store.nextId("goods_order"), post.id, user.id, post.userId, value, store.now());
            state.goodsOrders.put(order.id, order);
            Json.put(goods, "status", "booked");
            notifyOrder(order, user);
            return Response.ok(goodsOrderJson(order));
        });

        // {order_id}: the buyer received the goods; the seller is paid.
        router.post("/goods-order/confirm", request -> {
            Store.User user = store.authUser(request);
            GoodsOrder order = order(request);
            if (order.buyerId != user.id) throw ApiError.forbidden("Only the buyer confirms the order.");
            if (!"waiting".equals(order.status)) throw ApiError.badRequest("The order is " + order.status + ".");
            order.status = "completed";
            Store.User seller = store.user(order.sellerId);
            if (seller != null) seller.addBalance("PIB", BigDecimal.valueOf(order.value));
            setGoodsStatus(order, "sold");
            notifyOrder(order, user);
            return Response.ok(goodsOrderJson(order));
        });

        // {order_id}: the buyer asks to send the goods back.
        router.post("/goods-order/request/return", request -> {
            Store.User user = store.authUser(request);
            GoodsOrder order = order(request);
            if (order.buyerId != user.id) throw ApiError.forbidden("Only the buyer can return the goods.");
            if (!"waiting".equals(order.status)) throw ApiError.badRequest("The order is " + order.status + ".");
            order.status = "return_requested";
            notifyOrder(order, user);
            return Response.ok(goodsOrderJson(order));
        });

        // {order_id}: the seller takes the goods back; the buyer is paid back.
        router.post("/goods-order/accept/return", request -> {
            Store.User user = store.authUser(request);
            GoodsOrder order = order(request);
            if (order.sellerId != user.id) throw ApiError.forbidden("Only the seller accepts a return.");
            if (!"return_requested".equals(order.status)) throw ApiError.badRequest("No return was asked for this order.");
            order.status = "returned";
            Store.User buyer = store.user(order.buyerId);
            if (buyer != null) buyer.addBalance("PIB", BigDecimal.valueOf(order.value));
            setGoodsStatus(order, "free");
            notifyOrder(order, user);
            return Response.ok(goodsOrderJson(order));
        });

        // ---------------------------------------------------------------- Leaderboards

        // ?page, per_page, days (1: the last day, 7: the last week, none: all time) -> items [{user, value}]
        router.get("/topgroup/leaderbourd", request -> {
            Store.User viewer = store.authUser(request);
            String days = request.query("days");
            long since = 0;
            if (days != null && !days.trim().isEmpty()) {
                int count;
                try {
                    count = Integer.parseInt(days.trim());
                } catch (NumberFormatException e) {
                    throw ApiError.badRequest("Invalid days: " + days);
                }
                if (count < 1) throw ApiError.badRequest("Invalid days: " + days);
                since = store.now() - count * 86400L;
            }
            Map<Integer, Integer> values = new LinkedHashMap<>();
            for (FeedApi.Brush brush : FeedApi.state(store).brushes) {
                if (!brush.target.equals("post") || brush.time < since) continue;
                Store.Post post = store.post(brush.targetId);
                if (post == null) continue;
                values.merge(post.userId, brush.amount, Integer::sum);
            }
            List<Map.Entry<Integer, Integer>> ranked = new ArrayList<>(values.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : ranked) {
                Store.User user = store.user(entry.getKey());
                if (user != null) items.add(Json.obj("user", store.userJson(user, viewer), "value", entry.getValue()));
            }
            return Response.ok(FeedApi.page(request, items));
        });

        router.get("/topgroup/banner_message", request -> {
            store.authUser(request);
            return Response.ok(Json.obj("message", state.bannerMessage));
        });

        // The user's brushed posts, most brushed first ("me": the viewer's).
        router.get("/user/{username}/winners-posts", request -> {
            Store.User viewer = store.authUser(request);
            String name = request.pathParam("username");
            Store.User user = "me".equals(name) ? viewer : store.userByUsername(name);
            if (user == null) throw ApiError.notFound("User not found.");
            List<Store.Post> posts = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (post.userId == user.id && post.upVotesAmount() > 0 && FeedApi.visible(store, post, viewer)) posts.add(post);
            }
            posts.sort((a, b) -> b.upVotesAmount() - a.upVotesAmount());
            List<JSONObject> items = new ArrayList<>();
            for (Store.Post post : posts) items.add(store.postJson(post, viewer));
            return Response.ok(FeedApi.page(request, items));
        });

        // ---------------------------------------------------------------- Gift event

        router.get("/gift/event/starbucks", request -> {
            Store.User user = store.authUser(request);
            GiftEvent gift = state.gift;
            return Response.ok(Json.obj(
                    "billing_price_pib", String.valueOf(gift.pricePib),
                    "billing_price_pib_str", String.format(Locale.ROOT, "%,d PIB", gift.pricePib),
                    "limit_per_day", String.valueOf(gift.limitPerDay),
                    "today_my_purchase_count", String.valueOf(giftsToday(user)),
                    "color_bg", gift.colorBg,
                    "event_title", gift.eventTitle,
                    "text_title", gift.textTitle,
                    "text_description1", gift.textDescription1,
                    "text_description2", gift.textDescription2,
                    "goods", Json.obj("name", gift.goodsName, "goods_img", gift.goodsImg)));
        });

        // {pin_code, billing_price_pib}: the price must be the event's current one.
        router.post("/gift/event/starbucks/purchase", request -> {
            Store.User user = store.authUser(request);
            GiftEvent gift = state.gift;
            if (!user.phoneVerified || user.phone == null || user.phone.isEmpty()) {
                throw ApiError.forbidden("Verify your phone number to receive the coupon.");
            }
            WalletApi.checkPin(user, request.param("pin_code"));
            String price = request.param("billing_price_pib");
            if (price == null || !price.trim().equals(String.valueOf(gift.pricePib))) {
                throw ApiError.badRequest("The price has changed: it is now " + gift.pricePib + " PIB.");
            }
            if (giftsToday(user) >= gift.limitPerDay) {
                throw ApiError.badRequest("You have bought today's " + gift.limitPerDay + " coupons. Come back tomorrow.");
            }
            user.addBalance("PIB", BigDecimal.valueOf(gift.pricePib).negate());
            String coupon = Store.randomToken(9).replaceAll("[^A-Za-z0-9]", "X").toUpperCase(Locale.ROOT).substring(0, 12);
            state.giftPurchases.add(new GiftPurchase(user.id, gift.pricePib, coupon, store.now()));
            return Response.ok(Json.obj("message", "Your " + gift.goodsName + " coupon " + coupon + " has been sent to " + user.phone + ".",
                    "coupon", coupon));
        });
    }

    // ------------------------------------------------------------------ posts

    private Store.Post ownPost(Request request, Store.User user, String action) {
        Store.Post post = store.post(request.pathInt("id"));
        if (post == null) throw ApiError.notFound("Post not found.");
        if (post.userId != user.id) throw ApiError.forbidden("Only the author can " + action + " this post.");
        return post;
    }

    private Store.Post postOfMedia(Store.Media media) {
        for (Store.Post post : store.posts()) {
            if (post.media.contains(media)) return post;
        }
        return null;
    }

    private Store.User userOfTokenOrQuery(Request request) {
        String token = request.query("token");
        if (token != null && !token.isEmpty()) {
            return store.user(store.sessionByBearer(token).userId);
        }
        return store.authUser(request);
    }

    /** Fields a post's JSON has for its viewer: the viewer's purchase of digital goods and order of goods. */
    private void addViewerFields(JSONObject json, Store.Post post, Store.User viewer) {
        if (post.type.equals("digital_goods")) {
            WalletApi.Invoice invoice = viewer == null ? null : WalletApi.invoiceForPost(store, post.id, viewer);
            if (invoice != null) Json.put(json, "invoice", Json.obj("id", invoice.id, "status", invoice.status));
            Json.put(json, "sales", sales(post));
        }
        if (post.type.equals("goods")) {
            Json.put(json, "sales", sales(post));
            GoodsOrder order = viewer == null ? null : openOrder(post, viewer);
            Json.put(json, "goods_order_id", order == null ? null : order.id);
        }
    }

    // ------------------------------------------------------------------ engagement

    private JSONObject engageJson(Store.Post post) {
        int upVote = post.upVotes.size();
        int comment = FeedApi.topComments(store, post).size();
        int collect = 0, tag = 0, following = 0, profileView = 0, impression = 0;
        for (JSONObject metric : metrics(post)) {
            switch (metric.optString("type")) {
                case "collect": collect++; break;
                case "tag": tag++; break;
                case "following": following++; break;
                case "profile_view": profileView++; break;
                case "impression": impression++; break;
                default: break;
            }
        }
        JSONObject engage = Json.obj("profile_view", profileView, "up_vote", upVote, "comment", comment,
                "collect", collect, "tag", tag, "following", following, "impression", impression);
        return Json.obj("engage", engage, "engage_sum", upVote + comment + collect + tag + following);
    }

    /** The impressions the app sent for a post (POST {metrics}/metric, DiscoverApi), as their JSON. */
    private List<JSONObject> metrics(Store.Post post) {
        List<JSONObject> list = new ArrayList<>();
        for (DiscoverApi.Metric metric : DiscoverApi.metrics(store)) {
            if (metric.data.optInt("post_id") == post.id) list.add(metric.data);
        }
        return list;
    }

    // ------------------------------------------------------------------ help

    private Help help(Request request) {
        Help help = state(store).helps.get(request.pathInt("helpId"));
        if (help == null) throw ApiError.notFound("Help request not found.");
        return help;
    }

    private Answer answer(Request request, Help help) {
        Answer answer = state(store).answers.get(request.pathInt("answerId"));
        if (answer == null || answer.helpId != help.id) throw ApiError.notFound("Answer not found.");
        return answer;
    }

    private Answer addAnswer(Help help, Store.User user, int parentId, String body) {
        String text = body == null ? "" : body.trim();
        if (text.isEmpty()) throw ApiError.badRequest("The answer is empty.");
        if (help.closed && parentId == 0) throw ApiError.badRequest("This help request is closed.");
        Answer answer = new Answer(store.nextId("answer"), help.id, parentId, user.id, text, store.now());
        state(store).answers.put(answer.id, answer);
        return answer;
    }

    private JSONObject helpJson(Help help, Store.User viewer) {
        Store.User asker = store.user(help.userId);
        return Json.obj("id", help.id, "post_id", help.postId, "description", help.description, "reward", help.reward,
                "closed", help.closed, "created_at", iso(help.createdAt),
                "user", asker == null ? null : store.userJson(asker, viewer));
    }

    /** An answer as ParseUtility.commentsModel reads it; an answer carries its replies. */
    private JSONObject answerJson(Answer answer, Store.User viewer) {
        return answer.json(store, viewer, state(store).answers.values());
    }

    // ------------------------------------------------------------------ promotion

    private static String actionLabel(String type) {
        for (String[] button : ACTION_BUTTONS) {
            if (button[0].equals(type)) return button[1];
        }
        return null;
    }

    // ------------------------------------------------------------------ funding

    private static final String[] TIERS = {"super_early", "early", "regular"};

    /** The reward tier on sale: the first active one with rewards left. */
    private static String activeTier(JSONObject funding) {
        JSONObject rewards = funding.optJSONObject("rewards");
        if (rewards == null) return null;
        for (String tier : TIERS) {
            JSONObject reward = rewards.optJSONObject(tier);
            if (reward != null && reward.optBoolean("is_active") && (tier.equals("regular") || reward.optInt("left") > 0)) return tier;
        }
        return null;
    }

    /** One reward of a tier sold: a limited tier sold out hands over to the next. */
    private static void takeReward(JSONObject funding, String tier) {
        JSONObject rewards = funding.optJSONObject("rewards");
        JSONObject reward = rewards.optJSONObject(tier);
        if (tier.equals("regular")) {
            Json.put(reward, "left", reward.optInt("left") + 1); // the regular tier counts its pledges
            return;
        }
        Json.put(reward, "left", reward.optInt("left") - 1);
        if (reward.optInt("left") > 0) return;
        Json.put(reward, "is_active", false);
        for (int i = 0; i < TIERS.length; i++) {
            if (TIERS[i].equals(tier) && i + 1 < TIERS.length) {
                JSONObject next = rewards.optJSONObject(TIERS[i + 1]);
                if (next != null) Json.put(next, "is_active", true);
            }
        }
    }

    /** raised, donators and current_price from the donations. */
    private void updateFunding(Store.Post post) {
        JSONObject funding = post.extra.optJSONObject("funding");
        int raised = 0;
        Set<Integer> donors = new LinkedHashSet<>();
        for (Donation donation : state(store).donations) {
            if (donation.postId != post.id) continue;
            raised += donation.sum;
            donors.add(donation.userId);
        }
        Json.put(funding, "raised", raised);
        Json.put(funding, "donators", donors.size());
        String tier = activeTier(funding);
        if (tier != null) {
            JSONObject reward = funding.optJSONObject("rewards").optJSONObject(tier);
            Json.put(funding, "current_price", Json.obj("price", reward.optInt("price"), "amount_left", reward.optInt("left")));
        }
    }

    // ------------------------------------------------------------------ digital goods

    /**
     * A digital goods invoice was paid (WalletApi's accept): the buyer's room with the seller gets a system message
     * from the server, which tells the open room that the item is bought.
     */
    public static void digitalGoodsPaid(Store store, StubServer server, WalletApi.Invoice invoice) {
        Store.Post post = store.post(invoice.postId);
        Store.User buyer = store.user(invoice.toUserId);
        if (post == null || buyer == null || !post.type.equals(ChatApi.DIGITAL_GOODS)) return;
        ChatApi.Room room = ChatApi.openGoodsRoom(store, buyer, post, ChatApi.DIGITAL_GOODS);
        invoice.roomId = room.id;
        JSONObject commerce = post.extra.optJSONObject("commerce");
        String name = commerce == null ? "the item" : commerce.optString("name");
        ChatApi.post(store, server.chat(), room, 0, buyer.id, "system", Json.obj(
                "text", "@" + buyer.username + " bought " + name + " for " + invoice.value.toPlainString() + " " + invoice.symbol + ".",
                "type", "digital_goods_purchased", "to_user_id", buyer.id));
    }

    /** True when the user paid a digital goods invoice for the post (WalletApi). */
    private boolean isBuyer(Store.Post post, Store.User user) {
        WalletApi.Invoice invoice = WalletApi.invoiceForPost(store, post.id, user);
        return invoice != null && WalletApi.ACCEPTED.equals(invoice.status);
    }

    /** How many buyers paid for digital goods, or received goods. */
    private int sales(Store.Post post) {
        int count = 0;
        if (post.type.equals("digital_goods")) {
            for (WalletApi.Invoice invoice : WalletApi.invoices(store)) {
                if (invoice.postId == post.id && "digital_goods".equals(invoice.type) && WalletApi.ACCEPTED.equals(invoice.status)) count++;
            }
        } else {
            for (GoodsOrder order : state(store).goodsOrders.values()) {
                if (order.postId == post.id && order.status.equals("completed")) count++;
            }
        }
        return count;
    }

    /** The seller, or a buyer. */
    private boolean hasBought(Store.Post post, Store.User user) {
        return post.userId == user.id || isBuyer(post, user);
    }

    /** The original uploaded beside a media item of digital goods (CreateApi), or the item itself. */
    private Store.Media original(Store.Media media) {
        Store.Media original = CreateApi.original(store, media);
        return original != null ? original : media;
    }

    /** The originals of the item's media in a zip. */
    private byte[] zip(Store.Post post) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Store.Media media : post.media) {
                Store.Media file = original(media);
                zip.putNextEntry(new ZipEntry(file.name));
                zip.write(file.data);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ goods

    private GoodsOrder order(Request request) {
        GoodsOrder order = state(store).goodsOrders.get(intParam(request, "order_id"));
        if (order == null) throw ApiError.notFound("Order not found.");
        return order;
    }

    /** The viewer's latest order of a goods post that is not returned, or null. */
    public static GoodsOrder openOrder(Store store, Store.Post post, Store.User viewer) {
        GoodsOrder found = null;
        for (GoodsOrder order : state(store).goodsOrders.values()) {
            if (order.postId == post.id && (order.buyerId == viewer.id || order.sellerId == viewer.id)
                    && !order.status.equals("returned")) {
                found = order;
            }
        }
        return found;
    }

    private GoodsOrder openOrder(Store.Post post, Store.User viewer) {
        GoodsOrder order = openOrder(store, post, viewer);
        return order != null && order.buyerId == viewer.id ? order : null;
    }

    /** An order as the chat room reads it: {id, status, value, post_id, buyer_id, seller_id}. */
    public static JSONObject goodsOrderJson(GoodsOrder order) {
        return Json.obj("id", order.id, "status", order.status, "value", order.value, "post_id", order.postId,
                "buyer_id", order.buyerId, "seller_id", order.sellerId);
    }

    private void setGoodsStatus(GoodsOrder order, String status) {
        Store.Post post = store.post(order.postId);
        JSONObject goods = post == null ? null : post.extra.optJSONObject("goods");
        if (goods != null) Json.put(goods, "status", status);
    }

    /**
     * Tells the goods room of the order (ChatApi) that the order changed: the room's "goods_order" and a system
     * message from the server with the order, which the members' sockets receive.
     */
    private void notifyOrder(GoodsOrder order, Store.User by) {
        Store.Post post = store.post(order.postId);
        Store.User buyer = store.user(order.buyerId);
        Store.User seller = store.user(order.sellerId);
        if (post == null || buyer == null || seller == null) return;
        ChatApi.Room room = ChatApi.openGoodsRoom(store, buyer, post, ChatApi.GOODS);
        JSONObject goods = post.extra.optJSONObject("goods");
        String title = goods == null ? "the goods" : goods.optString("title");
        String text;
        switch (order.status) {
            case "waiting":
                text = "@" + buyer.username + " paid " + order.value + " PIB for " + title + ". @" + seller.username
                        + " sends it; confirm the order when it arrives.";
                break;
            case "completed":
                text = "@" + buyer.username + " confirmed the order. " + order.value + " PIB went to @" + seller.username + ".";
                break;
            case "return_requested":
                text = "@" + buyer.username + " asked to return " + title + ".";
                break;
            default:
                text = "@" + seller.username + " took " + title + " back. " + order.value + " PIB went back to @" + buyer.username + ".";
                break;
        }
        int to = by.id == buyer.id ? seller.id : buyer.id;
        Json.put(room.extra, "goods_order", Json.obj("id", order.id, "status", order.status));
        ChatApi.post(store, server.chat(), room, 0, to, "system", Json.obj("text", text, "type", "goods_order_" + order.status,
                "to_user_id", to, "order", Json.obj("id", order.id, "status", order.status)));
    }

    // ------------------------------------------------------------------ gift event

    private int giftsToday(Store.User user) {
        LocalDate today = LocalDate.now(ZoneId.of("UTC"));
        int count = 0;
        for (GiftPurchase purchase : state(store).giftPurchases) {
            if (purchase.userId != user.id) continue;
            if (java.time.Instant.ofEpochSecond(purchase.time).atZone(ZoneId.of("UTC")).toLocalDate().equals(today)) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ helpers

    private static int intParam(Request request, String name) {
        String value = request.required(name);
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Invalid " + name + ": " + value);
        }
    }

    /** Epoch seconds as the app's dates read them: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). */
    public static String iso(long epochSeconds) {
        return Store.isoTime(epochSeconds);
    }
}
