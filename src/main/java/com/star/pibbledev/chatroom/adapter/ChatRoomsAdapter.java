/*
 * Renders chat-room rows in a RecyclerView, each inside a SwipeRevealLayout whose revealed actions
 * are mute or unmute, rename (chatbot rooms only) and leave. ViewBinderHelper tracks the swipe
 * state of each row, keyed by row position, and allows only one row open at a time. The mute and
 * leave actions close an open row and then report the row position to the MessageRoomListListener
 * set through setClickListener. Rename instead opens a dialog through Utility and hands it that
 * listener. Goods and digital-goods rooms lock swiping and show a type icon. The room list belongs
 * to the caller and is held by reference, so clear() empties it in place.
 */
package com.star.pibbledev.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MessageRoomModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class ChatRoomsAdapter extends RecyclerView.Adapter<ChatRoomsAdapter.ViewHolder> {
    public static final String TAG = "pbbChatRoomsAdapter";
    ArrayList<MessageRoomModel> mAryMessageRooms;
    LayoutInflater mInflater;
    Context mContext;
    MessageRoomListListener mMessageRoomListener;

    /**
     * Remembers open or closed state per swipe layout, so recycled views do not carry another
     * row's swipe state.
     */
    ViewBinderHelper binderHelper;

    // data is passed into the constructor
    public ChatRoomsAdapter(Context context, ArrayList<MessageRoomModel> aryMessageRooms) {
        mContext = context;
        mAryMessageRooms = aryMessageRooms;
        mInflater = LayoutInflater.from(context);

        // initialize swipe layout binder
        binderHelper = new ViewBinderHelper();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_rooms, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both guards return early, which leaves a recycled holder showing its earlier contents.
        if(mAryMessageRooms == null || mAryMessageRooms.size() <= position){
            MLog.e(TAG + ", onBindViewHolder : error position=" + position + ", mAryMessageRooms.size()=" + (mAryMessageRooms==null?0:mAryMessageRooms.size()));
            return;
        }

        MessageRoomModel roomModel = mAryMessageRooms.get(position);
        if(roomModel == null) {
            MLog.e(TAG + ", onBindViewHolder : error roomModel is null");
            return;
        }

        // Bind the swipeLayout with a unique string, here the row position
        String swipeLayoutID = String.valueOf(position);
        // The key is the position string, so swipe state follows the position in the list, not the
        // room's identity.
        binderHelper.bind(holder.swipeLayout, swipeLayoutID);

        // Open only one row at a time
        binderHelper.setOpenOnlyOne(true);

        // Close this row without animation
        holder.swipeLayout.close(false);

        // Hidden by default and shown again only for goods or digital-goods rooms that are not
        // deleted.
        holder.txt_available.setVisibility(View.GONE);

        holder.img_user.setImageBitmap(null);
        // Only null and the literal "null" count as no avatar here; an empty string still goes to
        // Glide.
        if(roomModel.avatar != null && !roomModel.avatar.equals("null")) {
            Glide.with(mContext).load(roomModel.avatar).into(holder.img_user);
            holder.txt_emo.setVisibility(View.GONE);
        }
        else {
            Glide.with(mContext).clear(holder.img_user);
            // Chatbot rooms take roomTitle and fall back to name, then show at most two leading
            // characters; the color index is the length capped at the last array index.
            if(roomModel.isChatbot) {
                String name = Utils.isEmpty(roomModel.roomTitle) ? Utils.guardNull(roomModel.name) : roomModel.roomTitle;
                int colorIndex = Globals.g_aryColors.length -1;
                int n = Math.min(name.length(), colorIndex);
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[n]));

                holder.txt_emo.setText(Utility.getUserEmoName(name.substring(0, Math.min(2, name.length()))));
            }
            else {
                int colorIndex = Globals.g_aryColors.length -1;
                // name must be non-null here, because its length is read directly; the whole name
                // goes to getUserEmoName.
                int n = Math.min(roomModel.name.length(), colorIndex);
                holder.txt_emo.setVisibility(View.VISIBLE);
                holder.img_user.setBackgroundColor(mContext.getColor(Globals.g_aryColors[n]));

                holder.txt_emo.setText(Utility.getUserEmoName(roomModel.name));
            }
        }

        // A chatbot room with a title shows that title; every other room shows its name.
        if(roomModel.isChatbot && !Utils.isEmpty(roomModel.roomTitle))
            holder.txt_name.setText(roomModel.roomTitle);
        else
            holder.txt_name.setText(roomModel.name);

        holder.txt_details.setText(roomModel.lastMessage);
        // An empty timestamp blanks the date so that a recycled row shows no old time.
        if(!Utils.isEmpty(roomModel.lastMessageTime))
            holder.txt_date.setText(Utility.getTimeAgoWithoutYear(mContext, roomModel.lastMessageTime));
        else
            holder.txt_date.setText("");

        // for "digital_goods" and "goods" rooms, lock swipe ui and show --img_type and --txt_available
        if(roomModel.type.equals("digital_goods")){
            // type must be non-null here. In both goods branches the icon is the same either way,
            // and isDeleted only decides whether txt_available shows.
            holder.swipeLayout.setLockDrag(true);
            holder.img_type.setVisibility(View.VISIBLE);
            if(roomModel.isDeleted) {
                holder.img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_digital_goods));
                holder.txt_available.setVisibility(View.GONE);
            }
            else {
                holder.img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_digital_goods));
                holder.txt_available.setVisibility(View.VISIBLE);
            }
        }
        else if(roomModel.type.equals("goods")){
            holder.swipeLayout.setLockDrag(true);
            holder.img_type.setVisibility(View.VISIBLE);
            if(roomModel.isDeleted) {
                holder.img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_goods));
                holder.txt_available.setVisibility(View.GONE);
            }
            else {
                holder.img_type.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.icon_chat_mark_goods));
                holder.txt_available.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Drag has to be unlocked explicitly, because this holder may have been locked by an
            // earlier goods-room bind.
            holder.swipeLayout.setLockDrag(false);
            holder.img_type.setVisibility(View.GONE);
        }

        // A count of zero or less hides the member count entirely.
        if(roomModel.chatRoomCNT > 0) {
            holder.txt_members.setVisibility(View.VISIBLE);
            holder.txt_members.setText(String.valueOf(roomModel.chatRoomCNT));
        }
        else
            holder.txt_members.setVisibility(View.GONE);

        // The unread badge shows only for a positive count; its color is set below from the mute
        // state.
        if(roomModel.unreadMessageCNT > 0) {
            holder.txt_badgeNum.setVisibility(View.VISIBLE);
            holder.txt_badgeNum.setText(String.valueOf(roomModel.unreadMessageCNT));
        }
        else
            holder.txt_badgeNum.setVisibility(View.GONE);

        // Mute state sets the badge color and turns the action into its opposite: a muted room
        // offers Unmute, an unmuted room offers Mute.
        if(roomModel.isMute) {
            holder.txt_badgeNum.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_oval_pink_swan));
            holder.txt_mute.setText(R.string.chatroom_unmute);
            holder.txt_mute.setBackgroundColor(mContext.getColor(R.color.app_back_sub2));
        }
        else {
            holder.txt_badgeNum.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.linear_oval_colormain));
            holder.txt_mute.setText(R.string.chatroom_mute);
            holder.txt_mute.setBackgroundColor(mContext.getColor(R.color.colorMain));
        }

        // isMute is read from the model captured at bind time, so the callback matches the label
        // shown.
        holder.txt_mute.setOnClickListener(view -> {
            if(holder.swipeLayout.isOpened())
                holder.swipeLayout.close(true);

            if(mMessageRoomListener != null) {
                if(roomModel.isMute)
                    mMessageRoomListener.onClickUnMute(position);
                else
                    mMessageRoomListener.onClickMute(position);
            }
        });

        // Only chatbot rooms can be renamed, so the button is hidden for all others.
        holder.txt_editroomname.setVisibility(roomModel.isChatbot?View.VISIBLE:View.GONE);
        holder.txt_editroomname.setOnClickListener(view -> {
            if(holder.swipeLayout.isOpened())
                holder.swipeLayout.close(true);

            if(mMessageRoomListener != null) {
                // The dialog needs an Activity, so with any other Context the tap only closes the
                // row.
                if(mContext instanceof Activity)
                {
                    Utility.showEditRoomnameDialog((Activity)mContext, position, Utils.guardNull(roomModel.roomTitle), mMessageRoomListener);
                }
            }

        });


        // Like the other actions, this closes an open row with animation before reporting the
        // position.
        holder.txt_leave.setOnClickListener(view -> {
            if(holder.swipeLayout.isOpened())
                holder.swipeLayout.close(true);

            if(mMessageRoomListener != null)
                mMessageRoomListener.onClickLeave(position);
        });

        // Unlike the swipe actions, this looks the room up again by position at click time; seller
        // rooms open group info, all others open the room.
        holder.linear_content.setOnClickListener(view -> {
            if(mAryMessageRooms != null && mMessageRoomListener != null) {
                if (mAryMessageRooms.get(position).isSeller)
                    mMessageRoomListener.onClickGroupInfo(position);
                else
                    mMessageRoomListener.onClickRoom(position);
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {

        if(mAryMessageRooms == null)
            return 0;

        return mAryMessageRooms.size();
    }

    // clean up all data set
    public void clear() {
        // subList(0, n).clear() empties the caller's list in place, and the range notification
        // removes all n rows at once.
        Integer n = mAryMessageRooms == null ? 0 : mAryMessageRooms.size();
        if(n > 0){
            mAryMessageRooms.subList(0, n).clear();
            notifyItemRangeRemoved(0, n);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeLayout;
        LinearLayout linear_content;
        ImageView img_user;
        ImageView img_type;
        TextView txt_mute;
        TextView txt_leave;
        TextView txt_emo;
        TextView txt_name;
        TextView txt_members;
        TextView txt_details;
        TextView txt_available;
        TextView txt_date;
        TextView txt_badgeNum;
        TextView txt_editroomname;

        ViewHolder(View itemView) {
            super(itemView);

            // swipe_layout wraps the row content and the hidden action buttons that swiping
            // reveals.
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            linear_content = itemView.findViewById(R.id.linear_content);
            img_user = itemView.findViewById(R.id.img_user);
            img_type = itemView.findViewById(R.id.img_type);
            txt_mute = itemView.findViewById(R.id.txt_mute);
            txt_leave = itemView.findViewById(R.id.txt_leave);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_members = itemView.findViewById(R.id.txt_members);
            txt_details = itemView.findViewById(R.id.txt_details);
            txt_available = itemView.findViewById(R.id.txt_available);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_badgeNum = itemView.findViewById(R.id.txt_badgeNum);
            txt_editroomname = itemView.findViewById(R.id.txt_editroomname);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(MessageRoomListListener messageRoomListListener) {
        mMessageRoomListener = messageRoomListListener;
    }

    // receives click events from the room rows
    public interface MessageRoomListListener {
        /**
         * Implemented by the host screen; each method receives the adapter position that was
         * captured when the row was bound.
         */
        void onClickMute(int position);
        void onClickUnMute(int position);
        void onClickLeave(int position);
        void onClickRoom(int position);
        /**
         * This adapter never calls this itself; the listener is handed to
         * Utility.showEditRoomnameDialog along with the position and the current title.
         */
        void onClickEditRoomname(int position, String roomTitle);
        void onClickGroupInfo(int position);
    }
}
