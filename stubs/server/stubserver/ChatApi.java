/*
 * Stand-in for the app's backend server (see StubServer): messages and the AI chat: chat rooms and messages (with ChatSocket), the AI rooms and their streamed answers.
 *
 * Rooms (the goods rooms use the same model). A Room has a type ("normal" between two users,
 * "chatgpt" between a user and the AI, "digital_goods" or "goods" between a buyer and the seller of a post), a
 * title, the post it is about (postId, 0 for none), the AI prompt (promptId, 0 for none), its members (each with
 * muted, left and lastRead: the newest message id the member has read), its messages (oldest first) and extra
 * fields merged into its JSON (e.g. "goods_order"). A Message has a type ("text", "system", "openai", "media",
 * "goods", "invoice", ...), fromId (0: the AI or the server), toId, its "message" object as the app reads it
 * ({text, type, to_user_id, order, url, uuid, options}) and createdAt (epoch ms). Every message stored through
 * post() is pushed to each member's socket.io connections as "new_message" {"message": <message JSON>}.
 *
 * The AI: each room is made from a prompt (PROMPTS, a fixed catalogue like the country list). A message sent
 * to it is stored and answered by the prompt's analysis of that message (word and sentence counts and key words,
 * the words asked about, a numbered checklist, the most used words, or the words in reverse order), streamed to
 * the sender over socket.io as the app assembles it: "stream_data" {command: "response_start"}, then one frame per
 * word {data: {type: "text", message: {text}}}, then {command: "response_end"}; the answer is stored as an
 * "openai" message. An image (POST /openai/image/create) is a PNG of coloured bands, one per word of the text,
 * kept with Store.putMedia and pushed as a "media" message over "new_message".
 *
 * Other groups use rooms(), room(), openGoodsRoom(), post() and roomJson()/messageJson().
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ChatApi implements Api {

    public static final String NORMAL = "normal";
    public static final String CHATBOT = "chatgpt";
    public static final String DIGITAL_GOODS = "digital_goods";
    public static final String GOODS = "goods";

    /** Longest room name PATCH .../title takes (the rename dialog counts to 20). */
    public static final int MAX_TITLE = 20;

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "a", "an", "the", "and", "or", "but", "is", "are", "was", "were", "be", "to", "of", "in", "on", "at",
            "for", "with", "what", "does", "do", "did", "mean", "means", "meaning", "explain", "about", "word",
            "words", "me", "my", "i", "you", "your", "it", "its", "this", "that", "please", "tell", "how", "why",
            "who", "can", "could", "would", "should", "from", "by", "as", "so", "we", "our", "he", "she", "they"));

    // ------------------------------------------------------------------ model

    public static class Member {
        public final int userId;
        public boolean muted;
        public boolean left;
        /** Id of the newest message this member has read. */
        public int lastRead;

        Member(int userId) {
            this.userId = userId;
        }
    }

    public static class Message {
        public final int id;
        public final int roomId;
        /** The sender; 0 for the AI and for the server's own (system) messages. */
        public final int fromId;
        /** The member it is addressed to, 0 for none. */
        public final int toId;
        public final String type;
        /** The "message" object of the message's JSON. */
        public final JSONObject body;
        /** Epoch milliseconds. */
        public final long createdAt;

        Message(int id, int roomId, int fromId, int toId, String type, JSONObject body, long createdAt) {
            this.id = id;
            this.roomId = roomId;
            this.fromId = fromId;
            this.toId = toId;
            this.type = type;
            this.body = body;
            this.createdAt = createdAt;
        }

        public String text() {
            return body.optString("text", "");
        }
    }

    public static class Room {
        public final int id;
        public final String type;
        public String title = "";
        public final int postId;
        public final int promptId;
        public final long createdAt;
        public final Map<Integer, Member> members = new LinkedHashMap<>();
        /** Oldest first. */
        public final List<Message> messages = new ArrayList<>();
        /** Further room fields (e.g. "goods_order"): merged into roomJson. */
        public final JSONObject extra = new JSONObject();

        Room(int id, String type, int postId, int promptId, long createdAt) {
            this.id = id;
            this.type = type;
            this.postId = postId;
            this.promptId = promptId;
            this.createdAt = createdAt;
        }

        public Member member(int userId) {
            return members.get(userId);
        }

        /** A member who has not left. */
        public boolean isIn(int userId) {
            Member member = members.get(userId);
            return member != null && !member.left;
        }

        public Message last() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        public long lastActivity() {
            Message last = last();
            return last == null ? createdAt : last.createdAt;
        }

        public int unread(int userId) {
            Member member = members.get(userId);
            int count = 0;
            for (Message message : messages) {
                if (message.fromId != userId && (member == null || message.id > member.lastRead)) count++;
            }
            return count;
        }
    }

    /** What an AI prompt does with a message. */
    enum Analysis { SUMMARY, EXPLAIN, CHECKLIST, TOP_WORDS, REVERSE }

    static class Prompt {
        final int id;
        final String name;
        final String fullName;
        final String description;
        final String category;
        final boolean hot;
        final boolean multiRoom;
        final boolean supportImage;
        final boolean supportPost;
        final boolean banner;
        final Analysis analysis;

        Prompt(int id, String name, String fullName, String description, String category, boolean hot,
               boolean multiRoom, boolean supportImage, boolean supportPost, boolean banner, Analysis analysis) {
            this.id = id;
            this.name = name;
            this.fullName = fullName;
            this.description = description;
            this.category = category;
            this.hot = hot;
            this.multiRoom = multiRoom;
            this.supportImage = supportImage;
            this.supportPost = supportPost;
            this.banner = banner;
            this.analysis = analysis;
        }
    }

    /** The AI prompts; the first is the one a room without prompt_id gets. */
    static final List<Prompt> PROMPTS = Collections.unmodifiableList(Arrays.asList(
            new Prompt(1, "summarizer", "Message Summarizer",
                    "Send me any text: I count its words and sentences and pick out its key words.",
                    "productivity", true, true, true, true, true, Analysis.SUMMARY),
            new Prompt(2, "wordcoach", "Word Explainer",
                    "Ask me about words: I name each word you asked about with its letters and vowels.",
                    "learning", true, false, false, true, false, Analysis.EXPLAIN),
            new Prompt(3, "planner", "Task Planner",
                    "List your tasks, separated by commas or 'and': I number them into a checklist.",
                    "productivity", false, true, false, true, false, Analysis.CHECKLIST),
            new Prompt(4, "daymirror", "Day Mirror",
                    "Tell me about your day: I tell you the words you used most.",
                    "lifestyle", false, true, true, false, true, Analysis.TOP_WORDS),
            new Prompt(5, "backwards", "Backwards Talker",
                    "Say something: I say it back, word by word, in reverse order.",
                    "fun", false, true, true, true, false, Analysis.REVERSE)));

    // ------------------------------------------------------------------ state, shared with other groups

    /** All rooms by id. */
    public static Map<Integer, Room> rooms(Store store) {
        return store.ext("chat.rooms", LinkedHashMap::new);
    }

    /** The room, or 404. */
    public static Room room(Store store, int id) {
        synchronized (store) {
            Room room = rooms(store).get(id);
            if (room == null) throw ApiError.notFound("No such chat room.");
            return room;
        }
    }

    /** The buyer's room with the seller about a goods or digital goods post (made on first use). */
    public static Room openGoodsRoom(Store store, Store.User buyer, Store.Post post, String type) {
        synchronized (store) {
            if (!type.equals(post.type)) {
                throw ApiError.badRequest(type.equals(GOODS) ? "This post sells no goods." : "This post sells no digital goods.");
            }
            if (post.userId == buyer.id) throw ApiError.badRequest("This is your own post.");
            for (Room room : rooms(store).values()) {
                if (room.type.equals(type) && room.postId == post.id && room.members.containsKey(buyer.id)) {
                    room.member(buyer.id).left = false;
                    return room;
                }
            }
            return newRoom(store, type, post.id, 0, buyer.id, post.userId);
        }
    }

    /**
     * Stores a message in the room and pushes it to the members' sockets as "new_message". fromId 0 is the AI or
     * the server; the sender has read it.
     */
    public static Message post(Store store, ChatSocket socket, Room room, int fromId, int toId, String type, JSONObject body) {
        Message message;
        JSONObject pushed;
        synchronized (store) {
            message = new Message(store.nextId("chat.message"), room.id, fromId, toId, type, body, System.currentTimeMillis());
            room.messages.add(message);
            Member sender = room.member(fromId);
            if (sender != null) sender.lastRead = message.id;
            pushed = Json.obj("message", messageJson(store, room, message));
        }
        if (socket != null) {
            for (Member member : new ArrayList<>(room.members.values())) {
                if (!member.left) socket.emitToUser(member.userId, "new_message", pushed);
            }
        }
        return message;
    }

    static Room newRoom(Store store, String type, int postId, int promptId, int... userIds) {
        Room room = new Room(store.nextId("chat.room"), type, postId, promptId, System.currentTimeMillis());
        for (int userId : userIds) room.members.put(userId, new Member(userId));
        rooms(store).put(room.id, room);
        return room;
    }

    // ------------------------------------------------------------------ JSON

    /** A member's user as the chat screens read it (avatar null when there is none). */
    static JSONObject chatUserJson(Store store, int userId, Room room) {
        if (userId == 0) {
            Prompt prompt = room == null ? null : prompt(room.promptId);
            return prompt == null ? null : Json.obj("id", 0, "username", prompt.name, "first_name", prompt.fullName,
                    "last_name", "", "avatar", null);
        }
        Store.User user = store.user(userId);
        if (user == null) return null;
        return Json.obj("id", user.id, "uuid", user.uuid, "username", user.username, "first_name", user.firstName,
                "last_name", user.lastName, "level", user.level,
                "avatar", user.avatar == null || user.avatar.isEmpty() ? null : user.avatar);
    }

    public static JSONObject messageJson(Store store, Room room, Message message) {
        return Json.obj(
                "id", message.id,
                "room_id", room.id,
                "from_id", message.fromId,
                "to_id", message.toId,
                "type", message.type,
                "created_at", Store.isoMillis(message.createdAt),
                "from_user", message.fromId == 0 && !room.type.equals(CHATBOT) ? null : chatUserJson(store, message.fromId, room),
                "to_user", message.toId == 0 ? null : chatUserJson(store, message.toId, room),
                "message", message.body);
    }

    /** A room as the viewer sees it (their mute setting and unread count). */
    public static JSONObject roomJson(Store store, Room room, Store.User viewer) {
        synchronized (store) {
            JSONArray members = new JSONArray();
            for (Member member : room.members.values()) {
                members.put(Json.obj("user_id", member.userId, "is_mute", member.muted, "is_left", member.left,
                        "user", chatUserJson(store, member.userId, room)));
            }
            if (room.type.equals(CHATBOT)) {
                members.put(Json.obj("user_id", 0, "is_mute", false, "is_left", false, "user", chatUserJson(store, 0, room)));
            }
            Member mine = viewer == null ? null : room.member(viewer.id);
            Message last = room.last();
            JSONObject json = Json.obj(
                    "id", room.id,
                    "type", room.type,
                    "title", room.title,
                    "post_id", room.postId,
                    "created_at", Store.isoMillis(room.createdAt),
                    "muted", mine != null && mine.muted,
                    "unread_message_count", viewer == null ? 0 : room.unread(viewer.id),
                    "last_message", last == null ? null : messageJson(store, room, last),
                    "members", members);
            if (room.postId != 0) {
                Store.Post post = store.post(room.postId);
                if (post != null) Json.put(json, "post", store.postJson(post, viewer));
            }
            Prompt prompt = prompt(room.promptId);
            if (prompt != null) {
                Json.put(json, "prompt_id", prompt.id);
                Json.put(json, "is_support_image", prompt.supportImage);
                Json.put(json, "is_support_post", prompt.supportPost);
            }
            return Json.merge(json, room.extra);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private Store store;
    private StubServer server;
    private final Map<Integer, String> banners = new LinkedHashMap<>();

    @Override
    public void register(Router router, Store store, StubServer server) {
        this.store = store;
        this.server = server;
        for (Prompt prompt : PROMPTS) {
            if (prompt.banner) {
                Store.Media media = store.putMedia(null, bandsPng(words(prompt.fullName), 640, 200), "image/png",
                        "banner-" + prompt.name + ".png");
                banners.put(prompt.id, media.url);
            }
        }

        // ---- Direct messages

        // {users: [userId]} -> the room of the signed-in user with that user (made on first use).
        router.post("/chat/room", request -> {
            Store.User me = store.authUser(request);
            JSONArray users = request.json().optJSONArray("users");
            if (users == null || users.length() == 0) throw ApiError.badRequest("Choose the user to message.");
            int otherId = users.optInt(0);
            Store.User other = store.user(otherId);
            if (other == null || !other.created) throw ApiError.notFound("No such user.");
            if (other.id == me.id) throw ApiError.badRequest("A chat room needs another user.");
            Room found = null;
            for (Room room : rooms(store).values()) {
                if (room.type.equals(NORMAL) && room.members.size() == 2
                        && room.members.containsKey(me.id) && room.members.containsKey(other.id)) {
                    found = room;
                    break;
                }
            }
            if (found == null) {
                found = newRoom(store, NORMAL, 0, 0, me.id, other.id);
            } else if (found.member(me.id).left) {
                Member member = found.member(me.id);
                member.left = false;
                Message last = found.last();
                member.lastRead = last == null ? 0 : last.id;
            }
            return Response.ok(Json.obj("room", roomJson(store, found, me)));
        });

        // The room and one page of its messages, newest first.
        router.get("/chat/room/{roomId}", request -> {
            Store.User me = store.authUser(request);
            Room room = memberRoom(request, me, false);
            return Response.ok(history(room, me, request));
        });

        // Marks the room read up to its newest message.
        router.get("/chat/room/{roomId}/read", request -> {
            Store.User me = store.authUser(request);
            return Response.ok(markRead(memberRoom(request, me, false), me));
        });

        // {room_id, message} -> the stored text message, pushed to the members as "new_message".
        router.post("/chat/text/message", request -> {
            Store.User me = store.authUser(request);
            Room room = room(store, intParam(request, "room_id"));
            if (room.type.equals(CHATBOT)) throw ApiError.badRequest("Messages to the AI go to /openai/stream/text/message.");
            checkMember(room, me);
            String text = text(request);
            int toId = 0;
            for (Member member : room.members.values()) {
                if (member.userId != me.id) toId = member.userId;
            }
            Message message = post(store, server.chat(), room, me.id, toId, "text",
                    Json.obj("text", text, "type", "text", "to_user_id", toId));
            return Response.ok(messageJson(store, room, message));
        });

        // ---- The message list

        router.get("/chat/private_rooms", request -> {
            Store.User me = store.authUser(request);
            return Response.ok(page(request, myRooms(me, NORMAL), me));
        });

        // The goods tab: one item per post, "id" and "post_id" the post's id, "owner" the seller, "chat_room" the
        // rooms the viewer has about it (all buyers' rooms for the seller).
        router.get("/chat/digital_doods_rooms", request -> {
            Store.User me = store.authUser(request);
            Map<Integer, List<Room>> groups = new LinkedHashMap<>();
            List<Room> mine = myRooms(me, DIGITAL_GOODS);
            mine.addAll(myRooms(me, GOODS));
            mine.sort((a, b) -> Long.compare(b.lastActivity(), a.lastActivity()));
            for (Room room : mine) groups.computeIfAbsent(room.postId, k -> new ArrayList<>()).add(room);
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<Integer, List<Room>> group : groups.entrySet()) {
                Store.Post post = store.post(group.getKey());
                if (post == null) continue;
                JSONArray chatRooms = new JSONArray();
                int unread = 0;
                Room newest = group.getValue().get(0);
                for (Room room : group.getValue()) {
                    chatRooms.put(roomJson(store, room, me));
                    unread += room.unread(me.id);
                }
                Message last = newest.last();
                items.add(Json.obj("id", post.id, "post_id", post.id, "owner", post.userId,
                        "unread_message_count", unread,
                        "last_message", last == null ? null : messageJson(store, newest, last),
                        "post", store.postJson(post, me),
                        "chat_room", Json.obj("items", chatRooms, "total", chatRooms.length())));
            }
            return Response.ok(pageOf(request, items));
        });

        // The rooms about one goods post: every buyer's room for its seller, the buyer's own room for a buyer.
        router.get("/chat/group/{postId}/rooms", request -> {
            Store.User me = store.authUser(request);
            Store.Post post = store.post(request.pathInt("postId"));
            if (post == null) throw ApiError.notFound("No such post.");
            List<JSONObject> items = new ArrayList<>();
            for (Room room : rooms(store).values()) {
                if (room.postId == post.id && !room.type.equals(NORMAL) && room.isIn(me.id)) items.add(roomJson(store, room, me));
            }
            return Response.ok(Json.obj("items", Json.arr(items), "total", items.size()));
        });

        router.patch("/chat/room/{roomId}/settings", request -> settings(request, false));
        router.patch("/chat/room/{roomId}/title", request -> title(request, false));

        // ---- The buyer's room with the seller of a post

        router.post("/chat/digital_goods_room", request -> goodsRoom(request, DIGITAL_GOODS));
        router.post("/chat/goods_room", request -> goodsRoom(request, GOODS));

        // ---- The AI

        // ?category=hot|learning|productivity|lifestyle|fun (none: all).
        router.get("/openai/prompts", request -> {
            Store.User me = store.authUser(request);
            String category = request.query("category");
            List<JSONObject> items = new ArrayList<>();
            for (Prompt prompt : PROMPTS) {
                if (category != null && !category.isEmpty()
                        && !(category.equals("hot") ? prompt.hot : category.equals(prompt.category))) continue;
                int rooms = 0;
                for (Room room : myRooms(me, CHATBOT)) {
                    if (room.promptId == prompt.id) rooms++;
                }
                String banner = banners.get(prompt.id);
                items.add(Json.obj("id", prompt.id, "name", prompt.name, "full_name", prompt.fullName,
                        "description", prompt.description, "category", prompt.category,
                        "is_room_exists", rooms, "is_multi_room", prompt.multiRoom,
                        "ex_link", null, "avatar", null,
                        "promotion", banner == null ? null : Json.obj("url", banner)));
            }
            return Response.ok(Json.obj("items", Json.arr(items), "total", items.size()));
        });

        // {prompt_id} (omitted: the first prompt) -> a new room; a one-room prompt gives back its room.
        router.post("/openai/room", request -> {
            Store.User me = store.authUser(request);
            JSONObject body = request.json();
            Prompt prompt = body.has("prompt_id") ? prompt(body.optInt("prompt_id")) : PROMPTS.get(0);
            if (prompt == null) throw ApiError.notFound("No such prompt.");
            if (!prompt.multiRoom) {
                for (Room room : myRooms(me, CHATBOT)) {
                    if (room.promptId == prompt.id) return Response.ok(Json.obj("room", roomJson(store, room, me)));
                }
            }
            Room room = newRoom(store, CHATBOT, 0, prompt.id, me.id);
            room.title = prompt.fullName;
            post(store, null, room, 0, me.id, "openai", Json.obj("text",
                    "Hi, I am " + prompt.fullName + ". " + prompt.description, "type", "text",
                    "to_user_id", me.id, "options", Json.obj("init", true)));
            return Response.ok(Json.obj("room", roomJson(store, room, me)));
        });

        router.get("/openai/gpt_rooms", request -> {
            Store.User me = store.authUser(request);
            return Response.ok(page(request, myRooms(me, CHATBOT), me));
        });

        router.get("/openai/room/{roomId}", request -> {
            Store.User me = store.authUser(request);
            return Response.ok(history(memberRoom(request, me, true), me, request));
        });

        router.get("/openai/room/{roomId}/read", request -> {
            Store.User me = store.authUser(request);
            return Response.ok(markRead(memberRoom(request, me, true), me));
        });

        router.patch("/openai/room/{roomId}/settings", request -> settings(request, true));
        router.patch("/openai/room/{roomId}/title", request -> title(request, true));

        // {room_id, message} -> the stored message; the answer streams over socket.io ("stream_data").
        router.post("/openai/stream/text/message", request -> {
            Store.User me = store.authUser(request);
            Room room = aiRoom(request, me);
            String text = text(request);
            Message message = post(store, null, room, me.id, 0, "text", Json.obj("text", text, "type", "text"));
            Prompt prompt = prompt(room.promptId);
            stream(room, me, answer(prompt.analysis, text));
            return Response.ok(messageJson(store, room, message));
        });

        // {room_id, message} -> a PNG made from the text's words, stored and pushed as a "media" message.
        router.post("/openai/image/create", request -> {
            Store.User me = store.authUser(request);
            Room room = aiRoom(request, me);
            Prompt prompt = prompt(room.promptId);
            if (!prompt.supportImage) throw ApiError.badRequest(prompt.fullName + " makes no images.");
            String text = text(request);
            Store.Media media = store.putMedia(me, bandsPng(words(text), 256, 256), "image/png", "ai-image.png");
            Message message = post(store, server.chat(), room, 0, me.id, "media", Json.obj(
                    "text", text, "type", "media", "url", media.url, "uuid", media.uuid,
                    "width", media.width, "height", media.height, "to_user_id", me.id));
            return Response.ok(messageJson(store, room, message));
        });
    }

    // ------------------------------------------------------------------ helpers

    static Prompt prompt(int id) {
        for (Prompt prompt : PROMPTS) {
            if (prompt.id == id) return prompt;
        }
        return null;
    }

    private static int intParam(Request request, String name) {
        String value = request.required(name);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("Invalid " + name + ": " + value);
        }
    }

    private static String text(Request request) {
        String text = request.param("message");
        if (text == null || text.trim().isEmpty()) throw ApiError.badRequest("The message is empty.");
        return text.trim();
    }

    private static void checkMember(Room room, Store.User user) {
        Member member = room.member(user.id);
        if (member == null) throw ApiError.forbidden("You are not a member of this chat room.");
        if (member.left) throw ApiError.forbidden("You left this chat room.");
    }

    /** The room of the path's roomId, of the AI (chatbot) or not, of which the user is a member. */
    private Room memberRoom(Request request, Store.User me, boolean chatbot) {
        Room room = rooms(store).get(request.pathInt("roomId"));
        if (room == null || room.type.equals(CHATBOT) != chatbot) {
            throw ApiError.notFound(chatbot ? "No such AI chat room." : "No such chat room.");
        }
        checkMember(room, me);
        return room;
    }

    private Room aiRoom(Request request, Store.User me) {
        Room room = room(store, intParam(request, "room_id"));
        if (!room.type.equals(CHATBOT)) throw ApiError.notFound("No such AI chat room.");
        checkMember(room, me);
        return room;
    }

    /** The user's rooms of a type that they have not left, the latest activity first. */
    private List<Room> myRooms(Store.User me, String type) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms(store).values()) {
            if (room.type.equals(type) && room.isIn(me.id)) list.add(room);
        }
        list.sort((a, b) -> Long.compare(b.lastActivity(), a.lastActivity()));
        return list;
    }

    private JSONObject page(Request request, List<Room> rooms, Store.User me) {
        List<JSONObject> items = new ArrayList<>();
        for (Room room : rooms) items.add(roomJson(store, room, me));
        return pageOf(request, items);
    }

    /** ?page (from 1) and ?per_page of a list: {items, total, pagination}. */
    private static JSONObject pageOf(Request request, List<JSONObject> all) {
        int page = Math.max(1, request.queryInt("page", 1));
        int perPage = Math.max(1, Math.min(100, request.queryInt("per_page", 15)));
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        return Json.obj("items", Json.arr(all.subList(from, to)), "total", all.size(),
                "pagination", Json.obj("page", page, "per_page", perPage, "total", all.size()));
    }

    /** {room, messages: {items (newest first), total, pagination}} for one page. */
    private JSONObject history(Room room, Store.User me, Request request) {
        List<JSONObject> newestFirst = new ArrayList<>();
        for (int i = room.messages.size() - 1; i >= 0; i--) newestFirst.add(messageJson(store, room, room.messages.get(i)));
        return Json.obj("room", roomJson(store, room, me), "messages", pageOf(request, newestFirst));
    }

    private JSONObject markRead(Room room, Store.User me) {
        Message last = room.last();
        room.member(me.id).lastRead = last == null ? 0 : last.id;
        return Json.obj("room_id", room.id, "unread_message_count", 0);
    }

    /** {is_mute, is_left}: the user's own settings of the room; leaving takes it off their list. */
    private Response settings(Request request, boolean chatbot) {
        Store.User me = store.authUser(request);
        Room room = memberRoom(request, me, chatbot);
        JSONObject body = request.json();
        if (!body.has("is_mute") && !body.has("is_left")) throw ApiError.badRequest("Nothing to change.");
        Member member = room.member(me.id);
        if (body.has("is_mute")) member.muted = body.optBoolean("is_mute");
        if (body.has("is_left")) member.left = body.optBoolean("is_left");
        return Response.ok(Json.obj("room_id", room.id, "is_mute", member.muted, "is_left", member.left,
                "created_at", Store.isoMillis(room.lastActivity())));
    }

    private Response title(Request request, boolean chatbot) {
        Store.User me = store.authUser(request);
        Room room = memberRoom(request, me, chatbot);
        String title = request.param("title");
        title = title == null ? "" : title.trim();
        if (title.isEmpty() || title.length() > MAX_TITLE) {
            throw ApiError.badRequest("A room name has 1 to " + MAX_TITLE + " characters.");
        }
        room.title = title;
        return Response.ok(Json.obj("id", room.id, "title", room.title));
    }

    private Response goodsRoom(Request request, String type) {
        Store.User me = store.authUser(request);
        Store.Post post = store.post(intParam(request, "post_id"));
        if (post == null) throw ApiError.notFound("No such post.");
        Room room = openGoodsRoom(store, me, post, type);
        return Response.ok(Json.obj("room", roomJson(store, room, me)));
    }

    /**
     * Streams the answer to the user's sockets once the HTTP answer has gone out: response_start, one frame per
     * word, the answer stored as an "openai" message, response_end.
     */
    private void stream(Room room, Store.User me, String answer) {
        ChatSocket socket = server.chat();
        int userId = me.id;
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(250);
                socket.emitToUser(userId, "stream_data", Json.obj("room_id", room.id, "command", "response_start"));
                Matcher chunk = Pattern.compile("\\S+\\s*|\\s+").matcher(answer);
                while (chunk.find()) {
                    Thread.sleep(15);
                    socket.emitToUser(userId, "stream_data", Json.obj("room_id", room.id,
                            "data", Json.obj("type", "text", "message", Json.obj("text", chunk.group()))));
                }
                post(store, null, room, 0, userId, "openai", Json.obj("text", answer, "type", "text", "to_user_id", userId));
                Thread.sleep(15);
                socket.emitToUser(userId, "stream_data", Json.obj("room_id", room.id, "command", "response_end"));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "stub-server-ai-stream");
        thread.setDaemon(true);
        thread.start();
    }

    // ------------------------------------------------------------------ the AI's analyses

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(text == null ? "" : text);
        while (m.find()) words.add(m.group());
        return words;
    }

    /** The distinct words that are not stop words, lower case, in order of first use. */
    private static List<String> keyWords(List<String> words) {
        List<String> keys = new ArrayList<>();
        for (String word : words) {
            String lower = word.toLowerCase(Locale.ROOT);
            if (!STOP_WORDS.contains(lower) && !keys.contains(lower)) keys.add(lower);
        }
        return keys;
    }

    /** Key words by how often they are used, the most used first (ties: first used first), with their counts. */
    private static List<Map.Entry<String, Integer>> byUse(List<String> words) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String key : keyWords(words)) counts.put(key, 0);
        for (String word : words) {
            String lower = word.toLowerCase(Locale.ROOT);
            if (counts.containsKey(lower)) counts.put(lower, counts.get(lower) + 1);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    private static String count(int n, String noun) {
        return n + " " + noun + (n == 1 ? "" : "s");
    }

    static String answer(Analysis analysis, String text) {
        List<String> words = words(text);
        if (words.isEmpty()) return "I found no words in your message.";
        switch (analysis) {
            case EXPLAIN: {
                List<String> asked = keyWords(words);
                if (asked.isEmpty()) return "Tell me which words you want to know about.";
                StringBuilder out = new StringBuilder("You asked about " + count(asked.size(), "word") + ".");
                for (String word : asked) {
                    int vowels = word.replaceAll("[^aeiou]", "").length();
                    out.append(" \"").append(word).append("\" has ").append(count(word.length(), "letter"))
                            .append(" and ").append(count(vowels, "vowel")).append(", starting with \"")
                            .append(word.charAt(0)).append("\".");
                }
                return out.toString();
            }
            case CHECKLIST: {
                List<String> tasks = new ArrayList<>();
                for (String part : text.split("\\s*(?:[,;\\n]|\\band\\b|\\bthen\\b)\\s*")) {
                    String task = part.trim().replaceAll("[.!?]+$", "");
                    if (!task.isEmpty()) tasks.add(Character.toUpperCase(task.charAt(0)) + task.substring(1));
                }
                StringBuilder out = new StringBuilder("Your checklist has " + count(tasks.size(), "task") + ":");
                for (int i = 0; i < tasks.size(); i++) out.append("\n").append(i + 1).append(". ").append(tasks.get(i));
                return out.toString();
            }
            case TOP_WORDS: {
                List<Map.Entry<String, Integer>> used = byUse(words);
                if (used.isEmpty()) return "You used only small words.";
                List<String> top = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : used.subList(0, Math.min(3, used.size()))) {
                    top.add(entry.getKey() + " (" + entry.getValue() + ")");
                }
                return "Your most used words: " + String.join(", ", top) + ".";
            }
            case REVERSE: {
                List<String> reversed = new ArrayList<>(words);
                Collections.reverse(reversed);
                return String.join(" ", reversed);
            }
            case SUMMARY:
            default: {
                int sentences = 0;
                for (String sentence : text.split("[.!?]+")) {
                    if (!words(sentence).isEmpty()) sentences++;
                }
                List<String> key = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : byUse(words)) {
                    if (key.size() < 3) key.add(entry.getKey());
                }
                String longest = "";
                for (String word : words) {
                    if (word.length() > longest.length()) longest = word;
                }
                return "You wrote " + count(words.size(), "word") + " in " + count(sentences, "sentence") + "."
                        + (key.isEmpty() ? "" : " Key words: " + String.join(", ", key) + ".")
                        + " Longest word: \"" + longest + "\".";
            }
        }
    }

    /** A PNG of horizontal bands, one per word (up to 8), each in a colour made from the word. */
    static byte[] bandsPng(List<String> words, int width, int height) {
        List<String> bands = words.isEmpty() ? Collections.singletonList("") : words.subList(0, Math.min(8, words.size()));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < bands.size(); i++) {
            String word = bands.get(i).toLowerCase(Locale.ROOT);
            int hash = word.hashCode();
            int rgb = word.isEmpty() ? 0x9E9E9E
                    : Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 512f, 0.9f);
            int top = i * height / bands.size();
            int bottom = (i + 1) * height / bands.size();
            for (int y = top; y < bottom; y++) {
                for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
