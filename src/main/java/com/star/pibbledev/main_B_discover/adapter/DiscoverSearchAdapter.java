/*
 * Binds discover search or history rows (tags, users and places) into a swipeable RecyclerView
 * list. The adapter holds the caller's list and reads each DiscoverItemModel in onBindViewHolder.
 * The model's type picks how the avatar circle, title and detail line are filled, and
 * isShowingCopy decides whether the row can be swiped open. A tap on a row's detail area and a tap
 * on its delete icon are reported through one Discover_Search_Listener, which the host installs
 * with setDiscoverSearchClickListener. The delete path also removes the matching stored history
 * from the SQLite helper before notifying the host.
 */
package com.star.pibbledev.main_B_discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.sqlite.DatabaseHelper;

import java.util.ArrayList;

public class DiscoverSearchAdapter extends RecyclerView.Adapter<DiscoverSearchAdapter.ViewHolder> {
    // Inflater to Convert Layout XML Files
    private final LayoutInflater mInflater;
    // Context of View
    private final Context mContext;
    // ArrayList of Actual Data
    private final ArrayList<DiscoverItemModel> mDiscoverItems;
    private final ImageLoader mImageLoader;


    /**
     * Must be set before a delete icon is tapped, because the delete handler calls it without a
     * null check. Row taps do check for null.
     */
    Discover_Search_Listener discoverSearchListener;

    public DiscoverSearchAdapter(Context context, ArrayList<DiscoverItemModel> aryDiscoverItems, ImageLoader imageLoader) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDiscoverItems = aryDiscoverItems;
        mImageLoader = imageLoader;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_discover_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DiscoverItemModel discoverItemModel = mDiscoverItems.get(position);

        // Only rows flagged isShowingCopy can be swiped open to reach the delete icon. INVISIBLE,
        // not GONE, keeps the copy icon's space so row layouts line up.
        if (discoverItemModel.isShowingCopy) {
            holder.swipe_layout.setLockDrag(false);
            holder.img_historyCopy.setVisibility(View.VISIBLE);
        } else {
            holder.swipe_layout.setLockDrag(true);
            holder.img_historyCopy.setVisibility(View.INVISIBLE);
        }

        // There is no default branch, so a type other than these three leaves the recycled holder
        // showing whatever it was last bound with. avatarTemp must be a valid index into
        // Globals.g_aryColors in every branch.
        switch (discoverItemModel.type) {
            case "tag":
                // Cancelling first stops a user-avatar load started for this recycled view from
                // landing on top of the tag's colour block.
                mImageLoader.cancelDisplayTask(holder.img_user);
                // For example, title "food" renders as "# food", and details "12" renders as "12"
                // followed by the posted string.
                holder.txt_title.setText(String.format("# %s", discoverItemModel.title));
                holder.txt_details.setVisibility(View.VISIBLE);
                holder.txt_details.setText(String.format("%s %s", discoverItemModel.details, mContext.getString(R.string.posted)));
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.txt_emo.setText("#");
                holder.img_user.setImageDrawable(null);
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[discoverItemModel.avatarTemp]));
                break;
            case "user":
                holder.txt_title.setText(discoverItemModel.title);
                if (discoverItemModel.details == null) {
                    holder.txt_details.setVisibility(View.GONE);
                } else {
                    holder.txt_details.setVisibility(View.VISIBLE);
                    holder.txt_details.setText(discoverItemModel.details);
                }

                // The avatar is compared against the literal text "null", so this branch handles
                // avatars that arrive as the string "null" rather than as a Java null.
                if (!discoverItemModel.avatar.equals("null")) {
                    mImageLoader.displayImage(discoverItemModel.avatar, holder.img_user);
                    holder.img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.txt_emo.setVisibility(View.INVISIBLE);
                } else {
                    mImageLoader.cancelDisplayTask(holder.img_user);
                    holder.txt_emo.setVisibility(View.VISIBLE);
                    // Without an image, the circle shows the emoji/initials from
                    // Utility.getUserEmoName over the item's background colour.
                    holder.txt_emo.setText(Utility.getUserEmoName(discoverItemModel.title));
                    holder.img_user.setImageDrawable(null);
                    holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[discoverItemModel.avatarTemp]));
                }
                break;
            case "place":
                mImageLoader.cancelDisplayTask(holder.img_user);
                holder.txt_title.setText(discoverItemModel.title);
                holder.txt_details.setVisibility(View.VISIBLE);
                holder.txt_details.setText(String.format("%s %s", discoverItemModel.details, mContext.getString(R.string.posted)));
                holder.txt_emo.setVisibility(View.INVISIBLE);
                // Places show a white location icon unscaled (CENTER) on a coloured background,
                // unlike user photos, which are cropped to fill.
                holder.img_user.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_location_white));
                holder.img_user.setScaleType(ImageView.ScaleType.CENTER);
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[discoverItemModel.avatarTemp]));
                break;
        }

        // Deletes the stored history at this row's bind-time position. This relies on the list
        // order matching getAllHistories().
        holder.img_delete.setOnClickListener(view -> {
            // A fresh helper is opened and closed for each tap. The whole history list is reloaded
            // only to find the entry at this index.
            DatabaseHelper dbHelper = new DatabaseHelper(mContext);
            dbHelper.deleteHistory(dbHelper.getAllHistories().get(position));
            dbHelper.close();

            // The swipe is closed with animation before the host is told, so the host can refresh
            // the list after onClickDelete.
            holder.swipe_layout.close(true);
            discoverSearchListener.onClickDelete();
        });
    }

    @Override
    public int getItemCount() {
        return mDiscoverItems.size();
    }

    public interface Discover_Search_Listener {
        void onClickItem(int position);
        void onClickDelete();
    }

    public void setDiscoverSearchClickListener (Discover_Search_Listener clickListener) {
        discoverSearchListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwipeRevealLayout swipe_layout;

        // Detail Layout and Text Views
        LinearLayout linear_detail;
        TextView txt_emo;
        TextView txt_title;
        TextView txt_details;

        // Image View
        ImageView img_user;
        ImageView img_delete;
        ImageView img_historyCopy;

        /**
         * The click listener is registered on both the detail area and the whole item view.
         */
        ViewHolder(View itemView) {
            super(itemView);

            swipe_layout = itemView.findViewById(R.id.swipe_layout);

            linear_detail = itemView.findViewById(R.id.linear_detail);
            linear_detail.setOnClickListener(this);

            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_details = itemView.findViewById(R.id.txt_details);

            img_user = itemView.findViewById(R.id.img_user);
            img_delete = itemView.findViewById(R.id.img_delete);
            img_historyCopy = itemView.findViewById(R.id.img_historyCopy);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only taps on the detail area are forwarded. getAbsoluteAdapterPosition gives the
            // row's current position at tap time, not the position it had when bound.
            if (v == linear_detail) {
                if (discoverSearchListener != null) discoverSearchListener.onClickItem(getAbsoluteAdapterPosition());
            }
        }
    }
}
