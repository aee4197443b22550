/*
 * Shows the picked media as a row of thumbnails followed by one extra add tile. The item count is
 * one more than the path list. The last slot gets view type 1 and the add layout, and every other
 * slot binds a path, loading its thumbnail and showing a play mark for videos. Tapping the add
 * tile sends the hosting Activity back, and setData appends more paths to the same list.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.star.pibbledev.R;
import com.star.pibbledev.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list object is stored as is, so setData and getItems work on the list the
     * caller passed in.
     */
    private final ArrayList<String> mAryPaths;

    public PhotoHorizontalAdapter(Context context, ArrayList<String> aryPaths) {
        mContext = context;
        mAryPaths = aryPaths;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if(type == 1) {
            View view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.item_post_add_layout, parent, false);

            return new AddViewHolder(view);
        }
        else {
            View view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.item_post_layout, parent, false);

            return new FileViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            // Skips binding when there is no list or the slot lies past the last path.
            if(mAryPaths == null || position >= mAryPaths.size()) return;

            String path = mAryPaths.get(position);

            FileViewHolder cHolder = (FileViewHolder)holder;
            // findViewById returns null when the layout has no play_btn, so the mark is set only
            // when one was found.
            if(cHolder.mPlayBtn != null) {
                cHolder.mPlayBtn.setVisibility(Utils.isVideoType(path) ? View.VISIBLE : View.GONE);
            }
            Glide.with(mContext).load(Uri.fromFile(new File(path))).into(cHolder.imageView);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A position equal to the path count is the slot after the last path: with 3 paths,
        // positions 0 to 2 are files and 3 is the add tile.
        return mAryPaths.size() == position ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mAryPaths.size() + 1;
    }

    public void setData(List<String> aryPaths) {
        mAryPaths.addAll(aryPaths);
        // The inserted range starts at the old size: 3 paths plus 2 new gives size 5, so items 3
        // and 4 are reported as inserted and the add tile moves to position 5.
        notifyItemRangeInserted(mAryPaths.size() - aryPaths.size(), aryPaths.size());
    }

    public ArrayList<String> getItems() {
        return mAryPaths;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View mPlayBtn;
        FileViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            mPlayBtn = itemView.findViewById(R.id.play_btn);
        }
    }
    static class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_add;
        AddViewHolder(View itemView) {
            super(itemView);
            img_add = itemView.findViewById(R.id.img_add);
            img_add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tap goes back only when the view's context is an Activity, by calling that
            // Activity's back handling.
            if(v == img_add && v.getContext() instanceof Activity) {
                ((Activity)v.getContext()).onBackPressed();
            }
        }
    }
}
