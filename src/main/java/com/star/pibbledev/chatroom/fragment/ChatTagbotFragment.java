/*
 * Runs a chat with a tag-suggestion bot inside the post-creation flow. The user's messages and the
 * bot's replies are held in a local list shown by a RecyclerView. They are mirrored into the
 * shared Constants.gAryTagChatItems list, so the conversation survives a rebuilt fragment. On each
 * resume the local list is restored from the shared one, a leftover typing placeholder is dropped,
 * and checkAutoActions advances a scripted exchange based on list size. Every send goes through
 * postMessage, which shows the user's bubble and a typing placeholder; the reply arrives in
 * succeeded, which swaps the placeholder for the bot's message. When the access token has expired,
 * postMessage asks for a refresh instead, and succeeded replays the last message from the saved
 * lastMessage, lastType and lastDisplayMyChat fields.
 */
package com.star.pibbledev.chatroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatTagbotAdapter;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.main_C_add.createPost.tags.CreatePostTagActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ChatInstantItemModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, network-result listener and chat-item listener, so button taps,
 * server replies and bubble actions all land in this class.
 */
public class ChatTagbotFragment extends BaseFragment implements View.OnClickListener, RequestListener, ChatTagbotAdapter.ChatItemListener {
    public static final String TAG = "pbbChatTagbotFragment";
    private Context mContext;
    private AppCompatActivity mAppCompatActivity;

    /**
     * Static, so the chosen tag is shared by every instance and outlives a rebuilt fragment;
     * clearChatItems resets it and setSelectedTag replaces it. While it is empty, touching the
     * message field opens the tag picker instead of the keyboard.
     */
    private static String selectedTag = "";

    EditText edt_message;
    ImageButton img_more;
    ImageButton img_sendMessage;

    /**
     * Set when the tag picker is launched and cleared in onResume, so repeated touches on the
     * message field open the picker only once per trip.
     */
    private boolean ingTagActivity = false;

    // chatting Data
    private String lastMessage = "", lastType = "";
    /**
     * Together with lastMessage and lastType just above, records the arguments of the latest
     * postMessage call so succeeded can resend it after a token refresh; lastType also becomes the
     * type of the bot's reply bubble.
     */
    private boolean lastDisplayMyChat = true;
    private String mMyUsername;

    private ChatTagbotAdapter chatListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerview;
    /**
     * Local copy of the conversation backing the adapter. It is final, so it is cleared and
     * refilled in place, and each add or remove here is mirrored into Constants.gAryTagChatItems.
     */
    private final ArrayList<ChatInstantItemModel> aryChatItems = new ArrayList<>();
    RecyclerViewListener recyclerViewListener;
    /**
     * Time of the latest send, set by postMessage right after the request is issued.
     */
    private String mSendDate;

    private static final String REQUEST_POST_MESSAGE = "request_post_message";

    /**
     * Tells the shared succeeded callback which request it answers; postMessage is the only sender
     * and always sets REQUEST_POST_MESSAGE.
     */
    private String requestType;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChatTagbotFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.h(TAG + ", onCreateView()");

        View view = inflater.inflate(R.layout.fragment_chat_tagbotroom, container, false);
        mContext = getActivity();
        try {
            // The cast throws when the host is not an AppCompatActivity; the field then stays null
            // and failed skips showing errors.
            mAppCompatActivity = (AppCompatActivity) mContext;
        }catch (Exception e) {
            MLog.e(TAG + ", onCreateView : mAppCompatActivity is null");
        }

        // Username stamped on the user's own bubbles by displayMyChat.
        mMyUsername = Utils.guardNull(Utility.getReadPref(mContext).getStringValue("username"));

        edt_message = (EditText)view.findViewById(R.id.edt_message);

        edt_message.addTextChangedListener(new MessageTextWatcher());

