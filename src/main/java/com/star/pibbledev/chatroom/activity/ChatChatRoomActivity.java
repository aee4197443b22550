/*
 * Runs one chat room screen: it loads the room's messages page by page over REST, receives live
 * messages through a socket.io connection, and offers buy, download, confirm and return actions
 * for goods and digital goods posts. Opened from the home feed for a goods post, it first creates
 * the room and reads its id in parseRoomData(). It then calls getAllMessage(), whose reply starts
 * history paging. Any other caller jumps straight to getAllMessage(). Each REST call stores its
 * kind in requestType before sending, and the shared succeeded() callback dispatches on it. When
 * the token has expired, that same callback receives the new token and sends the request again. A
 * room header item, mChatItemModel, carries the post, the other member and the order state; the
 * more menu reads it and socket system messages update it.
 */
package com.star.pibbledev.chatroom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatListAdapter;
import com.star.pibbledev.main_A_home.imageDetail.LongClickImageViewActivity;
import com.star.pibbledev.main_D_profile.activity.ProfileFirstActivity;
import com.star.pibbledev.post.PostListActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.ChatItemModel;
import com.star.pibbledev.services.global.model.InvoiceModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.DownloadListener;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.H_PinCode.WalletPinCodeRegisterActivity;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for most REST replies, for the row buttons of ChatListAdapter and for
 * downloaded file bytes. Sent chat messages are the exception: they report to messageListener.
 */
public class ChatChatRoomActivity extends BaseActivity implements View.OnClickListener, RequestListener, ChatListAdapter.GoodsListener, DownloadListener {
    private static final String TAG = "pbbChatChatRoomActivity";

    private static final int REQUEST_CODE_PERMISSION_GRANTED = 100;

    /**
     * The values requestType can hold. succeeded() and failed() use them to tell which call a
     * reply belongs to.
     */
    private static final String REQUEST_GET_CHAT_HISTORY = "request_get_chat_history";
    private static final String REQUEST_GET_ALL_MESSAGES = "request_get_all_messages";
    private static final String REQUEST_DOWNLOAD_DIGITAL_GOODS = "request_download_digital_goods";
    private static final String REQUEST_PUT_GOODS_INVOICE = "request_put_goods_invoice";
    private static final String REQUEST_POST_DIGITAL_GOODS_ROOM = "request_post_digital_goods_room";
    private static final String REQUEST_POST_GOODS_ROOM = "request_post_goods_room";
    private static final String REQUEST_POST_CONFIRM_GOODS = "request_post_confirm_goods";
    private static final String REQUEST_POST_RETURN_GOODS = "request_post_return_goods";
    private static final String REQUEST_POST_APPROVE_RETURN_GOODS = "request_post_approve_return_goods";

    /**
     * Set to true whenever this screen sends a message or gets one for its room. It is public and
     * static so other screens can read it; nothing in this class clears it.
     */
    public static boolean chatChanged = false;

    AlertView mAlertView;

    ImageButton img_back;
    ImageButton img_more;
    ImageButton img_sendMessage;
    TextView txt_name;

    RecyclerView recyclerview;
    EditText edt_message;

    private ChatListAdapter chatListAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Price of the item being invoiced. putGoodsInvoice() saves it so the checkout dialog in
     * succeeded() can show it after the invoice reply arrives.
     */
    private int mPrice = 0;
    /**
     * Last history page asked for, starting at 1. getChatHistory() sets it before sending, and
     * failed() moves it back by one when an older page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Post id from the intent, replaced by onClickDownload(). postGoodsRoom() or
     * postDigitalGoodsRoom() is sent again with it after a token refresh.
     */
    private int mPostID = 0;
    /**
     * Room id from the intent, replaced by the id of a newly created room in parseRoomData(). Live
     * socket messages for any other room id are dropped.
     */
    private int mRoomID = 0;

    /**
     * Set by a system message received in a digital goods room, or by a room post whose invoice is
     * accepted. It switches the more menu from buy to download and rate.
     */
    private boolean isBought = false;

    /**
     * True only after a full page of history has arrived. The scroll listener asks for an older
     * page only while it is set.
     */
    private boolean isLoadMore = false;
    /**
     * True when the room's username is the user's own stored username, or when the screen was
     * opened from the digital goods list. It picks which more-menu a digital goods room shows and
     * whether the goods menu appears at all.
     */
    private boolean isSeller = false;

    /**
     * Room kind from the intent. "normal_room", "normal" and "chatgpt" hide the more button.
     * "digital_goods" and "goods" decide both which room the feed creates and which menu the
     * button opens.
     */
    private String mChatRoomType;
    /**
     * Kind of the request sent last. Any reply to succeeded() is routed by whatever value is here
     * when it arrives, so every sender sets it before calling the server.
     */
    private String requestType;
    /**
     * Other party's name from the intent. It is shown as the title and in the invoice checkout
     * text.
     */
    private String mUsername;
    /**
     * The text of the last message posted, sent again after a token refresh.
     */
    private String mPendingMessage;

    /**
     * Socket.io client made in initSocket() and disconnected in onDestroy().
     */
    private Socket mSocket;

    /**
     * Room header item: the post, goods order id and status, and the other member.
     * parseRoomData(), parseChatItemData() and the adapter click callbacks set it; the more menu,
     * the download retry and socket system messages read it.
     */
    private ChatItemModel mChatItemModel;
    /**
     * First user seen who is not the current user. A message that arrives without a from_user
     * object gets this user as its sender.
     */
    private UserModel mTempUserModel;

    /**
     * List behind the adapter, ordered oldest first. History pages are put in at index 0; sent and
     * live messages are added at the end.
     */
    private final ArrayList<ChatItemModel> aryChatItems = new ArrayList<>();

