/*
 * Feeds a ranked list of users into a RecyclerView as one top row that shows the first three users
 * side by side, followed by one row for each remaining user. getItemCount and getItemViewType map
 * adapter positions to list indices: position 0 is the top row, and any position p above 0 shows
 * list index p + 2. Both holders read the adapter's mAryUsers list and leaderBoardListener, and
 * every click reports a list index, not an adapter position. For each user, an avatar URL is
 * loaded with Universal Image Loader. An avatar equal to the string "null" switches instead to a
 * coloured background and the text from Utility.getUserEmoName.
 */
package com.star.pibbledev.main_A_home.missionGroup;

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

public class MissionLeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Position 0 is the only VIEW_TOP row, and every later position is VIEW_NORMAL (see
     * getItemViewType).
     */
    private static final int VIEW_TOP = 1;
    private static final int VIEW_NORMAL = 2;
    /**
     * Null until setClickListener is called; each click handler checks for null, so taps before
     * then do nothing.
     */
    private LeaderBoardListener leaderBoardListener;
    /**
     * Held by reference, not copied, so the caller's changes and clear() here act on the same
     * list, and RecyclerView must be notified after any change made outside this adapter.
     */
    ArrayList<UserModel> mAryUsers;
    /**
     * Used to resolve the fallback background colours through getColor.
     */
    Context mContext;

    public MissionLeaderBoardAdapter(Context context, ArrayList<UserModel> aryUsers) {
        mContext = context;
        mAryUsers = aryUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder type follows getItemViewType, so the top layout serves position 0 and the
        // normal layout serves every other position.
        if (viewType == VIEW_TOP) {
            View view_top = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_leaderboard_topview, parent, false);
            return new topViewHolder(view_top);
        } else {
            View view_normal = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_leaderboard_normalview, parent, false);
            return new normalViewHolder(view_normal);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Switching on the holder's own view type keeps each cast below matched to the holder that
        // onCreateViewHolder created for it.
        if (holder.getItemViewType() == VIEW_TOP) {
            ((topViewHolder) holder).bind();
        } else if (holder.getItemViewType() == VIEW_NORMAL) {
            // the top row holds the first three users, so normal rows start at index 3
            UserModel userModel = mAryUsers.get(position + 2);
            ((normalViewHolder) holder).bind(userModel, position + 2);
        }
    }

    @Override
    public int getItemCount() {
        // With no users there is no top row either, so topViewHolder.bind never runs on an empty
        // list.
        if (mAryUsers.size() == 0) { return 0; }
        // One to three users all fit in the top row.
        if (mAryUsers.size() < 4) { return 1; }
        // The top row covers three users, so the rest need size - 3 rows plus the top row.
        // Example: 5 users give 3 rows, and positions 1 and 2 show indices 3 and 4.
        return mAryUsers.size() - 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { return VIEW_TOP; }
        return VIEW_NORMAL;
    }

    public void clear() {
        final int size = mAryUsers.size();
        // An empty list needs no removal and no notification.
        if (size > 0) {
            // The row count is read before the list is emptied, because getItemCount derives it
            // from the list size and would return 0 afterwards. For example, 5 users give a count
            // of 3, not 5.
            final int count = getItemCount();
            // Clearing through subList removes every element from the same list object the caller
            // passed in.
            mAryUsers.subList(0, size).clear();
            notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * This can be called before or after binding, because the handlers read the field when tapped,
     * not when they are attached.
     */
    public void setClickListener(LeaderBoardListener clickListener) {
        this.leaderBoardListener = clickListener;
    }

    /**
     * The second and third columns are wrapped in linear_second and linear_third so that they can
     * be hidden when fewer users exist.
     */
    private class topViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_second, linear_third;
        ImageView img_firstUser, img_secondUser, img_thirdUser;
        TextView txt_firstName, txt_secondName, txt_thirdName, txt_firstEmo, txt_secondEmo, txt_thirdEmo;
        TextView txt_firstValue, txt_secondValue, txt_thirdValue;

        topViewHolder (View topView) {
            super(topView);
            linear_second = topView.findViewById(R.id.linear_second);
            linear_third = topView.findViewById(R.id.linear_third);

            img_firstUser = topView.findViewById(R.id.img_firstUser);
            img_secondUser = topView.findViewById(R.id.img_secondUser);
            img_thirdUser = topView.findViewById(R.id.img_thirdUser);

            txt_firstEmo = topView.findViewById(R.id.txt_firstEmo);
            txt_secondEmo = topView.findViewById(R.id.txt_secondEmo);
            txt_thirdEmo = topView.findViewById(R.id.txt_thirdEmo);

            txt_firstName = topView.findViewById(R.id.txt_firstName);
            txt_secondName = topView.findViewById(R.id.txt_secondName);
            txt_thirdName = topView.findViewById(R.id.txt_thirdName);

            txt_firstValue = topView.findViewById(R.id.txt_firstValue);
            txt_secondValue = topView.findViewById(R.id.txt_secondValue);
            txt_thirdValue = topView.findViewById(R.id.txt_thirdValue);
        }

        /**
         * Picks a layout by list size: one user hides the second and third columns, two users hide
         * only the third, and three or more fill all three columns from indices 0 to 2. Columns
         * are made INVISIBLE rather than GONE, so their space stays reserved and the row keeps its
         * layout.
         */
        void bind() {
            if (mAryUsers.size() == 1) {
                linear_second.setVisibility(View.INVISIBLE);
                linear_third.setVisibility(View.INVISIBLE);

                UserModel userFirst = mAryUsers.get(0);

                txt_firstName.setText(userFirst.username);
                txt_firstValue.setText(StringFormatter.formatDouble(userFirst.prizeAmount, "#,###,###.#"));
                // A real avatar URL is loaded and the emo text hidden. Otherwise the image is
                // cleared and tinted from Globals.g_aryColors at index avatarTemp, and the emo
                // text is shown over it.
                if (!userFirst.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userFirst.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    // Clearing the drawable stops a previously loaded picture from covering the
                    // colour background.
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userFirst.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(userFirst.username));
                }

            } else if (mAryUsers.size() == 2) {
                // Visibility is set again in every branch because the same holder can be rebound
                // after the list changes size.
                linear_second.setVisibility(View.VISIBLE);
                linear_third.setVisibility(View.INVISIBLE);

                UserModel userFirst = mAryUsers.get(0);

                txt_firstName.setText(userFirst.username);
                txt_firstValue.setText(StringFormatter.formatDouble(userFirst.prizeAmount, "#,###,###.#"));
                if (!userFirst.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userFirst.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userFirst.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(userFirst.username));
                }

                UserModel userSecond = mAryUsers.get(1);

                txt_secondName.setText(userSecond.username);
                txt_secondValue.setText(StringFormatter.formatDouble(userSecond.prizeAmount, "#,###,###.#"));
                if (!userSecond.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userSecond.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userSecond.avatarTemp]));
                    txt_secondEmo.setText(Utility.getUserEmoName(userSecond.username));
                }

            } else {
                // Any size of three or more lands here; indices beyond 2 belong to normal rows.
                linear_second.setVisibility(View.VISIBLE);
                linear_third.setVisibility(View.VISIBLE);

                UserModel userFirst = mAryUsers.get(0);
                txt_firstName.setText(userFirst.username);
                txt_firstValue.setText(StringFormatter.formatDouble(userFirst.prizeAmount, "#,###,###.#"));
                if (!userFirst.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userFirst.avatar, img_firstUser);
                    txt_firstEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_firstEmo.setVisibility(View.VISIBLE);
                    img_firstUser.setImageDrawable(null);
                    img_firstUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userFirst.avatarTemp]));
                    txt_firstEmo.setText(Utility.getUserEmoName(userFirst.username));
                }

                UserModel userSecond = mAryUsers.get(1);
                txt_secondName.setText(userSecond.username);
                txt_secondValue.setText(StringFormatter.formatDouble(userSecond.prizeAmount, "#,###,###.#"));
                if (!userSecond.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userSecond.avatar, img_secondUser);
                    txt_secondEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_secondEmo.setVisibility(View.VISIBLE);
                    img_secondUser.setImageDrawable(null);
                    img_secondUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userSecond.avatarTemp]));
                    txt_secondEmo.setText(Utility.getUserEmoName(userSecond.username));
                }

                UserModel userThird = mAryUsers.get(2);
                txt_thirdName.setText(userThird.username);
                txt_thirdValue.setText(StringFormatter.formatDouble(userThird.prizeAmount, "#,###,###.#"));
                if (!userThird.avatar.equals("null")) {
                    ImageLoader.getInstance().displayImage(userThird.avatar, img_thirdUser);
                    txt_thirdEmo.setVisibility(View.INVISIBLE);
                } else {
                    txt_thirdEmo.setVisibility(View.VISIBLE);
                    img_thirdUser.setImageDrawable(null);
                    img_thirdUser.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userThird.avatarTemp]));
                    txt_thirdEmo.setText(Utility.getUserEmoName(userThird.username));
                }
            }

            // Handlers are reattached on each bind and report the fixed list indices 0, 1 and 2 to
            // onItemClick.
            img_firstUser.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(0);
                }
            });

            img_secondUser.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(1);
                }
            });

            img_thirdUser.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(2);
                }
            });

            // Tapping a prize value reports the same indices to onItemValueClick.
            txt_firstValue.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(0);
                }
            });

            txt_secondValue.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(1);
                }
            });

            txt_thirdValue.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(2);
                }
            });
        }
    }

    /**
     * Holds the row for a single user from list index 3 onward, showing rank, name, prize value
     * and avatar.
     */
    private class normalViewHolder extends RecyclerView.ViewHolder {
        TextView txt_username, txt_index, txt_value, txt_emo;
        LinearLayout linear_won;
        ImageView img_user;

        normalViewHolder (View normalview) {
            super(normalview);
            txt_username = normalview.findViewById(R.id.txt_username);
            txt_index = normalview.findViewById(R.id.txt_index);
            txt_value = normalview.findViewById(R.id.txt_value);
            txt_emo = normalview.findViewById(R.id.txt_emo);
            linear_won = normalview.findViewById(R.id.linear_won);
            img_user = normalview.findViewById(R.id.img_user);
        }

        /**
         * Here position is the list index passed by onBindViewHolder, not the adapter position.
         */
        void bind(UserModel userModel, int position) {
            // Ranks are 1-based, so list index 3 shows as 4.
            txt_index.setText(String.valueOf(position + 1));
            txt_username.setText(userModel.username);

            txt_value.setText(StringFormatter.formatDouble(userModel.prizeAmount, "#,###,###.#"));
            if (!userModel.avatar.equals("null")) {
                ImageLoader.getInstance().displayImage(userModel.avatar, img_user);
                txt_emo.setVisibility(View.INVISIBLE);
            } else {
                // Cancelling any pending load for this recycled ImageView stops an earlier user's
                // picture from arriving after the fallback colour is set.
                ImageLoader.getInstance().cancelDisplayTask(img_user);
                txt_emo.setVisibility(View.VISIBLE);
                img_user.setImageDrawable(null);
                img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[userModel.avatarTemp]));
                txt_emo.setText(Utility.getUserEmoName(userModel.username));
            }

            // The lambdas capture the list index from this bind, and rebinding replaces them, so a
            // recycled row reports the user it currently shows.
            img_user.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemClick(position);
                }
            });

            // The value click is taken on linear_won rather than on txt_value.
            linear_won.setOnClickListener(view -> {
                if (leaderBoardListener != null) {
                    leaderBoardListener.onItemValueClick(position);
                }
            });
        }
    }

    /**
     * Both callbacks receive an index into the adapter's user list: 0 to 2 from the top row, and 3
     * or above from normal rows.
     */
    public interface LeaderBoardListener {
        void onItemClick(int position);
        void onItemValueClick(int position);
    }
}
