/*
 * Searches places as the user types and returns the tapped one through a shared global. Typing
 * calls requestSearch, which records the keyword in mRequestedKeyword. While that field is
 * non-null no second search is sent. Each reply, whether succeedGetArray or failed, clears it and,
 * if the box text has moved on, sends one new search for the current text. Results fill
 * mLocations, the same list object the adapter displays, so clearing or refilling it and then
 * calling notifyDataSetChanged refreshes the list. A tap stores the chosen model in
 * Globals.mainFeedParams.locationModel and closes the screen.
 */
package com.star.pibbledev.main_C_add.createPost.location;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.LocationModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Place picker of the post editors. Typed text is searched with GET /location?search=, and the
 * tapped place becomes Globals.mainFeedParams.locationModel, which the opening screen reads on
 * resume and sends as the post's "place".
 */
public class CreatePostLocationActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    static final String TAG = "pbbCreatePostLocationActivity";
    ImageButton img_back;
    EditText edt_search;
    ListView list_location;
    CreatePostLocationAdapter locationAdapter;
    /**
     * Shared with locationAdapter by reference, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<LocationModel> mLocations = new ArrayList<>();
    /**
     * Keyword of the search in flight, or null when none is pending; it works as a lock that
     * allows one request at a time.
     */
    String mRequestedKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_location);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        edt_search = findViewById(R.id.edt_search);
        list_location = findViewById(R.id.list_location);

        locationAdapter = new CreatePostLocationAdapter(this, mLocations);
        list_location.setAdapter(locationAdapter);
        list_location.setOnItemClickListener(new ListListener());

        edt_search.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is dismissed on any click, before the clicked view is checked.
        Utility.dismissKeyboard(this);

        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString().trim();
            if (keyword.length() > 0) {
                // A change made while a search is pending is not sent; the reply handler picks up
                // the latest text instead. For example, typing "caf" while "ca" is pending sends
                // nothing now.
                if (mRequestedKeyword == null) requestSearch(keyword);
            } else {
                // Emptying the box clears results at once. A reply that lands later sees empty
                // text and leaves the list empty.
                mLocations.clear();
                locationAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void requestSearch(String keyword) {
        mRequestedKeyword = keyword;
        ServerRequest.getSharedServerRequest().getLocationSearchInfo(CreatePostLocationActivity.this, CreatePostLocationActivity.this, keyword);
    }

    private class ListListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // position indexes mLocations directly, which holds because the adapter shows that
            // same list in order.
            Globals.mainFeedParams.locationModel = mLocations.get(position);

            Utility.dismissKeyboard(CreatePostLocationActivity.this);
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    /**
     * Each result carries the fields a post's "place" is sent with: place_id, description, lat,
     * lng. Earlier results are replaced.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {
        // The lock is released first so requestSearch below can set it again. Stale reply: with
        // "ca" requested and "caf" now typed, these results are dropped and "caf" is searched.
        String requested = mRequestedKeyword;
        mRequestedKeyword = null;
        String current = edt_search.getText().toString().trim();
        if (!current.equals(requested)) {
            if (current.length() > 0) requestSearch(current);
            return;
        }
        mLocations.clear();
        if (objResult != null) {
            for (int i = 0; i < objResult.length(); i++) {
                JSONObject objItem = objResult.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (objItem == null) continue;

                LocationModel locationModel = new LocationModel();
                locationModel.placeId = Utils.guardNull(objItem.optString("place_id"));
                locationModel.description = Utils.guardNull(objItem.optString("description"));
                locationModel.latitude = Utils.guardNull(objItem.optString("lat"));
                locationModel.longitude = Utils.guardNull(objItem.optString("lng"));
                mLocations.add(locationModel);
            }
        }
        locationAdapter.notifyDataSetChanged();
    }

    @Override
    public void succeeded(JSONObject objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", failed : strError=" + strError + ", errorCode=" + errorCode);
        String requested = mRequestedKeyword;
        mRequestedKeyword = null;
        String current = edt_search.getText().toString().trim();
        // A failure for the current text is not retried; only a newer keyword is sent, and
        // otherwise the lock is just released.
        if (current.length() > 0 && !current.equals(requested)) requestSearch(current);
    }
}
