/*
 * Lets the user view and share their own invite code, register another user's invite code once,
 * and redeem coupon codes, each through a server request. All three requests share the single
 * requestType field, and this activity is their RequestListener, so succeeded and failed dispatch
 * on whichever request was started last. When the access token is no longer valid, a token refresh
 * is sent in place of the request. The saved code fields let succeeded send the original call
 * again once the refresh returns. Text watchers and setter helpers keep each button's enabled
 * state and styling in step with its field.
 */
package com.star.pibbledev.gift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteAndCoupons extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = "pbb[invite]InviteAndCoupons";

    private static final String
            REQUEST_GET_MY_INVITE_CODE = "request_get_my_invite_code",
            REQUEST_POST_REGISTER_INVITE_CODE = "request_post_register_invite_code",
            REQUEST_POST_REGISTER_COUPON_CODE = "request_post_register_coupon_code";

    /**
     * Set just before each request is sent and read by the callbacks. A later request overwrites
     * it, so every response is matched to the most recently started request.
     */
    private String requestType;

    String myInviteCode = "";
    String myInviteMessage = "";
    /**
     * Becomes non-empty once the server reports a referral. From then on the invite field and its
     * button stay locked.
     */
    String registedInviteCode = "";
    /**
     * This field and the next hold the last submitted codes, so the same code can be sent again
     * after a token refresh.
     */
    String requestRegisterInviteCode = "";
    String requestRegisterCouponCode = "";

    ImageButton img_back;
    EditText edt_myInviteCode, edt_inviteCode, edt_couponCode;
    Button btn_copy_myInviteCode, btn_register_inviteCode, btn_register_couponCode;
    
    // Activity life cycle //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_coupons);

        setLightStatusBar();

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        edt_myInviteCode = findViewById(R.id.edt_myInviteCode);
        edt_myInviteCode.addTextChangedListener(new InviteAndCoupons.MyInviteCodeTextWatcher());
        btn_copy_myInviteCode = findViewById(R.id.btn_copy_myInviteCode);
        btn_copy_myInviteCode.setOnClickListener(this);

        edt_inviteCode = findViewById(R.id.edt_inviteCode);
        edt_inviteCode.addTextChangedListener(new InviteAndCoupons.InviteCodeTextWatcher());
        btn_register_inviteCode = findViewById(R.id.btn_register_inviteCode);
        btn_register_inviteCode.setOnClickListener(this);

        edt_couponCode = findViewById(R.id.edt_couponCode);
        edt_couponCode.addTextChangedListener(new InviteAndCoupons.CouponCodeTextWatcher());
        btn_register_couponCode = findViewById(R.id.btn_register_couponCode);
        btn_register_couponCode.setOnClickListener(this);

        // Initialize Program //
        setMyInviteControls(myInviteCode);
        setInviteControls(registedInviteCode);
        setCouponControls("");

        // The result arrives later in succeeded or failed.
        getMyInviteCode();

    } // End of onCreate()


    /**
     * Runs on every edit, including programmatic setText calls, and enables the copy button only
     * while the field is non-empty. The two watchers below do the same for their own buttons.
     */
    private class MyInviteCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setMyInviteButton(!Utils.isEmpty(edt_myInviteCode.getText().toString()));
        }
    } 

    private class InviteCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setInviteButton(!Utils.isEmpty(edt_inviteCode.getText().toString()));
        }
    }

    private class CouponCodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setCouponButton(!Utils.isEmpty(edt_couponCode.getText().toString()));
        }
    } 


    private void setMyInviteControls(String myInviteCode) {
        String strInviteCode = Utils.guardNull(myInviteCode);
        if (edt_myInviteCode != null) {
            // setText fires the watcher, which already updates the button. The explicit call below
            // still runs when the field is null.
            edt_myInviteCode.setText(strInviteCode);
        }
        setMyInviteButton(!Utils.isEmpty(strInviteCode));
    }


    private void setMyInviteButton(boolean enable) {
        if (btn_copy_myInviteCode == null) {
            return;
        }
        btn_copy_myInviteCode.setEnabled(enable);
        // Enabled buttons get the main-color background and text; disabled buttons get the sub2
        // background and text color.
        btn_copy_myInviteCode.setBackground(getDrawable(enable ? R.drawable.linear_square_colormain_10 : R.drawable.linear_square_appbacksub2_10));
        btn_copy_myInviteCode.setTextColor(getColor(enable ? R.color.app_text_main : R.color.app_text_sub2));
    }

    private void setInviteControls(String inviteCode) {
        String strInviteCode = Utils.guardNull(inviteCode);
        // The lock is read from the field, not the parameter. For example, after a fetch returns
        // referral "XYZ", the field shows "XYZ", is disabled and turns grey.
        boolean isAlreadyRegistered = !Utils.isEmpty(registedInviteCode);
        if (edt_inviteCode != null) {
            edt_inviteCode.setText(strInviteCode);
            edt_inviteCode.setEnabled(!isAlreadyRegistered);
            edt_inviteCode.setTextColor(getColor(isAlreadyRegistered ? R.color.app_text_sub2 : R.color.app_text_main));
        }

        setInviteButton(!Utils.isEmpty(strInviteCode));
    }
    

    private void setInviteButton(boolean enable) {
        if (btn_register_inviteCode == null) {
            return;
        }
        boolean isAlreadyRegistered = !Utils.isEmpty(registedInviteCode);
        // Once registered, the button stays disabled with the registered label whatever enable
        // says, so editing the field cannot re-enable it.
        if (isAlreadyRegistered) {
            btn_register_inviteCode.setEnabled(false);
            btn_register_inviteCode.setBackground(getDrawable(R.drawable.linear_square_appbacksub2_10));
            btn_register_inviteCode.setText(R.string.invite_action_registered_invite);
        }
        else {
            btn_register_inviteCode.setEnabled(enable);
            btn_register_inviteCode.setBackground(getDrawable(enable ? R.drawable.linear_square_colormain_10 : R.drawable.linear_square_appbacksub2_10));
            btn_register_inviteCode.setText(R.string.invite_action_register_invite);
            btn_register_inviteCode.setTextColor(getColor(enable ? R.color.app_text_main : R.color.app_text_sub2));
        }
    }

    /**
     * The coupon field has no locked state. Passing "" clears it after a redemption or a failure.
     */
    private void setCouponControls(String couponCode) {
        String strCouponCode = Utils.guardNull(couponCode);

        if (edt_couponCode != null) {
            edt_couponCode.setText(strCouponCode);
        }
        setCouponButton(!Utils.isEmpty(strCouponCode));
    }


    private void setCouponButton(boolean enable) {
        if (btn_register_couponCode == null) {
            return;
        }
        btn_register_couponCode.setEnabled(enable);
        btn_register_couponCode.setBackground(getDrawable(enable ? R.drawable.linear_square_deeppink_10 : R.drawable.linear_square_appbacksub2_10));
        btn_register_couponCode.setTextColor(getColor(enable ? R.color.app_text_main : R.color.app_text_sub2));
    }
    
    
    // Get My Invite Code //
    private void getMyInviteCode() {
        // When offline, the method returns before requestType is set or the HUD is shown, so
        // nothing happens.
        if (!Utility.isOnNetwork(this)) return;

        requestType = REQUEST_GET_MY_INVITE_CODE;

        // The HUD is shown before the branch. It is hidden in failed, or in succeeded only when
        // the token is valid.
        showHUD();
        // With a valid token the request goes out directly. Otherwise a refresh is requested with
        // this activity as the listener, so its result also arrives in succeeded.
        if(Utility.isLifeToken(this)){
            String access_token = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().getMyInviteCode(this, this, access_token);
        }
        else{
            Utility.requestRefreshToken(this, this);
        }
    }

    // Post-register-my invite code //
    private void postRegisterInviteCode(String inviteCode) {
        // Checked again here because the retry path in succeeded passes in the stored value.
        if (Utils.isEmpty(inviteCode)) {
            MLog.e(TAG + ", postRegisterInviteCode. code is empty!");
            return;
        }

        if (!Utility.isOnNetwork(this)) return;

        requestType = REQUEST_POST_REGISTER_INVITE_CODE;
        // Stored before the token check, so the retry after a refresh sends the same code.
        requestRegisterInviteCode = inviteCode;

        showHUD();
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postRegisterInviteCode(this, this, accessToken, inviteCode);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }

    // Post-register-coupon code//
    private void postRegisterCouponCode(String couponCode) {
        if (Utils.isEmpty(couponCode)) {
            MLog.e(TAG + ", postRegisterCouponCode. code is empty!");
            return;
        }

        if (!Utility.isOnNetwork(this)) return;

        requestType = REQUEST_POST_REGISTER_COUPON_CODE;
        requestRegisterCouponCode = couponCode;

        showHUD();
        if (Utility.isLifeToken(this)) {
            String accessToken = Utility.getReadPref(this).getStringValue("access_token");
            ServerRequest.getSharedServerRequest().postRegisterCouponCode(this, this, accessToken, couponCode);
        } else {
            Utility.requestRefreshToken(this, this);
        }
    }


    private void parseGetMyInviteCode(JSONObject jsonObj) {
        if(jsonObj == null){
            MLog.e(TAG + ", parseGetMyInviteCode : jsonObject is null");
            return;
        }
        MLog.h(TAG + ", " + "parseAccountIntegration : jsonObject=" + jsonObj);

        try{
            // optString returns "" for a missing key rather than throwing, so missing keys leave
            // these fields empty.
            myInviteCode = Utils.guardNullStringNull(jsonObj.optString("refcode"));
            myInviteMessage = Utils.replaceNewLineSymbol(jsonObj.optString("message"));
            registedInviteCode = Utils.guardNullStringNull(jsonObj.optString("referral"));
        } catch (Exception e) {
            MLog.e(TAG + ", " + "parseAccountIntegration : e=" + e.getMessage());
        }

        MLog.h(TAG + ", " + "parseAccountIntegration ==== myInviteCode=" + myInviteCode + ", registedInviteCode=" + registedInviteCode);

        // If refcode is "ABC12" and message is empty, the field shows "ABC12". If message is
        // non-empty, the message is shown instead, and because the copy button reads the field,
        // the message is what gets copied and shared.
        String showMessage = Utils.isEmpty(myInviteMessage) ?  myInviteCode : myInviteMessage;
        setMyInviteControls(showMessage);
        // A non-empty referral locks the invite field and button.
        setInviteControls(registedInviteCode);

    } // End of parseGetMyInviteCode()


    private void parseRegisterInviteCode(JSONObject jsonObj) {
        if (jsonObj == null) {
            MLog.e(TAG + ", parseRegisterInviteCode : jsonObject is null");
            return;
        }

        String message = "";
        try {
            message = Utils.replaceNewLineSymbol(jsonObj.optString("message"));
            // The referral in the register response updates the lock state. The field then shows
            // the server's value rather than the typed text.
            registedInviteCode = Utils.guardNullStringNull(jsonObj.optString("referral"));
        } catch (Exception e) {
            MLog.i(TAG + ", parseRegisterInviteCode : e=" + e.getMessage());
        }

        // Falls back to the registered label when the server sends no message.
        String showMessage = Utils.isEmpty(message) ? getString(R.string.invite_action_registered_invite) : message;
        Utility.showAlert(this, getString(R.string.invite_hint_code),  showMessage, getString(R.string.ok));

        setInviteControls(registedInviteCode);
    } 


    private void parseRegisterCouponCode(JSONObject jsonObj) {
        if (jsonObj == null) {
            MLog.e(TAG + ", parseRegisterCouponCode : jsonObject is null");
            return;
        }

        String message = "";
        try {
            message = Utils.replaceNewLineSymbol(jsonObj.optString("message"));
        } catch (Exception e) {
            MLog.i(TAG + ", parseRegisterCouponCode : e=" + e.getMessage());
        }

        String showMessage = Utils.isEmpty(message) ? getString(R.string.coupon_action_registered_coupon) : message;
        Utility.showAlert(this, getString(R.string.coupon_hint_coupon_code),  showMessage, getString(R.string.ok));

        // Clears the field, which also disables the coupon button, ready for another code.
        setCouponControls("");
    } // End of parseRegisterCouponCode()


    // Actions //
    // Backbutton click //
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The finish call and the override add the same
        // closing animation used by img_back.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
    } 

    // Buttons click events //
    @Override
    public void onClick(View v) {

        // Common Actions
        if(v == img_back){
            finish();
            overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
        }

        else if (v == btn_copy_myInviteCode) {
            // Reads the field, which may hold the server message rather than the bare code.
            String myInviteCode = Utils.guardNull(edt_myInviteCode.getText().toString());
            if (!Utils.isEmpty(myInviteCode)) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("myInviteCode", myInviteCode);
                if (clipboard != null) {
                    // The clipboard copy is skipped when the service is unavailable, but the share
                    // chooser still opens.
                    clipboard.setPrimaryClip(clip);
                } 

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, myInviteCode);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            }
        }
        else if (v == btn_register_inviteCode) {
            String inviteCode = Utils.guardNull(edt_inviteCode.getText().toString());
            if (!Utils.isEmpty(inviteCode)) {
                postRegisterInviteCode(inviteCode);
            }
        }
        else if (v == btn_register_couponCode) {
            String couponCode = Utils.guardNull(edt_couponCode.getText().toString());
            if (!Utils.isEmpty(couponCode)) {
                postRegisterCouponCode(couponCode);
            }
        }
    } 


    // Interface Methods //
    @Override
    public void succeeded(JSONObject objResult) {
        MLog.h(TAG + ", succeeded... objResult=" + objResult);

        // A valid token here means this response is the result of a real request. Otherwise the
        // response is taken to be a token refresh result.
        if (Utility.isLifeToken(this)) {
            // On the refresh path the HUD stays up, and the retried request calls showHUD again.
            hideHUD();

            switch (requestType) {
                case REQUEST_GET_MY_INVITE_CODE:
                    parseGetMyInviteCode(objResult);
                    break;
                case REQUEST_POST_REGISTER_INVITE_CODE:
                    parseRegisterInviteCode(objResult);
                    break;
                case REQUEST_POST_REGISTER_COUPON_CODE:
                    parseRegisterCouponCode(objResult);
                    break;
            }
        }
        else {
            // The token was refreshed; save it and repeat the pending request
            Utility.saveRefreshToken(this, objResult);

            // Each retry goes back through its request method, which checks the network and the
            // token again before sending.
            switch (requestType) {
                case REQUEST_GET_MY_INVITE_CODE:
                    getMyInviteCode();
                    break;
                case REQUEST_POST_REGISTER_INVITE_CODE:
                    postRegisterInviteCode(requestRegisterInviteCode);
                    break;
                case REQUEST_POST_REGISTER_COUPON_CODE:
                    postRegisterCouponCode(requestRegisterCouponCode);
                    break;
            }
        }
    }

    @Override
    public void failed(String errStr, int errCode) {
        MLog.h(TAG + ", fail : strError=" + errStr + ", errorCode=" + errCode);
        hideHUD();

        // After the error is handed to Utility.parseError, only the controls of the request that
        // failed are reset.
        Utility.parseError(this, errStr);

        switch (requestType) {
            case REQUEST_GET_MY_INVITE_CODE:
                // A failed fetch clears the own-code field and disables the copy button.
                setMyInviteControls("");
                break;
            case REQUEST_POST_REGISTER_INVITE_CODE:
                // Clears the typed code. If a referral is already stored, the field and button
                // stay locked.
                setInviteControls("");
                break;
            case REQUEST_POST_REGISTER_COUPON_CODE:
                setCouponControls("");
                break;
        }
    }

    @Override
    public void succeedGetArray(JSONArray arrayResult) {
    }


}
