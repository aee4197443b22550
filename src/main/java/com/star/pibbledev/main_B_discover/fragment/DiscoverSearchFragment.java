/*
 * Keeps one list of rows that the adapter shows, and rebuilds it from two sources: stored history
 * rows when the box is empty, and parsed server replies when it holds text. Typing or switching
 * tabs goes through onEndTabSelected, which empties the list, raises mSearchCount and calls the
 * request method for the tab. Each request method records requestType and mSearch before sending,
 * and the reply reaches succeeded through listenerFor, which dispatches to a parser that appends
 * rows and reports the inserted range. When the token check fails, a refresh is requested with the
 * fragment itself as listener, and its reply resends the last request from mSearch and mPage.
 * Picking a row stores it in history before opening the matching profile or detail screen.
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
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.star.pibbledev.dashboard.DashboardFragment;
import com.star.pibbledev.main_B_discover.adapter.DiscoverSearchAdapter;
import com.star.pibbledev.main_D_profile.fragment.ProfileFirstFragment;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.ParseUtility;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.EndlessRecyclerViewScrollListener;
import com.star.pibbledev.services.global.model.DiscoverItemModel;
import com.star.pibbledev.services.global.model.PlaceModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.services.sqlite.DatabaseHelper;
import com.star.pibbledev.services.sqlite.History;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen of the discover section with four tabs (Top, People, Tags, Place). With an empty
 * box it lists saved search history; with text it lists server results for the selected tab. The
 * last request issued decides how a reply is read, so a search reply is passed on only while its
 * kind and text are still the ones last asked for and no later search has emptied the list.
 */
