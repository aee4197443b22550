/*
 * Stand-in for the app's backend server (see StubServer): discover and search: the discover lists, accounts, tags and places, tag and place posts, tag follows, and the metrics host's impressions.
 *
 * Tags are the names in Post.tags, with ids from Store.tagId; a user's followed tags are Store.User.followedTags.
 * Places are what posts carry under "place" ({place_id, description, lat, lng}): posts with the same place_id (or,
 * without one, the same description) share one place, whose id is given here on first sight. Impressions sent to
 * the metrics host are kept in order (metrics(store)).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiscoverApi implements Api {

    /** The metric types the app sends (ScheduledService through ServerRequest.postImpressions). */
    static final List<String> METRIC_TYPES = Arrays.asList("impression", "profile_view", "following",
            "action_button_click", "tag", "comment", "collect", "up_vote");

    private static final int TOP_COUNT = 5;

    /** A place as the posts carrying it show it. */
    public static class Place {
        public final int id;
        public final String description;
        public final String lat;
        public final String lng;
        public final List<Store.Post> posts = new ArrayList<>();

        Place(int id, String description, String lat, String lng) {
            this.id = id;
            this.description = description;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** One impression received by the metrics host, with the user whose token sent it. */
    public static class Metric {
        public final int senderId;
        public final JSONObject data;

        Metric(int senderId, JSONObject data) {
            this.senderId = senderId;
            this.data = data;
        }
    }

    /** A tag followed by a user, from a post's tag (postId) or not (0). */
    public static class TagFollow {
        public final int userId;
        public final int tagId;
        public final int postId;

        TagFollow(int userId, int tagId, int postId) {
            this.userId = userId;
            this.tagId = tagId;
            this.postId = postId;
        }
    }

    private Store store;

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;

        // The discover grid: posts with media, newest first, less what the viewer blocked, reported or muted.
        router.get("/discover", request -> {
            Store.User viewer = store.authUser(request);
            List<Store.Post> list = new ArrayList<>();
            for (Store.Post post : store.posts()) {
                if (!post.media.isEmpty() && FeedApi.visible(store, post, viewer)) list.add(post);
            }
            return Response.ok(postsPage(list, request, viewer));
        });

        // The Top tab: a few users, places and tags matching the search.
        router.get("/discover/top", request -> {
            Store.User viewer = store.authUser(request);
            String search = search(request);
            JSONArray users = new JSONArray();
            for (Store.User user : matchingUsers(search)) {
                if (users.length() == TOP_COUNT) break;
                users.put(store.userJson(user, viewer));
            }
            JSONArray places = new JSONArray();
            for (Place place : matchingPlaces(search)) {
                if (places.length() == TOP_COUNT) break;
                places.put(placeJson(place));
            }
            JSONArray tags = new JSONArray();
            for (String tag : matchingTags(search)) {
                if (tags.length() == TOP_COUNT) break;
                tags.put(tagJson(store, tag, viewer));
            }
            return Response.ok(Json.obj("users", users, "places", places, "tags", tags));
        });

        // The People tab, 15 a page.
        router.get("/user", request -> {
            Store.User viewer = store.authUser(request);
            List<Store.User> users = matchingUsers(search(request));
            JSONArray items = new JSONArray();
            int[] range = range(request, users.size());
            for (int i = range[0]; i < range[1]; i++) items.put(store.userJson(users.get(i), viewer));
            return Response.ok(Json.obj("items", items, "pagination", pagination(request, users.size())));
        });

        // The Place tab (sent without a token).
        router.get("/place", request -> {
            JSONArray items = new JSONArray();
            for (Place place : matchingPlaces(search(request))) items.put(placeJson(place));
            return Response.ok(Json.obj("items", items));
        });

        // A tag's posts by name (the tag screen) and by id (the post list paging on from it).
        router.get("/tag/by_name/{tag}/posts", request -> {
            Store.User viewer = store.authUser(request);
            return tagPosts(request.pathParam("tag").trim(), request, viewer);
        });
        router.get("/tag/{tagId}/posts", request -> {
            Store.User viewer = store.authUser(request);
            String name = store.tagName(request.pathInt("tagId"));
            if (name == null) throw ApiError.notFound("No such tag.");
            return tagPosts(name, request, viewer);
        });

        // A place's posts.
        router.get("/place/{placeId}/posts", request -> {
            Store.User viewer = store.authUser(request);
            Place place = places().get(request.pathInt("placeId"));
            if (place == null) throw ApiError.notFound("No such place.");
            JSONObject answer = postsPage(visible(place.posts, viewer), request, viewer);
            Json.put(answer, "place", placeJson(place));
            return Response.ok(answer);
        });

        // Follow a tag by id, optionally from a post ({post_id}); unfollow ({}).
        router.post("/tag/{tag}/follow", request -> {
            Store.User user = store.authUser(request);
            int id = knownTag(request);
            String postId = request.param("post_id");
            int fromPost = postId == null || postId.isEmpty() ? 0 : parseId(postId);
            if (fromPost != 0 && store.post(fromPost) == null) throw ApiError.notFound("No such post.");
            if (!user.followedTags.add(id)) throw ApiError.conflict("You already follow #" + store.tagName(id) + ".");
            tagFollows(store).add(new TagFollow(user.id, id, fromPost));
            return Response.ok(Json.obj("message", "Following #" + store.tagName(id) + ".", "tag", tagJson(store, store.tagName(id), user)));
        });
        router.post("/tag/{tag}/unfollow", request -> {
            Store.User user = store.authUser(request);
            int id = knownTag(request);
            if (!user.followedTags.remove(id)) throw ApiError.badRequest("You do not follow #" + store.tagName(id) + ".");
            return Response.ok(Json.obj("message", "Unfollowed #" + store.tagName(id) + ".", "tag", tagJson(store, store.tagName(id), user)));
        });

        // Impressions from ScheduledService: {metrics:[{type, post_id, user_id, promo_id, amount (up_vote), timestamp}]}.
        router.post(StubServer.METRICS_PREFIX + "/metric", request -> {
            Store.User user = store.authUser(request);
            JSONArray metrics = request.json().optJSONArray("metrics");
            if (metrics == null || metrics.length() == 0) throw ApiError.badRequest("The field metrics is required.");
            List<Metric> received = new ArrayList<>();
            for (int i = 0; i < metrics.length(); i++) {
                JSONObject item = metrics.optJSONObject(i);
                if (item == null) throw ApiError.badRequest("metrics[" + i + "] is not an object.");
                String type = item.optString("type");
                if (!METRIC_TYPES.contains(type)) throw ApiError.badRequest("metrics[" + i + "]: unknown type " + type + ".");
                if (item.optInt("post_id") <= 0) throw ApiError.badRequest("metrics[" + i + "]: post_id is required.");
                if (type.equals("up_vote") && !item.has("amount")) throw ApiError.badRequest("metrics[" + i + "]: amount is required.");
                received.add(new Metric(user.id, item));
            }
            metrics(store).addAll(received);
            return Response.ok(Json.obj("received", received.size()));
        });
    }

    // ------------------------------------------------------------------ shared views

    /** Every tag follow, oldest first, with the post it was made from (the list itself: lock the store to read it). */
    public static List<TagFollow> tagFollows(Store store) {
        return store.ext("discover.tagFollows", ArrayList::new);
    }

    /** Every impression the metrics host received, oldest first (the list itself: lock the store to read it). */
    public static List<Metric> metrics(Store store) {
        return store.ext("discover.metrics", ArrayList::new);
    }

    /** A tag as the app reads it: {id, tag, name, posted, isFollowing}. */
    public static JSONObject tagJson(Store store, String name, Store.User viewer) {
        int id = store.tagId(name);
        return Json.obj("id", id, "tag", store.tagName(id), "name", store.tagName(id), "posted", store.tagPosted(name),
                "isFollowing", viewer != null && viewer.followedTags.contains(id));
    }

    // ------------------------------------------------------------------ helpers

    private Response tagPosts(String name, Request request, Store.User viewer) {
        List<Store.Post> tagged = new ArrayList<>();
        Map<String, Integer> related = new LinkedHashMap<>();
        for (Store.Post post : store.posts()) {
            if (!hasTag(post, name)) continue;
            tagged.add(post);
            for (String other : post.tags) {
                if (!other.trim().equalsIgnoreCase(name)) related.merge(other.trim().toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        if (tagged.isEmpty() && !isKnownTag(name)) throw ApiError.notFound("No posts are tagged #" + name + ".");
        List<String> relatedNames = new ArrayList<>(related.keySet());
        relatedNames.sort((a, b) -> related.get(b) - related.get(a));
        JSONArray relatedJson = new JSONArray();
        for (String other : relatedNames.subList(0, Math.min(10, relatedNames.size()))) {
            relatedJson.put(Json.obj("id", store.tagId(other), "tag", store.tagName(store.tagId(other))));
        }
        JSONObject tag = tagJson(store, name, viewer);
        Json.put(tag, "related", relatedJson);
        JSONObject answer = postsPage(visible(tagged, viewer), request, viewer);
        Json.put(answer, "tag", tag);
        return Response.ok(answer);
    }

    private List<Store.Post> visible(List<Store.Post> posts, Store.User viewer) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post post : posts) {
            if (FeedApi.visible(store, post, viewer)) list.add(post);
        }
        return list;
    }

    private boolean isKnownTag(String name) {
        for (Store.User user : store.users()) {
            for (int id : user.followedTags) {
                if (name.equalsIgnoreCase(store.tagName(id))) return true;
            }
        }
        return false;
    }

    private static boolean hasTag(Store.Post post, String name) {
        for (String tag : post.tags) {
            if (tag.trim().equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** The id in the path ({tag}) of a tag some post carries or someone follows; 404 otherwise. */
    private int knownTag(Request request) {
        String name = store.tagName(parseId(request.pathParam("tag")));
        if (name == null || (store.tagPosted(name) == 0 && !isKnownTag(name))) throw ApiError.notFound("No such tag.");
        return store.tagId(name);
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Invalid id: " + text);
        }
    }

    /** The search text, trimmed, lower case; 400 when it is missing or blank. */
    private static String search(Request request) {
        String search = request.query("search");
        if (search == null || search.trim().isEmpty()) throw ApiError.badRequest("The field search is required.");
        return search.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(String text, String search) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(search);
    }

    /** Created accounts whose username or name holds the search, usernames starting with it first. */
    private List<Store.User> matchingUsers(String search) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : store.users()) {
            if (!user.created || user.banned) continue;
            if (matches(user.username, search) || matches(user.firstName + " " + user.lastName, search)) found.add(user);
        }
        found.sort((a, b) -> Boolean.compare(!a.username.toLowerCase(Locale.ROOT).startsWith(search),
                !b.username.toLowerCase(Locale.ROOT).startsWith(search)));
        return found;
    }

    /** Tag names holding the search, the most posted first. */
    private List<String> matchingTags(String search) {
        Map<String, String> names = new LinkedHashMap<>();
        for (Store.Post post : store.posts()) {
            for (String tag : post.tags) {
                String key = tag.trim().toLowerCase(Locale.ROOT);
                if (key.contains(search) && !names.containsKey(key)) names.put(key, tag.trim());
            }
        }
        List<String> found = new ArrayList<>(names.values());
        Map<String, Integer> posted = new HashMap<>();
        for (String tag : found) posted.put(tag, store.tagPosted(tag));
        found.sort((a, b) -> posted.get(b) - posted.get(a));
        return found;
    }

    /** Places whose description holds the search, the most posted first. */
    private List<Place> matchingPlaces(String search) {
        List<Place> found = new ArrayList<>();
        for (Place place : places().values()) {
            if (matches(place.description, search)) found.add(place);
        }
        found.sort((a, b) -> b.posts.size() - a.posts.size());
        return found;
    }

    /** The places the posts carry, by id, each with its posts (newest first). */
    private Map<Integer, Place> places() {
        Map<String, Integer> ids = store.ext("discover.placeIds", HashMap::new);
        Map<Integer, Place> places = new LinkedHashMap<>();
        for (Store.Post post : store.posts()) {
            JSONObject place = post.extra.optJSONObject("place");
            if (place == null) continue;
            String description = place.optString("description").trim();
            String placeId = place.optString("place_id").trim();
            if (description.isEmpty() && placeId.isEmpty()) continue;
            String key = placeId.isEmpty() ? "d:" + description.toLowerCase(Locale.ROOT) : "p:" + placeId;
            Integer id = ids.get(key);
            if (id == null) {
                id = store.nextId("place");
                ids.put(key, id);
            }
            Place item = places.get(id);
            if (item == null) {
                item = new Place(id, description, place.optString("lat"), place.optString("lng"));
                places.put(id, item);
            }
            item.posts.add(post);
        }
        return places;
    }

    private static JSONObject placeJson(Place place) {
        return Json.obj("id", place.id, "description", place.description, "lat", place.lat, "lng", place.lng,
                "posted", place.posts.size());
    }

    /** {items, pagination} of the page the query asks for (page from 1, per_page 15 unless given). */
    private JSONObject postsPage(List<Store.Post> posts, Request request, Store.User viewer) {
        JSONArray items = new JSONArray();
        int[] range = range(request, posts.size());
        for (int i = range[0]; i < range[1]; i++) items.put(store.postJson(posts.get(i), viewer));
        return Json.obj("items", items, "pagination", pagination(request, posts.size()));
    }

    private static int[] range(Request request, int total) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = Math.max(1, request.queryInt("per_page", 15));
        long from = (long) (page - 1) * perPage;
        int start = (int) Math.min(total, from);
        return new int[]{start, (int) Math.min(total, from + perPage)};
    }

    private static JSONObject pagination(Request request, int total) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = Math.max(1, request.queryInt("per_page", 15));
        return Json.obj("page", page, "per_page", perPage, "total", total, "pages", (total + perPage - 1) / perPage);
    }
}
