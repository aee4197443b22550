/*
 * Shows the user's chat rooms as a paged list under three tabs (chatbot, personal, digital goods)
 * and, on the chatbot tab, a swipeable banner of promoted chatbot prompts. Loading starts in
 * refreshChatList, which empties the shared room list and sends the request for the selected tab.
 * ServerRequest answers through succeeded, which uses the single requestType field to pick a
 * parser; the parser appends new rows to aryMessageRooms and tells ChatRoomsAdapter which range
 * was inserted. On the chatbot tab the prompt list may be fetched first, with the first room page
 * requested only after it arrives, so the two requests go out one after the other. Row actions
 * record the row in mPosition and mSelectRoom, which the response handler and the token-renewal
 * replay both read back, and flags set when a room is opened make onResume reload the list once on
 * return.
 */
package com.star.pibbledev.chatroom.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.star.pibbledev.chatroom.activity.ChatChatRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatChatbotRoomActivity;
import com.star.pibbledev.chatroom.activity.ChatDigitalGoodsListActivity;
import com.star.pibbledev.chatroom.activity.ChatPromptActivity;
import com.star.pibbledev.chatroom.adapter.ChatBannerPagerAdapter;
import com.star.pibbledev.chatroom.adapter.ChatPromptRoomsAdapter;
import com.star.pibbledev.chatroom.adapter.ChatRoomsAdapter;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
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
 * One object serves as the network callback for every request it sends, as the click listener for
 * room rows, banner pages and prompt-list rows, and as the tab and scroll listener owner. All of
 * these share the fields below, so any request or click can change the state another one reads.
 */
