/*
 * Shows payment requests in a RecyclerView: each EntityModel in the list given to the constructor
 * becomes one row with the sender's avatar or a coloured emoji placeholder, a request line, the
 * amount with its coin, an optional message and the time since creation. The adapter keeps the
 * caller's list itself rather than a copy, so later changes to it show once the adapter is told of
 * them. Each row's confirm and cancel buttons pass the row's position to the listener set through
 * setClickListener, and clicks are dropped while no listener is set.
 */
package com.star.pibbledev.wallet.D_payBil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.R;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.EntityModel;

import java.util.ArrayList;

public class WalletPayAdapter extends RecyclerView.Adapter<WalletPayAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private PayListListener mClickListener;
    /**
     * Row order is list order: onBindViewHolder reads row n from get(n), and the listener's
     * positions index this same list.
     */
    private final ArrayList<EntityModel> mAryEntries;
    private final ImageLoader mImageLoader;
    private final Context mContext;

    public WalletPayAdapter(Context context, ArrayList<EntityModel> data, ImageLoader image_loader){

        this.mContext = context;
        this.mAryEntries = data;
        this.mImageLoader = image_loader;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_wallet_pay, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        EntityModel item = mAryEntries.get(position);

        // When fromUser is null, the image and emoji are cleared and the content text names no
        // sender.
        if(item.fromUser != null){

            // Only the exact text "null" selects the placeholder; any other avatar value is handed
            // to the image loader as the image to show.
            if(!item.fromUser.avatar.equals("null")){
                mImageLoader.displayImage(item.fromUser.avatar, holder.img_user);
                holder.txt_emo.setVisibility(View.INVISIBLE);
            }else{
                // Rows are recycled, so a load started for the item this holder showed before is
                // cancelled; otherwise it could finish later and paint the wrong picture over the
                // placeholder.
                mImageLoader.cancelDisplayTask(holder.img_user);
                holder.img_user.setImageBitmap(null);
                // avatarTemp indexes Globals.g_aryColors and must lie within that array; the
                // colour shows because the bitmap was just cleared.
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[item.fromUser.avatarTemp]));

                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.txt_emo.setText(Utility.getUserEmoName(item.fromUser.username));
            }

            // For a sender named alice this reads as the payment_request string followed by "
            // @alice".
            holder.txt_content.setText(String.format("%s @%s", mContext.getString(R.string.payment_request), item.fromUser.username));
        } else {
            mImageLoader.cancelDisplayTask(holder.img_user);
            holder.img_user.setImageBitmap(null);
            holder.txt_emo.setVisibility(View.INVISIBLE);
            holder.txt_content.setText(mContext.getString(R.string.payment_request));
        }

        // With value 12.5 and coin "PIB", for example, the text is "12.5 PIB".
        holder.txt_pibvalue.setText(String.format("%s %s", item.value, item.coin));

        // optional message attached to the request
        if (item.description.length() > 0) {
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.txt_message.setText(item.description);
        } else {
            // GONE, unlike the INVISIBLE emoji, takes the message out of the layout so no gap is
            // left; description must not be null, since its length is read first.
            holder.txt_message.setVisibility(View.GONE);
        }

        holder.txt_time.setText(Utility.getTimeAgo(item.createdAt));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list yields zero rows.
        if(mAryEntries.size() == 0)
            return 0;
        else
            return mAryEntries.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img_user;
        TextView txt_content;
        TextView txt_pib;
        TextView txt_time;
        TextView txt_message;
        Button btn_cancel;
        Button btn_confirm;
        LinearLayout linear_message;
        LinearLayout linear_action;
        TextView txt_emo;
        TextView txt_pibvalue;

        ViewHolder(View view) {
            super(view);

            img_user = view.findViewById(R.id.img_user);
            txt_content = view.findViewById(R.id.txt_content);
            txt_pib = view.findViewById(R.id.txt_pib);
            txt_time = view.findViewById(R.id.txt_time);
            txt_message = view.findViewById(R.id.txt_message);
            // Both buttons share this holder as their listener; onClick tells them apart by
            // comparing the clicked view with each field.
            btn_cancel = view.findViewById(R.id.btn_cancel); btn_cancel.setOnClickListener(this);
            btn_confirm = view.findViewById(R.id.btn_confirm); btn_confirm.setOnClickListener(this);
            linear_message = view.findViewById(R.id.linear_message);
            linear_action = view.findViewById(R.id.linear_action);
            txt_emo = view.findViewById(R.id.txt_emo);
            txt_pibvalue = view.findViewById(R.id.txt_pibvalue);
        }

        @Override
        public void onClick(View v) {

            if (mClickListener != null){
                if(v == btn_confirm){
                    // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) when the
                    // holder has no current position, and that value is passed on unchanged.
                    mClickListener.onClickRequestAccept(getAbsoluteAdapterPosition());
                }else if(v == btn_cancel){
                    mClickListener.onClickRequestCancel(getAbsoluteAdapterPosition());
                }
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(PayListListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface PayListListener {
        void onClickRequestAccept(int pos);
        void onClickRequestCancel(int pos);
    }

}
