/*
 * Shows a list of TagModel rows in the profile user-list row layout, each as a tag with a fixed
 * tag avatar, a "# tag" title and its post count, and with the follow button hidden. The list is
 * held by reference, so changes the owner makes to it appear after the owner notifies the adapter.
 * Row clicks reach the TagListListener as the row's adapter position, and a follow-button click
 * also carries that row's isFollowed flag.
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

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.TagModel;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileTagListAdapter extends RecyclerView.Adapter<ProfileTagListAdapter.ViewHolder> {

    // Properties
    private LayoutInflater mInflater;
    /**
     * Used to load the avatar drawable and the "posted" string on each bind.
     */
    Context mContext;
    /**
     * Read by position only; the adapter never adds or removes items.
     */
    ArrayList<TagModel> mAryTags;
    private TagListListener mClickListener;

    // data is passed into the constructor
    public ProfileTagListAdapter(Context context, ArrayList<TagModel> aryTags) {
        this.mContext = context;
        this.mAryTags = aryTags;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_profile_user_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TagModel tagInfo = mAryTags.get(position);
        // Set on every bind because a recycled holder may still show the image of the row it was
        // bound to before.
        holder.img_user.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_tag_avatar));

        // For example, tag "food" with posted 12 shows "# food", and the details line shows "12 "
        // followed by the posted string.
        holder.txt_name.setText(String.format("# %s", tagInfo.tag));
        holder.txt_details.setText(
                String.format(Locale.KOREA, "%d %s",
                        tagInfo.posted,
                        mContext.getString(R.string.posted)
                )
        );
        // Hidden on every bind, so tag rows in this list show no follow control.
        holder.btn_follow.setVisibility(View.GONE);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (mAryTags.size() == 0) {
            return 0;
        }
        return mAryTags.size();
    }

    TagModel getItem(int id) {
        return mAryTags.get(id);
    }

    // stores and recycles views as they are scrolled off screen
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
            // The button and the whole row share one listener, and onClick tells them apart by the
            // clicked view.
            btn_follow.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder whose row was removed, or is waiting for a layout pass, has no position,
            // and getItem would then fail.
            if (getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Without a listener, clicks are dropped.
            if (mClickListener != null) {
                if (view == btn_follow) {
                    // The current flag goes with the position so the listener can decide whether
                    // to follow or unfollow.
                    boolean isFollowed = getItem(getAbsoluteAdapterPosition()).isFollowed;
                    mClickListener.onClickTagFollow(getAbsoluteAdapterPosition(), isFollowed);
                } else {
                    mClickListener.onClickTag(getAbsoluteAdapterPosition());
                }
            }
        }
    }

    // pass clicks to the parent
    public void setClickListener(TagListListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // define callbacks
    public interface TagListListener {
        void onClickTag(int position);
        void onClickTagFollow(int position, boolean isFollowedStat);
    }
}
