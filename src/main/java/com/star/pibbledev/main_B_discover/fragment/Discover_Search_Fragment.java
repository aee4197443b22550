/*
 * Runs the Discover search screen. The typed text and the selected tab (Top, People, Tags, Place)
 * choose one of four server searches, and each JSON reply is parsed into DiscoverItemModel rows
 * appended to one list shown by Discover_Search_Adapter. While no search is shown, the same list
 * holds recent searches read from SQLite through DatabaseHelper. Each search records its kind and
 * text before it is sent, so that a token refresh handled in succeeded can send it again. Picking
 * a row saves it to history and replaces the content frame with a tag, place or profile fragment.
 */
package com.star.pibbledev.main_B_discover.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.pibbledev.A_PIBBLE_BASE.BaseFragment;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.Dashboard_Fragment;
import com.star.pibbledev.main_B_discover.adapter.Discover_Search_Adapter;
import com.star.pibbledev.main_D_profile.fragment.Profile_First_Fragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customview.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.global.model.PlaceModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.History;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its two buttons, the RequestListener given to token
 * refreshes, and the adapter's row and delete listener. The tab strip is given a separate
 * anonymous listener, so the onEndTabSelected declared here is called directly by the text watcher
 * rather than by the strip.
 */
public class Discover_Search_Fragment extends BaseFragment implements View.OnClickListener, RequestListener, Discover_Search_Adapter.Discover_Search_Listener, NavigationTabStrip.OnTabStripSelectedIndexListener {

    public static final String TAG = "Discover_Search_Fragment";
    /**
     * The four request kinds are stored in requestType and compared with equals in listenerFor and
     * succeeded, so each value must stay distinct.
     */
    private final static String REQUEST_GET_DISCOVER_TOP = "request_get_discover_top";
    private final static String REQUEST_GET_DISCOVER_ACCOUNT = "request_get_discover_account";
    private final static String REQUEST_GET_DISCOVER_TAG = "request_get_discover_tag";
    private final static String REQUEST_GET_DISCOVER_PLACE = "request_get_discover_place";


    /**
     * requestType is one shared slot, so only the most recent request is remembered. A search reply
     * reaches succeeded() only while its kind is still the one issued last, its text is still the
     * one in the field and no later search has emptied the list (searchCount). currentSearch and
     * currentPage are kept only so that a token refresh can repeat that request.
     */
    private String currentSearch, requestType = "";
    private int currentPage, searchCount;

    NavigationTabStrip tab_bar;
    /**
     * Back-navigation flags read from the arguments in onCreateView. They are handed to
     * Dashboard_Fragment on resume and copied into the bundle of each fragment opened from a row.
     */
    boolean home, discover, profile;
    private Context mContext;
    private EditText edt_search;
    private ImageButton img_back, img_cancel;
    private RecyclerView recyclerview;
    private ProgressBar progressbar;
    LinearLayout linear_recentSearch;
    private Discover_Search_Adapter discoverSearchAdapter;
    /**
     * The single list behind the adapter holds either history rows or search results, never both
     * kinds kept apart. It is final, so the reference passed to the adapter in onCreateView is the
     * same one that is cleared and refilled here.
     */
    private final ArrayList<DiscoverItemModel> aryDiscoverItems = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Opened in onCreateView and used both to read history rows and to delete and insert them when
     * a row is picked.
     */
    private DatabaseHelper db;

