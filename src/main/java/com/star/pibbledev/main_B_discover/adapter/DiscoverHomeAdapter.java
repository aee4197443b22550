package com.star.pibbledev.main_B_discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.main_B_discover.listeners.DiscoverLoadMoreListener;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.model.MediaModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

/**
 * Grid of the Discover tab: one cell per post with its first picture (a video's poster) and a
 * mark for video or several pictures. Binding the last cell asks the host for the next page
 * (Constants.discoverCount), once per list size.
 */
public class DiscoverHomeAdapter extends RecyclerView.Adapter<DiscoverHomeAdapter.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    ImageLoader mImageLoader;
    /**
     * The host's list, kept by reference.
     */
    ArrayList<PostsModel> mAryPosts;

    DiscoverLoadMoreListener mLoadMoreListener;
    DiscoverHomeListener mClickListener;

    /**
     * List size at the last load-more request; no second request is sent for the same size.
     */
    int mRequestedSize = -1;

    public DiscoverHomeAdapter(Context context, DiscoverLoadMoreListener loadMoreListener, ArrayList<PostsModel> aryPosts, ImageLoader imageLoader) {
        this.mContext = context;
        this.mLoadMoreListener = loadMoreListener;
        this.mAryPosts = aryPosts;
        this.mImageLoader = imageLoader;
        this.mInflater = LayoutInflater.from(context);
    }

    public void onClickListener(DiscoverHomeListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Called before the host clears its list for a refresh; oldSize is the size before clearing.
     */
    public void initData(int oldSize) {
        mRequestedSize = -1;
        if (oldSize > 0)
            notifyItemRangeRemoved(0, oldSize);
    }

    /**
     * addedCount posts were appended to the list from position oldCount.
     */
    public void updateData(ArrayList<PostsModel> aryPosts, int oldCount, int addedCount) {
        mAryPosts = aryPosts;
        if (addedCount > 0)
            notifyItemRangeInserted(oldCount, addedCount);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_profile_post_grid_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PostsModel postsModel = mAryPosts.get(position);

        holder.iv_photo.setImageBitmap(null);
        holder.img_post_type.setVisibility(View.INVISIBLE);
        if (postsModel.aryMedia != null && postsModel.aryMedia.size() > 0) {
            MediaModel media = postsModel.aryMedia.get(0);
            boolean isVideo = Utils.guardNull(media.mineType).equals("video/mp4");
            mImageLoader.displayImage(isVideo ? media.poster : media.url, holder.iv_photo);

            if (isVideo) {
                holder.img_post_type.setVisibility(View.VISIBLE);
                holder.img_post_type.setImageResource(R.drawable.icon_type_video);
            } else if (postsModel.aryMedia.size() > 1) {
                holder.img_post_type.setVisibility(View.VISIBLE);
                holder.img_post_type.setImageResource(R.drawable.icon_type_multi_image);
            }
        }

        // The last cell asks for the next page.
        if (position == mAryPosts.size() - 1 && mRequestedSize != mAryPosts.size() && mLoadMoreListener != null) {
            mRequestedSize = mAryPosts.size();
            Constants.discoverCount++;
            mLoadMoreListener.LoadMoreData(Constants.discoverCount);
        }
    }

    @Override
    public int getItemCount() {
        return mAryPosts == null ? 0 : mAryPosts.size();
    }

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
            int position = getAbsoluteAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION)
                mClickListener.onClickItem(mAryPosts.get(position).id);
        }
    }

    /**
     * onClickItem receives the post id of the tapped cell.
     */
    public interface DiscoverHomeListener {
        void onClickItem(int postId);
    }
}
