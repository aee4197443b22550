/*
 * Runs a chat room with a bot: loads the room and its history over REST, sends the user's text,
 * and shows the bot's replies as they arrive over a socket.io connection. Socket callbacks run off
 * the main thread, so they only change the streamMessage buffer and post codes to handler; the
 * handler runs on the main thread and makes every list and adapter change. Two listeners split the
 * REST replies: the activity routes history and all-messages replies by requestType, and
 * actionListener routes sent-message and image replies by actionType. A sent message adds its echo
 * and a typing placeholder; a stream start replaces the placeholder with a growing bubble; a final
 * new_message clears both placeholders and appends the finished message.
 */
package com.star.pibbledev.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.alertview.AlertView;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatListAdapter;
import com.star.pibbledev.main_A_home.HomeMainFeedParams;
import com.star.pibbledev.main_C_add.createPost.postMedia.CreatePostDetailActivity;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.ChatItemModel;
import com.star.pibbledev.services.global.model.OptionModel;
import com.star.pibbledev.services.global.model.PostsModel;
import com.star.pibbledev.services.global.model.UserModel;
import com.star.pibbledev.services.network.BackendAPI;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the header buttons, as REST listener for room and history loads,
 * and as the adapter's listener for actions on bot bubbles.
 */
public class ChatChatbotRoomActivity extends BaseActivity implements View.OnClickListener,
        RequestListener, ChatListAdapter.ChatItemListener {
    private static final String TAG = "pbbChatChatbotRoomActivity";

    TextView txt_name;
    EditText edt_message;

    ImageButton img_back;
    ImageButton img_more;
    ImageButton img_sendMessage;

    private LinearLayoutManager linearLayoutManager;

    RecyclerView recyclerview;

    private ChatListAdapter chatListAdapter;

    /**
     * Room header item built from the room's post in parseChatItemData; getDummyData copies its
     * users into placeholders, and getChatItemModel borrows its toUser.
     */
    private ChatItemModel mChatItemModel;

    private int mPrice = 0;
    private String mUsername;

    /**
     * Page of history last requested, starting at 1; page 1 also scrolls the list to the bottom,
     * and the scroll listener raises it by one for each older page.
     */
    private int mCurrentPage = 1;

    private int mPostID = 0;
    private int mRoomID = 0;
    private String mChatRoomType;

    private boolean isBought = false;
    /**
     * Set by parseChatItemData when a page came back full, meaning an older page may exist; the
     * scroll listener only asks for the next page while it is true.
     */
    private boolean isLoadMore = false;

    /**
     * True when the room's username equals the signed-in user's name, or when the room was opened
     * from the goods list target; it is read once, when the adapter is built.
     */
    private boolean isSeller = false;

    private final ArrayList<ChatItemModel> aryChatItems = new ArrayList<ChatItemModel>();
    /**
     * Page size sent with each history request, and the count a page must reach for isLoadMore to
     * be set.
     */
    private final int MaxRequestDataCount = 15;

    /**
     * Cap for avatarTemp: a 20-character username gives 14, "bob" gives 3.
     */
    private final int MaxUserNameLength = 14;

    /**
     * First sender seen in getChatItemModel whose username differs from the saved one; it stands
     * in as fromUser for items without a from_user and for placeholders without room users.
     */
    private UserModel mTempUserModel;

    /**
     * Signed-in user's name, read once in onCreate and compared with senders and the room
     * username.
     */
    private String savedMyUserName = "";
    private String mRoomTitle;

    /**
     * Last prompt given to postCreateImage, kept so actionListener can send it again after a token
     * refresh.
     */
    private String messageForRequestCreateImage = "";

    /**
     * Last text given to postMessage, kept so actionListener can send it again after a token
     * refresh.
     */
    private String messageForPostMessage = "";

    /**
     * Replaced on every initSocket; leaveSocket disconnects it and removes its listeners but keeps
     * the reference, so checkSocketConnected later sees it as not connected and rebuilds it.
     */
    private Socket mSocket;

    /**
     * True from a stream's start until its end; it gates update and end handling and keeps the
     * send button disabled while typing.
     */
    boolean isStreaming = false;

    /**
     * Marks the end of a bubble still being streamed; replaceTextMessage and removeStreamData find
     * the live bubble by this trailing symbol.
     */
    static final String STREAM_WAIT_SYMBOL = "●";
    /**
     * Text streamed so far plus the trailing wait symbol; the socket thread writes it and the main
     * thread reads it when an update or end code is handled.
     */
    String streamMessage = "";

    /**
     * Codes the socket listeners post to handler; each one maps to one main-thread step below.
     */
    private static final int MESSAGE_STREAM_START = 101;
    private static final int MESSAGE_STREAM_END = 102;

    private static final int MESSAGE_STREAM_UPDATE = 103;
    private static final int MESSAGE_STREAM_IMAGE = 104;
    private static final int MESSAGE_NEW_CHAT = 105;

    /**
     * Static flag set when a message is sent or received; this class only ever sets it to true.
     */
    public static boolean chatChanged = false;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STREAM_START:
                    startStreamMessage();
                    break;
                case MESSAGE_STREAM_IMAGE:
                    if (msg.obj != null && msg.obj instanceof ChatItemModel) {
                        appendStreamImage((ChatItemModel)msg.obj);
                    }
                    break;
                case MESSAGE_STREAM_UPDATE:
                    updateStreamMessage();
                    break;
                case MESSAGE_STREAM_END:
                    endStreamMessage();
                    break;
                // The typing item goes first so a stream bubble beneath it becomes the last item,
                // which is the only one removeStreamData checks; then the finished message is
                // appended.
                case MESSAGE_NEW_CHAT:
                    removeTyping();
                    removeStreamData();
                    if (msg.obj != null && msg.obj instanceof ChatItemModel) {
                        appendMessage((ChatItemModel)msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keys stored in requestType and actionType and matched in the two succeeded methods.
     */
    private static final String REQUEST_GET_CHAT_HISTORY = "request_get_chat_history";
    private static final String REQUEST_POST_MESSAGE = "request_post_message";
    private static final String REQUEST_CREATE_IMAGE = "request_create_image";
    private static final String REQUEST_GET_ALL_MESSAGES = "request_get_all_messages";

    /**
     * Set just before each history or all-messages request; a later request overwrites it before
     * the earlier reply is routed.
     */
    private String requestType;
    /**
     * Set just before each message or image request and read by actionListener.
     */
    private String actionType = "";

    /**
     * Answers a sent message or image request, routed by actionType, so that a history page or the
     * all-messages reply still on its way keeps its own place in succeeded(). Without a live token
     * the reply is the refreshed token, and the request is sent again.
     */
    private final RequestListener actionListener = new RequestListener() {
        @Override
        public void succeeded(JSONObject objResult) {
            if (Utility.isLifeToken(ChatChatbotRoomActivity.this)) {
                switch (actionType) {
                    case REQUEST_POST_MESSAGE:
                        createdMessage(objResult);
                        break;
                    case REQUEST_CREATE_IMAGE:
                        createdImage(objResult);
                        break;
                }
            } else {
                Utility.saveRefreshToken(ChatChatbotRoomActivity.this, objResult);
                switch (actionType) {
                    case REQUEST_POST_MESSAGE:
                        // The saved text goes out again; postMessage also rechecks the socket
                        // before sending.
                        postMessage(messageForPostMessage);
                        break;
                    case REQUEST_CREATE_IMAGE:
                        postCreateImage(messageForRequestCreateImage);
                        break;
                }
            }
        }

        @Override
        public void succeedGetArray(JSONArray objResult) {
        }

        @Override
        public void failed(String strError, int errorCode) {
            // Failures of both action requests are shown the same way as room and history
            // failures.
            ChatChatbotRoomActivity.this.failed(strError, errorCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MLog.h(TAG + ", onCreate..");

        // Read before any username comparison; getChatItemModel and the isSeller check below use
        // it.
        savedMyUserName = Utils.guardNull(Utility.getReadPref(ChatChatbotRoomActivity.this).getStringValue("username"));

        setContentView(R.layout.activity_chat_chatbotroom);

        setLightStatusBar();

        initSocket();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_more = (ImageButton) findViewById(R.id.img_more);
        img_more.setOnClickListener(this);

        img_sendMessage = (ImageButton) findViewById(R.id.img_sendMessage);
        img_sendMessage.setOnClickListener(this);

        txt_name = (TextView) findViewById(R.id.txt_name);
        edt_message = (EditText) findViewById(R.id.edt_message);

        // mRoomID is used in every request and to drop new_message events for other rooms; 0 when
        // the extra is absent.
        mPostID = getIntent().getIntExtra("post_id", 0);
        mRoomID = getIntent().getIntExtra("id", 0);
        mChatRoomType = getIntent().getStringExtra("type");
        mUsername = getIntent().getStringExtra("username");

        mRoomTitle = Utils.guardNull(getIntent().getStringExtra("title"));
        String TARGET = getIntent().getStringExtra("target");

        MLog.h(TAG + ", onCreate : mPostID=" + mPostID + ", mRoomID=" + mRoomID +
                ", mChatRoomType=" + mChatRoomType + ", mUsername=" + mUsername + ", TARGET=" + TARGET);

        // Hides the more button for these three room types; a missing type leaves it shown.
        if (mChatRoomType != null) {
            if (mChatRoomType.equals("normal_room") ||
                    mChatRoomType.equals("normal") || mChatRoomType.equals("chatgpt")) {
                img_more.setVisibility(View.GONE);
            }
        }

        // The room title wins; the username is shown only when the title is empty.
        txt_name.setText(!Utils.isEmpty(mRoomTitle) ? mRoomTitle : Utils.guardNull(mUsername));

        if (mUsername != null) {
            isSeller = mUsername.equals(savedMyUserName);
        }

        // Loading starts only when a "target" extra is present; without it the list fills only
        // from socket events and sent messages.
        if (TARGET != null) {
            getAllMessage();

            // Opening from this target marks the user as seller whatever the username comparison
            // gave.
            if (TARGET.equals("pbbChatDigitalGoodsListActivity")) {
                isSeller = true;
            }
        }

        edt_message.addTextChangedListener(new MessageTextWatcher());

        // The adapter shares aryChatItems, so every method below changes this list first and then
        // notifies the adapter.
        chatListAdapter = new ChatListAdapter(ChatChatbotRoomActivity.this, aryChatItems, isSeller, true);
        chatListAdapter.setClickListener(ChatChatbotRoomActivity.this);
        chatListAdapter.setLongClickListener(ChatChatbotRoomActivity.this);

        linearLayoutManager = new LinearLayoutManager(ChatChatbotRoomActivity.this);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(chatListAdapter);
        // Keeps the newest message in view when the list's height shrinks from below.
        recyclerview.addOnLayoutChangeListener(new RecyclerViewListener());
    }

    /**
     * Three cases: no socket creates one, a connected socket is left alone, and any other socket
     * is torn down and rebuilt, which reads the access token from preferences again.
     */
    private void checkSocketConnected() {
        MLog.h(TAG + ", checkSocketConnected...");
        if (mSocket == null) {
            MLog.h(TAG + ",checkSocketConnected  mSocket is null. initSocket");
            initSocket();
            return;
        }

        if (mSocket.connected()) {
            MLog.h(TAG + ", checkSocketConnected mSocket connected. just return!");
            return;
        }

        MLog.h(TAG + ", checkSocketConnected mSocket not connected. leaveSocket & initSocket");
        leaveSocket();
        initSocket();
    }


    private void initSocket() {
        MLog.h(TAG + ", initSocket..");
        try {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // The access token travels as a query parameter, giving a URL of the form "<chat
            // server>?token=<token>".
            String socketUrl = String.format("%s?token=%s", BackendAPI.chatSeverUrl, accessToken);
            MLog.h(TAG + ", initSocket : socketUrl=" + socketUrl);
            mSocket = IO.socket(socketUrl);

            // Listeners are attached before connect(), so the connect event and early stream data
            // reach them.
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onConnectTimeout);

            mSocket.on("stream_data", onReceivedStreamData);
            mSocket.on("new_message", onReceivedNewMsg);

            mSocket.connect();
        } catch (URISyntaxException e) {
            // A malformed server URL is rethrown unchecked and stops the caller.
            throw new RuntimeException(e);
        }
    }

    /**
     * Disconnects first, then removes each event listener initSocket attached; any exception is
     * logged and ignored.
     */
    private void leaveSocket() {
        MLog.h(TAG + ", leaveSocket..");
        if (mSocket == null) {
            return;
        }

        MLog.h(TAG + ", leaveSocket : disconnect & off");
        try {
            mSocket.disconnect();

            // off(event) removes every listener for that event on this socket.
            mSocket.off("connect");
            mSocket.off("disconnect");
            mSocket.off("connect_error");
            mSocket.off("connect_timeout");

            mSocket.off("stream_data");
            mSocket.off("new_message");

        } catch (Exception e) {
            MLog.e(TAG + ", leaveSocket e=" + e.getMessage());
        }
    }

    /**
     * The four connection listeners only log, posting to the UI thread first.
     */
    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ChatChatbotRoomActivity.this.runOnUiThread(() -> Log.e("socket--", "connected"));
        }
    };

    private final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ChatChatbotRoomActivity.this.runOnUiThread(() -> Log.e("socket--", "disconnected"));
        }
    };

    private final Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ChatChatbotRoomActivity.this.runOnUiThread(() -> Log.e("socket--", "error"));
        }
    };


    private final Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ChatChatbotRoomActivity.this.runOnUiThread(() -> Log.e("socket--", "onConnectTimeout"));
        }
    };

    /**
     * Runs on the socket's thread. A payload carries either a non-empty "command" that starts or
     * ends a stream, or "data" holding one text chunk or one image; only main-thread work goes
     * through handler.
     */
    private final Emitter.Listener onReceivedStreamData = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MLog.h(TAG + ", onReceivedStreamData call...");
            if (args != null && args.length > 0) {
                // The first argument must be a JSONObject; any other type throws here, outside the
                // JSONException catch.
                JSONObject response = (JSONObject) args[0];
                if (response != null) {
                    MLog.h(TAG + ", onReceivedStreamData, response=" + response.toString());

                    try {
                        // A missing or empty command falls through to the data branch below.
                        if (response.has("command")) {
                            String command = Utils.guardNull(response.getString("command"));
                            if (!command.isEmpty()) {
                                MLog.h(TAG + ", onReceivedStreamData, command=" + command);
                                if (command.equals("response_start")) {
                                    // The buffer restarts here, on the socket thread, so chunks that
                                    // arrive before the main thread starts the bubble are kept.
                                    streamMessage = STREAM_WAIT_SYMBOL;
                                    if (handler != null) {
                                        handler.sendEmptyMessage(MESSAGE_STREAM_START);
                                    }
                                } else if (command.equals("response_end")) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(MESSAGE_STREAM_END);
                                    }
                                }
                                // Any non-empty command ends handling, including unknown ones, so
                                // a "data" object in the same payload is ignored.
                                return;
                            }
                        }

                        // optJSONObject gives null when "data" is missing or not an object, and
                        // then nothing happens.
                        if (response.has("data")) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                // Starting from getDummyData lets the chunk carry the room's
                                // users, so the bubble shows the bot as sender.
                                ChatItemModel dummyData = getDummyData();
                                dummyData.type = data.optString("type");

                                JSONObject messageObj = data.optJSONObject("message");
                                if (messageObj != null) {
                                    ChatItemModel chatItemModel = getStreamChatItemModel(messageObj, "onReceivedStreamData");
                                    if (chatItemModel == null) {
                                        MLog.h(TAG + ", onReceivedStreamData. chatItemModel is null");
                                        return;
                                    }

                                    dummyData.txtMessage = chatItemModel.txtMessage;
                                    dummyData.systemMessageType = chatItemModel.systemMessageType;
                                    dummyData.imgUrl = chatItemModel.imgUrl;
                                    dummyData.imgUUID = chatItemModel.imgUUID;
                                    if (chatItemModel.option != null) {
                                        dummyData.option = chatItemModel.option;
                                    }

                                    MLog.h(TAG + ", onReceivedStreamData, type=" + dummyData.type);

                                    // optString returns an empty string for a missing "type", so
                                    // this comparison never sees null; types other than text and
                                    // media are dropped.
                                    if (dummyData.type.equals("text")) {
                                        // With removeRight dropping the trailing symbol, chunks
                                        // "Hel" then "lo" turn "●" into "Hel●" and then "Hello●".
                                        streamMessage = Utils.removeRight(streamMessage, STREAM_WAIT_SYMBOL);
                                        streamMessage = streamMessage + chatItemModel.txtMessage + STREAM_WAIT_SYMBOL;

                                        if (handler != null) {
                                            // Only a signal; the handler reads streamMessage when
                                            // it runs, so several chunks may show in one redraw.
                                            handler.sendEmptyMessage(MESSAGE_STREAM_UPDATE);
                                        }
                                        MLog.h(TAG + ", onReceivedStreamData. streamMessage=" + streamMessage);

                                    } else if (dummyData.type.equals("media")) {
                                        if (!Utils.isEmpty(dummyData.imgUrl) && !Utils.isEmpty(dummyData.imgUUID)) {
                                            if (handler != null) {
                                                Message message = new Message();
                                                message.what = MESSAGE_STREAM_IMAGE;
                                                message.obj = dummyData;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        MLog.e(TAG + ", onReceivedStreamData, response e=" + e.getMessage());
                    }
                }
            }
            MLog.h(TAG + ", onReceivedStreamData call after+++");
        }
    };

    /**
     * Runs on the socket's thread for a finished message; it parses the message here and hands the
     * model to handler as MESSAGE_NEW_CHAT.
     */
    private final Emitter.Listener onReceivedNewMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            MLog.h(TAG + ", onReceivedNewMsg");
            if (args != null && args.length > 0) {
                JSONObject response = (JSONObject) args[0];
                if (response != null) {
                    try {
                        JSONObject messageObject = (JSONObject) response.get("message");
                        if (messageObject == null) {
                            MLog.e(TAG + ", onReceivedNewMsg : messageObject is null");
                            return;
                        }

                        // A missing or non-integer room_id throws JSONException, which is caught
                        // below and drops the event.
                        int room_id = messageObject.getInt("room_id");
                        if (room_id != mRoomID) {
                            MLog.e(TAG + ", onReceivedNewMsg : mRoomID not same");
                            return;
                        }

                        JSONObject jsonObject = response.getJSONObject("message");

                        ChatItemModel chatItemModel = getChatItemModel(jsonObject, "onReceivedNewMsg1");
                        chatItemModel.isSocketData = true;

                        // A media message with neither url nor uuid is dropped before it reaches
                        // the list.
                        if (!isValidImgUrl(chatItemModel)) {
                            MLog.h(TAG + ", onReceivedNewMsg media url is invalid!");
                            return;
                        }

                        if (handler != null) {
                            Message message = new Message();
                            message.what = MESSAGE_NEW_CHAT;
                            message.obj = chatItemModel;
                            handler.sendMessage(message);
                        }
                        // Set as soon as the message is posted to the handler, before it is shown.
                        chatChanged = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            MLog.h(TAG + ", onReceivedNewMsg after...");
        }
    };

    /**
     * Posted to the edit text so it runs on the main thread after pending view work; hiding uses
     * the focused view's window, and with no focus the null is caught and logged.
     */
    public void showKeyboard(final boolean blnShow) {
        if (edt_message == null) {
            return;
        }

        edt_message.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (blnShow) {
                        inm.showSoftInput(edt_message, 0);
                    } else {
                        // HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it
                        // explicitly.
                        inm.hideSoftInputFromWindow(ChatChatbotRoomActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    MLog.e(TAG + "showKeyboard : e=" + e.getMessage());
                }
            }
        });
    }

    /**
     * The icon and the enabled state always change together, so a green icon means tapping sends.
     */
    private void setEnableSendButton(boolean enable) {
        if (img_sendMessage == null) {
            return;
        }

        if (enable) {
            img_sendMessage.setImageResource(R.drawable.icon_comment_send_green);
            img_sendMessage.setEnabled(true);
        } else {
            img_sendMessage.setImageResource(R.drawable.icon_comment_send_gray);
            img_sendMessage.setEnabled(false);
        }
    }

    /**
     * This starts a new bubble holding the text streamed so far and the wait symbol. isStreaming gates later updates and
     * the end event, and keeps the send button disabled when text changes during a stream.
     */
    private void startStreamMessage() {
        try {
            removeTyping();
        } catch (Exception e) {
            MLog.e(TAG + " onReceivedMetaData : delete typing chat, e=" + e.getMessage());
        }

        isStreaming = true;
        ChatItemModel dummyData = getDummyStreamingText(streamMessage, true);
        appendMessage(dummyData);
    }

    /**
     * Outside a stream the call is ignored; during one, the live bubble gets the current buffer
     * and stays marked as streaming.
     */
    private void updateStreamMessage() {
        if (!isStreaming) {
            MLog.d(TAG + ", updateStreamMessage... isStreaming is false. just return!");
            return;
        }

        replaceTextMessage(streamMessage, true);
    }

    /**
     * Ignored outside a stream; otherwise the bubble gets its final text without the symbol and
     * loses its streaming mark.
     */
    private void endStreamMessage() {
        if (!isStreaming) {
            MLog.d(TAG + ", endStreamMessage... isStreaming is false. just return!");
            return;
        }

        streamMessage = Utils.removeRight(streamMessage, STREAM_WAIT_SYMBOL);
        replaceTextMessage(streamMessage, false);

        // Clearing the buffer and flag after the replace means a later start begins a fresh
        // bubble, and the send button follows the current input again.
        streamMessage = "";
        isStreaming = false;
        setEnableSendButton(edt_message != null && edt_message.getText().length() > 0);
    }

    /**
     * The parameter isStreaming hides the field of the same name and is only written onto the
     * item.
     */
    private void replaceTextMessage(String newMessage, boolean isStreaming) {
        MLog.h(TAG + ", replaceTextMessage... message=" + newMessage);
        if (aryChatItems == null || aryChatItems.size() <= 0) {
            MLog.h(TAG + ", replaceTextMessage... aryChatItems is empty!");
            return;
        }

        ChatItemModel lastData = null;
        int lastIndex = -1;

        // Scans from the end for the newest text item still ending in the wait symbol; a finished
        // bubble no longer ends in it and is skipped.
        for (int i = aryChatItems.size() - 1; i >= 0; i--) {
            ChatItemModel dummyData = aryChatItems.get(i);
            if (dummyData != null) {
                if (Utils.guardNull(dummyData.type).equals("text")) {
                    if (Utils.guardNull(dummyData.txtMessage).endsWith(STREAM_WAIT_SYMBOL)) {
                        lastIndex = i;
                        lastData = dummyData;
                        break;
                    }
                }
            }
        }

        // The found item is changed in place; set stores the same object, and the whole list is
        // redrawn.
        if (lastData != null && lastIndex >= 0 && lastIndex < aryChatItems.size()) {
            lastData.txtMessage = newMessage;
            lastData.isStreaming = isStreaming;
            aryChatItems.set(lastIndex, lastData);
            MLog.h(TAG + ", replaceTextMessage. lastIndex=" + lastIndex + ", lastData.txtMessage=" + lastData.txtMessage);
            try {
                if (chatListAdapter != null) {
                    chatListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When no live bubble exists, for example after a new_message removed it, a new bubble
            // carries the text.
            MLog.h(TAG + ", replaceTextMessage. new append data");
            ChatItemModel dummyData = getDummyStreamingText(newMessage, isStreaming);
            appendMessage(dummyData);
        }
    }

    /**
     * Only media items with both url and uuid are appended; anything else is logged and dropped.
     */
    private void appendStreamImage(ChatItemModel chatItemModel) {
        if (chatItemModel == null) {
            MLog.h(TAG + " appendStreamImage, model is null");
            return;
        }

        if (!Utils.isEmpty(chatItemModel.type)) {
            if (chatItemModel.type.equals("media")) {
                if (!Utils.isEmpty(chatItemModel.imgUrl) && !Utils.isEmpty(chatItemModel.imgUUID)) {
                    appendMessage(chatItemModel);
                    return;
                }
            }
        }

        MLog.h(TAG + " appendStreamImage, model type, url, uuid is wrong");
    }

    /**
     * Appends at the end, notifies the insert at the new last index and scrolls to it; a null item
     * is ignored.
     */
    void appendMessage(ChatItemModel item) {
        if (item == null) {
            MLog.h(TAG + ", addMessage : item is null. just return!");
            return;
        }

        if (aryChatItems == null) {
            MLog.h(TAG + ", addMessage : aryChatItems is null. just return!");
            return;
        }

        aryChatItems.add(item);

        try {
            if (chatListAdapter != null) {
                // After add the list has at least one item, so the index is always size minus one.
                chatListAdapter.notifyItemInserted(aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0) {
                linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the base for bot-side placeholder items. When the room header mChatItemModel exists,
     * its users are copied into a new object. fromUser falls back to mTempUserModel.
     */
    ChatItemModel getDummyData() {
        ChatItemModel chatItemModel = new ChatItemModel();
        if (mChatItemModel != null) {
            chatItemModel.fromUser = mChatItemModel.fromUser;
            chatItemModel.toUser = mChatItemModel.toUser;
        }

        if (chatItemModel.fromUser == null) {
            if (mTempUserModel != null) {
                chatItemModel.fromUser = mTempUserModel;
            }
        }

        return chatItemModel;
    }

    /**
     * Builds a bot-side text bubble; streaming true marks it as live in the adapter.
     */
    private ChatItemModel getDummyStreamingText(String text, boolean streaming) {
        ChatItemModel chatItemModel = getDummyData();
        chatItemModel.type = "text";
        chatItemModel.txtMessage = text;
        chatItemModel.isStreaming = streaming;
        return chatItemModel;
    }

    /**
     * Appends a placeholder of type "CHAT-AI-TYPE" flagged isTyping, shown after the user's
     * message until the bot answers.
     */
    private void addTyping() {
        if (aryChatItems == null) {
            MLog.h(TAG + ", addTyping... aryChatItems is null.");
            return;
        }
        ChatItemModel dummyData = getDummyData();
        dummyData.type = "CHAT-AI-TYPE";
        dummyData.isTyping = true;

        appendMessage(dummyData);
    }

    /**
     * Only the last item is checked, so a typing item with anything after it stays in the list.
     */
    private void removeTyping() {
        if (aryChatItems == null || aryChatItems.size() <= 0) {
            MLog.h(TAG + ", removeTyping... aryChatItems is empty!");
            return;
        }

        int lastIndex = aryChatItems.size() - 1;

        ChatItemModel dummyData = aryChatItems.get(lastIndex);
        if (dummyData != null) {
            if (dummyData.isTyping) {
                aryChatItems.remove(lastIndex);
                try {
                    if (chatListAdapter != null) {
                        chatListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks only the last item and removes it when it is a leftover stream bubble, so the
     * finished message from the socket takes its place.
     */
    private void removeStreamData() {
        if (aryChatItems == null || aryChatItems.size() <= 0) {
            MLog.h(TAG + ", removeStreamData... aryChatItems is empty!");
            return;
        }

        int lastIndex = aryChatItems.size() - 1;

        ChatItemModel lastData = aryChatItems.get(lastIndex);
        if (lastData != null) {
            String type = Utils.guardNull(lastData.type);
            String txtMessage = Utils.guardNull(lastData.txtMessage);

            if (type.equals("text")) {
                // "●" alone is always removed; "Hello●" only while a stream is running; a finished
                // bubble without the symbol stays.
                if (txtMessage.equals(STREAM_WAIT_SYMBOL) || (isStreaming && txtMessage.endsWith(STREAM_WAIT_SYMBOL))) {
                    aryChatItems.remove(lastIndex);
                    MLog.h(TAG + ", [removeStreamData] : lastIndex=" + lastIndex + ", lastData.txtMessage=" + lastData.txtMessage);
                    try {
                        if (chatListAdapter != null) {
                            chatListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Null is invalid and every non-media type is valid; a media item fails only when url and uuid
     * are both empty.
     */
    boolean isValidImgUrl(ChatItemModel cm) {
        if (cm == null) {
            return false;
        }

        if (!Utils.guardNull(cm.type).equals("media")) {
            return true;
        }

        // Either one is enough here, e.g. an empty url with a uuid passes, unlike the stream path,
        // which needs both.
        if (Utils.isEmpty(cm.imgUrl)) {
            if (Utils.isEmpty(cm.imgUUID)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Offline the call does nothing; with an expired token it asks for a refresh first, and
     * succeeded then repeats this request.
     */
    private void getAllMessage() {
        MLog.h(TAG + ", getAllMessage ");
        if (Utility.isOnNetwork(ChatChatbotRoomActivity.this)) {
            requestType = REQUEST_GET_ALL_MESSAGES;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getChatbotAllMessages(this, this, accessToken, mRoomID);
            } else {
                // The refresh reply comes back through succeeded with requestType already set, so
                // it is routed to the all-messages case.
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Asks for one page of MaxRequestDataCount messages; the reply is handled by parseChatItemData
     * through succeeded.
     */
    private void getChatHistory(int room_id, int page) {
        MLog.h(TAG + ", getChatHistory ");
        if (Utility.isOnNetwork(ChatChatbotRoomActivity.this)) {
            // Stored before the request so parseChatItemData knows whether it is handling page 1.
            mCurrentPage = page;
            requestType = REQUEST_GET_CHAT_HISTORY;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getChatbotHistory(this, this, accessToken, String.valueOf(room_id), String.valueOf(page), "" + MaxRequestDataCount);
            } else {
                Utility.requestRefreshToken(this, this);
            }
        }
    }

    /**
     * Sends the user's text; the server's copy comes back to actionListener and the bot's reply
     * arrives over the socket.
     */
    private void postMessage(String message) {
        MLog.h(TAG + ", postMessage ");
        // Runs before the empty check, so even an empty call restores the socket the reply will
        // use.
        checkSocketConnected();

        if (Utils.isEmpty(message)) {
            MLog.e(TAG + ", postMessage : message is empty! just return");
            return;
        }

        // Saved before the network check, so a refresh can resend it.
        messageForPostMessage = message;

        if (Utility.isOnNetwork(ChatChatbotRoomActivity.this)) {
            actionType = REQUEST_POST_MESSAGE;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postMessageToChatbot(actionListener, this, accessToken, mRoomID, message);
            } else {
                Utility.requestRefreshToken(this, actionListener);
            }
        }
    }

    /**
     * Asks the server to make an image from a bubble's text; the reply goes to actionListener.
     */
    private void postCreateImage(String message) {
        MLog.h(TAG + ", postShowImage ");

        if (Utils.isEmpty(message)) {
            MLog.e(TAG + ", postCreateImage : message is empty! just return");
            return;
        }

        messageForRequestCreateImage = message;

        if (Utility.isOnNetwork(ChatChatbotRoomActivity.this)) {
            actionType = REQUEST_CREATE_IMAGE;
            if (Utility.isLifeToken(this)) {
                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().postCreateImage(actionListener, this, accessToken, mRoomID, message);
            } else {
                Utility.requestRefreshToken(this, actionListener);
            }
        }
    }

    /**
     * Reads the room header and one page of history; items are inserted at index 0 one by one, so
     * an array [c, b, a] ends up shown as a, b, c above anything already listed.
     */
    private void parseChatItemData(JSONObject response) {
        MLog.h(TAG + ", parseChatItemData start... jsonObject=" + response);

        if (response == null) return;

        // Cleared first, so a reply without items or with an error leaves paging off.
        isLoadMore = false;
        ChatItemModel otherUserModel = null;

        try {
            JSONObject roomObj = response.optJSONObject("room");
            if (roomObj != null) {
                // Each support flag reaches the adapter only when the room includes it.
                if (roomObj.has("is_support_image")) {
                    boolean isSupportImage = roomObj.optBoolean("is_support_image");
                    MLog.h(TAG + ", parseChatItemData [has]*** : isSupportImage=" + isSupportImage);
                    if (chatListAdapter != null) {
                        chatListAdapter.setActionSupportImage(isSupportImage);
                    }
                }

                if (roomObj.has("is_support_post")) {
                    boolean isSupportPost = roomObj.optBoolean("is_support_post");
                    MLog.h(TAG + ", parseChatItemData [has]*** : isSupportPost=" + isSupportPost);
                    if (chatListAdapter != null) {
                        chatListAdapter.setActionSupportPost(isSupportPost);
                    }
                }

                // The header item exists only when the room has a post, and it then replaces
                // mChatItemModel on every page.
                JSONObject postObj = roomObj.optJSONObject("post");
                if (postObj != null) {
                    PostsModel postMode = ParseUtility.postModel(postObj, TAG);

                    otherUserModel = new ChatItemModel();
                    otherUserModel.id = roomObj.optInt("id");
                    otherUserModel.type = roomObj.optString("type");
                    otherUserModel.createdAt = postMode.createdAt;
                    otherUserModel.postMessage = postMode;

                    JSONObject goodsOrderObj = roomObj.optJSONObject("goods_order");
                    if (goodsOrderObj != null) {
                        otherUserModel.goodsOrderId = goodsOrderObj.optInt("id");
                        otherUserModel.goodsOrderStatue = goodsOrderObj.optString("status");
                    }

                    // Members who own the post are skipped; each other member overwrites toUser,
                    // so the last one in the array wins.
                    JSONArray memberArray = roomObj.optJSONArray("members");
                    if (memberArray != null && memberArray.length() > 0) {
                        for (int i = 0; i < memberArray.length(); i++) {
                            try {
                                JSONObject memberObj = (JSONObject) memberArray.get(i);
                                if (memberObj == null) {
                                    continue;
                                }

                                int memberID = memberObj.optInt("user_id");
                                // A post without a parsed user makes this line throw, which the
                                // outer catch logs, ending the parse.
                                if (memberID == postMode.userModel.id) {
                                    continue;
                                }

                                JSONObject userObj = memberObj.optJSONObject("user");
                                if (userObj != null) {
                                    otherUserModel.toUser = new UserModel();
                                    otherUserModel.toUser.id = userObj.optInt("id");
                                    otherUserModel.toUser.username = userObj.optString("username");
                                    otherUserModel.toUser.avatar = userObj.optString("avatar");
                                    // An avatar that reads as the text "null" gets avatarTemp, the
                                    // username length capped at 14.
                                    if (otherUserModel.toUser.avatar.equals("null")) {
                                        otherUserModel.toUser.avatarTemp = Math.min(otherUserModel.toUser.username.length(), MaxUserNameLength);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mChatItemModel = otherUserModel;
                }
            }

            JSONObject messagesObj = response.optJSONObject("messages");
            if (messagesObj == null) {
                return;
            }

            if (aryChatItems == null)
                return;

            JSONArray dataArray = messagesObj.optJSONArray("items");
            // An empty or missing items array skips straight to the header step below.
            if (dataArray != null && dataArray.length() > 0) {
                int beforeCount = aryChatItems.size();
                for (int i = 0; i < dataArray.length(); i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) dataArray.get(i);
                        if (jsonObject == null) {
                            continue;
                        }

                        ChatItemModel chatItemModel = getChatItemModel(jsonObject, "parseChatItemData");
                        // Items without a positive id are skipped, which also drops the empty
                        // model getChatItemModel gives for null input.
                        if (chatItemModel == null || chatItemModel.id <= 0) {
                            MLog.e(TAG + ", parseChatItemData : chatItemModel is null or chatItemModel id wrong. id=" + (chatItemModel == null ? "" : chatItemModel.id));
                            continue;
                        }

                        if (!isValidImgUrl(chatItemModel)) {
                            MLog.e(TAG + ", parseChatItemData media url is invalid!");
                            continue;
                        }

                        // Each kept item goes to the top, above older rows and those from earlier
                        // pages.
                        aryChatItems.add(0, chatItemModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A full page of 15 means older messages may exist; 9 items means this was the
                // last page.
                if (dataArray.length() >= MaxRequestDataCount) {
                    isLoadMore = true;
                }

                if (chatListAdapter != null) {
                    // The count is the number of items this call added, all sitting at the top.
                    chatListAdapter.notifyItemRangeInserted(0, aryChatItems.size() <= 0 ? 0 : aryChatItems.size() - beforeCount);

                    // Index size minus beforeCount is the row just below the new block, which used
                    // to be the top row.
                    chatListAdapter.notifyItemChanged(aryChatItems.size() - beforeCount);
                }

                // Only the first page scrolls to the newest message; older pages keep the current
                // position.
                if (mCurrentPage == 1) {
                    if (aryChatItems != null && aryChatItems.size() > 0 && linearLayoutManager != null) {
                        linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
                    }
                }
            }

            // The header goes above the oldest message only once a short or empty page shows the
            // history is complete.
            if (dataArray == null || dataArray.length() < MaxRequestDataCount) {
                if (otherUserModel != null) {
                    aryChatItems.add(0, otherUserModel);
                    if (chatListAdapter != null) {
                        chatListAdapter.notifyItemInserted(0);
                    }

                    if (mCurrentPage == 1) {
                        if (aryChatItems != null && aryChatItems.size() > 0 && linearLayoutManager != null) {
                            linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() == 0 ? 0 : aryChatItems.size() - 1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(TAG + ", parseChatItemData e=" + e.getMessage());
        }
    }

    /**
     * Maps a streamed message's text, type, url, uuid and options.init onto a new model; null
     * input gives an empty model, so the result is never null.
     */
    private ChatItemModel getStreamChatItemModel(JSONObject jsonObject, String caller) {
        MLog.h(TAG + ", getStreamChatItemModel start... caller=" + caller);
        if (jsonObject == null) {
            MLog.e(TAG + ", getStreamChatItemModel : jsonObject is null");
            return new ChatItemModel();
        }
        ChatItemModel chatItemModel = new ChatItemModel();

        try {
            chatItemModel.txtMessage = jsonObject.optString("text");
            chatItemModel.systemMessageType = jsonObject.optString("type");
            chatItemModel.imgUrl = Utils.guardNull(jsonObject.optString("url"));
            chatItemModel.imgUUID = Utils.guardNull(jsonObject.optString("uuid"));
            MLog.h(TAG + "getStreamChatItemModel, txtMessage=" + chatItemModel.txtMessage);
            MLog.h(TAG + "getStreamChatItemModel, systemMessageType=" + chatItemModel.systemMessageType);
            MLog.h(TAG + "getStreamChatItemModel, imgUrl=" + chatItemModel.imgUrl);
            MLog.h(TAG + "getStreamChatItemModel, imgUUID=" + chatItemModel.imgUUID);

            JSONObject optionObj = jsonObject.optJSONObject("options");
            if (optionObj != null) {
                chatItemModel.option = new OptionModel();
                chatItemModel.option.isInit = optionObj.optBoolean("init");
                MLog.h(TAG + ", getStreamChatItemModel : chatItemModel.option.isInit=" + chatItemModel.option.isInit);
            } else {
                MLog.h(TAG + ", getStreamChatItemModel : optionObj is null");
            }
        } catch (Exception e) {
            MLog.e(TAG + ", getStreamChatItemModel e=" + e.getMessage());
        }
        return chatItemModel;
    }


    /**
     * Maps a stored or socket message to a model, and on the way records the first other sender in
     * mTempUserModel; null input gives an empty model with id 0.
     */
    private ChatItemModel getChatItemModel(JSONObject jsonObject, String caller) {
        MLog.h(TAG + ", getChatItemModel start... caller=" + caller);
        if (jsonObject == null) {
            MLog.e(TAG + ", getChatItemModel : jsonObject is null");
            return new ChatItemModel();
        }
        ChatItemModel chatItemModel = new ChatItemModel();

        try {
            chatItemModel.id = jsonObject.optInt("id");
            chatItemModel.type = jsonObject.optString("type");
            chatItemModel.createdAt = jsonObject.optString("created_at");

            JSONObject userObj = jsonObject.optJSONObject("from_user");
            if (userObj != null) {
                chatItemModel.fromUser = new UserModel();
                chatItemModel.fromUser.id = userObj.optInt("id");
                chatItemModel.fromUser.username = userObj.optString("username");
                chatItemModel.fromUser.firstName = userObj.optString("first_name");
                chatItemModel.fromUser.lastName = userObj.optString("last_name");
                chatItemModel.fromUser.avatar = userObj.optString("avatar");

                // Only the first non-user sender is kept; later senders do not replace it.
                if (!chatItemModel.fromUser.username.equals(savedMyUserName)) {
                    if (mTempUserModel == null) {
                        mTempUserModel = chatItemModel.fromUser;
                    }
                }

                // Same "null" avatar rule as in parseChatItemData: avatarTemp is the username
                // length capped at 14.
                if (chatItemModel.fromUser.avatar.equals("null")) {
                    chatItemModel.fromUser.avatarTemp = Math.min(chatItemModel.fromUser.username.length(), MaxUserNameLength);
                }
            } else {
                // Messages without from_user borrow the remembered sender when one exists.
                if (mTempUserModel != null) {
                    chatItemModel.fromUser = mTempUserModel;
                    MLog.h(TAG + ", getChatItemModel : chatItemModel.fromUser replace mTempUserModel");
                }
            }
            userObj = jsonObject.optJSONObject("to_user");
            if (userObj != null) {
                chatItemModel.toUser = new UserModel();
                chatItemModel.toUser.id = userObj.optInt("id");
                chatItemModel.toUser.username = userObj.optString("username");
                chatItemModel.toUser.avatar = userObj.optString("avatar");

                if (chatItemModel.toUser.avatar.equals("null")) {
                    chatItemModel.toUser.avatarTemp = Math.min(chatItemModel.toUser.username.length(), MaxUserNameLength);
                }
            }

            JSONObject messageObj = jsonObject.optJSONObject("message");
            if (messageObj != null) {
                // "goods" messages parse as a post; text, system, openai and media read their text
                // fields; other types keep only url, uuid and options.
                if (chatItemModel.type.equals("goods")) {
                    chatItemModel.postMessage = ParseUtility.postModel(messageObj, TAG);
                } else if (chatItemModel.type.equals("text") ||
                        chatItemModel.type.equals("system") ||
                        chatItemModel.type.equals("openai") ||
                        chatItemModel.type.equals("media")) {

                    chatItemModel.txtMessage = messageObj.optString("text");
                    chatItemModel.systemMessageType = messageObj.optString("type");

                    // A message without to_user borrows the header's toUser when the ids match.
                    int to_user_id = messageObj.optInt("to_user_id");
                    if (mChatItemModel != null) {
                        if (mChatItemModel.toUser != null && mChatItemModel.toUser.id == to_user_id) {
                            if (chatItemModel.toUser == null) {
                                chatItemModel.toUser = mChatItemModel.toUser;
                            }
                        }
                    }

                    JSONObject orderObj = messageObj.optJSONObject("order");
                    if (orderObj != null) {
                        chatItemModel.goodsOrderId = orderObj.optInt("id");
                        chatItemModel.goodsOrderStatue = orderObj.optString("status");
                    }
                }

                // url and uuid are read for every type, so isValidImgUrl can check media items.
                chatItemModel.imgUrl = Utils.guardNull(messageObj.optString("url"));
                chatItemModel.imgUUID = Utils.guardNull(messageObj.optString("uuid"));
                MLog.h(TAG + "getChatItemModel, type=" + chatItemModel.type + ", imgUrl=" + chatItemModel.imgUrl);
                MLog.h(TAG + "getChatItemModel, type=" + chatItemModel.type + ", imgUUID=" + chatItemModel.imgUUID);

                JSONObject optionObj = messageObj.optJSONObject("options");

                if (optionObj != null) {
                    chatItemModel.option = new OptionModel();
                    chatItemModel.option.isInit = optionObj.optBoolean("init");
                    MLog.h(TAG + ", getChatItemModel : chatItemModel.option.isInit=" + chatItemModel.option.isInit);
                } else {
                    MLog.h(TAG + ", getChatItemModel : optionObj is null");
                }
            }
        } catch (Exception e) {
            MLog.e(TAG + ", getChatItemModel e=" + e.getMessage());
        }
        return chatItemModel;
    }

    /**
     * Handles the server's copy of the user's own message: it is shown, then a typing placeholder
     * follows until the bot answers.
     */
    private void createdMessage(JSONObject response) {
        checkSocketConnected();
        MLog.h(TAG + ", createdMessage start...");
        if (response == null) {
            MLog.e(TAG + ", createdMessage : jsonObject is null");
            return;
        }

        ChatItemModel chatItemModel = getChatItemModel(response, "createdMessage");
        if (chatItemModel == null || chatItemModel.id <= 0) {
            MLog.e(TAG + ", createdMessage : chatItemModel is null or chatItemModel id wrong. id=" + (chatItemModel == null ? "" : chatItemModel.id));
            return;
        }

        // The order matters: the typing item must be last so removeTyping can find it.
        appendMessage(chatItemModel);
        addTyping();

        chatChanged = true;
    }

    private void createdImage(JSONObject response) {
        MLog.h(TAG + ", createdImage start...");
        if (response == null) {
            MLog.e(TAG + ", createdImage : jsonObject is null");
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLog.h(TAG + ", onDestroy..");

        if (chatListAdapter != null) {
            chatListAdapter.clean();
        }

        // Removing the socket listeners stops stream and message events from reaching the handler
        // after the activity is gone.
        leaveSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLog.h(TAG + ", onResume..");
        // Only row 0 is redrawn, which is the header item once the history is complete.
        if (aryChatItems.size() > 0) {
            chatListAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.h(TAG + ", onPause()..");
    }

    AlertView mAlertView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        } else {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            MLog.h(TAG + ", onClick : view == img_back");
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        } else if (view == img_sendMessage) {
            // Blank input is ignored and the button stays as it is.
            if (Utils.isEmpty(edt_message.getText().toString())) {
                return;
            }

            // Keep the typed text when the message cannot be sent.
            if (!Utility.isOnNetwork(this)) {
                return;
            }

            // The keyboard hides before sending; the text is read for postMessage before the field
            // is cleared.
            showKeyboard(false);
            postMessage(edt_message.getText() + "");
            // Clearing the field fires the text watcher, which disables the button; the explicit
            // call below keeps it disabled.
            edt_message.setText("");

            setEnableSendButton(false);
        }
    }

    /**
     * Runs actions from bot bubbles: image creation sends the bubble text as a prompt, and adding
     * a post copies the bubble into the shared post state and opens the post editor.
     */
    @Override
    public void onClickChatFunc(boolean aiBot, int function, int position, ChatItemModel chatItemModel) {
        MLog.h(TAG + ", onClickChatFunc : isChatbot=" + aiBot + ", fucntion=" + function + ", position=" + position);

        switch (function) {
            // create image
            case ChatListAdapter.FUNC_AIBOT_CREATE_IMAGE : {
                MLog.h(TAG + ", FUNC_AIBOT_CREATE_IMAGE...");
                // A null item or empty text ends the action with only a log line.
                if (chatItemModel == null || Utils.isEmpty(chatItemModel.txtMessage)) {
                    MLog.e(TAG + ", onClickChatFunc : data is null or txtMessage is empty!");
                    break;
                }
                postCreateImage(chatItemModel.txtMessage);
                break;
            }

            // add post
            case ChatListAdapter.FUNC_AIBOT_ADD_POST : {
                MLog.h(TAG + ", FUNC_AIBOT_ADD_POST...");

                // && binds before ||, so the action needs an item with an image url or text; an
                // item with neither is refused.
                if (chatItemModel == null || Utils.isEmpty(chatItemModel.imgUrl) && Utils.isEmpty(chatItemModel.txtMessage)) {
                    MLog.e(TAG + ", onClickChatFunc : data is null");
                    break;
                }

                // The shared post state is reset before being filled, so an earlier draft does not
                // mix in.
                Constants.resetPostVariables();

                Constants.g_director = "media";
                Constants.g_directorSub = "media";
                // An image url makes this a text-with-url post; otherwise it is text only, e.g.
                // text "hi" with no url gives "DT_TEXT".
                Constants.g_datatype = !Utils.isEmpty(chatItemModel.imgUrl) ? "DT_TEXTWITHURL" : "DT_TEXT";
                Constants.g_postWithDataUrl = Utils.guardNull(chatItemModel.imgUrl);

                // The list is created or emptied, then holds exactly one uuid, which may be empty.
                if (Constants.g_aryPostWithDataUUID == null) {
                    Constants.g_aryPostWithDataUUID = new ArrayList<>();
                } else {
                    Constants.g_aryPostWithDataUUID.clear();
                }

                Constants.g_aryPostWithDataUUID.add(Utils.guardNull(chatItemModel.imgUUID));

                Constants.g_postWithDataMessage = Utils.guardNull(chatItemModel.txtMessage);

                // A fresh feed parameter object is set before the editor opens.
                Globals.mainFeedParams = new HomeMainFeedParams();
                startActivity(new Intent(ChatChatbotRoomActivity.this, CreatePostDetailActivity.class));
                overridePendingTransition(R.anim.top_in, R.anim.top_out);
                break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Responses but those to a sent message or image (see actionListener) are routed by
     * requestType, which holds the most recently issued of them. If the token is no longer alive,
     * the response is treated as a refreshed token: it is saved, and the request of that type is
     * issued again.
     */
    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means objResult is the reply to requestType's request.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_CHAT_HISTORY:
                    parseChatItemData(objResult);
                    break;
                case REQUEST_GET_ALL_MESSAGES:
                    // The all-messages reply only triggers the first history page and paging; its
                    // own content is not parsed here.
                    getChatHistory(mRoomID, mCurrentPage);

                    // Added on each all-messages success; paging asks for the next page when the
                    // user starts dragging while row 0 is fully visible and isLoadMore is set.
                    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            // Checking at drag start means a page loads once per drag, not on
                            // every scrolled pixel.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                int nVisibleFirstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                if (nVisibleFirstPosition == 0) {
                                    if (isLoadMore) {
                                        mCurrentPage++;
                                        getChatHistory(mRoomID, mCurrentPage);
                                    }
                                }
                            }
                        }
                    });
                    break;
            }
        } else {
            // Without a live token the reply is taken as a refreshed token: it is saved and the
            // request named by requestType is sent again.
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_GET_CHAT_HISTORY:
                    getChatHistory(mRoomID, mCurrentPage);
                    break;
                case REQUEST_GET_ALL_MESSAGES:
                    getAllMessage();
                    break;
            }
        }
    }

    @Override
    public void failed(String strError,int errorcode) {
        // History, all-messages and action failures all end here; the error text goes to
        // Utility.parseError.
        Utility.parseError(ChatChatbotRoomActivity.this, strError);
    }

    /**
     * When the list's bottom edge moves up, for example as the soft keyboard opens, the newest
     * message is scrolled back into view after 100 ms.
     */
    private class RecyclerViewListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Growing or equal heights do nothing; only a bottom that moves up triggers the
            // scroll.
            if (bottom < oldBottom)
                recyclerview.postDelayed(() -> {
                    if (linearLayoutManager != null && aryChatItems != null && aryChatItems.size() > 0) {
                        linearLayoutManager.smoothScrollToPosition(recyclerview, null, aryChatItems.size() - 1);
                    }
                }, 100);
        }
    }

    /**
     * The send button is enabled only when there is text and no stream is running;
     * endStreamMessage reapplies this rule when a stream finishes.
     */
    private class MessageTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // During a stream the button stays disabled even with text present.
                setEnableSendButton(!isStreaming);
            } else {
                setEnableSendButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
