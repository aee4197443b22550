/*
 * Shows the signed-in user's chat rooms in a two-tab list: personal rooms and digital-goods rooms.
 * Both tabs share one list, aryMessageRooms, which the adapter renders. Switching tabs clears the
 * list and fetches page 1, and scrolling near the end fetches later pages for the tab on screen.
 * Each request first stores requestType, then either calls ServerRequest with the stored access
 * token or, if the token is no longer live, asks for a refresh. When succeeded gets the reply,
 * requestType decides whether to parse a page, update a muted row, remove a left row, or resend
 * the same request after a refresh. mCurrentPage holds the page number for loads and the row
 * position for mute, unmute and leave, so those requests depend on the click handler that sets it.
 */
package com.star.pibbledev.chatroom.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.adapter.Chat_ChatRooms_Adapter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customview.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.MessageRoomModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request listener and as the adapter's row-action listener, so server replies and
 * row taps both come back through methods of this one object.
 */
public class Chat_Home_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Chat_ChatRooms_Adapter.MessageRoomListListener {

    /**
     * These tags are matched by value in the switch statements of succeeded; only the most recent
     * one is held in requestType.
     */
    private static final String REQUEST_GET_PERSONAL_ROOMS              = "request_get_personal_rooms";
    private static final String REQUEST_GET_DIGITAL_GOODS_ROOMS         = "request_get_digital_goods_rooms";
    private static final String REQUEST_PATCH_DELETE_CHAT_ROOM          = "request_patch_chat_room";
    private static final String REQUEST_PATCH_MUTE_CHAT_ROOM            = "request_patch_mute_chat_room";
    private static final String REQUEST_PATCH_UN_MUTE_CHAT_ROOMS        = "request_patch_un_mute_chat_rooms";

    NavigationTabStrip tab_bar;
    ImageButton img_back;

    RecyclerView recyclerview;
    Chat_ChatRooms_Adapter chatRoomsAdapter;
    /**
     * One backing list for both tabs; the adapter is built with this same list, so each change
     * here is followed by the matching notify call.
     */
    ArrayList<MessageRoomModel> aryMessageRooms = new ArrayList<>();

    /**
     * Holds the last page requested by a load, or a row position after onClickMute, onClickUnMute
     * or onClickLeave; retries after a token refresh reuse whichever value it holds at that
     * moment.
     */
    private int mCurrentPage = 0;
    /**
     * Holds a row position after onClickRoom, which onResume reads. Mute, unmute and leave reset
     * it to -1. -1 means no row should be updated on resume.
     */
    private int mSelectRoom = -1;