        // Returning true consumes the touch, so the keyboard does not open while the picker is
        // launched. Once a tag exists, or the picker is already opening, false lets the field
        // handle the touch normally.
        edt_message.setOnTouchListener((v, event) -> {
            MLog.h(TAG + "edt_message.setOnTouchListener selectedTag="+selectedTag+", ingTagActivity="+ingTagActivity);
            if ( Utils.isEmpty(selectedTag) && !ingTagActivity) {
                gotoTagActivity();
                return true;
            }
            else
                return false;
        });

        img_more = (ImageButton)view.findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        img_sendMessage = (ImageButton)view.findViewById(R.id.img_sendMessage);
        img_sendMessage.setOnClickListener(this);

        // Chat items
        chatListAdapter = new ChatTagbotAdapter(mContext, aryChatItems);
        chatListAdapter.setClickListener(this);
        // Both click and long-click actions on bubbles arrive in onClickChatFunc.
        chatListAdapter.setLongClickListener(this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views ready before they are recycled.
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(chatListAdapter);

        // Keeps the newest message in view when the list's height shrinks.
        recyclerViewListener = new RecyclerViewListener();
        recyclerview.addOnLayoutChangeListener(recyclerViewListener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.h(TAG + ", onResume()");

        // Returning from the tag picker lands here, so the guard is released and the next touch on
        // a field with no tag can open the picker again.
        ingTagActivity = false;

        boolean bUpdateList = false;

        MLog.h(TAG + ", onResume : aryChatItems.sizze()=" + aryChatItems.size() + ", Globals.gAryTagChatItems.size()=" + Constants.gAryTagChatItems.size());
        // Restores from the shared list only when it holds more items than the local one. For
        // example, a rebuilt fragment with 0 local items and 3 shared ones copies all 3 back.
        // Re-setting the adapter makes the RecyclerView rebind the refilled list.
        if ( Constants.gAryTagChatItems != null && aryChatItems != null && Constants.gAryTagChatItems.size() > 0 && Constants.gAryTagChatItems.size() > aryChatItems.size() ) {
            aryChatItems.clear();
            aryChatItems.addAll(Constants.gAryTagChatItems);
            if ( recyclerview != null )
                recyclerview.setAdapter(chatListAdapter);

            MLog.h(TAG + ", onResume : Globals.gAryTagChatItems.size()=" + Constants.gAryTagChatItems.size());
            bUpdateList = true;
        }

        // check list has typing
        if ( aryChatItems != null && aryChatItems.size() > 0 ) {
            // A typing placeholder at the end means no reply replaced it. It is removed from the
            // local list and, when the shared list also ends in a placeholder, from that list too,
            // so no stuck indicator is shown.
            try {
                int size = aryChatItems.size();
                ChatInstantItemModel chatInstantItemModel = aryChatItems.get(size - 1);
                if ( chatInstantItemModel != null && chatInstantItemModel.isTyping ) {
                    aryChatItems.remove(size - 1);

                    ChatInstantItemModel sharedLastItem;
                    if ( Constants.gAryTagChatItems != null && Constants.gAryTagChatItems.size() > 0 ) {
                        sharedLastItem = Constants.gAryTagChatItems.get(Constants.gAryTagChatItems.size() - 1);
                        if (sharedLastItem != null && sharedLastItem.isTyping)
                            Constants.gAryTagChatItems.remove(size - 1);
                    }
                    bUpdateList = true;
                }
            }catch (Exception e) {
                MLog.e(TAG + " : delete typing chat, e="+e.getMessage());
            }
        }

        // Re-syncs the shared list to the local one if the removal left them with different sizes.
        checkList();

        // Only a restore or a removal triggers a full refresh and a scroll to the last item.
        if ( bUpdateList ) {
            if ( chatListAdapter != null )
                chatListAdapter.notifyDataSetChanged();

            if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0)
                linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
        }

        // Runs last so the size-based script sees the restored and cleaned list.
        checkAutoActions();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.h(TAG + ", onPause()");

    }

