/*
 * Runs one chat room screen. It loads the room's history page by page over HTTP, takes new
 * messages live from a socket.io connection, sends typed text, and drives buying, downloading,
 * confirming and returning goods tied to the room's post. Each HTTP call except text sends sets
 * requestType first and passes the activity as listener, so succeeded() and failed() choose their
 * handling from whichever type was set last. An expired token is refreshed first, and the same
 * request is sent again from the refresh reply. aryChatItems is the one list shared by the
 * adapter, the socket handler and the history parser, and the room's post is put at its top once a
 * page shorter than 15 arrives.
 */
package com.star.pibbledev.chatroom.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.Chat_ChatList_Adapter;
import com.star.pibbledev.main_A_home.imagedetail.LongClickImageView_Activity;
import com.star.pibbledev.main_D_profile.activity.Profile_First_Activity;
import com.star.pibbledev.main_E_more.setting.D_promotions_n_funding.activity.Setting_Promotions_Activity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.customview.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.global.model.ChatItemModel;
import com.star.pibbledev.services.global.model.InvoiceModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.DownloadListener;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.wallet.H_PinCode.Wallet_PinCode_Register_Activity;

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

public class Chat_ChatRoom_Activity extends BaseActivity implements View.OnClickListener, RequestListener,
        Chat_ChatList_Adapter.GoodsListener, DownloadListener {

    ImageButton img_back;
    ImageButton img_more;
    ImageButton img_sendMessage;

    TextView txt_name;

    EditText edt_message;

    RecyclerView recyclerview;

    AlertView mAlertView;

    private LinearLayoutManager linearLayoutManager;
    private Chat_ChatList_Adapter chatListAdapter;

    /**
     * Tags for requestType. succeeded() switches on them to parse a reply or, after a token
     * refresh, to resend the matching request.
     */
    private static final String REQUEST_GET_ALL_MESSAGES = "request_get_all_messages";
    private static final String REQUEST_POST_GOODS_ROOM = "request_post_goods_room";
    private static final String REQUEST_POST_DIGITAL_GOODS_ROOM = "request_post_digital_goods_room";
    private static final String REQUEST_GET_CHAT_HISTORY = "request_get_chat_history";
    private static final String REQUEST_PUT_GOODS_INVOICE = "request_put_goods_invoice";
    private static final String REQUEST_DOWNLOAD_DIGITAL_GOODS = "request_download_digital_goods";
    private static final String REQUEST_POST_CONFIRM_GOODS = "request_post_confirm_goods";
    private static final String REQUEST_POST_RETURN_GOODS = "request_post_return_goods";
    private static final String REQUEST_POST_APPROVE_RETURN_GOODS = "request_post_approve_return_goods";

    /**
     * Type of the last HTTP request sent with this activity as listener. It is a single field, so
     * each reply is paired with whichever request set it most recently.
     */
    private String requestType;

    /**
     * History page last asked for, starting at 1. getChatHistory sets it before the call, and
     * failed() steps it back by one when a later page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Room kind from the intent. "normal_room" hides the menu button, while "digital_goods_room"
     * and "goods_ROOM" pick which menu opens and which room request is sent from the home page.
     */
    private String mChatRoomType;
    /**
     * mRoomID comes from the intent's "id" and is replaced by the room id returned to
     * parseRoomData; socket messages for any other room are dropped. mPrice is kept by
     * putGoodsInvoice for the checkout dialog text.
     */
    private int mRoomID, mPostID, mPrice;
    /**
     * The room's post header item. The menus, the socket handler and the token-refresh retries of
     * invoice and download read it, while parseRoomData, parseChatItemData, onClickBuyItem and
     * onClickDownload replace it.
     */
    private ChatItemModel mChatItemModel;
    /**
     * First other user seen, taken from the post author or from a message sender whose username is
     * not the own one. Messages without a from_user get it as their sender.
     */
    private UserModel mTempUserModel;
    private String mUsername;
    /**
     * True when the intent's username equals the own stored username, or when the screen was
     * opened from RoomsInGroupActivity. It picks the seller or buyer menus.
     */
    private boolean isSeller;
    /**
     * Set only when a system message arrives for a digital goods header. It switches the buyer
     * menu from buy to download and rate.
     */
    private boolean isBought = false;
    /**
     * True after a full page of 15 messages, meaning older ones may remain. The scroll listener
     * clears it before asking for the next page, so one drag sends at most one request.
     */
    private boolean isLoadMore = false;
    /**
     * One-shot gate for the image viewer. onResume sets it and showGoodsImage clears it, so
     * repeated taps open at most one viewer until this screen resumes.
     */
    private boolean isImageLongClicked;
    /**
     * Text of the last send, kept so messageListener can resend exactly it after a token refresh.
     */
    private String mPendingMessage;

    /**
     * Messages in display order, oldest at index 0. The adapter draws from this same list, so
     * every change here is followed by a matching notify call.
     */
    private final ArrayList<ChatItemModel> aryChatItems = new ArrayList<>();

    private ImageLoader imageLoader;

    // -------- socket handler ----------------//
    private Socket mSocket;

    /**
     * socket.io calls its listeners off the main thread, so each one hops to it with
     * runOnUiThread. The four connection listeners only log.
     */
    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> {
                Log.e("socket--", "connected");
            });
        }
    };

    private final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> {
                Log.e("socket--", "disconnected");
            });
        }
    };

    private final Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> {
                Log.e("socket--", "error");
            });
        }
    };

    private final Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> {
                Log.e("socket--", "onConnectTimeout");
            });
        }
    };

    /**
     * Handles a pushed message. args[0] is the payload, whose "message" object carries room_id,
     * from_id and the message body.
     */
    private final Emitter.Listener onReceivedNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(() -> {
                JSONObject jsonObject = (JSONObject) args[0];

                try {
                    JSONObject jsonMsg = (JSONObject) jsonObject.get("message");
                    int roomId = jsonMsg.getInt("room_id");
                    // Messages whose room_id is not this room's id are ignored.
                    if(roomId != mRoomID) return;

                    int userId = jsonMsg.getInt("from_id");
                    int myId = Utility.getReadPref(Chat_ChatRoom_Activity.this).getIntValue("id");

                    // Messages from others are appended. Own text messages are skipped here
                    // because createdMessage already appended them from the send reply, but own
                    // system messages are still shown in the else branch.
                    if (userId != myId) {
                        ChatItemModel newItem = getChatItemModel(jsonObject.getJSONObject("message"));
                        aryChatItems.add(newItem);

                        // A system message from the other side updates the header in place. For
                        // digital goods it marks the invoice accepted and enables the bought menu.
                        // For goods it copies the order id and status from message.message.order,
                        // or clears them when no order is given.
                        if (newItem.type.equals("system") && mChatItemModel != null) {
                            // indexOf gives -1 when the header is not found in the list, and then
                            // the header is left as it is.
                            int index = aryChatItems.indexOf(mChatItemModel);
                            if (mChatItemModel.postMessage != null && mChatItemModel.postMessage.type.equals("digital_goods")
                                    && index != -1) {
                                if (mChatItemModel.postMessage.invoiceModel == null) {
                                    mChatItemModel.postMessage.invoiceModel = new InvoiceModel();
                                }
                                mChatItemModel.postMessage.invoiceModel.status = "accepted";
                                isBought = true;
                                chatListAdapter.notifyItemChanged(index);
                            }
                            else if (mChatItemModel.postMessage != null && mChatItemModel.postMessage.type.equals("goods")
                                    && index != -1) {
                                JSONObject msgObject = jsonObject.optJSONObject("message");
                                if(msgObject != null) {
                                    JSONObject jsMessage = msgObject.optJSONObject("message");
                                    if(jsMessage != null) {
                                        JSONObject jsOrder = jsMessage.optJSONObject("order");
                                        if(jsOrder != null) {
                                            int goodsOrderId = jsOrder.optInt("id");
                                            String goodsOrderStatus = jsOrder.optString("status");
                                            mChatItemModel.goodsOrderId = goodsOrderId;
                                            mChatItemModel.goodsOrderStatue = goodsOrderStatus;
                                        }
                                        else {
                                            mChatItemModel.goodsOrderId = 0;
                                            mChatItemModel.goodsOrderStatue = null;
                                        }

                                        chatListAdapter.notifyItemChanged(index);
                                    }
                                }
                            }
                        }

                        // notifyDataSetChanged covers both the appended item and any header
                        // change. The scroll then keeps the newest message in view.
                        chatListAdapter.notifyDataSetChanged();
                        linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                    }
                    else {
                        ChatItemModel newItem = getChatItemModel(jsonObject.getJSONObject("message"));
                        if (newItem.type.equals("system")) {
                            aryChatItems.add(newItem);
                            chatListAdapter.notifyDataSetChanged();
                            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_chatroom);
        setLightStatusBar();

        // The socket is opened before the views and intent extras are read, and it is closed again
        // in onDestroy.
        initSocket();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_more = findViewById(R.id.img_more);
        img_more.setOnClickListener(this);
        img_sendMessage = findViewById(R.id.img_sendMessage);
        img_sendMessage.setOnClickListener(this);

        txt_name = findViewById(R.id.txt_name);
        edt_message = findViewById(R.id.edt_message);

        // post_id is used to request the goods room, and id is the room id of an existing room.
        // Both are 0 when missing.
        mPostID = getIntent().getIntExtra("post_id", 0);
        mRoomID = getIntent().getIntExtra("id", 0);
        mChatRoomType = getIntent().getStringExtra("type");
        mUsername = getIntent().getStringExtra("username");
        String targetFragment = getIntent().getStringExtra("target");

        if(mChatRoomType != null && mChatRoomType.equals("normal_room")) {
            img_more.setVisibility(View.GONE);
        }

        if(mUsername != null) {
            txt_name.setText(mUsername);
            String myUsername = Utility.getReadPref(this).getStringValue("username");
            isSeller = mUsername.equals(myUsername);
        }

        // Coming from HomepageFragment there is no room id yet, so a room is requested for the
        // post and parseRoomData then loads its messages. From any other target the room id is
        // known and messages load at once. With no target extra nothing is requested.
        if(targetFragment != null) {
            if(targetFragment.equals("HomepageFragment")) {
                if(mChatRoomType != null) {
                    if(mChatRoomType.equals("digital_goods_room")) {
                        postDigitalGoodsRoom(mPostID);
                    }
                    else if(mChatRoomType.equals("goods_ROOM")) {
                        postGoodsRoom(mPostID);
                    }
                }
            }
            else {
                getAllMessage();

                if(targetFragment.equals("RoomsInGroupActivity")) {
                    // From RoomsInGroupActivity the user is treated as the seller, whatever the
                    // username check gave.
                    isSeller = true;
                }
            }
        }

        imageLoader = ImageLoader.getInstance();
        // isSeller is a boolean passed by value, so the adapter keeps the value it has at this
        // point. Adapter taps come back through setClickListener.
        chatListAdapter = new Chat_ChatList_Adapter(this, aryChatItems, imageLoader, isSeller);
        chatListAdapter.setClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(false);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(chatListAdapter);

        // When the list's bottom edge moves up, as when the soft keyboard opens, the last message
        // is scrolled back into view after 100 ms.
        recyclerview.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom < oldBottom) {
                recyclerview.postDelayed(() -> {
                    // Guards against an empty list, where size() - 1 would be -1.
                    if (aryChatItems.size() > 0) {
                        linearLayoutManager.smoothScrollToPosition(
                                recyclerview, null, aryChatItems.size() - 1);
                    }
                }, 100);
            }
        });

        edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the box has text, so an empty message
                // cannot be sent with it.
                if(s.length() > 0) {
                    img_sendMessage.setImageResource(R.drawable.icon_comment_send_blue);
                    img_sendMessage.setEnabled(true);
                }
                else {
                    img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
                    img_sendMessage.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The access token is carried in the query string of the socket address. A malformed address
     * throws URISyntaxException, which is rethrown unchecked, so onCreate fails.
     */
    private void initSocket() {
        try {
            mSocket = IO.socket(String.format("%s?token=%s", "https://api.chat-backend.example/",
                    Utility.getReadPref(this).getStringValue("access_token")));
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onConnectTimeout);
            // new_message is the only event that changes the list.
            mSocket.on("new_message", onReceivedNewMsg);
            mSocket.connect();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Disconnects, then removes the five listeners registered in initSocket.
     */
    private void leaveSocket() {
        mSocket.disconnect();
        mSocket.off("connect");
        mSocket.off("disconnect");
        mSocket.off("connect_error");
        mSocket.off("connect_timeout");
        mSocket.off("new_message");
    }

    /**
     * Calls the all-messages endpoint. succeeded() does not read its reply body; it loads history
     * page mCurrentPage and adds the paging scroll listener. With an expired token a refresh is
     * asked for instead, and succeeded() sends this request again from the refresh reply.
     */
    private void getAllMessage() {
        requestType = REQUEST_GET_ALL_MESSAGES;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getAllMessages(this, this, accessToken, mRoomID);
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Sends the goods room request for a post. The reply's room is read by parseRoomData, which
     * takes its id and then loads messages.
     */
    private void postGoodsRoom(int postID) {
        requestType = REQUEST_POST_GOODS_ROOM;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().postGoodsRoom(this, this, accessToken, postID);
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Same as postGoodsRoom for a digital goods room, with the same reply handling.
     */
    private void postDigitalGoodsRoom(int postID) {
        requestType = REQUEST_POST_DIGITAL_GOODS_ROOM;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().postDigitalGoodsRoom(this, this, accessToken, postID);
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Asks for one page of 15 messages. mCurrentPage is set before the call so that failed() can
     * roll it back and a refresh retry asks for the same page.
     */
    private void getChatHistory(int roomID, int currentPage) {
        mCurrentPage = currentPage;
        requestType = REQUEST_GET_CHAT_HISTORY;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().getChatHistory(this, this, accessToken, String.valueOf(roomID), String.valueOf(currentPage), "15");
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Stores the text first, so messageListener can resend exactly it after a refresh reply.
     */
    private void postMessage(String message) {
        mPendingMessage = message;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().postMessage(messageListener, this, accessToken, mRoomID, message);
        }
        else {
            Utility.requestRefreshToken(this, messageListener);
        }
    }

    // Answers a sent message apart from requestType, so that a history page still on its way keeps
    // its own place in succeeded(). Without a live token the reply is the refreshed token, and the
    // message is sent again.
    private final RequestListener messageListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject jsonObject) {
            if(Utility.isLifeToken(Chat_ChatRoom_Activity.this)) {
                createdMessage(jsonObject);
            }
            else {
                Utility.saveRefreshToken(Chat_ChatRoom_Activity.this, jsonObject);
                postMessage(mPendingMessage);
            }
        }

        @Override
        public void succeedGetArray(JSONArray jsonArray) {
        }

        // Reports the error like the activity's failed(), but leaves mCurrentPage and isLoadMore
        // untouched.
        @Override
        public void failed(String error, int errorCode) {
            if(Utility.isLifeToken(Chat_ChatRoom_Activity.this)) {
                Utility.parseError(Chat_ChatRoom_Activity.this, error);
            }
            else {
                Utility.isNetworkOffline(Chat_ChatRoom_Activity.this);
            }
        }
    };

    /**
     * Creates an invoice for the item's digital goods from the post author's uuid, the price,
     * currency "pib" and the post id. It returns without a request when item is null, as when a
     * refresh retry runs before any header exists.
     */
    private void putGoodsInvoice(ChatItemModel item) {
        if(item == null) return;
        mPrice = item.postMessage.commerceModel.price;
        requestType = REQUEST_PUT_GOODS_INVOICE;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().putGoodsInvoice(this, this, accessToken, item.postMessage.userModel.uuid, item.postMessage.commerceModel.price, "pib", "", "digital_goods", item.postMessage.id);
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Shows the progress HUD before the file request. A refresh retry comes back here and shows it
     * again before the real request.
     */
    private void downloadCommerce(ChatItemModel item) {
        if(item == null) return;
        showHUD();

        requestType = REQUEST_DOWNLOAD_DIGITAL_GOODS;

        if(Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            ServerRequest.getSharedServerRequest().downloadDigitalGoods(this, this, accessToken, item.postMessage.id);
        }
        else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Handles the room reply. It takes the room id from room.id, builds a header from room.post,
     * and records the post author as the other user when the author is not the own user. It then
     * loads the messages, and the history reply builds the header again.
     */
    private void parseRoomData(JSONObject jsonObject) {
        if(jsonObject == null) return;
        JSONObject jsRoom = jsonObject.optJSONObject("room");
        if(jsRoom == null) return;

        ChatItemModel chatItem = new ChatItemModel();
        chatItem.id = jsRoom.optInt("id");
        chatItem.type = jsRoom.optString("type");
        // Replaces any id from the intent, so later requests and socket filtering use the room
        // just returned.
        mRoomID = chatItem.id;

        JSONObject jsPost = jsRoom.optJSONObject("post");
        if(jsPost != null) {
            PostsModel post = ParseUtility.postModel(jsPost);
            chatItem.createdAt = post.createdAt;
            chatItem.postMessage = post;
            mChatItemModel = chatItem;

            if(!post.userModel.username.equals(Utility.getReadPref(this).getStringValue("username"))) {
                if(mTempUserModel == null) {
                    mTempUserModel = post.userModel;
                }
            }
        }

        getAllMessage();
    }

    /**
     * Parses one history page. A header is built from room.post on every page, with its goods
     * order and the non-author member as toUser, but it is put into the list only when the page is
     * short, that is when no older messages remain.
     */
    private void parseChatItemData(JSONObject jsonObject) {
        isLoadMore = false;

        ChatItemModel postChatItem = null;

        JSONObject jsRoom = jsonObject.optJSONObject("room");
        if(jsRoom != null) {
            JSONObject jsPost = jsRoom.optJSONObject("post");
            if(jsPost != null) {
                PostsModel post = ParseUtility.postModel(jsPost);
                postChatItem = new ChatItemModel();
                postChatItem.id = jsRoom.optInt("id");
                postChatItem.type = jsRoom.optString("type");
                postChatItem.createdAt = post.createdAt;
                postChatItem.postMessage = post;

                JSONObject jsOrder = jsRoom.optJSONObject("goods_order");
                if(jsOrder != null) {
                    postChatItem.goodsOrderId = jsOrder.optInt("id");
                    postChatItem.goodsOrderStatue = jsOrder.optString("status");
                }

                JSONArray jsMembers = jsRoom.optJSONArray("members");
                if(jsMembers != null) {
                    if (jsMembers.length() > 0) {
                        for (int i = 0; i < jsMembers.length(); i++) {
                            try {
                                JSONObject jsMember = (JSONObject) jsMembers.get(i);
                                if (jsMember != null) {
                                    int memberID = jsMember.optInt("user_id");
                                    // Picks a member whose user_id differs from the post author's
                                    // id. If several do, the last one wins.
                                    if (memberID != post.userModel.id) {
                                        JSONObject jsTargetUser = jsMember.optJSONObject("user");
                                        if (jsTargetUser != null) {
                                            postChatItem.toUser = new UserModel();
                                            postChatItem.toUser.id = jsTargetUser.optInt("id");
                                            postChatItem.toUser.username = jsTargetUser.optString("username");
                                            postChatItem.toUser.avatar = jsTargetUser.optString("avatar");

                                            // optString gives the text "null" for a JSON null
                                            // avatar. avatarTemp then holds the username length
                                            // capped at 14, so "alexander_the_great" with 19
                                            // characters gives 14.
                                            if(postChatItem.toUser.avatar.equals("null")) {
                                                postChatItem.toUser.avatarTemp = Math.min(postChatItem.toUser.username.length(), 14);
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

                mChatItemModel = postChatItem;
            }
        }

        JSONObject jsMessages = jsonObject.optJSONObject("messages");
        // With no messages object the method stops here, so the header is not inserted either.
        if(jsMessages == null) return;
        JSONArray jsItems = jsMessages.optJSONArray("items");

        if(jsItems != null) {
            if(jsItems.length() > 0) {
                int oldCount = aryChatItems.size();

                for(int i = 0; i < jsItems.length(); i++) {
                    try {
                        JSONObject jsItem = (JSONObject) jsItems.get(i);
                        if(jsItem != null) {
                            ChatItemModel addItem = getChatItemModel(jsItem);
                            // Each item goes in at index 0, so the page is reversed and lands
                            // above what is already shown. Items [c, b, a] become a, b, c,
                            // followed by the earlier list.
                            aryChatItems.add(0, addItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Exactly 15 items matches the page size asked for, so another page may exist. A
                // shorter page ends paging.
                if(jsItems.length() == 15) {
                    isLoadMore = true;
                }

                // The inserted count is how much the list grew. The item just after them, which
                // was first before, is redrawn too; after 15 new items it sits at index 15.
                chatListAdapter.notifyItemRangeInserted(0, aryChatItems.size() - oldCount);
                chatListAdapter.notifyItemChanged(aryChatItems.size() - oldCount);

                // Only the first page scrolls to the newest message, so older pages keep the
                // reader's position.
                if(mCurrentPage == 1) {
                    linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                }
            }
        }

        // A short or missing page marks the start of the history, so the post header goes above
        // everything at index 0.
        if(jsItems == null || jsItems.length() < 15) {
            if(postChatItem != null) {
                aryChatItems.add(0, postChatItem);

                chatListAdapter.notifyItemInserted(0);

                if(mCurrentPage == 1) {
                    linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                }
            }
        }
    }

    /**
     * Builds one list item from a message object, used for history items, socket pushes and send
     * replies. Missing ints become 0 and missing strings become empty through the opt calls.
     */
    private ChatItemModel getChatItemModel(JSONObject jsonObject) {
        ChatItemModel chatItem = new ChatItemModel();
        chatItem.id = jsonObject.optInt("id");
        chatItem.type = jsonObject.optString("type");
        chatItem.createdAt = jsonObject.optString("created_at");

        JSONObject jsFromUser = jsonObject.optJSONObject("from_user");
        if(jsFromUser != null) {
            chatItem.fromUser = new UserModel();
            chatItem.fromUser.id = jsFromUser.optInt("id");
            chatItem.fromUser.username = jsFromUser.optString("username");
            chatItem.fromUser.firstName = jsFromUser.optString("first_name");
            chatItem.fromUser.lastName = jsFromUser.optString("last_name");
            chatItem.fromUser.avatar = jsFromUser.optString("avatar");

            // The first sender that is not the own user becomes mTempUserModel, which stands in as
            // sender for messages that lack from_user.
            if(!chatItem.fromUser.username.equals(Utility.getReadPref(this).getStringValue("username"))) {
                if(mTempUserModel == null) {
                    mTempUserModel = chatItem.fromUser;
                }
            }

            if(chatItem.fromUser.avatar.equals("null")) {
                chatItem.fromUser.avatarTemp = Math.min(chatItem.fromUser.username.length(), 14);
            }
        }
        else {
            if(mTempUserModel != null) {
                chatItem.fromUser = mTempUserModel;
            }
        }

        JSONObject jsToUser = jsonObject.optJSONObject("to_user");
        if(jsToUser != null) {
            chatItem.toUser = new UserModel();
            chatItem.toUser.id = jsToUser.optInt("id");
            chatItem.toUser.username = jsToUser.optString("username");
            chatItem.toUser.avatar = jsToUser.optString("avatar");

            if(chatItem.toUser.avatar.equals("null")) {
                chatItem.toUser.avatarTemp = Math.min(chatItem.toUser.username.length(), 14);
            }
        }

        // goods messages carry a post. text and system messages carry the text, a system subtype
        // in message.type, a to_user_id and an optional goods order.
        JSONObject jsMessage = jsonObject.optJSONObject("message");
        if(jsMessage != null) {
            if (chatItem.type.equals("goods")) {
                PostsModel post = ParseUtility.postModel(jsMessage);
                chatItem.postMessage = post;
            }
            else if(chatItem.type.equals("text") || chatItem.type.equals("system")) {
                chatItem.txtMessage = jsMessage.optString("text");
                chatItem.systemMessageType = jsMessage.optString("type");
                int toUserID = jsMessage.optInt("to_user_id");
                // When the message has no to_user but its to_user_id matches the header's toUser,
                // that user object is reused.
                if(mChatItemModel != null && mChatItemModel.toUser != null) {
                    if (mChatItemModel.toUser.id == toUserID && chatItem.toUser == null) {
                        chatItem.toUser = mChatItemModel.toUser;
                    }
                }

                JSONObject jsGoodsOrder = jsMessage.optJSONObject("order");
                if(jsGoodsOrder != null) {
                    int goodsOrderId = jsGoodsOrder.optInt("id");
                    String goodsOrderStatus = jsGoodsOrder.optString("status");

                    chatItem.goodsOrderId = goodsOrderId;
                    chatItem.goodsOrderStatue = goodsOrderStatus;
                }
            }
        }

        return chatItem;
    }

    /**
     * Appends the server's copy of a sent message at the bottom. The socket handler skips own text
     * messages, so this is where they appear.
     */
    private void createdMessage(JSONObject jsonObject) {
        ChatItemModel chatItem = getChatItemModel(jsonObject);
        aryChatItems.add(chatItem);
        chatListAdapter.notifyItemInserted(aryChatItems.size() - 1);

        linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
    }

    /**
     * Buyer menu for a goods room, offered only while the order status is "waiting". Position 0
     * confirms and position 1 returns the order, both by the header's goodsOrderId; sellers and
     * other statuses get no menu.
     */
    private void showMoreGoods() {
        if(!isSeller && mChatItemModel.goodsOrderStatue != null) {
            if(mChatItemModel.goodsOrderStatue.equals("waiting")) {
                mAlertView = new AlertView(null, null,
                        getString(R.string.cancel), new String[]{getString(R.string.confirm_item)}, new String[]{getString(R.string.return_item)}, this, AlertView.Style.ActionSheet, (o, position) -> {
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

    /**
     * Digital goods menu in three variants. The seller gets insight and a gallery view of this
     * post, a buyer who has bought gets download and rating, and any other buyer gets buy, which
     * starts an invoice.
     */
    private void showMoreDigitalGoods() {
        PostsModel post = mChatItemModel.postMessage;

        if(isSeller) {
            mAlertView = new AlertView(null, null,
                    getString(R.string.cancel), new String[]{getString(R.string.insight), getString(R.string.goods_gallery)}, null, this, AlertView.Style.ActionSheet, (o, position) -> {
                if (position == 0) {
                    if (post.goodsModel != null) {
                        // Insight opens only when the post has a goods model.
                        Utility.showPromotionEngageDetailDialog(this, post, getSupportFragmentManager());
                    }
                } else if (position == 1) {
                    Intent intent = new Intent(this, Setting_Promotions_Activity.class);
                    intent.putExtra("activity_type", "display_one_post");
                    intent.putExtra("post_id", post.id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }
        else {
            if(isBought) {
                mAlertView = new AlertView(null, null,
                        getString(R.string.cancel), new String[]{getString(R.string.download_item), getString(R.string.rate_this_item)}, null, this, AlertView.Style.ActionSheet, (o, position) -> {
                    if (position == 0) {
                        permissionCheck(mChatItemModel);
                    } else if (position == 1) {
                        if (mChatItemModel != null && mChatItemModel.postMessage != null) {
                            Utility.showDigitalGoodsFeedbackDialog(this, imageLoader, mChatItemModel.postMessage, getSupportFragmentManager());
                        }
                    }
                });
            }
            else {
                mAlertView = new AlertView(null, null,
                        getString(R.string.cancel), new String[]{getString(R.string.buy_item_small)}, null, this, AlertView.Style.ActionSheet, (o, position) -> {
                    if(position == 0) {
                        putGoodsInvoice(mChatItemModel);
                    }
                });
            }
        }

        mAlertView.show();
        mAlertView.setCancelable(true);
    }

    /**
     * Asks for confirmation, then posts the return; btnType 1 is the OK button. succeeded() has no
     * case for this type, so its reply changes nothing on this screen.
     */
    private void onClickGoodsReturn(int orderId) {
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null,
                getString(R.string.return_goods_order_message), getString(R.string.cancel), getString(R.string.ok),
                R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int btnType) {
                if(btnType == 1) {
                    requestType = REQUEST_POST_RETURN_GOODS;

                    String accessToken = Utility.getReadPref(Chat_ChatRoom_Activity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postReturnGoods(Chat_ChatRoom_Activity.this, Chat_ChatRoom_Activity.this, accessToken, orderId);
                }
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Same flow as onClickGoodsReturn, posting the order confirmation instead.
     */
    private void onClickGoodsConfirm(int orderId) {
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null,
                getString(R.string.confirm_goods_order_message), getString(R.string.cancel), getString(R.string.ok),
                R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int btnType) {
                if(btnType == 1) {
                    requestType = REQUEST_POST_CONFIRM_GOODS;

                    String accessToken = Utility.getReadPref(Chat_ChatRoom_Activity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postConfirmGoods(Chat_ChatRoom_Activity.this, Chat_ChatRoom_Activity.this, accessToken, orderId);
                }
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Opens a tapped image of the post in the full-screen viewer, with position indexing
     * post.aryMedia. An image wider than tall is flagged for rotation, so 1200 by 800 gives true.
     */
    private void showGoodsImage(PostsModel post, int position) {
        boolean isRotate = false;
        if(post.aryMedia.get(position).width > post.aryMedia.get(position).height) {
            isRotate = true;
        }

        if(isImageLongClicked) {
            isImageLongClicked = false;

            Intent intent = new Intent(this, LongClickImageView_Activity.class);
            intent.putExtra("is_purchased", true);
            intent.putExtra("is_rotate", isRotate);
            intent.putExtra("image_path", post.aryMedia.get(position).s3ld);
            intent.putExtra("original_width", post.aryMedia.get(position).originalWidth);
            intent.putExtra("original_height", post.aryMedia.get(position).originalHeight);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        leaveSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the image viewer gate each time the screen comes back, for example after the
        // viewer closes.
        isImageLongClicked = true;

        // Constants.isGoodsOrderCreated is a static flag. It is cleared before the dialog shows,
        // so the thank-you appears once each time the flag is set.
        if(Constants.isGoodsOrderCreated) {
            Constants.isGoodsOrderCreated = false;
            AlertVerticalDialog dialog = new AlertVerticalDialog(this, getString(R.string.thank_you),
                    getString(R.string.payment_successfull), null, getString(R.string.ok),
                    R.color.colorMain, R.color.colorMain) {
                @Override
                public void onClickButton(int btnType) {
                    dismiss();
                }
            };
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        // Redraws the first item, which is the post header once the oldest page has loaded, so it
        // is bound again with current data.
        if(aryChatItems.size() > 0) {
            chatListAdapter.notifyItemChanged(0);
        }
    }

    /**
     * An open action sheet is closed first, and only a further back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        }
        else {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if(v == img_sendMessage) {
            // The box is cleared at once, and the message appears only when the server's reply
            // reaches createdMessage.
            String message = edt_message.getText().toString();
            postMessage(message);
            edt_message.setText("");
            img_sendMessage.setEnabled(false);
            img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
        }
        else if(v == img_more) {
            // The menus act on the room header, which is not there before the history loads.
            if(mChatItemModel == null) return;
            // normal_room never reaches this point because its button is hidden. The other room
            // types pick their menu here.
            if(mChatRoomType.equals("digital_goods_room")) {
                showMoreDigitalGoods();
            }
            else if(mChatRoomType.equals("goods_ROOM")) {
                showMoreGoods();
            }
        }
    }

    /**
     * Stores the item so that a token-refresh retry of the invoice uses it.
     */
    @Override
    public void onClickBuyItem(ChatItemModel chatItem) {
        mChatItemModel = chatItem;
        putGoodsInvoice(chatItem);
    }

    /**
     * Confirms a goods purchase, then hands it to the PIN code screen as a comma-joined action, so
     * post 42 at price 10 gives "request_create_goods_order,42,10,pib".
     */
    @Override
    public void onClickGoodsBuyItem(ChatItemModel chatItem) {
        String message = getString(R.string.checkout) + chatItem.postMessage.goodsModel.price + " " + getString(R.string.pib) + " "
                + getString(R.string.to_buy_goods);

        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null, message, getString(R.string.cancel), getString(R.string.ok),
                R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int btnType) {
                if(btnType == 1) {
                    Intent intent = new Intent(Chat_ChatRoom_Activity.this, Wallet_PinCode_Register_Activity.class);
                    intent.putExtra("type_action", "request_create_goods_order," + chatItem.postMessage.id + ","+ chatItem.postMessage.goodsModel.price + ",pib");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Downloadable goods go through the storage permission check to download, and other goods open
     * the tapped image. The post id and item are stored so that the permission result and a
     * refresh retry use them.
     */
    @Override
    public void onClickDownload(ChatItemModel chatItem, int position) {
        mPostID = chatItem.postMessage.id;
        mChatItemModel = chatItem;

        if(chatItem.postMessage.commerceModel.isDownloadable) {
            permissionCheck(chatItem);
        }
        else {
            showGoodsImage(chatItem.postMessage, position);
        }
    }

    @Override
    public void OnClickUserAvatar(int userID, String username) {
        Intent intent = new Intent(this, Profile_First_Activity.class);
        intent.putExtra("username", username);
        intent.putExtra("userid", userID);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Asks for confirmation, then posts approval of the return for the order. Like confirm and
     * return, this type has no case in succeeded().
     */
    @Override
    public void onClickApproveReturn(int orderId) {
        AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null,
                getString(R.string.approve_goods_order_message), getString(R.string.cancel), getString(R.string.ok),
                R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int btnType) {
                if(btnType == 1) {
                    requestType = REQUEST_POST_APPROVE_RETURN_GOODS;

                    String accessToken = Utility.getReadPref(Chat_ChatRoom_Activity.this).getStringValue("access_token");
                    ServerRequest.getSharedServerRequest().postApproveReturnGoods(Chat_ChatRoom_Activity.this, Chat_ChatRoom_Activity.this, accessToken, orderId);
                }
                dismiss();
            }
        };
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Dispatches a reply by requestType. A live token means the reply answers the request.
     * Otherwise it is the refresh reply, which is saved before the same request is sent again.
     */
    @Override
    public void succeeded(JSONObject jsonObject) {
        if(Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_ALL_MESSAGES:
                    // The reply body is not read. History page mCurrentPage, 1 at first, is
                    // requested next.
                    getChatHistory(mRoomID, mCurrentPage);

                    // Paging: a drag that starts with the first item fully visible, while
                    // isLoadMore is set, asks for the next older page. A new listener is added on
                    // each success of this request.
                    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && isLoadMore) {
                                    isLoadMore = false;
                                    getChatHistory(mRoomID, mCurrentPage + 1);
                                }
                            }
                        }
                    });
                    break;

                case REQUEST_POST_GOODS_ROOM:
                case REQUEST_POST_DIGITAL_GOODS_ROOM:
                    parseRoomData(jsonObject);
                    break;

                case REQUEST_GET_CHAT_HISTORY:
                    parseChatItemData(jsonObject);
                    break;

                case REQUEST_PUT_GOODS_INVOICE:
                    // The invoice id from the reply goes into the PIN code action, so id 317 gives
                    // "request_accept_invoice,317".
                    int invoiceID = jsonObject.optInt("id");

                    String message = getString(R.string.checkout) + " " + mPrice + " " + getString(R.string.pib) + "\n@" + mUsername + " "
                            + getString(R.string.to_buy_this_item);

                    AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null, message, getString(R.string.cancel), getString(R.string.ok),
                            R.color.colorMain, R.color.colorMain) {
                        @Override
                        public void onClickButton(int btnType) {
                            if(btnType == 1) {
                                Intent intent = new Intent(Chat_ChatRoom_Activity.this, Wallet_PinCode_Register_Activity.class);
                                intent.putExtra("type_action", "request_accept_invoice," + invoiceID);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                            dismiss();
                        }
                    };
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    dialog.show();
                    break;
            }
        }
        else {
            Utility.saveRefreshToken(this, jsonObject);
            // Types without a case here, such as the order confirm, return and approve requests,
            // are not sent again.
            switch (requestType) {
                case REQUEST_GET_ALL_MESSAGES:
                    getAllMessage();
                    break;

                case REQUEST_POST_GOODS_ROOM:
                    postGoodsRoom(mPostID);
                    break;

                case REQUEST_POST_DIGITAL_GOODS_ROOM:
                    postDigitalGoodsRoom(mPostID);
                    break;

                case REQUEST_GET_CHAT_HISTORY:
                    getChatHistory(mRoomID, mCurrentPage);
                    break;

                case REQUEST_PUT_GOODS_INVOICE:
                    putGoodsInvoice(mChatItemModel);
                    break;

                case REQUEST_DOWNLOAD_DIGITAL_GOODS:
                    downloadCommerce(mChatItemModel);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray jsonArray) {
    }

    @Override
    public void failed(String error, int errorCode) {
        // A failed history page after the first steps mCurrentPage back and re-arms paging. If
        // page 3 fails, the page is left at 2 with isLoadMore true, so the next drag asks for page
        // 3 again.
        if(REQUEST_GET_CHAT_HISTORY.equals(requestType) && mCurrentPage > 1) {
            mCurrentPage--;
            isLoadMore = true;
        }
        // With a live token the server error is shown; otherwise the network state is checked.
        if(Utility.isLifeToken(this)) {
            Utility.parseError(this, error);
        }
        else {
            Utility.isNetworkOffline(this);
        }
    }

    /**
     * Downloads at once when storage read permission is held. Otherwise it asks with request code
     * 100, and onRequestPermissionsResult continues with mChatItemModel rather than item, so
     * callers set mChatItemModel first.
     */
    private void permissionCheck(ChatItemModel item) {
        if(item == null) return;

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        } else {
            downloadCommerce(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 100 continues the download, and a denial does nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadCommerce(mChatItemModel);
        }
    }

    /**
     * Writes the downloaded bytes to a new zip, named by the current time in milliseconds, in a
     * folder under the app's files directory, then offers it to other apps.
     */
    @Override
    public void DownloadSuccess(byte[] data) {
        try {
            InputStream inputStream = new ByteArrayInputStream(data);
            File dirFolder = new File(getFilesDir() + "/PIBBLE");
            if (!dirFolder.exists()) {
                // mkdir creates only this one level, which is enough because the files directory
                // itself exists.
                boolean isCreated = dirFolder.mkdir();
                if (isCreated) {
                    Toast.makeText(this, " make PIBBLE folder", Toast.LENGTH_SHORT).show();
                }
            }
            File shareFile = new File(dirFolder, System.currentTimeMillis() + ".zip");
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(shareFile))) {
                // Copies in 1 KB chunks until read returns -1 at the end of the byte array.
                byte[] tmp = new byte[1024];
                int dataSize;
                while ((dataSize = inputStream.read(tmp)) != -1) {
                    bos.write(tmp, 0, dataSize);
                }
                bos.flush();
                bos.close();
            }
            inputStream.close();

            // The progress HUD from downloadCommerce is hidden here or in DownloadFailed. If the
            // write throws, it is hidden in the catch block.
            if (shareFile.exists()) {
                hideHUD();
                // Shared as a content URI of the app's FileProvider, which the chosen app may read.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/zip");
                startActivity(Intent.createChooser(intent, "share"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            hideHUD();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the HUD shown by downloadCommerce and reports the error.
     */
    @Override
    public void DownloadFailed(String errorMsg) {
        hideHUD();
        Utility.parseError(this, errorMsg);
    }
}