public class DiscoverSearchFragment extends BaseFragment
    implements View.OnClickListener, RequestListener, DiscoverSearchAdapter.Discover_Search_Listener, NavigationTabStrip.OnTabStripSelectedIndexListener {
    
    public static final String TAG = "pbbDiscoverSearchFragment";
    
    RecyclerView recyclerview;
    DiscoverSearchAdapter discoverSearchAdapter;
    /**
     * Rows backing discoverSearchAdapter, which is handed this same list in onCreateView, so each
     * add, addAll or clear here is followed by the matching notify call with the positions it
     * changed.
     */
    final ArrayList<DiscoverItemModel> aryDiscoverItems = new ArrayList<DiscoverItemModel>();
    EditText edt_search;
    ImageButton img_back, img_cancel;
    TextView txt_recentSearch;
    ProgressBar progressbar;
    
    NavigationTabStrip tab_bar;
    
    ImageLoader imageLoader;
    
    private DatabaseHelper db;
    
    /**
     * Kind of the last request sent. listenerFor drops replies of another kind, and succeeded
     * switches on it both to pick a parser and to pick which request to resend after a token
     * refresh.
     */
    private String requestType;
    private static final String REQUEST_GET_DISCOVER_TOP = "request_get_discover_top";
    private static final String REQUEST_GET_DISCOVER_ACCOUNT = "request_get_discover_account";
    private static final String REQUEST_GET_DISCOVER_TAG = "request_get_discover_tag";
    private static final String REQUEST_GET_DISCOVER_PLACE = "request_get_discover_place";
    
    private Context mContext;
    
    /**
     * Page of the last People request, kept so that a request resent after a token refresh asks
     * for the same page.
     */
    int mPage;
    /**
     * Text of the last request sent; it is set only after the blank and network checks pass, and
     * it is reused when a request is resent after a token refresh.
     */
    String mSearch;
    
    /**
     * Counts the searches that onEndTabSelected starts on an emptied list, so a reply to an earlier
     * one, even for the same kind and text, is not added to the later one's rows.
     */
    private int mSearchCount;
    
    /**
     * Flags read from the arguments in onCreateView; onResume hands them to DashboardFragment, and
     * onClickItem copies them unchanged into the arguments of the next screen.
     */
    boolean bHome;
    boolean bDiscover;
    boolean bProfile;
    boolean bAI ;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_discover_search, container, false);
        
        // mContext is the host activity; later code casts it to Activity and AppCompatActivity, so
        // it must be one.
        mContext = getActivity();
        Utility.dismissTouch(v.findViewById(R.id.recyclerview));
        
        edt_search = v.findViewById(R.id.edt_search);
        edt_search.setOnClickListener(this);
        img_back = v.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_cancel = v.findViewById(R.id.img_cancel);
        img_cancel.setOnClickListener(this);
        
        tab_bar = v.findViewById(R.id.tab_bar);
        
        txt_recentSearch = v.findViewById(R.id.txt_recentSearch);
        progressbar = v.findViewById(R.id.progressbar);
        
        // requireArguments throws IllegalStateException when no Bundle was set, so the fragment
        // must be created with arguments; a missing key reads as false.
        bHome = requireArguments().getBoolean("back_home");
        bDiscover = requireArguments().getBoolean("back_discover");
        bProfile = requireArguments().getBoolean("back_profile");
        bAI = requireArguments().getBoolean("back_ai");
        
        imageLoader = ImageLoader.getInstance();
        db = new DatabaseHelper(mContext);
        // From here on every edit of the box runs SearchTextWatcher.afterTextChanged, which either
        // starts a search or reloads history.
        edt_search.addTextChangedListener(new SearchTextWatcher());
        
        tab_bar.setTitles(getString(R.string.top), getString(R.string.people), getString(R.string.tags), getString(R.string.place));
        // Index 0 is Top; onEndTabSelected and the watcher map indexes 0 to 3 to Top, People, Tags
        // and Place in the order of these titles.
        tab_bar.setTabIndex(0, true);
        tab_bar.setOnTabStripSelectedIndexListener(this);
        
        RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(mContext);
        discoverSearchAdapter = new DiscoverSearchAdapter(mContext, aryDiscoverItems, imageLoader);
        discoverSearchAdapter.setDiscoverSearchClickListener(this);
        recyclerview = v.findViewById(R.id.recyclerview);
        recyclerview.setAdapter(discoverSearchAdapter);
        recyclerview.setLayoutManager(layoutmanager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cast holds because a LinearLayoutManager was set just above; the listener's
        // onLoadMore fetches more rows only on the People tab.
        recyclerview.addOnScrollListener(new RecyclerViewListener((LinearLayoutManager) recyclerview.getLayoutManager()));
        
        // The list is still empty here, so the history rows fill positions 0 to n-1 and the
        // adapter is told of n inserted rows.
        initAry();
        txt_recentSearch.setVisibility(View.VISIBLE);
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());
        
        return v;
    }
    
    /**
     * Empties the row list and hides the progress bar. The size is read before clear() so the
     * adapter can be told which range went away; for example, 7 rows gives
     * notifyItemRangeRemoved(0, 7). The null check lets it run even when no adapter has been set.
     */
    private void initAry() {
        
        progressbar.setVisibility(View.GONE);
        final int size = aryDiscoverItems.size();
        aryDiscoverItems.clear();
        if (null != discoverSearchAdapter) discoverSearchAdapter.notifyItemRangeRemoved(0, size);
    }
    
    /**
     * Sends the Top search for the given text. Blank or whitespace-only text returns without
     * changing any state, and with no network the list is emptied instead. mSearch and requestType
     * are set before either the request or the token refresh, since both the reply filter in
     * listenerFor and the resend in succeeded read them.
     */
    private void getDiscoverTop(final String search) {
        
        if (search.trim().equals("")) return;
        if (Utility.isOnNetwork(mContext)) {
            mSearch = search;
            requestType = REQUEST_GET_DISCOVER_TOP;
            if (Utility.isLifeToken(mContext)) {
                final String access_token = Utility.getReadPref(mContext).getStringValue("access_token");
                // The listener captures the kind, the text and the current mSearchCount, so the
                // reply is checked against the state at send time.
                ServerRequest.getSharedServerRequest().getDiscoverTop(listenerFor(REQUEST_GET_DISCOVER_TOP, search), mContext, access_token, search);
            } else {
                // The fragment itself is the listener here, so the refresh reply reaches succeeded
                // directly, without the listenerFor checks, and takes its token branch.
                Utility.requestRefreshToken(mContext, this);
            }
        } else {
            initAry();
        }
    }
    
    /**
     * Same steps as getDiscoverTop for the People tab, plus mPage, so the page can be resent after
     * a token refresh. onEndTabSelected calls it with page 1 and onLoadMore with later pages; the
     * page is sent as a string.
     */
    private void getDiscoverAccount(final String search, final int page) {
        
        if (search.trim().equals("")) return;
        if (Utility.isOnNetwork(mContext)) {
            mSearch = search;
            mPage = page;
            requestType = REQUEST_GET_DISCOVER_ACCOUNT;
            if (Utility.isLifeToken(mContext)) {
                final String access_token = Utility.getReadPref(mContext).getStringValue("access_token");
                ServerRequest.getSharedServerRequest().getDiscoverAccount(listenerFor(REQUEST_GET_DISCOVER_ACCOUNT, search), mContext, access_token, String.valueOf(page), search);
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        } else {
            initAry();
        }
    }
    
    /**
     * Same steps as getDiscoverTop for tags. This request takes no access token, but the token
     * check still decides whether it is sent or a refresh comes first.
     */
    private void getDiscoverTag(final String search) {
        
        if (search.trim().equals("")) return;
        if (Utility.isOnNetwork(mContext)) {
            mSearch = search;
            requestType = REQUEST_GET_DISCOVER_TAG;
            if (Utility.isLifeToken(mContext)) {
                ServerRequest.getSharedServerRequest().getTagSearchInfo(listenerFor(REQUEST_GET_DISCOVER_TAG, search), mContext, search);
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        } else {
            initAry();
        }
    }
    
    /**
     * Same as getDiscoverTag for places: no token is passed, yet a stale token still triggers a
     * refresh before the search.
     */
    private void getDiscoverPlace(final String search) {
        
        if (search.trim().equals("")) return;
        if (Utility.isOnNetwork(mContext)) {
            mSearch = search;
            requestType = REQUEST_GET_DISCOVER_PLACE;
            if (Utility.isLifeToken(mContext)) {
                ServerRequest.getSharedServerRequest().getDiscoverPlace(listenerFor(REQUEST_GET_DISCOVER_PLACE, search), mContext, search);
            } else {
                Utility.requestRefreshToken(mContext, this);
            }
        } else {
            initAry();
        }
    }
    
    /**
     * Passes a search reply on only while its kind is still the one last requested, its text is
     * still the one in the box and no later search has emptied the list, so a reply that comes
     * after a tab switch or a later edit is dropped.
     */
    private RequestListener listenerFor(final String type, final String search) {
        
        // For example, typing "ca" and then "cat" sends two requests holding counts 1 and 2; the
        // "ca" reply arrives while mSearchCount is 2 and is dropped. onLoadMore does not raise the
        // counter, so next-page replies pass and are appended.
        final int count = mSearchCount;
        return new RequestListener() {
            @Override
            public void succeeded(final JSONObject jsonObject) {
                if (count == mSearchCount && type.equals(requestType) && search.equals(edt_search.getText().toString().trim())) DiscoverSearchFragment.this.succeeded(jsonObject);
            }
            
            // Search replies are handled only as JSONObject; an array reply does nothing.
            @Override
            public void succeedGetArray(final JSONArray objResult) {
            
            }
            
            @Override
            public void failed(final String strError, final int errorCode) {
                // Failures go through the same three checks, so an error for a stale search shows
                // no message.
                if (count == mSearchCount && type.equals(requestType) && search.equals(edt_search.getText().toString().trim())) DiscoverSearchFragment.this.failed(strError, errorCode);
            }
        };
    }
    
    @Override
    public void succeeded(final JSONObject jsonObject) {
        
        if (Utility.isLifeToken(mContext)) {
            switch (requestType) {
                case REQUEST_GET_DISCOVER_TOP:
                    parseDiscoverTop(jsonObject);
                    break;
                case REQUEST_GET_DISCOVER_ACCOUNT:
                    parseDiscoverAccount(jsonObject);
                    break;
                case REQUEST_GET_DISCOVER_TAG:
                    parseDiscoverTag(jsonObject);
                    break;
                case REQUEST_GET_DISCOVER_PLACE:
                    parseDiscoverPlace(jsonObject);
                    break;
            }
        } else {
            Utility.saveRefreshToken(mContext, jsonObject);
            switch (requestType) {
                case REQUEST_GET_DISCOVER_TOP:
                    getDiscoverTop(mSearch);
                    break;
                case REQUEST_GET_DISCOVER_ACCOUNT:
                    getDiscoverAccount(mSearch, mPage);
                    break;
                case REQUEST_GET_DISCOVER_TAG:
                    getDiscoverTag(mSearch);
                    break;
                case REQUEST_GET_DISCOVER_PLACE:
                    getDiscoverPlace(mSearch);
                    break;
            }
        }
    }
    
    @Override
    public void succeedGetArray(JSONArray objResult) {
    
    }
    
    /**
     * Hides the progress bar and hands the error text to Utility.parseError; mContext must be an
     * AppCompatActivity for the cast to hold.
     */
    @Override
    public void failed(final String strError, final int errorCode) {
        
        progressbar.setVisibility(View.GONE);
        Utility.parseError((AppCompatActivity) mContext, strError);
    }
    
    /**
     * Builds the Top tab's mixed list from three arrays in one reply, users then places then tags,
     * each appended after the rows already present. If the box is empty by now, history is
     * showing, so the reply is dropped without touching the progress bar. A null reply only hides
     * the bar, and a missing array is skipped.
     */
    private void parseDiscoverTop(final JSONObject jsonObject) {
        
        if (edt_search.getText().toString().trim().equals("")) return;
        progressbar.setVisibility(View.GONE);
        if (null == jsonObject) return;
        
        // New rows are appended after the existing ones. addedCount counts only rows actually
        // added: muted users and entries that throw are skipped before the increment, so the
        // insert range matches the list.
        final int startPosition = aryDiscoverItems.size();
        int addedCount = 0;
        
        final JSONArray listAccount = jsonObject.optJSONArray("users"); // Get User List
        if (listAccount != null && listAccount.length() > 0) {
            for (int i = 0; i < listAccount.length(); i++) {
                try {
                    final JSONObject jsonAccount = (JSONObject) listAccount.get(i);
                    // A user whose interaction_status has is_muted true is left out; users without
                    // interaction_status are kept. Both branches build the same row.
                    if (jsonAccount.has("interaction_status")) {
                        final JSONObject jsonRelationship = (JSONObject) jsonAccount.get("interaction_status");
                        if (jsonRelationship.optBoolean("is_muted")) continue; // Continue for muted
                        final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonAccount, "user", "top", "username", true, imageLoader);
                        aryDiscoverItems.add(discoverItemModel);
                    } else {
                        final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonAccount, "user", "top", "username", true, imageLoader);
                        aryDiscoverItems.add(discoverItemModel);
                    }
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        final JSONArray listPlace = jsonObject.optJSONArray("places"); // Get Place List
        if (listPlace != null && listPlace.length() > 0) {
            for (int i = 0; i < listPlace.length(); i++) {
                try {
                    final JSONObject jsonPlace = (JSONObject) listPlace.get(i);
                    if (jsonPlace == null) continue;
                    
                    final DiscoverItemModel discoverItemModel = new DiscoverItemModel();
                    discoverItemModel.type = "place";
                    discoverItemModel.category = "top";
                    discoverItemModel.title = jsonPlace.optString("description");
                    // optInt returns 0 when posted is missing, so details then reads "0".
                    discoverItemModel.details = String.valueOf(jsonPlace.optInt("posted"));
                    discoverItemModel.id = jsonPlace.optInt("id");
                    discoverItemModel.placeModel = new PlaceModel();
                    discoverItemModel.placeModel.lng = jsonPlace.optString("lng");
                    discoverItemModel.placeModel.lat = jsonPlace.optString("lat");
                    
                    
                    // avatarTemp stays within 0 to 14: titles of up to 14 characters use their
                    // length ("Paris" gives 5), and longer ones get Random.nextInt(15), which is 0
                    // to 14.
                    if (discoverItemModel.title.length() > 14) {
                        discoverItemModel.avatarTemp = new Random().nextInt(15);
                    } else {
                        discoverItemModel.avatarTemp = discoverItemModel.title.length();
                    }
                    aryDiscoverItems.add(discoverItemModel);
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        final JSONArray listTag = jsonObject.optJSONArray("tags"); // Get Tag List
        if (listTag != null && listTag.length() > 0) {
            for (int i = 0; i < listTag.length(); i++) {
                try {
                    final JSONObject jsonTag = (JSONObject) listTag.get(i);
                    if (jsonTag == null) continue;
                    final DiscoverItemModel discoverItemModel = new DiscoverItemModel();
                    discoverItemModel.type = "tag";
                    discoverItemModel.category = "top";
                    discoverItemModel.title = jsonTag.optString("tag");
                    discoverItemModel.details = String.valueOf(jsonTag.optInt("posted"));
                    discoverItemModel.id = jsonTag.optInt("id");
                    
                    // Same rule as for places; for example, "sunset" gives 6, and a new Random is
                    // made for each long title.
                    if (discoverItemModel.title.length() > 14) {
                        discoverItemModel.avatarTemp = new Random().nextInt(15);
                    } else {
                        discoverItemModel.avatarTemp = discoverItemModel.title.length();
                    }
                    aryDiscoverItems.add(discoverItemModel);
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // One notice covers all three sections; for example, 0 rows before the call, 2 users, 1
        // place and 3 tags gives notifyItemRangeInserted(0, 6).
        if (null != discoverSearchAdapter) discoverSearchAdapter.notifyItemRangeInserted(startPosition, addedCount);
    }
    
    /**
     * People tab rows from the reply's items array, with muted users left out as in the Top tab.
     * Rows are appended, so a page fetched by onLoadMore lands below the rows already shown; 20
     * rows plus a next page of 20 gives notifyItemRangeInserted(20, 20).
     */
    private void parseDiscoverAccount(final JSONObject jsonObject) {
        
        if (edt_search.getText().toString().trim().equals("")) return;
        progressbar.setVisibility(View.GONE);
        if (null == jsonObject) return;
        
        final int startPosition = aryDiscoverItems.size();
        int addedCount = 0;
        
        final JSONArray listAccount = jsonObject.optJSONArray("items"); // Get User List
        if (listAccount != null && listAccount.length() > 0) {
            for (int i = 0; i < listAccount.length(); i++) {
                try {
                    final JSONObject jsonAccount = (JSONObject) listAccount.get(i);
                    if (jsonAccount.has("interaction_status")) {
                        final JSONObject jsonRelationship = (JSONObject) jsonAccount.get("interaction_status");
                        if (jsonRelationship.optBoolean("is_muted")) continue; // Continue for muted
                        final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonAccount, "user", "user", "username", true, imageLoader);
                        aryDiscoverItems.add(discoverItemModel);
                    } else {
                        final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonAccount, "user", "user", "username", true, imageLoader);
                        aryDiscoverItems.add(discoverItemModel);
                    }
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (null != discoverSearchAdapter) discoverSearchAdapter.notifyItemRangeInserted(startPosition, addedCount);
    }
    
    /**
     * Tag rows from the items array, built by ParseUtility with the tag field as title; no muted
     * check applies here.
     */
    private void parseDiscoverTag(final JSONObject jsonObject) {
        
        if (edt_search.getText().toString().trim().equals("")) return;
        progressbar.setVisibility(View.GONE);
        if (null == jsonObject) return;
        
        final int startPosition = aryDiscoverItems.size();
        int addedCount = 0;
        
        final JSONArray listTag = jsonObject.optJSONArray("items"); // Get Tag List
        if (listTag != null && listTag.length() > 0) {
            for (int i = 0; i < listTag.length(); i++) {
                try {
                    final JSONObject jsonTag = (JSONObject) listTag.get(i);
                    if (jsonTag == null) continue;
                    final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonTag, "tag", "tag", "tag", false, imageLoader);
                    aryDiscoverItems.add(discoverItemModel);
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (null != discoverSearchAdapter) discoverSearchAdapter.notifyItemRangeInserted(startPosition, addedCount);
    }
    
    /**
     * Place rows from the items array, titled by description. The placeModel is then filled by
     * ParseUtility.placeModel from the same JSON, so onClickItem can pass its lat and lng.
     */
    private void parseDiscoverPlace(final JSONObject jsonObject) {
        
        if (edt_search.getText().toString().trim().equals("")) return;
        progressbar.setVisibility(View.GONE);
        if (null == jsonObject) return;
        
        final int startPosition = aryDiscoverItems.size();
        int addedCount = 0;
        
        final JSONArray listPlace = jsonObject.optJSONArray("items"); // Get Place List
        if (listPlace != null && listPlace.length() > 0) {
            for (int i = 0; i < listPlace.length(); i++) {
                try {
                    final JSONObject jsonPlace = (JSONObject) listPlace.get(i);
                    if (jsonPlace == null) continue;
                    final DiscoverItemModel discoverItemModel = ParseUtility.discoverItemModel(jsonPlace, "place", "place", "description", false, imageLoader);
                    discoverItemModel.placeModel = ParseUtility.placeModel(jsonPlace, discoverItemModel);
                    aryDiscoverItems.add(discoverItemModel);
                    addedCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (null != discoverSearchAdapter) discoverSearchAdapter.notifyItemRangeInserted(startPosition, addedCount);
    }
    
    /**
     * Converts each stored History into a row with isShowingCopy set and a placeModel built from
     * the stored coordinates, whatever the type. Item ids go through Utils.tryParseInt0, and
     * avatarTemp is set only for tag and place rows, with the same 0 to 14 rule as the parsers. An
     * empty table gives an empty list.
     */
    private ArrayList<DiscoverItemModel> getAllHistory() {
        
        final ArrayList<DiscoverItemModel> historyList = new ArrayList<DiscoverItemModel>();
        if (db.getHistoriesCount() == 0) return historyList;
        for (int i = 0; i < db.getHistoriesCount(); i++) {
            final History hItem = db.getAllHistories().get(i);
            DiscoverItemModel discoverItemModel = new DiscoverItemModel();
            discoverItemModel.id = Utils.tryParseInt0(hItem.getItemId());
            discoverItemModel.type = hItem.getType();
            discoverItemModel.category = hItem.getCategory();
            discoverItemModel.title = hItem.getTitle();
            discoverItemModel.details = hItem.getDetail();
            discoverItemModel.avatar = hItem.getAvatar();
            discoverItemModel.searchText = hItem.getSearch();
            discoverItemModel.isShowingCopy = true;
            discoverItemModel.placeModel = new PlaceModel();
            discoverItemModel.placeModel.lat = hItem.getPlaceLat();
            discoverItemModel.placeModel.lng = hItem.getPlaceLng();
            if (discoverItemModel.type.equals("tag") || discoverItemModel.type.equals("place")) {
                if (discoverItemModel.title.length() > 14) {
                    discoverItemModel.avatarTemp = new Random().nextInt(15);
                } else {
                    discoverItemModel.avatarTemp = discoverItemModel.title.length();
                }
            }
            historyList.add(discoverItemModel);
        }
        return historyList;
    }
    
    /**
     * Removes stored entries whose title equals the picked row's title and then inserts the row
     * with searchText, so an earlier entry under that title is dropped before the new one is
     * stored.
     */
    private void saveHistoryToSQL(final DiscoverItemModel discoverItemModel, final String searchText) {
        
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        for (int i = 0; i < databaseHelper.getHistoriesCount(); i++) {
            final History hItem = db.getAllHistories().get(i);
            if (hItem.getTitle().equals(discoverItemModel.title)) db.deleteHistory(hItem);
        }
        db.insertHistory(discoverItemModel, searchText);
    }
    
    @Override
    public void onClick(View view) {
        
        // Back pops the fragment back stack; cancel hides the keyboard, empties the box and shows
        // history again.
        if (view == img_back) {
            requireActivity().getSupportFragmentManager().popBackStack();
        } else if (view == img_cancel) {
            Utility.dismissKeyboard((Activity) mContext);
            edt_search.clearFocus();
            // setText("") also runs afterTextChanged, which already reloads history; the initAry
            // call below clears that list first, so the rows are not listed twice.
            edt_search.setText("");
            initAry();
            txt_recentSearch.setVisibility(View.VISIBLE);
            aryDiscoverItems.addAll(getAllHistory());
            discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());
        }
    }
    
    
    @Override
    public void onResume() {
        
        // Each return to this screen resets it to the Top tab, an empty box and the history list,
        // and sets the bottom bar from the back flags.
        super.onResume();
        DashboardFragment.setBottomBarIconClicked(bHome, bDiscover, bProfile, bAI);
        tab_bar.setTabIndex(0, true);
        txt_recentSearch.setVisibility(View.VISIBLE);
        edt_search.setText("");
        edt_search.clearFocus();
        // Clears the history rows that setText("") just loaded through the watcher, so the addAll
        // below leaves a single copy.
        initAry();
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());
    }
    
    @Override
    public void onStartTabSelected(String title, int index) {
    
    }
    
    /**
     * Runs a search for the selected tab when the box holds non-blank text; a blank box leaves the
     * list as it is. The list is emptied and the progress bar shown before the request. If there
     * is no network, the request method's initAry hides the bar again.
     */
    @Override
    public void onEndTabSelected(final String title, final int index) {
        
        if (edt_search.getText().toString().trim().length() > 0) {
            txt_recentSearch.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
            final int size = aryDiscoverItems.size();
            aryDiscoverItems.clear();
            discoverSearchAdapter.notifyItemRangeRemoved(0, size);
            // Raised before the request method runs, so its listener captures the new value and
            // any reply still pending for an earlier search fails the listenerFor check.
            mSearchCount++;
            switch (index) {
                case 0:
                    getDiscoverTop(edt_search.getText().toString().trim()); // Get Discover Top
                    break;
                
                case 1:
                    getDiscoverAccount(edt_search.getText().toString().trim(), 1); // Get Discover Account
                    break;
            
                case 2:
                    getDiscoverTag(edt_search.getText().toString().trim()); // Get Discover Tag
                    break;
    
                case 3:
                    getDiscoverPlace(edt_search.getText().toString().trim()); // Get Discover Place
                    break;
            }
        }
    }
    
    @Override
    public void onClickItem(final int position) {
        
        DashboardFragment.onClickAddTab(false, false, false);
        Constants.g_indexDashboardTab = Constants.DashboardTab_Unknown;
        Utility.dismissKeyboard((Activity) mContext);
        final DiscoverItemModel discoverItemModel = aryDiscoverItems.get(position);
        saveHistoryToSQL(discoverItemModel, edt_search.getText().toString());
        switch (discoverItemModel.type) {
            case "user": {
                final Fragment fragment = new ProfileFirstFragment();
                final Bundle bundle = new Bundle();
                // The profile screen gets the row title as username and the numeric id.
                bundle.putString("username", discoverItemModel.title); // Get Username
                bundle.putInt("userid", discoverItemModel.id); // Get User Id
    
                bundle.putBoolean("back_home", bHome);
                bundle.putBoolean("back_discover", bDiscover);
                bundle.putBoolean("back_profile", bProfile);
                bundle.putBoolean("back_ai", bAI);
                
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbProfileFirstFragment").addToBackStack(null).commit();
                break;
            }
            
            case "place": {
                DashboardFragment.onClickAddTab(false, false, false);
                final Fragment fragment = new DiscoverItemDetailFragment();
                final Bundle bundle = new Bundle();
                bundle.putInt("item_id", discoverItemModel.id);
                bundle.putString("item_title", discoverItemModel.title); // Get Category(Place, Tag) Title
                bundle.putString("item_posts_type", "place");
                // Every place row has a placeModel: Top and history rows build one directly, and
                // Place tab rows get it from ParseUtility.placeModel.
                bundle.putString("lat", discoverItemModel.placeModel.lat); // Get Latitude Value
                bundle.putString("lng", discoverItemModel.placeModel.lng); // Get Longitude Value
    
                bundle.putBoolean("back_home", bHome);
                bundle.putBoolean("back_discover", bDiscover);
                bundle.putBoolean("back_profile", bProfile);
                bundle.putBoolean("back_ai", bAI);
                
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbDiscoverItemDetailFragment").addToBackStack(null).commit();
                break;
            }
            
            case "tag": {
                DashboardFragment.onClickAddTab(false, false, false);
                final Fragment fragment = new DiscoverItemDetailFragment();
                final Bundle bundle = new Bundle();
                bundle.putInt("item_id", discoverItemModel.id); // Get Id Value
                bundle.putString("item_title", discoverItemModel.title); // Get Category(Place, Tag) Title
                bundle.putString("item_posts_type", "tag");
    
                bundle.putBoolean("back_home", bHome);
                bundle.putBoolean("back_discover", bDiscover);
                bundle.putBoolean("back_profile", bProfile);
                bundle.putBoolean("back_ai", bAI);
                
                fragment.setArguments(bundle);
                requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment, "pbbDiscoverItemDetailFragment").addToBackStack(null).commit();
                break;
            }
        }
    }
    
    @Override
    public void onClickDelete() {
        
        initAry();
        aryDiscoverItems.addAll(getAllHistory());
        discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());
        Toast.makeText(mContext, R.string.deleted_history, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    private class SearchTextWatcher implements TextWatcher {
        
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            
        }
        
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        
        }
        
        @Override
        public void afterTextChanged(final Editable s) {
            
            // Any text, spaces included, hides the history header and clears the rows, but
            // onEndTabSelected searches only when the trimmed text is non-empty, so "   " leaves
            // an empty list.
            if (s.toString().length() > 0) {
                txt_recentSearch.setVisibility(View.GONE);
                initAry();
                // Reselects the tab already shown and calls onEndTabSelected directly, so each
                // edit searches in the current tab.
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
                }
            } else {
                // An empty box brings history back; the list is cleared first so rows are not
                // duplicated.
                txt_recentSearch.setVisibility(View.VISIBLE);
                initAry();
                aryDiscoverItems.addAll(getAllHistory());
                discoverSearchAdapter.notifyItemRangeInserted(0, aryDiscoverItems.size());
            }
        }
    }
    
    /**
     * Hooks paging into the list's scrolling; only onLoadMore does any work.
     */
    private class RecyclerViewListener extends EndlessRecyclerViewScrollListener {
        
        public RecyclerViewListener(final LinearLayoutManager layoutManager) {
            
            super(layoutManager);
        }
        
        @Override
        public void onLoadMore(final int page, final int totalItemsCount) {
            
            // Only the People tab pages. It asks for page + 1 with the current text, which also
            // updates mPage; the reply is appended by parseDiscoverAccount as long as the kind and
            // text are unchanged.
            if (tab_bar.getTabIndex() == 1) {
                getDiscoverAccount(edt_search.getText().toString().trim(), page + 1);
            }
        }
        
        @Override
        public void onScrolledUp() {
        }
        
        @Override
        public void onScrolledDown() {
        }
    }
}
