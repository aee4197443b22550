/*
 * Shows chatbot prompts in five category tabs, with a pager of promoted prompts above a scrolling
 * list. onCreateView wires the views and asks the server for the HOT category. The reply reaches
 * succeeded and then parseChatbotPromptRoomsData, which fills allPromptList and promotionList and
 * rebuilds the list adapter, the banner pages and their index dots. Tapping a list row or a banner
 * sends a create-room request, and that reply is parsed into a room model that opens the chatbot
 * room screen. Both requests share requestType, so each reply is routed by whichever request was
 * sent last.
 */
package com.star.pibbledev.chatroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.chatroom.activity.ChatChatbotRoomActivity;
import com.star.pibbledev.chatroom.adapter.ChatBannerPagerAdapter;
import com.star.pibbledev.chatroom.adapter.ChatPromptRoomsAdapter;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.MessageRoomModel;
import com.star.pibbledev.services.global.model.MessageRoomPromptModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance takes every callback: header button clicks, network replies, banner clicks and list
 * row clicks. Its fields therefore carry state from a tap through to the matching server reply.
 */
public class ChatPromptChatFragment extends BaseFragment implements View.OnClickListener, RequestListener, ChatBannerPagerFragment.OnClickEventListener, ChatPromptRoomsAdapter.PromptRoomListListener {

    /**
     * Used as the log prefix, as the "target" extra on the chat room intent and as the label
     * doResumeProc receives from onResume.
     */
    public static final String  TAG = "pbbChatPromptChatFragment";

    /**
     * setTabSelected rejects indexes outside 0 to MAX_TAB_SIZE - 1. The five TAB_INDEX constants,
     * the five tab titles and the five cases in getParameterString must stay in the same order and
     * count.
     */
    public static final int     MAX_TAB_SIZE = 5;
    public static final int     TAB_INDEX_HOT = 0;
    public static final int     TAB_INDEX_LEARNING = 1;
    public static final int     TAB_INDEX_PRODUCTIVITY = 2;
    public static final int     TAB_INDEX_LIFESTYLE = 3;
    public static final int     TAB_INDEX_FUN = 4;

    /**
     * Caps promotionList. A promoted prompt past the twentieth still appears in the list but gets
     * no banner page.
     */
    static final int            MaxPromotionListSize = 20;

    //********************************************************************************************************
    // Variables
    //********************************************************************************************************
    private Context             mContext;
    /**
     * Header title, set to the same chatbot string in both the AI-tab and the normal layout.
     */
    private TextView            txt_title;
    private ImageButton         img_back, img_messageroom;
    private NavigationTabStrip  tab_bar;

    /**
     * The list of prompts for the selected category. It shows allPromptList through
     * promptRoomsAdapter.
     */
    private RecyclerView        recyclerview;
    /**
     * Kept as a field so clearChatList can reset its scroll state whenever the category changes.
     */
    private RecyclerViewListener recyclerViewListener;

    /**
     * getParameterString reads this to pick the category sent to the server. It must therefore be
     * set before getChatbotPromptRooms runs.
     */
    private int                 tabSelected = TAB_INDEX_HOT;

    /**
     * Set just before each request. succeeded and the token-refresh branch both switch on it, so a
     * second request sent before the first reply arrives changes how the first reply is handled.
     */
    private String              requestType;

    private static final String REQUEST_GET_CHATBOT_PROMPT_ROOMS = "request_get_chatbot_prompt_rooms";
    private static final String REQUEST_POST_CREATE_CHATBOT_ROOM = "request_post_chatbot_room";

    private boolean             gotoDirectLatestRoom = false;

    /**
     * Filled from the "caller" argument on every onCreateView. The value "MainTabAI" sets
     * callerAITab, which hides the back button.
     */
    String                      caller = "";
    boolean                     callerAITab = false;

    /**
     * Every valid prompt of the current category, in server order. It is passed to
     * ChatPromptRoomsAdapter, so a list position from the adapter indexes into this list.
     */
    ArrayList<MessageRoomPromptModel> allPromptList = new ArrayList<>();
    /**
     * The prompts that have a promotion image, at most MaxPromotionListSize of them, in the order
     * they appear in allPromptList. This list drives the banner pages and dots.
     */
    ArrayList<MessageRoomPromptModel> promotionList = new ArrayList<>();

    ChatPromptRoomsAdapter      promptRoomsAdapter;

    LinearLayout                linear_banner, linear_banner_index;
    ViewPager2                  viewPagerBanner;
    ChatBannerPagerAdapter      chatBannerPagerAdapter;
    /**
     * Position of the highlighted banner dot. It is -1 when there are no banners or after
     * resetBannerData.
     */
    int                         currentBannerIndex = -1;

