/*
 * Shows a server-configured coffee purchase event and lets the user buy it with a four-character
 * wallet password. On creation and on each later resume it fetches the event, parses the JSON into
 * a fresh EventInfoModel and binds the title, texts, background colour and goods image to the
 * views. The buy button opens a dialog that checks the password and posts a purchase with the
 * stored billing price. The result message is shown in an alert and the event is fetched again.
 * Both requests report back to this activity as RequestListener, and the shared requestType field
 * decides how each response is handled, including the replay after an access-token refresh.
 */
package com.star.pibbledev.event;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.model.EventGoodsStarbucksModel;
import com.star.pibbledev.services.global.model.EventInfoModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStarbucksActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    static final String TAG = "pbbEventStarbucksActivity";
    /**
     * The two values requestType can hold; the response callbacks read the last one set to decide
     * which parser runs or which request to retry.
     */
    static final String REQUEST_EVENT_INFOMATION = "request_event_infomation";
    static final String REQUEST_BUY_EVENT_PRODUCT = "request_buy_event_product";

    ImageButton img_back;

    TextView txt_event_title;
    /**
     * Container that receives the server-supplied background colour.
     */
    LinearLayout ll_event_conents;

    TextView txt_title, txt_desc1, txt_desc2;
    /**
     * Hidden until a goods image is successfully bound.
     */
    ImageView iv_event_detail;

    Button  btn_buy;

    //services
    String requestType;
    /**
     * Starts as an empty model so code reading it before the first response finds an object; each
     * successful parse replaces it as a whole.
     */
    EventInfoModel eventInfo;
    /**
     * Wallet password of the last purchase attempt, kept so succeeded can replay the purchase
     * after a token refresh.
     */
    String requestWP;

    //skips the refresh on the first onResume
    boolean skipFirstResumeProc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_starbucks);
        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_event_title = findViewById(R.id.txt_event_title);
        ll_event_conents = findViewById(R.id.ll_event_conents);

        txt_title = findViewById(R.id.txt_title);
        iv_event_detail = findViewById(R.id.iv_event_detail);
        txt_desc1 = findViewById(R.id.txt_desc1);
        txt_desc2 = findViewById(R.id.txt_desc2);

        btn_buy = findViewById(R.id.btn_buy);
        btn_buy.setOnClickListener(this);

        eventInfo = new EventInfoModel();

        // Created up front so eventInfo.starbucks is non-null before any server data arrives.
        eventInfo.starbucks = new EventGoodsStarbucksModel();

        // Clears the placeholder texts and hides the goods image until the first response is
        // bound.
        resetControlData();

        //http request
        getEventInformation("onCreate");
    }

    protected void onResume() {
        super.onResume();

        // The first resume directly follows onCreate, which already requested the event, so only
        // later resumes, such as returning from another screen, fetch it again.
        if (skipFirstResumeProc == false) {

            //network request
            getEventInformation("onResume");
        }

        skipFirstResumeProc = false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Finishing explicitly lets the closing animation below apply, the same way the back
        // button in onClick does.
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    }

    public void onClick(View v) {
        // Views are matched by reference against the fields set in onCreate.
        if (v == img_back) {
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }
        else if (v == btn_buy) {
            showBuyDialog();
        }
    }

    void resetControlData() {

        txt_title.setText("");
        txt_desc1.setText("");
        txt_desc2.setText("");

        iv_event_detail.setVisibility(View.GONE);
    }

    void bindingServerData() {

        if (eventInfo == null) {
            MLog.e(TAG + ", bindingServerData : eventPriceModel is null. just return!");
            return;
        }

        // An empty event title keeps whatever the layout already shows instead of blanking it.
        if (!Utils.isEmpty(eventInfo.eventTitle)) {
            txt_event_title.setText(eventInfo.eventTitle);
        }

        // Unlike the event title, these texts are set even when empty, so a refresh can clear
        // them.
        txt_title.setText(Utils.replaceNewLineSymbol(eventInfo.textTitle));
        txt_desc1.setText(Utils.replaceNewLineSymbol(eventInfo.textDescription1));
        txt_desc2.setText(Utils.replaceNewLineSymbol(eventInfo.textDescription2));

        MLog.h(TAG + ", bindingServerData(), eventInfo.eventTitle=" + eventInfo.eventTitle);
        MLog.h(TAG + ", bindingServerData(), eventInfo.textTitle=" + eventInfo.textTitle);
        MLog.h(TAG + ", bindingServerData(), eventInfo.textDescription1=" + eventInfo.textDescription1);
        MLog.h(TAG + ", bindingServerData(), eventInfo.textDescription2=" + eventInfo.textDescription2);

        //background color
        if (!Utils.isEmpty(eventInfo.colorBackgroud) && eventInfo.colorBackgroud.length() == 6) {
            // Only six-character values reach here, and "#" is prepended, so "1A2B3C" becomes
            // "#1A2B3C". A six-character value that is not hex makes Color.parseColor throw, which
            // is logged and leaves the previous background.
            try {
                int colorMainBg = Color.parseColor("#" +eventInfo.colorBackgroud);

                ll_event_conents.setBackgroundColor(colorMainBg);
            }
            catch (Exception e) {
                MLog.h(TAG + ", bindingServerData() content backcolor bind error! e=" + e.getMessage());
            }
        }

        // Texts and colour are already bound by this point, so a missing goods model only skips
        // the image.
        if (eventInfo.starbucks == null) {
            MLog.e(TAG + ", bindingServerData : eventPriceModel.starbucks is null");
            return;
        }

        // The helper's boolean result decides visibility, so a failed bind hides the image.
        if (Utility.bindImageUrlWithGif(this, iv_event_detail, eventInfo.starbucks.goodsImg))
            iv_event_detail.setVisibility(View.VISIBLE);
        else
            iv_event_detail.setVisibility(View.GONE);
    }

    void showBuyDialog() {

        if (eventInfo == null) {
            MLog.h(TAG + ", showBuyDialog eventInfo is null");
            return;
        }

        // A purchase needs a positive price; otherwise the dialog is never opened.
        double buyPrice = Utils.tryParseDouble0(eventInfo.billingPricePib);
        if (buyPrice <= 0) {
            MLog.h(TAG + ", showBuyDialog buyPrice is <= 0");
            return;
        }

        // Prefers the server's formatted price text; otherwise builds one from the parsed number,
        // so "5" gives "5.0 " followed by the pib string.
        String buyPriceText = Utils.guardNull(eventInfo.billingPricePibStr);

        if (Utils.isEmpty(buyPriceText)) {
            buyPriceText = buyPrice+" "+getString(R.string.pib);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Inflated without a parent because the AlertDialog takes the view through setView.
        final View alertCustomDialog = LayoutInflater.from(this).inflate(R.layout.dialog_buy_startbucks_coffee, null);
        alertDialog.setView(alertCustomDialog);

        final AlertDialog dialog = alertDialog.create();

        TextView titleView = alertCustomDialog.findViewById(R.id.txt_title);
        TextView buyPriceView = alertCustomDialog.findViewById(R.id.txt_buy_price);
        TextView txt_count = alertCustomDialog.findViewById(R.id.txt_count);

        final EditText edt_wallet_password = alertCustomDialog.findViewById(R.id.edt_wallet_password);
        Button cancelButton = alertCustomDialog.findViewById(R.id.btn_cancel);
        // This local btn_buy shadows the activity's field, so inside the dialog's listeners it
        // always means the dialog's confirm button.
        Button btn_buy = alertCustomDialog.findViewById(R.id.btn_buy);

        if (!Utils.isEmpty(eventInfo.eventTitle)) {
            titleView.setText(eventInfo.eventTitle);
        }

        if (!Utils.isEmpty(buyPriceText)) {
            buyPriceView.setText(getString(R.string.event_starbucks_confirm_buyprice) + "  "+buyPriceText);
            buyPriceView.setVisibility(View.VISIBLE);
        }
        else {
            buyPriceView.setVisibility(View.GONE);
        }

        edt_wallet_password.setText("");
        edt_wallet_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit first disables the button and re-enables it only at four or more
                // characters. For example, "12" shows "2 / 4" and stays disabled, while "1234"
                // shows "4 / 4" and enables it. Without a count view, nothing changes.
                if (txt_count != null) {

                    btn_buy.setEnabled(false);
                    btn_buy.setBackground(getDrawable(R.drawable.linear_square_appbacksub2_10));

                    if (Utils.isEmpty(s.toString())) {
                        txt_count.setTextColor(getColor(R.color.app_text_sub2));
                        txt_count.setText("0 / 4");
                    }
                    else {
                        txt_count.setTextColor(getColor(R.color.app_text_main));
                        txt_count.setText(s.length() + " / 4");

                        if (s.length() >= 4) {
                            btn_buy.setEnabled(true);
                            btn_buy.setBackground(getDrawable(R.drawable.linear_square_colormain_10));
                        }
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String password = Utils.guardNull(edt_wallet_password.getText().toString());
                // The click needs exactly four characters, while the watcher enables the button at
                // four or more. A five-character entry therefore ends here with a toast, and the
                // dialog stays open.
                if (Utils.isEmpty(password) || password.length() != 4) {
                    MLog.h(TAG + ", showBuyDialog btn_buy onClick. password is empty or count is not 4, length=" +password.length());

                    PibbleApplication.showToast(getString(R.string.event_starbucks_confirm_description), Toast.LENGTH_SHORT);
                    return;
                }

                // The dialog closes before the request is sent, so a failed purchase means opening
                // it again from the buy button.
                dialog.dismiss();
                requestBuyEventProduct(password);
            }
        });

        dialog.show();
    }

    private void getEventInformation(String caller) {

        MLog.h(TAG + ", getEventInformation... caller=" + caller);

        // When offline it returns before showing the HUD, so there is nothing left to hide.
        if (!Utility.isOnNetwork(this)) {
            return;
        }

        MLog.h(TAG + ", getEventInformation 1");
        showHUD();

        // Set before either branch because the token-refresh response also arrives in succeeded,
        // which uses this value to retry the right request.
        requestType = REQUEST_EVENT_INFOMATION;

        // With an expired token a refresh is requested instead, with this activity as listener;
        // succeeded then saves the token and calls this method again.
        if (Utility.isLifeToken(this)) {

            MLog.h(TAG + ", getEventInformation 2");

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            // The response arrives later in succeeded or failed, which hide the HUD shown above.
            ServerRequest.getSharedServerRequest().getStarbucksEventInfo(this, this, accessToken);
        }
        else {

            MLog.h(TAG + ", getEventInformation 3");
            Utility.requestRefreshToken(this, this);
        }

    }

    private void requestBuyEventProduct(String wp) {
        MLog.h(TAG + ", requestBuyEventProduct...");

        // Checked before the network check so a purchase never posts without a price; the raw
        // billing_price_pib string is sent, not the formatted text.
        if (eventInfo == null || Utils.isEmpty(eventInfo.billingPricePib)) {
            MLog.e(TAG + ", requestBuyEventProduct, eventInfo is null or eventInfo.billingPricePib is empty!");
            return;
        }

        if (!Utility.isOnNetwork(this)) {
            return;
        }

        MLog.h(TAG + ", requestBuyEventProduct 1");
        showHUD();

        requestType = REQUEST_BUY_EVENT_PRODUCT;
        // Stored only here, so the retry in succeeded after a token refresh resends the same
        // password.
        requestWP = wp;

        if (Utility.isLifeToken(this)) {

            MLog.h(TAG + ", requestBuyEventProduct 2");

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postBuyStarbucks(this, this, accessToken, wp, eventInfo.billingPricePib);
        }
        else {

            MLog.h(TAG + ", requestBuyEventProduct 3");
            Utility.requestRefreshToken(this, this);
        }
    }

    //parse server return data.
    private void parseGetEventInformation(JSONObject jsonObject) {
        MLog.h(TAG+", parseGetEventInformation. start... jsonObject=" +jsonObject);

        // A null response leaves the current model and views unchanged.
        if (jsonObject == null)
            return;

        // Built as a new model and assigned only after every field is read, so an exception keeps
        // the previous eventInfo and its bound views.
        EventInfoModel eventModel = new EventInfoModel();
        eventModel.starbucks = new EventGoodsStarbucksModel();

        try {

            // optString returns an empty string for a missing key, so absent fields become empty
            // texts rather than failures.
            eventModel.billingPricePib = Utils.guardNull(jsonObject.optString("billing_price_pib"));
            eventModel.billingPricePibStr = Utils.guardNull(jsonObject.optString("billing_price_pib_str"));
            eventModel.limitPerDay = Utils.guardNull(jsonObject.optString("limit_per_day"));

            eventModel.todayMyPurchaseCount = Utils.guardNull(jsonObject.optString("today_my_purchase_count"));
            MLog.d(TAG+", parseGetEventInformation... eventModel.limitPerDay=" +eventModel.limitPerDay
                    +", eventModel.todayMyPurchaseCount=" +eventModel.todayMyPurchaseCount);

            eventModel.colorBackgroud = Utils.guardNull(jsonObject.optString("color_bg"));
            MLog.d(TAG+", parseGetEventInformation... eventModel.colorBackgroud=" +eventModel.colorBackgroud);

            eventModel.eventTitle = Utils.guardNull(jsonObject.optString("event_title"));
            eventModel.textTitle = Utils.guardNull(jsonObject.optString("text_title"));
            eventModel.textDescription1 = Utils.guardNull(jsonObject.optString("text_description1"));
            eventModel.textDescription2 = Utils.guardNull(jsonObject.optString("text_description2"));

            JSONObject goodsObject = jsonObject.optJSONObject("goods");
            if (goodsObject != null) {
                eventModel.starbucks.goodsImg = Utils.guardNull(goodsObject.optString("goods_img"));
            }
        }
        catch (Exception e) {
            // Returning here skips both the assignment and the rebinding.
            MLog.i(TAG+", parseGetEventInformation : e=" +e.getMessage());
            return;
        }

        eventInfo = eventModel;
        MLog.h(TAG+", eventInfo=" +eventInfo);

        // Rebinds with the new model, which may also clear texts that the server now sends empty.
        bindingServerData();
    }

    private void parseBuyEventProduct(JSONObject jsonObject) {
        MLog.h(TAG+", parseBuyEventProduct. start... jsonObject=" +jsonObject);

        if (jsonObject == null)
            return;

        // Starts empty so a parse exception falls through to the default success text below.
        String msg = "";

        try {
            msg = Utils.replaceNewLineSymbol(jsonObject.optString("message"));
        }
        catch (Exception e) {
            MLog.i(TAG+", parseBuyEventProduct : e=" +e.getMessage());
        }

        // An absent or empty message, which optString yields as an empty string, falls back to the
        // generic success text.
        if (Utils.isEmpty(msg)) {
            msg = getString(R.string.event_starbucks_msg_success);
        }

        // Uses the event's own title when one is loaded, otherwise a generic purchase heading.
        String title = getString(R.string.event_starbucks_confirm_buy);
        if (eventInfo != null && !Utils.isEmpty(eventInfo.eventTitle)) {
            title = eventInfo.eventTitle;
        }

        Utility.showAlert(this, title, msg, getString(R.string.ok));
    }

    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", succeeded requestType=" + requestType);

        // A live token means objResult answers the request named by requestType; otherwise the
        // response is treated as the result of the token refresh that a request method started.
        if ( Utility.isLifeToken(this) ) {
            switch (requestType) {
                case REQUEST_EVENT_INFOMATION:
                    parseGetEventInformation(objResult);
                    hideHUD();
                    break;

                case REQUEST_BUY_EVENT_PRODUCT:
                    // After a purchase the event is fetched again so the screen reflects it; that
                    // fetch resets requestType to the information request.
                    parseBuyEventProduct(objResult);
                    hideHUD();
                    getEventInformation("request succeeded: after parseBuyEventProduct");
                    break;
            }

        }
        else {

            // Saving the token makes the retried request below take its live-token branch.
            Utility.saveRefreshToken(this, objResult);

            switch (requestType) {

                case REQUEST_EVENT_INFOMATION:
                    getEventInformation("request succeeded: get access token => retry");
                    break;

                case REQUEST_BUY_EVENT_PRODUCT:
                    // Replays the purchase with the password kept in requestWP.
                    requestBuyEventProduct(requestWP);
                    break;
            }
        }
    }

    public void failed(String strError, int errorCode) {

        // Called for either request type; the HUD is hidden whichever one failed.
        MLog.h(TAG + ", failed errorCode=" + errorCode + ", strError=" + strError);

        //hide
        hideHUD();

        // A 403 leads to phone verification instead of the generic error parser.
        if (errorCode == 403) {

            Utility.checkPhoneVerify(this);

        } else {

            Utility.parseError(this, strError);
        }

        // requestType is only ever assigned one of the two constants, so this reference comparison
        // holds exactly when the last request was a purchase; the event is then fetched again.
        if (requestType == REQUEST_BUY_EVENT_PRODUCT) {
            getEventInformation("request failed");
        }
    }

    /**
     * No request made here returns an array, so array responses are ignored.
     */
    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

}
