/*
 * Lets the user edit the hashtags of the post being composed, starting from the tags already in
 * Utility.mainFeedParams.aryTags and writing the final list back there when the check button is
 * pressed. Typing in the search field sends a tag search to the server on every non-empty change.
 * The response refills mTags, the same list object the adapter displays, so tapping a suggestion
 * adds it as a chip. Ending the typed text with a space turns each word into a chip and clears the
 * field.
 */
package com.star.pibbledev.main_C_add.createpost.tags;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.TagModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import me.originqiu.library.EditTag;
import me.originqiu.library.MEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePost_Tag_Activity extends BaseActivity implements View.OnClickListener, RequestListener {


    /**
     * The check button starts disabled and half transparent; it is enabled once tags already exist
     * or the user types something.
     */
    ImageButton img_back, img_check;
    EditTag edt_tag;
    MEditText txt_search;
    ListView list_tag;

    /**
     * Holds the current search suggestions; the adapter keeps this same list, so it must be
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<TagModel> mTags = new ArrayList<TagModel>();
    CreatePost_Tag_Adapter createPostTagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_createpost_tag);
        setLightStatusBar();

        img_back = (ImageButton) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_check = (ImageButton) findViewById(R.id.img_check);
        img_check.setOnClickListener(this);

        txt_search = (MEditText) findViewById(R.id.txt_search);
        edt_tag = (EditTag) findViewById(R.id.edt_tag);
        list_tag = (ListView) findViewById(R.id.list_tag);

        img_check.setAlpha(0.5f);
        img_check.setEnabled(false);

        // Existing tags are stored without the leading "#", so one is added back for display; for
        // example "cat" becomes the chip "#cat".
        if (Utility.mainFeedParams != null && Utility.mainFeedParams.aryTags.size() > 0) {
            for (int i = 0; i < Utility.mainFeedParams.aryTags.size(); i++) {
                String strTag = Utility.mainFeedParams.aryTags.get(i);
                edt_tag.addTag("#" + strTag);
            }
            img_check.setAlpha(1f);
            img_check.setEnabled(true);
        }

        createPostTagAdapter = new CreatePost_Tag_Adapter(this, mTags);
        list_tag.setAdapter(createPostTagAdapter);
        list_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes mTags directly, which works because the adapter shows that
                // list in the same order.
                edt_tag.addTag("#" + mTags.get(i).tag);
                txt_search.setText("");
            }
        });

        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Skipping empty text also stops the setText("") calls below from starting a
                // search with no query when they re-enter this listener.
                if (editable.toString().length() > 0) {

                    img_check.setAlpha(1f);
                    img_check.setEnabled(true);

                    // The query is the typed text passed through
                    // Utility.getStringWithoutFirstCharacter; results arrive later in succeeded().
                    ServerRequest.getSharedServerRequest().getTagSearchInfo(CreatePost_Tag_Activity.this,
                            CreatePost_Tag_Activity.this, Utility.getStringWithoutFirstCharacter(editable.toString()));

                    // A trailing space commits the text: "cat dog " is trimmed to "cat dog", split
                    // into "cat" and "dog", cleaned, added as "#cat" and "#dog", and the field is
                    // cleared.
                    if (editable.toString().endsWith(" ")) {
                        String strTmps[] = getSplitStringArray(editable.toString().trim());
                        for (int i = 0; i < strTmps.length; i++) {
                            String strTmp = Utility.getStringWithoutSpecialCharacter(strTmps[i]);
                            // Words that clean down to nothing are skipped so no bare "#" chip is
                            // added.
                            if (!strTmp.equals("") && !strTmp.equals(" ")) {
                                edt_tag.addTag("#" + strTmp);
                            }
                        }
                        txt_search.setText("");
                    }

                }


            }
        });


    }

    public String[] getSplitStringArray(String str) {
        // Splits on runs of whitespace, so "a   b" gives two parts; the caller trims first so no
        // leading empty part appears.
        String strs[] = str.split("\\s+");
        return strs;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {

        Utility.dismissKeyboard(CreatePost_Tag_Activity.this);

        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);

        } else if (v == img_check) {
            // Marks the tags as edited and rebuilds the shared tag list from the chips, with the
            // leading "#" of each chip passed through Utility.getStringWithoutFirstCharacter.
            Constants.isTagEdited = true;
            Utility.mainFeedParams.aryTags.clear();

            for (int i = 0; i < edt_tag.getTagList().size(); i++) {
                String strTag = (String) edt_tag.getTagList().get(i);
                Utility.mainFeedParams.aryTags.add(Utility.getStringWithoutFirstCharacter(strTag));
            }
            // Text still in the search field, not yet committed with a space, is saved as one more
            // tag.
            if (!txt_search.getText().toString().equals(" ") && txt_search.getText().toString().length() > 0) {
                Utility.mainFeedParams.aryTags.add(Utility.getStringWithoutSpecialCharacter(txt_search.getText().toString().trim()));
            }

            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }


    }

    @Override
    public void succeedGetArray(JSONArray response) {

    }

    @Override
    public void succeeded(JSONObject response) {

        // optJSONArray gives null when "items" is missing, and mTags is cleared either way, so old
        // suggestions disappear when there are no results.
        JSONArray aryItems = response.optJSONArray("items");
        mTags.clear();
        if (aryItems != null && aryItems.length() > 0) {

            for (int i = 0; i < aryItems.length(); i++) {
                try {
                    // A failing entry is logged and skipped; the other entries are still added.
                    JSONObject oObj = (JSONObject) aryItems.get(i);
                    TagModel tagModel = new TagModel();
                    tagModel.tag = oObj.optString("tag");
                    tagModel.posted = oObj.optInt("posted");
                    mTags.add(tagModel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter reads mTags itself, so notifying it is all that is needed to redraw the
        // list.
        if (createPostTagAdapter != null) {
            createPostTagAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void failed(String error, int status) {

    }
}
