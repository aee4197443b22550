package com.star.pibbledev.main_E_more.setting.D_wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;

/**
 * Lists {code, display name} pairs and colours the row whose code matches the saved currency.
 */
public class SettingWalletCurrencyAdapter extends RecyclerView.Adapter<SettingWalletCurrencyAdapter.ViewHolder> {
    String[][] mAryCurrency;
    LayoutInflater mInflater;
    Context mContext;
    private currencyOnCLickListener mClickListener;

    // data is passed into the constructor
    public SettingWalletCurrencyAdapter(Context context, String[][] arrayCurrency) {
        mContext = context;
        mAryCurrency = arrayCurrency;
        mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_currency, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String currency = mAryCurrency[position][0];
        String country = mAryCurrency[position][1];

        // The preference is read on every bind, so notifying a changed row is enough to move the
        // highlight. The match ignores case. If the stored value is null or matches no code, no
        // row is highlighted.
        if (currency.equalsIgnoreCase(Utility.getReadPref(mContext).getStringValue("currency"))) {
            holder.txt_country.setTextColor(mContext.getColor(R.color.colorMain));
            holder.txt_currency.setTextColor(mContext.getColor(R.color.colorMain));
        }
        else {
            holder.txt_country.setTextColor(mContext.getColor(R.color.app_text_main));
            holder.txt_currency.setTextColor(mContext.getColor(R.color.light_gray));
        }

        holder.txt_currency.setText(currency);
        holder.txt_country.setText(country);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAryCurrency.length;
    }


    // stores and recycles views as they are scrolled offscreen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_currency, txt_country;

        ViewHolder(View itemView) {
            super(itemView);
            txt_currency = itemView.findViewById(R.id.txt_currency);
            txt_country = itemView.findViewById(R.id.txt_country);

            itemView.setOnClickListener(this);
        }

        /**
         * A listener must be set with setClickListener before the first tap.
         * getAbsoluteAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is not
         * bound, and that value is passed on as is.
         */
        @Override
        public void onClick(View view) {
            // To Change currency
            mClickListener.onClickCurrency(getAbsoluteAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(currencyOnCLickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface currencyOnCLickListener {
        void onClickCurrency(int position);
    }
}
