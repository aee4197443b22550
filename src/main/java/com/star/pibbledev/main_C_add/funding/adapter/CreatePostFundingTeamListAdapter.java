/*
 * Shows team models in a RecyclerView as a single-choice list. Each row shows the team's logo, or
 * a coloured badge from its name when there is no logo, plus its counts and creation date, and a
 * check mark when the model's isSelect flag is set. A tap works only after setClickListener has
 * been called. It clears isSelect on every model, sets it on the tapped one and redraws the
 * changed rows, and then reports the position to the listener. Selection state lives in the shared
 * TeamModel objects, so whoever owns the list can read it back from there.
 */
package com.star.pibbledev.main_C_add.funding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.TeamModel;

import java.util.ArrayList;
import java.util.Locale;

public class CreatePostFundingTeamListAdapter extends RecyclerView.Adapter<CreatePostFundingTeamListAdapter.ViewHolder> {

    ArrayList<TeamModel> mAryTeams;
    LayoutInflater mInflater;
    /**
     * Stays null until setClickListener is called, and while it is null, taps neither change the
     * selection nor report anything.
     */
    TeamListClickListener mClickListener;

    Context mContext;

    public CreatePostFundingTeamListAdapter(Context context, ArrayList<TeamModel> ary){
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list by reference, so clear() empties the caller's list too.
        this.mAryTeams = ary;
    }

    // inflates the row layout from xml when needed
    @Override
    public CreatePostFundingTeamListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_list_team, parent, false);
        return new CreatePostFundingTeamListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreatePostFundingTeamListAdapter.ViewHolder holder, int position) {

        TeamModel model = mAryTeams.get(position);
        // Wipes the bitmap left by the previous team before a recycled row is rebound, so an old
        // logo never flashes on a new row.
        holder.img_logo.setImageBitmap(null);

        // A missing logo arrives as the literal string "null", which is compared here rather than
        // a Java null.
        if(!model.logo.equals("null")) {
            ImageLoader.getInstance().displayImage(model.logo, holder.img_logo);
            holder.txt_emo.setVisibility(View.GONE);
        }else{
            // Cancels any download still bound to this recycled view so it cannot later overwrite
            // the placeholder badge.
            ImageLoader.getInstance().cancelDisplayTask(holder.img_logo);
            // Picks the badge colour from the name length, capped at 14. For example, a name of
            // "Alpha" gives index 5, and any name of 14 or more characters gives index 14.
            int positionColor = Math.min(model.name.length(), 14);
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.img_logo.setBackgroundColor(mContext.getColor(Globals.g_aryColors[positionColor]));
            holder.txt_emo.setText(Utility.getUserEmoName(model.name));
        }

        holder.txt_title.setText(model.title);
        holder.txt_team_name.setText(model.name);
        holder.txt_members.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.members), model.cntMembers));
        // Reformats the server's UTC timestamp pattern into month-day-year for display.
        holder.txt_created.setText(String.format("%s : %s", mContext.getString(R.string.created_at), Utility.getTypeFromDate(model.createdAt, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM-dd-yyyy")));
        holder.txt_raise.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.raised), model.raised));
        holder.txt_goal.setText(String.format(Locale.KOREA, "%s %d", mContext.getString(R.string.goal), model.goal));

        // Both branches are needed because rows are recycled; without the GONE branch, a reused
        // row would keep a stale check mark.
        if(model.isSelect){
            holder.img_check.setVisibility(View.VISIBLE);
        }else{
            holder.img_check.setVisibility(View.GONE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAryTeams.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_emo;
        TextView txt_title;
        TextView txt_team_name;
        TextView txt_members;
        TextView txt_created;
        TextView txt_raise;
        TextView txt_goal;
        ImageView img_logo;
        ImageView img_check;

        ViewHolder(View itemView) {
            super(itemView);

            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_team_name = itemView.findViewById(R.id.txt_team_name);
            txt_members = itemView.findViewById(R.id.txt_members);
            txt_created = itemView.findViewById(R.id.txt_created);
            txt_raise = itemView.findViewById(R.id.txt_raise);
            txt_goal = itemView.findViewById(R.id.txt_goal);
            img_logo = itemView.findViewById(R.id.img_logo);
            img_check = itemView.findViewById(R.id.img_check);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Clears every earlier selection, not just one, so that at most one model is left
            // marked. Each cleared row is redrawn with notifyItemChanged.
            if (mClickListener != null){
                for(int i=0; i<mAryTeams.size(); i++){
                    if(getItem(i).isSelect){
                        getItem(i).isSelect = false;
                        notifyItemChanged(i);
                    }
                }

                // The adapter position is read at tap time, not stored at bind time, so it stays
                // correct after rows are added or removed.
                getItem(getAbsoluteAdapterPosition()).isSelect = true;
                notifyItemChanged(getAbsoluteAdapterPosition());

                mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
            }
        }
    }

    public void clear(){
        // Captures the count before clearing, because notifyItemRangeRemoved needs the original
        // size.
        int teamCount = mAryTeams.size();
        if (teamCount > 0){
            // Clearing the whole subList empties the backing list in place rather than replacing
            // it.
            mAryTeams.subList(0, teamCount).clear();
            notifyItemRangeRemoved(0, teamCount);
        }
    }

    // convenience method for getting data at click position
    private TeamModel getItem(int id) {
        return mAryTeams.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(TeamListClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface TeamListClickListener {
        void onItemClick(View view, int position);
    }
}
