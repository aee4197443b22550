/*
 * Binds prompt-room models into RecyclerView rows, each showing an avatar or a colored initials
 * badge, a title, a description, and optional add-chat and external-link icons. The caller
 * registers a PromptRoomListListener through setClickListener; a row tap reports the position and
 * prompt id, and a link-icon tap reports the position and link. The adapter holds the caller's
 * list by reference, so clear() empties that same list and then notifies RecyclerView of the
 * removal.
 */
package com.star.pibbledev.chatroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MessageRoomPromptModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class ChatPromptRoomsAdapter extends RecyclerView.Adapter<ChatPromptRoomsAdapter.ViewHolder> {
    public static final String TAG = "pbbChatPromptRoomsAdapter";

    Context mContext;
    ArrayList<MessageRoomPromptModel> mPromptList;
    LayoutInflater mInflater;
    PromptRoomListListener mListener;

    public ChatPromptRoomsAdapter(Context context, ArrayList<MessageRoomPromptModel> aryRooms) {
        mContext = context;
        mPromptList = aryRooms;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_list_chat_prompt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatPromptRoomsAdapter.ViewHolder holder, int position) {
        // Both guards return early, which leaves the row showing whatever an earlier bind put into
        // this recycled holder.
        if(mPromptList == null || mPromptList.size() <= position){
            MLog.e(TAG + ", onBindViewHolder : error position=" + position + ", mPromptList.size()=" + (mPromptList==null?0:mPromptList.size()));
            return;
        }

        MessageRoomPromptModel model = mPromptList.get(position);
        if(model == null) {
            MLog.e(TAG + ", onBindViewHolder : error model is null");
            return;
        }

        MLog.h(TAG + ", onBindViewHolder : model.isMultiRoom=" + model.isMultiRoom + ", model.isRoomExists=" + model.isRoomExists);

        // An existing single room gets the main-color frame and no add icon. Every other case gets
        // the AI frame, and the add icon shows only for multi-rooms; for example,
        // isMultiRoom=false with isRoomExists=false gives the AI frame with the icon hidden.
        if(!model.isMultiRoom && model.isRoomExists){
            MLog.h(TAG + ", onBindViewHolder : hide new icon --- ");
            holder.linear_frame.setBackground(mContext.getDrawable(R.drawable.linear_square_appback_10_colormain_1));
            holder.img_addchat.setVisibility(View.GONE);
        }
        else {
            MLog.h(TAG + ", onBindViewHolder : show new icon +++");
            holder.linear_frame.setBackground(mContext.getDrawable(R.drawable.linear_square_appback_10_ai_1));
            holder.img_addchat.setVisibility(model.isMultiRoom?View.VISIBLE:View.GONE);
        }

        // Clearing the old bitmap first stops a recycled row from showing a previous avatar while
        // Glide loads the new one.
        holder.img_user.setImageBitmap(null);
        // The literal text "null" counts as a missing avatar, just as null or empty does.
        if(model.avatar != null && !model.avatar.equals("null") && !model.avatar.isEmpty()) {
            Glide.with(mContext).load(model.avatar).into(holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        }
        else {
            Glide.with(mContext).clear(holder.img_user);
            // fullName is preferred and name is the fallback, so the badge always has a non-null
            // string to work with.
            String name = Utils.isEmpty(model.fullName) ? Utils.guardNull(model.name) : model.fullName;
            // The color index is the name length capped at the last index of g_aryColors. With a
            // 10-entry array, a 4-character name picks index 4, a 15-character name picks 9, and
            // an empty name picks 0.
            int colorIndex = Globals.g_aryColors.length -1;
            int n = Math.min(name.length(), colorIndex);
            holder.txt_emo.setVisibility(View.VISIBLE);
            holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[n]));

            // Only the first one or two characters are passed in, so a one-character name still
            // works.
            holder.txt_emo.setText(Utility.getUserEmoName(name.substring(0, Math.min(2, name.length()))));
        }

        holder.txt_title.setText(Utils.guardNull(model.fullName));
        holder.txt_description.setText(Utils.replaceNewLineSymbol(model.description));

        // The lambda captures the position and model from the time of binding, not from the time
        // of the click.
        holder.linear_content.setOnClickListener(v -> {
            if(mListener != null && model != null)
                mListener.onClickPromptRoom(position, model.id);
        });

        MLog.h(TAG + ", onBindViewHolder. model.externalLink=" + model.externalLink);

        // The icon shows only when a link exists, and the click handler checks the link again
        // before it reports anything.
        holder.img_exlink.setVisibility(Utils.isEmpty(model.externalLink)?View.GONE:View.VISIBLE);
        holder.img_exlink.setOnClickListener(v -> {
            MLog.h(TAG + ", img_exlink click...");
            if(mListener != null && model != null && !Utils.isEmpty(model.externalLink)) {
                MLog.h(TAG + ", img_exlink click. externalLink=" + model.externalLink);

                mListener.onClickExternalLink(position, model.externalLink);
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mPromptList == null)
            return 0;

        return mPromptList.size();
    }

    // clean up all data set
    public void clear() {
        // subList(0, n).clear() empties the shared list in place, and the range notification tells
        // RecyclerView that all n rows are gone.
        Integer n = mPromptList == null ? 0 : mPromptList.size();
        if(n > 0) {
            mPromptList.subList(0, n).clear();
            notifyItemRangeRemoved(0, n);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_content;
        LinearLayout linear_frame;
        ImageView img_user;
        TextView txt_emo;
        TextView txt_title;
        TextView txt_description;
        ImageView img_addchat;
        ImageView img_exlink;

        ViewHolder(View itemView) {
            super(itemView);
            linear_frame = itemView.findViewById(R.id.linear_frame);
            linear_content = itemView.findViewById(R.id.linear_content);
            img_user = itemView.findViewById(R.id.img_user);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_description = itemView.findViewById(R.id.txt_description);
            img_addchat = itemView.findViewById(R.id.img_addchat);
            img_exlink = itemView.findViewById(R.id.img_exlink);
            // The link icon starts hidden until onBindViewHolder decides whether to show it.
            img_exlink.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the screen hosting the list; the adapter calls it only after setClickListener
     * has supplied it.
     */
    public interface PromptRoomListListener {
        void onClickPromptRoom(int position, int promptId);
        void onClickExternalLink(int position, String link);
    }
    // allows clicks events to be caught
    public void setClickListener(PromptRoomListListener promptRoomListListener) {
        mListener = promptRoomListListener;
    }
}
