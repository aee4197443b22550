/*
 * Stand-in for the app's backend server (see StubServer): what a post's comment (FeedApi.Comment) and an answer to a
 * help request (PostApi.Answer) share: a text with its writer, replies one level deep (parentId), a pick, brushes,
 * and the JSON that the app reads for both (ParseUtility.commentsModel).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Remark {
    public final int id;
    /** The remark this one replies to; 0 for a top-level one. */
    public final int parentId;
    public final int userId;
    public final String body;
    public final long createdAt;
    public boolean picked;
    /** Brusher's user id to the amount given. */
    public final Map<Integer, Integer> upVotes = new LinkedHashMap<>();

    Remark(int id, int parentId, int userId, String body, long createdAt) {
        this.id = id;
        this.parentId = parentId;
        this.userId = userId;
        this.body = body;
        this.createdAt = createdAt;
    }

    public int upVotesAmount() {
        int sum = 0;
        for (int amount : upVotes.values()) sum += amount;
        return sum;
    }

    /** The parent of a reply to this remark: replies stay one level deep. */
    int threadId() {
        return parentId != 0 ? parentId : id;
    }

    /** The writer may not brush it, and a user brushes it once; what names it in the messages ("comment"). */
    void checkBrush(Store.User user, String what) {
        if (userId == user.id) throw ApiError.badRequest("You can't brush your own " + what + ".");
        if (upVotes.containsKey(user.id)) throw ApiError.conflict("You have already brushed this " + what + ".");
    }

    /** The remark as the app reads it; a top-level remark carries its replies, found in all. */
    JSONObject json(Store store, Store.User viewer, Collection<? extends Remark> all) {
        Store.User writer = store.user(userId);
        JSONObject json = Json.obj(
                "id", id,
                "body", body,
                "created_at", Store.isoTime(createdAt),
                "picked", picked,
                "up_voted", viewer != null && upVotes.containsKey(viewer.id),
                "up_votes_amount", upVotesAmount(),
                "user", writer == null ? null : store.userJson(writer, viewer));
        if (parentId == 0) {
            JSONArray replies = new JSONArray();
            for (Remark reply : all) {
                if (reply.parentId == id) replies.put(reply.json(store, viewer, all));
            }
            Json.put(json, "replies", replies);
        }
        return json;
    }

    /** Removes the remark and its replies from all. */
    static void removeWithReplies(Collection<? extends Remark> all, Remark remark) {
        all.removeIf(r -> r.id == remark.id || r.parentId == remark.id);
    }

    /**
     * A page of top-level remarks (FeedApi.page), newest first with order=desc, oldest first otherwise; is_muted
     * tells whether the viewer muted ownerId, the writer of the post or of the help request.
     */
    static Response threadPage(Request request, List<JSONObject> items, Store.User viewer, int ownerId) {
        if ("desc".equalsIgnoreCase(request.query("order"))) java.util.Collections.reverse(items);
        JSONObject page = FeedApi.page(request, items);
        Json.put(page, "is_muted", viewer.muted.contains(ownerId));
        return Response.ok(page);
    }
}