    @Override
    public void onClick(View view) {
        if ( view == img_sendMessage ) {
            // Empty text sends nothing.
            if ( Utils.isEmpty(edt_message.getText().toString()))
                return;

            // Keep the typed text when the message cannot be sent.
            if (!Utility.isOnNetwork(mContext))
                return;

            // Hides the keyboard, then sends the text as a "general" message with the user's
            // bubble shown.
            showKeyboard(false);
            postMessage(edt_message.getText()+"","general",true);
            edt_message.setText("");

            // Clearing the field also fires the text watcher; the button is disabled here as well,
            // so it stays off until new text is typed.
            img_sendMessage.setEnabled(false);
            img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
        }
    }

    /**
     * Focuses the message field and then hides the soft keyboard from whichever view holds focus.
     * Both steps run in a runnable posted to the field. If no view has focus, getCurrentFocus
     * returns null, and the resulting exception is caught and logged.
     */
    public void setFocusEditMessage() {
        if ( edt_message != null ) {
            edt_message.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        edt_message.setFocusableInTouchMode(true);
                        edt_message.requestFocus();
                        if (mContext != null) {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (mContext instanceof Activity) {
                                imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }catch (Exception e) {
                        MLog.e(TAG+"setFocusEditMessage : e="+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Shows the keyboard for the message field or hides it from the focused window, inside a
     * runnable posted to the field. A detached context makes it do nothing, and exceptions such as
     * a missing focused view are logged.
     */
    public void showKeyboard(boolean show){
        if ( edt_message != null ) {
            edt_message.post(new Runnable() {
                @Override
                public void run() {
                    if ( mContext == null )
                        return;
                    try {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (show)
                            imm.showSoftInput(edt_message, 0);
                        else {
                            if (mContext instanceof Activity) {
                                imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }catch (Exception e) {
                        MLog.e(TAG+"showKeyboard : e="+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Marks the picker as open before starting it, so the touch listener does not launch it twice,
     * then overrides the transition with the app's own animations.
     */
    void gotoTagActivity() {
        if ( mContext == null )
            return;
        ingTagActivity = true;
        Intent i = new Intent(mContext, CreatePostTagActivity.class);
        startActivity(i);
        ((Activity)mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Drives the scripted start of the chat from the list size alone. With 0 items it clears
     * everything and posts a hidden "hello". With 1 item, as after the bot's hello reply, it posts
     * the selected tag with the user's bubble; with 2 items it posts it without a bubble. With 3
     * or more it only refreshes and scrolls.
     */
    void checkAutoActions() {
        if ( aryChatItems == null ) {
            MLog.e(TAG + ", checkAutoActions. error! aryChatItems is null");
            return;
        }
        if ( aryChatItems.size() <= 0 ) {
            MLog.h(TAG + ", checkAutoActions : aryChatItems is empty! send HELLO");
            // Clears leftover state so the hello reply becomes the first item.
            clearChatItems();

            // The greeting is sent without a user bubble, and postMessage adds no typing
            // placeholder for "hello".
            postMessage("", "hello", false);
        } else if ( aryChatItems.size() <= 1 ) {
            MLog.h(TAG + ", checkAutoActions : aryChatItems's size is 1! call getSelectedTag. send TAG");

            // Nothing is sent when the stored selected tag is empty.
            setSelectedTag(Utility.getSelectedTag(), true);
        } else if ( aryChatItems.size() <= 2 ) {
            MLog.h(TAG + ", checkAutoActions : aryChatItems's size is 2! call getSelectedTag. send TAG, not dispalyMychat");

            setSelectedTag(Utility.getSelectedTag(), false);
        } else {
            MLog.h(TAG + ", checkAutoActions : aryChatItems.size()=" + aryChatItems.size() + ", refresh chat items");

            if ( chatListAdapter != null )
                chatListAdapter.notifyDataSetChanged();

            if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0)
                linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
        }
    }

    /**
     * Resets the selected tag, the retry fields, the local list and the adapter. The shared list
     * is left alone here; onClickChatFunc clears it separately, and a hello reply clears it in
     * displayTagbotMessage.
     */
    void clearChatItems() {
        if ( aryChatItems == null ) {
            MLog.e(TAG + ", clearChatItem. aryChatItems is null. just return!");
            return;
        }

        selectedTag = "";
        this.lastType = "";
        this.lastMessage = "";
        this.lastDisplayMyChat = true;

        aryChatItems.clear();

        if ( chatListAdapter == null ) {
            MLog.e(TAG + ", clearChatItem. clearChatItem is null. just return!");
            return;
        }

        // Rebinding the adapter after clearing drops the views of removed items; a failure is
        // logged and ignored.
        try {
            chatListAdapter.clear();
            if (recyclerview != null)
                recyclerview.setAdapter(chatListAdapter);
        } catch (Exception e) {
            MLog.e(TAG + ", clearChatItem. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
        }
    }

    /**
     * Formats the current time as year-month-day, a literal T, hour:minute:second.milliseconds and
     * a literal Z, using the device's default time zone. Returns an empty string if formatting
     * throws.
     */
    String getChattingNowDate() {
        String nowDate = "";
        try {
            Date now = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            nowDate = dateFormat.format(now);
        }catch (Exception e) {
        }
        return nowDate;
    }

    /**
     * Stores the tag in the static field and posts it as a "tag" message. An empty tag is stored,
     * but nothing is sent.
     */
    public void setSelectedTag(String tag, boolean displayMychat) {
        MLog.h(TAG + ", setSelectedTag. tag="+tag);
        selectedTag = Utils.guardNull(tag);

        if ( !Utils.isEmpty(selectedTag))
            postMessage(selectedTag, "tag", displayMychat);
    }

    // keeps the global tag chat list in sync with the local one
    private void checkList() {
        // A size mismatch is the only trigger: the shared list is overwritten with the local one,
        // so the local list wins. Lists of equal size but different contents are left as they are.
        if (aryChatItems != null && Constants.gAryTagChatItems != null && aryChatItems.size() != Constants.gAryTagChatItems.size()) {
            Constants.gAryTagChatItems.clear();
            Constants.gAryTagChatItems.addAll(aryChatItems);
        }
    }

    /**
     * Appends the user's own bubble to both lists, notifies the adapter of a single insert at the
     * last index and scrolls to it. An empty message adds nothing.
     */
    private void displayMyChat(String message, String type) {
        MLog.h(TAG + ", displayMyChat start...");

        if ( Utils.isEmpty(message) ) {
            MLog.h(TAG + ", displayMyChat : message is empty! just return");
            return;
        }

        ChatInstantItemModel myChatModel = new ChatInstantItemModel();
        myChatModel.fromUserName = mMyUsername;
        myChatModel.createdAt = getChattingNowDate();
        myChatModel.message = message;
        myChatModel.type = type;

        aryChatItems.add(myChatModel);
        if ( Constants.gAryTagChatItems != null )
            Constants.gAryTagChatItems.add(myChatModel);

        checkList();

        if (chatListAdapter != null)
            chatListAdapter.notifyItemInserted(aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);

        if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0)
            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
    }

    /**
     * Appends a placeholder bubble flagged isTyping while a reply is awaited. displayTagbotMessage
     * and onResume remove it when it is the last item.
     */
    private void displayChatTyping() {
        MLog.h(TAG + ", displayChatTyping start...");

        ChatInstantItemModel chatInstantItemModel = new ChatInstantItemModel();
        chatInstantItemModel.type = "CHAT-AI-TYPE";
        chatInstantItemModel.fromUserName = "PIBBLE-TAG-AI";
        chatInstantItemModel.createdAt = Utility.getCurrentDate();
        chatInstantItemModel.isTyping = true;

        aryChatItems.add(chatInstantItemModel);
        if ( Constants.gAryTagChatItems != null )
            Constants.gAryTagChatItems.add(chatInstantItemModel);

        checkList();

        if (chatListAdapter != null)
            chatListAdapter.notifyItemInserted(aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);

        if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0)
            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
    }

    /**
     * Turns the server reply into a bot bubble, replaces a trailing typing placeholder with it and
     * mirrors the change into the shared list. A reply of type "hello" clears the shared list
     * first, so the greeting starts it. It then re-runs checkAutoActions, which normally finds one
     * item and posts the selected tag.
     */
    private void displayTagbotMessage(JSONObject jsonObject) {
        MLog.h(TAG + ", displayTagbotMessage start...");

        if ( jsonObject == null ) {
            MLog.e(TAG + ", displayTagbotMessage : jsonObject is null");
            return;
        }

        // response from CHATBOT
        ChatInstantItemModel chatItemModel = getChatItemModel(jsonObject, "createdMessage");
        if ( chatItemModel == null ) {
            MLog.e(TAG + ", displayTagbotMessage. chatItemModel is null. just return");
            return;
        }

        // delete typing item
        try {
            // Only a placeholder in the last position is removed; errors are logged and the reply
            // is still added.
            if (aryChatItems != null && aryChatItems.size() > 0) {
                int size = aryChatItems.size();
                ChatInstantItemModel chatInstantItemModel = aryChatItems.get(size - 1);
                if (chatInstantItemModel != null && chatInstantItemModel.isTyping) {
                    aryChatItems.remove(size - 1);

                    ChatInstantItemModel sharedLastItem;
                    if (Constants.gAryTagChatItems != null && Constants.gAryTagChatItems.size() > 0) {
                        sharedLastItem = Constants.gAryTagChatItems.get(Constants.gAryTagChatItems.size() - 1);
                        if (sharedLastItem != null && sharedLastItem.isTyping)
                            Constants.gAryTagChatItems.remove(size - 1);
                    }
                }
            }
        }catch (Exception e) {
            MLog.e(TAG + " : delete typing chat, e="+e.getMessage());
        }

        // add model to the recycler view
        aryChatItems.add(chatItemModel);

        if ( Constants.gAryTagChatItems != null ) {
            // A hello reply starts a fresh conversation, so older shared items are dropped before
            // adding it.
            if ( Utils.guardNull(chatItemModel.type).equals("hello") )
                Constants.gAryTagChatItems.clear();
            Constants.gAryTagChatItems.add(chatItemModel);
        }

        // The hello clearing leaves the shared list shorter than the local one, which makes
        // checkList copy the local list over it.
        checkList();

        if (chatListAdapter != null)
            chatListAdapter.notifyDataSetChanged();

        if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0)
            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);


        if ( Utils.guardNull(chatItemModel.type).equals("hello") )
            checkAutoActions();
    }

    /**
     * Sends one message to the bot. Without network it returns before saving anything. Otherwise
     * the arguments are saved first, so succeeded can replay this call after a token refresh. With
     * a valid token, the request is sent, the user's bubble is shown if asked, and a typing
     * placeholder follows for every type except "hello".
     */
    private void postMessage(String message, String type, boolean displayMyChat) {
        MLog.h(TAG + ", postMessage : type=" + type + ", message=" + message);
        String msg = Utils.guardNull(message);

        if (!Utility.isOnNetwork(mContext))
            return;

        requestType = REQUEST_POST_MESSAGE;

        // An empty type falls back to "general".
        if ( Utils.isEmpty(type) )
            type = "general";
        lastMessage = msg;
        lastType = type;
        lastDisplayMyChat = displayMyChat;

        if (Utility.isLifeToken(mContext)) {
            String strToken = Utility.getReadPref(mContext).getStringValue("access_token");

            // For "tag" messages every '#' is stripped before sending, so "#dog" goes out as "dog"
            // while the bubble still shows "#dog".
            ServerRequest.getSharedServerRequest().postInstanceMessage(this, mContext, strToken, type, (type.equals("tag") ? msg.replace("#","") : msg));

            mSendDate = getChattingNowDate();
            if ( displayMyChat )
                displayMyChat(msg, type);

            // show typing...
            if ( !Utils.guardNull(type).equals("hello") )
                displayChatTyping();
        } else {
            // The refresh result arrives through succeeded on this same listener.
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Builds the bot's bubble from the reply's "text" field; optString gives an empty string when
     * the key is missing. The type is copied from lastType, so a reply to the greeting is typed
     * "hello". A null object yields an empty model rather than null.
     */
    private ChatInstantItemModel getChatItemModel(JSONObject jsonObject, String caller) {
        MLog.h(TAG + ", getChatItemModel start... caller=" + caller);
        if (jsonObject == null) {
            MLog.e(TAG + ", getChatItemModel : jsonObject is null");
            return new ChatInstantItemModel();
        }

        ChatInstantItemModel chatInstantItemModel = new ChatInstantItemModel();

        chatInstantItemModel.fromUserName = "PIBBLE-TAG-AI";
        chatInstantItemModel.createdAt = getChattingNowDate();
        chatInstantItemModel.type = lastType;

        try {
            chatInstantItemModel.message = jsonObject.optString("text");
        } catch (Exception e) {
            MLog.e(TAG+", getChatItemModel e="+e.getMessage());
        }

        return chatInstantItemModel;
    }

    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", succeeded! requestType=" + requestType);

        // The branch depends on token validity when the response arrives. A valid token means this
        // is a message reply. Otherwise the result is saved as a refreshed token and the pending
        // message is sent again.
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_POST_MESSAGE:
                    displayTagbotMessage(objResult);
                    break;
            }
        } else {
            Utility.saveRefreshToken(mContext, objResult);

            switch (requestType) {
                case REQUEST_POST_MESSAGE:
                    postMessage(lastMessage, lastType, lastDisplayMyChat);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Shows the server error through the host activity when it is an AppCompatActivity; a typing
     * placeholder already added stays until the next reply or resume.
     */
    @Override
    public void failed(String strError, int errorCode) {
        if ( mAppCompatActivity != null )
            Utility.parseError(mAppCompatActivity, strError);
    }

    /**
     * Wraps a bubble action in a Message, with what set to the function and arg1 to the position,
     * and forwards it to the host activity. Appending to a comment carries the trimmed bubble text
     * in obj and is dropped when the text is empty. Selecting a tag wipes both lists first. Any
     * other function returns without sending.
     */
    @Override
    public void onClickChatFunc(boolean isChat, int func, int position, ChatInstantItemModel chatItem) {
        MLog.h(TAG+", onClickChatFunc : isChatbot="+isChat+", fucntion="+func+", position=" + position);

        Message msg = new Message();
        msg.what = func;
        msg.arg1 = position;

        switch ( func ) {
            case Constants.FUNC_AIBOT_APPEND_TO_COMMENT:
                if ( chatItem == null || Utils.isEmpty(chatItem.message) )
                    return;

                msg.obj = Utils.tryTrim(chatItem.message);

                break;

            case Constants.FUNC_AIBOT_SELECT_TAG:
                clearChatItems();
                if (Constants.gAryTagChatItems != null )
                    Constants.gAryTagChatItems.clear();
                break;

            default:
                return;
        }

        // send message to the activity
        if ( mContext != null && mContext instanceof CreatePostDetailActivity )
            if ( ((CreatePostDetailActivity)mContext).handler != null )
                ((CreatePostDetailActivity)mContext).handler.sendMessage(msg);
    }

    /**
     * A MSG_SELECTED_TAG message carrying a String starts a tag exchange with the user's bubble
     * shown, and other messages are ignored. The no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSG_SELECTED_TAG:
                    if ( msg.obj != null && msg.obj instanceof String ) {
                        setSelectedTag((String)msg.obj,true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class RecyclerViewListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A smaller bottom than before means the list's height shrank. The 100 ms delay lets
            // the new layout settle before scrolling to the last item.
            if (bottom < oldBottom) {
                recyclerview.postDelayed(() -> {
                    if (aryChatItems != null && aryChatItems.size() > 0 && linearLayoutManager != null)
                        linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                }, 100);
            }
        }
    }

    /**
     * Keeps the send button in step with the field: green and enabled for any text, gray and
     * disabled when the field is empty.
     */
    private class MessageTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if ( charSequence.length() > 0 ) {
                img_sendMessage.setImageResource(R.drawable.icon_comment_send_green);
                img_sendMessage.setEnabled(true);
            } else {
                img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
                img_sendMessage.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
