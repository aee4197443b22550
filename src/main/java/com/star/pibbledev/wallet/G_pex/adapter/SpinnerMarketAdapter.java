/*
 * Feeds a Spinner from a list of markets, showing each market's name in the collapsed title and in
 * the dropdown rows. Markets whose isSelect flag is set are greyed in the dropdown and reported as
 * disabled by isEnabled. Both checks read the flag from the constructor's list at call time, so a
 * flag changed on that list affects the next render.
 */
package com.star.pibbledev.wallet.G_pex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.MarketModel;

import java.util.ArrayList;

public class SpinnerMarketAdapter extends ArrayAdapter<MarketModel> {
    Context mContext; ArrayList<MarketModel> mAryMarkets; LayoutInflater mInflater;
    public  SpinnerMarketAdapter(Context context, int resource, ArrayList<MarketModel> ryMarkets) {
        super(context, resource, ryMarkets);
        mContext = context; mAryMarkets = ryMarkets; mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused; the title layout is inflated only when none is passed in.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.spinner_title, parent, false);
        // The name is set only when a list was given.
        if (mAryMarkets != null) {
            TextView tv = convertView.findViewById(R.id.txt_spinner);
            tv.setText(mAryMarkets.get(position).name);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.spinner_list, parent, false);
        TextView tvContent = convertView.findViewById(R.id.txt_content);
        tvContent.setText(mAryMarkets.get(position).name);

        // The grey color here marks the same positions that isEnabled rejects.
        if (mAryMarkets.get(position).isSelect)
            tvContent.setTextColor(mContext.getColor(R.color.grey_808080));
        else tvContent.setTextColor(mContext.getColor(R.color.app_text_main));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A flagged market stays visible in the dropdown but cannot be chosen.
        return !mAryMarkets.get(position).isSelect;
    }
}