    public Discover_Search_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_search, container, false);

        // mContext is the hosting activity. Later code casts it to Activity and AppCompatActivity
        // for the keyboard and offline helpers.
        mContext = getActivity();
        Utility.dismissTouch(view.findViewById(R.id.recyclerview));
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        img_back = (ImageButton) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_cancel = (ImageButton) view.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);

        tab_bar = (NavigationTabStrip) view.findViewById(R.id.tab_bar);
        linear_recentSearch = (LinearLayout) view.findViewById(R.id.linear_recentSearch);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        LinearLayoutManager linearLayout = new LinearLayoutManager(mContext);
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayout);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setHasFixedSize(true);
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // requireArguments throws IllegalStateException when the fragment was made without
        // arguments. Any back_* key that is missing reads as false.
        Bundle bundle = requireArguments();
        home = bundle.getBoolean("back_home");
        discover = bundle.getBoolean("back_discover");
        profile = bundle.getBoolean("back_profile");

        imageLoader = ImageLoader.getInstance();
        db = new DatabaseHelper(mContext);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty edit starts a fresh search on the tab already selected. The list is
                // emptied and searchCount is raised, so listenerFor drops replies to earlier
                // requests; then onEndTabSelected sends the request for the new text. An edit that
                // leaves the field empty does nothing here, so the rows already shown stay.
                if (editable.toString().length() > 0) {
                    linear_recentSearch.setVisibility(View.GONE);
                    aryDiscoverItems.clear();
                    searchCount++;
                    // The index read back from the strip picks the title passed on. An index
                    // outside 0 to 3 sends no request.
                    switch (tab_bar.getTabIndex()) {
                        case 0:
                            tab_bar.setTabIndex(0, true);
                            onEndTabSelected(getString(R.string.top), 0);
                            break;
                        case 1:
                            tab_bar.setTabIndex(1, true);
                            onEndTabSelected(getString(R.string.people), 1);
                            break;
                        case 2:
                            tab_bar.setTabIndex(2, true);
                            onEndTabSelected(getString(R.string.tags), 2);
                            break;
                        case 3:
                            tab_bar.setTabIndex(3, true);
                            onEndTabSelected(getString(R.string.place), 3);
                            break;
                        default:
                            break;
                    }

                    // The old scroll listener is removed before a new one is added, so only one
                    // endless-scroll listener is live and it belongs to the latest edit.
                    recyclerview.clearOnScrollListeners();
                    recyclerview.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerview.getLayoutManager()) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            // Only the People tab pages. On the other tabs, reaching the end loads
                            // nothing. The listener's page is shifted by one, so a page value of 1
                            // asks the server for page 2, following the first page sent by
                            // onEndTabSelected.
                            if (tab_bar.getTabIndex() == 1) {
                                getDiscoverAccount(editable.toString(), page + 1);
                            }
                        }

                        @Override
                        public void onScrolledUp() {

                        }

                        @Override
                        public void onScrolledDown() {

                        }
                    });
                }
            }
        });

        // The titles are set in this order so that indexes 0 to 3 match the switches that choose
        // the request.
        tab_bar.setTitles(getString(R.string.top), getString(R.string.people), getString(R.string.tags),getString(R.string.place));
        tab_bar.setOnTabStripSelectedIndexListener(new NavigationTabStrip.OnTabStripSelectedIndexListener() {
            @Override
            public void onStartTabSelected(String title, int index) {

            }

            @Override
            public void onEndTabSelected(String title, int index) {
                // A tab change searches only when the field has text; with an empty field the
                // history rows stay. As in the text watcher, the list is cleared and searchCount
                // raised before the request. The progress bar stays visible until a parse method
                // or failed hides it.
                if (edt_search.getText().toString().length() > 0) {
                    linear_recentSearch.setVisibility(View.GONE);
                    progressbar.setVisibility(View.VISIBLE);
                    aryDiscoverItems.clear();
                    searchCount++;
                    switch (index) {
                        case 0:
                            getDiscoverTop(edt_search.getText().toString());
                            break;
                        case 1:
                            getDiscoverAccount(edt_search.getText().toString(), 1);
                            break;
                        case 2:
                            getDiscoverTag(edt_search.getText().toString());
                            break;
                        case 3:
                            getDiscoverPlace(edt_search.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // The history is added after the adapter is set, and notifyItemRangeInserted(0, size)
        // announces all of it. For example, 4 stored searches insert rows 0 to 3.
        discoverSearchAdapter = new Discover_Search_Adapter(mContext, aryDiscoverItems, imageLoader);
        discoverSearchAdapter.setDiscoverSearchClickListener(this);
        recyclerview.setAdapter(discoverSearchAdapter);

        linear_recentSearch.setVisibility(View.VISIBLE);
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());

        return view;
    }

    // get discover top
    private void getDiscoverTop(String search) {
        // Kind and text are recorded before the token check. When a refresh is needed, succeeded
        // can then repeat this same search once the new token is saved.
        currentSearch = search;
        requestType = REQUEST_GET_DISCOVER_TOP;

        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            // The Top request sends the stored access token. Its reply goes through listenerFor,
            // tagged with this kind and this text.
            ServerRequest.getSharedServerRequest().getDiscoverTop(listenerFor(REQUEST_GET_DISCOVER_TOP, search), mContext, token, search);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    // get discover account
    private void getDiscoverAccount(String search, int page) {
        currentSearch = search;
        // currentPage is saved as well, so after a refresh the same page is requested again rather
        // than the first.
        currentPage = page;
        requestType = REQUEST_GET_DISCOVER_ACCOUNT;

        if (Utility.isLifeToken(mContext)) {
            String token = Utility.getReadPref(mContext).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getDiscoverAccount(listenerFor(REQUEST_GET_DISCOVER_ACCOUNT, search), mContext, token, String.valueOf(page), search);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    // get discover tag
    private void getDiscoverTag(String search) {
        currentSearch = search;
        requestType = REQUEST_GET_DISCOVER_TAG;

        // Tag search is gated by the same token check as the others, but this call passes no
        // access token.
        if (Utility.isLifeToken(mContext)) {
            ServerRequest.getSharedServerRequest().getTagSearchInfo(listenerFor(REQUEST_GET_DISCOVER_TAG, search), mContext, search);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    // get discover place
    private void getDiscoverPlace(String search) {
        currentSearch = search;
        requestType = REQUEST_GET_DISCOVER_PLACE;

        if (Utility.isLifeToken(mContext)) {
            // Like tag search, place search waits for a live token but sends none with the
            // request.
            ServerRequest.getSharedServerRequest().getDiscoverPlace(listenerFor(REQUEST_GET_DISCOVER_PLACE, search), mContext, search);
        } else {
            Utility.requestRefreshToken(mContext, this);
        }
    }

    // Passes a reply on only while its kind is still the one last requested, its text is still the
    // one in the field and no later search has emptied the list.
    private RequestListener listenerFor(final String type, final String search) {
        // searchCount is copied when the request is sent. Example: typing "a" sends at count 3,
        // typing "ab" raises it to 4, and deleting back to "a" raises it to 5. The first reply for
        // "a" then matches the kind and the text, but 3 is not 5, so it is dropped instead of
        // adding duplicate rows.
        final int count = searchCount;
        return new RequestListener() {
            @Override
            public void succeeded(JSONObject responseObj) {
                if (count == searchCount && type.equals(requestType) && search.equals(edt_search.getText().toString())) Discover_Search_Fragment.this.succeeded(responseObj);
            }

            @Override
            public void succeedGetArray(JSONArray responseArray) {

            }

            @Override
            public void failed(String message, int code) {
                if (count == searchCount && type.equals(requestType) && search.equals(edt_search.getText().toString())) Discover_Search_Fragment.this.failed(message, code);
            }
        };
    }

    private void parseDiscoverTop(final JSONObject response) {
        // The progress bar is hidden first, so it also goes away when the response is null.
        progressbar.setVisibility(View.GONE);
        if (response == null) return;

        // oldsize and flag give the range announced at the end. For example, 2 rows present and 3
        // rows added give positions 2 to 4.
        int oldsize = aryDiscoverItems.size();
        int flag = 0;

        // One reply appends users first, then places, then tags, so its users come before its
        // places and its places before its tags. A user whose interaction_status has is_muted true
        // is skipped and not counted. A user without interaction_status is kept.
        JSONArray userArray = response.optJSONArray("users");
        if (userArray != null && userArray.length() > 0) {
            for (int i = 0; i < userArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) userArray.get(i);
                    if (jsonObject.has("interaction_status")) {
                        JSONObject interaction_status = (JSONObject) jsonObject.get("interaction_status");
                        if (interaction_status.optBoolean("is_muted")) {
                            continue;
                        } else {
                            DiscoverItemModel userModel = ParseUtility.discoverItemModel(jsonObject, "user", "top", "username", true, imageLoader);
                            aryDiscoverItems.add(userModel);
                            flag++;
                        }
                    } else {
                        DiscoverItemModel userModel = ParseUtility.discoverItemModel(jsonObject, "user", "top", "username", true, imageLoader);
                        aryDiscoverItems.add(userModel);
                        flag++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        JSONArray placeArray = response.optJSONArray("places");
        if (placeArray != null && placeArray.length() > 0) {
            for (int i = 0; i < placeArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) placeArray.get(i);
                    if (jsonObject != null) {
                        // Top places are built here directly. details holds the posted count as
                        // text, "0" when the count is missing. lat and lng are kept as strings,
                        // empty when missing.
                        DiscoverItemModel placeModel = new DiscoverItemModel();
                        placeModel.type = "place";
                        placeModel.category = "top";
                        placeModel.title = jsonObject.optString("description");
                        placeModel.details = String.valueOf(jsonObject.optInt("posted"));
                        placeModel.id = jsonObject.optInt("id");
                        placeModel.placeModel = new PlaceModel();
                        placeModel.placeModel.lng = jsonObject.optString("lng");
                        placeModel.placeModel.lat = jsonObject.optString("lat");
                        // avatarTemp stays within 0 to 14. A title of up to 14 characters uses its
                        // length, so "Paris" gives 5 and an empty description gives 0. A longer
                        // title gets a random value from nextInt(15).
                        if ((placeModel.title).length() > 14) {
                            placeModel.avatarTemp = new Random().nextInt(15);
                        } else {
                            placeModel.avatarTemp = (placeModel.title).length();
                        }
                        aryDiscoverItems.add(placeModel);
                        flag++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray tagArray = response.optJSONArray("tags");
        if (tagArray != null && tagArray.length() > 0) {
            for (int i = 0; i < tagArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) tagArray.get(i);
                    if (jsonObject != null) {
                        DiscoverItemModel tagModel = new DiscoverItemModel();
                        tagModel.type = "tag";
                        tagModel.category = "top";
                        // Tags take their title from the "tag" field and get avatarTemp by the
                        // same 0 to 14 rule as places.
                        tagModel.title = jsonObject.optString("tag");
                        tagModel.details = String.valueOf(jsonObject.optInt("posted"));
                        tagModel.id = jsonObject.optInt("id");
                        if (tagModel.title.length() > 14) {
                            tagModel.avatarTemp = new Random().nextInt(15);
                        } else {
                            tagModel.avatarTemp = tagModel.title.length();
                        }
                        aryDiscoverItems.add(tagModel);
                        flag++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (discoverSearchAdapter != null) {
            // Only the rows this reply appended are announced. For example, 3 rows before and 4
            // added give positions 3 to 6.
            discoverSearchAdapter.notifyItemRangeInserted(oldsize, flag);
        }

    }

    private void parseDiscoverAccount(final JSONObject response) {
        progressbar.setVisibility(View.GONE);
        if (response == null) return;

        int oldsize = aryDiscoverItems.size();
        int flag = 0;

        // People replies read "items" and use category "user" instead of "top". Muted accounts are
        // skipped as in Top. Each further page is appended, so scrolling makes the list grow.
        JSONArray userArray = response.optJSONArray("items");
        if (userArray != null && userArray.length() > 0) {
            for (int i = 0; i < userArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) userArray.get(i);
                    if (jsonObject.has("interaction_status")) {
                        JSONObject interaction_status = (JSONObject) jsonObject.get("interaction_status");
                        if (interaction_status.optBoolean("is_muted")) {
                            continue;
                        } else {
                            DiscoverItemModel userModel = ParseUtility.discoverItemModel(jsonObject, "user", "user", "username", true, imageLoader);
                            aryDiscoverItems.add(userModel);
                            flag++;
                        }
                    } else {
                        DiscoverItemModel userModel = ParseUtility.discoverItemModel(jsonObject, "user", "user", "username", true, imageLoader);
                        aryDiscoverItems.add(userModel);
                        flag++;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (discoverSearchAdapter != null) {
            discoverSearchAdapter.notifyItemRangeInserted(oldsize, flag);
        }

    }

    private void parseDiscoverTag(final JSONObject response) {
        progressbar.setVisibility(View.GONE);
        if (response == null) return;

        int oldsize = aryDiscoverItems.size();

        JSONArray jsonArray = response.optJSONArray("items");
        int flag = 0;
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject != null) {
                        // Tag rows are built by ParseUtility, with "tag" as both type and category
                        // and the "tag" field as title.
                        DiscoverItemModel tagModel = ParseUtility.discoverItemModel(jsonObject, "tag", "tag", "tag", false, imageLoader);
                        aryDiscoverItems.add(tagModel);
                        // Here flag counts the rows added: 5 items give a range of 5 rows.
                        flag++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (discoverSearchAdapter != null) {
            discoverSearchAdapter.notifyItemRangeInserted(oldsize, flag);
        }

    }

    private void parseDiscoverPlace(final JSONObject response) {
        progressbar.setVisibility(View.GONE);
        if (response == null) return;

        int oldsize = aryDiscoverItems.size();

        JSONArray jsonArray = response.optJSONArray("items");
        int flag = 0;
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject != null) {
                        // Place rows take "description" as title. ParseUtility.placeModel then
                        // builds their PlaceModel from the same JSON object.
                        DiscoverItemModel placeModel = ParseUtility.discoverItemModel(jsonObject, "place", "place", "description", false, imageLoader);
                        placeModel.placeModel = ParseUtility.placeModel(jsonObject, placeModel);
                        aryDiscoverItems.add(placeModel);
                        // As with tags, flag counts the rows added and is the range size passed below.
                        flag++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (discoverSearchAdapter != null) {
            discoverSearchAdapter.notifyItemRangeInserted(oldsize, flag);
        }

    }

    // ############################### get all history ############################### //
    private ArrayList<DiscoverItemModel> getAllHistory() {
        // Returns an empty list when the table has no rows. Otherwise one model is built for each
        // stored History, in the order the database returns them.
        ArrayList<DiscoverItemModel> tempList = new ArrayList<>();
        if (db.getHistoriesCount() == 0) {
            return tempList;
        } else {
            for (int i = 0; i < db.getHistoriesCount(); i++) {
                History history = db.getAllHistories().get(i);
                DiscoverItemModel tempModel = new DiscoverItemModel();
                // The stored item id must be decimal integer text, or Integer.parseInt throws
                // NumberFormatException out of this method.
                tempModel.id = Integer.parseInt(history.getItemId());
                tempModel.type = history.getType();
                tempModel.category = history.getCategory();
                tempModel.title = history.getTitle();
                tempModel.details = history.getDetail();
                tempModel.avatar = history.getAvatar();
                tempModel.searchText = history.getSearch();
                tempModel.placeModel = new PlaceModel();
                tempModel.placeModel.lat = history.getPlaceLat();
                tempModel.placeModel.lng = history.getPlaceLng();
                // Tag and place rows get avatarTemp by the same 0 to 14 rule as search results.
                // User rows keep the avatar stored with them.
                if (tempModel.type.equals("tag") || tempModel.type.equals("place")) {
                    if (tempModel.title.length() > 14) {
                        tempModel.avatarTemp = new Random().nextInt(15);
                    } else {
                        tempModel.avatarTemp = tempModel.title.length();
                    }
                }
                // isShowingCopy is set on each row built from history.
                tempModel.isShowingCopy = true;
                tempList.add(tempModel);
            }
        }
        return tempList;
    }

    // ############################### save history to db ############################### //
    private void saveHistoryToSQL(DiscoverItemModel item, String search) {
        DatabaseHelper helper = new DatabaseHelper(mContext);
        // Stored entries whose title equals the picked item's title are deleted before the item is
        // inserted together with the search text that led to it.
        for (int i = 0; i < helper.getHistoriesCount(); i++) {
            History history = db.getAllHistories().get(i);
            if (history.getTitle().equals(item.title)) {
                db.deleteHistory(history);
            }
        }
        db.insertHistory(item, search);

    }

    @Override
    public void onResume() {
        // Each resume resets the screen: the Top tab is selected, the field is emptied and the
        // history is shown. setText("") leaves an empty field, so the text watcher sends no
        // search. notifyDataSetChanged is used because the whole list is replaced.
        super.onResume();
        Dashboard_Fragment.setBottomBarIconClicked(home, discover, profile);
        tab_bar.setTabIndex(0, true);
        linear_recentSearch.setVisibility(View.VISIBLE);
        edt_search.setText("");
        edt_search.clearFocus();
        aryDiscoverItems.clear();
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        if (view == img_back) {
            // Back pops this fragment off the activity's back stack.
            requireActivity().getSupportFragmentManager().popBackStack();
        } else if (view == img_cancel) {
            // Cancel resets the screen like onResume, with the keyboard dismissed, but keeps the
            // selected tab.
            Utility.dismissKeyboard((Activity) mContext);
            edt_search.clearFocus();
            edt_search.setText("");
            linear_recentSearch.setVisibility(View.VISIBLE);
            aryDiscoverItems.clear();
            aryDiscoverItems.addAll(getAllHistory());
            discoverSearchAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClickItem(int pos) {
        Dashboard_Fragment.onClickAddTab(false, false, false);
        Constants.g_indexDashboardTab = 100;
        Utility.dismissKeyboard((Activity) mContext);
        // The picked row is saved to history with the current field text before the next fragment
        // is shown. It is then loaded among the recent searches when this screen is resumed.
        DiscoverItemModel discoverItemModel = aryDiscoverItems.get(pos);
        saveHistoryToSQL(discoverItemModel, edt_search.getText().toString());

        // The type chooses the target. "tag" and "place" open Discover_ItemDetail_Fragment with
        // item_posts_type set, and "place" also passes lat and lng. "user" opens
        // Profile_First_Fragment with the title as username. Each replaces frame_content and is
        // added to the back stack; any other type only saves history.
        switch (discoverItemModel.type) {
            case "tag":
                Dashboard_Fragment.onClickAddTab(false, false, false);
                Fragment fragment = new Discover_ItemDetail_Fragment();
                Bundle bundle = new Bundle();
                bundle.putInt("item_id", discoverItemModel.id);
                bundle.putString("item_title", discoverItemModel.title);
                bundle.putString("item_posts_type", "tag");
                bundle.putBoolean("back_home", home);
                bundle.putBoolean("back_discover", discover);
                bundle.putBoolean("back_profile", profile);
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "DiscoverItemDetailActivity").addToBackStack(null).commit();
                break;
            case "user":
                Fragment userProfileFragment = new Profile_First_Fragment();
                Bundle userBundle = new Bundle();
                userBundle.putString("username", discoverItemModel.title);
                userBundle.putInt("userid", discoverItemModel.id);
                userBundle.putBoolean("back_home", home);
                userBundle.putBoolean("back_discover", discover);
                userBundle.putBoolean("back_profile", profile);
                userProfileFragment.setArguments(userBundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, userProfileFragment, "UserProfileFragment").addToBackStack(null).commit();
                break;
            case "place":
                Dashboard_Fragment.onClickAddTab(false, false, false);
                Fragment detailFragment = new Discover_ItemDetail_Fragment();
                Bundle placebundle = new Bundle();
                placebundle.putInt("item_id", discoverItemModel.id);
                placebundle.putString("item_title", discoverItemModel.title);
                placebundle.putString("item_posts_type", "place");
                placebundle.putString("lat", discoverItemModel.placeModel.lat);
                placebundle.putString("lng", discoverItemModel.placeModel.lng);
                placebundle.putBoolean("back_home", home);
                placebundle.putBoolean("back_discover", discover);
                placebundle.putBoolean("back_profile", profile);
                detailFragment.setArguments(placebundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, detailFragment, "DiscoverItemDetailActivity").addToBackStack(null).commit();

            default:
                break;
        }
    }

    @Override
    public void onClickDelete() {
        // The list is reloaded from the database and redrawn in full, then a toast confirms the
        // deletion.
        aryDiscoverItems.clear();
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyDataSetChanged();
        Toast.makeText(mContext, R.string.deleted_history, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // This version shows the progress bar but neither clears the list nor raises searchCount.
        // The text watcher does both before calling it.
        progressbar.setVisibility(View.VISIBLE);
        switch (index) {
            case 0:
                getDiscoverTop(edt_search.getText().toString());
                break;
            case 1:
                getDiscoverAccount(edt_search.getText().toString(), 1);
                break;
            case 2:
                getDiscoverTag(edt_search.getText().toString());
                break;
            case 3:
                getDiscoverPlace(edt_search.getText().toString());
            default:
                break;
        }
    }

    @Override
    public void succeeded(JSONObject responseObj) {
        // Token liveness tells the two kinds of reply apart. While the token is live, the object
        // is search data parsed according to requestType. Otherwise it is the reply to a refresh
        // requested with this fragment as listener.
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_DISCOVER_TAG:
                    parseDiscoverTag(responseObj);
                    break;
                case REQUEST_GET_DISCOVER_TOP:
                    parseDiscoverTop(responseObj);
                    break;
                case REQUEST_GET_DISCOVER_ACCOUNT:
                    parseDiscoverAccount(responseObj);
                    break;
                case REQUEST_GET_DISCOVER_PLACE:
                    parseDiscoverPlace(responseObj);
                default:
                    break;
            }
        } else {
            // Example: with an expired token, typing "cat" on Tags records TAG and "cat" and
            // requests a refresh. Its reply lands here and is saved, and getDiscoverTag("cat")
            // runs again, now with a live token. A People search repeats currentPage.
            Utility.saveRefreshToken(mContext, responseObj);
            switch (requestType) {
                case REQUEST_GET_DISCOVER_TAG:
                    getDiscoverTag(currentSearch);
                    break;
                case REQUEST_GET_DISCOVER_TOP:
                    getDiscoverTop(currentSearch);
                    break;
                case REQUEST_GET_DISCOVER_ACCOUNT:
                    getDiscoverAccount(currentSearch, currentPage);
                    break;
                case REQUEST_GET_DISCOVER_PLACE:
                    getDiscoverPlace(currentSearch);
                default:
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray responseArray) {

    }

    @Override
    public void failed(String message, int type) {
        // Only failures while the token is not live reach the offline handler. Failures of a
        // search made with a live token hide the progress bar and show the message.
        if (!Utility.isLifeToken(mContext)) {
            Utility.isNetworkOffline((AppCompatActivity) mContext);
        } else {
            progressbar.setVisibility(View.GONE);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
