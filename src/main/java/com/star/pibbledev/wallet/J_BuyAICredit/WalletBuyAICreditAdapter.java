/*
 * Binds AICreditProductModel entries to rows of item_list_wallet_buyaicredit, each with a picture,
 * title, description and price, and reports taps on the row's content area through
 * AICreditProductListListener. The adapter keeps the list it is given by reference, so clear()
 * also empties the caller's list. Binding copes with a null list, an out-of-range position and a
 * null model by logging and leaving the row as it was.
 */
package com.star.pibbledev.wallet.J_BuyAICredit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.AICreditProductModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class WalletBuyAICreditAdapter extends RecyclerView.Adapter<WalletBuyAICreditAdapter.ViewHolder> {

    // log tag
    public static final String TAG = "pbbWalletBuyAICreditAdapter";

    // member variables
    Context mContext;
    LayoutInflater mInflater;
    AICreditProductListListener mListener;
    /**
     * Backing list; it may be null, in which case the adapter shows no rows.
     */
    ArrayList<AICreditProductModel> mList;

    // data is passed into the constructor
    public WalletBuyAICreditAdapter(Context context, ArrayList<AICreditProductModel> data) {
        this.mContext = context;
        this.mList = data;
        this.mInflater = LayoutInflater.from(context);
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looks up the row views once per holder, so binding does not search the layout again.
         */
        ViewHolder(final View itemView) {
            super(itemView);

            linear_frame = itemView.findViewById(R.id.linear_frame);
            linear_content = itemView.findViewById(R.id.linear_content);
            img_product = itemView.findViewById(R.id.img_product);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_description = itemView.findViewById(R.id.txt_description);
            txt_price = itemView.findViewById(R.id.txt_price);
        }

        // views
        LinearLayout linear_frame;
        LinearLayout linear_content;

        ImageView img_product;

        TextView txt_title;
        TextView txt_description;
        TextView txt_price;
    }

    // Inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_wallet_buyaicredit, parent, false);
        return new ViewHolder(view);
    }

    // Binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Guards against a null list or a position past its end, logging the size and leaving the
        // holder unchanged.
        if (mList == null || mList.size() <= position) {
            MLog.e(TAG + ", onBindViewHolder : error position=" + position + ", mPromptList.size()=" + (mList != null ? mList.size() : 0));
            return;
        }

        // model
        final AICreditProductModel model = mList.get(position);
        if (model == null) {
            MLog.e(TAG + ", onBindViewHolder : error model is null");
            return;
        }
        MLog.h(TAG + ", onBindViewHolder :  model.id=" + model.id + ", model.title=" + model.title + ", model.description=" + model.description);

        // Every view is set on each bind, because a recycled holder would otherwise keep the
        // previous product's content.
        holder.img_product.setImageDrawable(model.productDrawable);
        holder.txt_title.setText(Utils.guardNull(model.title));
        holder.txt_description.setText(Utils.replaceNewLineSymbol(model.description));
        holder.txt_price.setText(Utils.guardNull(model.price));

        // The click handler is replaced on every bind and captures this bind's position and model,
        // so a tap reports the product last bound to the holder; with no listener set, taps are
        // ignored.
        holder.linear_content.setOnClickListener(v -> {
            if (mListener != null && model != null) {
                mListener.onClickProduct(position, Utils.guardNull(model.id));
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public void clear() {
        // Removes all products from the shared list and sends one range removal; for example 3
        // products give notifyItemRangeRemoved(0, 3), and a null or empty list sends nothing.
        int size = mList == null ? 0 : mList.size();
        if (size > 0) {
            mList.subList(0, size).clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(AICreditProductListListener listener) {
        // The click handlers read mListener at tap time, so a newly set listener also serves rows
        // bound before this call.
        this.mListener = listener;
    }

    // parent activity will implement this method to respond to click events
    public interface AICreditProductListListener {
        void onClickProduct(int position, String productId);
    }
}
