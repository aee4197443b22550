/*
 * Shows a list of strings as rows with a checkbox icon, allowing one row to be checked at a time.
 * The list is the caller's own ArrayList, kept by reference, so rows the caller appends appear
 * once it sends an insert notification. A row click stores the row's position in mSelectedCell and
 * reports it to the registered listListener. It then rebinds every row, so onBindViewHolder shows
 * the checked icon only on the row whose position equals mSelectedCell.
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

public class Promotion_SetWeb_Adapter extends RecyclerView.Adapter<Promotion_SetWeb_Adapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<String> mAryStrings;
    private final Context mContext;

    /**
     * -1 matches no position, because positions start at 0, so every row binds unchecked until the
     * first click.
     */
    int mSelectedCell = -1;

    public Promotion_SetWeb_Adapter(Context context, ArrayList<String> aryStrings)
    {
        this.mInflater = LayoutInflater.from(context);
        this.mAryStrings = aryStrings;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_create_promotion_web_action_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String string = mAryStrings.get(position);

        holder.txt_content.setText(string);

        // Selection is tracked by position, not by content, so a checked row stays at the same
        // index even if the list changes underneath it.
        if (mSelectedCell == position) {
            holder.img_check.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_checkbox_check));
        } else {
            holder.img_check.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_checkbox_uncheck));
        }
    }

    @Override
    public int getItemCount() {
        if (mAryStrings.size() == 0) {
            return 0;
        }
        return mAryStrings.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_check;
        TextView txt_content;

        ViewHolder(View itemView) {
            super(itemView);
            img_check = itemView.findViewById(R.id.img_check);
            txt_content = itemView.findViewById(R.id.txt_content);
            itemView.setOnClickListener(view -> {
                // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder
                // has no current position; that -1 is stored and passed to the listener unchanged.
                mSelectedCell = getAbsoluteAdapterPosition();
                if (mListListener != null) {
                    mListListener.onClickLabel(mSelectedCell);
                }
                // All rows are rebound, not just the clicked one, so the row checked before this
                // click also switches back to the unchecked icon.
                notifyItemRangeChanged(0, mAryStrings.size());
            });
        }
    }

    public interface listListener {
        void onClickLabel(int position);
    }

    private listListener mListListener;

    public void setListListener(listListener label) {
        mListListener = label;
    }
}
