/*
 * Lets the user edit a post's tags as "#" chips, seeded from Globals.mainFeedParams.aryTags and
 * written back there on confirm. Typing in the search field requests matching tags from the
 * server, with at most one request in flight. The adapter shows the results, and tapping one adds
 * it as a chip. A trailing space turns each word in the field into a chip. The confirm button
 * starts disabled and is enabled once tags are seeded or text is typed.
 */
package com.star.pibbledev.main_C_add.createPost.tags;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;

import java.util.ArrayList;

import me.originqiu.library.EditTag;
import me.originqiu.library.MEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for editing the tags of a post being created
 */
public class CreatePostTagActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    static final     String TAG     = "pbbCreatePostTagActivity";
    EditTag edt_tag;
    ListView list_tag;
    CreatePostTagAdapter createPostTagAdapter;
    MEditText txt_search;
    ImageButton img_check;
    ImageButton img_back;
    /**
     * Shared with the adapter by reference. succeeded refills it in place, so notifyDataSetChanged
     * shows the new rows.
     */
    ArrayList<TagModel> mTags = new ArrayList<>();
    /**
     * Holds the text of the search request in flight, or null when none is pending. It limits
     * searching to one request at a time and lets responses be checked for staleness.
     */
    String mRequestedText;

    /**
     * onCreate Create a page
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpost_tag);
        setLightStatusBar();

        MLog.h(TAG + ", onCreate");
        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_check = (ImageButton) findViewById(R.id.img_check);
        img_check.setOnClickListener(this);
        txt_search = (MEditText) findViewById(R.id.txt_search);
        edt_tag = (EditTag) findViewById(R.id.edt_tag);
        list_tag = (ListView) findViewById(R.id.list_tag);


        img_check.setAlpha(0.5f);
        img_check.setEnabled(false);


        // Stored tags have no "#". It is added here for display and stripped again on confirm,
        // e.g. "travel" becomes "#travel" and then "travel".
        if(Globals.mainFeedParams != null && Globals.mainFeedParams.aryTags.size() > 0) {
            for(int i= 0; i < Globals.mainFeedParams.aryTags.size(); i++){
                String str = Globals.mainFeedParams.aryTags.get(i);
                edt_tag.addTag("#"+str);
            }
            img_check.setAlpha(1.0f);
            img_check.setEnabled(true);
        }

        createPostTagAdapter = new CreatePostTagAdapter(this, mTags);
        list_tag.setAdapter(createPostTagAdapter);
        list_tag.setOnItemClickListener(new ListListener());

        txt_search.addTextChangedListener(new SearchTextWatcher());
    }

    /**
     * Splits on runs of whitespace, e.g. "cat  dog" gives ["cat", "dog"]. Leading whitespace would
     * yield an empty first element, so the caller trims first.
     */
    public String [] getSplitStringArray (String str) {

        return str.split("\\s+");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition is overridden after finish so that the closing animation applies.
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    /**
     * click Button listener
     */
    @Override
    public void onClick(View v) {
        // click to Hide keyboard
        Utility.dismissKeyboard(this);

        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == img_check) {
            // Set even when the tags are unchanged. The stored list is cleared and rebuilt from
            // the chips. Nothing is stored when Globals.mainFeedParams is null.
            Constants.isTagEdited = true;
            if (Globals.mainFeedParams != null) Globals.mainFeedParams.aryTags.clear();
            if (Globals.mainFeedParams != null && edt_tag.getTagList() != null) {
                for (int j = 0; j < edt_tag.getTagList().size(); j++) {
                    String tmpStr = edt_tag.getTagList().get(j);
                    // Each chip starts with "#", which dropping the first character removes, e.g.
                    // "#food" becomes "food".
                    String str = Utility.getStringWithoutFirstCharacter(tmpStr);
                    Globals.mainFeedParams.aryTags.add(str);
                }
            }
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }

    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field leaves the button state as it was, so the button stays enabled
            // once text has been typed.
            if(s.toString().length() > 0){

                img_check.setAlpha(1.0f);
                img_check.setEnabled(true);
                // When a request is pending, the newer text is not lost. succeeded or failed sends
                // it after comparing it with the text that was requested.
                if (mRequestedText == null) requestSearch(s.toString());

                // A trailing space turns every word into a chip, e.g. "cat dog " becomes "#cat"
                // and "#dog" after special characters are removed. Words that end up empty are
                // skipped.
                if(s.toString().endsWith(" ") == true) {
                    String valueArray [] = getSplitStringArray(s.toString().trim());
                    for (String aValueArray : valueArray) {
                        String str = Utility.getStringWithoutSpecialCharacter(aValueArray);
                        if (!str.equals("") && !str.equals(" ")) {
                            edt_tag.addTag("#"+str);
                        }
                    }
                    // Clearing the field calls afterTextChanged again with empty text, which does
                    // nothing.
                    txt_search.setText("");
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private void requestSearch(String text) {
        mRequestedText = text;
        // The query sent to the server is the text without its first character.
        ServerRequest.getSharedServerRequest().getTagSearchInfo(CreatePostTagActivity.this, CreatePostTagActivity.this, Utility.getStringWithoutFirstCharacter(text));
    }

    private class ListListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // The tapped result becomes a chip, and the search field is cleared.
            edt_tag.addTag("#"+mTags.get(position).tag);
            txt_search.setText("");

        }
    }

    /*************************************************************************************
     * ********************************* GET SEARCH TAGS LIST BEGIN *********************************
     *************************************************************************************/
    @Override
    public void succeeded(JSONObject objResult) {
        // Drops stale results. If the field changed since the request, a new search is sent for
        // the current text, unless that text is empty. For example, results for "ca" are discarded
        // when the field now reads "cat", and "cat" is searched.
        String requested = mRequestedText;
        mRequestedText = null;
        String current = txt_search.getText().toString();
        if (!current.equals(requested)) {
            if (current.length() > 0) requestSearch(current);
            return;
        }
        // A response without "items" still clears the list, leaving it empty.
        JSONArray aryJson = objResult.optJSONArray("items");

        mTags.clear();
        if (aryJson != null && aryJson.length() > 0) {
            for(int i = 0; i < aryJson.length(); i++){
                try {
                    JSONObject objItem = (JSONObject) aryJson.get(i);
                    TagModel tagModel = new TagModel();
                    tagModel.tag = objItem.optString("tag");
                    tagModel.posted = objItem.optInt("posted");
                    mTags.add(tagModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if(createPostTagAdapter != null) createPostTagAdapter.notifyDataSetChanged();
    }

    @Override
    public void failed(String strErrorMsg, int error) {
        String requested = mRequestedText;
        mRequestedText = null;
        String current = txt_search.getText().toString();
        // After a failure, a search is sent again only if the text has changed, so the same
        // failing text is not sent again.
        if (current.length() > 0 && !current.equals(requested)) requestSearch(current);
    }
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }
}
