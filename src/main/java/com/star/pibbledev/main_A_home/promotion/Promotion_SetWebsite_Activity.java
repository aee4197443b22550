/*
 * A screen where the user types a website address and picks one action button from a list fetched
 * from the server. The Done control is enabled only when both are set. onCreate wires the views,
 * attaches the adapter to aryActions and starts the fetch. succeeded appends each item's label to
 * aryActions and its type to aryActionsType, in matching order. Picking a row stores that label
 * and type in Utility.mainFeedParams, and Done stores the typed text there too, sets
 * Constants.g_isChanged and closes the screen.
 */
package com.star.pibbledev.main_A_home.promotion;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion_SetWebsite_Activity extends BaseActivity implements View.OnClickListener, RequestListener, Promotion_SetWeb_Adapter.listListener {

    ImageButton img_back;
    TextView txt_done;
    LinearLayout linear_done;

    /**
     * Both flags start false; setEnableButton needs both true before Done can be used.
     */
    boolean isValidURL, isSelectedLabel;
    ImageView img_enableUrl;
    EditText edt_url;

    RecyclerView recyclerview;
    /**
     * Passed by reference to the adapter, so this list is also the adapter's data; aryActionsType
     * holds the type for the same index.
     */
    ArrayList<String> aryActions = new ArrayList<>();
    ArrayList<String> aryActionsType = new ArrayList<>();
    Promotion_SetWeb_Adapter promotionSetWebAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_setsite);
        setLightStatusBar();
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        linear_done = findViewById(R.id.linear_done);
        linear_done.setOnClickListener(this);
        txt_done = findViewById(R.id.txt_done);

        edt_url   = findViewById(R.id.edt_url);
        img_enableUrl = findViewById(R.id.img_enableUrl);
        // Starts with the cancel icon because the field is empty; afterTextChanged switches it
        // whenever the text changes.
        img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_edit_cancel));

/////////////////////// -- RecyclerView Start ------ /////////////////////////////////////
        promotionSetWebAdapter = new Promotion_SetWeb_Adapter(Promotion_SetWebsite_Activity.this, aryActions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Promotion_SetWebsite_Activity.this);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The adapter reads aryActions directly, so items appended later in succeeded show up
        // after notifyItemRangeInserted, without setting a new adapter.
        recyclerview.setAdapter(promotionSetWebAdapter);
        // Routes row clicks to onClickLabel below.
        promotionSetWebAdapter.setListListener(this);
/////////////////////// -- RecyclerView End ------ /////////////////////////////////////

        edt_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only length and a lone space are tested: "a" or "  " (two spaces) count as
                // valid, while "" and " " do not.
                if (str.length() > 0 && !str.equals(" ")) {
                    isValidURL = true;
                    img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(Promotion_SetWebsite_Activity.this, R.drawable.icon_edit_check));

                } else {
                    isValidURL = false;
                    img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(Promotion_SetWebsite_Activity.this, R.drawable.icon_edit_cancel));
                }

                // Recomputed on every edit, so clearing the field disables Done again even after a
                // label was picked.
                setEnableButton();
            }
        });

        getButtonList();

        // Both flags are still false here, so Done starts grey and disabled.
        setEnableButton();
    }

    /**
     * A disabled linear_done receives no clicks, so onClick only handles Done after both a
     * non-empty URL and a label were set.
     */
    private void setEnableButton() {
        if (isValidURL && isSelectedLabel) {
            txt_done.setTextColor(this.getColor(R.color.colorMain));
            linear_done.setEnabled(true);

        } else {
            txt_done.setTextColor(this.getColor(R.color.light_gray));
            linear_done.setEnabled(false);
        }
    }

    private void getButtonList() {
        // Without a usable token, the refresh request uses this activity as its listener; its
        // reply reaches succeeded's else branch, which saves it and calls this method again.
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(Promotion_SetWebsite_Activity.this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPromotionActionButtonList(Promotion_SetWebsite_Activity.this, this, token);

        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Promotion_SetWebsite_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            Promotion_SetWebsite_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (view == linear_done) {
            // The label and its type were already stored by onClickLabel, so only the URL is
            // written here.
            Utility.mainFeedParams.promotionSite = edt_url.getText().toString();
            Constants.g_isChanged = true;
            finish();
            Promotion_SetWebsite_Activity.this.overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }



//////////////////////////////////////////////////////////////
///////////// Adapter Interface Override START /////////////
//////////////////////////////////////////////////////////////
    @Override
    public void onClickLabel(int position) {
        // Guards the -1 the adapter passes when the clicked holder has no position; otherwise
        // get(-1) would throw.
        if (position == RecyclerView.NO_POSITION) return;
        isSelectedLabel = true;
        // The same position indexes both lists, relying on succeeded having filled them in the
        // same item order.
        Utility.mainFeedParams.promotionActionButton = aryActions.get(position);
        Utility.mainFeedParams.promotionActionButtonType = aryActionsType.get(position);

        setEnableButton();
    }
//////////////////////////////////////////////////////////////
///////////// Adapter Interface Override END /////////////
//////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////
///////////// Server Interface Override START /////////////
//////////////////////////////////////////////////////////////
    @Override
    public void succeedGetArray(JSONArray response) {
    }
    @Override
    public void succeeded(JSONObject response) {
        // With a usable token, the reply is the button list. Otherwise it is treated as the token
        // reply: it is saved and the list request is sent again.
        if (Utility.isLifeToken(this)) {
            if (response == null) {
                return;
            }
            // Read before appending, so the insert range starts after any rows already shown, e.g.
            // 0 on the first load.
            int existPositionStartIndex = aryActions.size();

            JSONArray resultList = response.optJSONArray("items");

            if (resultList != null && resultList.length() > 0) {

                int mId = 0;

                for (int i = 0; i < resultList.length(); i++) {
                    try
                    {
                        JSONObject item = (JSONObject) resultList.get(i);
                        // Ends as the index of the last item looped over, e.g. 2 for three items,
                        // and is used to size the insert notification.
                        mId = i;

                        String label = item.optString("label");
                        String type = item.optString("type");

                        aryActionsType.add(type);

                        if (label != null) {
                            aryActions.add(label);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (promotionSetWebAdapter != null) {
                    // Count is mId + 1, so three items give mId 2 and notify three inserted rows
                    // starting at existPositionStartIndex.
                    promotionSetWebAdapter.notifyItemRangeInserted(existPositionStartIndex, (mId+1));
                }
            }

        } else {
            Utility.saveRefreshToken(this, response);
            getButtonList();
        }
    }
    @Override
    public void failed(String failReason, int errorReason) {
        // Every failure is passed to Utility.parseError with its message, with no token check
        // here.
        Utility.parseError(this, failReason);
    }
//////////////////////////////////////////////////////////////
///////////// Server Interface Override END /////////////
//////////////////////////////////////////////////////////////

}
