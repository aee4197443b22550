/*
 * Binds a list of funding supporters into RecyclerView rows. Each row shows an avatar, or a
 * colored initials placeholder when there is none, plus the name, relative time, an optional price
 * and a value. The adapter keeps the caller's list reference, so getItemCount and binding read
 * that list directly. Only taps on the avatar are reported, through the optional
 * SupportListListener given to setClickListener, with the row's adapter position at the moment of
 * the tap.
 */
package com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.FundingSupportersModel;

import java.util.ArrayList;

public class Setting_Promotion_SupportList_Adapter extends RecyclerView.Adapter<Setting_Promotion_SupportList_Adapter.ViewHolder> {

    Context mContext;
    ArrayList<FundingSupportersModel> mAryFundingSupporters;
    LayoutInflater mInflater;

    SupportListListener mClickListener;

    /**
     * Receives the adapter position of the tapped row, which indexes into the list given to the
     * constructor.
     */
    public interface SupportListListener {
        void onClickSupporter(int position);
    }


    public Setting_Promotion_SupportList_Adapter(Context context, ArrayList<FundingSupportersModel> list) {
        this.mContext = context;
        this.mAryFundingSupporters = list;
        mInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public Setting_Promotion_SupportList_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_promotion_supporter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FundingSupportersModel supportersModel = mAryFundingSupporters.get(position);
        // without an avatar, show a colored placeholder with the user's initials
        if (supportersModel.userModel.avatar.equals("null") || supportersModel.userModel.avatar.equals("")) {
            // A recycled holder may still have an avatar download pending, and cancelling it stops
            // that image from arriving over the placeholder later.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_user);
            holder.img_user.setImageDrawable(null);
            // Username length, capped at 14, picks the placeholder color, so Utility.g_aryColors
            // needs at least 15 entries. For example, "alice" gives index 5, a 20-character name
            // gives 14, and an empty name gives 0.
            int min = Math.min(supportersModel.userModel.username.length(), 14);
            holder.img_user.setBackgroundColor(mContext.getColor(Utility.g_aryColors[min]));
            holder.txt_emo.setText(Utility.getUserEmoName(supportersModel.userModel.username));
            holder.txt_emo.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(supportersModel.userModel.avatar, holder.img_user);
            // The initials view is hidden here because a recycled holder may have shown it for an
            // earlier row.
            holder.txt_emo.setVisibility(View.GONE);
        }
        holder.txt_name.setText(supportersModel.userModel.username);
        holder.txt_date.setText(Utility.getTimeAgo(supportersModel.createdAt));
        // A null price leaves the view INVISIBLE rather than GONE, so it keeps its space in the
        // row and the layout stays aligned across rows.
        if (supportersModel.price != null) {
            holder.txt_price.setText(supportersModel.price);
            holder.txt_price.setVisibility(View.VISIBLE);
        } else
            holder.txt_price.setVisibility(View.INVISIBLE);
        holder.txt_value.setText(String.valueOf(supportersModel.value));

    }

    @Override
    public int getItemCount() {
        return mAryFundingSupporters.size();
    }


    /**
     * Only img_user gets this holder as its click listener, so taps elsewhere on the row are not
     * reported.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_user;
        TextView txt_name, txt_date, txt_price, txt_value, txt_emo;


        ViewHolder(View itemView) {
            super(itemView);
            img_user = itemView.findViewById(R.id.img_user);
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
                // The position is read when the click happens, not at bind time, so it reflects
                // where the row sits now.
                if (mClickListener != null)
                    mClickListener.onClickSupporter(getAbsoluteAdapterPosition());
            }
        }
    }


    /**
     * Can be called at any time because onClick checks the field on each tap; passing null stops
     * clicks from being reported.
     */
    public void setClickListener(SupportListListener l) {
        this.mClickListener = l;
    }
}
