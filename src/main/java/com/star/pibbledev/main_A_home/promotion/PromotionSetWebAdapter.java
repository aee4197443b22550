/*
 * A RecyclerView adapter that shows a list of strings as single-choice rows with checkbox icons.
 * Tapping a row stores its position in mSelectedCell, reports that position to the optional
 * listener, and rebinds every row so that only the chosen row shows the checked icon and the main
 * text colour.
 */
package com.star.pibbledev.main_A_home.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.R;

import java.util.ArrayList;

public class PromotionSetWebAdapter extends RecyclerView.Adapter<PromotionSetWebAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<String> mAryStrings;
    private final Context mContext;
    /**
     * A value of -1 means no selection. No adapter position equals it, so every row binds
     * unchecked until the first tap.
     */
    int mSelectedCell = -1;

    private listListener mListListener;
    public void setListListener(listListener listener) { mListListener = listener; }

    public PromotionSetWebAdapter(Context context, ArrayList<String> creates) {
        mInflater = LayoutInflater.from(context);
        mAryStrings = creates;
        mContext = context;
    }

    @Override
    public PromotionSetWebAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_create_promotion_web_action_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PromotionSetWebAdapter.ViewHolder holder, final int position) {
        String model = mAryStrings.get(position);

        holder.txt_content.setText(model);

        // This runs on every rebind. Row colour and icon come only from this comparison, never
        // from any state kept in the holder.
        if (mSelectedCell == position) {
            holder.img_check.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_checkbox_check));
            holder.txt_content.setTextColor(mContext.getColor(R.color.app_text_main));
        } else {
            holder.img_check.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_checkbox_uncheck));
            holder.txt_content.setTextColor(mContext.getColor(R.color.app_text_sub3));
        }
    }

    @Override
    public int getItemCount() {
        if (mAryStrings.size() == 0) {
            return 0;
        }
        else {
            return mAryStrings.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_check;
        TextView txt_content;

        ViewHolder(View itemView) {
            super(itemView);

            img_check = itemView.findViewById(R.id.img_check);
            txt_content = itemView.findViewById(R.id.txt_content);

            itemView.setOnClickListener(v -> {
                // If the holder is detached or pending removal, this returns NO_POSITION (-1). The
                // listener then receives -1 and no row shows as checked.
                mSelectedCell = getAbsoluteAdapterPosition();
                if (mListListener != null) {
                    mListListener.onClickLabel(mSelectedCell);
                }

                // Rebinding the whole range also clears the previously checked row. For example,
                // moving from row 2 to row 5 means both rows must redraw.
                notifyItemRangeChanged(0, mAryStrings.size());
            });
        }
    }

    public interface listListener {
        void onClickLabel(int position);
    }
}
