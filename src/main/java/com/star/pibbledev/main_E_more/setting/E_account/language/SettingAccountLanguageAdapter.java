/*
 * Lists languages from a two-column array and highlights the one whose code matches the saved
 * "language" preference. Each row shows its name, is coloured colorMain when its code matches and
 * black otherwise, and reports taps to the listener by position.
 */
package com.star.pibbledev.main_E_more.setting.E_account.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;

public class SettingAccountLanguageAdapter extends RecyclerView.Adapter<SettingAccountLanguageAdapter.ViewHolder> {
    public interface languageOnClickListListener{
        void onClickLanguage(int position);
    }
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Each entry is a pair: index 0 is the name shown, index 1 the code compared with the saved
     * preference.
     */
    String[][] mAryLanguages;
    languageOnClickListListener mClickListener;

    public SettingAccountLanguageAdapter(Context context, String[][] aryLanguages) {
        mContext = context;
        mAryLanguages = aryLanguages;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return mAryLanguages.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txt_country;
        ViewHolder(View itemView) {
            super(itemView);
            txt_country = itemView.findViewById(R.id.txt_country);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The reported position indexes mAryLanguages directly, so tapping the third row
            // passes 2. setClickListener must have been called before any row is tapped.
            mClickListener.onClickLanguage(getAbsoluteAdapterPosition());
        }
    }

    public void setClickListener(languageOnClickListListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public SettingAccountLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_langauge, parent, false);
        return new SettingAccountLanguageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingAccountLanguageAdapter.ViewHolder holder, int position) {
        String language = mAryLanguages[position][0];
        String lanCode = mAryLanguages[position][1];
        // The preference is read again on every bind, so rebound rows follow a changed choice. If
        // no code matches, every row stays black.
        if(lanCode.equals(Utility.getReadPref(mContext).getStringValue("language"))) {
            holder.txt_country.setTextColor(mContext.getColor(R.color.colorMain));
        } else {
            holder.txt_country.setTextColor(mContext.getColor(R.color.black));
        }
        holder.txt_country.setText(language);
    }
}
