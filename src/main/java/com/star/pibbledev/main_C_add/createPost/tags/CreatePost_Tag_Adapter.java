/*
 * Shows each tag suggestion as a row with the tag name after "# " and its post count followed by
 * the localized word for posts. It reads the list it was given, so the owner can change that list
 * and then call notifyDataSetChanged. Row views are reused through a ViewHolder stored in each
 * view's tag.
 */
package com.star.pibbledev.main_C_add.createpost.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.TagModel;

import java.util.ArrayList;

public class CreatePost_Tag_Adapter extends BaseAdapter {

    Context mContext;
    ArrayList<TagModel> mAryTags;
    LayoutInflater inflater;

    public CreatePost_Tag_Adapter(Context context, ArrayList<TagModel> arTags) {
        this.mContext = context;
        this.mAryTags = arTags;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mAryTags.size();
    }

    public Object getItem(int position) {
        return mAryTags.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, since tags have no id of their own here.
        return position;
    }

    public static class ViewHolder {

        TextView txt_tag, txt_posted;

    }

    public View getView(int i, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder, which saves repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.item_list_tags, parent, false);

            holder.txt_tag = (TextView) vi.findViewById(R.id.txt_tag);
            holder.txt_posted = (TextView) vi.findViewById(R.id.txt_posted);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.txt_tag.setText(String.format("# %s", mAryTags.get(i).tag));
        holder.txt_posted.setText(String.format("%s %s", mAryTags.get(i).posted, mContext.getString(R.string.posts)));


        return vi;
    }

}
