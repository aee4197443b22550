/*
 * Binds a list of PhotoDirectory items to grid cells and forwards each tap, as an adapter
 * position, to one optional listener. The caller supplies the list and reads the position back
 * against it.
 */
package com.star.pibbledev.main_C_add.createPost.mediaPicker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.star.pibbledev.R;
import com.star.pibbledev.main_C_add.createPost.mediaPicker.models.PhotoDirectory;

import java.io.File;
import java.util.List;

/**
 * Grid of media folders: the cover (the folder's newest file), the folder name and its file count.
 * A tap reports the adapter position, which indexes the list given to the constructor.
 */
public class DirectoryGridAdapter extends RecyclerView.Adapter<DirectoryGridAdapter.DirectoryViewHolder> {

    public interface DirectoryClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    /**
     * Held by reference and not copied, so the caller's list is what is shown; getItemCount treats
     * null as empty.
     */
    private final List<PhotoDirectory> mDirectories;
    private DirectoryClickListener mClickListener;

    public DirectoryGridAdapter(Context context, List<PhotoDirectory> directories) {
        mContext = context;
        mDirectories = directories;
    }

    /**
     * May be set after the adapter is attached, because the listener is read on each tap.
     */
    public void setClickListener(DirectoryClickListener listener) {
        mClickListener = listener;
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_directory, parent, false);
        return new DirectoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        PhotoDirectory directory = mDirectories.get(position);

        // A null cover clears the image, so a recycled cell does not keep the previous folder's
        // cover.
        if (directory.getCoverPath() != null) {
            Glide.with(mContext).load(Uri.fromFile(new File(directory.getCoverPath()))).into(holder.img_cover);
        } else {
            holder.img_cover.setImageDrawable(null);
        }
        holder.txt_name.setText(directory.getName());
        // The count is the size of the folder's photo list at bind time.
        holder.txt_count.setText(String.valueOf(directory.getPhotos().size()));

        // The position is read when tapped, not captured at bind, so it stays right if items moved
        // since binding. With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onItemClick(v, holder.getAbsoluteAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDirectories == null ? 0 : mDirectories.size();
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView img_cover;
        TextView txt_name;
        TextView txt_count;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_cover);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_count = itemView.findViewById(R.id.txt_count);
        }
    }
}
