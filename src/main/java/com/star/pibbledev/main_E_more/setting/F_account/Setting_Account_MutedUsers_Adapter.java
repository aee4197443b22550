/*
 * Shows a list of muted users as swipeable rows, each with an avatar or a colored initials badge,
 * the name, a level and balance line, and an unmute action. The caller supplies the list and
 * registers a mutedUserOnClickListener through setClickListener. Each ViewHolder forwards taps on
 * the avatar or the action area to that listener by adapter position, then closes its swipe row if
 * it is open.
 */
package com.star.pibbledev.main_E_more.setting.F_account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FriendsModel;

import java.util.ArrayList;
import java.util.Locale;

public class Setting_Account_MutedUsers_Adapter extends RecyclerView.Adapter<Setting_Account_MutedUsers_Adapter.ViewHolder> {

    /**
     * Callbacks receive the adapter position of the tapped row, so the caller looks up the user in
     * its own list.
     */
    public interface mutedUserOnClickListener{
        void onClickUser(int pos);
        void onClickUnMute(int pos);
    }
    Context mContext;
    LayoutInflater mInflater;
    ViewBinderHelper binderHelper;
    /**
     * The caller's list is held directly rather than copied, so the caller must notify the adapter
     * after changing it.
     */
    ArrayList<FriendsModel> mAryFriends;
    mutedUserOnClickListener mClickListener;

    public Setting_Account_MutedUsers_Adapter(Context ctx, ArrayList<FriendsModel> arr_user) {
        this.mContext = ctx;
        this.mAryFriends = arr_user;
        mInflater = LayoutInflater.from(mContext);
        binderHelper = new ViewBinderHelper();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_setting_closefriend_mutedusers,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        FriendsModel user_info = mAryFriends.get(position);

        // Swipe state is keyed by the position string, so the helper tracks open and closed rows
        // per position rather than per user.
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));
        binderHelper.setOpenOnlyOne(true);
        // Closes the row when it is bound so a recycled view never shows the swiped-open state of
        // another user.
        holder.swipeLayout.close(false);


        String strEmo = "";
        // Clears the previous bitmap first, so a recycled view does not keep another user's image
        // while the new one loads or while the badge is shown.
        holder.img_user.setImageBitmap(null);
        // The avatar is compared with the literal text "null", so only that value selects the
        // initials badge.
        if (!user_info.userAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(user_info.userAvatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {

            // The color index is the name length capped at 14. For example, a 5-character name
            // uses color 5, a 20-character name uses color 14, and an empty name uses color 0.
            int index = Math.min(user_info.userName.length(), 14);
            strEmo = Utility.getUserEmoName(user_info.userName);

            holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[index]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(strEmo);

        }

        // Formats the level and the two balances with Korean locale rules.
        String level = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", user_info.level, user_info.available_PRB, user_info.available_PGB);

        holder.txt_details.setText(level);
        holder.txt_name.setText(user_info.userName);

        holder.txt_action.setText(R.string.unmute);

    }

    @Override
    public int getItemCount() {
        return mAryFriends.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_name, txt_emo;
        TextView txt_details, txt_action;
        ImageView img_user;
        LinearLayout linear_content, linear_action;
        SwipeRevealLayout swipeLayout;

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
        public void onClick(View v) {
            // With no listener registered, taps are ignored and an open swipe row stays open.
            if (mClickListener != null) {
                if(v == linear_action) {
                    mClickListener.onClickUnMute(getAbsoluteAdapterPosition());

                    // Closes the row with animation only after the callback has run.
                    if(swipeLayout.isOpened()) {
                        swipeLayout.close(true);
                    }
                }else if (v == img_user) {
                    mClickListener.onClickUser(getAbsoluteAdapterPosition());

                    if(swipeLayout.isOpened()) {
                        swipeLayout.close(true);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. ViewHolders read this field at tap time, so it applies to
     * rows already on screen.
     */
    public void setClickListener(Setting_Account_MutedUsers_Adapter.mutedUserOnClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

}
