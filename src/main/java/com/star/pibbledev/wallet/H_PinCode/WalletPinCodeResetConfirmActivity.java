/*
 * Verifies the user's email before a wallet PIN reset. On creation it asks the server to send a
 * code to the stored email address, and when four characters are typed into the PinView the
 * watcher submits them as that code. Both requests share one listener, so requestType records
 * which call is in flight and succeeded branches on it. When isLifeToken is false a token refresh
 * is sent instead, and its success is saved and the recorded request is repeated. A verified code
 * clears the saved failure limit and passes the server's token to WalletPinCodeResetNewActivity;
 * after five submitted codes, the next full entry stores the current date as the limit and sends
 * the user to the dashboard.
 */
package com.star.pibbledev.wallet.H_PinCode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.star.pibbledev.A_PIBBLE_BASE.BaseActivity;
import com.star.pibbledev.R;
import com.star.pibbledev.dashboard.DashboardActivity;
import com.star.pibbledev.services.global.Utility;
import com.star.pibbledev.services.global.customView.PinView;
import com.star.pibbledev.services.global.customView.alertview.AlertVerticalDialog;
import com.star.pibbledev.services.network.RequestListener;
import com.star.pibbledev.services.network.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPinCodeResetConfirmActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    ImageButton img_back;
    TextView txt_content;
    Button btn_resend;
    PinView pinView;

    /**
     * Tags stored in requestType so the shared succeeded callback knows whether a response belongs
     * to the send-code call or the code check.
     */
    private static final String REQUEST_GET_EMAIL_CODE = "request_get_email_code";
    private static final String REQUEST_POST_EMAIL_VERIFY = "request_post_email_verify";

    /**
     * Number of codes submitted from the PinView. It starts at zero and is never reset, not even
     * by resend. Once it exceeds four, the next complete entry is refused, so at most five codes
     * are checked per screen instance.
     */
    int countResendCode;

    /**
     * Last four characters entered, kept so getEmailVerifyCode can send them again after a token
     * refresh.
     */
    String pinCode;

    /**
     * Set just before each request; succeeded reads it to route the response, including the retry
     * after a refresh.
     */
    String requestType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_pincode_reset_confirm);


        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        txt_content = findViewById(R.id.txt_content);

        btn_resend = findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this);


        pinView = findViewById(R.id.pinView);
        pinView.setAnimationEnable(true);
        pinView.addTextChangedListener (new PinViewTextWatcher());


        // Shows the same preference value that postEmailVerifyCode sends as the address for the
        // code.
        txt_content.setText(Utility.getReadPref(this).getStringValue("email"));


        // The code is requested as soon as the screen opens; btn_resend repeats the same call.
        postEmailVerifyCode();



    }




    private void postEmailVerifyCode() {

        // Offline, nothing is sent and no HUD is shown.
        if (Utility.isOnNetwork(this)) showHUD();
        else return;

        // Recorded before either branch so that a refresh response still retries this call.
        requestType = REQUEST_POST_EMAIL_VERIFY;


        if (Utility.isLifeToken(this)) {

            String accessToken = Utility.getReadPref(this).getStringValue("access_token");

            // Asks the server to email a code to the stored address, with the fixed purpose value
            // pincode_reset.
            ServerRequest.getSharedServerRequest().postVerifyResetEmail(this,
                    this, accessToken, Utility.getReadPref(this).getStringValue("email"),
                    "pincode_reset");


        } else {

            Utility.requestRefreshToken(this, this);

        }

    }


    private void getEmailVerifyCode() {

        Utility.dismissKeyboard(this);

        if (Utility.isOnNetwork(this)) showHUD();
        else return;


        Utility.dismissKeyboard(this);


        requestType = REQUEST_GET_EMAIL_CODE;


        if (Utility.isLifeToken(this)) {

            // Sends the typed code; on success the response carries the token that the next screen
            // needs.
            ServerRequest.getSharedServerRequest().getVerifyResetEmail(this, this, pinCode);


        } else {

            Utility.requestRefreshToken(this, this);

        }

    }



    /**
     *   Override Methods
     * */

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }



    @Override
    public void onClick(View v) {

        if (v == img_back) {

            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else if (v == btn_resend) {

            postEmailVerifyCode();

        }


    }


    /**
     *  Override Server Listener
     */


    @Override
    public void succeeded(JSONObject objResult) {

        // isLifeToken is checked again here. If it is now false, the response is taken as a
        // refresh result, saved, and the request named by requestType is sent again.
        if (Utility.isLifeToken(this)) {

            hideHUD();

            switch (requestType) {

                case REQUEST_POST_EMAIL_VERIFY:


                    // The code was sent, so btn_resend is handed to Utility's resend timer.
                    Utility.resendCodeTimer(this, btn_resend);

                    break;


                case REQUEST_GET_EMAIL_CODE:

                    try {


                        // A correct code clears the stored failure date that the watcher's limit
                        // branch writes.
                        Utility.getSavedPref(this).saveString("reset_pin_code_failed_limit", "");

                        Intent intent = new Intent(WalletPinCodeResetConfirmActivity.this, WalletPinCodeResetNewActivity.class);
                        // getString throws JSONException if the response has no token; then the
                        // stack trace is printed and the screen stays, with the HUD already
                        // hidden.
                        intent.putExtra("token", objResult.getString("token"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

        } else {

            Utility.saveRefreshToken(this, objResult);

            switch (requestType) {

                case REQUEST_POST_EMAIL_VERIFY:

                    postEmailVerifyCode();

                    break;


                case REQUEST_GET_EMAIL_CODE:

                    getEmailVerifyCode();

                    break;
            }

        }

    }

    @Override
    public void succeedGetArray(JSONArray objResult) {

    }

    @Override
    public void failed(String strError, int errorCode) {
        // Used for both requests: the entry is cleared and the keyboard reopened so another code
        // can be typed, and countResendCode is not rolled back.
        hideHUD();
        pinView.setText("");
        Utility.showKeyboard(this);

        Utility.parseError(this, strError);

    }


    /**
     * PinView text watcher
     */
    private class PinViewTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Only a complete four-character entry triggers anything; shorter text is ignored.
            if (s.length() == 4) {

                // Example: after five submissions countResendCode is 5, so the sixth full entry
                // lands here instead of being sent.
                if (countResendCode > 4) {

                    // Saves the current date under the same key that a successful check clears.
                    Utility.getSavedPref(WalletPinCodeResetConfirmActivity.this).saveString("reset_pin_code_failed_limit", Utility.getCurrentDate());

                    String str_title = getString(R.string.oh_snap);
                    String str_content = getString(R.string.pincode_5times_failed);
                    String str_ok = getString(R.string.okay);

                    AlertVerticalDialog alertVerticalDialog = new AlertVerticalDialog(WalletPinCodeResetConfirmActivity.this, str_title, str_content, null, str_ok, R.color.colorMain, R.color.colorMain) {

                        @Override
                        public void onClickButton(int position) {

                            // Position 1 is the only labelled button (str_ok) and clears the task
                            // back to the dashboard; the dialog is dismissed for any position.
                            if (position == 1) {

                                Utility.dismissKeyboard(WalletPinCodeResetConfirmActivity.this);
                                Intent lintent = new Intent(WalletPinCodeResetConfirmActivity.this, DashboardActivity.class);
                                startActivity(lintent);
                                finishAffinity();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }


                            dismiss();

                        }

                    };

                    if (alertVerticalDialog.getWindow() != null) {
                        alertVerticalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    alertVerticalDialog.show();
                    alertVerticalDialog.setCancelable(false);


                } else {


                    // The network check comes before the increment, so entries typed while offline
                    // are not counted.
                    if (!Utility.isOnNetwork(WalletPinCodeResetConfirmActivity.this)) return;

                    showHUD();
                    countResendCode += 1;
                    // Saved before the call so a refresh retry in succeeded reuses the same code.
                    pinCode = s.toString();
                    getEmailVerifyCode();

                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
