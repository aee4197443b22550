/*
 * Adapts a list of category models for a spinner, treating the first entry as a prompt row rather
 * than a real choice. The closed spinner and the drop-down list use different row layouts but show
 * the same category name. Row 0 gets its own colour in both views, and isEnabled stops it from
 * being picked, so any selection the user makes is at index 1 or above.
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
import com.star.pibbledev.services.global.model.CategoryModel;

import java.util.ArrayList;

public class CreatePostFundingCategoryAdapter extends ArrayAdapter<CategoryModel> {

    Context mContext;
    LayoutInflater Inflater;
    /**
     * The caller's list itself, not a copy, so changes the caller makes to it show up in the next
     * getView or getDropDownView call.
     */
    ArrayList<CategoryModel> mAryCategory;

    public CreatePostFundingCategoryAdapter(@NonNull Context context, int resource, @NonNull ArrayList<CategoryModel> ary) {
        super(context, resource, ary);
        mContext = context;
        mAryCategory = ary;
        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; only the text and its colour are reset below, so each
        // branch must set both.
        if (convertView == null)
            convertView = Inflater.inflate(R.layout.item_list_funding_title, parent, false);

        TextView txtContent = convertView.findViewById(R.id.txt_content);

        if (mAryCategory != null) {
            txtContent.setText(mAryCategory.get(position).name);
            // Colours the prompt row differently from real categories when it is the one shown in
            // the closed spinner.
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
        txtContent.setText(mAryCategory.get(position).name);

        // Row 0 is greyed in the open list to match its disabled state from isEnabled.
        if(position==0){
            txtContent.setTextColor(mContext.getColor(R.color.light_gray));
        }else{
            txtContent.setTextColor(mContext.getColor(R.color.app_text_main));
        }

        return convertView;
    }

    /**
     * Returning false for row 0 makes the list ignore taps on it. Every other index is selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
