/*
 * Shows a list of friends in a RecyclerView, each row with either an avatar image or a coloured
 * placeholder with text derived from the name, plus the name and a check mark for the selected
 * friend. The adapter works directly on the list passed to its constructor, so clear() and the
 * selection flags change the caller's list and FriendsModel objects. A tap on a row clears every
 * isSelect flag, sets the tapped one, records it in mSelectedCell and then reports it through
 * FriendsListListener. When no listener is set, taps do nothing.
 */
package com.star.pibbledev.wallet.I_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FriendsModel;

import java.util.ArrayList;

public class WalletFriendsListAdapter extends RecyclerView.Adapter<WalletFriendsListAdapter.ViewHolder> {

    /**
     * Position of the last tapped row; it stays -1 until a tap happens while a listener is set.
     */
    public int mSelectedCell = -1;

    private final LayoutInflater mInflater;
    private final ArrayList<FriendsModel> mAryFriends;
    private final Context mContext;

    private FriendsListListener mClickListener;

    // data is passed into the constructor
    public WalletFriendsListAdapter(Context context, ArrayList<FriendsModel> aryFriends) {
        this.mContext = context;
        // The list is kept by reference, not copied, so clear() and selection changes act on the
        // caller's list and models.
        this.mAryFriends = aryFriends;
        this.mInflater = LayoutInflater.from(context);
    }

    // Inflates the cell layout from item_list_wallet_friend.xml
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_wallet_friend, parent, false);
        return new ViewHolder(view);
    }

    // Binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FriendsModel friendsModel = mAryFriends.get(position);

        // Clears the bitmap left over from the row this holder showed before, so a recycled holder
        // does not show the previous friend's picture while a new load runs.
        holder.img_user.setImageBitmap(null);
        // userAvatar must be non-null; a missing avatar is stored as the text "null", and that
        // text selects the placeholder branch.
        if (!friendsModel.userAvatar.equals("null")) {
            ImageLoader.getInstance().displayImage(friendsModel.userAvatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        } else {
            // Cancels any pending load started when this holder showed another friend, so a late
            // image cannot overwrite the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            // The colour index is the name length capped at 14, so Globals.g_aryColors needs at
            // least 15 entries; for example "Mia" picks entry 3, and every name of 14 or more
            // characters picks entry 14.
            int nNameLength = Math.min(friendsModel.userName.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[nNameLength]));
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(friendsModel.userName));
        }
        holder.txt_name.setText(friendsModel.userName);
        // Both branches set the visibility because a recycled holder keeps whatever state its
        // previous row left.
        if (friendsModel.isSelect) holder.img_check.setVisibility(View.VISIBLE);
        else holder.img_check.setVisibility(View.GONE);

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mAryFriends.size();
    }

    /**
     * Empties the backing list in place, which is also the caller's list, and reports the removal
     * as one range; for example 4 rows give notifyItemRangeRemoved(0, 4), and an empty list sends
     * no notification.
     */
    public void clear() {
        int size = mAryFriends.size();
        if (size > 0) {
            mAryFriends.subList(0, size).clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    // convenience method for getting data at click position
    private FriendsModel getItem(int id) {
        return mAryFriends.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(FriendsListListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface FriendsListListener {
        void onClickFriend(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_emo, txt_name;
        ImageView img_user, img_check;

        ViewHolder(View itemView) {
            super(itemView);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            img_user = itemView.findViewById(R.id.img_user);
            img_check = itemView.findViewById(R.id.img_check);
            // The whole row is the tap target, handled by onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without a listener, a tap changes nothing, not even the selection.
            if (mClickListener != null) {
                // Clears every selected flag and redraws only the rows that changed, so after the
                // tap the tapped friend is the only one marked selected.
                for (int i = 0; i < mAryFriends.size(); i++) {
                    if (getItem(i).isSelect) {
                        getItem(i).isSelect = false;
                        notifyItemChanged(i);
                    }
                }
                getItem(getAbsoluteAdapterPosition()).isSelect = true;
                notifyItemChanged(getAbsoluteAdapterPosition());
                mSelectedCell = getAbsoluteAdapterPosition();
                // The listener runs after the flags and mSelectedCell are updated, so it already
                // sees the new selection.
                mClickListener.onClickFriend(view, mSelectedCell);
                notifyItemChanged(getAbsoluteAdapterPosition());
            }
        }
    }
}
