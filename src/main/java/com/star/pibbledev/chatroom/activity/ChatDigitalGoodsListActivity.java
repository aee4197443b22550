/*
 * Loads the chat rooms of one post from the server and lists them through ChatRoomsAdapter,
 * keeping the rows in aryMessageRooms. getGoodsRooms sends the request, or asks for a token
 * refresh when the access token has expired. Both answers come back to succeeded, which tells them
 * apart with Utility.isLifeToken: a refresh answer is saved and the request is sent again, and a
 * data answer goes to parseGoodsRooms, which appends the rooms and notifies only the inserted
 * range. Tapping a room opens ChatChatRoomActivity and raises enterChattingRoom, so onResume
 * reloads the list when the user comes back.
 */
package com.star.pibbledev.chatroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.ChatRoomsAdapter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.MessageRoomModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The seller's view of one goods post: the chat rooms its buyers opened. A row opens that room as
 * the seller. Extras: "post_id" (int) and "goods_title" (String, shown as the title).
 */
public class ChatDigitalGoodsListActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        ChatRoomsAdapter.MessageRoomListListener {
    // ChatChatRoomActivity and ChatChatbotRoomActivity compare their "target" extra with this name.
    public static final String TAG = "pbbChatDigitalGoodsListActivity";

    /**
     * Stored in requestType before the request, so that succeeded knows which parser to call and
     * which request to resend after a refresh.
     */
    private static final String REQUEST_GET_GOODS_ROOMS = "request_get_goods_rooms";

    ImageButton img_back;
    TextView txt_title;
    RecyclerView recyclerview;
    LinearLayout linear_empty;

    ChatRoomsAdapter chatRoomsAdapter;
    private final ArrayList<MessageRoomModel> aryMessageRooms = new ArrayList<>();

    /**
     * Defaults to 0 when the extra is missing. It is sent to the server and is also the post id of
     * any room that has none of its own.
     */
    private int mPostID;
    /**
     * Set by getGoodsRooms just before each call; succeeded reads it both after the data answer
     * and after the refresh answer.
     */
    private String requestType;
    /**
     * Set when a room is opened, so the list (unread counts, last messages) reloads on return.
     */
    private boolean enterChattingRoom = false;

