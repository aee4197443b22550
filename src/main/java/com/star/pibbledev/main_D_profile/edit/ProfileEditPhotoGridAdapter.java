/*
 * Backs the photo grid of the profile image picker and allows one selected photo at a time. mMap
 * holds at most one entry, under key 1, whose value is the adapter position of the selected photo.
 * A tap reports the previously selected photo through onUnSelected, stores the new position,
 * redraws the old and new cells, and then reports onSelected. Binding shows the checked icon only
 * in the cell whose position is stored in mMap.
 */
package com.star.pibbledev.main_D_profile.edit;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.component.SelectableAdapter;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.Photo;
import com.star.pibbledev.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfileEditPhotoGridAdapter extends SelectableAdapter<ProfileEditPhotoGridAdapter.PhotoViewHolder, Photo> {
    private static final int ITEM_TYPE_PHOTO = 101;
    private final Context mContext;
    private OnItemClickPhotoGridListener mItemClickPhotoGridListener;
    /**
     * Written on each change but not read for drawing; mMap decides what is shown as selected.
     */
    private int mSelectPosition = 0;
    /**
     * Key 1 is the only key ever used, so the map acts as a single slot.
     */
    HashMap<Integer, Integer> mMap = new HashMap<>();

    ProfileEditPhotoGridAdapter(Context context, ArrayList<Photo> photos, ArrayList<String> selectedPaths) {
        super(photos, selectedPaths);
        mContext = context;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_profile_edit_photo_grid, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * On the first selection before is 0, so cell 0 is redrawn even when it was never selected.
     */
    private void onSelectChanged(int before, int position) {
        notifyItemChanged(before);
        notifyItemChanged(position);
        if (mSelectPosition == position) {
            return;
        }
        mSelectPosition = position;
    }

    /**
     * Checks the values because positions are stored as values under key 1.
     */
    private boolean isPhotoSelected(int position) {
        return mMap.containsValue(position);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_TYPE_PHOTO) {
            Photo photo = getItems().get(position);

            Uri uri = Uri.fromFile(new File(photo.getPath()));
            Glide.with(mContext).load(uri).into(holder.imageView);

            holder.itemView.setOnClickListener(v -> {
                getSelection(photo);

                // Uses the position at tap time rather than the bound position, which can be out
                // of date after items move.
                int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
                int before = 0;
                // Tapping the already selected photo still fires onUnSelected and then onSelected
                // for that same photo.
                if (mMap.containsKey(1)) {
                    before = Utils.tryParseInt0(String.valueOf(mMap.get(1)));
                    Photo beforePhoto = getItems().get(before);
                    if (mItemClickPhotoGridListener != null) {
                        mItemClickPhotoGridListener.onUnSelected(beforePhoto);
                    }
                    mMap.clear();
                }

                mMap.put(1, absoluteAdapterPosition);
                onSelectChanged(before, absoluteAdapterPosition);

                if (mItemClickPhotoGridListener != null) {
                    mItemClickPhotoGridListener.onSelected(photo);
                }
            });

            // Set on every bind, because recycled cells keep the icon from their last use.
            if (isPhotoSelected(position)) {
                holder.img_checking.setImageResource(R.drawable.icon_camera_check);
            } else {
                holder.img_checking.setImageResource(R.drawable.icon_camera_uncheck);
            }
        }
    }

    void setItemClickPhotoGridListener(OnItemClickPhotoGridListener itemClickPhotoGridListener) {
        mItemClickPhotoGridListener = itemClickPhotoGridListener;
    }

    public interface OnItemClickPhotoGridListener {
        void onSelected(Photo photo);
        void onUnSelected(Photo photo);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView img_checking;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_photo);
            img_checking = itemView.findViewById(R.id.img_checking);
        }
    }
}
