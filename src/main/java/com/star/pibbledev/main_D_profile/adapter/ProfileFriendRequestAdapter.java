/*
 * Binds each received request to a row with the avatar, name and level, then chooses between the
 * accept and deny buttons and a status text from the model's answer flags. Taps on the confirm
 * button, the cancel button and the rest of the row reach the listener as adapter positions. The
 * adapter itself never changes a model, so a row only shows its answer after the listener updates
 * isRequestAccept and isAccept and the row is bound again.
 */
package com.star.pibbledev.main_D_profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.FriendsModel;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Friend requests received by the signed-in user. Each row offers accept and deny until the
 * request is answered (isRequestAccept), then shows the answer (isAccept).
 */
public class ProfileFriendRequestAdapter extends RecyclerView.Adapter<ProfileFriendRequestAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Kept by reference, so changes the caller makes to this list show up on the next bind once
     * the adapter is notified.
     */
    private final ArrayList<FriendsModel> mAryRequests;
    private ProfileFriendRequestListener mClickListener;

    public ProfileFriendRequestAdapter(Context context, ArrayList<FriendsModel> aryRequests) {
        this.mContext = context;
        this.mAryRequests = aryRequests;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_profile_friend_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendsModel model = mAryRequests.get(position);
        String userName = Utils.guardNull(model.userName);

        // Clears the image left by a recycled row before bindAvatar either starts a new load or
        // shows initials.
        holder.img_user.setImageBitmap(null);
        ProfileUserListAdapter.bindAvatar(mContext, holder.img_user, holder.txt_emo, model.userAvatar, userName);

        holder.txt_name.setText(userName);
        // A fixed locale keeps the digits the same on every device; level 7 gives "Lv.7".
        holder.txt_details.setText(String.format(Locale.KOREA, "Lv.%d", model.level));

        // Each branch sets both views, since a recycled holder may still carry the other state.
        if (model.isRequestAccept) {
            holder.linear_action.setVisibility(View.GONE);
            holder.txt_status.setVisibility(View.VISIBLE);
            holder.txt_status.setText(model.isAccept ? R.string.profile_request_accepted : R.string.profile_request_denied);
        } else {
            holder.linear_action.setVisibility(View.VISIBLE);
            holder.txt_status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAryRequests == null ? 0 : mAryRequests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_emo, txt_name, txt_details, txt_status;
        ImageView img_user;
        LinearLayout linear_action;
        Button btn_confirm, btn_cancel;

        ViewHolder(View itemView) {
            super(itemView);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_details = itemView.findViewById(R.id.txt_details);
            txt_status = itemView.findViewById(R.id.txt_status);
            img_user = itemView.findViewById(R.id.img_user);
            linear_action = itemView.findViewById(R.id.linear_action);
            btn_confirm = itemView.findViewById(R.id.btn_confirm);
            btn_cancel = itemView.findViewById(R.id.btn_cancel);
            btn_confirm.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at tap time. A row that is being removed reports
            // NO_POSITION and the tap is dropped, as it is when no listener is set.
            int position = getAbsoluteAdapterPosition();
            if (mClickListener == null || position == RecyclerView.NO_POSITION) return;

            if (view == btn_confirm) {
                mClickListener.onClickRequestAccept(position);
            } else if (view == btn_cancel) {
                mClickListener.onClickRequestDeny(position);
            } else {
                // Any view other than the two buttons, that is, the row itself.
                mClickListener.onFriendRequestClick(position);
            }
        }
    }

    public void setClickListener(ProfileFriendRequestListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Positions are indexes into the list given to the constructor.
     */
    public interface ProfileFriendRequestListener {
        void onFriendRequestClick(int position);
        void onClickRequestAccept(int position);
        void onClickRequestDeny(int position);
    }
}
