/*
 * Shows a list of funding supporters, one row per supporter: the avatar or a colored initial
 * badge, the name, how long ago they supported, an optional price and a numeric value. The adapter
 * keeps the same list object its caller passes in, so rows the caller appends later appear once it
 * is notified. Row views are inflated once per holder and refilled on each bind. A tap on a row's
 * avatar image is reported as the row's position to the listener set through setClickListener.
 */
package com.star.pibbledev.main_E_more.setting.C_post.promotion;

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
import com.star.pibbledev.services.global.model.FundingSupportersModel;

import java.util.ArrayList;

public class SettingPromotionSupportListAdapter extends RecyclerView.Adapter<SettingPromotionSupportListAdapter.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    SupportListListener mClickListener;

    ArrayList<FundingSupportersModel> mAryFundingSupporters;

    // data is passed into the constructor
    public SettingPromotionSupportListAdapter(Context context, ArrayList<FundingSupportersModel> aryFundingSupporters) {
        this.mContext = context;
        this.mAryFundingSupporters = aryFundingSupporters;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_promotion_supporter, parent, false);
        return new ViewHolder(view);
    }

    // binds the supporter data to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FundingSupportersModel model = mAryFundingSupporters.get(position);

        // Either placeholder avatar value makes the row show a colored square plus text derived
        // from the username instead of a loaded picture.
        if (model.userModel.avatar.equals("null") || model.userModel.avatar.equals("")) {
            // A recycled row may still hold, or be loading, another user's avatar.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            holder.img_user.setImageDrawable(null);
            // The color index grows with the username length and is capped at 14, so g_aryColors
            // needs at least 15 entries. For example, "alice" picks entry 5, a 20-character name
            // picks entry 14, and an empty name picks entry 0.
            int nColorPosition = Math.min(model.userModel.username.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[nColorPosition]));

            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.txt_emo.setText(Utility.getUserEmoName(model.userModel.username));
        } else {
            // The badge text is hidden here because the loaded picture replaces it.
            ImageLoader.getInstance().displayImage(model.userModel.avatar, holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        }

        holder.txt_name.setText(model.userModel.username);

        holder.txt_date.setText(Utility.getTimeAgo(model.createdAt));

        if (model.price != null) {
            holder.txt_price.setVisibility(View.VISIBLE);
            holder.txt_price.setText(model.price);
        } else {
            // INVISIBLE rather than GONE keeps the price's space, so the other row views stay in
            // the same place whether or not a price exists.
            holder.txt_price.setVisibility(View.INVISIBLE);
        }

        // The value is an int and is turned into text; passing the int straight to setText would
        // be read as a string resource id.
        holder.txt_value.setText(String.valueOf(model.value));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAryFundingSupporters.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_user;
        TextView txt_emo;
        TextView txt_name;
        TextView txt_date;
        TextView txt_price;
        TextView txt_value;

        ViewHolder(View itemView) {
            super(itemView);

            img_user = itemView.findViewById(R.id.img_user);
            // Only the avatar image is clickable, not the whole row.
            img_user.setOnClickListener(this);
            txt_emo = itemView.findViewById(R.id.txt_emo);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_value = itemView.findViewById(R.id.txt_value);
        }

        @Override
        public void onClick(View view) {
            if (view == img_user) {
                if (mClickListener != null) {
                    // The position refers to the adapter's current data, which the listener uses
                    // to index the same list.
                    mClickListener.onClickSupporter(getAbsoluteAdapterPosition());
                }
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(SupportListListener itemClickListener) {
        // Until a listener is set, avatar taps are ignored.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface SupportListListener {
        void onClickSupporter(int position);
    }

}
