/*
 * Reads a promotion id from the launching intent, fetches that promotion's insight once the views
 * are found, and writes its counters and spend amounts into seven text views. The request goes out
 * only when the device is online. With an expired token a refresh is sent first, and succeeded()
 * then gets the refresh reply, stores it and asks for the insight again. Every figure goes through
 * the same thousands-grouped integer format, and spend figures are followed by the R.string.pib
 * text.
 */
package com.star.pibbledev.main_E_more.setting.C_post.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.StringFormatter;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Statistics of one promotion (extra "id", the promotion id): how often it was shown, how often
 * its profile link and action button were used, and how much of its budget went where.
 */
public class SettingPromotionsInsightActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private static final String TAG = "pbbSettingPromotionsInsightActivity";

    ImageButton img_back;
    TextView txt_impression, txt_profile, txt_action, txt_budget, txt_totalSpent, txt_impressionSpent, txt_actionSpent;

    private int mPromotionID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_promotions_insight);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_impression = findViewById(R.id.txt_impression);
        txt_profile = findViewById(R.id.txt_profile);
        txt_action = findViewById(R.id.txt_action);
        txt_budget = findViewById(R.id.txt_budget);
        txt_totalSpent = findViewById(R.id.txt_totalSpent);
        txt_impressionSpent = findViewById(R.id.txt_impressionSpent);
        txt_actionSpent = findViewById(R.id.txt_actionSpent);

        // Without the extra the id is 0, and that value is still sent to the server.
        mPromotionID = getIntent().getIntExtra("id", 0);

        getPromotionInsight();
    }

    private void getPromotionInsight() {
        // Offline, nothing is sent and no HUD is shown, so the text views stay as inflated.
        if (!Utility.isOnNetwork(this)) return;

        // The HUD is shown only for the insight request itself; a token refresh runs without it,
        // and the retry after the refresh shows it then.
        if (Utility.isLifeToken(this)) {
            showHUD();
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getPromotionInsight(this, this, accessToken, mPromotionID);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Counters are named as the metric types the app reports (impression, profile_view,
     * action_button_click); spend figures as in the post's promotion object. Missing ones show 0.
     */
    private void parsePromotionInsight(JSONObject objResult) {
        if (objResult == null) return;

        // optInt truncates a fractional value, so 12.7 is shown as 12.
        txt_impression.setText(formatCount(objResult.optInt("impression")));
        txt_profile.setText(formatCount(objResult.optInt("profile_view")));
        txt_action.setText(formatCount(objResult.optInt("action_button_click")));

        String pib = getString(R.string.pib);
        // Each amount becomes the formatted number, a space, then the label; with the #,##0
        // pattern a budget of 1500 reads 1,500 followed by the label.
        txt_budget.setText(String.format("%s %s", formatCount(objResult.optInt("budget")), pib));
        txt_totalSpent.setText(String.format("%s %s", formatCount(objResult.optInt("total_spent")), pib));
        txt_impressionSpent.setText(String.format("%s %s", formatCount(objResult.optInt("impressionSpent")), pib));
        txt_actionSpent.setText(String.format("%s %s", formatCount(objResult.optInt("actionSpent")), pib));
    }

    /**
     * The int widens to double for formatDouble; the #,##0 pattern groups thousands and shows no
     * decimals.
     */
    private String formatCount(int value) {
        return StringFormatter.formatDouble(value, "#,##0");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    @Override
    public void onClick(View v) {
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        // With an expired token this is the refresh reply: save it and ask again.
        if (Utility.isLifeToken(this)) {
            hideHUD();
            parsePromotionInsight(objResult);
        } else {
            Utility.saveRefreshToken(this, objResult);
            getPromotionInsight();
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {
    }

    @Override
    public void failed(String strError, int errorCode) {
        // hideHUD runs here even when no HUD was shown, such as when the refresh request fails.
        hideHUD();
        Utility.parseError(this, strError);
    }
}
