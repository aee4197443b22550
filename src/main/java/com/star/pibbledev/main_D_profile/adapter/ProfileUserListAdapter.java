/*
 * Binds two kinds of FriendsModel row. A tag-summary row gets a fixed icon and its two texts and
 * returns early. A user row gets an avatar, a level line and, where allowed, a follow button
 * styled by isFollowing. The signed-in user's name is read from preferences once, in the
 * constructor, and compared with each user row's name. bindAvatar is static so
 * ProfileFriendRequestAdapter can draw its avatars the same way, and clicks reach the listener by
 * adapter position.
 */
package com.star.pibbledev.main_D_profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Followers, followings or friends of a profile, in the shared user-list row layout. A row marked
 * isTag is the followed-tags summary (tagTitle, tagDetail) and opens the tag list. User rows show
 * a follow button, except on a friends list and on the signed-in user's own row.
 */
public class ProfileUserListAdapter extends RecyclerView.Adapter<ProfileUserListAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final ArrayList<FriendsModel> mAryUsers;
    /**
     * True hides the follow button on every user row.
     */
    private final boolean mIsFriendsList;
    /**
     * Read once at construction, so a later change of the stored username is not seen by this
     * adapter.
     */
    private final String mMyUserName;
    private UserListClickListener mClickListener;

    public ProfileUserListAdapter(Context context, ArrayList<FriendsModel> aryUsers, boolean isFriendsList) {
        this.mContext = context;
        this.mAryUsers = aryUsers;
        this.mIsFriendsList = isFriendsList;
        this.mInflater = LayoutInflater.from(context);
        this.mMyUserName = Utils.guardNull(Utility.getReadPref(context).getStringValue("username"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_profile_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendsModel model = mAryUsers.get(position);

        // Drops the image of a recycled row before either kind of row is drawn.
        holder.img_user.setImageBitmap(null);

        // Tag rows return before the follow logic, so the button and the initials view are hidden
        // here explicitly, in case a recycled holder showed them.
        if (model.isTag) {
            holder.img_user.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_tag_avatar));
            holder.txt_emo.setVisibility(View.GONE);
            holder.txt_name.setText(model.tagTitle);
            holder.txt_details.setText(model.tagDetail);
            holder.btn_follow.setVisibility(View.GONE);
            return;
        }

        String userName = Utils.guardNull(model.userName);
        bindAvatar(mContext, holder.img_user, holder.txt_emo, model.userAvatar, userName);

        holder.txt_name.setText(userName);
        // Either balance being set switches to the long form showing both. Level 3 with balances
        // "10" and "5" gives "Lv.3 R.B 10 G.B 5", while with neither only "Lv.3" is shown.
        if (model.available_PRB != null || model.available_PGB != null)
            holder.txt_details.setText(String.format(Locale.KOREA, "Lv.%d R.B %s G.B %s", model.level,
                    Utils.guardNull(model.available_PRB), Utils.guardNull(model.available_PGB)));
        else
            holder.txt_details.setText(String.format(Locale.KOREA, "Lv.%d", model.level));

        // Matching is by user name, not by id: a row whose name equals the stored username is
        // treated as the signed-in user.
        if (mIsFriendsList || userName.equals(mMyUserName)) {
            holder.btn_follow.setVisibility(View.GONE);
        } else {
            holder.btn_follow.setVisibility(View.VISIBLE);
            // Both branches set text, colour and background, so no style from a recycled row
            // remains.
            if (model.isFollowing) {
                holder.txt_btn_title.setText(R.string.following);
                holder.txt_btn_title.setTextColor(mContext.getColor(R.color.colorMain));
                holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_appback_5_colormain_1));
            } else {
                holder.txt_btn_title.setText(R.string.follow);
                holder.txt_btn_title.setTextColor(mContext.getColor(R.color.white));
                holder.btn_follow.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_square_colormain_5));
            }
        }
    }

    /**
     * The user's avatar, or without one (the literal text "null" marks that too) a background
     * coloured by the name's length and the name's initials. The friend request rows show it too.
     */
    static void bindAvatar(Context context, ImageView img_user, TextView txt_emo, String avatar, String userName) {
        if (!Utils.isEmpty(avatar) && !avatar.equals("null")) {
            // The image loader fetches and draws the avatar; the initials view is hidden so it
            // does not cover the image.
            ImageLoader.getInstance().displayImage(avatar, img_user);
            txt_emo.setVisibility(View.GONE);
        } else {
            // Cancels any load still pending for this recycled view, so an earlier avatar cannot
            // arrive after the initials are shown.
            ImageLoader.getInstance().cancelDisplayTask(img_user);
            // The name length picks the colour, capped at 14: "bob" uses index 3, a 20-letter name
            // uses index 14 and an empty name uses index 0, so Globals.g_aryColors needs at least
            // 15 entries.
            int colorIndex = Math.min(userName.length(), 14);
            img_user.setBackgroundColor(context.getColor(Globals.g_aryColors[colorIndex]));
            txt_emo.setVisibility(View.VISIBLE);
            txt_emo.setText(Utility.getUserEmoName(userName));
        }
    }

    @Override
    public int getItemCount() {
        return mAryUsers == null ? 0 : mAryUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_emo, txt_name, txt_details, txt_btn_title;
        ImageView img_user;
        LinearLayout btn_follow;

        ViewHolder(View itemView) {
            super(itemView);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_details = itemView.findViewById(R.id.txt_details);
            txt_btn_title = itemView.findViewById(R.id.txt_btn_title);
            img_user = itemView.findViewById(R.id.img_user);
            btn_follow = itemView.findViewById(R.id.btn_follow);
            btn_follow.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAbsoluteAdapterPosition();
            if (mClickListener == null || position == RecyclerView.NO_POSITION) return;

            // The follow state is read from the list at tap time, not taken from the last bind.
            if (view == btn_follow) {
                // Asks for the opposite of the current state: true means "follow".
                mClickListener.onClickFollow(position, !mAryUsers.get(position).isFollowing);
            } else {
                mClickListener.onClickUser(position);
            }
        }
    }

    public void setClickListener(UserListClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Positions index the list given to the constructor; isFollow is the state being asked for.
     */
    public interface UserListClickListener {
        void onClickUser(int position);
        void onClickFollow(int position, boolean isFollow);
    }
}