    /**
     * Page size of history requests. A page holding fewer items than this means the start of the
     * room has been reached.
     */
    private final int MaxRequestDataCount = 15;
    /**
     * Upper bound for avatarTemp, which is set when a user has no avatar. A 20-character username
     * gives 14; a 5-character one gives 5.
     */
    private final int MaxUserNameLength = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_chatroom);
        setLightStatusBar();

        // The socket connects before the views and the adapter exist. Its message handler is
        // posted to the UI thread, which is busy running onCreate, so it cannot run until onCreate
        // has returned.
        initSocket();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_more = findViewById(R.id.img_more);
        img_more.setOnClickListener(this);
        img_sendMessage = findViewById(R.id.img_sendMessage);
        img_sendMessage.setOnClickListener(this);

        txt_name = findViewById(R.id.txt_name);
        edt_message = findViewById(R.id.edt_message);

        // Missing int extras come back as 0, and missing string extras as null.
        mPostID = getIntent().getIntExtra("post_id", 0);
        mRoomID = getIntent().getIntExtra("id", 0);
        mChatRoomType = getIntent().getStringExtra("type");
        mUsername = getIntent().getStringExtra("username");
        String TARGET = getIntent().getStringExtra("target");
        MLog.h(TAG + ", onCreate : mPostID=" + mPostID + ", mRoomID=" + mRoomID + ", mChatRoomType=" + mChatRoomType + ", mUsername=" + mUsername + ", TARGET=" + TARGET);

        if(mChatRoomType != null) {
            if(mChatRoomType.equals("normal_room") || mChatRoomType.equals("normal") || mChatRoomType.equals("chatgpt")) {
                img_more.setVisibility(View.GONE);
            }
        }

        // isSeller compares the room's username with the stored one. For example, "alice" opening
        // a room whose username is "alice" is treated as the seller.
        if(mUsername != null){
            txt_name.setText(mUsername);

            String pMyUserName = Utility.getReadPref(this).getStringValue("username");
            isSeller = mUsername.equals(pMyUserName);
        }

        // With a null target nothing is loaded. Any target other than the home feed loads messages
        // directly. From the feed, only goods and digital goods types create a room, and the load
        // then follows from parseRoomData().
        if(TARGET != null){
            if(TARGET.equals("pbbHomeMainFeedFragment")){
                if(mChatRoomType != null){
                    if(mChatRoomType.equals("digital_goods")){
                        postDigitalGoodsRoom(mPostID);
                    }else if(mChatRoomType.equals("goods")){
                        postGoodsRoom(mPostID);
                    }
                }
            }else{
                getAllMessage();
                // This runs before the adapter is built below, so the adapter still receives the
                // changed value.
                if(TARGET.equals("pbbChatDigitalGoodsListActivity")) isSeller = true;
            }
        }

        edt_message.addTextChangedListener(new MessageTextWatcher());

        // isSeller is passed by value, so later changes to the field do not reach the adapter.
        chatListAdapter = new ChatListAdapter(this, aryChatItems, isSeller, false);
        chatListAdapter.setClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(chatListAdapter);

        // Lets the list jump to the newest message when the keyboard shrinks it.
        recyclerview.addOnLayoutChangeListener(new RecyclerViewListener());
    }

    /**
     * When the list's bottom edge moves up, for example from 1800 to 1100 pixels as the keyboard
     * opens, it scrolls to the last message 100 ms later, after the new size has settled.
     */
    private class RecyclerViewListener implements View.OnLayoutChangeListener{
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (bottom < oldBottom) {
                recyclerview.postDelayed(() -> {
                    if(aryChatItems.size() > 0){
                        if(aryChatItems != null) {
                            if(linearLayoutManager != null) {
                                linearLayoutManager.smoothScrollToPosition(recyclerview,
                                        null, aryChatItems.size() - 1);
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * Turns the send button green and enables it while the field holds at least one character; an
     * empty field turns it gray and disables it.
     */
    private class MessageTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0){
                img_sendMessage.setImageResource(R.drawable.icon_comment_send_green);
                img_sendMessage.setEnabled(true);
            }else{
                img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
                img_sendMessage.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    }

    /**
     * Opens the chat socket with the stored access token passed as a query parameter; the log line
     * prints only the base URL. A URISyntaxException is rethrown unchecked, which stops onCreate.
     */
    private void initSocket(){
        try {
            String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");

            String socketUrl = String.format("%s?token=%s",
                    BackendAPI.chatSeverUrl,
                    pAccessToken);

            MLog.h(TAG + ", initSocket : socketUrl=" + BackendAPI.chatSeverUrl);

            mSocket = IO.socket(socketUrl);

            // Handlers are registered before connect() so that the first connect and message
            // events are not missed.
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onConnectTimeout);
            mSocket.on("new_message", onReceivedNewMsg);
            mSocket.connect();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Disconnects, then removes every handler added in initSocket(). The null check covers a
     * socket that was never created.
     */
    private void leaveSocket(){
        if(mSocket == null) return;

        mSocket.disconnect();
        mSocket.off("connect");
        mSocket.off("disconnect");
        mSocket.off("connect_error");
        mSocket.off("connect_timeout");
        mSocket.off("new_message");
    }

    /**
     * show (or hide) keyboard
     */
    public void showKeyboard(final boolean show) {
        // The work is posted to the field's queue so it runs after pending layout. When hiding
        // with nothing focused, getCurrentFocus() returns null, and the resulting exception is
        // caught and logged.
        if(edt_message != null){
            edt_message.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (show) {
                            imm.showSoftInput(edt_message, 0);
                        } else {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                        MLog.e(TAG + "showKeyboard : e=" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * get all message
     */
    private void getAllMessage(){
        // The body of this reply is never parsed. When it succeeds, succeeded() starts history
        // paging at mCurrentPage and adds the scroll listener for older pages.
        MLog.h(TAG + ", getAllMessage ");

        // Offline, nothing is sent and nothing is shown. With an expired token, the refresh reply
        // comes to succeeded(), which saves the token and calls this method again because
        // requestType is still set.
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_GET_ALL_MESSAGES;
            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getAllMessages(this, this, pAccessToken, mRoomID);
            }
        }
    }

    /**
     * post goods room
     * @param pPostID post id
     */
    private void postGoodsRoom(int pPostID){
        // Same pattern as getAllMessage(). A successful reply goes to parseRoomData(), which
        // adopts the new room id.
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_POST_GOODS_ROOM;
            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postGoodsRoom(this, this, pAccessToken, pPostID);
            }
        }
    }

    /**
     * post digital goods room
     * @param pPostID post id
     */
    private void postDigitalGoodsRoom(int pPostID){
        // Digital goods counterpart of postGoodsRoom(), with the same reply path through
        // parseRoomData().
        if (Utility.isOnNetwork(this)) {
            requestType = REQUEST_POST_DIGITAL_GOODS_ROOM;
            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postDigitalGoodsRoom(this, this, pAccessToken, pPostID);
            }
        }
    }

    /**
     * get chat history
     * @param pRoomID room id
     */
    private void getChatHistory(int pRoomID, int pCurrentPage){
        // Asks for one page of MaxRequestDataCount messages. Page 1 holds the newest messages;
        // higher pages reach further back.
        MLog.h(TAG + ", getChatHistory ");

        if (Utility.isOnNetwork(this)) {
            // The page is stored before sending, so parseChatItemData() knows whether this was
            // page 1, which scrolls to the bottom. Paging stays off until the page has come.
            mCurrentPage = pCurrentPage;
            isLoadMore = false;
            requestType = REQUEST_GET_CHAT_HISTORY;
            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                // Room id, page and page size are all sent as strings.
                ServerRequest.getSharedServerRequest().getChatHistory(this,
                        this,
                        pAccessToken,
                        String.valueOf(pRoomID),
                        String.valueOf(pCurrentPage),
                        String.valueOf(MaxRequestDataCount));
            }
        }
    }

    /**
     * post message
     */
    private void postMessage(String pMessage){
        // Keeps the text in mPendingMessage so the message can be sent again after a token
        // refresh. Offline, the text is dropped here, but onClick has already returned before that
        // could happen.
        MLog.h(TAG + ", postMessage ");

        if (Utility.isOnNetwork(this)) {
            mPendingMessage = pMessage;
            if (!Utility.isLifeToken(this)) {
                // The refresh reply goes to messageListener, not to succeeded(), so it cannot be
                // taken for a reply to the request named by requestType.
                Utility.requestRefreshToken(this, messageListener);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postMessage(messageListener, this, pAccessToken, mRoomID, pMessage);
            }
        }
    }

    /**
     * Answers a sent message apart from requestType, so that a history page still on its way keeps
     * its own place in succeeded(). Without a live token the reply is the refreshed token, and the
     * message is sent again.
     */
    private final RequestListener messageListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            // After a refresh, saveRefreshToken() makes the token live again, so the repeated
            // postMessage() sends the message itself, and that reply then lands in
            // createdMessage().
            if (Utility.isLifeToken(ChatChatRoomActivity.this)) {
                createdMessage(objResult);
            } else {
                Utility.saveRefreshToken(ChatChatRoomActivity.this, objResult);
                postMessage(mPendingMessage);
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String error, int errorCode) {
            Utility.parseError(ChatChatRoomActivity.this, error);
        }
    };

    /**
     * creat invoice to buy
     * @param pChatItemModel chat item of the goods
     */
    private void putGoodsInvoice(ChatItemModel pChatItemModel){
        // Sends the invoice with the post owner's uuid, the commerce price, the literals "pib" and
        // "digital_goods", and the post id. The reply carries the invoice id, which the checkout
        // dialog in succeeded() passes on.
        if (Utility.isOnNetwork(this)) {
            // The null check comes after the network check, so offline a null item also does
            // nothing.
            if(pChatItemModel == null) return;
            mPrice = pChatItemModel.postMessage.commerceModel.price;
            requestType = REQUEST_PUT_GOODS_INVOICE;

            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().putGoodsInvoice(this,
                        this,
                        pAccessToken,
                        pChatItemModel.postMessage.userModel.uuid,
                        pChatItemModel.postMessage.commerceModel.price,
                        "pib",
                        "",
                        "digital_goods",
                        pChatItemModel.postMessage.id);
            }
        }
    }

    /**
     * download commerce
     * @param pChatItemModel chat item of the goods
     */
    private void downloadCommerce(ChatItemModel pChatItemModel){
        // The HUD shown here is hidden in DownloadSuccess(), in DownloadFailed(), or on the IO
        // error path there.
        if (Utility.isOnNetwork(this)) {
            if(pChatItemModel == null) return;
            showHUD();
            requestType = REQUEST_DOWNLOAD_DIGITAL_GOODS;
            if (!Utility.isLifeToken(this)) {
                Utility.requestRefreshToken(this, this);
            } else {
                String pAccessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().downloadDigitalGoods(this, this, pAccessToken, pChatItemModel.postMessage.id);
            }
        }
    }

    /**
     * parse room data
     * @param response jsonObject
     */
    private void parseRoomData(JSONObject response){
        // Reads the created room: its id replaces mRoomID, and a room with a post becomes
        // mChatItemModel. Without a "room" object it returns before loading any messages.
        if(response == null) return;

        JSONObject jsonObject = response.optJSONObject("room");
        if(jsonObject == null) return;

        ChatItemModel chatItemModel = new ChatItemModel();

        try{
            chatItemModel.id = jsonObject.optInt("id");
            chatItemModel.type = jsonObject.optString("type");
            mRoomID = chatItemModel.id;

            JSONObject postObj = jsonObject.optJSONObject("post");
            if (postObj != null) {
                PostsModel postModel = ParseUtility.postModel(postObj, TAG);

                chatItemModel.createdAt = postModel.createdAt;
                chatItemModel.postMessage = postModel;

                mChatItemModel = chatItemModel;

                String pMyUserName = Utility.getReadPref(ChatChatRoomActivity.this).getStringValue("username");
                // The post owner is kept as the fallback sender unless it is the current user or a
                // fallback is already set.
                if(!postModel.userModel.username.equals(pMyUserName) && mTempUserModel == null){
                    mTempUserModel = postModel.userModel;
                }
            }

        }catch (Exception e){
            MLog.e(TAG + ", parseRoomData. e=" + e.getMessage());
        }

        // Runs even when parsing threw, as long as a room object was present, so the message load
        // starts with whatever mRoomID now holds.
        getAllMessage();
    }

    /**
     * parse chat item data
     * @param response jsonObject
     */
    private void parseChatItemData(JSONObject response){
        // isLoadMore is cleared first, so an empty or unreadable page stops paging. It turns on again
        // only when a full page arrives.
        if(response == null) return;
        isLoadMore = false;

        try {
            // Stays null when the reply has no room post. In that case no header row is added
            // below.
            ChatItemModel chatItemModel = null;
            JSONObject jsonObject = response.optJSONObject("room");
            if(jsonObject != null) {
                JSONObject postObj = jsonObject.optJSONObject("post");
                if (postObj != null) {
                    PostsModel postModel = ParseUtility.postModel(postObj, TAG);

                    chatItemModel = new ChatItemModel();

                    chatItemModel.id = jsonObject.optInt("id");
                    chatItemModel.type = jsonObject.optString("type");
                    chatItemModel.createdAt = postModel.createdAt;
                    chatItemModel.postMessage = postModel;
                    // A room opened after the purchase knows it from the post's accepted invoice.
                    if (postModel.invoiceModel != null && "accepted".equals(postModel.invoiceModel.status)) isBought = true;

                    JSONObject goodsOrderObj = jsonObject.optJSONObject("goods_order");
                    if(goodsOrderObj != null) {
                        chatItemModel.goodsOrderId = goodsOrderObj.optInt("id");
                        chatItemModel.goodsOrderStatue = goodsOrderObj.optString("status");
                    }

                    // Takes as toUser each member whose user_id differs from the post owner's id.
                    // If several members match, the last one is kept.
                    JSONArray jsonArray = jsonObject.optJSONArray("members");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = (JSONObject) jsonArray.get(i);
                                    if (obj != null){
                                        int userID = obj.optInt("user_id");
                                        if(userID != postModel.userModel.id){

                                            JSONObject user = obj.optJSONObject("user");
                                            if(user != null) {
                                                chatItemModel.toUser = new UserModel();
                                                chatItemModel.toUser.id = user.optInt("id");
                                                chatItemModel.toUser.username = user.optString("username");
                                                chatItemModel.toUser.avatar = user.optString("avatar");

                                                // A JSON null avatar comes back from optString as
                                                // the text "null", so only those users get the
                                                // avatarTemp value.
                                                if(chatItemModel.toUser.avatar.equals("null")){
                                                    chatItemModel.toUser.avatarTemp = Math.min(chatItemModel.toUser.username.length(), MaxUserNameLength);
                                                }
                                            }

                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The header is replaced with each page that carries the room post, so the
                    // newest order status read from the server wins.
                    mChatItemModel = chatItemModel;
                }
            }

            JSONObject messagesObj = response.optJSONObject("messages");
            // A reply without "messages" ends here, before the header row is added.
            if(messagesObj == null) return;

            JSONArray itemsArray = messagesObj.optJSONArray("items");
            if (itemsArray != null) {
                // Items are each put in at index 0, which reverses the server's order. For
                // example, items [c, b, a] followed by an existing [d] give [a, b, c, d].
                int position = aryChatItems.size();
                if (itemsArray.length() > 0) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        try {
                            JSONObject itemObj = (JSONObject) itemsArray.get(i);
                            if (itemObj != null){
                                ChatItemModel model = getChatItemModel(itemObj);
                                aryChatItems.add(0, model);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A full page means older messages may remain, so dragging at the top may ask
                    // for the next page.
                    if(itemsArray.length() >= MaxRequestDataCount){
                        isLoadMore = true;
                    }

                    // The inserted count is the size now minus the size before. For example, 10
                    // existing plus 15 new gives a range starting at 0 with 15 items.
                    chatListAdapter.notifyItemRangeInserted(0, aryChatItems.size() <= 0 ? 0 : aryChatItems.size() - position);
                    // Redraws the row that was first before the insert, now at index equal to the
                    // inserted count, for example 15.
                    chatListAdapter.notifyItemChanged(aryChatItems.size() - position);
                    // Only the first page scrolls to the newest message. Older pages keep the
                    // user's place.
                    if(mCurrentPage == 1) {
                        if (aryChatItems != null) {
                            if (aryChatItems.size() > 0) {
                                if (linearLayoutManager != null) {
                                    linearLayoutManager.smoothScrollToPosition(recyclerview,
                                            null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
                                }
                            }
                        }
                    }
                }
            }

            // A short or missing page marks the start of the room, so the header goes above the
            // oldest message. If the last page holds exactly 15 items, the next page, which is
            // empty, adds the header.
            if(itemsArray == null || itemsArray.length() < MaxRequestDataCount){
                if(chatItemModel != null){
                    aryChatItems.add(0, chatItemModel);
                    chatListAdapter.notifyItemInserted(0);
                    if(mCurrentPage == 1) {
                        if (aryChatItems != null) {
                            if (aryChatItems.size() > 0) {
                                if (linearLayoutManager != null) {
                                    linearLayoutManager.smoothScrollToPosition(recyclerview,
                                            null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
                                }
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            MLog.e(TAG + ", parseChatItemData e=" + e.getMessage());
        }
    }

    /**
     * Builds one message row from its JSON. It is used for history items, for the server's reply
     * to a sent message, and for socket messages. On a parse error it returns the fields read so
     * far.
     */
    private ChatItemModel getChatItemModel(JSONObject response){
        MLog.h(TAG + ", getChatItemModel start...");
        if(response == null) {
            MLog.e(TAG + ", getChatItemModel : jsonObject is null");
            // Returns an empty model rather than null, so callers always receive an object.
            return new ChatItemModel();
        }

        ChatItemModel chatItemModel = new ChatItemModel();

        try{
            chatItemModel.id = response.optInt("id");
            chatItemModel.type = response.optString("type");
            chatItemModel.createdAt = response.optString("created_at");

            JSONObject fromUserObj = response.optJSONObject("from_user");
            if(fromUserObj != null){
                chatItemModel.fromUser = new UserModel();
                chatItemModel.fromUser.id = fromUserObj.optInt("id");
                chatItemModel.fromUser.username = fromUserObj.optString("username");
                chatItemModel.fromUser.firstName = fromUserObj.optString("first_name");
                chatItemModel.fromUser.lastName = fromUserObj.optString("last_name");
                chatItemModel.fromUser.avatar = fromUserObj.optString("avatar");

                String pMyUserName = Utility.getReadPref(ChatChatRoomActivity.this).getStringValue("username");
                if(!chatItemModel.fromUser.username.equals(pMyUserName) && mTempUserModel == null){
                    mTempUserModel = chatItemModel.fromUser;
                }

                if(chatItemModel.fromUser.avatar.equals("null")){
                    chatItemModel.fromUser.avatarTemp = Math.min(chatItemModel.fromUser.username.length(), MaxUserNameLength);
                }
            }else if(mTempUserModel != null){
                chatItemModel.fromUser = mTempUserModel;
            }

            JSONObject toUserObj = response.optJSONObject("to_user");
            if(toUserObj != null){
                chatItemModel.toUser = new UserModel();
                chatItemModel.toUser.id = toUserObj.optInt("id");
                chatItemModel.toUser.username = toUserObj.optString("username");
                chatItemModel.toUser.avatar = toUserObj.optString("avatar");

                if(chatItemModel.toUser.avatar.equals("null")){
                    chatItemModel.toUser.avatarTemp = Math.min(chatItemModel.toUser.username.length(), MaxUserNameLength);
                }

            }

            JSONObject messageObj = response.optJSONObject("message");
            if(messageObj != null){
                // "goods" messages carry a whole post. "text" and "system" messages carry text, a
                // subtype and possibly an order. Any other type leaves only the id, type, date and
                // users.
                if(chatItemModel.type.equals("goods")){
                    chatItemModel.postMessage = ParseUtility.postModel(messageObj, TAG);
                }else if(chatItemModel.type.equals("text") || chatItemModel.type.equals("system")){
                    chatItemModel.txtMessage = messageObj.optString("text");
                    chatItemModel.systemMessageType = messageObj.optString("type");

                    // optInt gives 0 when the id is missing. The header's toUser is borrowed only
                    // when its id matches and the message had no to_user object.
                    int pToUserID = messageObj.optInt("to_user_id");
                    if(mChatItemModel != null){
                        if(mChatItemModel.toUser != null){
                            if(mChatItemModel.toUser.id == pToUserID){
                                if(chatItemModel.toUser == null) chatItemModel.toUser = mChatItemModel.toUser;
                            }
                        }
                    }

                    JSONObject orderObj = messageObj.optJSONObject("order");
                    if(orderObj != null){
                        chatItemModel.goodsOrderId = orderObj.optInt("id");
                        chatItemModel.goodsOrderStatue = orderObj.optString("status");
                    }
                }
            }

        }catch (Exception e){
            MLog.e(TAG + ", getChatItemModel e=" + e.getMessage());
        }

        return chatItemModel;
    }

    /**
     * add model after chat message created
     * @param response jsonObject
     */
    @SuppressLint("NotifyDataSetChanged")
    private void createdMessage(JSONObject response){
        // Adds the server's copy of a sent message at the end of the list and scrolls to it.
        MLog.h(TAG + ", createdMessage start...");
        if(response == null) {
            MLog.e(TAG + ", createdMessage : jsonObject is null");
            return;
        }

        ChatItemModel chatItemModel = getChatItemModel(response);
        if(chatItemModel != null){
            aryChatItems.add(chatItemModel);
            chatListAdapter.notifyItemInserted(aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);

            if(linearLayoutManager != null) {
                if (aryChatItems.size() > 0) {
                    linearLayoutManager.smoothScrollToPosition(recyclerview,
                            null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
                }
            }
        }

        chatChanged = true;
    }

    /**
     * Only a buyer whose goods order is "waiting" gets a menu: position 0 confirms receipt and
     * position 1 asks for a return. Every other case shows nothing.
     */
    private void showMoreGoods(){

        if(isSeller == false) {
            if (mChatItemModel.goodsOrderStatue != null) {
                if(mChatItemModel.goodsOrderStatue.equals("waiting") ) {

                    mAlertView = new AlertView(this,
                            new String[]{getString(R.string.confirm_item)},
                            new String[]{getString(R.string.return_item)},
                            (o, position) -> {
                                if (position == 0) {
                                    onClickGoodsConfirm(mChatItemModel.goodsOrderId);
                                } else if (position == 1) {
                                    onClickGoodsReturn(mChatItemModel.goodsOrderId);
                                }
                            });
                    mAlertView.show();
                    mAlertView.setCancelable(true);
                }
            }
        }

    }

    /**
     * A seller gets insight and the post gallery. A buyer who has paid gets download and rate; one
     * who has not gets buy, which starts an invoice.
     */
    private void showMoreDigitalGoods(){
        PostsModel postsModel = mChatItemModel.postMessage;
        if(isSeller){
            mAlertView = new AlertView(this,
                    new String[]{getString(R.string.insight), getString(R.string.goods_gallery)},
                    null,
                    (o, position) -> {
                        if(position == 0){
                            if(postsModel.commerceModel != null) {
                                // Insight opens only for posts that carry commerce data.
                                Utility.showPromotionEngageDetailDialog(this, postsModel, getSupportFragmentManager());
                            }
                        }else if(position == 1){
                            Intent intent = new Intent(this, PostListActivity.class);
                            intent.putExtra("activity_type", "display_one_post");
                            if(postsModel != null) {
                                intent.putExtra("post_id", postsModel.id);
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
            });

        }else{

            if(isBought){
                mAlertView = new AlertView(this, new String[]{
                        getString(R.string.download_item),
                        getString(R.string.rate_this_item)},
                        null,
                        (o, position) -> {
                            if(position == 0){
                                // Download first goes through the storage permission check, which
                                // starts the download itself once permission is granted.
                                permissionCheck(mChatItemModel);
                            }else if(position == 1){
                                if (mChatItemModel != null) {
                                    if (mChatItemModel.postMessage != null) {
                                        Utility.showDigitalGoodsFeedbackDialog(ChatChatRoomActivity.this, mChatItemModel.postMessage, getSupportFragmentManager());
                                    }
                                }
                            }
                        });

            }else{
                mAlertView = new AlertView(this, new String[]{
                        getString(R.string.buy_item_small)},
                        null,
                        (o, position) -> {
                            if(position == 0){
                                putGoodsInvoice(mChatItemModel);
                            }
                        });
            }
        }

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Index 1 is the second button, labelled ok. succeeded() has no case for
     * REQUEST_POST_RETURN_GOODS, so the reply itself changes nothing on screen.
     */
    private void onClickGoodsReturn(int orderId){
        AlertHorizontalDialog dialog =new AlertHorizontalDialog(ChatChatRoomActivity.this,
                null,
                getString(R.string.return_goods_order_message),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain){
            @Override
            public void onClickButton(int index) {
                if(index == 1){
                    requestType = REQUEST_POST_RETURN_GOODS;
                    String pAccessToken = Utility.getReadPref(ChatChatRoomActivity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postReturnGoods(ChatChatRoomActivity.this, ChatChatRoomActivity.this, pAccessToken, orderId);
                }

                // Either button closes the dialog.
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Same dialog flow as a return. The REQUEST_POST_CONFIRM_GOODS case in succeeded() is empty,
     * so only the request is sent.
     */
    private void onClickGoodsConfirm(int orderId){
        AlertHorizontalDialog dialog =new AlertHorizontalDialog(this,
                null,
                getString(R.string.confirm_goods_order_message),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain){
            @Override
            public void onClickButton(int index) {
                if(index == 1){
                    requestType = REQUEST_POST_CONFIRM_GOODS;
                    String pAccessToken = Utility.getReadPref(ChatChatRoomActivity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postConfirmGoods(ChatChatRoomActivity.this, ChatChatRoomActivity.this, pAccessToken, orderId);
                }

                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * goto long click image view activity
     * @param postsModel goods images
     * @param pAdapterPosition index of the image
     */
    private void showGoodsImage(PostsModel postsModel, int pAdapterPosition){
        // Opens one media item of the post full screen. The adapter position is used as the index
        // into aryMedia, and an index past the end only logs.
        if(postsModel == null){
            MLog.e(TAG + ", showGoodsImage postModel is null");
            return;
        }

        if(postsModel.aryMedia == null || postsModel.aryMedia.size() <= pAdapterPosition){
            MLog.e(TAG + ", showGoodsImage. postsModel.aryMedia is null or postsModel.aryMedia.size()=" + (postsModel.aryMedia == null ? 0 : postsModel.aryMedia.size() + ", index=") + pAdapterPosition);
            return;
        }

        // Wider than tall means rotated. For example, 1920 by 1080 gives true.
        boolean isRotate = postsModel.aryMedia.get(pAdapterPosition).width > postsModel.aryMedia.get(pAdapterPosition).height;

        Intent intent = new Intent(this, LongClickImageViewActivity.class);
        intent.putExtra("is_purchased", true);
        intent.putExtra("is_rotate", isRotate);
        intent.putExtra("image_path", postsModel.aryMedia.get(pAdapterPosition).s3ld);
        intent.putExtra("original_width", postsModel.aryMedia.get(pAdapterPosition).originalWidth);
        intent.putExtra("original_height", postsModel.aryMedia.get(pAdapterPosition).originalHeight);

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        leaveSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set elsewhere once a goods order is created. It is cleared before the dialog
        // is shown, so the thank-you appears once per order.
        if(Constants.isGoodsOrderCreated){
            Constants.isGoodsOrderCreated = false;
            AlertVerticalDialog dialog =new AlertVerticalDialog(ChatChatRoomActivity.this,
                    getString(R.string.thank_you),
                    getString(R.string.payment_successfull),
                    null,
                    getString(R.string.ok),
                    R.color.colorMain,
                    R.color.colorMain){
                @Override
                public void onClickButton(int index) {
                    dismiss();
                }
            };
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            dialog.show();
        }

        // Redraws the first row, which is the room header once the whole history has loaded. For
        // example, this shows an order state that changed while another screen was open.
        if(aryChatItems.size() > 0){
            chatListAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Handles a "new_message" event on the UI thread. Messages for other rooms are dropped. From
     * the other user, every message is appended. From the current user, only system messages are
     * appended, because that user's own text is already added by createdMessage(). System messages
     * also update the header's purchase or order state.
     */
    private final Emitter.Listener onReceivedNewMsg = new Emitter.Listener() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void call(final Object... args) {
            MLog.h(TAG + ", onReceivedNewMsg");
            runOnUiThread(() -> {
                if (args == null || args.length <= 0) {
                    return;
                }

                JSONObject jsonObject = (JSONObject) args[0];
                if (jsonObject == null) {
                    return;
                }
                try {
                    JSONObject messageObj = (JSONObject) jsonObject.get("message");
                    int roomId = messageObj.getInt("room_id");
                    // A message for another room is ignored before any state changes, chatChanged
                    // included.
                    if(roomId != mRoomID) return;

                    int fromId = messageObj.getInt("from_id");
                    // The sender is compared with the user id stored under "id".
                    if(fromId != Utility.getReadPref(ChatChatRoomActivity.this).getIntValue("id")){
                        ChatItemModel model = getChatItemModel(jsonObject.getJSONObject("message"));
                        aryChatItems.add(model);

                        if(model.type.equals("system") && mChatItemModel != null){
                            // idx is -1 until the header row is in the list, which happens only
                            // after the oldest page has loaded. Until then a system message
                            // neither updates the header nor sets isBought.
                            int idx = aryChatItems.indexOf(mChatItemModel);
                            if(mChatItemModel.postMessage != null && mChatItemModel.postMessage.type.equals("digital_goods") && idx != -1){
                                if(mChatItemModel.postMessage.invoiceModel == null) mChatItemModel.postMessage.invoiceModel = new InvoiceModel();
                                mChatItemModel.postMessage.invoiceModel.status = "accepted";
                                isBought = true;
                                chatListAdapter.notifyItemChanged(idx);
                            }else if(mChatItemModel.postMessage != null && mChatItemModel.postMessage.type.equals("goods") && idx != -1){
                                // systemMessageObj is the same "message" object as messageObj; the
                                // order sits in its nested "message" object.
                                JSONObject systemMessageObj = jsonObject.optJSONObject("message");
                                if(systemMessageObj != null){
                                    JSONObject contentObj = systemMessageObj.optJSONObject("message");
                                    if(contentObj != null){
                                        JSONObject orderObj = contentObj.optJSONObject("order");
                                        if(orderObj != null){
                                            mChatItemModel.goodsOrderId = orderObj.optInt("id");
                                            mChatItemModel.goodsOrderStatue = orderObj.optString("status");
                                        }else{
                                            // A system message with no order clears the order, so
                                            // showMoreGoods() then shows nothing.
                                            mChatItemModel.goodsOrderId = 0;
                                            mChatItemModel.goodsOrderStatue = null;
                                        }

                                        chatListAdapter.notifyItemChanged(idx);

                                    }
                                }
                            }
                        }

                        // Redraws the whole list, since both the appended row and possibly the
                        // header changed.
                        chatListAdapter.notifyDataSetChanged();

                        if (linearLayoutManager != null) {
                            if (aryChatItems.size() > 0) {
                                linearLayoutManager.smoothScrollToPosition(recyclerview,
                                        null, aryChatItems.size() - 1);
                            }
                        }

                    }else{
                        // The current user's text messages are skipped here; only their system
                        // messages are added.
                        ChatItemModel model = getChatItemModel(jsonObject.getJSONObject("message"));
                        if(model != null){
                            if(model.type.equals("system")){
                                aryChatItems.add(model);

                                if(chatListAdapter != null){
                                    chatListAdapter.notifyDataSetChanged();
                                }

                                if(linearLayoutManager != null) {
                                    if (aryChatItems != null) {
                                        if (aryChatItems.size() > 0) {
                                            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Set for every message of this room, including the current user's skipped
                    // texts.
                    chatChanged = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            // Logs as soon as the work is posted, before the runnable has run.
            MLog.h(TAG + ", onReceivedNewMsg after...");
        }
    };

    /**
     * The connection handlers only log.
     */
    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> Log.e("socket--","connected"));
        }
    };

    private final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> Log.e("socket--","disconnected"));
        }
    };

    private final Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> Log.e("socket--","error"));
        }
    };

    private final Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> Log.e("socket--","onConnectTimeout"));
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MLog.h(TAG + ", onPause()");
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first, and the screen stays; only a second back press leaves.
        if(mAlertView != null) {
            if (mAlertView.isShowing()) {
                mAlertView.dismiss();
                return;
            }
        }
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (v == img_sendMessage) {
            if(Utils.isEmpty(edt_message.getText().toString())) return;
            // Keep the typed text when the message cannot be sent.
            if(!Utility.isOnNetwork(this)) return;
            showKeyboard(false);
            // The text is read before the field is cleared. Clearing also fires the text watcher,
            // which disables the button as well.
            postMessage(edt_message.getText() + "");
            edt_message.setText("");
            img_sendMessage.setEnabled(false);
            img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
        } else if (v == img_more) {
            MLog.h(TAG + ", onClick...");
            if(mAlertView != null){
                if(mAlertView.isShowing()){
                    MLog.h(TAG + ", onClick mAlertView isShowing. just return!");
                    return;
                }
            }
            // The menus act on the room header, which is not there before the history loads.
            if(mChatItemModel == null) return;

            // Any other room type does nothing here.
            if(mChatRoomType.equals("digital_goods")){
                showMoreDigitalGoods();
            }else if(mChatRoomType.equals("goods")){
                showMoreGoods();
            }
        }
    }

    @Override
    public void onClickBuyItem(ChatItemModel chatItemModel) {
        // Stores the clicked item so that, after a token refresh, the invoice retry in succeeded()
        // uses the same item.
        mChatItemModel = chatItemModel;
        putGoodsInvoice(chatItemModel);
    }

    @Override
    public void onClickGoodsBuyItem(ChatItemModel chatItemModel) {
        // Builds a checkout prompt from the goods price. Ok opens PIN entry, passing the action as
        // comma-joined text.
        if(chatItemModel == null) {
            MLog.e(TAG + ", onClickGoodsBuyItem : chatItemModel is null");
        }

        String message = getString(R.string.checkout) + " " + chatItemModel.postMessage.goodsModel.price + " " + getString(R.string.pib) + " " + getString(R.string.to_buy_goods);

        AlertHorizontalDialog dialog =new AlertHorizontalDialog(this,
                null,
                message,
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain){
            @Override
            public void onClickButton(int index) {
                if(index == 1){
                    Intent intent = new Intent(ChatChatRoomActivity.this, WalletPinCodeRegisterActivity.class);
                    // For example, post 42 at price 300 gives
                    // "request_create_goods_order,42,300,pib".
                    intent.putExtra("type_action", "request_create_goods_order," + chatItemModel.postMessage.id + "," + chatItemModel.postMessage.goodsModel.price + ",pib");

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void onClickDownload(ChatItemModel chatItemModel, int pAdapterPosition) {
        if(chatItemModel == null) {
            MLog.e(TAG + ", onClickDownload : chatItemModel is null");
        }

        // mChatItemModel is replaced so that onRequestPermissionsResult() and a retry after token
        // refresh download this item.
        mPostID = chatItemModel.postMessage.id;
        mChatItemModel = chatItemModel;
        if(chatItemModel.postMessage.commerceModel.isDownloadable){
            permissionCheck(chatItemModel);
        }else{
            showGoodsImage(chatItemModel.postMessage, pAdapterPosition);
        }
    }

    @Override
    public void OnClickUserAvatar(int pUserId, String pUserName) {
        // Opens the tapped user's profile by name and id.
        Intent intent = new Intent(this, ProfileFirstActivity.class);
        intent.putExtra("username", pUserName);
        intent.putExtra("userid", pUserId);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickApproveReturn(int orderId) {
        AlertHorizontalDialog dialog =new AlertHorizontalDialog(ChatChatRoomActivity.this,
                null,
                getString(R.string.approve_goods_order_message),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain){
            @Override
            public void onClickButton(int index) {
                if(index == 1){
                    requestType = REQUEST_POST_APPROVE_RETURN_GOODS;
                    String pAccessToken = Utility.getReadPref(ChatChatRoomActivity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postApproveReturnGoods(ChatChatRoomActivity.this, ChatChatRoomActivity.this, pAccessToken, orderId);
                }

                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means objResult is the reply to the request named by requestType. Otherwise
        // it is a refreshed token, and the request is sent again.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_CHAT_HISTORY:
                    parseChatItemData(objResult);
                    break;
                case REQUEST_GET_ALL_MESSAGES:
                    // Starts history from mCurrentPage, which is 1 on first load.
                    getChatHistory(mRoomID, mCurrentPage);
                    // A listener is added for every reply of this kind. Dragging while row 0 is
                    // fully visible and isLoadMore is set asks for page mCurrentPage + 1; for
                    // example, page 2 follows page 1.
                    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                if(isLoadMore){
                                    getChatHistory(mRoomID, mCurrentPage + 1);
                                }
                            }
                        }

                    });
                    break;
                case REQUEST_PUT_GOODS_INVOICE:
                    if(objResult != null){
                        // The invoice id goes into the PIN screen's action, for example
                        // "request_accept_invoice,77" for id 77.
                        final int invoiceID = objResult.optInt("id");

                        String message = getString(R.string.checkout) + " " + mPrice + " " + getString(R.string.pib) + "\n@" + mUsername + " " + getString(R.string.to_buy_this_item);

                        AlertHorizontalDialog dialog =new AlertHorizontalDialog(this,
                                null,
                                message,
                                getString(R.string.cancel),
                                getString(R.string.ok),
                                R.color.colorMain,
                                R.color.colorMain){
                            @Override
                            public void onClickButton(int index) {
                                if(index == 1){
                                    Intent intent = new Intent(ChatChatRoomActivity.this, WalletPinCodeRegisterActivity.class);
                                    intent.putExtra("type_action", "request_accept_invoice," + invoiceID);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }

                                dismiss();
                            }
                        };
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        }
                        dialog.show();

                    }
                    break;
                case REQUEST_POST_DIGITAL_GOODS_ROOM:
                case REQUEST_POST_GOODS_ROOM:
                    // Both room kinds share the parsing, which then loads the messages.
                    parseRoomData(objResult);
                    break;
                case REQUEST_POST_CONFIRM_GOODS:
                    break;
                case REQUEST_DOWNLOAD_DIGITAL_GOODS:
                    break;
            }
        }else{
            // Only the kinds with a call below are sent again after the token is saved. The
            // confirm case is empty, and the return and approve kinds have no case.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_CHAT_HISTORY:
                    // mCurrentPage already holds the page that was asked for, so the same page is
                    // requested again.
                    getChatHistory(mRoomID, mCurrentPage);
                    break;
                case REQUEST_GET_ALL_MESSAGES:
                    getAllMessage();
                    break;
                case REQUEST_PUT_GOODS_INVOICE:
                    putGoodsInvoice(mChatItemModel);
                    break;
                case REQUEST_POST_DIGITAL_GOODS_ROOM:
                    postDigitalGoodsRoom(mPostID);
                    break;
                case REQUEST_POST_GOODS_ROOM:
                    postGoodsRoom(mPostID);
                    break;
                case REQUEST_POST_CONFIRM_GOODS:
                    break;
                case REQUEST_DOWNLOAD_DIGITAL_GOODS:
                    downloadCommerce(mChatItemModel);
                    break;
            }
        }
    }

    @Override
    public void failed(String error, int errorCode) {
        // A failed older page is asked for again on the next drag.
        if(REQUEST_GET_CHAT_HISTORY.equals(requestType) && mCurrentPage > 1) {
            mCurrentPage--;
            isLoadMore = true;
        }
        Utility.parseError(this, error);
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * check permission
     */
    private void permissionCheck(ChatItemModel chatItemModel){
        // Which permission is checked depends on the SDK level: below 29, write storage; from 29
        // to 32, read storage; from 33, the image, video and audio permissions one after another.
        // Each missing permission is requested and the method returns. When all are held, the
        // download starts at once.
        if(chatItemModel == null) {
            MLog.e(TAG + ", permissionCheck : chatItemModel is null");
            return;
        }

        if(Build.VERSION.SDK_INT < 29){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        }else if(Build.VERSION.SDK_INT < 33){
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        }else{
            if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }

            if (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }

            if (checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, REQUEST_CODE_PERMISSION_GRANTED);
                return;
            }
        }

        downloadCommerce(chatItemModel);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any grant goes straight to the download without re-checking the remaining media
        // permissions. A denial downloads nothing.
        if(requestCode == REQUEST_CODE_PERMISSION_GRANTED && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadCommerce(mChatItemModel);
        }
    }

    @Override
    public void DownloadSuccess(byte[] response) {
        if(response == null || response.length <= 0){
            MLog.e(TAG + ", DownloadSuccess : response is null");
            return;
        }

        try {
            InputStream pInputStream = new ByteArrayInputStream(response);

            File file = new File(ChatChatRoomActivity.this.getFilesDir() + "/PIBBLE");

            if (!file.exists()) {
                // The toast shows only when the folder is newly made.
                if(file.mkdir()){
                    Toast.makeText(ChatChatRoomActivity.this, "make PIBBLE folder", Toast.LENGTH_SHORT).show();
                }
            }

            // Named by the current time in milliseconds, so each download gets a new file.
            File zipFile = new File(file, System.currentTimeMillis() + ".zip");

            // try-with-resources closes the file stream even when a write fails.
            try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(zipFile))) {
                byte buffer[] = new byte[1024];
                int nRead = 0;
                while ((nRead = pInputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, nRead);
                }

                outStream.flush();
            }
            pInputStream.close();

            if(zipFile.exists()) {

                hideHUD();

                // The zip is shared as a content URI of the app's FileProvider, which the chosen
                // app is allowed to read.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", zipFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/zip");
                startActivity(Intent.createChooser(intent, "share"));
            }

        } catch (IOException e) {
            e.printStackTrace();
            hideHUD();
            Toast.makeText(ChatChatRoomActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void DownloadFailed(String error) {
        hideHUD();
        Utility.parseError(this, error);
    }
}
