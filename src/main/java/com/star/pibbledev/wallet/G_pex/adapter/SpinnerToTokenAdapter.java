/*
 * Feeds a Spinner from a list of tokens, showing each symbol in the collapsed title and in the
 * dropdown rows. It matches the "from" token adapter except that the title text is forced to
 * white. Tokens flagged isSelect are dimmed in the dropdown and disabled through isEnabled, with
 * the flag read live from the constructor's list.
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
import com.star.pibbledev.services.global.model.TokenModel;

import java.util.ArrayList;

public class SpinnerToTokenAdapter extends ArrayAdapter<TokenModel> {

    Context mContext; ArrayList<TokenModel> mAryTokens; LayoutInflater mInflater;

    public  SpinnerToTokenAdapter(Context context, int resource, ArrayList<TokenModel> ryTokens) {
        super(context, resource, ryTokens);
        mContext = context; mAryTokens = ryTokens; mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView,@NonNull ViewGroup parent) {

        // A recycled view is reused; the title layout is inflated only when none is passed in.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.spinner_title, parent, false);
        if (mAryTokens != null) {
            TextView tv = convertView.findViewById(R.id.txt_spinner);
            tv.setText(mAryTokens.get(position).symbol);
            // The color is reapplied on every bind, so a recycled view never keeps a different
            // color.
            tv.setTextColor(mContext.getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.spinner_list, parent, false);
        TextView tvContent = convertView.findViewById(R.id.txt_content);
        tvContent.setText(mAryTokens.get(position).symbol);

        // The dim color marks exactly the positions that isEnabled reports as disabled.
        if (mAryTokens.get(position).isSelect)
            tvContent.setTextColor(mContext.getColor(R.color.app_text_sub2));
        else tvContent.setTextColor(mContext.getColor(R.color.app_text_main));
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false keeps the Spinner from selecting a flagged token.
        return !mAryTokens.get(position).isSelect;
    }

}
