package com.star.pibbledev.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.JobTestBase;
import com.star.pibbledev.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

import stubserver.ChatApi;
import stubserver.Store;

/** What the chat tests share: rows of lists, the chat screens' socket, and a second user's device. */
abstract class ChatTestBase extends JobTestBase {

    static final String PASSWORD = "Secret#123";

    private long socketsConnected;

    /** Waits until the open chat screen's socket.io client connects: it logs "connected" under "socket--". */
    protected void awaitSocket() {
        idleUntil("the chat socket", () -> socketLogs("connected") > socketsConnected);
        socketsConnected = socketLogs("connected");
    }

    private static long socketLogs(String message) {
        return ShadowLog.getLogsForTag("socket--").stream().filter(item -> message.equals(item.msg)).count();
    }

    /** Taps the row that shows this text. */
    protected static void clickText(View root, String text) {
        View hit = find(root, text);
        assertNotNull("no '" + text + "' in " + texts(root), hit);
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        hit.performClick();
    }

    /** The row (a direct child of the list) that shows this text. */
    protected static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows '" + text + "': " + texts(list));
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** How many rows of a chat show a message image. */
    protected static int shownImages(RecyclerView list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView photo = list.getChildAt(i).findViewById(R.id.img_photo);
            if (photo != null && photo.getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    /** Taps a tab of a NavigationTabStrip as a finger does. */
    protected void tapTab(NavigationTabStrip strip, int index, int count) {
        float x = strip.getWidth() * (index + 0.5f) / count;
        float y = strip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        strip.dispatchTouchEvent(down);
        strip.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** An 8x8 PNG of one colour. */
    protected static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The user's last room of a type. */
    protected ChatApi.Room lastRoom(Store.User user, String type) {
        ChatApi.Room found = null;
        for (ChatApi.Room room : ChatApi.rooms(store()).values()) {
            if (room.type.equals(type) && room.members.containsKey(user.id)) found = room;
        }
        assertNotNull("no " + type + " room of " + user.username, found);
        return found;
    }

    /** Another user on another device: signed in on the server, calling it over HTTP as the app does. */
    protected class Device {
        final Store.User user;
        final String token;

        Device(String tag) {
            this(store().createUser(uniqueEmail(tag), store().uniqueUsername(tag), PASSWORD));
        }

        /** A further device of a user. */
        Device(Store.User user) {
            this.user = user;
            token = store().signIn(user, null).optString("access_token");
        }

        /** Opens (or finds) the direct-message room with a user and returns its id. */
        int roomWith(Store.User other) {
            return call("POST", "/chat/room", new JSONObject(java.util.Collections.singletonMap("users",
                    new org.json.JSONArray().put(other.id))), 200).optJSONObject("room").optInt("id");
        }

        JSONObject say(int roomId, String text) {
            java.util.Map<String, Object> body = new java.util.HashMap<>();
            body.put("room_id", roomId);
            body.put("message", text);
            return call("POST", "/chat/text/message", new JSONObject(body), 200);
        }

        JSONObject call(String method, String path, JSONObject body, int expectedStatus) {
            String[] answer = callWith(token, method, path, body == null ? null : body.toString()).split(" ", 2);
            assertEquals(method + " " + path + ": " + answer[1], expectedStatus, Integer.parseInt(answer[0]));
            try {
                return new JSONObject(answer[1]);
            } catch (Exception e) {
                throw new AssertionError(method + " " + path, e);
            }
        }
    }
}