    /**
     * The adapter is attached before getGoodsRooms runs, because parseGoodsRooms notifies it and
     * toggles linear_empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_digital_goods_list);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_title = findViewById(R.id.txt_title);
        linear_empty = findViewById(R.id.linear_empty);

        mPostID = getIntent().getIntExtra("post_id", 0);
        txt_title.setText(Utils.guardNull(getIntent().getStringExtra("goods_title")));

        chatRoomsAdapter = new ChatRoomsAdapter(this, aryMessageRooms);
        chatRoomsAdapter.setClickListener(this);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(chatRoomsAdapter);

        getGoodsRooms();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but the flag is still false then, so the first
        // load is not sent twice.
        if (enterChattingRoom) {
            enterChattingRoom = false;
            chatRoomsAdapter.clear();
            getGoodsRooms();
        }
    }

    private void getGoodsRooms() {
        // When offline it returns without a HUD or a message, and the list and the empty view stay
        // as they were.
        if (!Utility.isOnNetwork(this)) return;

        requestType = REQUEST_GET_GOODS_ROOMS;
        // With an expired token the rooms are not requested yet; the refresh answer goes to
        // succeeded, which saves it and calls this method again.
        if (Utility.isLifeToken(this)) {
            // The HUD is hidden in succeeded on the data answer, or in failed.
            showHUD();
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getDigitalGoodsRoomList(this, this, accessToken, mPostID);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Each item is one buyer's room. The row shows the buyer (the member who is not the signed-in
     * user), the last message and the unread count.
     */
    private void parseGoodsRooms(JSONObject jsonObject) {
        if (jsonObject == null) return;

        String myUserName = Utils.guardNull(Utility.getReadPref(this).getStringValue("username"));
        // Only the rows added by this parse are notified; for example, with 3 rows already listed
        // and 2 rooms parsed, notifyItemRangeInserted(3, 2).
        int beforeSize = aryMessageRooms.size();

        JSONArray items = jsonObject.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject objRoom = items.optJSONObject(i);
                if (objRoom == null) continue;

                MessageRoomModel roomModel = new MessageRoomModel();
                roomModel.roomID = objRoom.optInt("id");
                // A room without "type" is treated as "digital_goods", and one without "post_id"
                // takes this screen's post.
                roomModel.type = objRoom.optString("type", "digital_goods");
                roomModel.postID = objRoom.optInt("post_id", mPostID);
                roomModel.isMute = objRoom.optBoolean("muted");
                roomModel.unreadMessageCNT = objRoom.optInt("unread_message_count");
                // Rows open the room; only goods-list headers in the message list are "seller" rows.
                roomModel.isSeller = false;

                JSONObject lastMessageObj = objRoom.optJSONObject("last_message");
                if (lastMessageObj != null) {
                    JSONObject messageObj = lastMessageObj.optJSONObject("message");
                    if (messageObj != null) roomModel.lastMessage = messageObj.optString("text");
                    // The time is kept even when the last message has no "message" object, in
                    // which case lastMessage is left unset.
                    roomModel.lastMessageTime = lastMessageObj.optString("created_at");
                } else {
                    roomModel.lastMessageTime = "";
                }

                JSONArray members = objRoom.optJSONArray("members");
                if (members != null) {
                    for (int k = 0; k < members.length(); k++) {
                        JSONObject objMember = members.optJSONObject(k);
                        JSONObject objUser = objMember == null ? null : objMember.optJSONObject("user");
                        if (objUser == null) continue;
                        // The signed-in user is skipped. If more than one other member is present,
                        // the last one in the array fills the row.
                        if (myUserName.equals(objUser.optString("username"))) continue;

                        roomModel.username = objUser.optString("username");
                        roomModel.name = roomModel.username;
                        roomModel.avatar = objUser.optString("avatar");
                    }
                }

                // A room with no member other than the signed-in user, or with no members at all,
                // has no username to open, so it is logged and left out.
                if (roomModel.username == null) {
                    MLog.e(TAG + ", parseGoodsRooms : room " + roomModel.roomID + " has no buyer");
                    continue;
                }
                aryMessageRooms.add(roomModel);
            }
        }

        // With no new rooms the count is 0, so nothing is inserted.
        chatRoomsAdapter.notifyItemRangeInserted(beforeSize, aryMessageRooms.size() - beforeSize);
        // Runs after every parse, including an answer without "items", so an empty answer shows
        // the empty view.
        linear_empty.setVisibility(aryMessageRooms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClickRoom(int position) {
        // Guards against stale positions, such as -1 from a row that is no longer in the adapter.
        if (position < 0 || position >= aryMessageRooms.size()) return;
        MessageRoomModel roomModel = aryMessageRooms.get(position);

        // Raised before the room starts, so that onResume reloads the list on return.
        enterChattingRoom = true;
        Intent intent = new Intent(this, ChatChatRoomActivity.class);
        // The chat room compares this extra with TAG to know it was opened from this list.
        intent.putExtra("target", TAG);
        intent.putExtra("type", roomModel.type);
        intent.putExtra("id", roomModel.roomID);
        intent.putExtra("username", roomModel.username);
        intent.putExtra("post_id", roomModel.postID);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    // Goods rooms lock the row swipe in ChatRoomsAdapter, so mute, leave and rename cannot be
    // reached from this list, and every row opens its room.
    @Override
    public void onClickMute(int position) {
    }

    @Override
    public void onClickUnMute(int position) {
    }

    @Override
    public void onClickLeave(int position) {
    }

    @Override
    public void onClickEditRoomname(int position, String roomTitle) {
    }

    /**
     * A group-info tap opens the room, the same as tapping the row.
     */
    @Override
    public void onClickGroupInfo(int position) {
        onClickRoom(position);
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // A live token means objResult answers the rooms request; otherwise it is the answer to
        // requestRefreshToken.
        if (Utility.isLifeToken(this)) {
            hideHUD();
            if (REQUEST_GET_GOODS_ROOMS.equals(requestType)) parseGoodsRooms(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);
            // Only the tracked request is sent again after the new token is saved.
            if (REQUEST_GET_GOODS_ROOMS.equals(requestType)) getGoodsRooms();
        }
    }

    /**
     * The rooms request answers with an object, so array results are ignored here.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        // On failure the list keeps its rows and Utility.parseError reports the error.
        hideHUD();
        Utility.parseError(this, strError);
    }
}
