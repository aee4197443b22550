package com.star.pibbledev.main_A_home;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.awt.Color;

import stubserver.Json;
import stubserver.Response;
import stubserver.Store;

public class ZzDebugTest extends FeedTestBase {
    @Test
    public void debug() {
        if (!server.router().routes().contains("GET /user/{username}")) {
            server.router().get("/user/{username}", r -> Response.ok(Json.obj("active_invoice_count", 0, "unread_messages_count", 0)));
        }
        Store.User me = user("dbg", 100);
        Store.User author = user("dbga", 0);
        Store.Post post = photoPost(author, "c", Color.RED);
        HomeMainFeedFragment home = openFeed(me);
        View row = row(home, post);
        ImageView img = image(row);
        System.out.println("DBG img " + img + " size " + img.getWidth() + "x" + img.getHeight() + " attached=" + img.isAttachedToWindow());
        for (View v = img; v != null && v.getParent() instanceof View; v = (View) v.getParent()) System.out.println("DBG parent " + v.getParent().getClass().getSimpleName());
        try {
            java.lang.reflect.Field f = View.class.getDeclaredField("mListenerInfo"); f.setAccessible(true);
            Object li = f.get(img);
            System.out.println("DBG li " + li);
            if (li != null) { java.lang.reflect.Field t = li.getClass().getDeclaredField("mOnTouchListener"); t.setAccessible(true); System.out.println("DBG touch " + t.get(li)); }
        } catch (Exception e) { System.out.println("DBG " + e); }
        System.out.println("DBG pgb " + com.star.pibbledev.services.global.Utility.getReadPref(app).getStringValue("value_pgb"));
        doubleTouch(img);
        settle(300);
        System.out.println("DBG amount " + model(home, post).upVoteAmount);
    }
}
