/*
 * Checks favoriting from a post card on the home feed. The star button favorites one post, and the
 * more menu adds and then removes a favorite on another. Each step is checked against the feed's
 * PostsModel flag and the stub store's favorites set, and for the star against the drawable shown.
 * The star helper reads which drawable resource the ImageView was built from through its
 * Robolectric shadow, so icons are compared by resource id.
 */
package com.star.pibbledev.main_A_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.star.pibbledev.R;

import org.junit.Test;

import java.awt.Color;

import stubserver.Store;

/** Favorite a post with the star or from the more menu, and take it back. */
public class FavoriteTest extends FeedTestBase {

    @Test
    public void favoriteTwoPostsThenRemoveOne() {
        Store.User me = user("collector", 0);
        Store.User author = user("weaver", 0);
        Store.Post rug = photoPost(author, "wool rug", Color.RED);
        Store.Post scarf = photoPost(author, "silk scarf", Color.PINK);

        HomeMainFeedFragment home = openFeed(me);
        // the star on the card
        click(row(home, rug).findViewById(R.id.img_favorite));
        // The click starts a server request, so the test waits for the model flag before checking
        // the store and the icon.
        idleUntil("the first favorite", () -> model(home, rug).isClickedFavorite);
        assertTrue(rug.favorites.contains(me.id));
        assertEquals(R.drawable.icon_star_selected, star(home, rug));

        // the more menu
        click(row(home, scarf).findViewById(R.id.img_moreAction));
        clickInDialog(app.getString(R.string.post_moremenu_add_favorite));
        idleUntil("the second favorite", () -> model(home, scarf).isClickedFavorite);
        assertTrue(scarf.favorites.contains(me.id));

        // the menu now offers to remove it
        click(row(home, scarf).findViewById(R.id.img_moreAction));
        // The same menu now lists the remove entry, which is why a different label is clicked than
        // in the add step.
        clickInDialog(app.getString(R.string.post_moremenu_remove_favorite));
        idleUntil("the removal", () -> !model(home, scarf).isClickedFavorite);
        assertFalse(scarf.favorites.contains(me.id));
        assertEquals(R.drawable.icon_star_white, star(home, scarf));
        assertTrue(logged("DELETE /post/" + scarf.id + "/favorites -> 200"));
        // Removing one favorite leaves the other post's favorite in place.
        assertTrue(rug.favorites.contains(me.id));
    }

    /**
     * Returns the resource id the row's star drawable was created from; row finds the post's row
     * and scrolls to it first.
     */
    private int star(HomeMainFeedFragment home, Store.Post post) {
        return shadowOf(((ImageView) row(home, post).findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId();
    }
}
