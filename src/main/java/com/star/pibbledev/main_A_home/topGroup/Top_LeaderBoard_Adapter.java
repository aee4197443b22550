/*
 * Renders the leaderboard as one podium row for the first three users followed by one row per
 * remaining user. It reads the activity's list by reference, so its row count and row-to-user
 * mapping are recomputed from that list's current size on every call. Row 0 is bound from list
 * indexes 0 to 2, and each later row r from index r + 2. Taps on pictures and prize values report
 * list indexes, not row positions, to LeaderBoardListener.
 */
package com.star.pibbledev.main_A_home.topgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.UserModel;

import java.util.ArrayList;

public class Top_LeaderBoard_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of row 0, the podium; every other row uses VIEW_NORMAL.
     */
    private final static int VIEW_TOP = 1;
    private final static int VIEW_NORMAL = 2;

    Context mContext;
    /**
     * Shared with the activity; this adapter never adds to it and only empties it in clear().
     */
    ArrayList<UserModel> mAryUsers;
    /**
     * Receives list indexes from both view holders; it may be null, and each click checks for that
     * before calling it.
     */
    private LeaderBoardListener leaderBoardListener;

    public Top_LeaderBoard_Adapter(Context context, ArrayList<UserModel> userArray) {
        this.mContext = context;
        this.mAryUsers = userArray;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A viewType of VIEW_TOP inflates the podium layout; every other value falls through to
        // the normal row layout.
        if (viewType == VIEW_TOP) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_top_leaderboard_topview, parent, false);
            return new topViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_top_leaderboard_normalview, parent, false);
            return new normalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is taken from the holder rather than recomputed from position, so it always
        // matches the layout inflated in onCreateViewHolder.
        if (holder.getItemViewType() == VIEW_TOP) {
            topViewHolder topviewHolder = (topViewHolder) holder;
            topviewHolder.bind();
        } else if (holder.getItemViewType() == VIEW_NORMAL) {
            // the first row shows the top three users, so later rows start at index 3
            UserModel user = mAryUsers.get(position + 2);
            normalViewHolder normalviewHolder = (normalViewHolder) holder;
            normalviewHolder.bind(user, position + 2);
        }
    }

    @Override
    public int getItemCount() {
        // Up to three users fit in the podium row alone, so sizes 1 to 3 give one row.
        if (mAryUsers.size() == 0)
            return 0;
        else if (mAryUsers.size() < 4)
            return 1;
        // The first three users share row 0, so the count is size − 3 + 1. For example, 10 users
        // give 8 rows: row 0 plus rows 1 to 7, which map to indexes 3 to 9.
        return mAryUsers.size() - 2;
    }

    /**
     * Empties the shared list and reports every removed row.
     */
    public void clear() {
        final int size = mAryUsers.size();
        // Taken before the list is emptied, because getItemCount() reads the list and would return
        // 0 afterwards. With 10 users this is 8, the number of rows actually on screen.
        final int rows = getItemCount();
        if (size > 0) {
            // Clearing through subList empties the shared list object itself, so the activity's
            // reference sees the empty list too.
            mAryUsers.subList(0, size).clear();
            // Nothing is reported for an already empty list, since the size check above skips this
            // branch.
            notifyItemRangeRemoved(0, rows);
        }
    }

    public void setClickListener(LeaderBoardListener listener) {
        this.leaderBoardListener = listener;
    }

    /**
     * Only the first row gets the podium layout; the type never depends on how many users the list
     * holds.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return VIEW_TOP;
        else
            return VIEW_NORMAL;
    }

    /**
     * Implemented by the activity; both methods receive an index into the shared user list.
     */
    public interface LeaderBoardListener {
        void onItemClick(int pos);

        void onItemValueClick(int pos);
    }


    /**
     * Binds the podium from list indexes 0 to 2 at the time bind() runs; it has no position of its
     * own to track.
     */
    private class topViewHolder extends RecyclerView.ViewHolder {

        /**
         * These containers for second and third place are made INVISIBLE rather than GONE when
         * those users are missing, so the podium keeps its layout.
         */
        RelativeLayout relative_second;
        RelativeLayout relative_third;

        ImageView img_firstUser;
        ImageView img_secondUser;
        ImageView img_thirdUser;

        TextView txt_firstEmo;
        TextView txt_secondEmo;
        TextView txt_thirdEmo;
        TextView txt_firstName;
        TextView txt_secondName;
        TextView txt_thirdName;
        TextView txt_firstValue;
        TextView txt_secondValue;
        TextView txt_thirdValue;

        LinearLayout linear_firstValue;
        LinearLayout linear_secondValue;
        LinearLayout linear_thirdValue;

        topViewHolder(@NonNull View itemView) {
            super(itemView);
            relative_second = itemView.findViewById(R.id.relative_second);
            relative_third = itemView.findViewById(R.id.relative_third);

            img_secondUser = itemView.findViewById(R.id.img_secondUser);
            img_firstUser = itemView.findViewById(R.id.img_firstUser);
            img_thirdUser = itemView.findViewById(R.id.img_thirdUser);

            txt_secondEmo = itemView.findViewById(R.id.txt_secondEmo);
            txt_firstEmo = itemView.findViewById(R.id.txt_firstEmo);
            txt_thirdEmo = itemView.findViewById(R.id.txt_thirdEmo);
            txt_secondName = itemView.findViewById(R.id.txt_secondName);
            txt_firstName = itemView.findViewById(R.id.txt_firstName);
            txt_thirdName = itemView.findViewById(R.id.txt_thirdName);
            txt_secondValue = itemView.findViewById(R.id.txt_secondValue);
            txt_firstValue = itemView.findViewById(R.id.txt_firstValue);
            txt_thirdValue = itemView.findViewById(R.id.txt_thirdValue);

            linear_secondValue = itemView.findViewById(R.id.linear_secondValue);
            linear_firstValue = itemView.findViewById(R.id.linear_firstValue);
            linear_thirdValue = itemView.findViewById(R.id.linear_thirdValue);
        }

        /**
         * The number of filled places follows the list size: 1 shows first place only, 2 shows
         * first and second, and 3 or more shows all three. Every place uses the same rule: a real
         * avatar loads into the picture and hides the placeholder text, while the avatar text
         * "null" clears the picture, colours it from avatarTemp and shows the text from
         * Utility.getUserEmoName.
         */
        void bind() {
            UserModel first, second, third;
            if (mAryUsers.size() == 1) {
                // Views are recycled, so both hidden places must be set explicitly; otherwise they
                // could keep the visibility of an earlier, larger list.
                relative_second.setVisibility(View.INVISIBLE);
                relative_third.setVisibility(View.INVISIBLE);

                first = mAryUsers.get(0);
                txt_firstName.setText(first.username);
                txt_firstValue.setText(StringFormatter.formatDouble(first.prizeAmount, "#,###,###.#"));

                if (!first.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(first.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    // The drawable is cleared before the background colour is set, so a recycled
                    // view cannot keep an older user's picture on top of the colour.
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[first.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(first.username));
                }

            } else if (mAryUsers.size() == 2) {
                // Second place is shown explicitly here because a recycled podium may have hidden
                // it for a one-user list.
                relative_second.setVisibility(View.VISIBLE);
                relative_third.setVisibility(View.INVISIBLE);

                first = mAryUsers.get(0);
                txt_firstName.setText(first.username);
                txt_firstValue.setText(StringFormatter.formatDouble(first.prizeAmount, "#,###,###.#"));

                if (!first.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(first.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[first.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(first.username));
                }

                second = mAryUsers.get(1);
                txt_secondName.setText(second.username);
                txt_secondValue.setText(StringFormatter.formatDouble(second.prizeAmount, "#,###,###.#"));

                if (!second.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(second.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[second.avatarTemp]));
                    txt_secondEmo.setText(Utility.getUserEmoName(second.username));
                }
            } else {
                // Three or more users: all places are filled from indexes 0 to 2, and any users
                // past index 2 appear in normal rows.
                relative_second.setVisibility(View.VISIBLE);
                relative_third.setVisibility(View.VISIBLE);

                first = mAryUsers.get(0);
                txt_firstName.setText(first.username);
                txt_firstValue.setText(StringFormatter.formatDouble(first.prizeAmount, "#,###,###.#"));

                if (!first.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(first.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[first.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(first.username));
                }

                second = mAryUsers.get(1);
                txt_secondName.setText(second.username);
                txt_secondValue.setText(StringFormatter.formatDouble(second.prizeAmount, "#,###,###.#"));

                if (!second.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(second.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[second.avatarTemp]));
                    txt_secondEmo.setText(Utility.getUserEmoName(second.username));
                }

                third = mAryUsers.get(2);
                txt_thirdName.setText(third.username);
                txt_thirdValue.setText(StringFormatter.formatDouble(third.prizeAmount, "#,###,###.#"));

                if (!third.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(third.avatar, img_thirdUser);
                    txt_thirdEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_thirdEmo.setVisibility(View.VISIBLE);
                    img_thirdUser.setImageDrawable(null);
                    img_thirdUser.setBackgroundColor(mContext.getColor(Utility.g_aryColors[third.avatarTemp]));
                    txt_thirdEmo.setText(Utility.getUserEmoName(third.username));
                }
            }

            // Listeners are set for all three places on every bind, including hidden ones; each
            // reports the fixed list index of its place.
            img_firstUser.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(0);
                }
            });

            img_secondUser.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(1);
                }
            });

            img_thirdUser.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(2);
                }
            });

            // Tapping a prize value opens that user's posts screen through onItemValueClick.
            linear_firstValue.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(0);
                }
            });

            linear_secondValue.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(1);
                }
            });

            linear_thirdValue.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(2);
                }
            });
        }
    }

    /**
     * One leaderboard entry past the podium; bind() receives the list index, not the adapter
     * position.
     */
    private class normalViewHolder extends RecyclerView.ViewHolder {

        TextView txt_username;
        TextView txt_index;
        TextView txt_value;
        TextView txt_emo;
        LinearLayout linear_won;
        ImageView img_user;

        normalViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_username = itemView.findViewById(R.id.txt_username);
            txt_index = itemView.findViewById(R.id.txt_index);
            txt_value = itemView.findViewById(R.id.txt_value);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            linear_won = itemView.findViewById(R.id.linear_won);
            img_user = itemView.findViewById(R.id.img_user);
        }

        void bind(UserModel userMode, int position) {
            // The rank shown is the list index plus one, so the first normal row (index 3) reads
            // 4, following the three podium places.
            txt_index.setText(String.valueOf(position + 1));
            txt_username.setText(userMode.username);
            txt_value.setText(StringFormatter.formatDouble(userMode.prizeAmount, "#,###,###.#"));

            // The same avatar rule as the podium: the literal "null" text chooses the coloured
            // placeholder indexed by avatarTemp.
            if (!userMode.avatar.equals("null")) {
                ImageLoader.getInstance().displayImage(userMode.avatar, img_user);
                txt_emo.setVisibility(View.INVISIBLE);
            } else {
                txt_emo.setVisibility(View.VISIBLE);
                img_user.setImageDrawable(null);
                // avatarTemp was set only when the avatar text was "null", which is the only case
                // in which this line runs.
                img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[userMode.avatarTemp]));
                txt_emo.setText(Utility.getUserEmoName(userMode.username));
            }

            // position is captured in the lambda as the list index, so a tap reports the user this
            // row was last bound with.
            img_user.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(position);
                }
            });

            // Tapping the prize area opens the posts screen for the same list index.
            linear_won.setOnClickListener((View v) -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(position);
                }
            });
        }
    }
}
