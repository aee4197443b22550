/*
 * Binds a list of search-history entries to swipeable RecyclerView rows and forwards taps and
 * deletions to a listener. Each row is drawn as a user, tag or place according to the item's type
 * string. The constructor keeps the caller's list itself, and getItemCount reads its size
 * directly. Deleting a row removes the matching record from the SQLite history, closes the swipe,
 * and then calls the listener's onClickDelete. Tapping the detail area reports the row's absolute
 * adapter position through onClickItem.
 */
package com.star.pibbledev.main_B_discover.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.History;

import java.util.ArrayList;

public class Discover_Search_Adapter extends RecyclerView.Adapter<Discover_Search_Adapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Package-private and null until setDiscoverSearchClickListener is called.
     */
    Discover_Search_Adapter.Discover_Search_Listener discoverSearchListener;

    /**
     * The constructor stores the caller's list reference without copying it.
     */
    private final ArrayList<DiscoverItemModel> mDiscoverItems;
    private final ImageLoader mImageLoader;

    public Discover_Search_Adapter(Context _context, ArrayList<DiscoverItemModel> history_items, ImageLoader imageLoader) {
        this.mContext = _context;
        this.mInflater = LayoutInflater.from(_context);
        this.mDiscoverItems = history_items;
        this.mImageLoader = imageLoader;
    }

    @Override
    public Discover_Search_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_discover_search, parent, false);

        return new Discover_Search_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Discover_Search_Adapter.ViewHolder holder, final int position) {

        DiscoverItemModel item = mDiscoverItems.get(position);

        // The copy area is shown only when swiping is unlocked. INVISIBLE rather than GONE keeps
        // the row's layout space when it is hidden.
        if (item.isShowingCopy) {
            holder.swipe_layout.setLockDrag(false);
            holder.linear_historyCopy.setVisibility(View.VISIBLE);
        } else {
            holder.swipe_layout.setLockDrag(true);
            holder.linear_historyCopy.setVisibility(View.INVISIBLE);
        }

        // Holders are recycled. A type other than these three changes no text or image, so the row
        // keeps whatever the previous bind set.
        switch (item.type) {
            case "user":
                holder.txt_title.setText(item.title);
                if (item.details == null) {
                    holder.txt_details.setVisibility(View.GONE);
                } else {
                    holder.txt_details.setVisibility(View.VISIBLE);
                    holder.txt_details.setText(item.details);
                }
                // This compares against the literal text "null", not a null reference. A missing
                // avatar falls back to a colored tile showing the name-derived text from
                // Utility.getUserEmoName.
                if (!item.avatar.equals("null")) {
                    mImageLoader.displayImage(item.avatar, holder.img_user);
                    holder.img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.txt_emo.setVisibility(View.INVISIBLE);
                } else {
                    holder.txt_emo.setVisibility(View.VISIBLE);
                    holder.txt_emo.setText(Utility.getUserEmoName(item.title));
                    holder.img_user.setImageDrawable(null);
                    // avatarTemp indexes Utility.g_aryColors, so it must lie within that array's
                    // bounds.
                    holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[item.avatarTemp]));
                }
                break;
            case "tag":
                holder.txt_title.setText("# " + item.title);
                holder.txt_details.setVisibility(View.VISIBLE);
                // For example, details "12" displays as "12 " followed by the posted string. Place
                // rows use ", " as the separator instead.
                holder.txt_details.setText(item.details + " " + mContext.getString(R.string.posted));
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.txt_emo.setText("#");
                holder.img_user.setImageDrawable(null);
                holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[item.avatarTemp]));

                break;
            case "place":
                holder.txt_title.setText(item.title);
                holder.txt_details.setVisibility(View.VISIBLE);
                holder.txt_details.setText(item.details + ", " + mContext.getString(R.string.posted));
                holder.txt_emo.setVisibility(View.INVISIBLE);
                Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.icon_location_white);
                holder.img_user.setImageDrawable(drawable);
                // CENTER keeps the location icon at its own size, while user avatars above use
                // CENTER_CROP. Each branch sets the scale type it needs because the holder may be
                // reused.
                holder.img_user.setScaleType(ImageView.ScaleType.CENTER);
                holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[item.avatarTemp]));

                break;

        }

        // The handler uses the position captured at bind time. It deletes the record at that same
        // index in getAllHistories(), so it relies on the adapter list and the stored histories
        // sharing the same order and length. A fresh helper is opened and closed on every tap.
        holder.linear_delete.setOnClickListener(v -> {
            DatabaseHelper db = new DatabaseHelper(mContext);
            db.deleteHistory((History) db.getAllHistories().get(position));
            db.close();

            holder.swipe_layout.close(true);

            discoverSearchListener.onClickDelete();
        });

    }

    @Override
    public int getItemCount() {
        return mDiscoverItems.size();
    }

    /**
     * Both the whole item view and the detail area are registered with this click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SwipeRevealLayout swipe_layout;
        LinearLayout linear_historyCopy;
        LinearLayout linear_detail;
        View linear_delete;

        TextView txt_title;
        TextView txt_details;
        TextView txt_emo;
        ImageView img_user;

        ViewHolder(View itemView) {
            super(itemView);
            swipe_layout = itemView.findViewById(R.id.swipe_layout);
            linear_historyCopy = itemView.findViewById(R.id.linear_historyCopy);
            linear_detail = itemView.findViewById(R.id.linear_detail);
            linear_detail.setOnClickListener(this);
            linear_delete = itemView.findViewById(R.id.linear_delete);

            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_details = itemView.findViewById(R.id.txt_details);
            img_user = itemView.findViewById(R.id.img_user);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Only taps on the detail area are reported. Taps elsewhere on the item reach onClick
            // and are ignored, and nothing is sent while no listener is set.
            if (v == linear_detail) {
                if (discoverSearchListener != null) {
                    discoverSearchListener.onClickItem(getAbsoluteAdapterPosition());
                }
            }

        }
    }

    // allows clicks events to be caught
    public void setDiscoverSearchClickListener(Discover_Search_Adapter.Discover_Search_Listener itemClickListener) {
        this.discoverSearchListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click
    public interface Discover_Search_Listener {
        /**
         * Receives the result of getAbsoluteAdapterPosition at the moment of the tap.
         */
        void onClickItem(int position);

        /**
         * Called after the history record is deleted and the swipe has started closing. The
         * adapter list itself is not changed here.
         */
        void onClickDelete();
    }

}
