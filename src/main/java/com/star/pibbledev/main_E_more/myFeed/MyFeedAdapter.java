/*
 * Shows a list of MyFeedModel notifications, one item_list_myfeeds row each, with the sender's
 * avatar (or a coloured emoji fallback) and the message text. A row adds at most one extra view
 * chosen by entity type: a second user avatar, a post thumbnail, or a follow button for an
 * "add_follower" event. onBindViewHolder hides all three extras first and then shows only the one
 * the row needs, because recycled holders keep whatever the last row set. Taps on the thumbnail,
 * the detail area and the follow button go to the listener given through setOnClickListener, by
 * adapter position. The follow button flips isFollowing on the model itself and redraws before
 * telling the listener, so the data and the button agree.
 */
package com.star.pibbledev.main_E_more.myFeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MyFeedModel;

import java.util.ArrayList;

public class MyFeedAdapter extends RecyclerView.Adapter<MyFeedAdapter.ViewHolder> {

    LayoutInflater mInflater;
    Context mContext;
    /**
     * Held by reference, not copied, so the caller's list and this adapter share the same items.
     */
    ArrayList<MyFeedModel> mAryMyFeeds;
    ImageLoader mImageLoader;

    MyFeedOnClickListener mOnClickListener;
    /**
     * Overwritten on every bind, so it only ever holds the row bound last; click handling reads
     * the model from mAryMyFeeds by position instead.
     */
    MyFeedModel mMyFeedModel;

    public MyFeedAdapter(Context context, ArrayList<MyFeedModel> aryMyFeeds, ImageLoader imageLoader){
        this.mContext = context;
        this.mAryMyFeeds = aryMyFeeds;
        this.mInflater = LayoutInflater.from(mContext);
        this.mImageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_myfeeds, parent, false);

        return new MyFeedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        mMyFeedModel = mAryMyFeeds.get(position);

        // A recycled holder may still show the previous row's avatar frame, thumbnail or button,
        // so all three are hidden before the switch reveals at most one.
        holder.btn_follow.setVisibility(View.GONE);
        holder.frame_user.setVisibility(View.GONE);
        holder.img_thumbnail.setVisibility(View.GONE);

        holder.txt_message.setText(mMyFeedModel.message);

