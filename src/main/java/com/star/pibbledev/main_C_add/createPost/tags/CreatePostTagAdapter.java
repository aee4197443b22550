/*
 * Renders TagModel rows for the tag search list, showing each tag with a "#" prefix and its post
 * count. It keeps the list the activity passes in rather than a copy, so changes to that list
 * appear after notifyDataSetChanged. Rows are recycled through a ViewHolder stored in each view's
 * tag.
 */
package com.star.pibbledev.main_C_add.createPost.tags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.TagModel;

import java.util.ArrayList;

/**
 * Adapter listing searched tags with their post counts
 */
public class CreatePostTagAdapter extends BaseAdapter {
    ArrayList<TagModel> mAryTags;
    LayoutInflater inflater;
    Context mContext;

    /**
     * init members and  LayoutInflater
     */
    public CreatePostTagAdapter(Context context, ArrayList<TagModel> aryTags) {

        mContext = context;
        mAryTags = aryTags;

        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return array count
     */
    @Override
    public int getCount() {
        return mAryTags.size();
    }

    /**
     * @param: position
     *
     * @return: selected item
     */
    @Override
    public Object getItem(int position) {
        return mAryTags.get(position);
    }

    /**
     * @param: position
     *
     * @return: selected position
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a tag when the list is refilled.
        return position;
    }

    /**************************************************************************
     * *********************** UI HOLDER *******************************************
     *************************************************************************/
    public static class ViewHolder {
        TextView txt_tag;
        TextView txt_posted;

        ViewHolder(View base) {
            txt_tag = (TextView) base.findViewById(R.id.txt_tag);
            txt_posted = (TextView) base.findViewById(R.id.txt_posted);
        }
    }

    /**
     * @return result view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when no recycled view is available. Otherwise the holder
        // saved in the view's tag is reused, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_tags, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initView(holder, position);

        return convertView;
    }

    /**
     * real display view
     */
    private void initView(ViewHolder holder, int position) {
        // For a tag "food" posted 12 times, the row shows "# food" and then "12" followed by the
        // posts string.
        holder.txt_tag.setText(String.format("# %s", mAryTags.get(position).tag));
        holder.txt_posted.setText(String.format("%s %s", mAryTags.get(position).posted, mContext.getString(R.string.posts)));
    }
}
