/*
 * Binds a list of currency rows from a two-column string array, with column 0 as the currency text
 * and column 1 as the country text. Each bind compares the row's currency with the saved
 * "currency" preference and colours the matching row with colorMain. A tap reports the row's
 * adapter position to the listener given to setClickListener, and the caller must map that
 * position back into the same array.
 */
package com.star.pibbledev.main_E_more.setting.E_wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;

public class Setting_Wallet_Currency_Adapter extends RecyclerView.Adapter<Setting_Wallet_Currency_Adapter.ViewHolder> {
    /**
     * The position passed is the row index into mAryCurrency, so the caller must index the same
     * array it gave the constructor.
     */
    public interface currencyOnCLickListener{
        void onClickCurrency(int position);
    }
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Every inner array needs at least two entries, because onBindViewHolder reads indices 0 and 1
     * and a shorter row throws ArrayIndexOutOfBoundsException.
     */
    String[][] mAryCurrency;
    private currencyOnCLickListener mClickListener;

    public Setting_Wallet_Currency_Adapter(Context context, String[][] aryCurrency) {
        mContext = context;
        mAryCurrency = aryCurrency;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // The row count is the outer array length, so an empty array shows no rows and a null
        // array throws here.
        return mAryCurrency.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txt_currency, txt_country;
        ViewHolder(View itemView) {
            super(itemView);
            txt_currency = itemView.findViewById(R.id.txt_currency);
            txt_country = itemView.findViewById(R.id.txt_country);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // setClickListener must be called before the first tap, otherwise mClickListener is
            // null and this throws; getAbsoluteAdapterPosition returns NO_POSITION (-1) for a
            // holder no longer bound.
            mClickListener.onClickCurrency(getAbsoluteAdapterPosition());
        }
    }

    public void setClickListener(currencyOnCLickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public Setting_Wallet_Currency_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_currency, parent, false);
        return new Setting_Wallet_Currency_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Setting_Wallet_Currency_Adapter.ViewHolder holder, int position) {
        String currency = mAryCurrency[position][0];
        String country = mAryCurrency[position][1];

        // Read on every bind, so after the preference changes, rebinding the rows moves the
        // highlight to the new value.
        String currentCurrency = Utility.getReadPref(mContext).getStringValue("currency");
        // The match ignores case, so a stored "usd" highlights a "USD" row; a null preference
        // never matches, since equalsIgnoreCase(null) is false.
        if(currency.equalsIgnoreCase(currentCurrency)) {
            holder.txt_country.setTextColor(mContext.getColor(R.color.colorMain));
            holder.txt_currency.setTextColor(mContext.getColor(R.color.colorMain));
        }
        else {
            // Both branches set both colours because holders are recycled, and a reused view would
            // otherwise keep colorMain from a highlighted row.
            holder.txt_country.setTextColor(mContext.getColor(R.color.black));
            holder.txt_currency.setTextColor(mContext.getColor(R.color.light_gray));
        }

        holder.txt_currency.setText(currency);
        holder.txt_country.setText(country);

    }
}