        // "user" shows the second avatar, "post" shows a thumbnail, and any other entity type
        // shows the follow button only when the event type is "add_follower".
        switch (mMyFeedModel.entityType){
            case "user":
                if(mMyFeedModel.entityUser != null){
                    holder.frame_user.setVisibility(View.VISIBLE);

                    // The literal text "null" marks a user with no image; that case gets an emoji
                    // on a coloured background instead of a loaded picture.
                    if(!mMyFeedModel.entityUser.avatar.equals("null")){
                        holder.txt_emo1.setVisibility(View.INVISIBLE);
                        mImageLoader.displayImage(mMyFeedModel.entityUser.avatar, holder.img_user1, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
                    }else{
                        holder.txt_emo1.setVisibility(View.VISIBLE);
                        holder.img_user1.setImageDrawable(null);
                        // avatarTemp is used as an index into Globals.g_aryColors, so it must fall
                        // inside that array.
                        holder.img_user1.setBackgroundColor(mContext.getColor(Globals.g_aryColors[mMyFeedModel.entityUser.avatarTemp]));

                        String emo_name = Utility.getUserEmoName(mMyFeedModel.entityUser.username);
                        holder.txt_emo1.setText(emo_name);
                    }
                }
                break;
            case "post":
                if(mMyFeedModel.entityPost != null){
                    // Only the first media item is used, so aryMedia must hold at least one entry;
                    // an empty thumbnail string leaves the view hidden.
                    if(mMyFeedModel.entityPost.aryMedia.get(0).thumbnail.length() > 0){
                        holder.img_thumbnail.setVisibility(View.VISIBLE);

                        mImageLoader.displayImage(mMyFeedModel.entityPost.aryMedia.get(0).thumbnail, holder.img_thumbnail);
                    }
                }
                break;
            default:
                if(mMyFeedModel.type.equals("add_follower")){
                    holder.btn_follow.setVisibility(View.VISIBLE);

                    // A missing interaction status is drawn as "follow", the same as not
                    // following.
                    if(mMyFeedModel.userFrom.interactionStatusModel != null && mMyFeedModel.userFrom.interactionStatusModel.isFollowing){
                        holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub3_05)); //border
                        holder.btn_follow.setText(mContext.getString(R.string.following));
                        holder.btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));
                    }else{
                        holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                        holder.btn_follow.setText(mContext.getString(R.string.follow));
                        holder.btn_follow.setTextColor(mContext.getColor(R.color.white));
                    }
                }
                break;
        }

        // The sender avatar uses the same image-or-emoji rule as the entity user above, on
        // img_user and txt_emo.
        if(mMyFeedModel.userFrom != null){
            if(!mMyFeedModel.userFrom.avatar.equals("null")){
                holder.txt_emo.setVisibility(View.INVISIBLE);
                mImageLoader.displayImage(mMyFeedModel.userFrom.avatar, holder.img_user, new ImageSize(Utility.dpToPx(30), Utility.dpToPx(30)));
            }else{
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.img_user.setImageDrawable(null);
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[mMyFeedModel.userFrom.avatarTemp]));

                String emo_name = Utility.getUserEmoName(mMyFeedModel.userFrom.username);
                holder.txt_emo.setText(emo_name);
            }
        }else{
            // Cancelling the pending load keeps a late image from an earlier row from landing on
            // this recycled view.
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
     * Registers itself as the click handler for three views and tells them apart by identity in
     * onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView img_user;
        ImageView img_user1;
        ImageView img_thumbnail;
        TextView txt_emo;
        TextView txt_emo1;
        TextView txt_message;
        LinearLayout linear_detail;
        FrameLayout frame_user;
        Button btn_follow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            img_user = itemView.findViewById(R.id.img_user);
            img_user1 = itemView.findViewById(R.id.img_user1);
            img_thumbnail = itemView.findViewById(R.id.img_thumbnail);
            img_thumbnail.setOnClickListener(this);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_emo1 = itemView.findViewById(R.id.txt_emo1);
            txt_message = itemView.findViewById(R.id.txt_message);
            linear_detail = itemView.findViewById(R.id.linear_detail);
            linear_detail.setOnClickListener(this);

            frame_user = itemView.findViewById(R.id.frame_user);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            btn_follow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v == img_thumbnail){
                mOnClickListener.onClickThumbnail(getAbsoluteAdapterPosition());
            }else if(v == linear_detail){
                mOnClickListener.onClickProfile(getAbsoluteAdapterPosition());
            }else if(v == btn_follow){
                // A row that is being removed or not yet laid out reports NO_POSITION, which would
                // be an invalid list index.
                if(getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                MyFeedModel model = mAryMyFeeds.get(getAbsoluteAdapterPosition());
                // With no interaction status the tap does nothing, so neither the button nor the
                // listener changes.
                if(model.userFrom.interactionStatusModel != null){
                    if(model.userFrom.interactionStatusModel.isFollowing){
                        model.userFrom.interactionStatusModel.isFollowing = false;
                        btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
                        btn_follow.setText(mContext.getString(R.string.follow));
                        btn_follow.setTextColor(mContext.getColor(R.color.white));

                        // The listener is called after the model is already flipped, so it
                        // receives the new state's action: "unfollow" here, "follow" in the other
                        // branch.
                        mOnClickListener.onClickFollow(getAbsoluteAdapterPosition(), "unfollow");
                    }else{
                        model.userFrom.interactionStatusModel.isFollowing = true;
                        btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_appbacksub1_05));
                        btn_follow.setText(mContext.getString(R.string.following));
                        btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));

                        mOnClickListener.onClickFollow(getAbsoluteAdapterPosition(), "follow");
                    }
                }
            }
        }
    }

    /**
     * Every callback gets the absolute adapter position; onClickFollow also gets "follow" or
     * "unfollow".
     */
    public interface MyFeedOnClickListener{
        void onClickThumbnail(int position);
        void onClickProfile(int position);
        void onClickFollow(int position, String type);
    }

    public void setOnClickListener(MyFeedOnClickListener listener){
        mOnClickListener = listener;
    }
}
