/*
 * Shows a four-dot numeric keypad that either registers a new wallet PIN (entered twice and
 * compared) or checks an existing one with the server, depending on the stored pin_code_presence
 * flag. Key taps build inputPin, and the dots are redrawn from aryPins after every change. Each
 * server call records requestType first, and succeeded uses it to route the reply; when
 * Utility.isLifeToken is false, the reply is taken as a token refresh and the recorded call is
 * repeated. After a PIN check passes, an empty type_action extra opens wallet home. Otherwise its
 * comma-separated fields pick a follow-up wallet request, whose successful reply closes the
 * screen.
 */
package com.star.pibbledev.wallet.H_PinCode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_base.Globals;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Constants;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertHorizontalDialog;
import com.star.pibbledev.services.global.model.PinModel;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.services.verify.VerifyPhoneActivity;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;
import com.star.pibbledev.wallet.A_wallet_main.WalletHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own key views and serves as the RequestListener for every ServerRequest call it
 * makes, so all replies arrive in succeeded or failed on this instance.
 */
public class WalletPinCodeRegisterActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    public static final String TAG = "pbbWalletPinCodeRegisterActivity";

    /**
     * Tags stored in requestType before each call, which succeeded switches on;
     * REQUEST_WALLET_ACTION is set only after a PIN check passes, for the follow-up request.
     */
    private static final String REQUEST_PUT_CREATE_PIN_CODE = "request_put_create_pin_code";
    private static final String REQUEST_POST_REFRESH_TOKEN = "request_refresh_token";
    private static final String REQUEST_POST_CHECK_PIN_CODE = "request_post_check_pin_code";
    private static final String REQUEST_WALLET_ACTION = "request_wallet_action";

    TextView txt_content, txt_num_1, txt_num_2, txt_num_3, txt_num_4, txt_num_5, txt_num_6, txt_num_7, txt_num_8, txt_num_9, txt_num_0;
    LinearLayout linear_pinView, linear_cancel, linear_back;
    Button btn_forgotPin;
    ImageView img_1, img_2, img_3, img_4;
    /**
     * pinCodePresence is "1" when a PIN exists and "0" in registration mode; activityType is the
     * raw type_action extra and activityTypeTitle its first comma field.
     */
    String pinCodePresence, activityType, activityTypeTitle = "";
    /**
     * newInputPin keeps the first of the two registration entries; inputPin holds the digits typed
     * so far, at most four.
     */
    String requestType, newInputPin = "", inputPin = "";
    /**
     * isInputNewPin turns true once the first registration entry is stored, so the next four
     * digits are compared instead of stored.
     */
    boolean isInputNewPin, isExpired;
    ArrayList<ImageView> aryImages = new ArrayList<>();
    /**
     * One PinModel per dot, in the same order as aryImages; the n-th typed digit marks entry n-1
     * as selected.
     */
    ArrayList<PinModel> aryPins = new ArrayList<>();
    /**
     * Kept so checkPhoneNum can tell when its dialog is already on screen.
     */
    AlertHorizontalDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pincode_register);

        txt_content = (TextView) findViewById(R.id.txt_content);
        txt_num_1 = (TextView) findViewById(R.id.txt_num_1);
        txt_num_1.setOnClickListener(this);
        txt_num_2 = (TextView) findViewById(R.id.txt_num_2);
        txt_num_2.setOnClickListener(this);
        txt_num_3 = (TextView) findViewById(R.id.txt_num_3);
        txt_num_3.setOnClickListener(this);
        txt_num_4 = (TextView) findViewById(R.id.txt_num_4);
        txt_num_4.setOnClickListener(this);
        txt_num_5 = (TextView) findViewById(R.id.txt_num_5);
        txt_num_5.setOnClickListener(this);
        txt_num_6 = (TextView) findViewById(R.id.txt_num_6);
        txt_num_6.setOnClickListener(this);
        txt_num_7 = (TextView) findViewById(R.id.txt_num_7);
        txt_num_7.setOnClickListener(this);
        txt_num_8 = (TextView) findViewById(R.id.txt_num_8);
        txt_num_8.setOnClickListener(this);
        txt_num_9 = (TextView) findViewById(R.id.txt_num_9);
        txt_num_9.setOnClickListener(this);
        txt_num_0 = (TextView) findViewById(R.id.txt_num_0);
        txt_num_0.setOnClickListener(this);
        linear_pinView = (LinearLayout) findViewById(R.id.linear_pinView);
        linear_cancel = (LinearLayout) findViewById(R.id.linear_cancel);
        linear_cancel.setOnClickListener(this);
        linear_back = (LinearLayout) findViewById(R.id.linear_back);
        linear_back.setOnClickListener(this);
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);
        btn_forgotPin = (Button) findViewById(R.id.btn_forgotPin);
        btn_forgotPin.setOnClickListener(this);

        // with an existing PIN code the screen asks to unlock, otherwise to register one
        pinCodePresence = Utility.getReadPref(this).getStringValue("pin_code_presence");
        if (pinCodePresence.equals("1")) {
            txt_content.setText(R.string.uplock_with_pin);
        } else {
            txt_content.setText(R.string.register_pinCode);
            btn_forgotPin.setVisibility(View.INVISIBLE);
        }

        // type_action is later split on commas to choose the follow-up request; it and is_expired
        // are also forwarded to phone verification.
        activityType = Utils.guardNull(getIntent().getStringExtra("type_action"));
        isExpired = getIntent().getBooleanExtra("is_expired", false);
        MLog.h(TAG + ", [VP] onCreate : activityType=" + activityType + ", isExpired=" + isExpired);

        // Must run after the img_ fields are bound, since initAryPins pairs each PinModel with
        // aryImages by index.
        addAryImages();

    }

    /**
     * Fills aryImages once with the four dots in display order, then builds the PinModel list.
     */
    private void addAryImages() {
        aryImages.add(img_1);
        aryImages.add(img_2);
        aryImages.add(img_3);
        aryImages.add(img_4);

        initAryPins();
    }

    /**
     * Resets the entry: clears the typed digits, replaces aryPins with four fresh unselected
     * models and redraws. Called at start, after the first registration entry and after any failed
     * request.
     */
    private void initAryPins() {
        inputPin = "";
        aryPins.clear();
        for(int i = 0; i < 4; i++) {
            PinModel pin = new PinModel();
            pin.img = aryImages.get(i);
            pin.isSelect = false;
            aryPins.add(pin);
        }
        setPin();
    }

    /**
     * Appends one digit and marks the dot at the new length minus one; for example "12" plus "3"
     * gives "123" and selects aryPins index 2. The caller keeps inputPin under four characters
     * beforehand, so the index stays within the four dots.
     */
    private void addPin(String pinCode) {
        inputPin = inputPin + pinCode;
        aryPins.get(inputPin.length() - 1).isSelect = true;
        setPin();
    }

    /**
     * Removes the last digit and clears the dot at the new length; "123" becomes "12" and index 2
     * is unselected. Requires a non-empty inputPin, which onClick checks.
     */
    private void deletePin() {
        StringBuilder deletePin = new StringBuilder(inputPin);
        deletePin.deleteCharAt(inputPin.length() - 1);
        inputPin = String.valueOf(deletePin);
        aryPins.get(inputPin.length()).isSelect = false;
        setPin();
    }

    /**
     * Redraws all four dots from the isSelect flags: filled for typed digits, ring for the rest.
     */
    private void setPin() {
        for(int i = 0; i < 4; i++) {
            if (aryPins.get(i).isSelect) {
                aryPins.get(i).img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.linear_oval_white));
            } else {
                aryPins.get(i).img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.linear_ring_white_1));
            }
        }
    }

    /**
     * Shakes the dot row to signal a mismatched or rejected PIN.
     */
    private void pinAnimation() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibrate_animation);
        linear_pinView.startAnimation(shakeAnimation);
    }

    /**
     * Sets requestType before the call so succeeded routes the refresh reply to checkPhoneNum.
     */
    private void postRefreshToken() {
        requestType = REQUEST_POST_REFRESH_TOKEN;
        String refreshToken = Utility.getReadPref(this).getStringValue("refresh_token");
        ServerRequest.getSharedServerRequest().postRefreshToken(this, this, refreshToken);
    }

    /**
     * requestType is set before both branches, so if a token refresh is sent instead, its reply in
     * succeeded calls this method again and the PIN is then sent.
     */
    private void putCreatePinCode() {
        requestType = REQUEST_PUT_CREATE_PIN_CODE;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().putCreatePinCode(this, this, token, inputPin);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Same pattern as putCreatePinCode: record the tag, then send the check, or refresh the token
     * first.
     */
    private void postCheckPinCode() {
        requestType = REQUEST_POST_CHECK_PIN_CODE;
        if (Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postCheckPinCode(this, this, token, inputPin);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    /**
     * Asks the user to verify a phone number when none is stored, the stored value is the text
     * "null", or phone_verified is false; otherwise does nothing. It runs from onResume and after
     * a token refresh, so the guard stops a second dialog on repeat calls.
     */
    void checkPhoneNum() {
        if (dialog != null && dialog.isShowing()) {
            MLog.h(TAG + ", [VP] checkPhoneNum : dialog is showing. just return!");
        } else {

            String phoneNum = Utility.getReadPref(this).getStringValue("phone");
            boolean verifiedPhone = Utility.getReadPref(this).getBooleanValue("phone_verified");
            MLog.h(TAG + ", [VP] checkPhoneNum... phoneNum=" + phoneNum + ", verifiedPhoneNum=" + verifiedPhone);

            if (Utils.isEmpty(phoneNum) || phoneNum.equals("null") || !verifiedPhone) {
                MLog.h(TAG + ", [VP] checkPhoneNum : go register phone number!");
                // [ Verify Phone ]
                try {
                    dialog = new AlertHorizontalDialog(this, null,
                            this.getString(R.string.phone_verify_message),
                            getString(R.string.cancel),
                            getString(R.string.ok),
                            R.color.colorMain,
                            R.color.colorMain) {
                        @Override
                        public void onClickButton(int index) {
                            // Index 1 opens phone verification, passing this screen's tag and the
                            // same type_action and is_expired extras; for every index the dialog
                            // is dismissed and this screen closes.
                            if (index == 1) {
                                Intent intent = new Intent(WalletPinCodeRegisterActivity.this, VerifyPhoneActivity.class);
                                intent.putExtra("target", TAG);
                                intent.putExtra("type_action", activityType);
                                intent.putExtra("is_expired", isExpired);
                                MLog.h(TAG + ", [VP] checkPhoneNum target=" + TAG + ", activityType=" + activityType + ", isExpired=" + isExpired);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            }
                            dismiss();
                            finish();
                        }
                    };
                    if(dialog != null) {
                        // Clears the window background behind the dialog and blocks back-key
                        // dismissal, so only a button closes it.
                        if (dialog.getWindow() != null) {dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    MLog.e(TAG + ", [VP] checkPhoneNum : e=" + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With a live token the phone check runs at once; otherwise a refresh goes first and its
        // reply in succeeded runs checkPhoneNum.
        if (!Utility.isLifeToken(this)) {
            showHUD();
            postRefreshToken();
        } else {
            checkPhoneNum();
        }
    }

    @Override
    public void onBackPressed() {
        // Adds the fade transition after the default back handling closes the screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Every tap, including cancel and back, gets the same scale animation.
        Utility.scaleView(v, 0.8f, 1, 300);

        if (v == linear_cancel) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        } else if (v == linear_back) {
            // The length check keeps deletePin from running on an empty entry.
            if(inputPin.length() > 0) {
                deletePin();
            }
        }  else if(v == btn_forgotPin) {
            startActivity(new Intent(this, WalletPinCodeResetConfirmActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // Digits are ignored once four are typed.
            if(inputPin.length() < 4) {
                if(v == txt_num_1) {
                    addPin("1");
                } else if(v == txt_num_2) {
                    addPin("2");
                } else if(v == txt_num_3) {
                   addPin("3");
                } else if(v == txt_num_4) {
                    addPin("4");
                } else if(v == txt_num_5) {
                    addPin("5");
                } else if(v == txt_num_6) {
                    addPin("6");
                } else if(v == txt_num_7) {
                    addPin("7");
                } else if(v == txt_num_8) {
                    addPin("8");
                } else if(v == txt_num_9) {
                    addPin("9");
                } else if(v == txt_num_0) {
                    addPin("0");
                }
            }

            // Reached after any digit tap, so the fourth digit triggers the action at once.
            if(inputPin.length() == 4) {
                // [ Create PIN Code ]
                if (pinCodePresence.equals("0")) {
                    if (isInputNewPin) {
                        // A mismatch shakes the row but leaves the four digits entered, so only
                        // the back key changes the entry; newInputPin is kept for the next try.
                        if (inputPin.equals(newInputPin)) {
                            showHUD();
                            putCreatePinCode();
                        } else {
                            // PIN codes do not match
                            pinAnimation();
                        }
                    } else {
                        // First entry: store it, clear the dots and ask for the same PIN again.
                        isInputNewPin = true;
                        newInputPin = inputPin;
                        initAryPins();
                        txt_content.setText(R.string.confirm_new_pin);
                    }
                }
                // [ Check PIN Code ]
                else if(pinCodePresence.equals("1")) {
                    // Check your PIN code
                    showHUD();
                    // The HUD shown here stays up through the check and any follow-up request; it
                    // is hidden by the wallet-action reply, by failed, or when a malformed
                    // type_action is caught.
                    postCheckPinCode();
                }
            }
        }
    }

    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", [VP] succeeded... requestType=" + requestType + ", activityType=" + activityType + ", isExpired=" + isExpired);
        // The branch is chosen by Utility.isLifeToken at reply time: if true, the reply answers
        // requestType; if not, it is saved as a refreshed token and the pending call is sent
        // again.
        if (Utility.isLifeToken(this)) {
            MLog.h(TAG + ", [VP] succeeded... isLifeToken");

            switch (requestType) {
                case REQUEST_PUT_CREATE_PIN_CODE:
                    // after creating the PIN code, move to Home or close
                    hideHUD();
                    // Reads the same is_expired extra as isExpired; when it is true,
                    // pin_code_presence is left unchanged and the screen just closes.
                    boolean isExp = getIntent().getBooleanExtra("is_expired", false);
                    MLog.h(TAG + ", [VP] REQUEST_PUT_CREATE_PIN_CODE... activityType=" + activityType + ", isExp=" + isExp);
                    if(!isExp) {
                        // Marks a PIN as present so later launches, which read this value in
                        // onCreate, open in check mode.
                        Utility.getSavedPref(this).saveString("pin_code_presence", "1");
                        // Without a follow-up action, wallet home is opened before closing.
                        if(Utils.isEmpty(activityType) || activityType.equals("null")) {
                            MLog.h(TAG + ", [VP] REQUEST_PUT_CREATE_PIN_CODE go WalletHomeActivity");

                            Intent homeHomeActivity = new Intent(this, WalletHomeActivity.class);
                            startActivity(homeHomeActivity);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }

                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case REQUEST_POST_CHECK_PIN_CODE:
                    MLog.h(TAG + ", [VP] succeeded : REQUEST_POST_CHECK_PIN_CODE... activityType=" + activityType);
                    // Empty or the text "null" means no follow-up action: open wallet home and
                    // stop.
                    if (Utils.isEmpty(activityType) || activityType.equals("null")) {
                        MLog.h(TAG + ", [VP] REQUEST_POST_CHECK_PIN_CODE... activityType empty! call WalletHomeActivity");
                        Intent homeHomeActivity = new Intent(this, WalletHomeActivity.class);
                        startActivity(homeHomeActivity);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        return;
                    } else {
                        MLog.h(TAG + ", [VP] succeeded : REQUEST_POST_CHECK_PIN_CODE... activityType not empty!");
                        // type_action is a comma list whose first field names the action and whose
                        // later fields are its arguments; for example "exchange,a,b,c" sends
                        // postExchange with "a", "b" and "c". String.split drops trailing empty
                        // fields, so "exchange,a,b," yields only three entries.
                        List<String> aryType = Arrays.asList(activityType.split(","));
                        if (aryType != null && aryType.size() > 0) {
                            activityTypeTitle = Utils.guardNull(aryType.get(0));
                            if (!Utils.isEmpty(activityTypeTitle)) {
                                // Switching requestType before sending routes this request's reply
                                // to the REQUEST_WALLET_ACTION case.
                                requestType = REQUEST_WALLET_ACTION;
                                String accessToken = Utility.getReadPref(this).getStringValue("access_token");
                                MLog.h(TAG + ", [VP] succeeded : REQUEST_POST_CHECK_PIN_CODE... requestType=" + requestType);
                                MLog.h(TAG + ", [VP] succeeded : REQUEST_POST_CHECK_PIN_CODE... activityTypeTitle=" + activityTypeTitle);
                                MLog.h(TAG + ", [VP] succeeded : REQUEST_POST_CHECK_PIN_CODE... token present=" + !Utils.isEmpty(accessToken));
                                // Too few fields make aryType.get throw. The exception is caught
                                // and logged, and the screen is closed.
                                try {
                                    switch (activityTypeTitle) {
                                        case "sendToUUID":
                                            ServerRequest.getSharedServerRequest().postWithdrawToFriend(this, this, accessToken,
                                                    aryType.get(1), Utils.tryParseFloat0(aryType.get(2)),
                                                    aryType.get(3), inputPin);
                                            break;
                                        case "sendToAddress":
                                            ServerRequest.getSharedServerRequest().postWithdrawToAddress(this, this, accessToken,
                                                    aryType.get(1), Utils.tryParseFloat0(aryType.get(2)),
                                                    aryType.get(3), inputPin);
                                            break;
                                        case "exchange":
                                            ServerRequest.getSharedServerRequest().postExchange(this, this, accessToken,
                                                    aryType.get(1), aryType.get(2), aryType.get(3));
                                            break;
                                        // The value from Utils.tryParseFloat0 is cast to int,
                                        // which drops any fraction.
                                        case "request_wallet_accept_invoice":
                                            ServerRequest.getSharedServerRequest().postAcceptInvoice(this, this, accessToken,
                                                    ((int)Utils.tryParseFloat0(aryType.get(1))), inputPin);
                                            break;
                                        case "request_accept_invoice":
                                            ServerRequest.getSharedServerRequest().postAcceptGoodsInvoice(this, this, accessToken,
                                                    ((int)Utils.tryParseFloat0(aryType.get(1))), inputPin);
                                            break;
                                        // Fields 2 and 3 are passed ahead of field 1 in this call.
                                        case "request_create_goods_order":
                                            ServerRequest.getSharedServerRequest().postGoodsOrder(this, this, accessToken,
                                                    aryType.get(2), aryType.get(3), aryType.get(1), inputPin);
                                            break;
                                        // For "request_create_asking_help,t,5,x,y", field 2 goes
                                        // through Utils.tryParseInt0 and fields from index 3 are
                                        // rejoined as "x,y".
                                        case "request_create_asking_help":
                                            // The description is the last field and may hold commas itself.
                                            ServerRequest.getSharedServerRequest().postAskingHelp(this, this, accessToken,
                                                    aryType.get(1), String.join(",", aryType.subList(3, aryType.size())), Utils.tryParseInt0(aryType.get(2)), inputPin);
                                            break;
                                        // request_swap needs at least nine fields: three integers
                                        // at indexes 1 to 3 and five strings at 4 to 8.
                                        case "request_swap":
                                            ServerRequest.getSharedServerRequest().postPEX(this, this, accessToken,
                                                    Utils.tryParseInt0(aryType.get(1)), Utils.tryParseInt0(aryType.get(2)), Utils.tryParseInt0(aryType.get(3)),
                                                    aryType.get(4), aryType.get(5), aryType.get(6), aryType.get(7), aryType.get(8), inputPin);
                                            break;
                                        // Takes no fields from type_action; the data comes from
                                        // Globals.mainFeedParams.
                                        case "request_create_promotion":
                                            ServerRequest.getSharedServerRequest().putPromotion(this, this, accessToken, Globals.mainFeedParams, inputPin);
                                            break;
                                        // This call, like exchange, does not pass the PIN.
                                        case "request_funding_upvote":
                                            ServerRequest.getSharedServerRequest().postFundingDonate(this, this, accessToken,
                                                    Utils.tryParseInt0(aryType.get(1)), Utils.tryParseInt0(aryType.get(2)), Utils.tryParseInt0(aryType.get(3)),
                                                    aryType.get(4));
                                            break;
                                    }
                                } catch (Exception e) {
                                    MLog.h(TAG + ", succeeded : e=" + e.getMessage());
                                    hideHUD();
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }
                        }
                    }
                    break;
                // Reply to the follow-up request: sets Constants.g_isChanged, plus one extra flag
                // for three of the action titles, then closes the screen.
                case REQUEST_WALLET_ACTION:
                    hideHUD();
                    Constants.g_isChanged = true;
                    if(activityTypeTitle.equals("request_create_asking_help")) {
                        Constants.isAskingHelpPaid = true;
                    }
                    if(activityTypeTitle.equals("request_funding_upvote")) {
                        Constants.isFundingDonatePaid = true;
                    }
                    if(activityTypeTitle.equals("request_create_goods_order")) {
                        Constants.isGoodsOrderCreated = true;
                    }

                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
        } else {
            // Replays only the refresh, PIN creation and PIN check calls by requestType; other
            // tags get no further call here.
            hideHUD();
            Utility.saveRefreshToken(this, objResult);

            switch(requestType) {
                case REQUEST_POST_REFRESH_TOKEN:
                    checkPhoneNum();
                    break;
                case REQUEST_PUT_CREATE_PIN_CODE:
                    putCreatePinCode();
                    break;
                case REQUEST_POST_CHECK_PIN_CODE:
                    postCheckPinCode();
                    break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {}

    @Override
    public void failed(String err, int code) {
        hideHUD();
        pinAnimation();
        initAryPins();
        Utility.parseError(this, err);
    }
}
