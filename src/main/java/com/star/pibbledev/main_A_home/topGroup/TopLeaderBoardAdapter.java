/*
 * Turns the shared user list into leaderboard rows. Row 0 is a podium holding the first three
 * users, and each later row holds one user, starting with the fourth. Because the podium folds
 * three users into one row, row numbers and list indexes differ by two, and getItemCount and
 * onBindViewHolder both rely on that offset. The list belongs to the caller and is read directly,
 * so its size at bind time decides what is shown. Taps go out through LeaderBoardListener as list
 * indexes, which the caller uses to look users up in the same list.
 */
package com.star.pibbledev.main_A_home.topGroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.UserModel;

import java.util.ArrayList;

public class TopLeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    /**
     * This is the caller's list object, not a copy. Appends by the caller show up here, and clear
     * empties it for the caller too.
     */
    ArrayList<UserModel> mAryUsers;

    /**
     * Row 0 uses VIEW_TOP and every other row uses VIEW_NORMAL.
     */
    private static final int VIEW_TOP = 1;
    private static final int VIEW_NORMAL = 2;

    /**
     * Both callbacks receive list indexes, not adapter row positions.
     */
    public interface LeaderBoardListener {
        void onItemClick(int position);
        void onItemValueClick(int position);
    }
    /**
     * Stays null until setClickListener is called, so every tap handler checks it first.
     */
    private LeaderBoardListener leaderBoardListener;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TOP;
        } else {
            return VIEW_NORMAL;
        }
    }

    public TopLeaderBoardAdapter(Context mContext, ArrayList<UserModel> aryUsers) {
        this.mContext = mContext;
        this.mAryUsers = aryUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout, and the holder class must match because
        // onBindViewHolder casts by type.
        if (viewType == VIEW_TOP) {
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_leaderboard_topview, parent, false);
            return new topViewHolder(rowItem);
        } else {
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_leaderboard_normalview, parent, false);
            return new normalViewHolder(rowItem);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type decides the cast, matching what onCreateViewHolder built for
        // that type.
        if (holder.getItemViewType() == VIEW_TOP) {
            ((topViewHolder) holder).bind();
        } else if (holder.getItemViewType() == VIEW_NORMAL) {
            // Row p shows list index p + 2 because row 0 covers indexes 0 to 2. For example, row 1
            // shows index 3 and row 2 shows index 4.
            UserModel userModel = mAryUsers.get(position + 2);
            ((normalViewHolder) holder).bind(userModel, position + 2);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows, and 1 to 3 users fit in the podium alone. From 4 users up,
        // each user after the third adds a row, so 5 users give 3 rows.
        if (mAryUsers.size() == 0) {
            return 0;
        }
        if (mAryUsers.size() < 4) {
            return 1;
        }
        return mAryUsers.size() - 2;
    }

    /**
     * Because the list is shared, this also empties the activity's aryUsers. The removal notice
     * covers the row count, not the list size.
     */
    public void clear() {
        int size = mAryUsers.size();
        if (size > 0) {
            // The row count is taken before the list empties because getItemCount derives it from
            // the size. For example, 10 users means 8 rows are reported as removed.
            int rows = getItemCount();
            mAryUsers.subList(0, size).clear();
            notifyItemRangeRemoved(0, rows);
        }
    }

    /**
     * Binds the podium from list indexes 0 to 2. Which slots are filled depends on the list size
     * when bind runs.
     */
    private class topViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_second, linear_third;

        ImageView img_firstUser, img_secondUser, img_thirdUser;
        TextView txt_firstEmo, txt_secondEmo, txt_thirdEmo;
        TextView txt_firstName, txt_secondName, txt_thirdName;
        TextView txt_firstValue, txt_secondValue, txt_thirdValue;

        topViewHolder(View view) {
            super(view);
            linear_second = view.findViewById(R.id.linear_second);
            linear_third = view.findViewById(R.id.linear_third);

            img_firstUser = view.findViewById(R.id.img_firstUser);
            img_secondUser = view.findViewById(R.id.img_secondUser);
            img_thirdUser = view.findViewById(R.id.img_thirdUser);

            txt_firstEmo = view.findViewById(R.id.txt_firstEmo);
            txt_secondEmo = view.findViewById(R.id.txt_secondEmo);
            txt_thirdEmo = view.findViewById(R.id.txt_thirdEmo);

            txt_firstName = view.findViewById(R.id.txt_firstName);
            txt_secondName = view.findViewById(R.id.txt_secondName);
            txt_thirdName = view.findViewById(R.id.txt_thirdName);

            txt_firstValue = view.findViewById(R.id.txt_firstValue);
            txt_secondValue = view.findViewById(R.id.txt_secondValue);
            txt_thirdValue = view.findViewById(R.id.txt_thirdValue);
        }

        void bind() {
            // With one user, the second and third slots are set INVISIBLE, so they keep their
            // layout space while showing nothing.
            if (mAryUsers.size() == 1) {

                linear_second.setVisibility(View.INVISIBLE);
                linear_third.setVisibility(View.INVISIBLE);

                //first user
                UserModel firstUserInfo = mAryUsers.get(0);
                txt_firstName.setText(firstUserInfo.username);
                txt_firstValue.setText(StringFormatter.formatDouble(firstUserInfo.prizeAmount, "#,###,###.#"));

                // With an avatar, the image loads into the slot and the emo text hides. Otherwise
                // the image is cleared, and a palette color picked by avatarTemp plus text from
                // Utility.getUserEmoName stand in.
                if (!firstUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(firstUserInfo.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    // avatarTemp must be a valid index into Globals.g_aryColors; the activity sets
                    // it to at most 14.
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[firstUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(firstUserInfo.username);
                    txt_firstEmo.setText(strEmoName);
                }
            } else if (mAryUsers.size() == 2) {

                // With two users only the third slot is hidden, and both filled slots follow the
                // same avatar rule as the first.
                linear_second.setVisibility(View.VISIBLE);
                linear_third.setVisibility(View.INVISIBLE);

                //first user
                UserModel firstUserInfo = mAryUsers.get(0);
                txt_firstName.setText(firstUserInfo.username);
                txt_firstValue.setText(StringFormatter.formatDouble(firstUserInfo.prizeAmount, "#,###,###.#"));

                if (!firstUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(firstUserInfo.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[firstUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(firstUserInfo.username);
                    txt_firstEmo.setText(strEmoName);
                }

                //second user
                UserModel secondUserInfo = mAryUsers.get(1);
                txt_secondName.setText(secondUserInfo.username);
                txt_secondValue.setText(StringFormatter.formatDouble(secondUserInfo.prizeAmount, "#,###,###.#"));

                if (!secondUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(secondUserInfo.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[secondUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(secondUserInfo.username);
                    txt_secondEmo.setText(strEmoName);
                }
            } else {
                // Three or more users fill all three slots. Entries from index 3 onward are left
                // to the normal rows.
                linear_second.setVisibility(View.VISIBLE);
                linear_third.setVisibility(View.VISIBLE);

                //first user
                UserModel firstUserInfo = mAryUsers.get(0);
                txt_firstName.setText(firstUserInfo.username);
                txt_firstValue.setText(StringFormatter.formatDouble(firstUserInfo.prizeAmount, "#,###,###.#"));

                if (!firstUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(firstUserInfo.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[firstUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(firstUserInfo.username);
                    txt_firstEmo.setText(strEmoName);
                }

                //second user
                UserModel secondUserInfo = mAryUsers.get(1);
                txt_secondName.setText(secondUserInfo.username);
                txt_secondValue.setText(StringFormatter.formatDouble(secondUserInfo.prizeAmount, "#,###,###.#"));

                if (!secondUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(secondUserInfo.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[secondUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(secondUserInfo.username);
                    txt_secondEmo.setText(strEmoName);
                }

                //third user
                UserModel thirdUserInfo = mAryUsers.get(2);
                txt_thirdName.setText(thirdUserInfo.username);
                txt_thirdValue.setText(StringFormatter.formatDouble(thirdUserInfo.prizeAmount, "#,###,###.#"));

                if (!thirdUserInfo.avatar.equals("null")) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(thirdUserInfo.avatar, img_thirdUser);
                    txt_thirdEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_thirdEmo.setVisibility(View.VISIBLE);
                    img_thirdUser.setImageDrawable(null);
                    img_thirdUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[thirdUserInfo.avatarTemp]));
                    String strEmoName = Utility.getUserEmoName(thirdUserInfo.username);
                    txt_thirdEmo.setText(strEmoName);
                }
            }

            // Listeners are set on all three slots on every bind, including slots hidden above,
            // and report fixed list indexes 0, 1 and 2.
            img_firstUser.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemClick(0);
            });

            img_secondUser.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemClick(1);
            });

            img_thirdUser.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemClick(2);
            });

            // Taps on a value text report onItemValueClick, while taps on an image report
            // onItemClick.
            txt_firstValue.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemValueClick(0);
            });

            txt_secondValue.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemValueClick(1);
            });

            txt_thirdValue.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemValueClick(2);
            });
        }
    }

    /**
     * One row for a single user, from the fourth list entry onward.
     */
    private class normalViewHolder extends RecyclerView.ViewHolder {
        ImageView img_user;
        TextView txt_emo;
        TextView txt_index;
        TextView txt_username;
        TextView txt_value;

        LinearLayout linear_won;

        normalViewHolder(View view) {
            super(view);
            txt_username = view.findViewById(R.id.txt_username);
            txt_index = view.findViewById(R.id.txt_index);
            txt_value = view.findViewById(R.id.txt_value);
            txt_emo = view.findViewById(R.id.txt_emo);
            linear_won = view.findViewById(R.id.linear_won);
            img_user = view.findViewById(R.id.img_user);
        }

        /**
         * position is the list index, not the row, and the rank shown adds one. For example, index
         * 3 displays "4".
         */
        void bind(UserModel userInfo, int position) {
            txt_index.setText(String.valueOf(position + 1));
            txt_username.setText(userInfo.username);
            txt_value.setText(StringFormatter.formatDouble(userInfo.prizeAmount, "#,###,###.#"));

            if (!userInfo.avatar.equals("null")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(userInfo.avatar, img_user);
                txt_emo.setVisibility(View.INVISIBLE);
            } else {
                // Cancels any load still pending for this recycled view, so a finishing load
                // cannot replace the fallback color and text.
                ImageLoader.getInstance().cancelDisplayTask(img_user);
                txt_emo.setVisibility(View.VISIBLE);
                img_user.setImageDrawable(null);
                img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userInfo.avatarTemp]));
                String strEmoName = Utility.getUserEmoName(userInfo.username);
                txt_emo.setText(strEmoName);
            }

            // The captured list index is what the activity uses to look up the tapped user.
            img_user.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemClick(position);
            });

            // Here the whole value area reports onItemValueClick, whereas on the podium only the
            // value text does.
            linear_won.setOnClickListener(v -> {
                if (leaderBoardListener != null) leaderBoardListener.onItemValueClick(position);
            });
        }
    }

    /**
     * Until this is called, the null checks in the tap handlers drop every tap.
     */
    public void setClickListener(LeaderBoardListener leaderBoardListener) {
        this.leaderBoardListener = leaderBoardListener;
    }
}
