/*
 * Lets the user enter an email address, sends it to the server as an account integration request,
 * and shows the reply in a dialog that closes the screen. A tap on the switching button validates
 * the address, stores it in integrationEmail and calls postSwitchingAccount. That method posts
 * with the stored access token, or, when Utility.isLifeToken reports false, asks for a token
 * refresh with this activity as listener. succeeded then either parses the reply or saves the new
 * token and posts again; failed hides the HUD, hands the error to Utility.parseError and clears
 * the field.
 */
package com.star.pibbledev.main_E_more.setting.E_account.switchingAccount;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.A_PIBBLE_BASE.PibbleApplication;
import com.star.pibbledev.R;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.alertview.AlertOKDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;
import com.star.pibbledev.utils.MLog;
import com.star.pibbledev.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSwitchingAccountActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = "pbbSettingSwitchingAccountActivity";

    private static final String REQUEST_POST_SWITCHING_ACCOUNT = "request_post_switching_account";

    ImageButton img_back;
    EditText edt_email;
    Button btn_switching;


    /**
     * Set before each request and read in succeeded to choose the follow-up;
     * REQUEST_POST_SWITCHING_ACCOUNT is the only value used.
     */
    private String requestType;

    /**
     * Address to submit; written only after it passes the check in onClick, and reused when the
     * post is retried after a token refresh.
     */
    String integrationEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_switching_account);
        setLightStatusBar();

        img_back = (ImageButton)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        edt_email = (EditText)findViewById(R.id.edt_email);
        edt_email.setOnClickListener(this);

        btn_switching = (Button)findViewById(R.id.btn_switching);
        btn_switching.setOnClickListener(this);
    }

    private void postSwitchingAccount() {
        // With no connection the method returns before the HUD is shown, so nothing happens.
        if(!Utility.isOnNetwork(this))
            return;

        requestType = REQUEST_POST_SWITCHING_ACCOUNT;
        showHUD();

        // When the token check passes the request goes out now; otherwise the refresh reply
        // arrives in succeeded, which saves the new token and calls this method again.
        if(Utility.isLifeToken(this)) {
            String token = Utility.getReadPref(this).getStringValue("access_token");

            if(!Utils.isEmpty(integrationEmail))
                ServerRequest.getSharedServerRequest().postIntegrationAccount(this,this,token, integrationEmail);

        } else {
            Utility.requestRefreshToken(this,this);
        }
    }

    private void parseSwitchingAccount(JSONObject objResult) {
        // Hidden first so the HUD goes away even when the result is null.
        hideHUD();

        if(objResult == null) {
            MLog.e(TAG + ", " + "parseAccountIntegration : objResult is null");
            return;
        }
        MLog.h(TAG + ", " + "parseAccountIntegration : objResult=" + objResult.toString());

        String title = "";
        String message = "";

        // Both keys are optional; a missing key keeps the empty default, and a JSONException keeps
        // whatever was read before it.
        try{
            if (objResult.has("message"))
                message = Utils.guardNull(objResult.getString("message"));

            if (objResult.has("title"))
                title = Utils.guardNull(objResult.getString("title"));

        } catch (JSONException e) {
            MLog.e(TAG + ", " + "parseAccountIntegration : e=" + e.getMessage());
        }

        // An absent or empty server title falls back to the local title string, while the message
        // may stay empty.
        if (Utils.isEmpty(title)) {
            title = getString(R.string.title_switching_account);
        }

        AlertOKDialog alert = new AlertOKDialog(this, title,
                message, getString(R.string.ok), R.color.colorMain) {
            @Override
            public void onClickButton(int nButton) {
                // Pressing OK closes the dialog and the activity together, with the same exit
                // animation as the back button.
                dismiss();
                finish();
                overridePendingTransition(R.anim.trans_finish_out, R.anim.trans_finish_in);
            }
        };


        // A transparent window background lets only the dialog's own layout show.
        if (alert.getWindow() != null) alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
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
        else if (v == btn_switching) {
            String str_email = Utils.guardNull(edt_email.getText().toString());
            // An empty entry shows msg_empty_email; text without "@", such as "name.example",
            // shows msg_wrong_emailformat; no other format check is made.
            if (Utils.isEmpty(str_email) || !str_email.contains("@")) {
                PibbleApplication.showToast(getString(Utils.isEmpty(str_email) ? R.string.msg_empty_email : R.string.msg_wrong_emailformat));
                return;
            }
            this.integrationEmail = str_email;
            postSwitchingAccount();
        }
    }

    /********************************************************************************************************************
     *     RequestListener Methods Here
     ********************************************************************************************************************/
    // RequestListener
    @Override
    public void succeeded(JSONObject objResult) {
        // The token check tells the two replies apart: if it passes this is the integration reply,
        // otherwise it is the token refresh that postSwitchingAccount started.
        if(Utility.isLifeToken(this)) {
            switch (requestType) {
                case REQUEST_POST_SWITCHING_ACCOUNT: {
                    parseSwitchingAccount(objResult);
                    break;
                }
                default: break;
            }
        } else {
            Utility.saveRefreshToken(this, objResult);
            switch (requestType) {
                case REQUEST_POST_SWITCHING_ACCOUNT: {
                    // Retries the integration post now that the refreshed token is saved.
                    postSwitchingAccount();
                    break;
                }
                default: break;
            }
        }
    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        MLog.h(TAG + ", " + "fail : strError=" + strError + ", errorCode=" + errorCode);
        hideHUD();
        // The email field is cleared afterwards, so the user enters the address again before the
        // next attempt.
        Utility.parseError(this, strError);

        if (edt_email != null)
            edt_email.setText("");
    }
}
