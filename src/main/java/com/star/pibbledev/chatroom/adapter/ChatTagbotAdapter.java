/*
 * Shows a chat between the user and a tag bot in a RecyclerView using two row kinds: items whose
 * type is "CHAT-AI-TYPE" or whose sender name is "PIBBLE-TAG-AI" use the received layout, and all
 * others use the sent layout. getItemViewType picks the kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the holder and attaches per-row listeners. The
 * adapter keeps the caller's list by reference, so clear() empties that same list. Taps on a row's
 * "select tag" or "add comment" control go to the one registered ChatItemListener with the row's
 * position and model.
 */
package com.star.pibbledev.chatroom.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ChatInstantItemModel;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

public class ChatTagbotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * getItemViewType returns 0 when it hits a bad position or a null item; onCreateViewHolder
     * only tests for VIEW_TYPE_SENT, so 0 falls through to the received layout.
     */
    private static final int VIEW_TYPE_SENT = 1;
    private static final int VIEW_TYPE_RECEIVED = 2;
    public static final String TAG = "pbbChatTagbotAdapter";
    /**
     * isReceived is true for received rows and false for sent rows, idx is a function code taken
     * from Constants, and pos is the adapter position captured when the row was bound.
     */
    public interface ChatItemListener { void onClickChatFunc(boolean isReceived, int idx, int pos, ChatInstantItemModel data); }

    Context mContext;
    ArrayList<ChatInstantItemModel> mAryChatItems;
    /**
     * Both setClickListener and setLongClickListener write this one field, so whichever is called
     * last replaces the other.
     */
    ChatItemListener ChatItemListener;

    public ChatTagbotAdapter(Context ctx, ArrayList<ChatInstantItemModel> aryChatItems) {
        super();

        mContext = ctx;
        // Only the reference is stored, so the caller and the adapter share one list, and changes
        // the caller makes show up only after a matching notify call.
        mAryChatItems = aryChatItems;
    }

    public void clear() {
        int size = mAryChatItems == null? 0: mAryChatItems.size();
        if(size > 0) {
            // Clearing the subList view removes every element from the shared list itself; the old
            // size is then reported so RecyclerView can drop those rows, e.g. 5 items gives
            // removal of positions 0 to 4.
            mAryChatItems.subList(0, size).clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public int getSize() {
        return mAryChatItems == null? 0: mAryChatItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any view type other than VIEW_TYPE_SENT, including the 0 from the error path, gets the
        // received layout.
        if(viewType != VIEW_TYPE_SENT) { //Received type
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_member_tagbot, parent, false);
            return new ChatTagbotAdapter.ReceivedMessageHolder(view);
        } else { //Sent type
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_me_tagbot, parent, false);
            return new ChatTagbotAdapter.SentMessageHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rcvHolder, int position) {
        // On a bad position or a null item the method returns without binding, so a recycled
        // holder keeps whatever it showed before.
        if(mAryChatItems == null || mAryChatItems.size() <= position) {
            MLog.e(TAG +", onBindViewHolder : error, position="+position+", mAryChatItems.size()=" + (mAryChatItems==null? "null": mAryChatItems.size()));
            return;
        }

        ChatInstantItemModel chatItemModel = mAryChatItems.get(position);
        if(chatItemModel == null) {
            MLog.e(TAG +", onBindViewHolder : error, chatItemModel is null");
            return;
        }

        switch (rcvHolder.getItemViewType()) {
            case VIEW_TYPE_SENT: //Chat send
                // The first row has no previous item, so null is passed; every later row receives
                // the item directly above it.
                if(position == 0)
                    ((SentMessageHolder) rcvHolder).bind(chatItemModel, null);
                else if(position>0)
                    ((SentMessageHolder) rcvHolder).bind(chatItemModel, mAryChatItems.get(position-1));

                ((SentMessageHolder) rcvHolder).txt_message.setOnLongClickListener(v -> {
                    // This copies the text currently shown in the view, not the model field, under
                    // the clip label "chat_message"; returning true consumes the long press.
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    CharSequence message = ((SentMessageHolder) rcvHolder).txt_message.getText();
                    ClipData clip = ClipData.newPlainText("chat_message", message);
                    clipboard.setPrimaryClip(clip);

                    PibbleApplication.showToast(mContext.getString(R.string.chat_copied), Toast.LENGTH_SHORT);
                    return true;
                });

                ((SentMessageHolder) rcvHolder).txt_select_tag.setOnClickListener(v -> {
                    // The listener may never have been set, and the position passed is the one
                    // captured at bind time.
                    if (ChatItemListener != null)
                        ChatItemListener.onClickChatFunc(false, Constants.FUNC_AIBOT_SELECT_TAG, position, chatItemModel);
                });

                break;

            case VIEW_TYPE_RECEIVED: //Chat receive
                if(position == 0)
                    ((ReceivedMessageHolder) rcvHolder).bind(chatItemModel, null);
                else if(position>0)
                    ((ReceivedMessageHolder) rcvHolder).bind(chatItemModel, mAryChatItems.get(position-1));

                ((ReceivedMessageHolder) rcvHolder).txt_message.setOnLongClickListener(v -> {
                    // Typing placeholders and "hello" rows are not copied, but the long press is
                    // still consumed because true is returned either way.
                    if(!chatItemModel.isTyping && !Utils.guardNull(chatItemModel.type).equals("hello")) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        CharSequence message = ((ReceivedMessageHolder) rcvHolder).txt_message.getText();
                        ClipData clip = ClipData.newPlainText("chat_message", message);
                        clipboard.setPrimaryClip(clip);

                        PibbleApplication.showToast(mContext.getString(R.string.chat_copied), Toast.LENGTH_SHORT);
                    }
                    return true;
                });

                ((ReceivedMessageHolder) rcvHolder).txt_add_comment.setOnClickListener(v -> {
                    if (ChatItemListener != null)
                        ChatItemListener.onClickChatFunc(true, Constants.FUNC_AIBOT_APPEND_TO_COMMENT, position, chatItemModel);
                });

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAryChatItems == null? 0: mAryChatItems.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        // The guards here match onBindViewHolder, and returning 0 sends the row to the received
        // layout.
        if(mAryChatItems == null || mAryChatItems.size() <= position) {
            MLog.e(TAG +", getItemViewType : error, position="+position+", mAryChatItems.size()=" + (mAryChatItems==null? "null": mAryChatItems.size()));
            return 0;
        }

        ChatInstantItemModel chatItemModel = mAryChatItems.get(position);
        if(chatItemModel == null) {
            MLog.e(TAG +", getItemViewType : chatItemModel is null");
            return 0;
        }

        // The type check runs before the sender check. For example, type "CHAT-AI-TYPE" from any
        // sender gives received; type "tag" from "PIBBLE-TAG-AI" also gives received; type "tag"
        // from any other sender gives sent.
        if(Utils.guardNull(chatItemModel.type).equals("CHAT-AI-TYPE"))
            return VIEW_TYPE_RECEIVED;

        if (Utils.guardNull(chatItemModel.fromUserName).equals("PIBBLE-TAG-AI")) {// Messages from the tag bot are shown as received
            return VIEW_TYPE_RECEIVED;
        } else {// Everything else is shown as sent
            return VIEW_TYPE_SENT;
        }
    }

    public void setClickListener(ChatTagbotAdapter.ChatItemListener itemListener) { ChatItemListener = itemListener; }
    public void setLongClickListener(ChatTagbotAdapter.ChatItemListener itemListener) { ChatItemListener = itemListener; }

    /**
     * Two empty dates count as equal, and one empty date makes them unequal. Otherwise the month
     * and then the day are pulled out using the ISO pattern and compared. The year is not
     * compared, so "2020-03-15T..." and "2021-03-15T..." count as the same date.
     */
    private boolean isEqualDate(String dateA, String dateB) {
        if (Utils.isEmpty(dateA) && Utils.isEmpty(dateB))
            return true;
        if (Utils.isEmpty(dateA) || Utils.isEmpty(dateB)) return false;
        String month1 = Utility.getTypeFromDate(dateA, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM");
        String month2 = Utility.getTypeFromDate(dateB, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM");

        if (!month1.equals(month2))
            return false;
        String day1 = Utility.getTypeFromDate(dateA, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd");
        String day2 = Utility.getTypeFromDate(dateB, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd");
        return day1.equals(day2);
    }

    // Received ViewHolder.
    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_createTime, txt_message, txt_add_comment;
        ImageView iv_typing, img_user;
        TextView txt_emo;
        LinearLayout linear_action;
        FrameLayout frame_avatar;

        /**
         * The date label is hidden when the holder is created and again on every bind.
         */
        ReceivedMessageHolder(View itemView) {
            super(itemView);

            txt_date = itemView.findViewById(R.id.txt_date);
            txt_date.setVisibility(View.GONE);
            txt_emo = itemView.findViewById(R.id.txt_emo);
            txt_message = itemView.findViewById(R.id.txt_message);
            txt_createTime = itemView.findViewById(R.id.txt_createTime);
            img_user = itemView.findViewById(R.id.img_user);
            frame_avatar = itemView.findViewById(R.id.frame_avatar);
            linear_action = itemView.findViewById(R.id.linear_action);
            txt_add_comment = itemView.findViewById(R.id.txt_add_comment);
            iv_typing = itemView.findViewById(R.id.iv_typing);
        }

        void bind(ChatInstantItemModel chatItemModel, ChatInstantItemModel oldChatItem) {
            MLog.h(TAG +"Received : id="+chatItemModel.id+", type="+chatItemModel.type+", from="+chatItemModel.fromUserName+
                    ", message="+chatItemModel.message+", date="+chatItemModel.createdAt);
            if(chatItemModel == null) {
                MLog.e(TAG +", ReceivedMessageChatbotHolder bind : error, chatItemModel is null");
                return;
            }

            // The avatar and emoji views are hidden for every received row, and the message text
            // alone fills the bubble.
            img_user.setVisibility(View.GONE);
            txt_emo.setVisibility(View.GONE);

            txt_date.setVisibility(View.GONE);

            // A typing row swaps the text for a drawable loaded through Glide. It uses a
            // DrawableImageViewTarget so the drawable is shown as loaded, animated ones included.
            if(chatItemModel.isTyping) {
                iv_typing.setVisibility(View.VISIBLE);
                DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(iv_typing);
                Glide.with(mContext).load(R.drawable.icon_chat_aityping)
                        .into(imageViewTarget);

                txt_message.setVisibility(View.GONE);
            }
            else {
                // Both branches set both views' visibility because holders are reused, and a row
                // that was once a typing row must not keep the indicator.
                iv_typing.setVisibility(View.GONE);
                txt_message.setVisibility(View.VISIBLE);
                txt_message.setText(chatItemModel.message);
            }

            txt_createTime.setVisibility(View.GONE);

            // The action row carrying "add comment" is hidden for "hello" and typing rows, the
            // same rows that long press refuses to copy.
            if(Utils.guardNull(chatItemModel.type).equals("hello") || chatItemModel.isTyping)
                linear_action.setVisibility(View.GONE);
            else
                linear_action.setVisibility(View.VISIBLE);
        }
    }

    // Sent ViewHolder.
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_createTime, txt_message, txt_select_tag;
        LinearLayout linear_action;

        SentMessageHolder(View itemView) {
            super(itemView);

            txt_date = itemView.findViewById(R.id.txt_date);
            txt_date.setVisibility(View.GONE);
            txt_createTime = itemView.findViewById(R.id.txt_createTime);
            txt_message = itemView.findViewById(R.id.txt_message);
            linear_action = itemView.findViewById(R.id.linear_action);
            txt_select_tag = itemView.findViewById(R.id.txt_select_tag);

        }

        /**
         * Rows of type "tag" show the action row with "select tag" and use the tag text color and
         * background; all other rows hide it and use the main colors. Both branches set color and
         * background, so a reused holder never keeps the other style.
         */
        void bind(ChatInstantItemModel chatItemModel, ChatInstantItemModel oldChatItem) {
            if(chatItemModel == null) {
                MLog.e(TAG +", SentMessageHolder bind : error, chatItemModel is null");
                return;
            }
            MLog.h(TAG +"Sent : id="+chatItemModel.id+", type="+chatItemModel.type+", from="+chatItemModel.fromUserName+
                    ", message="+chatItemModel.message+", date="+chatItemModel.createdAt);
            txt_date.setVisibility(View.GONE);

            if(Utils.guardNull(chatItemModel.type).equals("tag")) {
                linear_action.setVisibility(View.VISIBLE);

                txt_message.setTextColor(mContext.getColor(R.color.tagColorText));
                txt_message.setBackground(mContext.getDrawable(R.drawable.linear_square_tag_25));
            }
            else {
                linear_action.setVisibility(View.GONE);

                txt_message.setTextColor(mContext.getColor(R.color.app_back_main));
                txt_message.setBackground(mContext.getDrawable(R.drawable.linear_square_colormain_25));
            }

            txt_message.setText(chatItemModel.message);

            txt_createTime.setVisibility(View.GONE);
        }
    }
}
