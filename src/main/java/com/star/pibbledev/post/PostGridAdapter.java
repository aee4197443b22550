package com.star.pibbledev.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.PostsModel;

import java.io.File;
import java.util.ArrayList;

public class PostGridAdapter extends RecyclerView.Adapter<PostGridAdapter.ViewHolder> {

    // Properties
    private LayoutInflater mInflater;
    Context mContext;
    ImageLoader mImageLoader;

    // Local data
    ArrayList<PostsModel> mAryPosts;

    // Callbacks
    private PostGridItemClickListener mClickListener;

    // data is passed into the constructor
    public PostGridAdapter(Context context, ArrayList<PostsModel> aryPosts, ImageLoader imageLoader) {
        this.mContext = context;
        this.mAryPosts = aryPosts;
        this.mImageLoader = imageLoader;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_profile_post_grid_photo, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reset first: a recycled holder may still be INVISIBLE from an earlier single-image bind,
        // and only the no-media branch and the last branch below hide it again.
        holder.img_post_type.setVisibility(View.VISIBLE);

        // Posts without media skip both the photo and the type icon.
        if (mAryPosts.get(position).aryMedia == null || mAryPosts.get(position).aryMedia.size() == 0) {
            holder.img_post_type.setVisibility(View.INVISIBLE);
            Glide.with(mContext).clear(holder.iv_photo);
            mImageLoader.cancelDisplayTask(holder.iv_photo);
            holder.iv_photo.setImageBitmap(null);
            return;
        }
        // Bind photo for grid view, preferring the disk-cached copy
        String strPhotoUrl = mAryPosts.get(position).aryMedia.get(0).thumbnail;
        // Clears the previous post's bitmap so a recycled cell does not show it while the new
        // thumbnail loads.
        holder.iv_photo.setImageBitmap(null);

        // If ImageLoader already has this thumbnail on disk, Glide loads that file; otherwise
        // ImageLoader fetches and displays the URL itself.
        File imgFile = DiskCacheUtils.findInCache(strPhotoUrl, mImageLoader.getDiskCache());
        if (imgFile != null && imgFile.exists()) {
            mImageLoader.cancelDisplayTask(holder.iv_photo);
            Glide.with(mContext).load(imgFile).into(holder.iv_photo);
        } else {
            Glide.with(mContext).clear(holder.iv_photo);
            mImageLoader.displayImage(strPhotoUrl, holder.iv_photo);
        }

        // get type of the first media
        String strMime = mAryPosts.get(position).aryMedia.get(0).mineType;

        // The icon depends on the first media only, and video wins over count. For example, 3
        // media with an mp4 first shows the video icon, 3 images show multi-image, and 1 image
        // hides the icon.
        if (strMime.equals("video/mp4")) {
            holder.img_post_type.setImageResource(R.drawable.icon_type_video);
        } else if (mAryPosts.get(position).aryMedia.size() > 1) {
            holder.img_post_type.setImageResource(R.drawable.icon_type_multi_image);
        } else {
            holder.img_post_type.setVisibility(View.INVISIBLE);
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        if (mAryPosts == null || mAryPosts.size() == 0) {
            return 0;
        }
        return mAryPosts.size();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this only when stable ids are enabled; each post's id is then its item
        // id.
        return mAryPosts.get(position).id;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_photo;
        ImageView img_post_type;

        ViewHolder(View itemView) {
            super(itemView);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            img_post_type = itemView.findViewById(R.id.img_post_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) while the item is being removed,
            // and it is passed on as is.
            if (mClickListener != null) mClickListener.onGridItemClick(view, getAbsoluteAdapterPosition());
        }
    }

    // pass clicks to the parent
    public void setClickListener(PostGridItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // define callbacks
    public interface PostGridItemClickListener {
        void onGridItemClick(View view, int position);
    }
}
