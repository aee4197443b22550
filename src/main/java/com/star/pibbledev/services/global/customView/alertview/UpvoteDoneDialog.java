/*
 * A LinearLayout that inflates its upvote layout into itself when constructed, so the inflated
 * views become its children; it keeps no state.
 */
package com.star.pibbledev.services.global.customView.alertview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.star.pibbledev.R;

public class UpvoteDoneDialog extends LinearLayout {

    public UpvoteDoneDialog(Context context) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.item_upvoted_done_dialog, this, true);
    }
}
