/*
 * Fills a RecyclerView with one row per user who upvoted a post: an avatar or colored placeholder,
 * the name, the upvote amount, a re-upvote badge and a follow button. The caller passes the list
 * of UpvoteUsersModel objects in, and the adapter writes follow state and re-upvote amounts back
 * into those same objects, so later rebinds and the caller both see the change. Row taps are
 * forwarded to an optional UpvoteUsersOnClickListener set through setClickListener, and every
 * callback is skipped while none is set.
 */
package com.star.pibbledev.services.global.customView.bottomsheetdialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.doubleclick.DoubleClick;
import com.star.pibbledev.services.global.doubleclick.DoubleClickListener;
import com.star.pibbledev.services.global.model.InteractionStatusModel;
import com.star.pibbledev.services.global.model.UpvoteUsersModel;

import java.util.ArrayList;

public class UpvoteUsersListAdapter extends RecyclerView.Adapter<UpvoteUsersListAdapter.ViewHolder> {

    /**
     * Non-static so its click handler can read the adapter's current mClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_emo;
        TextView txt_name;
        TextView txt_upvoteAmount;
        TextView txt_amount;
        ImageView img_user;
        Button btn_follow;
        LinearLayout linear_userinfo;

        ViewHolder(View itemView) {
            super(itemView);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_upvoteAmount = itemView.findViewById(R.id.txt_upvoteAmount);
            // onClick below acts only on linear_userinfo, so a tap here does nothing unless
            // onBindViewHolder later replaces this listener.
            txt_upvoteAmount.setOnClickListener(this);

            txt_amount = itemView.findViewById(R.id.txt_amount);
            // INVISIBLE rather than GONE keeps the badge's space in the row, so showing it later
            // does not shift the layout.
            txt_amount.setVisibility(View.INVISIBLE);

            img_user = itemView.findViewById(R.id.img_user);

            linear_userinfo = itemView.findViewById(R.id.linear_userinfo);
            linear_userinfo.setOnClickListener(this);

            btn_follow = itemView.findViewById(R.id.btn_follow);
        }

        @Override
        public void onClick(View view) {
            if(view == linear_userinfo && mClickListener != null){
                // getAbsoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is
                // being removed, and that value is passed on unchanged.
                mClickListener.onClickAvatar(getAbsoluteAdapterPosition());
            }
        }
    }

    // data is passed into the constructor
    public UpvoteUsersListAdapter(Context context, ArrayList<UpvoteUsersModel> aryUpvoteUsers, boolean isMyPost) {
        this.mContext = context;
        this.mAryUpvoteUsers = aryUpvoteUsers;
        mIsMyPost = isMyPost;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_upvoted_users, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UpvoteUsersModel userModel = mAryUpvoteUsers.get(position);

        // Holders are recycled, so the previous row's avatar is cleared before this row's image or
        // placeholder is applied.
        holder.img_user.setImageDrawable(null);
        if (userModel.userModel.avatar.equals("null") || userModel.userModel.avatar.equals("")) {
            // Stops any image load still pending from an earlier binding of this view, so it
            // cannot land on this row's placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            // The color index is the username length capped at 14, e.g. "bob" gives 3 and a
            // 20-letter name gives 14, so Globals.g_aryColors needs at least 15 entries.
            int colorIndex = Math.min(userModel.userModel.username.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[colorIndex]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(userModel.userModel.username));
        } else {
            ImageLoader.getInstance().displayImage(userModel.userModel.avatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        }

        holder.txt_name.setText(userModel.userModel.username);
        holder.txt_upvoteAmount.setText(String.valueOf(userModel.amount));

        if (userModel.re_upvoteAmount != 0) {
            holder.txt_amount.setVisibility(View.VISIBLE);
            holder.txt_amount.setText(String.valueOf(userModel.re_upvoteAmount));
        } else {
            // The shrink animation only plays when a recycled holder still shows a badge from its
            // last binding.
            if (holder.txt_amount.getVisibility() == View.VISIBLE) {
                Utility.scaleView(holder.txt_amount, 1.0f, 0.0f, 300);
            }
            holder.txt_amount.setVisibility(View.INVISIBLE);
        }

        // The current user's own row gets no follow button and cannot be upvoted.
        if (userModel.userModel.isCurrentUser) {
            holder.btn_follow.setVisibility(View.INVISIBLE);

            holder.txt_upvoteAmount.setEnabled(false);
        } else {
            holder.btn_follow.setVisibility(View.VISIBLE);

            holder.txt_upvoteAmount.setEnabled(true);
            // Only the post owner gets tap handling on the amount: a single tap reports
            // onClickUpvote, a double tap reports onDoubleClickUpvote.
            if (mIsMyPost) {
                holder.txt_upvoteAmount.setOnClickListener(new DoubleClick(new DoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (mClickListener != null) {
                            mClickListener.onClickUpvote(holder.getAbsoluteAdapterPosition());
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        holder.txt_amount.setVisibility(View.VISIBLE);
                        holder.txt_amount.setText(mContext.getString(R.string.num_10));
                        Utility.scaleView(holder.txt_amount, 0.0f, 1.0f, 300);

                        // Stored in the model so a later rebind still shows the badge through the
                        // non-zero check above.
                        userModel.re_upvoteAmount = 10;
                        if (mClickListener != null) {
                            mClickListener.onDoubleClickUpvote(holder.getAbsoluteAdapterPosition());
                        }
                    }
                }));
            }

            // A missing interactionStatusModel counts as not following.
            if (userModel.userModel.interactionStatusModel != null && userModel.userModel.interactionStatusModel.isFollowing) {
                holder.btn_follow.setBackground(null);
                holder.btn_follow.setText(R.string.following);
                holder.btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));
            } else {
                holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_10));
                holder.btn_follow.setText(R.string.follow);
                holder.btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));
            }

            // Updates the button and the model first, then tells the listener, so the row shows
            // the new state even if no listener is set.
            holder.btn_follow.setOnClickListener(view -> {
                if (userModel.userModel.interactionStatusModel != null && userModel.userModel.interactionStatusModel.isFollowing) {
                    holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_10));
                    holder.btn_follow.setText(R.string.follow);
                    holder.btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));
                    userModel.userModel.interactionStatusModel.isFollowing = false;

                    if(mClickListener != null){
                        mClickListener.onClickFollow(holder.getAbsoluteAdapterPosition(), false);
                    }

                } else {
                    holder.btn_follow.setBackground(null);
                    holder.btn_follow.setText(R.string.following);
                    holder.btn_follow.setTextColor(mContext.getColor(R.color.app_text_main));
                    // The status object is created on the first follow, so the next tap on this
                    // row sees isFollowing true and unfollows.
                    if (userModel.userModel.interactionStatusModel == null) {
                        userModel.userModel.interactionStatusModel = new InteractionStatusModel();
                    }
                    userModel.userModel.interactionStatusModel.isFollowing = true;

                    if(mClickListener != null){
                        mClickListener.onClickFollow(holder.getAbsoluteAdapterPosition(), true);
                    }
                }
            });
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so the caller must notify the adapter after
        // adding or removing users.
        return mAryUpvoteUsers.size();
    }

    Context mContext;
    ArrayList<UpvoteUsersModel> mAryUpvoteUsers;
    boolean mIsMyPost;

    LayoutInflater mInflater;
    /**
     * Read at click time, so a listener set after binding still receives events.
     */
    private UpvoteUsersOnClickListener mClickListener;

    // implemented by the caller to respond to click events
    public interface UpvoteUsersOnClickListener {
        void onClickUpvote(int position);

        void onDoubleClickUpvote(int position);

        void onClickFollow(int position, boolean isFollow);

        void onClickAvatar(int position);
    }

    // allows clicks events to be caught
    public void setClickListener(UpvoteUsersOnClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
