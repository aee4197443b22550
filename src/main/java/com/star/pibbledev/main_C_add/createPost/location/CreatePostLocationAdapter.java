/*
 * Backs a list of location suggestions, where each row shows a location's description split at its
 * first comma: the text before it is the place name and the rest is a secondary line. getView
 * inflates a row layout only when no recycled row is offered, caching its two text views in a
 * ViewHolder stored as the row's tag. getPlace and getLocation do the splitting.
 */
package com.star.pibbledev.main_C_add.createPost.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.star.pibbledev.R;
import com.star.pibbledev.services.global.model.LocationModel;

import java.util.ArrayList;

public class CreatePostLocationAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    ArrayList<LocationModel> mAryLocations;

    public CreatePostLocationAdapter(Context mContext, ArrayList<LocationModel> mAryLocations) {
        this.mContext = mContext;
        this.mAryLocations = mAryLocations;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAryLocations.size();
    }

    @Override
    public Object getItem(int position) {
        return mAryLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View itemView;

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(R.layout.item_list_location, viewGroup, false);

            viewHolder.txt_place = itemView.findViewById(R.id.txt_place);
            viewHolder.txt_location = itemView.findViewById(R.id.txt_location);

            itemView.setTag(viewHolder);
        } else {
            // Relies on every recycled row having been created by the branch above, which set this
            // tag.
            viewHolder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        viewHolder.txt_place.setText(getPlace(mAryLocations.get(position).description));

        // A description with no comma yields an empty location, so the second line is hidden;
        // INVISIBLE still reserves its space.
        if (getLocation(mAryLocations.get(position).description).equals(""))
            viewHolder.txt_location.setVisibility(View.INVISIBLE);
        else {
            viewHolder.txt_location.setVisibility(View.VISIBLE);
            viewHolder.txt_location.setText(getLocation(mAryLocations.get(position).description));
        }


        return itemView;
    }

    private String getPlace(String description) {
        String[] arr = description.split(",");
        return arr[0];
    }

    /**
     * Rejoins every piece after the first with commas, so "A,B,C" gives "B,C" and "Paris, France"
     * gives " France" with its leading space. String.split drops trailing empty pieces, so "A,"
     * gives "".
     */
    private String getLocation(String description) {
        String[] arr = description.split(",");
        StringBuilder mTemp = new StringBuilder("");
        if (arr.length > 1) {
            for (int i = 1; i < arr.length; i++) {
                if (i == 1)
                    mTemp = new StringBuilder(arr[1]);
                else
                    mTemp.append(",").append(arr[i]);
            }
        }

        return mTemp.toString();
    }

    public static class ViewHolder {
        TextView txt_place, txt_location;
    }

}
