/*
 * Binds a list of feed entries to rows that show a message and the sender's avatar, or a colored
 * placeholder with text when there is no picture. Depending on the entry, a row also shows a
 * second user avatar, the first media thumbnail of a post, or a follow toggle for follower events.
 * Taps on the thumbnail, the detail area and the follow button are forwarded with the row's
 * adapter position to the listener given to setOnClickListener. That listener must be set before
 * any row can be tapped, because onClick calls it directly. The follow toggle changes the model's
 * isFollowing flag and restyles the button at once, then reports "follow" or "unfollow" to the
 * listener.
 */
package com.star.pibbledev.main_E_more.myfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MyFeedModel;

import java.util.ArrayList;

public class MyFeed_Adapter extends RecyclerView.Adapter<MyFeed_Adapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so getItemCount and every bind read it directly
     * and the caller must notify the adapter after changing it.
     */
    ArrayList<MyFeedModel> mAryMyFeeds;
    LayoutInflater mInflater;
    Context mContext;

    // image loader
    ImageLoader mImageLoader;

    /**
     * Holds only the entry of the latest bind and is overwritten on each onBindViewHolder call, so
     * it is not tied to any one row.
     */
    MyFeedModel mMyFeedModel;

    public MyFeed_Adapter(Context context, ArrayList<MyFeedModel> aryMyFeeds, ImageLoader imageLoader) {
        mContext = context;
        mAryMyFeeds = aryMyFeeds;
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_list_myfeeds, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mMyFeedModel = mAryMyFeeds.get(position);

        // Rows are recycled, so the three optional areas are hidden first and each branch below
        // reveals only what its entry needs; otherwise a reused row would keep an earlier entry's
        // thumbnail or follow button.
        holder.btn_follow.setVisibility(View.GONE);
        holder.frame_user.setVisibility(View.GONE);
        holder.img_thumbnail.setVisibility(View.GONE);

        holder.txt_message.setText(mMyFeedModel.message);

        // entityType picks the extra area: "user" shows a second avatar, "post" shows a thumbnail,
        // and any other value shows the follow button only when type is "add_follower".
        switch (mMyFeedModel.entityType) {
            case "user":
                if (mMyFeedModel.entityUser != null) {
                    holder.frame_user.setVisibility(View.VISIBLE);
                    // An avatar equal to the text "null" means no picture, so the placeholder is
                    // shown: a background from Utility.g_aryColors indexed by avatarTemp, which
                    // must be a valid index, plus text from getUserEmoName of the username.
                    if (!mMyFeedModel.entityUser.avatar.equals("null")) {
                        holder.txt_emo1.setVisibility(View.INVISIBLE);
                        // The image is decoded at a 30dp square target size.
                        mImageLoader.displayImage(mMyFeedModel.entityUser.avatar, holder.img_user1, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
                    } else {
                        holder.txt_emo1.setVisibility(View.VISIBLE);
                        holder.img_user1.setImageDrawable(null);
                        holder.img_user1.setBackgroundColor(mContext.getColor(Utility.g_aryColors[mMyFeedModel.entityUser.avatarTemp]));
                        holder.txt_emo1.setText(Utility.getUserEmoName(mMyFeedModel.entityUser.username));
                    }
                }
                break;
            case "post":
                if (mMyFeedModel.entityPost != null) {
                    // Only the first media item is checked, and an empty thumbnail string leaves
                    // the thumbnail hidden.
                    if (mMyFeedModel.entityPost.aryMedia.get(0).thumbnail.length() > 0) {
                        holder.img_thumbnail.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(mMyFeedModel.entityPost.aryMedia.get(0).thumbnail, holder.img_thumbnail);
                    }
                }
                break;
            default:
                if (mMyFeedModel.type.equals("add_follower")) {
                    holder.btn_follow.setVisibility(View.VISIBLE);
                    // Without interaction status the sender counts as not followed, so the button
                    // shows the "follow" style.
                    boolean isFollowing = false;
                    if (mMyFeedModel.userFrom.interactionStatusModel != null) {
                        isFollowing = mMyFeedModel.userFrom.interactionStatusModel.isFollowing;
                    }
                    if (isFollowing) {
                        holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_gainsboro_e3e3e3_05));
                        holder.txt_follow.setText(mContext.getString(R.string.following));
                        holder.txt_follow.setTextColor(mContext.getColor(R.color.black));
                    } else {
                        holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                        holder.txt_follow.setText(mContext.getString(R.string.follow));
                        holder.txt_follow.setTextColor(mContext.getColor(R.color.white));
                    }
                }
                break;
        }

        // The sender avatar follows the same rule as the second avatar: a picture, or a color and
        // text placeholder for "null".
        if (mMyFeedModel.userFrom != null) {
            if (!mMyFeedModel.userFrom.avatar.equals("null")) {
                holder.txt_emo.setVisibility(View.INVISIBLE);
                mImageLoader.displayImage(mMyFeedModel.userFrom.avatar, holder.img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            } else {
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.img_user.setImageDrawable(null);
                holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[mMyFeedModel.userFrom.avatarTemp]));
                holder.txt_emo.setText(Utility.getUserEmoName(mMyFeedModel.userFrom.username));
            }
        } else {
            // With no sender, any pending load into img_user is cancelled so that an image
            // requested for an earlier entry cannot land in this recycled row after it is cleared.
            mImageLoader.cancelDisplayTask(holder.img_user);
            holder.img_user.setImageDrawable(null);
            holder.txt_emo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mAryMyFeeds.size();
    }

    /**
     * Looks up the row's views once and registers itself as click handler for the thumbnail, the
     * detail area and the follow button; being an inner class, it reads the adapter's list,
     * context and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_user, img_thumbnail, img_user1;
        TextView txt_emo, txt_message, txt_follow, txt_emo1;
        LinearLayout linear_detail, btn_follow;
        FrameLayout frame_user;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img_user = itemView.findViewById(R.id.img_user);
            img_user1 = itemView.findViewById(R.id.img_user1);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            img_thumbnail.setOnClickListener(this);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_emo1 = itemView.findViewById(R.id.txt_emo1);

            txt_follow = itemView.findViewById(R.id.txt_follow);

            txt_message = itemView.findViewById(R.id.txt_message);

            linear_detail = itemView.findViewById(R.id.linear_detail);
            linear_detail.setOnClickListener(this);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            btn_follow.setOnClickListener(this);

            frame_user = itemView.findViewById(R.id.frame_user);
        }

        @Override
        public void onClick(View v) {
            // Thumbnail and detail taps pass the position unchecked, so the listener may receive
            // RecyclerView.NO_POSITION while a row is being removed.
            if (v == img_thumbnail) {
                mOnClickListener.onClickThumbnail(getAbsoluteAdapterPosition());
            } else if (v == linear_detail) {
                mOnClickListener.onClickProfile(getAbsoluteAdapterPosition());
            } else if (v == btn_follow) {
                // Returns early on NO_POSITION (-1), which would otherwise index outside the list.
                if (getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                MyFeedModel myFeedModel = mAryMyFeeds.get(getAbsoluteAdapterPosition());
                if (myFeedModel.userFrom.interactionStatusModel == null)
                    return;
                boolean isFollowing = myFeedModel.userFrom.interactionStatusModel.isFollowing;
                // The model flag changes first so a later rebind shows the same state, then the
                // button takes the same style that onBindViewHolder uses; for example, a followed
                // sender becomes isFollowing false, gets the main-color style, and "unfollow" is
                // reported.
                if (isFollowing) {
                    myFeedModel.userFrom.interactionStatusModel.isFollowing = false;
                    btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                    txt_follow.setText(mContext.getString(R.string.follow));
                    txt_follow.setTextColor(mContext.getColor(R.color.white));
                    mOnClickListener.onClickFollow(getAbsoluteAdapterPosition(), "unfollow");
                } else {
                    myFeedModel.userFrom.interactionStatusModel.isFollowing = true;
                    btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_white_5_gainsboro_e3e3e3_05));
                    txt_follow.setText(mContext.getString(R.string.following));
                    txt_follow.setTextColor(mContext.getColor(R.color.black));
                    mOnClickListener.onClickFollow(getAbsoluteAdapterPosition(), "follow");
                }
            }
        }
    }

    /**
     * Receives row taps by adapter position; followType is "follow" or "unfollow", naming the
     * action just taken.
     */
    public interface MyFeedOnClickListener {
        void onClickProfile(int position);
        void onClickFollow(int position, String followType);
        void onClickThumbnail(int position);
    }

    /**
     * Used by onClick without a null check, so it must be set before the list can be tapped.
     */
    MyFeedOnClickListener mOnClickListener;

    public void setOnClickListener(MyFeedOnClickListener listener) {
        mOnClickListener = listener;
    }
}
