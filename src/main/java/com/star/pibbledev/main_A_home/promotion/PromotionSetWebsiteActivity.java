/*
 * Lets the user type a promotion website address and pick one action-button label from a list
 * fetched from the server, and stores both in Globals.mainFeedParams. onCreate wires the views and
 * the adapter, then requests the button list. succeeded appends each returned label and type to
 * two parallel lists, and the adapter is built over the label list. The Done control is enabled
 * only once a URL has been typed and a label has been tapped, and setEnableButton re-checks both
 * after each change. Tapping Done saves the URL, sets Constants.g_isChanged and closes the screen.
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
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionSetWebsiteActivity extends BaseActivity
        implements View.OnClickListener, RequestListener, PromotionSetWebAdapter.listListener {

    ImageButton img_back;
    LinearLayout linear_done;
    TextView txt_done;

    EditText edt_url;
    ImageView img_enableUrl;

    PromotionSetWebAdapter promotionSetWebAdapter;
    /**
     * Labels and their types are kept at matching indexes, because onClickLabel reads both lists
     * with the same position.
     */
    ArrayList<String> aryActions = new ArrayList<>();
    ArrayList<String> aryActionsType = new ArrayList<>();

    RecyclerView recyclerview;

    /**
     * Both flags start false, so Done stays disabled until the watcher and a label tap have each
     * set theirs.
     */
    boolean isValidURL;
    boolean isSelectedLabel;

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
        edt_url = findViewById(R.id.edt_url);
        img_enableUrl = findViewById(R.id.img_enableUrl);
        // The field starts empty, so the cancel icon is shown until UrlTextWatcher swaps it.
        img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.icon_edit_cancel));

        // The adapter is given aryActions, which succeeded fills later before it notifies the
        // inserted range.
        promotionSetWebAdapter = new PromotionSetWebAdapter(this, aryActions);
        promotionSetWebAdapter.setListListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setItemViewCacheSize(20);
        recyclerview.setDrawingCacheEnabled(true);
        recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerview.setAdapter(promotionSetWebAdapter);

        edt_url.addTextChangedListener(new UrlTextWatcher());
        getButtonList();
        // Called after the request is sent so that Done is greyed out while the list loads.
        setEnableButton();
    }

    private void setEnableButton() {
        if (isValidURL && isSelectedLabel) {
            txt_done.setTextColor(getColor(R.color.colorMain));
            linear_done.setEnabled(true);
        }
        else {
            txt_done.setTextColor(getColor(R.color.light_gray));
            linear_done.setEnabled(false);
        }
    }

    private void getButtonList(){
        // When offline it returns without a request, so the list stays empty, no label can be
        // picked and Done stays disabled.
        if (!Utility.isOnNetwork(PromotionSetWebsiteActivity.this)) return;

        // With an expired token this activity is passed as listener for the refresh, and succeeded
        // then saves the new token and calls this method again.
        if (!Utility.isLifeToken(this)){
            Utility.requestRefreshToken(this, this);
            return;
        }

        String token = Utility.getReadPref(this).getStringValue("access_token");
        ServerRequest.getSharedServerRequest().getPromotionActionButtonList(this, this, token);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }
    @Override
    public void onClick(View view) {
        if (view == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (view == linear_done) {
            // Only the URL is written here, because onClickLabel already wrote the chosen button
            // label and type when it was tapped.
            Globals.mainFeedParams.promotionSite = edt_url.getText().toString();
            Constants.g_isChanged = true;
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void onClickLabel(int position) {
        // A tap can arrive while the row has no adapter position, and indexing the lists with it
        // would fail.
        if (position == RecyclerView.NO_POSITION) return;
        isSelectedLabel = true;
        Globals.mainFeedParams.promotionActionButton = aryActions.get(position);
        Globals.mainFeedParams.promotionActionButtonType = aryActionsType.get(position);
        setEnableButton();
    }

    // WebService
    @Override
    public void succeeded(JSONObject objResult) {
        // The same callback gets both the button list and the token refresh response, told apart
        // by whether the token is live when the response arrives.
        if (Utility.isLifeToken(this)){
            if (objResult == null) return;

            // The new rows are inserted after the existing ones: with 3 rows already shown and 2
            // items returned, rows 3 to 4 are notified.
            int prevCount = aryActions.size();

            int count = 0;
            JSONArray objDataArray = objResult.optJSONArray("items");
            if (objDataArray == null || objDataArray.length() <= 0) return;

            for (int i=0; i < objDataArray.length(); i++){
                try {
                    // An item whose read throws is skipped before either list is changed, so count
                    // only covers rows that were actually added.
                    JSONObject objItem = (JSONObject) objDataArray.get(i);
                    String label = objItem.optString("label");
                    String type = objItem.optString("type");
                    aryActionsType.add(type);
                    aryActions.add(label);
                    count++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (promotionSetWebAdapter != null)
                promotionSetWebAdapter.notifyItemRangeInserted(prevCount, count);
        }
        else {
            // The response here is the refresh result, so it is saved and the list request is
            // retried with the new token.
            Utility.saveRefreshToken(this, objResult);
            getButtonList();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // Errors are only reported; the list and the Done state are left as they were.
        Utility.parseError(this, strError);
    }

    private class UrlTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable textChanged) {
            String strInput = textChanged.toString();
            // For example, "a" or two spaces count as a URL, while an empty field or exactly one
            // space do not.
            if (strInput.length() > 0 && !strInput.equals(" ")) {
                isValidURL = true;
                img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(PromotionSetWebsiteActivity.this, R.drawable.icon_edit_check));
            }
            else {
                isValidURL = false;
                img_enableUrl.setImageDrawable(AppCompatResources.getDrawable(PromotionSetWebsiteActivity.this, R.drawable.icon_edit_cancel));
            }
            setEnableButton();
        }
    }
}
