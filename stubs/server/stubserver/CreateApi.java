/*
 * Stand-in for the app's backend server (see StubServer): creating posts: uuids, media uploads, categories, teams, tags, and the post itself.
 *
 * A post is made in steps: GET /post/uuid gives the post its uuid, GET /media/uuid one uuid per file, PUT
 * /media uploads each file under its uuid and the post's uuid, and PUT /post publishes the post with the uuids of its
 * media. Uuids are the signed-in user's: another user's uuid, a uuid used twice or media uploaded for another post
 * are refused. The post is stored in the Store (Store.newPost), so every list of posts shows it.
 *
 * Teams and categories of crowdfunding and charity campaigns live here too, as do the tag search (GET /tag),
 * the place search (GET /location, a small list of places plus the places of posts) and the AI tag bot of the post
 * editor (POST /openai/instance/message), which composes its replies from the user's words and the tags of
 * the stored posts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CreateApi implements Api {

    /** The post types PUT /post takes. */
    static final List<String> POST_TYPES = Arrays.asList(
            "media", "digital_goods", "goods", "funding_charity", "funding_crowd", "funding_reward_crowd");

    /** Longest caption (Constants.MAX_POST_DESCRIPTION_COUNT of the app). */
    static final int MAX_CAPTION = 800;

    /** A uuid given by GET /post/uuid or GET /media/uuid. */
    static class Issued {
        final int userId;
        /** For a media uuid: the uploaded file and the post uuid it was uploaded for; null until uploaded. */
        Store.Media media;
        Store.Media original;
        String postUuid;
        /** For a post uuid: the post once published. */
        Store.Post post;

        Issued(int userId) {
            this.userId = userId;
        }
    }

    /** A funding team (PUT /team) with its campaign. */
    public static class Team {
        public final int id;
        public final int ownerId;
        public final String type;
        public final String name;
        public final String logo;
        public final long createdAt;
        public final Set<Integer> members = new LinkedHashSet<>();
        /** The campaign as posts carry it under "funding" (title, goal, raised, category, rewards, ...). */
        public final JSONObject campaign;

        Team(int id, int ownerId, String type, String name, String logo, long createdAt, JSONObject campaign) {
            this.id = id;
            this.ownerId = ownerId;
            this.type = type;
            this.name = name;
            this.logo = logo;
            this.createdAt = createdAt;
            this.campaign = campaign;
            members.add(ownerId);
        }
    }

    static class State {
        final Map<String, Issued> postUuids = new HashMap<>();
        final Map<String, Issued> mediaUuids = new HashMap<>();
        final Map<Integer, Team> teams = new LinkedHashMap<>();
        /** Category id to {id, name, type}. */
        final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
        /** place_id to {place_id, description, lat, lng}. */
        final Map<String, JSONObject> places = new LinkedHashMap<>();
    }

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;

        // A uuid for the post being made, and one for each of its files.
        router.get("/post/uuid", request -> issue(request, state().postUuids));
        router.get("/media/uuid", request -> issue(request, state().mediaUuids));

        // Multipart part media (a JPEG or an MP4; digital goods add part original_media), form uuid, post_uuid.
        router.put("/media", request -> {
            Store.User user = store.authUser(request);
            String uuid = request.required("uuid").trim();
            String postUuid = request.required("post_uuid").trim();
            Issued issued = state().mediaUuids.get(uuid);
            if (issued == null || issued.userId != user.id) throw ApiError.badRequest("Unknown media uuid: " + uuid);
            if (issued.media != null) throw ApiError.conflict("This media was already uploaded.");
            Issued post = state().postUuids.get(postUuid);
            if (post == null || post.userId != user.id) throw ApiError.badRequest("Unknown post uuid: " + postUuid);
            if (post.post != null) throw ApiError.conflict("This post was already published.");
            Request.Part part = request.part("media");
            if (part == null || !part.isFile() || part.data.length == 0) throw ApiError.badRequest("The field media is required.");
            String type = mediaType(part);
            Request.Part original = request.part("original_media");
            if (original != null && (!original.isFile() || original.data.length == 0)) original = null;
            String originalType = original == null ? null : mediaType(original);
            issued.media = store.putMedia(user, part.data, type, part.filename);
            if (original != null) issued.original = store.putMedia(user, original.data, originalType, original.filename);
            issued.postUuid = postUuid;
            return Response.ok(Json.put(store.mediaJson(issued.media), "uuid", uuid));
        });

        // Publishes the post.
        router.put("/post", request -> {
            Store.User user = store.authUser(request);
            return Response.ok(store.postJson(publish(user, request.json()), user));
        });

        // ?search=<text> -> items[].{id, tag, posted}, the most used first.
        router.get("/tag", request -> {
            String search = clean(request.query("search")).toLowerCase(Locale.ROOT);
            Map<String, String> names = new LinkedHashMap<>();
            for (Store.Post post : store.posts()) {
                for (String tag : post.tags) {
                    String key = tag.toLowerCase(Locale.ROOT);
                    if (key.contains(search) && !names.containsKey(key)) names.put(key, tag);
                }
            }
            List<JSONObject> items = new ArrayList<>();
            for (String tag : names.values()) {
                items.add(Json.obj("id", store.tagId(tag), "tag", tag, "posted", store.tagPosted(tag)));
            }
            items.sort((a, b) -> b.optInt("posted") != a.optInt("posted")
                    ? b.optInt("posted") - a.optInt("posted") : a.optString("tag").compareToIgnoreCase(b.optString("tag")));
            if (items.size() > 30) items = items.subList(0, 30);
            return Response.ok(Json.obj("items", Json.arr(items), "total", items.size()));
        });

        // ?search=<text> -> [{place_id, description, lat, lng}].
        router.get("/location", request -> {
            String search = clean(request.query("search")).toLowerCase(Locale.ROOT);
            if (search.isEmpty()) throw ApiError.badRequest("The field search is required.");
            JSONArray items = new JSONArray();
            for (JSONObject place : state().places.values()) {
                if (place.optString("description").toLowerCase(Locale.ROOT).contains(search)) items.put(place);
                if (items.length() >= 20) break;
            }
            return Response.ok(items);
        });

        // ?type=charity|crowd -> {all: [{id, name}]}.
        router.get("/category", request -> {
            String type = clean(request.query("type"));
            if (!type.equals("charity") && !type.equals("crowd")) throw ApiError.badRequest("Unknown category type: " + type);
            JSONArray all = new JSONArray();
            for (JSONObject category : state().categories.values()) {
                if (category.optString("type").equals(type)) all.put(Json.obj("id", category.optInt("id"), "name", category.optString("name")));
            }
            return Response.ok(Json.obj("all", all));
        });

        // ?page&per_page&type=charity|crowd -> the teams running that kind of campaign.
        router.get("/team", request -> {
            store.authUser(request);
            String type = clean(request.query("type"));
            int page = Math.max(1, request.queryInt("page", 1));
            int perPage = Math.max(1, request.queryInt("per_page", 15));
            List<Team> teams = new ArrayList<>();
            for (Team team : state().teams.values()) {
                if (type.isEmpty() || kind(team.type).equals(type)) teams.add(team);
            }
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(teams.size(), page * perPage); i++) items.put(teamJson(teams.get(i)));
            return Response.ok(Json.obj("items", items, "total", teams.size(), "page", page, "per_page", perPage));
        });

        // Multipart part logo, form type, name, campaign[title|raising_for|goal|category_id], rewards[...].
        router.put("/team", request -> {
            Store.User user = store.authUser(request);
            String type = request.required("type").trim();
            if (!type.startsWith("funding_") || !POST_TYPES.contains(type)) throw ApiError.badRequest("Unknown campaign type: " + type);
            String name = request.required("name").trim();
            for (Team team : state().teams.values()) {
                if (team.name.equalsIgnoreCase(name)) throw ApiError.conflict("A team with this name already exists.");
            }
            Request.Part logo = request.part("logo");
            if (logo == null || !logo.isFile() || logo.data.length == 0) throw ApiError.badRequest("The field logo is required.");
            JSONObject campaign = Json.obj(
                    "category_id", request.param("campaign[category_id]"),
                    "title", request.param("campaign[title]"),
                    "goal", request.param("campaign[goal]"),
                    "raising_for", request.param("campaign[raising_for]"));
            JSONObject rewards = null;
            if (type.equals("funding_reward_crowd") && request.param("rewards[price]") != null) {
                rewards = new JSONObject();
                for (String key : new String[]{"price", "early_price", "early_amount", "super_early_price", "super_early_amount"}) {
                    Json.put(rewards, key, request.param("rewards[" + key + "]"));
                }
            }
            JSONObject funding = funding(type, campaign, rewards);
            Store.Media media = store.putMedia(user, logo.data, mediaType(logo), logo.filename);
            Team team = new Team(store.nextId("team"), user.id, type, name, media.url, store.now(), funding);
            state().teams.put(team.id, team);
            refreshTeam(team);
            return Response.ok(teamJson(team));
        });

        // The AI tag bot of the post editor: {type: hello | tag | general, message} -> {text}.
        router.post("/openai/instance/message", request -> {
            Store.User user = store.authUser(request);
            String type = clean(request.param("type"));
            String message = clean(request.param("message"));
            if (!type.equals("hello") && message.isEmpty()) throw ApiError.badRequest("The message is empty.");
            String text;
            if (type.equals("hello")) text = hello(user);
            else if (type.equals("tag")) text = tagReply(message);
            else text = generalReply(message);
            return Response.ok(Json.obj("type", type, "text", text, "created_at", Store.isoTime(store.now())));
        });
    }

    // ------------------------------------------------------------------ state

    State state() {
        return store.ext("create", this::newState);
    }

    private State newState() {
        State state = new State();
        String[][] categories = {
                {"charity", "Animals"}, {"charity", "Children"}, {"charity", "Education"}, {"charity", "Environment"},
                {"charity", "Health"}, {"charity", "Disaster relief"},
                {"crowd", "Art"}, {"crowd", "Music"}, {"crowd", "Film"}, {"crowd", "Games"}, {"crowd", "Technology"},
                {"crowd", "Design"}};
        for (int i = 0; i < categories.length; i++) {
            state.categories.put(i + 1, Json.obj("id", i + 1, "name", categories[i][1], "type", categories[i][0]));
        }
        String[][] places = {
                {"Seoul, South Korea", "37.5665", "126.9780"}, {"Busan, South Korea", "35.1796", "129.0756"},
                {"Incheon, South Korea", "37.4563", "126.7052"}, {"Jeju, South Korea", "33.4996", "126.5312"},
                {"Tokyo, Japan", "35.6762", "139.6503"}, {"Osaka, Japan", "34.6937", "135.5023"},
                {"Seattle, WA, USA", "47.6062", "-122.3321"}, {"New York, NY, USA", "40.7128", "-74.0060"},
                {"San Francisco, CA, USA", "37.7749", "-122.4194"}, {"London, UK", "51.5074", "-0.1278"},
                {"Paris, France", "48.8566", "2.3522"}, {"Berlin, Germany", "52.5200", "13.4050"},
                {"Sydney, Australia", "-33.8688", "151.2093"}, {"Singapore", "1.3521", "103.8198"},
                {"Hong Kong", "22.3193", "114.1694"}, {"Bangkok, Thailand", "13.7563", "100.5018"}};
        for (String[] place : places) {
            String id = "place." + UUID.nameUUIDFromBytes(place[0].getBytes(StandardCharsets.UTF_8));
            state.places.put(id, Json.obj("place_id", id, "description", place[0],
                    "lat", Double.parseDouble(place[1]), "lng", Double.parseDouble(place[2])));
        }
        return state;
    }

    /** The team with this id, or null (for other groups that show a team's campaign). */
    public static Team team(Store store, int id) {
        CreateApi api = new CreateApi();
        api.store = store;
        return api.state().teams.get(id);
    }

    /** The original file uploaded beside a media item (part original_media of digital goods), or null. */
    public static Store.Media original(Store store, Store.Media media) {
        CreateApi api = new CreateApi();
        api.store = store;
        for (Issued issued : api.state().mediaUuids.values()) {
            if (issued.media == media) return issued.original;
        }
        return null;
    }

    /**
     * Makes a team with its campaign as PUT /team does (for tests and other groups that need a team to exist),
     * without a logo.
     */
    public static Team newTeam(Store store, Store.User owner, String type, String name, String title, int goal, int categoryId) {
        CreateApi api = new CreateApi();
        api.store = store;
        JSONObject funding = api.funding(type, Json.obj("category_id", categoryId, "title", title, "goal", goal, "raising_for", ""), null);
        Team team = new Team(store.nextId("team"), owner.id, type, name, "", store.now(), funding);
        api.state().teams.put(team.id, team);
        api.refreshTeam(team);
        return team;
    }

    private Response issue(Request request, Map<String, Issued> uuids) {
        Store.User user = store.authUser(request);
        String uuid = UUID.randomUUID().toString();
        uuids.put(uuid, new Issued(user.id));
        return Response.ok(Json.obj("uuid", uuid));
    }

    // ------------------------------------------------------------------ publishing

    private Store.Post publish(Store.User user, JSONObject body) {
        String uuid = clean(body.optString("uuid"));
        Issued issued = state().postUuids.get(uuid);
        if (issued == null || issued.userId != user.id) throw ApiError.badRequest("Unknown post uuid: " + uuid);
        if (issued.post != null) throw ApiError.conflict("This post was already published.");
        String type = clean(body.optString("type"));
        if (!POST_TYPES.contains(type)) throw ApiError.badRequest("Unknown post type: " + type);

        JSONObject atts = body.optJSONObject("atts");
        String caption = atts == null ? "" : clean(atts.optString("caption"));
        String datatype = atts == null ? "" : clean(atts.optString("datatype"));
        if (caption.length() > MAX_CAPTION) throw ApiError.badRequest("The caption is longer than " + MAX_CAPTION + " characters.");

        List<Store.Media> media = new ArrayList<>();
        JSONArray mediaUuids = body.optJSONArray("media");
        for (int i = 0; mediaUuids != null && i < mediaUuids.length(); i++) {
            media.add(findMedia(user, uuid, clean(mediaUuids.optString(i))));
        }
        // A post without a datatype (the app sends none for a new post) is a text post when it has no media.
        if (datatype.isEmpty()) datatype = media.isEmpty() ? "DT_TEXT" : "DT_MEDIA";
        if (media.isEmpty() && (!type.equals("media") || !datatype.equals("DT_TEXT"))) {
            throw ApiError.badRequest("Add a photo or a video to the post.");
        }
        if (media.isEmpty() && caption.isEmpty()) throw ApiError.badRequest("Write something to post.");

        JSONObject extra = new JSONObject();
        if (type.equals("digital_goods")) Json.put(extra, "commerce", commerce(user, body.optJSONObject("commerce")));
        if (type.equals("goods")) Json.put(extra, "goods", goods(body.optJSONObject("goods")));
        Team team = null;
        if (type.startsWith("funding_")) {
            if (body.has("team_id")) {
                team = state().teams.get(body.optInt("team_id"));
                if (team == null) throw ApiError.notFound("No such team.");
                if (!team.type.equals(type)) throw ApiError.badRequest("The team runs another kind of campaign.");
                Json.put(extra, "funding", team.campaign);
            } else {
                JSONObject campaign = body.optJSONObject("campaign");
                if (campaign == null) throw ApiError.badRequest("The field campaign is required.");
                Json.put(extra, "funding", funding(type, campaign, type.equals("funding_reward_crowd") ? body.optJSONObject("rewards") : null));
            }
        }
        JSONObject config = body.optJSONObject("config");
        if (config != null && datatype.equals("DT_TEXT")) Json.put(extra, "config", config);
        JSONObject place = place(body.optJSONObject("place"));
        if (place != null) Json.put(extra, "place", place);

        Store.Post post = store.newPost(user, type);
        post.caption = caption;
        post.datatype = datatype;
        post.media.addAll(media);
        post.tags.addAll(tags(body.optJSONArray("tags")));
        Json.merge(post.extra, extra);
        if (team != null && team.members.add(user.id)) refreshTeam(team);
        issued.post = post;
        return post;
    }

    /** A media uuid the user uploaded for this post, or one of the user's stored media such as an AI image. */
    private Store.Media findMedia(Store.User user, String postUuid, String mediaUuid) {
        Issued issued = state().mediaUuids.get(mediaUuid);
        if (issued != null && issued.userId == user.id) {
            if (issued.media == null) throw ApiError.badRequest("The media " + mediaUuid + " was not uploaded.");
            if (!postUuid.equals(issued.postUuid)) throw ApiError.badRequest("The media " + mediaUuid + " belongs to another post.");
            return issued.media;
        }
        Store.Media stored = mediaUuid.isEmpty() ? null : store.mediaByUuid(mediaUuid);
        if (stored != null && (stored.ownerId == user.id || stored.ownerId == 0)) return stored;
        throw ApiError.badRequest("Unknown media uuid: " + mediaUuid);
    }

    private JSONObject commerce(Store.User user, JSONObject commerce) {
        if (commerce == null) throw ApiError.badRequest("The field commerce is required.");
        String name = clean(commerce.optString("name"));
        int price = commerce.optInt("price", -1);
        if (price < 0) throw ApiError.badRequest("The price is not valid.");
        if (price > 0 && name.isEmpty()) throw ApiError.badRequest("Enter a title for the goods on sale.");
        int limit = user.level <= 5 ? 10000 : user.level <= 10 ? 50000 : 100000;
        if (price >= limit) throw ApiError.badRequest("At level " + user.level + " the price must be below " + limit + ".");
        JSONObject json = Json.obj("name", name, "price", price, "discount", commerce.optInt("discount"),
                "limit", commerce.optInt("limit"), "status", price > 0 ? "success" : "none");
        for (String key : new String[]{"is_commercial", "is_editorial_use", "is_loyalty_free", "is_exclusive", "is_downloadable"}) {
            Json.put(json, key, commerce.optBoolean(key));
        }
        return json;
    }

    private JSONObject goods(JSONObject goods) {
        if (goods == null) throw ApiError.badRequest("The field goods is required.");
        String title = clean(goods.optString("title"));
        if (title.isEmpty()) throw ApiError.badRequest("Enter a title for the goods.");
        String price = clean(goods.optString("price"));
        if (!price.matches("\\d+(\\.\\d+)?")) throw ApiError.badRequest("The price is not valid.");
        return Json.obj("id", store.nextId("goods"), "title", title, "price", price, "is_new", goods.optInt("is_new") == 1,
                "site", clean(goods.optString("site")), "description", clean(goods.optString("description")), "status", "free");
    }

    /** A campaign as posts carry it under "funding"; rewards (funding_reward_crowd) as three tiers. */
    private JSONObject funding(String type, JSONObject campaign, JSONObject rewards) {
        String title = clean(campaign.optString("title"));
        if (title.isEmpty()) throw ApiError.badRequest("Enter a title for the campaign.");
        int goal = campaign.optInt("goal");
        if (goal <= 0) throw ApiError.badRequest("The goal must be more than 0.");
        JSONObject category = state().categories.get(campaign.optInt("category_id"));
        if (category == null || !category.optString("type").equals(kind(type))) throw ApiError.badRequest("Choose a category.");
        long now = store.now();
        JSONObject funding = Json.obj(
                "title", title,
                "raising_for", clean(campaign.optString("raising_for")),
                "goal", goal,
                "raised", 0,
                "category", Json.obj("id", category.optInt("id"), "name", category.optString("name")),
                "tags", category.optString("name"),
                "donators", 0,
                "status", "processing",
                "start_date", Store.isoTime(now),
                "end_date", Store.isoTime(now + 30L * 24 * 3600));
        if (type.equals("funding_reward_crowd")) {
            if (rewards == null) throw ApiError.badRequest("Set the rewards of the campaign.");
            int price = rewards.optInt("price");
            int earlyPrice = rewards.optInt("early_price");
            int superPrice = rewards.optInt("super_early_price");
            if (price <= 0) throw ApiError.badRequest("The reward price must be more than 0.");
            if (earlyPrice <= 0 || earlyPrice > price || superPrice <= 0 || superPrice > earlyPrice) {
                throw ApiError.badRequest("Early prices must be above 0 and not above the regular price.");
            }
            int earlyAmount = rewards.optInt("early_amount");
            int superAmount = rewards.optInt("super_early_amount");
            Json.put(funding, "rewards", Json.obj(
                    "super_early", Json.obj("price", superPrice, "amount", superAmount, "left", superAmount, "is_active", superAmount > 0),
                    "early", Json.obj("price", earlyPrice, "amount", earlyAmount, "left", earlyAmount, "is_active", superAmount <= 0 && earlyAmount > 0),
                    "regular", Json.obj("price", price, "amount", 0, "left", 0, "is_active", superAmount <= 0 && earlyAmount <= 0)));
            Json.put(funding, "current_price", Json.obj("price", superAmount > 0 ? superPrice : earlyAmount > 0 ? earlyPrice : price,
                    "amount_left", superAmount > 0 ? superAmount : earlyAmount));
        }
        return funding;
    }

    private void refreshTeam(Team team) {
        Json.put(team.campaign, "team", Json.obj("id", team.id, "name", team.name, "logo", team.logo,
                "membersCount", team.members.size()));
    }

    private JSONObject teamJson(Team team) {
        refreshTeam(team);
        return Json.obj("id", team.id, "name", team.name, "type", team.type, "logo", team.logo,
                "created_at", Store.isoTime(team.createdAt), "members_count", team.members.size(),
                "campaign", Json.obj("title", team.campaign.optString("title"), "raised", team.campaign.optInt("raised"),
                        "goal", team.campaign.optInt("goal")));
    }

    /** The place of a post (kept for later place searches), or null when none was chosen. */
    private JSONObject place(JSONObject place) {
        if (place == null || clean(place.optString("description")).isEmpty()) return null;
        String id = clean(place.optString("place_id"));
        JSONObject known = state().places.get(id);
        if (known != null) return known;
        if (id.isEmpty()) id = "place." + UUID.nameUUIDFromBytes(place.optString("description").getBytes(StandardCharsets.UTF_8));
        JSONObject json = Json.obj("place_id", id, "description", clean(place.optString("description")),
                "lat", place.optDouble("lat", 0), "lng", place.optDouble("lng", 0));
        state().places.put(id, json);
        return json;
    }

    /** Tags as sent, without "#", blank and repeated ones dropped. */
    private static List<String> tags(JSONArray array) {
        List<String> tags = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            String tag = clean(array.optString(i)).replace("#", "");
            if (!tag.isEmpty() && seen.add(tag.toLowerCase(Locale.ROOT))) tags.add(tag);
        }
        return tags;
    }

    // ------------------------------------------------------------------ the tag bot

    private static final Set<String> STOP_WORDS = new LinkedHashSet<>(Arrays.asList(
            "the", "and", "for", "with", "this", "that", "from", "are", "was", "were", "you", "your", "our", "have",
            "has", "had", "not", "but", "all", "any", "can", "will", "just", "into", "about", "what", "when", "where",
            "who", "how", "why", "some", "more", "very", "its", "it's", "my", "me", "at", "of", "in", "on", "to", "a",
            "an", "is", "it", "be", "do", "so", "we", "i"));

    private String hello(Store.User user) {
        String name = user.firstName == null || user.firstName.isEmpty() ? user.username : user.firstName;
        return "Hello, " + name + "! Pick the tags of your post and I will suggest a caption and more tags. "
                + "You can also tell me what the post is about.";
    }

    /** message: the chosen tags, separated by spaces. */
    private String tagReply(String message) {
        List<String> tags = new ArrayList<>();
        for (String word : message.split("\\s+")) {
            String tag = word.replaceAll("[^\\p{L}\\p{N}_]", "");
            if (!tag.isEmpty() && !containsIgnoreCase(tags, tag)) tags.add(tag);
        }
        if (tags.isEmpty()) throw ApiError.badRequest("The message is empty.");
        StringBuilder text = new StringBuilder("Caption idea: A moment of ").append(join(tags, " and ")).append(".\n");
        text.append(hashtags(tags));
        List<String> related = related(tags);
        if (!related.isEmpty()) text.append("\nRelated tags: ").append(hashtags(related));
        return text.toString();
    }

    /** A free question: the words that can be tags, and the tags of stored posts that go with them. */
    private String generalReply(String message) {
        List<String> words = new ArrayList<>();
        for (String word : message.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_]+")) {
            if (word.length() >= 3 && !STOP_WORDS.contains(word) && !words.contains(word)) words.add(word);
        }
        if (words.isEmpty()) return "Tell me a little more about your post, and I will suggest tags for it.";
        StringBuilder text = new StringBuilder("Tags for your post: ").append(hashtags(words));
        List<String> related = related(words);
        if (!related.isEmpty()) text.append("\nPeople also use: ").append(hashtags(related));
        return text.toString();
    }

    /** Tags that stored posts carry together with any of these, the most frequent first (at most 5). */
    private List<String> related(List<String> tags) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        for (Store.Post post : store.posts()) {
            boolean hit = false;
            for (String tag : post.tags) hit |= containsIgnoreCase(tags, tag);
            if (!hit) continue;
            for (String tag : post.tags) {
                if (containsIgnoreCase(tags, tag)) continue;
                String key = tag.toLowerCase(Locale.ROOT);
                counts.merge(key, 1, Integer::sum);
                names.putIfAbsent(key, tag);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b).equals(counts.get(a)) ? a.compareTo(b) : counts.get(b) - counts.get(a));
        List<String> related = new ArrayList<>();
        for (String key : keys.subList(0, Math.min(5, keys.size()))) related.add(names.get(key));
        return related;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private static String hashtags(List<String> tags) {
        StringBuilder text = new StringBuilder();
        for (String tag : tags) text.append(text.length() == 0 ? "" : " ").append('#').append(tag);
        return text.toString();
    }

    private static String join(List<String> words, String last) {
        if (words.size() == 1) return words.get(0);
        return String.join(", ", words.subList(0, words.size() - 1)) + last + words.get(words.size() - 1);
    }

    // ------------------------------------------------------------------ helpers

    private static String clean(String text) {
        return text == null || text.equals("null") ? "" : text.trim();
    }

    /** The type of an uploaded file by its bytes: image/jpeg, image/png or video/mp4; 400 for anything else. */
    private static String mediaType(Request.Part part) {
        byte[] data = part.data;
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') return "image/png";
        if (data.length > 12 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) return "video/mp4";
        throw ApiError.badRequest("The file " + part.filename + " is not a picture or a video.");
    }

    /** "charity" or "crowd": the kind of campaign of a funding post type. */
    private static String kind(String type) {
        return type.equals("funding_charity") ? "charity" : "crowd";
    }
}
