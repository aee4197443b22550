/*
 * Binds a list of FriendsModel entries to swipeable rows that show an avatar or colored initials,
 * the user name, a level-and-balance line and an unmute label. The list given to the constructor
 * is held by reference and read on every bind and count, so callers change it and then notify the
 * adapter. Taps on the unmute label or the avatar go through the ViewHolder to the listener set by
 * setClickListener, with the row's adapter position, and close the row if it was swiped open.
 */
package com.star.pibbledev.main_E_more.setting.E_account.mutedUser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class SettingAccountMutedUsersAdapter extends RecyclerView.Adapter<SettingAccountMutedUsersAdapter.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;

    /**
     * Tracks the open or closed state of each SwipeRevealLayout under a string key, here the row
     * position.
     */
    ViewBinderHelper binderHelper;
    ArrayList<FriendsModel> mAryFriends;

    public SettingAccountMutedUsersAdapter(Context context, ArrayList<FriendsModel> aryFriends) {
        this.mContext = context;
        this.mAryFriends = aryFriends;
        this.mInflater = LayoutInflater.from(context);
        binderHelper = new ViewBinderHelper();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parents, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_setting_closefriend_mutedusers, parents, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FriendsModel model = mAryFriends.get(position);

        // Keying by position ties swipe state to the row slot; setOpenOnlyOne makes opening one
        // row close any other open row, and close(false) snaps a recycled row shut without
        // animation.
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));
        binderHelper.setOpenOnlyOne(true);
        holder.swipeLayout.close(false);

        // Clears the bitmap left by the previous row this view held, so a stale avatar does not
        // show while the new one loads.
        holder.img_user.setImageBitmap(null);
        // The string "null" marks a user without an avatar; in that case any pending load for this
        // view is cancelled so it cannot overwrite the initials.
        if(!model.userAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(model.userAvatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            // Name length picks the background color, capped at 14: a 5-letter name uses
            // g_aryColors[5] and a 20-letter name uses g_aryColors[14], so the array needs at
            // least 15 entries.
            int nUserNameLen = Math.min(model.userName.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[nUserNameLen]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(model.userName));
        }

        String detail = String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", model.level, model.available_PRB, model.available_PGB);

        holder.txt_details.setText(detail);
        holder.txt_name.setText(model.userName);
        holder.txt_action.setText(R.string.unmute);
    }

    @Override
    public int getItemCount() {
        return mAryFriends.size();
    }

    /**
     * Stays null until setClickListener is called, and taps are ignored until then.
     */
    mutedUserOnClickListener mClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_user;
        TextView txt_emo;
        TextView txt_name;
        TextView txt_details;
        TextView txt_action;
        SwipeRevealLayout swipeLayout;

        ViewHolder(View itemView) {
            super(itemView);
            img_user = (ImageView)itemView.findViewById(R.id.img_user);
            img_user.setOnClickListener(this);
            txt_emo = (TextView)itemView.findViewById(R.id.txt_emo);
            txt_name = (TextView)itemView.findViewById(R.id.txt_name);
            txt_details = (TextView)itemView.findViewById(R.id.txt_details);
            txt_action = (TextView)itemView.findViewById(R.id.txt_action);
            txt_action.setOnClickListener(this);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                if (v == txt_action) {
                    // The position is read with getAbsoluteAdapterPosition at tap time, so it
                    // reflects inserts or removals made after this row was bound.
                    mClickListener.onClickUnMute(getAbsoluteAdapterPosition());
                    if (swipeLayout.isOpened())
                        swipeLayout.close(true);
                }
                else if (v == img_user) {
                    mClickListener.onClickUser(getAbsoluteAdapterPosition());
                    if (swipeLayout.isOpened())
                        swipeLayout.close(true);
                }
            }
        }
    }

    public void setClickListener(mutedUserOnClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface mutedUserOnClickListener {
        void onClickUnMute(int position);
        void onClickUser(int position);
    }
}