    /**
     * mPromptId keeps the last prompt sent to postCreateChatbotRoom so the request can be repeated
     * after a token refresh. mPromptPosition is that prompt's index in allPromptList, or -1 when
     * it is not found.
     */
    int                         mPromptId = -1;
    int                         mPromptPosition = -1;
    /**
     * Stays true until the first list request succeeds, fails or finds no network, so onResume
     * right after onCreateView does not send a second request.
     */
    boolean                     firstRequestPromptList = true;
    /**
     * Set by parseCreateRoom when the tapped prompt's flags in allPromptList will be stale after a
     * room is created. doResumeProc then refetches the list, and the next successful parse clears
     * the flag.
     */
    boolean                     mNeedRefreshPrompt = false;

    //********************************************************************************************************
    // Init
    //********************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the caller argument, inflates the layout, sets up the header, tab strip, banner
        // pager and list, then sends the first prompt request for the HOT tab.
        // firstRequestPromptList stays true until that request ends, so the onResume that follows
        // does not send a duplicate.
        MLog.h(TAG + " [lifecycle], onCreateView()");

        //--------------------------
        // Manage parameters & Init
        //--------------------------
        caller = "";
        // Reset before reading arguments so a view recreated without arguments falls back to the
        // normal layout with a back button.
        callerAITab = false;
        if ( getArguments() != null ) {
            caller = Utils.guardNull( getArguments().getString("caller") );
            if ( caller.equals("MainTabAI") ) {
                callerAITab = true;
            }
        }
        MLog.h(TAG + ", onCreateView. gotoDirectLatestRoom=" + gotoDirectLatestRoom + ", caller=" + caller + ", callerAITab=" + callerAITab);

        //-------------------------
        // Inflate the layout for this fragment
        //-------------------------
        View view = inflater.inflate(R.layout.fragment_chat_prompt_home, container, false);

        // The host activity serves as the context and is later cast to Activity, FragmentActivity
        // and AppCompatActivity. Those casts hold only when the host is an AppCompatActivity.
        mContext = getActivity();
        txt_title = view.findViewById(R.id.txt_title);
        txt_title.setText(mContext.getString(R.string.chatbot_message));

        img_back = view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_messageroom = view.findViewById(R.id.img_messageroom);
        img_messageroom.setOnClickListener(this);
        // The global flag is read once and cleared at once, so hiding the message-room button
        // applies to this one creation only.
        img_messageroom.setVisibility( Globals.hideMessageRoom ? View.GONE : View.VISIBLE );
        Globals.hideMessageRoom = false;

        //------------------------------
        // Category tab
        //------------------------------
        tab_bar = view.findViewById(R.id.tab_bar);
        // The titles follow the TAB_INDEX constants, so the index reported by the strip maps
        // straight to the category string in getParameterString.
        tab_bar.setTitles(new String[]{
                getString(R.string.tab_prompt_category_hot),
                getString(R.string.tab_prompt_category_learning),
                getString(R.string.tab_prompt_category_productivity),
                getString(R.string.tab_prompt_category_lifestyle),
                getString(R.string.tab_prompt_category_fun)
        });
        // Colours the strip for HOT before the strip shows it as the active tab.
        setTabSelected(TAB_INDEX_HOT);
        tab_bar.setTabIndex(tabSelected, true);
        // Each finished tab change clears and refetches the list through TabBarListener.
        tab_bar.setOnTabStripSelectedIndexListener(new TabBarListener());
        tab_bar.setVisibility(View.VISIBLE);

