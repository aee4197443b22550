/*
 * Shows a list of friends in a RecyclerView where each row is a swipe-reveal layout with an
 * avatar, a name, a level and balance line, and an action labelled with the close string. Rows are
 * bound straight from the list given to the constructor. Tapping the avatar or the revealed action
 * panel reports the row's position to the listener registered through setClickListener, then
 * closes the row if it is open. A ViewBinderHelper tracks swipe state by position so that only one
 * row can be open at a time.
 */
package com.star.pibbledev.main_E_more.setting.A_closefriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FriendsModel;

import java.util.ArrayList;
import java.util.Locale;

public class Setting_CloseFriend_Adapter extends RecyclerView.Adapter<Setting_CloseFriend_Adapter.ViewHolder> {
    LayoutInflater mInflater;
    FriendOnClickListener mClickListener;

    /**
     * The list is held by reference, so getItemCount and onBindViewHolder always read the caller's
     * current contents.
     */
    ArrayList<FriendsModel> mAryFriends;
    Context mContext;
    ViewBinderHelper binderHelper;

    // data is passed into the constructor
    public Setting_CloseFriend_Adapter(Context context, ArrayList<FriendsModel> aryFriends) {
        this.mInflater = LayoutInflater.from(context);
        this.mAryFriends = aryFriends;
        this.mContext = context;
        this.binderHelper = new ViewBinderHelper();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_setting_closefriend_mutedusers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int _position) {
        FriendsModel friendsmodel = this.mAryFriends.get(_position);

        // Binding with the position string lets the helper track open or closed state per row, and
        // setOpenOnlyOne closes any other open row when this one opens. close(false) then resets
        // the recycled view without animation, so a reused row never appears already swiped.
        binderHelper.bind(holder.swipeLayout, String.valueOf(_position));
        binderHelper.setOpenOnlyOne(true);
        holder.swipeLayout.close(false);

        // The old bitmap is cleared first so that a recycled row does not briefly show the
        // previous user's avatar. userAvatar must be non-null, because the literal string "null"
        // is what marks a missing avatar.
        holder.img_user.setImageBitmap(null);
        if (!friendsmodel.userAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(friendsmodel.userAvatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {
            // The colour index is the name length capped at 14, so g_aryColors needs at least 15
            // entries. For example, a 5-letter name uses index 5, a 20-letter name uses index 14,
            // and an empty name uses index 0.
            int length = Math.min(friendsmodel.userName.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[length]));
            holder.txt_emo.setText(Utility.getUserEmoName(friendsmodel.userName));
            holder.txt_emo.setVisibility(View.VISIBLE);
        }

        // For example, level 3 with balances "10" and "2" gives "Lv.3 R.B 10 G.B 2". Both balances
        // are formatted through %s.
        String strLevel = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", friendsmodel.level, friendsmodel.available_PRB, friendsmodel.available_PGB);
        holder.txt_details.setText(strLevel);

        holder.txt_name.setText(friendsmodel.userName);
        holder.txt_action.setText(R.string.close);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return this.mAryFriends.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_emo;
        ImageView img_user;
        TextView txt_name;
        TextView txt_details;
        TextView txt_action;
        LinearLayout linear_content;
        LinearLayout linear_action;

        SwipeRevealLayout swipeLayout;

        /**
         * Only the avatar and the action panel get this click listener, so taps elsewhere in the
         * row report nothing.
         */
        ViewHolder(View itemView) {
            super(itemView);

            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_details = itemView.findViewById(R.id.txt_details);
            txt_action = itemView.findViewById(R.id.txt_action);

            img_user = itemView.findViewById(R.id.img_user);
            img_user.setOnClickListener(this);

            linear_content = itemView.findViewById(R.id.linear_content);
            linear_action = itemView.findViewById(R.id.linear_action);
            linear_action.setOnClickListener(this);

            swipeLayout = itemView.findViewById(R.id.swipe_layout);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {

                // The position is read at click time. It can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed, and it is passed on unchecked.
                if (view == linear_action) {
                    mClickListener.onClickCancelFriend(getAbsoluteAdapterPosition());
                    if (swipeLayout.isOpened()) {
                        swipeLayout.close(true);
                    }
                } else if (view == img_user) {
                    mClickListener.onClickFriend(getAbsoluteAdapterPosition());
                    if (swipeLayout.isOpened()) {
                        swipeLayout.close(true);
                    }
                }
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(FriendOnClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface FriendOnClickListener {
        /**
         * For both callbacks, the int is the row's absolute adapter position, which indexes the
         * list given to the constructor.
         */
        void onClickCancelFriend(int action);

        void onClickFriend(int action);
    }
}
