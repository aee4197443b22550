/*
 * Fills a spinner from a fixed array of strings, using row 0 as a non-selectable prompt. The
 * closed spinner and the drop-down list use different layouts. Both colour row 0 apart from the
 * rest, and isEnabled blocks choosing it, so a real selection is always at index 1 or above.
 */
package com.star.pibbledev.main_C_add.funding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.star.pibbledev.R;

public class CreatePostFundingSelectWhoAdapter extends ArrayAdapter<String> {

    Context mContext;
    LayoutInflater Inflater;
    /**
     * Holds the array passed in rather than a copy. Positions index straight into it, so the
     * adapter's count and this array must stay the same length.
     */
    String[] mArySelect;

    public CreatePostFundingSelectWhoAdapter(@NonNull Context context, int resource, @NonNull String[] arySelect) {
        super(context, resource, arySelect);

        mContext = context;
        mArySelect = arySelect;
        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates only when there is no recycled row; a reused row keeps its old text until it is
        // overwritten below.
        if (convertView == null)
            convertView = Inflater.inflate(R.layout.item_list_funding_title, parent, false);

        TextView txtContent = convertView.findViewById(R.id.txt_content);

        if (mArySelect != null) {
            txtContent.setText(mArySelect[position]);
            // The prompt text shown in the closed spinner gets its own colour so it reads as a
            // hint rather than a value.
            if(position==0){
                txtContent.setTextColor(mContext.getColor(R.color.pink_swan));
            }else{
                txtContent.setTextColor(mContext.getColor(R.color.app_text_main));
            }
        }

        return convertView;
    }

    @Override
    public @NonNull
    View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = Inflater.inflate(R.layout.item_list_funding_spinner, parent, false);
        }

        TextView txtContent = convertView.findViewById(R.id.txt_content);
        txtContent.setText(mArySelect[position]);

        // Greys row 0 in the open list, matching its disabled state.
        if(position==0){
            txtContent.setTextColor(mContext.getColor(R.color.light_gray));
        }else{
            txtContent.setTextColor(mContext.getColor(R.color.app_text_main));
        }

        return convertView;
    }

    /**
     * Blocks selection of the prompt row; every index except 0 can be chosen.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