public class ChatHomeFragment extends BaseFragment implements View.OnClickListener, RequestListener,
        ChatRoomsAdapter.MessageRoomListListener, ChatBannerPagerFragment.OnClickEventListener, ChatPromptRoomsAdapter.PromptRoomListListener {

    /**
     * Besides prefixing log lines, TAG is sent as the "target" extra to every activity launched
     * from here, so the opened screen can tell which list started it.
     */
    public static final String TAG = "pbbChatHomeFragment";
    private Context mContext;
    private ImageButton img_back;
    private ImageButton img_addchat;
    private TextView txt_title;
    private NavigationTabStrip tab_bar;
    /**
     * Decides which request refreshChatList and requestNext send, and which parser still notifies
     * the adapter when a response arrives; it is reset to the chatbot tab on each onCreateView.
     */
    private int tabSelected = TAB_INDEX_CHATBOT;
    /**
     * The three indices follow the order of the titles given to tab_bar in onCreateView: 0
     * chatbot, 1 personal, 2 digital goods, and TabBarListener copies the strip's index straight
     * into tabSelected.
     */
    public static final int TAB_INDEX_CHATBOT = 0;
    public static final int TAB_INDEX_PERSONAL = 1;
    public static final int TAB_INDEX_DIGITALGOODS = 2;

    /**
     * Rebuilt in setBannerData each time the prompt list is parsed; it is fed from promotionList
     * and reports page clicks back through clickedPromotion.
     */
    ChatBannerPagerAdapter chatBannerPagerAdapter;
    LinearLayout linear_banner;
    LinearLayout linear_banner_index;
    ViewPager2 viewPagerBanner;

    private RecyclerView recyclerview;
    /**
     * Kept as a field so clearChatList can reset its paging state whenever the list is emptied;
     * otherwise the listener's own counters would keep the totals of the previous list.
     */
    private RecyclerViewListener recyclerViewListener;
    private ChatRoomsAdapter chatRoomsAdapter;
    /**
     * Index of the row a click last acted on; succeeded updates that row after mute, unmute or
     * rename, and patchDeleteChatRoom reads its mute flag. It returns to 0 whenever the list is
     * cleared.
     */
    private int mPosition = 0;
    /**
     * Room id of the acted-on row, or -1 when none; the token-renewal branch of succeeded resends
     * mute, unmute, leave and rename requests with this id.
     */
    private int mSelectRoom = -1;
    /**
     * Holds the requested name so a rename interrupted by token renewal can be sent again with the
     * same text.
     */
    private String newRoomName = "";

    /**
     * Page number of the most recent room request, set when the request is sent rather than when
     * it succeeds. It is 0 after clearChatList, so the first request is page 1; after pages 1 and
     * 2 it holds 2 and requestNext asks for page 3.
     */
    private int mRequestLastPage = 0;
    /**
     * Page size sent with every chatbot, personal and digital-goods room request.
     */
    private int MaxRequestDataCount = 10;
    /**
     * Upper bound on promotionList; once 20 prompts with a promotion url are kept, later ones
     * still enter allPromptList but get no banner page.
     */
    static final int MaxPromotionListSize = 20;

    /**
     * The same list object is handed to ChatRoomsAdapter at construction; the parsers append to it
     * and then report the inserted range, and clearChatList empties it before every reload.
     */
    private final ArrayList<MessageRoomModel> aryMessageRooms = new ArrayList<>();

    /**
     * Set by gotoChatRoom; onResume reloads the list when it is set and clears it afterwards.
     */
    private boolean enterChattingRoom = false; // [입장하였던 채팅방이면 채팅방 목록을 refresh 해야 한다.]
    /**
     * Set by onClickGroupInfo after opening the goods list screen, with the same reload effect in
     * onResume as enterChattingRoom.
     */
    private boolean enterMyGoodsChattingRoom = false;
    /**
     * Set in onCreateView and after a room is created in parseCreateRoom; either way the next
     * onResume reloads the list unless setMenuVisibility has just done so.
     */
    private boolean forceRefresChatList = false; // [메시지목록이 보이는 상태에서 채팅방을 입장할 때 설정된다.]
    /**
     * setMenuVisibility(true) sets this right after it reloads, so the onResume that follows skips
     * a second reload; onResume clears it each time it runs.
     */
    private boolean firstCallRefreshAtCreate = false;  // [refreshChatList()를 onCreate,onVisible Function에서 한번만 호출하기 위한 임시변수]
    /**
     * One-shot request, set through setGotoDirectLatestRoom: when the next chatbot page is parsed
     * on the chatbot tab, the first row is opened and the flag is cleared, whether or not a row
     * existed.
     */
    private boolean gotoDirectLatestRoom = false;

    /**
     * Only the most recently sent request is remembered, so succeeded interprets each response
     * according to whatever was sent last, and the token-renewal branch uses it to choose which
     * request to send again.
     */
    private String requestType;

    /**
     * These strings only label requests and are compared in the switch statements of succeeded;
     * their text is never sent to the server.
     */
    private static final String REQUEST_GET_CHATBOT_PROMPT_ROOMS = "request_get_chatbot_prompt_rooms";
    private static final String REQUEST_POST_CREATE_CHATBOT_ROOM = "request_post_chatbot_room";
    private static final String REQUEST_GET_CHATBOT_ROOMS = "request_get_chatbot_rooms";
    private static final String REQUEST_GET_PERSONAL_ROOMS = "request_get_personal_rooms";
    private static final String REQUEST_GET_DIGITAL_GOODS_ROOMS = "request_get_digital_goods_rooms";
    private static final String REQUEST_PATCH_DELETE_CHAT_ROOM = "request_patch_chat_room";
    private static final String REQUEST_PATCH_MUTE_CHAT_ROOM = "request_patch_mute_chat_room";
    private static final String REQUEST_PATCH_UNMUTE_CHAT_ROOMS = "request_patch_unmute_chat_rooms";
    private static final String REQUEST_PATCH_ROOM_RENAME_CHAT_ROOM = "request_patch_room_rename_chat_room";

    /**
     * Read from the fragment arguments; the value "MainTabAI" sets callerAITab, which hides the
     * tab bar and back button, shows the chatbot title and gives the banner pager a drawable
     * background.
     */
    String caller = "";
    boolean callerAITab = false;

    /**
     * allPromptList holds every prompt with a positive id and a non-empty name, in response order;
     * it backs the prompt-list dialog and the id lookup for banner clicks.
     */
    ArrayList<MessageRoomPromptModel> allPromptList = new ArrayList<MessageRoomPromptModel>();
    /**
     * Subset of allPromptList whose promotion url is non-empty, capped at MaxPromotionListSize;
     * each entry becomes one banner page and one indicator view, and a non-empty list is what
     * makes the banner visible.
     */
    ArrayList<MessageRoomPromptModel> promotionList = new ArrayList<MessageRoomPromptModel>();
    /**
     * Index of the highlighted banner indicator, or -1 after resetBannerData.
     */
    int currentBannerIndex = -1;
    /**
     * Dialog listing all prompts; it is hidden before a room opens, dropped when the prompt list
     * is parsed again, and while it shows the room list does not load further pages.
     */
    AlertDialog mPromptdialog;
    /**
     * Prompt id of the pending room creation, so the token-renewal branch can send the same
     * creation again.
     */
    int mPromptId = -1;
    /**
     * Index into allPromptList of the prompt whose room is being created, or -1;
     * isChangedPromptRoomList reads it once the room is created.
     */
    int mPromptPosition = -1;
    /**
     * When true, needsRequestPromptList asks for the prompt list on the next chatbot refresh
     * regardless of the banner state; parsing the prompt list clears it.
     */
    boolean mNeedRefreshPrompt = false;
    /**
     * Remembers whether the prompt-list response should be followed by a request for the first
     * chatbot room page; kept so a replay after token renewal keeps the same choice.
     */
    boolean mNextRequestStep = true;

    public ChatHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the views and wiring only; no request is sent here. The first load comes from
     * setMenuVisibility or from onResume, which sees forceRefresChatList set at the end of this
     * method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.h(TAG + ", onCreateView()");

        // Both caller fields are reset before the arguments are read, so a fragment created
        // without arguments falls back to the normal tabbed layout.
        caller = "";
        callerAITab = false;
        if (getArguments() != null) {
            caller = Utils.guardNull(getArguments().getString("caller"));
            if (caller.equals("MainTabAI"))
                callerAITab = true;
        }

        MLog.h(TAG + ", onCreateView. gotoDirectLatestRoom=" + gotoDirectLatestRoom + ", caller=" + caller + ", callerAITab=" + callerAITab);

        View v = inflater.inflate(R.layout.fragment_chat_home, container, false);
        // The host activity is used as the context from here on; later code casts it to Activity,
        // FragmentActivity, AppCompatActivity and, when it is one, DashboardActivity, so the host
        // must be at least an AppCompatActivity for those calls to work.
        mContext = getActivity();

        // Every new view starts on the chatbot tab, whatever tab was selected before.
        tabSelected = TAB_INDEX_CHATBOT;
        txt_title = v.findViewById(R.id.txt_title);
        txt_title.setText(mContext.getString(R.string.message_room));

        img_back = v.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_addchat = v.findViewById(R.id.img_addchat);
        img_addchat.setOnClickListener(this);

        // refreshChatList applies the same rule again for the chatbot tab and hides the button on
        // the other two tabs.
        if (Globals.hideNewChat)
            img_addchat.setVisibility(View.GONE);
        else
            img_addchat.setVisibility(View.VISIBLE);

        tab_bar = v.findViewById(R.id.tab_bar);
        // The title order must match TAB_INDEX_CHATBOT, TAB_INDEX_PERSONAL and
        // TAB_INDEX_DIGITALGOODS, because the strip's index is used directly as tabSelected.
        tab_bar.setTitles(getString(R.string.chatbot_message), getString(R.string.personal_message), getString(R.string.goods_room));
        tab_bar.setTabIndex(tabSelected, true);
        TabBarListener tabBarListener = new TabBarListener();
        // Only the end of a tab selection triggers anything: TabBarListener updates tabSelected,
        // banner visibility and reloads the list.
        tab_bar.setOnTabStripSelectedIndexListener(tabBarListener);
        tab_bar.setVisibility(View.VISIBLE);

        linear_banner = v.findViewById(R.id.linear_banner);
        viewPagerBanner = v.findViewById(R.id.viewPagerBanner);
        // The pager starts without an adapter; needsRequestPromptList treats a missing adapter as
        // a reason to fetch the prompt list.
        viewPagerBanner.setAdapter(null);
        viewPagerBanner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                MLog.h(TAG + ", viewPagerBanner.registerOnPageChangeCallback : onPageSelected. position=" + position);
                // Swiping the banner moves the highlighted indicator to the same position and
                // rechecks banner visibility.
                setCurrentBannerIndex(position, "onPageSelected");
            }
        });

        if (callerAITab) {
            viewPagerBanner.setBackground(mContext.getDrawable(R.drawable.linear_square_transparent_5_colormain_1));
        } else
            viewPagerBanner.setBackgroundColor(mContext.getColor(R.color.transparent));

        linear_banner_index = v.findViewById(R.id.linear_banner_index);
        // The banner stays hidden until a prompt response yields at least one promotion and the
        // chatbot tab is selected.
        setVisibleBanner(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview = (RecyclerView) v.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The scroll listener asks for the next page through requestNext when the list nears its
        // end; it is also reset by clearChatList.
        recyclerViewListener = new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager());
        recyclerview.addOnScrollListener(recyclerViewListener);

        // The adapter reads rows from aryMessageRooms and sends row clicks (open, group info,
        // rename, mute, unmute, leave) back to this fragment.
        chatRoomsAdapter = new ChatRoomsAdapter(mContext, aryMessageRooms);
        chatRoomsAdapter.setClickListener(this);
        recyclerview.setAdapter(chatRoomsAdapter);

        // [에이아이 탭에서 호출되면 탭바와 뒤로가기 버튼을 숨기고 채팅봇 목록만 보여준다.]
        if (callerAITab) {
            tab_bar.setVisibility(View.GONE);
            txt_title.setText(mContext.getString(R.string.chatbot_message));
            img_back.setVisibility(View.GONE);
        }

        // Asks the next onResume to load the list; that onResume skips the load only when
        // setMenuVisibility(true) has already loaded it.
        forceRefresChatList = true;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.h(TAG + ", onResume... firstCallRefreshAtCreate=" + firstCallRefreshAtCreate + ", forceRefresChatList=" + forceRefresChatList + ", enterMyGoodsChattingRoom=" + enterMyGoodsChattingRoom + ", enterChattingRoom=" + enterChattingRoom + ", ChatChatRoomActivity.chatChanged=" + ChatChatRoomActivity.chatChanged + ", ChatChatbotRoomActivity.chatChanged=" + ChatChatbotRoomActivity.chatChanged);

        // Reloads only when some flag asked for it and setMenuVisibility did not just reload. For
        // example, coming back from a chat room sets enterChattingRoom, so the list is reloaded
        // from page 1 here.
        if (!firstCallRefreshAtCreate && (forceRefresChatList || enterMyGoodsChattingRoom || enterChattingRoom)) {
            refreshChatList();
            MLog.h(TAG + ", onResume : refreshChatList()");
        }
        // All flags are cleared whether or not a reload happened; the chatChanged flags of the two
        // room activities are cleared here too but take no part in the decision above.
        firstCallRefreshAtCreate = false;
        forceRefresChatList = false;
        enterChattingRoom = false;
        enterMyGoodsChattingRoom = false;
        ChatChatRoomActivity.chatChanged = false;
        ChatChatbotRoomActivity.chatChanged = false;

        // Run on every resume so the banner and the host pager's input state match the current tab
        // and promotion list.
        checkVisiblePromotion();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        MLog.h(TAG + ", setMenuVisibility(), menuVisible=" + menuVisible);

        if (menuVisible) {
            refreshChatList();
            firstCallRefreshAtCreate = true;

            MLog.h(TAG + ", vsetMenuVisibility : call refreshChatList. firstCallRefreshAtCreate=" + firstCallRefreshAtCreate);
        } else {
            clearChatList();
        }
    }

    /**
     * Only a DashboardActivity host is affected: its pager's swipe input is turned off while the
     * banner is visible and back on when it is hidden, as decided by checkVisiblePromotion.
     */
    private void setParentUserInputEnable(boolean enable) {
        if (mContext != null && mContext instanceof DashboardActivity) {
            MLog.h(TAG + ", setParentUserInputEnable enable=" + enable);
            ((DashboardActivity) mContext).setPagerUserInputEnabled(enable);
        }
    }

    /**
     * Reapplies the current tabSelected to the strip when the view exists.
     */
    private void setTabIndex(int index) {
        if (tab_bar != null)
            tab_bar.setTabIndex(tabSelected, true);
    }

    /**
     * The flag is consumed by the next chatbot page parsed while the chatbot tab is selected,
     * which opens the first row.
     */
    public void setGotoDirectLatestRoom(boolean goto_latest_room) {
        MLog.h(TAG + ", setGotoDirectLatestRoom");
        gotoDirectLatestRoom = goto_latest_room;
    }

    /**
     * Returns the list to its empty starting state: page counter 0, no selected row, no rows, the
     * adapter cleared and reattached, and the scroll listener reset so paging counts from the
     * start. Failures from the adapter or the listener are logged and do not stop the rest.
     */
    void clearChatList() {

        mPosition = 0;
        mRequestLastPage = 0;
        mSelectRoom = -1;

        aryMessageRooms.clear();

        if (chatRoomsAdapter != null)
            try {
                chatRoomsAdapter.clear();

                if (recyclerview != null)
                    recyclerview.setAdapter(chatRoomsAdapter);
            } catch (Exception e) {
                MLog.e(TAG + ", clearChatList. recyclerview.setAdapter(chatRoomsAdapter) e=" + e.getMessage());
            }

        if (recyclerViewListener != null) {
            try {
                recyclerViewListener.resetState();
            } catch (Exception e) {
                MLog.e(TAG + ", clearChatList.  recyclerview.addOnScrollListener(recyclerViewListener); e=" + e.getMessage());
            }
        }

        MLog.h(TAG + ", +++++clearChatList(END)+++++++ mPosition=" + mPosition + " mSelectRoom=" + mSelectRoom);
    }

    /**
     * Every reload starts from an empty list and page 1 for the selected tab; the chatbot tab may
     * first fetch the prompt list, in which case the room page is requested from succeeded once
     * the prompts arrive.
     */
    void refreshChatList() {
        MLog.h(TAG + ", refreshChatList");

        clearChatList();
        switch (tabSelected) {
            case TAB_INDEX_CHATBOT:
                if (img_addchat != null) {
                    if (Globals.hideNewChat)
                        img_addchat.setVisibility(View.GONE);
                    else
                        img_addchat.setVisibility(View.VISIBLE);
                }
                // The prompt list is fetched when mNeedRefreshPrompt is set or the banner does not
                // match the cached lists; passing true makes succeeded follow the prompt response
                // with getChatbotRooms(1), so the two requests never share requestType at once.
                if (needsRequestPromptList())
                    getChatbotPromptRooms(true);
                else
                    getChatbotRooms(1);
                break;
            case TAB_INDEX_PERSONAL:
                if (img_addchat != null)
                    img_addchat.setVisibility(View.GONE);
                getPersonalRooms(1);
                break;
            case TAB_INDEX_DIGITALGOODS:
                if (img_addchat != null)
                    img_addchat.setVisibility(View.GONE);
                getDigitalGoodsRooms(1);
                break;
        }
    }

    /**
     * Loads the page after mRequestLastPage for the selected tab; for the chatbot tab the prompt
     * list is not fetched again here.
     */
    void requestNext() {

        MLog.h(TAG + ", requestNext()...");

        switch (tabSelected) {
            case TAB_INDEX_CHATBOT:
                getChatbotRooms(mRequestLastPage + 1);
                break;
            case TAB_INDEX_PERSONAL:
                getPersonalRooms(mRequestLastPage + 1);
                break;
            case TAB_INDEX_DIGITALGOODS:
                getDigitalGoodsRooms(mRequestLastPage + 1);
                break;
        }
    }

    /**
     * A null model is ignored. Otherwise the prompt dialog is hidden, enterChattingRoom is set so
     * the list reloads on return, and the chatbot or normal room screen is started with the room's
     * type, id and username; only the chatbot screen also gets the room title.
     */
    private void gotoChatRoom(MessageRoomModel messageRoomModel, boolean is_chatbot) {

        if (messageRoomModel == null) {
            MLog.e(TAG + ", gotoChatRoom model is null");
            return;
        }

        if (mPromptdialog != null) {
            mPromptdialog.hide();
        }

        enterChattingRoom = true; // [입장하였던 채팅방이면 채팅방 목록을 refresh 해야 한다.]
        if (is_chatbot) {
            Intent intent = new Intent(mContext, ChatChatbotRoomActivity.class);
            intent.putExtra("target", TAG);
            intent.putExtra("type", messageRoomModel.type);
            intent.putExtra("id", messageRoomModel.roomID);
            intent.putExtra("username", messageRoomModel.username);
            intent.putExtra("title", messageRoomModel.roomTitle);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        } else {
            Intent intent = new Intent(mContext, ChatChatRoomActivity.class);
            intent.putExtra("target", TAG);
            intent.putExtra("type", messageRoomModel.type);
            intent.putExtra("id", messageRoomModel.roomID);
            intent.putExtra("username", messageRoomModel.username);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
        }
    }

    /**
     * Without a network this returns quietly and leaves both the HUD and the page counter
     * untouched. Otherwise the page and requestType are stored before sending, so if the token has
     * to be renewed first, succeeded can resend the same page.
     */
    private void getChatbotRooms(int page) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        showHUD();

        mRequestLastPage = page;

        requestType = REQUEST_GET_CHATBOT_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getChatbotRooms(this, mContext, token, "" + mRequestLastPage, MaxRequestDataCount);
        } else {
            // The renewal reports back to this fragment's succeeded, which stores the new token
            // and calls this method again with mRequestLastPage.
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * 채트프롬프트방목록얻기
     * Request to get prompt rooms list for chatting dialog.
     */
    private void getChatbotPromptRooms(boolean nextRequestStep) {
        // Fetches the whole prompt list with no paging; nextRequestStep decides whether succeeded
        // then loads the first chatbot room page.
        MLog.h(TAG + ", getChatbotPromptRooms...");

        // Stored before the network check, so the choice survives a token-renewal replay.
        mNextRequestStep = nextRequestStep;

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }
        MLog.h(TAG + ", getChatbotPromptRooms 1");
        showHUD();

        requestType = REQUEST_GET_CHATBOT_PROMPT_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            MLog.h(TAG + ", getChatbotPromptRooms 2");
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getChatbotPromptRooms(this, mContext, token, "");
        } else {
            MLog.h(TAG + ", getChatbotPromptRooms 3");
            Utility.requestRefreshToken(mContext, this);
        }
    }


    /**
     * Asks the server to create a chatbot room for the given prompt; the response opens that room
     * through parseCreateRoom, and the prompt id is kept for a replay after token renewal.
     */
    private void postCreateChatbotRoom(int promptId) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        showHUD();

        mPromptId = promptId;
        requestType = REQUEST_POST_CREATE_CHATBOT_ROOM;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCreateChatbotRoom(this, mContext, token, promptId);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Same sequence as getChatbotRooms for the personal tab: network check, HUD, stored page and
     * request type, then the request or a token renewal.
     */
    private void getPersonalRooms(int page) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        showHUD();

        mRequestLastPage = page;

        requestType = REQUEST_GET_PERSONAL_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPersonalRooms(this, mContext, token, "" + mRequestLastPage, MaxRequestDataCount);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Same sequence as getChatbotRooms for the digital goods tab; its response is parsed by
     * parseDigitalRoomsData.
     */
    private void getDigitalGoodsRooms(int page) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        showHUD();

        mRequestLastPage = page;

        requestType = REQUEST_GET_DIGITAL_GOODS_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getDigitalGoodsRooms(this, mContext, token, "" + mRequestLastPage, MaxRequestDataCount);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }


    /**
     * An empty name sends nothing. The last argument tells the server call whether the room
     * belongs to the chatbot tab; the row has already been given the new title locally by
     * onClickEditRoomname.
     */
    private void patchEditChatRoomname(int chatroomId, String roomName) {
        MLog.h(TAG + ", patchEditChatRoomname : roomId=" + chatroomId + ", newName=" + roomName);

        if (Utils.isEmpty(roomName))
            return;

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        showHUD();

        requestType = REQUEST_PATCH_ROOM_RENAME_CHAT_ROOM;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchEditChatRoomname(this, mContext, token, chatroomId, roomName, tabSelected == TAB_INDEX_CHATBOT);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * No HUD is shown for mute, unmute or leave, and succeeded does not hide one for mute or
     * unmute. The final argument again tells the call whether the chatbot tab is selected.
     */
    private void patchMuteChatRoom(int roomId) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_PATCH_MUTE_CHAT_ROOM;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchMuteChatRoom(this, mContext, token, roomId, true, tabSelected == TAB_INDEX_CHATBOT);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * Uses the same server call as patchMuteChatRoom with the mute value false, under its own
     * request type so the replay after token renewal calls this method.
     */
    private void patchUnMuteChatRoom(int roomId) {

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_PATCH_UNMUTE_CHAT_ROOMS;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchMuteChatRoom(this, mContext, token, roomId, false, tabSelected == TAB_INDEX_CHATBOT);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * The row at mPosition must exist because its mute flag is sent with the leave request; if the
     * list was cleared or shortened since the click, nothing is sent.
     */
    private void patchDeleteChatRoom(int roomId) {

        if (aryMessageRooms == null || aryMessageRooms.size() <= mPosition) {
            MLog.e(TAG + ", onClickMute : error roomId=" + roomId + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms != null ? aryMessageRooms.size() : 0));
            return;
        }

        if (!Utility.isOnNetwork(mContext)) {
            return;
        }

        requestType = REQUEST_PATCH_DELETE_CHAT_ROOM;
        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().patchDeleteChatRoom(this, mContext, token, roomId, aryMessageRooms.get(mPosition).isMute, tabSelected == TAB_INDEX_CHATBOT);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    /**
     * [생성된 채팅방 정보를 파싱하고 해당 채팅방으로 입장한다.]
     */
    private void parseCreateRoom(JSONObject jsonObject, boolean is_chatbot) {

        // Builds a model for a newly created room and opens it at once instead of adding it to the
        // list; the list itself is reloaded on return because forceRefresChatList is set below.
        MLog.h(TAG + ", parseCreateRoom. start... jsonObject=" + jsonObject);
        if (jsonObject == null)
            return;

        // Without a "room" object nothing is opened; succeeded still hides the HUD afterwards.
        JSONObject room = jsonObject.optJSONObject("room");
        if (room == null)
            return;

        MessageRoomModel messageRoomModel = new MessageRoomModel();
        try {
            messageRoomModel.roomID = room.optInt("id");
            messageRoomModel.roomTitle = Utils.guardNull(room.optString("title"));
            messageRoomModel.type = room.optString("type");
            messageRoomModel.isMute = room.optBoolean("muted");

            // [여기서부터 BadgeNumber를 얻는다.]
            messageRoomModel.unreadMessageCNT = room.optInt("unread_message_count");
            MLog.h(TAG + ", parseCreateRoom : [BadgeNumber] roomModel.unreadMessageCNT=" + messageRoomModel.unreadMessageCNT + ", title=" + messageRoomModel.roomTitle);

            JSONObject lastMessageObj = room.optJSONObject("last_message");
            if (lastMessageObj != null) {
                JSONObject messages = lastMessageObj.optJSONObject("message");
                if (messages != null) {
                    messageRoomModel.lastMessage = messages.optString("text");
                } // End If (messages)
                messageRoomModel.lastMessageTime = lastMessageObj.optString("created_at");
            } // End If (lastMessageObj)
            else
                messageRoomModel.lastMessageTime = "";

            // Only "chatgpt" rooms take a username and avatar from the members; each member whose
            // username differs from the stored user's overwrites the previous one, so the last
            // such member wins.
            if (messageRoomModel.type.equals("chatgpt")) {
                JSONArray arrayMembers = room.optJSONArray("members");
                if (arrayMembers != null && arrayMembers.length() > 0) {
                    for (int i = 0; i < arrayMembers.length(); i++) {
                        JSONObject objMembers = (JSONObject) arrayMembers.get(i);
                        if (objMembers == null) {
                            continue;
                        }

                        JSONObject objUserList = objMembers.optJSONObject("user");
                        if (objUserList == null) {
                            continue;
                        }
                        // [나의 username은 제외해서 상대방 정보를 파싱한다.]
                        if (Utility.getReadPref(mContext).getStringValue("username").equals(objUserList.optString("username")))
                            continue;

                        messageRoomModel.name = objUserList.optString("username");
                        messageRoomModel.username = objUserList.optString("username");

                        messageRoomModel.avatar = Utils.removeSymbol(objUserList.optString("avatar"), "\\");
                        MLog.h(TAG + ", parseCreateRoomroomModel.username=" + messageRoomModel.username);
                    } // End For Loop
                } // End If (arrayMembers)
                messageRoomModel.isSeller = false;
            } // End If (messageRoomModel.type)
        } catch (JSONException e) {
            MLog.i(TAG + ", parseCreateRoom : e=" + e.getMessage());
            return;
        } // End Try

        // These resets prepare for the onResume after the room closes, which sees
        // forceRefresChatList and reloads from page 1.
        forceRefresChatList = true;

        mPosition = 0;
        mRequestLastPage = 0;
        mSelectRoom = -1;

        // A single-room prompt that had no room before now has one, so its cached flags are out of
        // date and the prompt list is marked for re-fetch on the next chatbot refresh.
        if (isChangedPromptRoomList())
            mNeedRefreshPrompt = true;

        gotoChatRoom(messageRoomModel, is_chatbot);
    }

    /**
     * Appends one page of chatbot rooms. An item is skipped if its id already appears in a row
     * from earlier pages, if its type is not "chatgpt", or if no username was found for it; an
     * empty title falls back to the username.
     */
    private void parseChatbotRoomsData(JSONObject jsonObject) {

        MLog.h(TAG + ", parseChatbotRoomsData. start... jsonObject=" + jsonObject);
        if (jsonObject == null)
            return;

        // [기존 목록의 크기를 저장하여 [페이징]기능을 위해 가각 item 뒤에 붙이우도록 한다.]
        int beforeSize = aryMessageRooms.size();
        // Counts only the rows actually appended, so the insert notice covers exactly those. For
        // example, with 10 rows already listed and a page of 10 where 2 ids repeat and 1 is not
        // "chatgpt", 7 rows are added at positions 10 to 16.
        int addArySize = 0;
        try {
            JSONArray arrayList = jsonObject.optJSONArray("items");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    try {
                        JSONObject objList = (JSONObject) arrayList.get(i);
                        if (objList == null) {
                            continue;
                        } // End If (objList)

                        MessageRoomModel roomModel = new MessageRoomModel();
                        roomModel.roomID = objList.optInt("id");
                        roomModel.roomTitle = Utils.guardNull(objList.optString("title"));
                        MLog.h(TAG + "parseChatbotRoomsData : roomModel.roomID=" + roomModel.roomID + ", roomModel.roomTitle=" + roomModel.roomTitle);

                        boolean flagRoom = false;
                        // Only rows from earlier pages are compared; beforeSize does not grow
                        // inside the loop, so two items with the same id in one page are both
                        // kept.
                        if (beforeSize > 0) {
                            for (int j = 0; j < beforeSize; j++) {
                                if (aryMessageRooms.get(j).roomID == roomModel.roomID) {
                                    // [해당 id가 목록에 존재한다면 이 이후의 모든 계산을 스킵하고 바로 다음 item으로 넘어간다.]
                                    flagRoom = true;
                                    break;
                                }
                            }
                        }

                        if (flagRoom)
                            continue;

                        roomModel.type = objList.optString("type");
                        roomModel.isMute = objList.optBoolean("muted");

                        // [여기서부터 BadgeNumber를 얻는다.]
                        roomModel.unreadMessageCNT = objList.optInt("unread_message_count");
                        MLog.h(TAG + ", parseChatbotRoomsData : [BadgeNumber] roomModel.unreadMessageCNT(unread_message_count)=" + roomModel.unreadMessageCNT);

                        JSONObject lastMessageObj = objList.optJSONObject("last_message");
                        if (lastMessageObj != null) {
                            JSONObject messages = lastMessageObj.optJSONObject("message");
                            if (messages != null) {
                                roomModel.lastMessage = messages.optString("text");
                            } // End If (messages)
                            roomModel.lastMessageTime = lastMessageObj.optString("created_at");
                        } // End If (lastMessageObj)
                        else
                            roomModel.lastMessageTime = "";

                        if (roomModel.type.equals("chatgpt")) {
                            JSONArray arrayMembers = objList.optJSONArray("members");
                            if (arrayMembers != null && arrayMembers.length() > 0) {
                                for (int k = 0; k < arrayMembers.length(); k++) {
                                    JSONObject objMembers = (JSONObject) arrayMembers.get(k);
                                    if (objMembers == null) {
                                        continue;
                                    }

                                    JSONObject objUserList = objMembers.optJSONObject("user");
                                    if (objUserList == null) {
                                        continue;
                                    }
                                    // [나의 username은 제외해서 상대방 정보를 파싱한다.]
                                    if (Utility.getReadPref(mContext).getStringValue("username").equals(objUserList.optString("username")))
                                        continue;

                                    roomModel.name = objUserList.optString("username");
                                    roomModel.username = objUserList.optString("username");

                                    roomModel.avatar = Utils.removeSymbol(objUserList.optString("avatar"), "\\");
                                    MLog.h(TAG + ", parseChatbotRoomsData roomModel.avatar=" + roomModel.avatar);
                                } // End For Loop
                            } // End If (arrayMembers)

                            roomModel.isSeller = false;
                            // Each row added while the chatbot tab is selected is marked as a
                            // chatbot row.
                            roomModel.isChatbot = (tabSelected == TAB_INDEX_CHATBOT);
                            // A room whose username stays null is dropped, and addArySize is not
                            // increased for it.
                            if (roomModel.username != null) {
                                if (Utils.isEmpty(roomModel.roomTitle))
                                    roomModel.roomTitle = roomModel.username;
                                aryMessageRooms.add(roomModel);
                                ++addArySize;
                            } // End If (roomModel)
                        } // End If (roomModel.type)
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } // End For Loop
            } // End If (arrayList)
        } catch (Exception e) {
            MLog.i(TAG + ", parseChatbotRoomsData : e=" + e.getMessage());
        } // End Try

        MLog.h(TAG + ", parseChatbotRoomsData. beforeSize=" + beforeSize +", addArySize="+addArySize+", aryMessageRooms.size()="+aryMessageRooms.size());
        // The insert notice is sent only while the chatbot tab is still selected; if the tab
        // changed before the response arrived, the rows are still appended but the adapter is not
        // told about them.
        if (chatRoomsAdapter != null && tabSelected == TAB_INDEX_CHATBOT) {

            chatRoomsAdapter.notifyItemRangeInserted(beforeSize, addArySize);

            // The one-shot jump opens row 0 as a chatbot room, which on a first page is the first
            // item the server returned; the flag is cleared even when the list is empty.
            if (gotoDirectLatestRoom) {
                if (aryMessageRooms != null && aryMessageRooms.size() > 0 && aryMessageRooms.get(0) != null) {
                    gotoChatRoom(aryMessageRooms.get(0), true);
                }
                gotoDirectLatestRoom = false;
            }
        }
    }


    /**
     * [해당 item 의 갯수만큼 item을 채워넣는다.]
     */
    private void parsePersonalRoomsData(JSONObject jsonObject) {

        // Same paging and duplicate rules as the chatbot parser, but only "normal" rooms are kept,
        // avatars are taken as given, and a room with an empty title keeps it.
        if (jsonObject == null)
            return;

        // [기존 목록의 크기를 저장하여 [페이징]기능을 위해 가각 item 뒤에 붙이우도록 한다.]
        int beforeSize = aryMessageRooms.size();
        int addArySize = 0;
        try {
            JSONArray arrayList = jsonObject.optJSONArray("items");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    try {
                        JSONObject objList = (JSONObject) arrayList.get(i);
                        if (objList == null) {
                            continue;
                        } // End If (objList)

                        MessageRoomModel roomModel = new MessageRoomModel();
                        roomModel.roomID = objList.optInt("id");

                        // Duplicates are detected by room id against rows that existed before this
                        // page only.
                        boolean flagRoom = false;
                        if (beforeSize > 0) {
                            for (int j = 0; j < beforeSize; j++) {
                                if (aryMessageRooms.get(j).roomID == roomModel.roomID) {
                                    // [해당 id가 목록에 존재한다면 이 이후의 모든 계산을 스킵하고 바로 다음 item으로 넘어간다.]
                                    flagRoom = true;
                                    break;
                                }
                            }
                        }

                        if (flagRoom)
                            continue;

                        roomModel.type = objList.optString("type");
                        roomModel.isMute = objList.optBoolean("muted");
                        // [여기서부터 BadgeNumber를 얻는다.]
                        roomModel.unreadMessageCNT = objList.optInt("unread_message_count");
                        MLog.h(TAG + ", parsePersonalRoomsData : [BadgeNumber]  roomModel.unreadMessageCNT(unread_message_count)=" + roomModel.unreadMessageCNT);

                        JSONObject lastMessageObj = objList.optJSONObject("last_message");
                        if (lastMessageObj != null) {
                            JSONObject messages = lastMessageObj.optJSONObject("message");
                            if (messages != null) {
                                roomModel.lastMessage = messages.optString("text");
                            } // End If (messages)
                            roomModel.lastMessageTime = lastMessageObj.optString("created_at");
                        } // End If (lastMessageObj)
                        else
                            roomModel.lastMessageTime = "";

                        // Items of any other type are skipped and not counted in addArySize.
                        if (roomModel.type.equals("normal")) {
                            JSONArray arrayMembers = objList.optJSONArray("members");
                            if (arrayMembers != null && arrayMembers.length() > 0) {
                                for (int k = 0; k < arrayMembers.length(); k++) {
                                    JSONObject objMembers = (JSONObject) arrayMembers.get(k);
                                    if (objMembers == null) {
                                        continue;
                                    }

                                    JSONObject objUserList = objMembers.optJSONObject("user");
                                    if (objUserList == null) {
                                        continue;
                                    }
                                    // [나의 username은 제외해서 상대방 정보를 파싱한다.]
                                    if (Utility.getReadPref(mContext).getStringValue("username").equals(objUserList.optString("username")))
                                        continue;

                                    roomModel.name = objUserList.optString("username");
                                    roomModel.username = objUserList.optString("username");

                                    roomModel.avatar = objUserList.optString("avatar");
                                } // End For Loop
                            } // End If (arrayMembers)

                            roomModel.isSeller = false;
                            // As in the chatbot parser, a room that ends with a null username is
                            // not added.
                            if (roomModel.username != null) {
                                aryMessageRooms.add(roomModel);
                                ++addArySize;
                            } // End If (roomModel)
                        } // End If (roomModel.type)
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } // End For Loop
            } // End If (arrayList)
        } catch (Exception e) {
            MLog.i(TAG + ", parsePersonalRoomsData : e=" + e.getMessage());
        } // End Try

        MLog.h(TAG + ", parsePersonalRoomsData. beforeSize=" + beforeSize + ", addArySize=" + addArySize+", aryMessageRooms.size()="+aryMessageRooms.size());
        // The insert notice goes out only while the personal tab is still selected.
        if (chatRoomsAdapter != null && tabSelected == TAB_INDEX_PERSONAL) {
            chatRoomsAdapter.notifyItemRangeInserted(beforeSize, addArySize);
        }
    }

    /**
     * [해당 item 의 갯수만큼 item을 채워넣는다.]
     */
    private void parseDigitalRoomsData(JSONObject jsonObject) {

        // Digital goods rows are grouped by post rather than by room: groupID holds the item id,
        // and roomID is taken from the first chat room listed under it.
        if (jsonObject == null)
            return;

        // [기존 목록의 크기를 저장하여 [페이징]기능을 위해 가각 item 뒤에 붙이우도록 한다.]
        int beforeSize = aryMessageRooms.size();
        int addArySize = 0;
        try {
            JSONArray arrayList = jsonObject.optJSONArray("items");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    try {
                        JSONObject objList = (JSONObject) arrayList.get(i);
                        if (objList == null) {
                            continue;
                        } // End If (objList)

                        MessageRoomModel roomModel = new MessageRoomModel();
                        // Duplicates here are detected by groupID, not roomID, again only against
                        // rows from earlier pages.
                        roomModel.groupID = objList.optInt("id");

                        boolean flagRoom = false;
                        if (beforeSize > 0) {
                            for (int j = 0; j < beforeSize; j++) {
                                if (aryMessageRooms.get(j).groupID == roomModel.groupID) {
                                    // [해당 id가 목록에 존재한다면 이 이후의 모든 계산을 스킵하고 바로 다음 item으로 넘어간다.]
                                    flagRoom = true;
                                    break;
                                }
                            }
                        }

                        if (flagRoom)
                            continue;

                        // post_id is a first value only; when a post object is present its id
                        // replaces it.
                        roomModel.postID = objList.optInt("post_id");
                        // [여기서부터 BadgeNumber를 얻는다.]
                        roomModel.unreadMessageCNT = objList.optInt("unread_message_count");

                        MLog.h(TAG + ", parseDigitalRoomsData : [BadgeNumber] roomModel.unreadMessageCNT(unread_message_count)=" + roomModel.unreadMessageCNT);

                        JSONObject lastMessageObj = objList.optJSONObject("last_message");
                        if (lastMessageObj != null) {
                            JSONObject messages = lastMessageObj.optJSONObject("message");
                            if (messages != null) {
                                roomModel.lastMessage = messages.optString("text");
                            } // End If (messages)
                            roomModel.lastMessageTime = lastMessageObj.optString("created_at");
                        } // End If (lastMessageObj)

                        // Items without a post object are skipped entirely, so they are neither
                        // listed nor counted.
                        JSONObject postObj = objList.optJSONObject("post");
                        if (postObj != null) {
                            roomModel.postID = postObj.optInt("id");
                            roomModel.isDeleted = false;
                            roomModel.type = postObj.optString("type");
                            JSONArray mediaArray = postObj.optJSONArray("media");
                            if (mediaArray != null && mediaArray.length() > 0) {
                                // The first media entry's thumbnail serves as the row image.
                                roomModel.avatar = ((JSONObject) mediaArray.get(0)).optString("thumbnail");
                            } // Then

                            JSONObject userInfo = postObj.optJSONObject("user");
                            if (userInfo != null) {
                                roomModel.username = userInfo.optString("username");
                            } // Then

                            JSONObject commerceObj = postObj.optJSONObject("commerce");
                            if (commerceObj != null) {
                                roomModel.name = commerceObj.optString("name");
                            } // Then

                            // The goods title is read after the commerce name, so when both are
                            // present the goods title wins.
                            JSONObject goodsObj = postObj.optJSONObject("goods");
                            if (goodsObj != null) {
                                roomModel.name = goodsObj.optString("title");
                            } // End If (goodsObj)

                            // chatRoomCNT counts the chat rooms listed under this item, and the
                            // first of them supplies the room id; with no listed rooms both keep
                            // their model defaults.
                            JSONObject chatRoomObj = objList.optJSONObject("chat_room");
                            if (chatRoomObj != null) {
                                JSONArray chatRoomList = chatRoomObj.optJSONArray("items");
                                if (chatRoomList != null && chatRoomList.length() > 0) {
                                    roomModel.chatRoomCNT = chatRoomList.length();
                                    JSONObject chatRoom = (JSONObject) chatRoomList.get(0);
                                    roomModel.roomID = chatRoom.optInt("id");
                                } // End If
                            } // End If (chatRoomObj)

                            // The row is marked as the seller's when the item's owner equals the
                            // id stored in preferences for the signed-in user.
                            int ownerNO = objList.optInt("owner");
                            roomModel.isSeller = ownerNO == Utility.getReadPref(mContext).getIntValue("id");
                            aryMessageRooms.add(roomModel);

                            ++addArySize;
                        } // End If (postObj)
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } // End For Loop
            } // End If (arrayList)
        } catch (Exception e) {
            MLog.i(TAG + ", parseDigitalRoomsData : e=" + e.getMessage());
        } // End Try

        MLog.h(TAG + ", parseDigitalRoomsData. beforeSize=" + beforeSize + ", addArySize=" + addArySize);
        // The insert notice is sent only while the digital goods tab is still selected.
        if (chatRoomsAdapter != null && tabSelected == TAB_INDEX_DIGITALGOODS) {
            chatRoomsAdapter.notifyItemRangeInserted(beforeSize, addArySize);
        }
    }

    /**
     * [해당 item 의 갯수만큼 item을 채워넣는다.]
     * prompt목록을 얻는다.
     */
    private void parseChatbotPromptRoomsData(JSONObject jsonObject) {

        MLog.h(TAG + ", parseChatbotPromptRoomsData. start...");

        // Replaces both prompt lists with the new response rather than merging, drops the old
        // prompt dialog, clears mNeedRefreshPrompt and rebuilds the banner from the result.
        if (jsonObject == null)
            return;

        if (allPromptList == null)
            allPromptList = new ArrayList<MessageRoomPromptModel>();
        allPromptList.clear();

        if (promotionList == null)
            promotionList = new ArrayList<MessageRoomPromptModel>();
        promotionList.clear();

        // Dropping the dialog makes the next showPromtListDialog build a fresh one.
        if (mPromptdialog != null) {
            mPromptdialog = null;
        }

        try {
            JSONArray arrayList = jsonObject.optJSONArray("items");
            if (arrayList != null && arrayList.length() > 0) {
                for (int i = 0; i < arrayList.length(); i++) {
                    try {
                        JSONObject objList = (JSONObject) arrayList.get(i);
                        if (objList == null) {
                            continue;
                        } // End If (objList)

                        MessageRoomPromptModel promptModel = new MessageRoomPromptModel();
                        promptModel.id = objList.optInt("id");
                        promptModel.name = Utils.guardNull(objList.optString("name"));
                        promptModel.fullName = Utils.guardNull(objList.optString("full_name"));
                        promptModel.description = Utils.guardNullStringNull(objList.optString("description"));
                        MLog.h(TAG + ", parseChatbotPromptRoomsData [" + i + "] promptModel.id=" + promptModel.id + ", promptModel.name=" + promptModel.name+", promptModel.fullName="+promptModel.fullName+", promptModel.description="+promptModel.description);
                        //---------------------------------
                        if (objList.has("is_room_exists"))
                        {
                            // is_room_exists is read as a number and counts as true when greater
                            // than 0; when a key is absent the model keeps its default value for
                            // that flag.
                            promptModel.isRoomExists = (objList.optInt("is_room_exists")>0);
                        }
                        if (objList.has("is_multi_room")) {
                            promptModel.isMultiRoom = objList.optBoolean("is_multi_room");
                        }
                        MLog.h(TAG + ", parseChatbotPromptRoomsData ["+i+"] promptModel.isRoomExists="+promptModel.isRoomExists+", promptModel.isMultiRoom="+promptModel.isMultiRoom);
                        //---------------------------------
                        JSONObject objAvatar = objList.optJSONObject("avatar");
                        if (objAvatar != null) {
                            promptModel.avatar = Utils.guardNull(objAvatar.optString("url"));
                        } // End If (objAvatar)
                        MLog.h(TAG + ", parseChatbotPromptRoomsData [" + i + "] promptModel.avatar=" + promptModel.avatar);
                        //---------------------------------
                        JSONObject objPromotion = objList.optJSONObject("promotion");
                        if (objPromotion != null) {
                            promptModel.promotion = Utils.guardNull(objPromotion.optString("url"));
                        } // End If (objPromotion)
                        MLog.h(TAG + ", parseChatbotPromptRoomsData [" + i + "] promptModel.promotion=" + promptModel.promotion);
                        //---------------------------------

                        if (promptModel.id > 0 && !Utils.isEmpty(promptModel.name)) {
                            // A prompt is kept only with a positive id and a non-empty name; the
                            // same model object is shared by both lists, not copied.
                            allPromptList.add(promptModel);

                            if (!Utils.isEmpty(promptModel.promotion)) {
                                // Promotions beyond the first 20 with a url are ignored for the
                                // banner but remain in allPromptList.
                                if (promotionList.size() < MaxPromotionListSize)
                                    promotionList.add(promptModel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } // End For Loop
            } // End If (arrayList)
        } catch (Exception e) {
            MLog.i(TAG + ", parseChatbotPromptRoomsData : e=" + e.getMessage());
        } // End Try

        MLog.h(TAG + ", parseChatbotPromptRoomsData. allPromptList=" + ((allPromptList == null) ? "null" : allPromptList.size()));
        MLog.h(TAG + ", parseChatbotPromptRoomsData. promotionList=" + ((promotionList == null) ? "null" : promotionList.size()));

        // Cleared before setBannerData, so the next needsRequestPromptList decides only from the
        // banner state.
        mNeedRefreshPrompt = false;
        setBannerData();
    }


    /**
     * Empties the prompt list and the banner, which then hides the banner and re-enables the host
     * pager's input through resetBannerData; errors are logged.
     */
    void cleanExit() {
        MLog.h(TAG + ", cleanExit...");

        try {
            if (allPromptList != null)
                allPromptList.clear();

            resetBannerData();
        } catch (Exception e) {
            MLog.h(TAG + ", cleanExit e=" + e.getMessage());
        }
    }

    /**
     * With no promotions the banner is reset and hidden. Otherwise a new adapter is attached, one
     * indicator view is inflated per promotion, and the first one is highlighted, which also
     * rechecks visibility.
     */
    void setBannerData() {

        // [조건값들을 체크후 adapter를 생성하고 VIewpager에 연결한다.]
        MLog.h(TAG + ", setBannerData... bannerList=" + ((promotionList == null) ? "null" : promotionList.size()));

        if (promotionList == null || promotionList.isEmpty() == true) {
            MLog.h(TAG + ", setBannerData data is empty!");

            resetBannerData();

            return;
        }

        chatBannerPagerAdapter = new ChatBannerPagerAdapter((FragmentActivity) mContext, promotionList, this);
        if (chatBannerPagerAdapter == null || viewPagerBanner == null || linear_banner_index == null) {
            MLog.h(TAG + ", setBannerData chatBannerPagerAdapter is null or viewPagerBanner is null or linear_banner_index is null");

            resetBannerData();

            return;
        }

        // [Adapter를 만들고 ViewPager에 연결한다.]
        viewPagerBanner.setAdapter(chatBannerPagerAdapter);

        // [배너의 인디케이터를 추가한다.]
        linear_banner_index.removeAllViews();
        for (int pos = 0; pos < promotionList.size(); pos++) {
            // Each indicator carries a holder in its tag with its position, prompt and image view;
            // setCurrentBannerIndex reads that holder to recolor it.
            LinearLayout layout_index = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_chatbanner_index, linear_banner_index, false);
            ChatBannerPagerAdapter.BannerIndexHolder indexHolder = new ChatBannerPagerAdapter.BannerIndexHolder();
            indexHolder.pos = pos;
            indexHolder.promptModel = promotionList.get(pos);
            indexHolder.img_index = layout_index.findViewById(R.id.img_index);
            layout_index.setTag(indexHolder);
            linear_banner_index.addView(layout_index);
        }
        // promotionList is non-empty at this point, so position 0 is highlighted.
        setCurrentBannerIndex(promotionList.size() > 0 ? 0 : -1, "setBannerData");
    }

    /**
     * Empties the promotion list, detaches the pager adapter and removes the indicators, each step
     * guarded on its own so one failure does not skip the rest; the final visibility check then
     * hides the banner.
     */
    void resetBannerData() {
        MLog.h(TAG + ", resetBannerData...");

        currentBannerIndex = -1;

        try {
            if (promotionList != null)
                promotionList.clear();
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }

        try {
            if (viewPagerBanner != null)
                viewPagerBanner.setAdapter(null);
        } catch (Exception e) {
            MLog.h(TAG + ", resetBannerData e=" + e.getMessage());
        }
        try {
            if (linear_banner_index != null)
                linear_banner_index.removeAllViews();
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
     * Only the chatbot tab ever needs the prompt list. Besides the explicit mNeedRefreshPrompt
     * flag, any mismatch triggers a fetch: empty lists, a missing pager or adapter, or an adapter
     * or indicator count that differs from promotionList.
     */
    private boolean needsRequestPromptList() {
        MLog.h(TAG + ", needsRequestPromptList : tabSelected=" + tabSelected);

        MLog.h(TAG + ", needsRequestPromptList : allPromptList.size()=" + (allPromptList == null ? -1 : allPromptList.size()));
        MLog.h(TAG + ", needsRequestPromptList : promotionList.size()=" + (promotionList == null ? -1 : promotionList.size()));
        MLog.h(TAG + ", needsRequestPromptList : viewPagerBanner.getAdapter().getItemCount()=" + (viewPagerBanner == null || viewPagerBanner.getAdapter() == null ? -1 : viewPagerBanner.getAdapter().getItemCount()));
        MLog.h(TAG + ", needsRequestPromptList : linear_banner_index.getChildCount()=" + (linear_banner_index == null ? -1 : linear_banner_index.getChildCount()));

        boolean ret = false;
        if (tabSelected == TAB_INDEX_CHATBOT) {

            if (mNeedRefreshPrompt) {
                ret = true;
            } else {
                // For example, with 5 promotions but 4 indicator views the result is true. When
                // the server returns prompts but none with a promotion, promotionList stays empty,
                // so every chatbot refresh fetches the prompt list again.
                if (allPromptList == null || allPromptList.size() <= 0 || promotionList == null || promotionList.size() <= 0 || viewPagerBanner == null || viewPagerBanner.getAdapter() == null || viewPagerBanner.getAdapter().getItemCount() != promotionList.size() || linear_banner_index == null || linear_banner_index.getChildCount() != promotionList.size())
                    ret = true;
            }

        }
        MLog.h(TAG + ", needsRequestPromptList : ret=" + (ret ? "[true] ***데이터 다시 받아오기***" : "[false] 그대로 사용"));

        return ret;
    }

    private boolean existsPromptList() {
        return (allPromptList != null && allPromptList.size() > 0);
    }

    /**
     * True only when the prompt at mPromptPosition is neither multi-room nor already has a room;
     * an index of -1 or past the list end, or a null entry, gives false.
     */
    private boolean isChangedPromptRoomList() {

        MLog.h(TAG + ", isChangedPromptRoomList... mPromptPosition=" + mPromptPosition);

        // [선택된 prompt item 이 재연결되서 prompt 목록에서 새로운 목록으로 변경되였는지를 체크한다.]
        if (mPromptPosition < 0 || allPromptList == null || mPromptPosition >= allPromptList.size()) {
            MLog.h(TAG + ", isChangedPromptRoomList. data error!");
            return false;
        }
        MessageRoomPromptModel messageRoomPromptModel = allPromptList.get(mPromptPosition);
        if (messageRoomPromptModel == null) {
            MLog.h(TAG + ", isChangedPromptRoomList. model is null!");
            return false;
        }
        boolean ret = (!messageRoomPromptModel.isMultiRoom && !messageRoomPromptModel.isRoomExists);
        MLog.h(TAG + ", isChangedPromptRoomList model.isMultiRoom=" + messageRoomPromptModel.isMultiRoom + ", model.isRoomExists=" + messageRoomPromptModel.isRoomExists + ", ret=" + ret);

        return ret;
    }

    /**
     * Linear search of allPromptList for the prompt with this id, returning the first matching
     * index. An id of 0 or less, an empty list or no match returns -1.
     */
    private int findPromptIndexByPromotionId(int promotionId) {

        MLog.h(TAG + ", findPromptIndexByPromotionId... id=" + promotionId);

        if (promotionId <= 0) {
            MLog.h(TAG + ", findPromptIndexByPromotionId. id <= 0");
            return -1;
        }

        boolean existList = existsPromptList();
        if (!existList) {
            MLog.h(TAG + ", findPromptIndexByPromotionId. existsPromptList not");
            return -1;
        }

        int ret = -1;
        for (int cnt = 0; cnt < allPromptList.size(); cnt++) {
            MessageRoomPromptModel messageRoomPromptModel = allPromptList.get(cnt);
            if (messageRoomPromptModel == null)
                continue;
            if (messageRoomPromptModel.id == promotionId) {
                ret = cnt;
                break;
            }
        }

        return ret;
    }

    // [배네가 보여져야 하는지를 체크한다.]
    private boolean isVisiblePromotion() {

        // The banner shows only on the chatbot tab and only when at least one promotion exists.
        return (tabSelected == TAB_INDEX_CHATBOT) && (promotionList != null && promotionList.size() > 0);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no space above the list.
     */
    private void setVisibleBanner(boolean visible) {
        if (linear_banner == null)
            return;

        linear_banner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the banner and turns off the host pager's swipe input together, and the reverse when
     * hidden.
     */
    private void checkVisiblePromotion() {
        boolean ret = isVisiblePromotion();
        setVisibleBanner(ret);
        setParentUserInputEnable(!ret);
    }

    // [해당 banner index 의 background 를 logo color 로 설정한다.]
    void setCurrentBannerIndex(int nPos, String caller) {
        // An out-of-range position only hides the banner and does not touch the host pager's
        // input. For example, with 3 indicators a position of 3 hides it; positions 0 to 2 recolor
        // the row and then run checkVisiblePromotion.
        MLog.h(TAG + ", setCurrentBannerIndex... index=" + nPos + ", caller=" + caller);

        if (linear_banner_index == null) {
            MLog.h("setCurrentBannerIndex linear_banner_index is null");
            setVisibleBanner(false);
            return;
        }

        if (nPos < 0 || nPos >= linear_banner_index.getChildCount()) {
            MLog.h("setCurrentBannerIndex current index is wrong.");
            setVisibleBanner(false);
            return;
        }
        currentBannerIndex = nPos;

        MLog.h(TAG + ", setCurrentBannerIndex linear_banner_index.getChildCount()=" + linear_banner_index.getChildCount());
        for (int cnt = 0; cnt < linear_banner_index.getChildCount(); cnt++) {
            LinearLayout layout_index = (LinearLayout) linear_banner_index.getChildAt(cnt);
            if (layout_index != null) {
                ChatBannerPagerAdapter.BannerIndexHolder indexHolder = (ChatBannerPagerAdapter.BannerIndexHolder) layout_index.getTag();
                if (indexHolder != null) {
                    int color = 0;
                    // The current indicator gets the main color and every other one the secondary
                    // background color.
                    if (cnt == currentBannerIndex) {
                        color = mContext.getColor(R.color.colorMain);
                    } else {
                        color = mContext.getColor(R.color.app_back_sub2);
                    }
                    indexHolder.img_index.setBackgroundColor(color);
                }
            }
        }

        checkVisiblePromotion();
    }


    /**
     * Sets Globals.hideMessageRoom and turns off the host pager's input before opening the prompt
     * screen; this code does not turn either back on here.
     */
    void showPromptActivity() {

        Globals.hideMessageRoom = true;
        setParentUserInputEnable(false);

        Intent intent = new Intent(mContext, ChatPromptActivity.class);
        intent.putExtra("target", TAG);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
    }

    /**
     * Does nothing when there are no prompts or the dialog is already showing; otherwise it builds
     * a new dialog each time, listing allPromptList, whose clicks arrive in onClickPromptRoom.
     */
    void showPromtListDialog() {

        MLog.h(TAG + ", showPromtList...");

        boolean existList = existsPromptList();
        if (!existList) {
            MLog.h(TAG + ", showPromtList list is empty! just return!");
            return;
        }

        if (mPromptdialog != null && mPromptdialog.isShowing()) {
            MLog.h(TAG + ", showPromtList mPromptdialog is showing! just return!");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.dialog_prompt_list, null);

        builder.setView(layout);
        mPromptdialog = builder.create();

        RecyclerView recyclerview = layout.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // This listener's onLoadMore finds the dialog showing and returns, so scrolling inside the
        // dialog loads nothing.
        RecyclerViewListener recyclerViewListener = new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager());
        recyclerview.addOnScrollListener(recyclerViewListener);

        ChatPromptRoomsAdapter chatRoomsPromptAdapter = new ChatPromptRoomsAdapter(mContext, allPromptList);
        chatRoomsPromptAdapter.setClickListener(this);
        recyclerview.setAdapter(chatRoomsPromptAdapter);

        if (mPromptdialog != null) {
            mPromptdialog.show();
        }
    } // End Function

    @Override
    public void onClick(View v) {

        // Inside DashboardActivity the back button defers to the host's back(); in any other
        // activity it finishes that activity with the closing transition.
        if (v == img_back) {

            Activity activity = getActivity();
            if (activity != null) {
                if (activity instanceof DashboardActivity) {
                    ((DashboardActivity) activity).back();
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
                }
            }
        } else if (v == img_addchat) {
            // The add button opens the prompt screen rather than creating a room here.
            showPromptActivity();
        }

    }

    @Override
    public void onClickRoom(int position) {

        MLog.h(TAG + ", onClickRoom, position=" + position);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickMute : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }
        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickRoom model is null");
            return;
        }

        // [선택된 아이템과 channkID정보를 보관한다.]
        mPosition = position;
        mSelectRoom = messageRoomModel.roomID;

        mPromptPosition = -1;

        gotoChatRoom(messageRoomModel, Utils.guardNull(messageRoomModel.type).equals("chatgpt"));

        MLog.h(TAG + ", ++++onClickRoom(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }

    /**
     * Opens the goods list screen for the row's post with its name as title. No room is selected,
     * so mSelectRoom is -1, and enterMyGoodsChattingRoom makes onResume reload the list on return.
     */
    @Override
    public void onClickGroupInfo(int position) {
        MLog.h(TAG + ", onClickGroupInfo(isSeller), position=" + position);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickMute : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }
        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickMute model is null");
            return;
        }

        // [선택된 아이템과 channkID정보를 보관한다.]
        mPosition = position;
        mSelectRoom = -1;

        Intent intent = new Intent(mContext, ChatDigitalGoodsListActivity.class);
        intent.putExtra("post_id",  messageRoomModel.postID);
        intent.putExtra("goods_title",  messageRoomModel.name);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_in, R.anim.trans_out);

        enterMyGoodsChattingRoom = true;

        MLog.h(TAG + ", ++++onClickGroupInfo(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }

    @Override
    public void onClickEditRoomname(int position, String roomName) {
        MLog.h(TAG + ", onClickEditRoomname, position=" + position + ", newName=" + roomName);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickEditRoomname : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }

        if (Utils.isEmpty(roomName))
        {
            MLog.e(TAG + ", onClickEditRoomname : newName is empty!");
            return;
        }

        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickEditRoomname model is null");
            return;
        }

        // [선택된 아이템과 channkID정보를 보관한다.]
        mPosition = position;
        mSelectRoom = messageRoomModel.roomID;

        messageRoomModel.roomTitle = roomName;
        newRoomName = roomName;
        patchEditChatRoomname(mSelectRoom, roomName);

        MLog.h(TAG + ", ++++onClickEditRoomname(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }

    @Override
    public void onClickMute(int position) {
        MLog.h(TAG + ", onClickMute, position=" + position);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickMute : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }
        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickMute model is null");
            return;
        }

        // [선택된 아이템과 channkID정보를 보관한다.]
        mPosition = position;
        mSelectRoom = messageRoomModel.roomID;

        patchMuteChatRoom(mSelectRoom);

        MLog.h(TAG + ", ++++onClickMute(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }

    @Override
    public void onClickUnMute(int position) {
        MLog.h(TAG + ", onClickUnMute, position=" + position);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickUnMute : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }
        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickUnMute model is null");
            return;
        }

        // [선택된 아이템과 channkID정보를 보관한다.]
        mPosition = position;
        mSelectRoom = messageRoomModel.roomID;

        patchUnMuteChatRoom(mSelectRoom);

        MLog.h(TAG + ", ++++onClickUnMute(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }


    @Override
    public void onClickLeave(int position) {
        MLog.h(TAG + ", onClickLeave, position=" + position);

        if (aryMessageRooms == null || aryMessageRooms.size() <= position) {
            MLog.e(TAG + ", onClickLeave : error position=" + position + ", mPosition=" + mPosition + ", aryMessageRooms.size()=" + (aryMessageRooms == null ? 0 : aryMessageRooms.size()));
            return;
        }
        MessageRoomModel messageRoomModel = aryMessageRooms.get(position);
        if (messageRoomModel == null) {
            MLog.e(TAG + ", onClickLeave model is null");
            return;
        }

        // [선택된 아이템과 roomID 값들을 보관한다.]
        mPosition = position;
        mSelectRoom = messageRoomModel.roomID;

        String message = getString(R.string.leave_chatroom_message);
        AlertHorizontalDialog alert = new AlertHorizontalDialog(mContext, null, message, getString(R.string.cancel), getString(R.string.ok), R.color.colorMain, R.color.colorMain) {
            @Override
            public void onClickButton(int selectedButton) {
                // [확인 버튼(1)을 누르면 채팅방을 나간다.]
                if (selectedButton == 1) {
                    ChatHomeFragment.this.patchDeleteChatRoom(ChatHomeFragment.this.mSelectRoom);
                } // End If (selectedButton)
                dismiss();
            } // End onClickButton
        };
        // A transparent window background lets the dialog's own layout show without the default
        // frame.
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } // End If (alert.getWindow())
        alert.show();
        alert.setCancelable(true);

        MLog.h(TAG + ", ++++onClickLeave(END)+++++, mPosition=" + mPosition + ", mSelectRoom=" + mSelectRoom);
    }
    @Override
    public void succeeded(JSONObject objResult) {

        MLog.h(TAG + ", succeeded requestType=" + requestType);

        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_CHATBOT_ROOMS:
                    parseChatbotRoomsData(objResult);
                    hideHUD();
                    break;
                case REQUEST_GET_PERSONAL_ROOMS:
                    parsePersonalRoomsData(objResult);
                    hideHUD();
                    break;
                case REQUEST_GET_CHATBOT_PROMPT_ROOMS:
                    parseChatbotPromptRoomsData(objResult);
                    hideHUD();

                    // The prompt list came from refreshChatList, so the first chatbot room page is
                    // requested now.
                    if (mNextRequestStep)
                        getChatbotRooms(1);
                    break;
                case REQUEST_POST_CREATE_CHATBOT_ROOM:
                    parseCreateRoom(objResult, true);
                    hideHUD();
                    break;
                case REQUEST_GET_DIGITAL_GOODS_ROOMS:
                    parseDigitalRoomsData(objResult);
                    hideHUD();
                    break;
                case REQUEST_PATCH_MUTE_CHAT_ROOM:
                case REQUEST_PATCH_UNMUTE_CHAT_ROOMS:
                    try {
                        // Mute and unmute replies update the row at mPosition with the response's
                        // "is_mute" and "created_at" values and redraw only that row; a row that
                        // no longer exists is skipped.
                        if (aryMessageRooms != null && aryMessageRooms.size() > mPosition) {
                            MessageRoomModel roomModel = aryMessageRooms.get(mPosition);
                            if (roomModel != null && objResult != null) {
                                roomModel.isMute = objResult.optBoolean("is_mute");
                                roomModel.lastMessageTime = objResult.optString("created_at");

                                aryMessageRooms.set(mPosition, roomModel);

                                chatRoomsAdapter.notifyItemChanged(mPosition);
                            }
                        } // End If (aryMessageRooms)
                    } catch (Exception e) {
                        MLog.e(TAG + ", succeeded : requestType=" + requestType + ", e=" + e.getMessage());
                    }
                    break;
                case REQUEST_PATCH_ROOM_RENAME_CHAT_ROOM:
                    try {
                        if (aryMessageRooms != null && aryMessageRooms.size() > mPosition) {
                            MessageRoomModel roomModel = aryMessageRooms.get(mPosition);
                            if (roomModel != null && objResult != null) {
                                roomModel.roomTitle = Utils.guardNull(objResult.optString("title"));

                                MLog.h(TAG + ", messageRoomModel.roomTitle=" + roomModel.roomTitle);
                                aryMessageRooms.set(mPosition, roomModel);

                                chatRoomsAdapter.notifyItemChanged(mPosition);

                                // A renamed room may appear in the prompt data, so the prompt list
                                // is re-fetched on the next chatbot refresh.
                                mNeedRefreshPrompt = true;
                            }
                        } // End If (aryMessageRooms)
                    } catch (Exception e) {
                        MLog.e(TAG + ", succeeded : requestType=" + requestType + ", e=" + e.getMessage());
                    }

                    hideHUD();
                    break;
                case REQUEST_PATCH_DELETE_CHAT_ROOM:
                    // After leaving a room the whole list is reloaded from page 1 for the selected
                    // tab.
                    refreshChatList();
                    break;
            } // End Switch
        } // End If (Utility)
        else {
            // Example: getPersonalRooms(3) with an expired token calls requestRefreshToken; the
            // answer arrives here with requestType still set for personal rooms, so the token is
            // saved and getPersonalRooms(3) runs again.
            Utility.saveRefreshToken(mContext, objResult);
            switch (requestType) {
                case REQUEST_GET_CHATBOT_ROOMS:
                    getChatbotRooms(mRequestLastPage);
                    break;
                case REQUEST_GET_PERSONAL_ROOMS:
                    getPersonalRooms(mRequestLastPage);
                    break;
                case REQUEST_GET_CHATBOT_PROMPT_ROOMS:
                    getChatbotPromptRooms(mNextRequestStep);
                    break;
                case REQUEST_POST_CREATE_CHATBOT_ROOM:
                    postCreateChatbotRoom(mPromptId);
                    break;
                case REQUEST_GET_DIGITAL_GOODS_ROOMS:
                    getDigitalGoodsRooms(mRequestLastPage);
                    break;
                case REQUEST_PATCH_MUTE_CHAT_ROOM:
                    patchMuteChatRoom(mSelectRoom);
                    break;
                case REQUEST_PATCH_UNMUTE_CHAT_ROOMS:
                    patchUnMuteChatRoom(mSelectRoom);
                    break;
                case REQUEST_PATCH_DELETE_CHAT_ROOM:
                    patchDeleteChatRoom(mSelectRoom);
                    break;
                case REQUEST_PATCH_ROOM_RENAME_CHAT_ROOM:
                    patchEditChatRoomname(mSelectRoom, newRoomName);
                    break;
            } // End Switch
        } // End Else
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }


    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed errorCode=" + errorCode + ", strError=" + strError);

        hideHUD();
        Utility.parseError((AppCompatActivity) mContext, strError);
    }

    @Override
    public void clickedPromotion(int position, int id) {
        MLog.h(TAG + ", clickedPromotion positon=" + position + ", id=" + id);

        mPromptPosition = findPromptIndexByPromotionId(id);
        postCreateChatbotRoom(id);
    }

    @Override
    public void onClickPromptRoom(int position, int id) {
        MLog.h(TAG + ", onClickPromptRoom positon=" + position + ", id=" + id);

        mPromptPosition = position;
        postCreateChatbotRoom(id);
    }

    @Override
    public void onClickExternalLink(int position, String link) {
        MLog.h(TAG + ", onClickExternalLink positon=" + position + ", link=" + link);

        if (!Utils.isEmpty(link)) {
            Utility.openBrowser(mContext, link);
        }
    }


    /**
     * Only the end of a selection is handled; tabSelected must change before refreshChatList
     * because the reload dispatches on it.
     */
    private class TabBarListener implements NavigationTabStrip.OnTabStripSelectedIndexListener {
        @Override
        public void onStartTabSelected(String title, int index) {

        }

        @Override
        public void onEndTabSelected(String title, int index) {
            tabSelected = index;

            checkVisiblePromotion();
            refreshChatList();
        }
    }

    /**
     * Connects endless scrolling to requestNext, whose next page comes from mRequestLastPage
     * rather than from the listener's page argument, so it stays in step with clearChatList and
     * refreshChatList.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {

        public RecyclerViewListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onScrolledUp() {

        }

        @Override
        public void onScrolledDown() {

        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            MLog.h(TAG + ", onLoadMore : page=" + page + ", totalItemsCount=" + totalItemsCount);

            // [Prompt이 보여지고 있는 상태라면 다음 페이지를 호출하지 않는다. 이렇게 하면서 자료가 갱신되는것을 방지한다.]
            if (mPromptdialog != null && mPromptdialog.isShowing()) {
                MLog.h(TAG + ", onLoadMore : mPromptdialog is showing. just skip!");
                return;
            }

            requestNext();
        }
    }

}// End Class