        //---------------------
        // banner
        //---------------------
        linear_banner = view.findViewById(R.id.linear_banner);
        viewPagerBanner = view.findViewById(R.id.viewPagerBanner);
        // init viewpager with no adapter
        viewPagerBanner.setAdapter(null);
        // Swiping the banner moves the highlighted dot to the page now shown.
        viewPagerBanner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                MLog.h(TAG+", viewPagerBanner.registerOnPageChangeCallback : onPageSelected. position="+position);
                setCurrentBannerIndex(position, "onPageSelected");
            }
        });
        viewPagerBanner.setBackgroundColor( mContext.getColor(R.color.transparent) );
        linear_banner_index = view.findViewById(R.id.linear_banner_index);
        // The banner stays hidden until a reply with at least one promotion arrives.
        setVisibleBanner(false);

        //--------------------------------------
        // RecyclerView
        //--------------------------------------
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The scroll listener is built on the same layout manager the RecyclerView uses.
        recyclerViewListener = new RecyclerViewListener( (LinearLayoutManager) recyclerview.getLayoutManager() );
        recyclerview.addOnScrollListener( recyclerViewListener );

        //---------------------
        // configure as AITab Version
        //---------------------
        if ( callerAITab ) {
            // When opened from the AI tab, the back button is removed and the title stays the
            // chatbot string.
            txt_title.setText(mContext.getString(R.string.chatbot_message));
            img_back.setVisibility(View.GONE);
        }

        //---------------------------------
        // Get chatbot prompt rooms
        //---------------------------------
        getChatbotPromptRooms();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.h(TAG + " [lifecycle], onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.h(TAG + " [lifecycle], onResume().");

        // Delegates so the same resume logic can also be run by other code through the public
        // doResumeProc.
        doResumeProc( TAG );
    }

    /**
     * Refetches only after the first request has ended and only when needsRequestPromptList
     * reports an empty list or a pending refresh. Banner visibility is re-applied on every call,
     * whether or not a request is sent.
     */
    public void doResumeProc( String caller ) {
        MLog.h(TAG + ", doResumeProc... caller=" + caller);
        if ( firstRequestPromptList == false && needsRequestPromptList() ) {
            getChatbotPromptRooms();
        }
        checkVisiblePromotion();
    }

    /**
     * Out-of-range indexes are ignored and leave tabSelected unchanged. HOT uses the deep pink
     * strip colour and every other tab uses the main colour.
     */
    private void setTabSelected( int tabIndex ) {
        if ( tabIndex < 0 || tabIndex >= ChatPromptChatFragment.MAX_TAB_SIZE ) return;
        tabSelected = tabIndex;

        if ( tabIndex != TAB_INDEX_HOT ) {
            tab_bar.setActiveColor( mContext.getColor(R.color.colorMain) );
            tab_bar.setStripColor( mContext.getColor(R.color.colorMain) );
        } else {
            tab_bar.setActiveColor( mContext.getColor(R.color.deep_pink) );
            tab_bar.setStripColor( mContext.getColor(R.color.deep_pink) );
        }
    }

    /**
     * Empties both lists, clears the adapter and re-attaches it so the RecyclerView drops its old
     * rows, then resets the endless-scroll counters. Each step is guarded, so a failure in one is
     * logged and the rest still run.
     */
    void clearChatList() {
        if ( allPromptList == null ) allPromptList = new ArrayList<>();
        allPromptList.clear();
        if ( promotionList == null ) promotionList = new ArrayList<>();
        promotionList.clear();
        if ( promptRoomsAdapter != null ) {
            try {
                promptRoomsAdapter.clear();
                if (recyclerview != null) recyclerview.setAdapter( promptRoomsAdapter );
            } catch (Exception e) {
                MLog.e(TAG + ", clearChatList. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
            }
        }
        if ( recyclerViewListener != null ) {
            try {
                recyclerViewListener.resetState();
            } catch (Exception e) {
                MLog.e(TAG + ", clearChatList.  recyclerview.addOnScrollListener(recyclerViewListener); e=" + e.getMessage());
            }
        }
        MLog.h(TAG + ", +++++clearChatList(END)+++++++");
    }

    /**
     * Clears first, so the old category's rows disappear while the new request is in flight. The
     * request then uses the current tabSelected.
     */
    void refreshChatList() {
        MLog.h(TAG+", refreshChatList... tabSelected="+tabSelected);
        clearChatList();

        //request
        getChatbotPromptRooms();
    }

    /**
     * Maps the selected tab to the server category, for example tabSelected 2 gives
     * "productivity". An index outside the switch would give "", but setTabSelected keeps
     * tabSelected within 0 to 4.
     */
    String getParameterString() {
        MLog.h(TAG+", getParameterString...  tabSelected="+tabSelected);

        String retString = "";
        switch (tabSelected) {
            case TAB_INDEX_HOT:
                retString = "hot";
                break;
            case TAB_INDEX_LEARNING:
                retString = "learning";
                break;
            case TAB_INDEX_PRODUCTIVITY:
                retString = "productivity";
                break;
            case TAB_INDEX_LIFESTYLE:
                retString = "lifestyle";
                break;
            case TAB_INDEX_FUN:
                retString = "fun";
                break;
        }
        return retString;
    }

    //********************************************************************************************************
    //
    // Goto Chat
    //
    //********************************************************************************************************
    private void gotoChatRoom( MessageRoomModel roomModel, boolean gotoLatest ) {
        // A null model, which parseCreateRoom never passes, is logged and ignored. Otherwise the
        // room's type, id, username and title go as extras to ChatChatbotRoomActivity, with TAG as
        // "target".
        if (roomModel == null) {
            MLog.e(TAG+", gotoChatRoom model is null");
            return;
        }

        Intent intent = new Intent(mContext, ChatChatbotRoomActivity.class);
        intent.putExtra("target", TAG );
        intent.putExtra("type", roomModel.type);
        intent.putExtra("id", roomModel.roomID);
        intent.putExtra("username", roomModel.username);
        intent.putExtra("title", roomModel.roomTitle);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    //********************************************************************************************************
    //
    // Get Chatbot PromptList from server, Parse
    //
    //********************************************************************************************************

    private void getChatbotPromptRooms() {
        // With no network, the first request is marked as ended so later resumes may retry, and
        // the method returns without showing the HUD. requestType is set before the token check so
        // a refresh reply is routed back here: succeeded saves the new token and calls this method
        // again.
        MLog.h(TAG+", getChatbotPromptRooms...");
        if (!Utility.isOnNetwork(mContext)) {
            firstRequestPromptList = false;
            return;
        }
        MLog.h(TAG+", getChatbotPromptRooms 1");
        showHUD();
        requestType = REQUEST_GET_CHATBOT_PROMPT_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            MLog.h(TAG+", getChatbotPromptRooms 2");
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getChatbotPromptRooms(ChatPromptChatFragment.this, mContext, token, getParameterString());
        }
        else {
            MLog.h(TAG+", getChatbotPromptRooms 3");
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Offline it returns without a request or HUD. The prompt id is saved before the token check
     * so succeeded can repeat the same create after a token refresh.
     */
    private void postCreateChatbotRoom( int promptId ) {
        if (!Utility.isOnNetwork(mContext)) return;
        showHUD();
        mPromptId = promptId;
        requestType = REQUEST_POST_CREATE_CHATBOT_ROOM;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCreateChatbotRoom(ChatPromptChatFragment.this, mContext,
                    token, promptId);
        } else Utility.requestRefreshToken(mContext, ChatPromptChatFragment.this);
    }

    /**
     * Builds a room model from the "room" object of the create reply. A null reply, a missing room
     * or a JSON error returns quietly, and then no room opens.
     */
    private void parseCreateRoom(JSONObject objResult, boolean gotoLatest) {
        MLog.h(TAG + ", parseCreateRoom. start... jsonObject=" + objResult );
        JSONObject room, message;
        JSONArray member;

        if ( objResult == null ) return;

        room = objResult.optJSONObject("room");
        if ( room == null ) return;

        MessageRoomModel roomModel = new MessageRoomModel();
        try {
            roomModel.roomID = room.optInt("id");
            roomModel.roomTitle = Utils.guardNull( room.optString("title") );
            // optString yields a non-null string here, so the equals check below is safe to call
            // on it.
            roomModel.type = room.optString("type");
            roomModel.isMute = room.optBoolean("muted");
            roomModel.unreadMessageCNT = room.optInt("unread_message_count");
            MLog.h(TAG + ", parseCreateRoom : [BadgeNumber] roomModel.unreadMessageCNT=" + roomModel.unreadMessageCNT + ", title=" + roomModel.roomTitle);

            message = room.optJSONObject("last_message");
            if ( message != null ) {
                JSONObject content = message.optJSONObject("message");
                if (content != null) roomModel.lastMessage = content.optString("text");
                roomModel.lastMessageTime = message.optString("created_at");
            } else roomModel.lastMessageTime = "";

            // For "chatgpt" rooms every member whose username differs from the stored login
            // username is copied in, so with several such members the last one wins.
            if ( roomModel.type.equals("chatgpt")) {
                member = room.optJSONArray("members");
                if ( member != null && member.length() > 0 ) {
                    JSONObject obj, user;

                    for (int i=0; i<member.length(); i++) {
                        obj = (JSONObject) member.get(i);
                        if (obj != null) {
                            user = obj.optJSONObject("user");
                            // Skips the current user, so the room shows the other party's name and
                            // avatar.
                            if ( user != null && !Utility.getReadPref(mContext).getStringValue("username").equals(user.optString("username"))) {
                                roomModel.name = user.optString("username");
                                roomModel.username = user.optString("username");
                                roomModel.avatar = Utils.removeSymbol(user.optString("avatar"), "\\");

                                MLog.h(TAG+", parseCreateRoom" + "roomModel.username=" + roomModel.username);
                            }
                        }
                    }
                }
                roomModel.isSeller = false;
            }
        } catch (JSONException e) {
            MLog.i(TAG+", parseCreateRoom : e="+e.getMessage());
            return;
        }

        // Runs only after the model has been built. A refetch is flagged when the tapped prompt
        // was single-room with no room yet, because its list flags are now out of date.
        if ( isChangedPromptRoomList() ) mNeedRefreshPrompt = true;

        //direct go to Chat Room
        gotoChatRoom(roomModel, gotoLatest);
    }

    /**
     * Replaces both lists on every reply rather than appending. Each item is parsed in its own
     * try, so one bad item is skipped and the rest still load.
     */
    private void parseChatbotPromptRoomsData(JSONObject objResult) {
        MLog.h(TAG + ", parseChatbotPromptRoomsData. start... jsonObject=" + objResult);
        JSONArray data;
        JSONObject obj, avatar;
        int len;

        // A null reply leaves the lists, the flags and the views exactly as they were.
        if ( objResult == null ) return;

        if ( allPromptList == null ) allPromptList = new ArrayList<>();
        allPromptList.clear();
        if ( promotionList == null ) promotionList = new ArrayList<>();
        promotionList.clear();

        try {
            data = objResult.optJSONArray("items");
            if (data != null && data.length() > 0) {
                len = data.length();
                for (int i = 0; i < len; i++) {
                    try {
                        obj = (JSONObject) data.get(i);
                        // A null entry is skipped and does not stop the loop.
                        if ( obj == null ) continue;

                        MessageRoomPromptModel promptModel = new MessageRoomPromptModel();
                        promptModel.id = obj.optInt("id");
                        promptModel.name = Utils.guardNull( obj.optString("name") );
                        promptModel.fullName = Utils.guardNull( obj.optString("full_name") );
                        promptModel.description = Utils.guardNullStringNull( obj.optString("description") );

                        MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] promptModel.id="+promptModel.id+", promptModel.name="+promptModel.name+", promptModel.fullName="+promptModel.fullName+", promptModel.description="+promptModel.description );
                        // The optional fields are set only when present, so otherwise the model's
                        // own defaults stand.
                        if ( obj.has("ex_link")) {
                            promptModel.externalLink = Utils.guardNullStringNull( obj.optString("ex_link") );
                            MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] [has]*** promptModel.externalLink="+promptModel.externalLink );
                        }
                        // The server sends this as a number, so any value above zero means a room
                        // exists: 1 gives true, 0 gives false.
                        if ( obj.has("is_room_exists")) {
                            promptModel.isRoomExists = obj.optInt("is_room_exists") > 0;
                            MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] [has]*** promptModel.isRoomExists="+promptModel.isRoomExists );
                        }
                        if ( obj.has("is_multi_room")) {
                            promptModel.isMultiRoom = obj.optBoolean("is_multi_room");
                            MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] [has]*** promptModel.isMultiRoom="+promptModel.isMultiRoom );
                        }
                        MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] promptModel.isRoomExists="+promptModel.isRoomExists+", promptModel.isMultiRoom="+promptModel.isMultiRoom );

                        avatar = obj.optJSONObject("avatar");
                        if ( avatar != null ) {
                            promptModel.avatar = Utils.guardNull( avatar.optString("url") );
                        }
                        MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] promptModel.avatar="+promptModel.avatar );

                        // The "promotion" object reuses the avatar variable. Its url becomes the
                        // banner image, and an empty one keeps the prompt out of promotionList.
                        avatar = obj.optJSONObject("promotion");
                        if ( avatar != null ) {
                            promptModel.promotion = Utils.guardNull( avatar.optString("url") );
                        }
                        MLog.h(TAG+", parseChatbotPromptRoomsData ["+i+"] promptModel.promotion="+promptModel.promotion );

                        // Only prompts with a positive id and a non-empty name are kept. For
                        // example, with 30 valid items of which 25 have promotion images,
                        // allPromptList holds 30 and promotionList holds the first 20 of those 25.
                        if ( promptModel.id > 0 && !Utils.isEmpty( promptModel.name ) ) {
                            allPromptList.add( promptModel );
                            //fill promotion
                            if ( !Utils.isEmpty( promptModel.promotion ) && promotionList.size() < MaxPromotionListSize ) {
                                promotionList.add( promptModel );
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }

        } catch (Exception e) {
            MLog.i(TAG+", parseChatbotPromptRoomsData : e="+e.getMessage());
        }

        MLog.h(TAG + ", parseChatbotPromptRoomsData. allPromptList=" + (allPromptList == null ? "null" : allPromptList.size()));
        MLog.h(TAG + ", parseChatbotPromptRoomsData. promotionList=" + (promotionList == null ? "null" : promotionList.size()));

        // Both flags are cleared even when the reply had no items. showPromtList then returns
        // early on an empty list, and setBannerData hides the banner.
        firstRequestPromptList = false;
        mNeedRefreshPrompt = false;
        showPromtList();

        setBannerData();
    }

    /**
     * Empties both lists without touching the adapters or views; any exception is logged.
     */
    void cleanExit() {
        MLog.h(TAG+", cleanExit...");

        try {
            if ( allPromptList != null ) allPromptList.clear();
            if ( promotionList != null ) promotionList.clear();
        } catch (Exception e) {
            MLog.h(TAG + ", cleanExit e=" + e.getMessage());
        }
    }

    /**
     * Builds a new banner adapter over promotionList and one index dot per promotion. Each dot
     * stores a BannerIndexHolder in its tag so setCurrentBannerIndex can reach the dot's
     * ImageView. The method ends by highlighting dot 0, which also shows the banner.
     */
    void setBannerData() {
        MLog.h(TAG+", setBannerData... bannerList="+(promotionList==null ? "null" : promotionList.size()));

        if ( promotionList == null || promotionList.isEmpty() ) {
            MLog.h(TAG+", setBannerData data is empty!");
            resetBannerData();
            return;
        }

        //------------------------------
        // ViewPager set list
        //------------------------------
        chatBannerPagerAdapter = new ChatBannerPagerAdapter( (FragmentActivity) mContext, promotionList, this);
        // Before onCreateView the pager or dot container can be null; the banner is then reset
        // rather than built.
        if ( chatBannerPagerAdapter == null || viewPagerBanner == null || linear_banner_index == null ) {
            MLog.h(TAG+", setBannerData chatBannerPagerAdapter is null or viewPagerBanner is null or linear_banner_index is null");
            resetBannerData();
            return;
        }
        viewPagerBanner.setAdapter(chatBannerPagerAdapter);

        //---------------------------------------
        // Banner index
        //---------------------------------------
        LinearLayout oneIndexLayout;
        ChatBannerPagerAdapter.BannerIndexHolder oneIndexHolder;
        // Old dots are removed first, so the child count matches promotionList size.
        // setCurrentBannerIndex bounds-checks against that count.
        linear_banner_index.removeAllViews();
        for ( int i=0; i<promotionList.size(); i++) {
            oneIndexLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_chatbanner_index, linear_banner_index, false);

            oneIndexHolder = new ChatBannerPagerAdapter.BannerIndexHolder();
            oneIndexHolder.pos = i;
            oneIndexHolder.promptModel = promotionList.get(i);

            oneIndexHolder.img_index = (ImageView) oneIndexLayout.findViewById(R.id.img_index);
            // store the holder with the view.
            oneIndexLayout.setTag(oneIndexHolder);

            //add
            linear_banner_index.addView(oneIndexLayout);
        }

        //------------------------------------
        // banner index color : current index
        //------------------------------------
        setCurrentBannerIndex(promotionList.size() <= 0 ? -1 : 0, "setBannerData");
    }

    /**
     * Sets the index to -1, empties promotions, detaches the pager adapter and removes the dots,
     * each step in its own try so one failure does not skip the rest. Visibility is rechecked
     * last, and with promotionList now empty the banner hides.
     */
    void resetBannerData() {
        MLog.h(TAG+", resetBannerData...");
        currentBannerIndex = -1;
        try {
            if ( promotionList != null ) promotionList.clear();
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }

        try {
            if ( viewPagerBanner != null ) viewPagerBanner.setAdapter(null);
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }

        try {
            if ( linear_banner_index != null ) linear_banner_index.removeAllViews();
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }
        try {
            checkVisiblePromotion();
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }
    }

    /**
     * The banner is shown exactly when at least one promotion exists.
     */
    private boolean isVisiblePromotion() {
        if ( promotionList != null && promotionList.size() > 0 ) return true;
        return false;
    }

    /**
     * Banner positions index promotionList, not allPromptList, so the list index is found by id.
     * For example, ids [7, 12, 30] with id 12 give 1. A non-positive id, an empty list or no match
     * gives -1.
     */
    private int findPromptIndexByPromotionId( int id ) {
        MLog.h(TAG+", findPromptIndexByPromotionId... id=" + id);
        if ( id <= 0 ) {
            MLog.h(TAG+", findPromptIndexByPromotionId. id <= 0");
            return -1;
        }
        if ( !existsPromptList() ) {
            MLog.h(TAG+", findPromptIndexByPromotionId. existsPromptList not");
            return -1;
        }

        MessageRoomPromptModel model;
        for ( int i=0; i<allPromptList.size(); i++) {
            model = allPromptList.get(i);
            if ( model != null && model.id == id ) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Does nothing before the layout is inflated.
     */
    private void setVisibleBanner( boolean visible ) {
        if ( linear_banner == null ) return;
        linear_banner.setVisibility( visible ? View.VISIBLE : View.GONE );
    }

    private void checkVisiblePromotion() {
        setVisibleBanner( isVisiblePromotion() );
    }

    /**
     * An index outside 0 to childCount - 1 hides the banner; with 3 dots, index 3 hides it.
     * Otherwise the chosen dot gets the main colour, the others the sub colour, and visibility is
     * re-derived from promotionList.
     */
    void setCurrentBannerIndex( int index, String caller ) {
        MLog.h(TAG+", setCurrentBannerIndex... index="+index+", caller="+caller );
        if ( linear_banner_index == null ) {
            MLog.h("setCurrentBannerIndex linear_banner_index is null");
            setVisibleBanner( false );
            return;
        }
        if ( index < 0 || index >= linear_banner_index.getChildCount() ) {
            MLog.h("setCurrentBannerIndex current index is wrong.");
            setVisibleBanner( false );
            return;
        }

        currentBannerIndex = index;
        MLog.h(TAG+", setCurrentBannerIndex linear_banner_index.getChildCount()="+linear_banner_index.getChildCount());
        for ( int i=0; i<linear_banner_index.getChildCount(); i++ ) {
            LinearLayout child = (LinearLayout) linear_banner_index.getChildAt(i);
            // Dots without a holder tag are skipped instead of failing the cast.
            if ( child == null ) continue;
            ChatBannerPagerAdapter.BannerIndexHolder holder = (ChatBannerPagerAdapter.BannerIndexHolder) child.getTag();
            if ( holder == null ) continue;

            int color = (i == currentBannerIndex) ? mContext.getColor(R.color.colorMain) : mContext.getColor(R.color.app_back_sub2);
            holder.img_index.setBackgroundColor( color );
        }

        checkVisiblePromotion();
    }

    /**
     * True when a refresh was flagged or the list is missing or empty. A list that loaded
     * successfully is reused on resume.
     */
    private boolean needsRequestPromptList() {
        MLog.h(TAG+", needsRequestPromptList : allPromptList.size()="+(allPromptList==null?-1: allPromptList.size()));
        MLog.h(TAG+", needsRequestPromptList : promotionList.size()="+(promotionList==null?-1: promotionList.size()));
        MLog.h(TAG+", needsRequestPromptList : mNeedRefreshPrompt="+mNeedRefreshPrompt);

        boolean ret;
        if ( mNeedRefreshPrompt || allPromptList == null || allPromptList.size() <= 0 ) ret = true;
        else ret = false;
        MLog.h(TAG+", needsRequestPromptList : ret="+(ret ? "[true] ***데이터 다시 받아오기***" : "[false] 그대로 사용"));
        return ret;
    }

    private boolean existsPromptList() {
        if ( allPromptList != null && allPromptList.size() > 0 ) return true;
        return false;
    }

    /**
     * True only when the tapped prompt is single-room and had no room. With isMultiRoom false and
     * isRoomExists false it gives true, while multi-room prompts never trigger a refetch. A
     * position of -1 or one past the end gives false.
     */
    private boolean isChangedPromptRoomList() {
        MLog.h(TAG+", isChangedPromptRoomList... mPromptPosition="+mPromptPosition );
        if ( mPromptPosition < 0 || allPromptList == null || mPromptPosition >= allPromptList.size() ) {
            MLog.h(TAG+", isChangedPromptRoomList. data error!");
            return false;
        }

        MessageRoomPromptModel model = allPromptList.get(mPromptPosition);
        if ( model == null ) {
            MLog.h(TAG+", isChangedPromptRoomList. model is null!");
            return false;
        }

        boolean ret = (!model.isMultiRoom && !model.isRoomExists);
        MLog.h(TAG+", isChangedPromptRoomList model.isMultiRoom="+model.isMultiRoom+", model.isRoomExists="+model.isRoomExists+", ret="+ret );
        return ret;
    }

    /**
     * Creates a new adapter over allPromptList on every call and routes its clicks back to this
     * fragment. An empty list or a missing RecyclerView leaves the current adapter in place.
     */
    void showPromtList() {
        MLog.h(TAG + ", showPromtList...");

        if ( !existsPromptList() ) {
            MLog.h(TAG+", showPromtList list is empty! just return!");
            return;
        }
        if ( recyclerview == null ) {
            MLog.h(TAG+", showPromtList recyclerview is null! just return!");
            return;
        }

        try {
            promptRoomsAdapter = new ChatPromptRoomsAdapter(mContext, allPromptList);
            promptRoomsAdapter.setClickListener( this );
            recyclerview.setAdapter(promptRoomsAdapter);
        } catch (Exception e) {
            MLog.e(TAG + ", showPromtList. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
        }
    }

    //********************************************************************************************************
    //
    // OnClick
    //
    //********************************************************************************************************
    @Override
    public void onClick(View v) {
        // Inside the dashboard, back goes through DashboardActivity.back. Any other host finishes
        // with the closing animation.
        if (v == img_back) {
            Activity activity = getActivity();
            if (activity != null) {
                // dashboard
                if (activity instanceof DashboardActivity) ((DashboardActivity) activity).back();
                else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                }
            }
        } else if ( v == img_messageroom ) {
            // The message-room button acts only when the host is the dashboard; elsewhere the tap
            // is ignored.
            FragmentActivity activity = getActivity();
            if ( activity != null && activity instanceof DashboardActivity) {
                ((DashboardActivity) activity).gotoMessage( true );
            }
        }
    }

    //********************************************************************************************************
    //
    // Interface - RequestListener
    //
    //********************************************************************************************************
    @Override
    public void succeeded(JSONObject objResult) {
        // A valid token means the reply belongs to the data request, so it is parsed and the HUD
        // hidden. Otherwise the reply is saved as a refreshed token and the request named by
        // requestType is sent again. The HUD then stays up, and the repeated request calls showHUD
        // again.
        MLog.h(TAG + ", succeeded requestType=" + requestType );
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_CHATBOT_PROMPT_ROOMS:
                    parseChatbotPromptRoomsData(objResult);
                    hideHUD();
                    break;
                case REQUEST_POST_CREATE_CHATBOT_ROOM:
                    parseCreateRoom(objResult, true);
                    hideHUD();
                    break;
            }
        } else {
            Utility.saveRefreshToken(mContext, objResult);
            switch (requestType) {
                case REQUEST_GET_CHATBOT_PROMPT_ROOMS:
                    getChatbotPromptRooms();
                    break;
                case REQUEST_POST_CREATE_CHATBOT_ROOM:
                    postCreateChatbotRoom( mPromptId );
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    /**
     * Marks the first request as ended so a later resume can retry, hides the HUD and hands the
     * message to Utility.parseError. That last call casts the context to AppCompatActivity.
     */
    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed errorCode=" + errorCode + ", strError=" + strError );

        firstRequestPromptList = false;
        hideHUD();
        Utility.parseError((AppCompatActivity) mContext, strError);
    }

    //********************************************************************************************************
    //
    // Interface - OnClickEventListener for ChatBannerPagerFragment  OnClickEventListener
    //
    //********************************************************************************************************

    @Override
    public void clickedPromotion(int position, int id) {
        // The banner reports a position within promotionList, so mPromptPosition is looked up by
        // id instead of using that position.
        MLog.h(TAG + ", clickedPromotion positon=" + position + ", id=" + id );
        mPromptPosition = findPromptIndexByPromotionId(id);
        postCreateChatbotRoom( id );
    }

    //********************************************************************************************************
    //
    // Interface - PromptRoomListListener  ( ChatPromptRoomsAdapter.PromptRoomListListener )
    //
    //********************************************************************************************************

    @Override
    public void onClickPromptRoom(int position, int id) {
        // The adapter was built on allPromptList, so its position is used directly as
        // mPromptPosition.
        MLog.h(TAG + ", onClickPromptRoom positon=" + position + ", id=" + id );
        mPromptPosition = position;
        postCreateChatbotRoom( id );
    }

    /**
     * Empty links are ignored, and anything else goes to Utility.openBrowser.
     */
    @Override
    public void onClickExternalLink(int position, String link) {
        MLog.h(TAG + ", onClickExternalLink positon=" + position + ", link=" + link );
        if ( !Utils.isEmpty(link)) {
            Utility.openBrowser(mContext, link );
        }
    }
    
    //********************************************************************************************************
    // RecyclerView Class
    //********************************************************************************************************
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        /**
         * Attached to the prompt list in onCreateView. clearChatList resets its state whenever the
         * category changes.
         */
        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            MLog.h(TAG+", onLoadMore : page="+page+", totalItemsCount="+totalItemsCount);
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }
    }

    //********************************************************************************************************
    //
    // Tab Listener
    //
    //********************************************************************************************************
    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {
        /**
         * Only the end of a tab change acts; the start callback is empty.
         */
        @Override
        public void onStartTabSelected(String title, int index) {
        }

        @Override
        public void onEndTabSelected(String title, int index) {
            // setTabSelected comes first so the refetch uses the new category. clearChatList has
            // just emptied promotionList, so checkVisiblePromotion hides the banner until the new
            // reply arrives.
            setTabSelected(index);

            //refresh list
            refreshChatList();

            // update banner visibility
            checkVisiblePromotion();
        }
    }

}
