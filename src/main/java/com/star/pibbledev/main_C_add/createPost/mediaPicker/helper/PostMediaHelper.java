/*
 * Merges a shared static list of cached post media paths with a post's own paths into a new list,
 * with the cached entries first.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.helper;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Helper for merging cached and new post media paths
 */
public class PostMediaHelper {

    public static final ArrayList<String> aryCachePost = new ArrayList<>();

    public static ArrayList<String> concatenate (ArrayList<String> aryMediaInPost) {

        ArrayList<String> ary = new ArrayList<>(aryCachePost);
        for(String item:aryMediaInPost)
        {
            // Skips null or empty paths and any path already present, e.g. cache [a] plus [a, "",
            // b] gives [a, b].
            if (!TextUtils.isEmpty(item) && !ary.contains(item)) {
                ary.add(item);
            }
        }

        return ary;
    }

}
