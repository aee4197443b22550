/*
 * Shows a list of friends as swipeable rows, each bound with an avatar or a coloured placeholder
 * with an emoji-style name, the user name, and a level and balance line. Each bind resets the
 * row's swipe state. The shared ViewBinderHelper allows only one row to be open at a time. Taps on
 * the avatar or the action text go to the registered listener with the row position, and the swipe
 * then closes.
 */
package com.star.pibbledev.main_E_more.setting.A_closeFriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FriendsModel;

import java.util.ArrayList;
import java.util.Locale;

public class SettingCloseFriendAdapter extends RecyclerView.Adapter<SettingCloseFriendAdapter.ViewHolder> {
    /**
     * The list reference is kept as passed in, and both binding and counting read it directly, so
     * the caller must notify the adapter after changing it.
     */
    ArrayList<FriendsModel> mAryFriends ;
    LayoutInflater mInflater;
    FriendOnClickListener mClickListener;
    /**
     * One helper for all rows, keyed per row, so setOpenOnlyOne can close one row when another
     * opens.
     */
    ViewBinderHelper binderHelper;
    Context mContext;

    public SettingCloseFriendAdapter(Context context, ArrayList<FriendsModel> data) {
        mInflater = LayoutInflater.from(context);
        mAryFriends = data;
        mContext = context;
        binderHelper = new ViewBinderHelper();
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_setting_closefriend_mutedusers, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views for each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FriendsModel friendsModel = mAryFriends.get(position);

        // swipe state manage
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));
        binderHelper.setOpenOnlyOne(true);
        // Closed without animation so a recycled view never shows the open state of the row it
        // last displayed.
        holder.swipeLayout.close(false);      // state reset

        // get friend image
        holder.img_user.setImageBitmap(null);
        // A missing avatar is represented by the literal text "null", not by a Java null.
        if (!friendsModel.userAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(friendsModel.userAvatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        }
        else {
            // Cancels any pending load on this recycled view so a late image can't replace the
            // placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            // The name length is capped at 14: "mina" gives index 4 and a 20-character name gives
            // 14, so g_aryColors needs at least 15 entries.
            int indexBackground = Math.min(friendsModel.userName.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[indexBackground]));
            String strEmo = Utility.getUserEmoName(friendsModel.userName);
            holder.txt_emo.setText(strEmo);
            holder.txt_emo.setVisibility(View.VISIBLE);
        }
        // For level 3 with balances "10" and "2.5", this gives "Lv.3 R.B 10 G.B 2.5".
        String strDetail = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", friendsModel.level, friendsModel.available_PRB, friendsModel.available_PGB );
        holder.txt_details.setText(strDetail);
        holder.txt_name.setText(friendsModel.userName);
        holder.txt_action.setText(R.string.close);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAryFriends.size();
    }

    public void setClickListener(FriendOnClickListener friendClickListener) {
        this.mClickListener = friendClickListener;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_details, txt_emo, txt_name, txt_action;
        ImageView img_user;
        SwipeRevealLayout swipeLayout;

        ViewHolder(View itemView) {
            super(itemView);
            img_user = itemView.findViewById(R.id.img_user);
            // Only the avatar and the action text register this holder as their click handler.
            img_user.setOnClickListener(this);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_details = itemView.findViewById(R.id.txt_details);
            txt_action = itemView.findViewById(R.id.txt_action);
            txt_action.setOnClickListener(this);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
        }
        @Override
        public void onClick(View view) {
            // Without a listener, taps are ignored and an open swipe stays open.
            if (mClickListener == null) return;
            if (view == txt_action) {
                // The callback runs before the swipe closes, and the position can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                mClickListener.onClickCancelFriend(getAbsoluteAdapterPosition());
                if (swipeLayout.isOpened())
                    swipeLayout.close(true);
            }
            else if (view == img_user) {
                mClickListener.onClickFriend(getAbsoluteAdapterPosition());
                if (swipeLayout.isOpened())
                    swipeLayout.close(true);
            }
        }
    }

    // allows clicks events to be caught
    public interface FriendOnClickListener {
        void onClickCancelFriend(int position);
        void onClickFriend(int position);
    }
}