    /**
     * Tag of the last request started; succeeded reads it to choose how to handle a reply, so
     * starting another request before a reply arrives changes how that reply is handled.
     */
    private String requestType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_chat_home);
        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        // The first page of personal rooms is requested before the adapter is created; both
        // parsers check chatRoomsAdapter for null before notifying.
        getPersonalRooms(1);

        chatRoomsAdapter = new Chat_ChatRooms_Adapter(this, aryMessageRooms);
        chatRoomsAdapter.setClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(chatRoomsAdapter);

        recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
            @Override
            public void onScrolledUp() {

            }

            @Override
            public void onScrolledDown() {

            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Loads the next page for the tab now shown, sending page + 1 as the server page;
                // a tab index other than 0 or 1 fetches nothing.
                switch (tab_bar.getTabIndex()) {
                    case 0:
                        getPersonalRooms(page + 1);
                        break;
                    case 1:
                        getDigitalGoodsRooms(page + 1);
                        break;
                }
            }
        });


        tab_bar = findViewById(R.id.tab_bar);
        tab_bar.setTitles(getString(R.string.personal_message), getString(R.string.goods_room));
        // Starts on the personal tab, matching the personal rooms already requested above.
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // The old size is taken before clear so the removal notice covers every row, e.g.
                // 15 rows gives notifyItemRangeRemoved(0, 15), and the new tab then starts again
                // at page 1.
                int oSize = aryMessageRooms.size();
                aryMessageRooms.clear();
                chatRoomsAdapter.notifyItemRangeRemoved(0, oSize);
                switch (index) {
                    case 0:
                        getPersonalRooms(1);
                        break;
                    case 1:
                        getDigitalGoodsRooms(1);
                        break;
                }
            }
        });
    }

    /**
     * Records the page and the request tag before sending, so that after a token refresh succeeded
     * can resend the same page. Without a live token only the refresh is sent, and the rooms
     * request follows once its reply arrives.
     */
    private void getPersonalRooms(int page) {
        mCurrentPage = page;

        requestType = REQUEST_GET_PERSONAL_ROOMS;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPersonalRooms(this, this, token, String.valueOf(mCurrentPage));
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Same flow as getPersonalRooms, for the digital-goods tab and its own request tag.
     */
    private void getDigitalGoodsRooms(int page) {
        mCurrentPage = page;
        
        requestType = REQUEST_GET_DIGITAL_GOODS_ROOMS;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getDigitalGoodsRooms(this, this, token, String.valueOf(mCurrentPage));
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }
    
    /**
     * Sends a mute request for roomID; mCurrentPage must already hold the row position so that
     * succeeded can update that row.
     */
    private void patchMuteChatRoom(int roomID) {
        requestType = REQUEST_PATCH_MUTE_CHAT_ROOM;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchMuteChatRoom(this, this, token, roomID, true);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Unmute counterpart of patchMuteChatRoom, passing false to the same server call.
     */
    private void patchUnMuteChatRoom(int roomID) {
        requestType = REQUEST_PATCH_UN_MUTE_CHAT_ROOMS;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchMuteChatRoom(this, this, token, roomID, false);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Besides roomID, sends the mute flag of the row at mCurrentPage, which onClickLeave has set
     * to the row being left.
     */
    private void patchDeleteChatRoom(int roomID) {
        requestType = REQUEST_PATCH_DELETE_CHAT_ROOM;

        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchDeleteChatRoom(this, this, token, roomID, aryMessageRooms.get(mCurrentPage).isMute);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Appends one page of personal rooms, skipping ids already in the list. Only rooms of type
     * normal that yield a username are added. Example: 10 rows shown, a page of 4 items, one id
     * repeated and one room with no other member: 2 rows are added and notifyItemRangeInserted(10,
     * 2) is sent.
     */
    private void parsePersonalRoomsData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        
        int oSize = aryMessageRooms.size();
        int iSize = 0;

        JSONArray jSubObj = jsonObject.optJSONArray("items");
        if (jSubObj != null && jSubObj.length() > 0) {
            for (int i = 0; i < jSubObj.length(); i++) {
                try {
                    JSONObject jObj = (JSONObject) jSubObj.get(i);
                    if (jObj != null) {
                        MessageRoomModel item = new MessageRoomModel();
                        item.roomID = jObj.optInt("id");

                        boolean isDuplicated = false;
                        // Only the oSize rows that existed before this page are searched, so ids
                        // repeated within the same page are not compared with each other.
                        if (oSize > 0) {
                            for (int j = 0; j < oSize; j++) {
                                MessageRoomModel roomModel = aryMessageRooms.get(j);
                                if (roomModel.roomID == item.roomID) {
                                    isDuplicated = true;
                                    break;
                                }
                            }
                        }

                        if (isDuplicated) {
                            continue;
                        }

                        item.type = jObj.optString("type");
                        item.isMute = jObj.optBoolean("muted");
                        item.unreadMessageCNT = jObj.optInt("unread_message_count");

                        // A room without a last message gets an empty time string, and lastMessage
                        // keeps the model's default.
                        JSONObject jLastMessage = jObj.optJSONObject("last_message");
                        if (jLastMessage != null) {
                            JSONObject jMessage = jLastMessage.optJSONObject("message");
                            if (jMessage != null) {
                                item.lastMessage = jMessage.optString("text");
                            }
                            item.lastMessageTime = jLastMessage.optString("created_at");
                        } else {
                            item.lastMessageTime = "";
                        }

                        // Each member whose username differs from the stored own username
                        // overwrites name, username and avatar, so with several other members the
                        // last one listed is shown.
                        if (item.type.equals("normal")) {
                            JSONArray jMembers = jObj.optJSONArray("members");
                            if (jMembers != null && jMembers.length() > 0) {
                                for (int j = 0; j < jMembers.length(); j++) {
                                    JSONObject jItem = (JSONObject) jMembers.get(j);
                                    if (jItem != null) {
                                        JSONObject jUser = jItem.optJSONObject("user");
                                        if (jUser != null) {
                                            // not me
                                            String userName =  Utility.getReadPref(this).getStringValue("username");
                                            if (!userName.equals(jUser.optString("username"))) {
                                                item.name = jUser.optString("username");
                                                item.username = jUser.optString("username");
                                                item.avatar = jUser.optString("avatar");
                                            }
                                        }
                                    }
                                }
                            }

                            item.isSeller = false;

                            // If every member was the current user, or none had a user object,
                            // username stays unset and the room is left out.
                            if (item.username != null) {
                                aryMessageRooms.add(item);
                                iSize++;
                            }
                        }


                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The insert is announced only while the personal tab is selected; after a tab switch the
        // rows are still appended but no notification is sent.
        if (chatRoomsAdapter != null) {
            if (tab_bar.getTabIndex() == 0) {
                chatRoomsAdapter.notifyItemRangeInserted(oSize, iSize);
            }
        }
    }

    /**
     * Appends one page of goods rooms, checking duplicates by groupID instead of roomID; a room is
     * added only when it carries a post object.
     */
    private void parseDigitalRoomsData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        
        int oSize = aryMessageRooms.size();
        int iSize = 0;
        
        JSONArray jSubObj = jsonObject.optJSONArray("items");
        if (jSubObj != null && jSubObj.length() > 0) {
            for (int i = 0; i < jSubObj.length(); i++) {
                try {
                    JSONObject jObj = (JSONObject) jSubObj.get(i);
                    if (jObj != null) {
                        MessageRoomModel item = new MessageRoomModel();
                        item.groupID = jObj.optInt("id");

                        boolean isDuplicated = false;
                        if (oSize > 0) {
                            for (int j = 0; j < oSize; j++) {
                                MessageRoomModel roomModel = aryMessageRooms.get(j);
                                if (roomModel.groupID == item.groupID) {
                                    isDuplicated = true;
                                    break;
                                }
                            }
                        }

                        if (isDuplicated) {
                            continue;
                        }

                        // post_id is used only as a fallback, because a present post object
                        // replaces it with the post's own id.
                        item.postID = jObj.optInt("post_id");

                        item.unreadMessageCNT = jObj.optInt("unread_message_count");

                        JSONObject jLastMessage = jObj.optJSONObject("last_message");
                        if (jLastMessage != null) {
                            JSONObject jMessage = jLastMessage.optJSONObject("message");
                            if (jMessage != null) {
                                item.lastMessage = jMessage.optString("text");
                            }
                            item.lastMessageTime = jLastMessage.optString("created_at");
                        } else {
                            item.lastMessageTime = "";
                        }

                        JSONObject jPost = jObj.optJSONObject("post");
                        if (jPost != null) {
                            item.postID = jPost.optInt("id");
                            item.isDeleted = false;
                            item.type = jPost.optString("type");
                            JSONArray jMedia = jPost.optJSONArray("media");
                            if (jMedia != null && jMedia.length() > 0) {
                                JSONObject jMedia0 = (JSONObject) jMedia.get(0);
                                item.avatar = jMedia0.optString("thumbnail");
                            }

                            JSONObject jUser = jPost.optJSONObject("user");
                            if (jUser != null) {
                                item.username = jUser.optString("username");
                            }

                            // When both commerce and goods are present, the goods title overwrites
                            // the commerce name.
                            JSONObject jCommerce = jPost.optJSONObject("commerce");
                            if (jCommerce != null) {
                                item.name = jCommerce.optString("name");
                            }

                            JSONObject jGoods = jPost.optJSONObject("goods");
                            if (jGoods != null) {
                                item.name = jGoods.optString("title");
                            }

                            // chatRoomCNT counts all nested chat rooms, but only the first one
                            // supplies roomID; with none, roomID keeps its default.
                            JSONObject jChatRoom = jObj.optJSONObject("chat_room");
                            if (jChatRoom != null) {
                                JSONArray jItems = jChatRoom.optJSONArray("items");
                                if (jItems != null && jItems.length() > 0) {
                                    item.chatRoomCNT = jItems.length();

                                    JSONObject jItem0 = (JSONObject) jItems.get(0);
                                    item.roomID = jItem0.optInt("id");
                                }
                            }

                            // The row is marked as the seller's when the room owner matches the
                            // stored user id.
                            item.isSeller = jObj.optInt("owner") == Utility.getReadPref(this).getIntValue("id");

                            aryMessageRooms.add(item);
                            iSize++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (chatRoomsAdapter != null) {
            if (tab_bar.getTabIndex() == 1) {
                chatRoomsAdapter.notifyItemRangeInserted(oSize, iSize);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the unread badge of the room opened by onClickRoom on return; the size check
        // skips the update if the list has shrunk below that position, e.g. after a tab switch.
        if (mSelectRoom != -1 && aryMessageRooms.size() > mSelectRoom) {
            MessageRoomModel item = aryMessageRooms.get(mSelectRoom);
            item.unreadMessageCNT = 0;
            aryMessageRooms.set(mSelectRoom, item);

            if (chatRoomsAdapter != null) {
                chatRoomsAdapter.notifyItemChanged(mSelectRoom);
            }
        }
    }

    @Override
    public void succeeded(final JSONObject object) {
        // A live token means the reply answers the request named by requestType. Otherwise the
        // reply is saved as a refreshed token and the same request is sent again with the page or
        // row held in mCurrentPage.
        if (Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_GET_PERSONAL_ROOMS:
                    parsePersonalRoomsData(object);
                    break;
                case REQUEST_GET_DIGITAL_GOODS_ROOMS:
                    parseDigitalRoomsData(object);
                    break;
                case REQUEST_PATCH_UN_MUTE_CHAT_ROOMS:
                case REQUEST_PATCH_MUTE_CHAT_ROOM:
                    // Here mCurrentPage is the row position set by onClickMute or onClickUnMute;
                    // the reply's is_mute and created_at replace that row's values.
                    MessageRoomModel item = aryMessageRooms.get(mCurrentPage);
                    item.isMute = object.optBoolean("is_mute");
                    item.lastMessageTime = object.optString("created_at");
                    aryMessageRooms.set(mCurrentPage, item);
                    chatRoomsAdapter.notifyItemChanged(mCurrentPage);
                    break;
                case REQUEST_PATCH_DELETE_CHAT_ROOM:
                    // Removes the row at the position stored by onClickLeave; the rows after it
                    // shift down by one.
                    aryMessageRooms.remove(mCurrentPage);
                    chatRoomsAdapter.notifyItemRemoved(mCurrentPage);
                    break;
            }
        } else {
            Utility.saveRefreshToken(this, object);
            switch (requestType) {
                case REQUEST_GET_PERSONAL_ROOMS:
                    // Resends with the page recorded before the refresh, so the page is not
                    // skipped.
                    getPersonalRooms(mCurrentPage);
                    break;
                case REQUEST_GET_DIGITAL_GOODS_ROOMS:
                    getDigitalGoodsRooms(mCurrentPage);
                    break;
                case REQUEST_PATCH_UN_MUTE_CHAT_ROOMS:
                    // The room ID is read from the row at mCurrentPage, stored by onClickMute,
                    // onClickUnMute or onClickLeave.
                    patchUnMuteChatRoom(aryMessageRooms.get(mCurrentPage).roomID);
                    break;
                case REQUEST_PATCH_MUTE_CHAT_ROOM:
                    patchMuteChatRoom(aryMessageRooms.get(mCurrentPage).roomID);
                    break;
                case REQUEST_PATCH_DELETE_CHAT_ROOM:
                    patchDeleteChatRoom(aryMessageRooms.get(mCurrentPage).roomID);
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(final JSONArray array) {

    }

    @Override
    public void failed(final String errMessage, int errCode) {
        // With a live token the error text goes to Utility.parseError; otherwise only the network
        // state is checked.
        if (Utility.isLifeToken(this)) {
            Utility.parseError(this, errMessage);
        } else {
            Utility.isNetworkOffline(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClickRoom(int pos) {
        // Remembers the opened row so onResume can clear its unread count when this screen comes
        // back.
        mSelectRoom = pos;

        Intent intent = new Intent(Chat_Home_Activity.this, Chat_ChatRoom_Activity.class);
        // The chat screen receives the tapped row's type, roomID and username.
        intent.putExtra("target", "MessageRoomFragment");
        intent.putExtra("type", aryMessageRooms.get(pos).type);
        intent.putExtra("id", aryMessageRooms.get(pos).roomID);
        intent.putExtra("username", aryMessageRooms.get(pos).username);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onClickMute(int pos) {
        // The row position goes into mCurrentPage for succeeded to update when the reply arrives,
        // and mSelectRoom is cleared so onResume leaves rows alone.
        mCurrentPage = pos;
        mSelectRoom = -1;

        patchMuteChatRoom(aryMessageRooms.get(pos).roomID);
    }

    @Override
    public void onClickUnMute(int pos) {
        mCurrentPage = pos;
        mSelectRoom = -1;

        patchUnMuteChatRoom(aryMessageRooms.get(pos).roomID);
    }

    @Override
    public void onClickLeave(int pos) {
        mCurrentPage = pos;
        mSelectRoom = -1;
        // roomID is captured now so the dialog deletes the room that was tapped, while
        // mCurrentPage still decides which row succeeded removes.
        final int roomID = aryMessageRooms.get(pos).roomID;

        final AlertHorizontalDialog dialog = new AlertHorizontalDialog(this, null,
                getString(R.string.leave_chatroom_message),
                getString(R.string.cancel),
                getString(R.string.ok),
                R.color.colorMain,
                R.color.colorMain) {
            @Override
            public void onClickButton(int index) {
                // Only button index 1 starts the deletion; every button press dismisses the
                // dialog.
                if (index == 1) {
                    // remove at
                    patchDeleteChatRoom(roomID);
                }
                this.dismiss();
            }
        };

        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the dialog's own layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();
        // Being cancelable, the dialog can be closed by back or an outside tap without deleting
        // anything.
        dialog.setCancelable(true);
    }

    @Override
    public void onClickGroupInfo(int pos) {
        // Opens the goods list for this row's post, passing its postID and its name as the goods
        // title.
        mSelectRoom = -1;
        Intent intent = new Intent(this, Chat_DigitalGoodsList_Activity.class);
        intent.putExtra("post_id", aryMessageRooms.get(pos).postID);
        intent.putExtra("goods_title", aryMessageRooms.get(pos).name);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    @Override
    public void onBackPressed() {
        // Finishing with the same exit animation as the back button in onClick keeps both ways out
        // of the screen alike.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }
}
